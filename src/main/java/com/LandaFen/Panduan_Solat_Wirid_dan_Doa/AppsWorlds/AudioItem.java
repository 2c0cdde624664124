package com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

/** One track of a playlist: where it is (uri), its kind and the text shown for it. */
public class AudioItem implements Parcelable {
    /** The kinds of track; the track-types arrays name them in lower case ("asset", "podcast"). */
    public enum TrackType {
        /** A file bundled in the app's assets, under the playlist's folder. */
        ASSET,
        /** An audio file on a server; it can be downloaded. */
        REMOTE,
        /** A live stream; it has no end and no file to download. */
        STREAM,
        /** A podcast feed: the playlist manager expands it into the feed's episodes. */
        PODCAST;

        public boolean isLiveStream() {
            return this == STREAM;
        }

        /** The type a track-types array entry names. */
        static TrackType of(String keyword) {
            return valueOf(keyword.toUpperCase(Locale.ROOT));
        }
    }

    private static final AudioItem EMPTY = new AudioItem("", "", "", TrackType.ASSET);

    public String uri;
    public String title;
    public String description;
    public String artist;
    public String album;
    public String genre;
    public String year;
    public TrackType type;

    public AudioItem(String uri, String title, String description, TrackType type) {
        this.uri = uri;
        this.title = title;
        this.description = description;
        this.type = type;
    }

    /** The "no track" item. */
    public static AudioItem empty() {
        return EMPTY;
    }

    /** Null-safe {@link #isSameTrack}. */
    public static boolean areSame(AudioItem a, AudioItem b) {
        return a == null ? b == null : a.isSameTrack(b);
    }

    /** True when both are the same kind of track at the same uri. */
    public boolean isSameTrack(AudioItem other) {
        return other != null && type == other.type && (uri == null ? other.uri == null : uri.equals(other.uri));
    }

    public boolean isAsset() {
        return type == TrackType.ASSET;
    }

    /** True when the track is on the network, so its uri can be shared. */
    public boolean isRemote() {
        return !isAsset() && uri != null && (uri.startsWith("http://") || uri.startsWith("https://"));
    }

    public boolean isDownloadable() {
        return type == TrackType.REMOTE && isRemote();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(uri);
        out.writeString(title);
        out.writeString(description);
        out.writeString(artist);
        out.writeString(album);
        out.writeString(genre);
        out.writeString(year);
        out.writeString(type.name());
    }

    public static final Creator<AudioItem> CREATOR = new Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel in) {
            AudioItem item = new AudioItem(in.readString(), in.readString(), in.readString(), null);
            item.artist = in.readString();
            item.album = in.readString();
            item.genre = in.readString();
            item.year = in.readString();
            item.type = TrackType.valueOf(in.readString());
            return item;
        }

        @Override
        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };
}
