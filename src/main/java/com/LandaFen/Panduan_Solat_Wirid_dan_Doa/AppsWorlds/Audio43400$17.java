/*
 * Turns a track-info result into dialog 2: it removes dialog 3, calls access$5300, fills the outer
 * trackInfo fields from the AudioItem and the result, then calls access$5100 and access$5500
 * around marking showingTrackInfo.
 */
package com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds;

final class Audio43400$17
	implements TrackInfoCallback
{

    Audio43400$17(Audio43400 audio43400, AudioItem audioitem)
    {
        outer = audio43400;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        outer.removeDialog(3);
        Audio43400.access$5300(outer);
        outer.trackInfoTitle = item.title;
        // A null result leaves artist, album and year as empty strings, not null.
        if(trackinfo != null)
        {
            outer.trackInfoArtist = trackinfo.artist;
            outer.trackInfoAlbum = trackinfo.album;
            outer.trackInfoYear = trackinfo.year;
        } else
        {
            outer.trackInfoArtist = "";
            outer.trackInfoAlbum = "";
            outer.trackInfoYear = "";
        }
        outer.trackInfoShoutcast = "";
        outer.trackInfoDescription = item.description;
        Audio43400.access$5100(outer);
        outer.showingTrackInfo = true;
        Audio43400.access$5500(outer);
        outer.showDialog(2);
    }

    final Audio43400 outer;
    final AudioItem item;
}
