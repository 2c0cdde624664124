/*
 * Shows the track-info dialog using only the item's own title and description, blanking the tag
 * fields and restarting the info timeout first.
 */
package com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds;

final class ShowTrackInfoTask implements Runnable {
	
	final AudioItem item;
	final Audio287264 owner;
	
	ShowTrackInfoTask(final Audio287264 owner, final AudioItem item) {
		this.owner = owner;
		this.item = item;
	}
	
	@Override
	public final void run() {
		owner.removeDialog(3);
		owner.cancelTrackInfoTimeout();
		// Cancelling before scheduling restarts the timeout for this display.
		owner.scheduleTrackInfoTimeout();
		owner.trackInfoTitle = item.title;
		owner.trackInfoArtist = "";
		owner.trackInfoAlbum = "";
		owner.trackInfoYear = "";
		owner.trackInfoShoutcast = "";
		owner.trackInfoDescription = item.description;
		owner.updateTrackInfoIfShowing();
		owner.showingTrackInfo = true;
		owner.showDialog(2);
	}
}
