/*
 * Closes dialog 3 and shows a long toast saying that track info could not be retrieved.
 */
package com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable {

	final Audio287267 activity;

	TrackInfoErrorRunnable(Audio287267 activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info,
				Toast.LENGTH_LONG).show();
	}

}
