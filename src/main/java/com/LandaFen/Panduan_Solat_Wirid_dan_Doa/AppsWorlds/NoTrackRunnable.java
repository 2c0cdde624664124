package com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds;

import android.widget.Toast;

final class NoTrackRunnable
        implements Runnable {
    final Audio287258 owner;

    NoTrackRunnable(Audio287258 owner1) {
        super();
        this.owner = owner1;
    }

    @Override
    public final void run() {
        // Closes dialog 3 and reports the failure with a long toast (duration 1 is
        // Toast.LENGTH_LONG).
        this.owner.removeDialog(3);
        Toast.makeText(this.owner, R.string.unable_to_get_track_info, 1).show();
    }
}
