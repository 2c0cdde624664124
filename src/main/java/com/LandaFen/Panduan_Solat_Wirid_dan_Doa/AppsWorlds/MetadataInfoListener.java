/*
 * Callback that fills in the owner's track-info dialog once metadata for one audio item arrives.
 * It closes dialog 3 and stops the refresh animation, then copies the item's title and description
 * and the metadata fields onto the owner. It clears the Shoutcast field, refreshes the labels and
 * the list, and finally shows dialog 2.
 */
package com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds;

final class MetadataInfoListener
        implements MetadataTask.Listener {
    final AudioItem item;

    final Audio287258 owner;

    MetadataInfoListener(Audio287258 owner, AudioItem item) {
        super();
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(TrackMetadata trackInfo) {
        this.owner.removeDialog(3);

        this.owner.stopRefreshAnimation();
        this.owner.trackInfoTitle = this.item.title;

        // Null metadata sets empty strings, so the labels cannot keep an earlier track's artist,
        // album or year.
        if (trackInfo != null) {
            this.owner.trackInfoArtist = trackInfo.artist;
            this.owner.trackInfoAlbum = trackInfo.album;
            this.owner.trackInfoYear = trackInfo.year;
        } else {
            this.owner.trackInfoArtist = "";
            this.owner.trackInfoAlbum = "";
            this.owner.trackInfoYear = "";
        }

        this.owner.trackInfoShoutcast = "";
        this.owner.trackInfoDescription = this.item.description;

        this.owner.updateTrackLabels();
        this.owner.showingTrackInfo = true;
        this.owner.refreshTrackList();
        this.owner.showDialog(2);
    }
}
