/*
 * Fills the owner's track-info fields from the tags read for an item, then shows the info dialog
 * with a fresh timeout.
 */
package com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds;

final class TrackInfoReceiver implements TrackTagsListener {
	final AudioItem item;
	final Audio287264 owner;
	
	TrackInfoReceiver(final Audio287264 owner, final AudioItem item) {
		this.owner = owner;
		this.item = item;
	}
	
	@Override
	public void onTagsRead(final TrackTags trackInfo) {
		owner.removeDialog(3);
		
		owner.cancelTrackInfoTimeout();
		
		owner.trackInfoTitle = item.title;
		
		// A null result blanks artist, album and year, so values left from an earlier track are
		// not shown.
		if (trackInfo != null) {
			owner.trackInfoArtist = trackInfo.artist;
			owner.trackInfoAlbum = trackInfo.album;
			owner.trackInfoYear = trackInfo.year;
		} else {
			owner.trackInfoArtist = "";
			owner.trackInfoAlbum = "";
			owner.trackInfoYear = "";
		}
		owner.trackInfoShoutcast = "";
			
		owner.trackInfoDescription = item.description;
		owner.updateTrackInfoIfShowing();
		owner.showingTrackInfo = true;
		owner.scheduleTrackInfoTimeout();
		owner.showDialog(2);
			
	}
}
