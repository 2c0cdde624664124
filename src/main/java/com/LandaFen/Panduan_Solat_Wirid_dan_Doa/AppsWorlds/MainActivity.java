/*
 * Shows the home list: the titles array fills a ListView, and tapping a row starts the activity
 * whose class name sits at the same position in the classes array. The overrides below answer the
 * base activity: its layout, the title and type it reports to analytics, and flags for window
 * color, detail screen, parent reachability and toolbar.
 */
package com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/** The home screen: lists the app's screens by title and opens the one tapped. */
public class MainActivity extends AndromoActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // home_titles and home_classes are parallel: the row at position 2 opens classes[2], so a
        // classes array shorter than the titles array throws when one of the extra rows is tapped.
        final String[] classes = getResources().getStringArray(R.array.home_classes);
        ListView list = (ListView) findViewById(R.id.home_list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, getResources().getStringArray(R.array.home_titles)));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startActivity(new Intent().setClassName(MainActivity.this, classes[position]));
            }
        });
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.home_main);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.app_name);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Home";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }
}
