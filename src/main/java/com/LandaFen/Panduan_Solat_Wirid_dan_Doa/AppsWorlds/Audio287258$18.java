package com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds;

final class Audio287258$18
        implements Runnable {
    final AudioItem item;

    final Audio287258 owner;

    Audio287258$18(Audio287258 owner1, AudioItem item1) {
        super();
        this.owner = owner1;
        this.item = item1;
    }

    @Override
    public final void run() {
        this.owner.removeDialog(3);
        Audio287258.access$5300(this.owner);
        Audio287258.access$5500(this.owner);
        this.owner.trackInfoTitle = this.item.title;
        this.owner.trackInfoArtist = "";
        this.owner.trackInfoAlbum = "";
        this.owner.trackInfoYear = "";
        this.owner.trackInfoShoutcast = "";
        this.owner.trackInfoDescription = this.item.description;

        Audio287258.access$5100(this.owner);
        this.owner.showingTrackInfo = true;
        this.owner.showDialog(2);
    }
}
