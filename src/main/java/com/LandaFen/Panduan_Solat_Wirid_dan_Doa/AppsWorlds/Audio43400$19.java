/*
 * Closes dialog 3 on the outer Audio43400 and shows the unable_to_get_track_info toast instead of
 * track info.
 */
package com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds;

import android.widget.Toast;

final class Audio43400$19
	implements Runnable
{

    Audio43400$19(Audio43400 audio43400)
    {
        outer = audio43400;
    }

    @Override
    public final void run()
    {
        outer.removeDialog(3);
        Toast.makeText(outer, R.string.unable_to_get_track_info, 1).show();
    }

    final Audio43400 outer;
}
