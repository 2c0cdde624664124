/*
 * Closes dialog 3 on the owner, stops its refresh animation and refreshes its track list. It then
 * fills the track-info fields from the item alone, title and description with the rest blank, and
 * opens dialog 2.
 */
package com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds;

final class InfoFailureRunnable
        implements Runnable {
    final AudioItem item;

    final Audio287258 owner;

    InfoFailureRunnable(Audio287258 owner, AudioItem item) {
        super();
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void run() {
        this.owner.removeDialog(3);
        this.owner.stopRefreshAnimation();
        this.owner.refreshTrackList();
        this.owner.trackInfoTitle = this.item.title;
        this.owner.trackInfoArtist = "";
        this.owner.trackInfoAlbum = "";
        this.owner.trackInfoYear = "";
        this.owner.trackInfoShoutcast = "";
        this.owner.trackInfoDescription = this.item.description;

        this.owner.updateTrackLabels();
        this.owner.showingTrackInfo = true;
        this.owner.showDialog(2);
    }
}
