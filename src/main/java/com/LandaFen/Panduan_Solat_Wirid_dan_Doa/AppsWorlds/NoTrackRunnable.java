package com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds;

import android.widget.Toast;

final class NoTrackRunnable
        implements Runnable {
    final Audio287258 owner;

    NoTrackRunnable(Audio287258 owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void run() {
        // Closes dialog 3 and reports the failure with a long toast.
        this.owner.removeDialog(3);
        Toast.makeText(this.owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
