/*
 * Shows dialog 2 with only the item's title and description, clearing the other track info fields.
 * Unlike Audio43400$17, access$5500 runs here before the fields are filled, not after access$5100.
 */
package com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds;

final class Audio43400$18
	implements Runnable
{

    Audio43400$18(Audio43400 audio43400, AudioItem audioitem)
    {
        outer = audio43400;
        item = audioitem;
    }

    @Override
    public final void run()
    {
        outer.removeDialog(3);
        Audio43400.access$5300(outer);
        Audio43400.access$5500(outer);
        outer.trackInfoTitle = item.title;
        outer.trackInfoArtist = "";
        outer.trackInfoAlbum = "";
        outer.trackInfoYear = "";
        outer.trackInfoShoutcast = "";
        outer.trackInfoDescription = item.description;
        Audio43400.access$5100(outer);
        outer.showingTrackInfo = true;
        outer.showDialog(2);
    }

    final Audio43400 outer;
    final AudioItem item;
}
