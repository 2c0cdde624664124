/*
 * Fills the activity's track-info fields from the loaded metadata and the item, then refreshes the
 * labels and the list and swaps dialog 3 for dialog 2.
 */
package com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds;

final class AudioInfoListener implements MetadataTask.Listener {

	final Audio287267 activity;
	final AudioItem item;

	AudioInfoListener(Audio287267 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onMetadataLoaded(TrackMetadata trackInfo) {
		activity.removeDialog(3);
		activity.stopRefreshAnimation();
		activity.trackInfoTitle = item.title;
		// With no metadata, artist, album and year are left blank, so only the title and
		// description from the item are shown.
		if (trackInfo != null) {
			activity.trackInfoArtist = trackInfo.artist;
			activity.trackInfoAlbum = trackInfo.album;
			activity.trackInfoYear = trackInfo.year;
		} else {
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.description;
		activity.updateTrackLabels();
		activity.showingTrackInfo = true;
		activity.refreshTrackList();
		activity.showDialog(2);
	}

}
