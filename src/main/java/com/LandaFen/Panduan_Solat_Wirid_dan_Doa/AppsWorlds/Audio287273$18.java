/*
 * Shows the track-info dialog for one AudioItem without a lookup result. Artist, album, year and
 * shoutcast become empty strings, and title and description come from the item. Unlike
 * TrackInfoCallbackImpl, access$5500 runs here before the fields are set.
 */
package com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds;

final class TrackInfoRunnable implements Runnable {
    final Audio287273 this$0;
    final AudioItem val$item;

    TrackInfoRunnable(Audio287273 audio287273, AudioItem audioitem) {
        this.this$0 = audio287273;
        this.val$item = audioitem;
    }

    @Override
    public final void run() {
        this$0.removeDialog(3);
        Audio287273.access$5300(this.this$0);
        Audio287273.access$5500(this.this$0);
        this.this$0.trackInfoTitle = val$item.title;
        this.this$0.trackInfoArtist = "";
        this.this$0.trackInfoAlbum = "";
        this.this$0.trackInfoYear = "";
        this.this$0.trackInfoShoutcast = "";
        this.this$0.trackInfoDescription = val$item.description;
        Audio287273.access$5100(this.this$0);
        this.this$0.showingTrackInfo = true;
        this$0.showDialog(2);
    }
}
