/*
 * Forwards fetched metadata for one AudioItem to Audio43400.access$3300; on error codes -3 or -1
 * it keeps the returned html in the outer lastBadHtml, and other codes are ignored.
 */
package com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds;

final class Audio43400$16
	implements MetadataFetchTask.TrackListener
{

    Audio43400$16(Audio43400 audio43400, AudioItem audioitem)
    {
        outer = audio43400;
        item = audioitem;
    }

    @Override
    public final void onTrackMetadata(TrackMetadata trackmetadata)
    {
        Audio43400.access$3300(outer, item, trackmetadata);
    }

    @Override
    public final void onError(String html, int errorCode)
    {
        if(errorCode == -3 || errorCode == -1)
        {
            outer.lastBadHtml = html;
        }
    }

    final Audio43400 outer;
    final AudioItem item;
}
