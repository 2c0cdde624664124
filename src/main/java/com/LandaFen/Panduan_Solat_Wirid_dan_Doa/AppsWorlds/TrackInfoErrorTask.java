/*
 * Closes dialog 3 and shows a long toast saying track info could not be obtained.
 */
package com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds;

import android.widget.Toast;

final class TrackInfoErrorTask implements Runnable {
	final Audio287264 owner;
	
	TrackInfoErrorTask(final Audio287264 owner) {
		this.owner = owner;
	}
	
	@Override
	public final void run() {
		owner.removeDialog(3);
		// The owner serves as the toast's Context.
		Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
