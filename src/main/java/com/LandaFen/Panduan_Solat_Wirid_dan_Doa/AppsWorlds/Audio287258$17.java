package com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds;

final class Audio287258$17
        implements TrackInfoCallback {
    final AudioItem item;

    final Audio287258 owner;

    Audio287258$17(Audio287258 owner1, AudioItem item1) {
        super();
        this.owner = owner1;
        this.item = item1;
    }

    /**
     * Replaces dialog 3 with dialog 2 after filling every track-info field from this item.
     */
    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.owner.removeDialog(3);

        Audio287258.access$5300(this.owner);
        this.owner.trackInfoTitle = this.item.title;

        // A null trackInfo blanks artist, album and year so values from the previously shown track
        // don't remain.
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

        Audio287258.access$5100(this.owner);
        this.owner.showingTrackInfo = true;
        Audio287258.access$5500(this.owner);
        this.owner.showDialog(2);
    }
}
