/*
 * Fills the track-info fields of an Audio287273 from a lookup result for one AudioItem, removes
 * dialog 3 and shows dialog 2. Title and description always come from the item; artist, album and
 * year come from the result, or become empty strings when it is null.
 */
package com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds;

final class TrackInfoCallbackImpl implements TrackInfoCallback {
    final Audio287273 this$0;
    final AudioItem val$item;

    TrackInfoCallbackImpl(Audio287273 audio287273, AudioItem audioitem) {
        this.this$0 = audio287273;
        this.val$item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo) {
        this$0.removeDialog(3);
        Audio287273.access$5300(this.this$0);
        this.this$0.trackInfoTitle = val$item.title;
        if (trackinfo != null) {
            this.this$0.trackInfoArtist = trackinfo.artist;
            this.this$0.trackInfoAlbum = trackinfo.album;
            this.this$0.trackInfoYear = trackinfo.year;
        } else {
            this.this$0.trackInfoArtist = "";
            this.this$0.trackInfoAlbum = "";
            this.this$0.trackInfoYear = "";
        }
        this.this$0.trackInfoShoutcast = "";
        this.this$0.trackInfoDescription = val$item.description;
        Audio287273.access$5100(this.this$0);
        // Set before showDialog(2), so the flag is already true when the dialog is created or
        // prepared.
        this.this$0.showingTrackInfo = true;
        Audio287273.access$5500(this.this$0);
        this.this$0.showDialog(2);
    }
}
