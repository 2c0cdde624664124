package com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds;

/** What is known about a track: its song title and, for a live stream, its server's status. */
public class TrackMetadata {
    private static final TrackMetadata EMPTY = new TrackMetadata("");

    private final String songTitle;
    /** Non-zero when the stream is on the air. */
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

    public String getSongTitle() {
        return songTitle;
    }
}
