package com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds;

/**
 * What a metadata task read about a track: a file's tags, or a live stream's status from its
 * server's status page (song title, listeners, bitrate).
 */
public class TrackMetadata {
    private static final TrackMetadata EMPTY = new TrackMetadata("");

    private final String songTitle;
    public String artist = "";
    public String album = "";
    public String year = "";
    /** The status page's stream status; non-zero when the stream is on the air. */
    public int streamStatus;
    public int currentListeners;
    public int uniqueListeners;
    public int peakListeners;
    public int maxListeners;
    /** In kbit/s. */
    public int bitrate;

    public TrackMetadata(String songTitle) {
        this.songTitle = songTitle != null ? songTitle : "";
    }

    /** The "nothing known" metadata; always the same object. */
    public static TrackMetadata empty() {
        return EMPTY;
    }

    /** The stream's current song, or a file's title tag; never null. */
    public String getSongTitle() {
        return songTitle;
    }
}
