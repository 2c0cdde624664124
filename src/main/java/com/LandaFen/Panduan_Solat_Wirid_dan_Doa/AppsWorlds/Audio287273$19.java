/*
 * Removes dialog 3 and shows a toast saying the track info could not be obtained.
 */
package com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds;

import android.widget.Toast;

final class UnableToGetInfoRunnable implements Runnable {
    final Audio287273 this$0;

    UnableToGetInfoRunnable(Audio287273 audio287273) {
        this.this$0 = audio287273;
    }

    @Override
    public final void run() {
        this$0.removeDialog(3);
        // The 1 is the value of Toast.LENGTH_LONG.
        Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
