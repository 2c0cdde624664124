/*
 * Fills the activity's track-info fields from the item alone, leaving every metadata field blank,
 * then updates the labels and swaps dialog 3 for dialog 2.
 */
package com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds;

final class AudioItemSetupRunnable implements Runnable {

	final Audio287267 activity;
	final AudioItem item;

	AudioItemSetupRunnable(Audio287267 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		activity.stopRefreshAnimation();
		// Here the list is refreshed before the fields are set, while AudioInfoListener refreshes
		// it after.
		activity.refreshTrackList();
		activity.trackInfoTitle = item.title;
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.description;
		activity.updateTrackLabels();
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}

}
