/*
 * Holds an audio screen's tracks, the selected track and the rules for moving on. A list of item
 * indexes is shuffled for SHUFFLE, and next() and previous() step through it or through plain
 * index order. PlaylistBuilder makes a list at once from a screen's resource arrays.
 * PlaylistExpander does the same while replacing each podcast feed with its episodes, and
 * PlaylistLoader writes a list to a JSON file and reads it back. Both keep a volatile state, so
 * another thread can watch their progress or cancel them.
 */
package com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds;

import android.content.Context;
import android.content.res.Resources;
import android.os.Looper;
import android.util.Xml;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The tracks of an audio screen, with the selected track, the play order (sequential or shuffled)
 * and the repeat mode. A screen, its playlist manager and the audio service each hold one.
 */
public class Playlist {
    /**
     * SEQUENTIAL plays tracks in index order; SHUFFLE plays them in the order list.
     */
    public enum ShuffleMode {
        SEQUENTIAL,
        SHUFFLE
    }

    /**
     * Read only by next() when the reason is TRACK_ENDED; a user's Next ignores it.
     */
    public enum RepeatMode {
        OFF,
        ONE_TRACK,
        ALL_TRACKS
    }

    /** How a list is made: AUTOMATIC, from the screen's resource arrays. */
    public enum LoadMode {
        AUTOMATIC
    }

    /** Why the selection moves on: the user asked, or the track came to its end. */
    public enum AdvanceReason {
        MANUAL,
        TRACK_ENDED
    }

    /** Identity of the list, "Screen/name"; the part before the slash is the asset folder. */
    public final String id;
    public String title;
    public String description;
    public String language;
    public String image;
    public String author;
    public String website;
    public String copyright;
    public String version;
    public String category;
    public String creationDate;
    /** The assets folder that asset tracks' uris are relative to, or null. */
    public String folder;
    /**
     * The constructor shuffles the order only when given SHUFFLE; switching to SHUFFLE later
     * without calling shuffle() plays the order as last drawn, which is 0..n-1 if it never was.
     */
    public ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
    public RepeatMode repeatMode = RepeatMode.OFF;
    /** The last known playback state of the list. */
    public AudioService.PlaybackState playbackState = AudioService.PlaybackState.Stopped;

    private final List<AudioItem> items;
    /** Indexes of items in play order. */
    private List<Integer> order;
    /**
     * An index into items, not into the order; -1 means nothing is selected.
     */
    private int currentIndex = -1;

    Playlist(String id, List<AudioItem> items, ShuffleMode shuffleMode) {
        this.id = id;
        this.items = items;
        // "Quran/list" gives the folder "Quran"; an id with no slash, or with one at the start,
        // gives null.
        this.folder = id != null && id.indexOf('/') > 0 ? id.substring(0, id.indexOf('/')) : null;
        this.shuffleMode = shuffleMode;
        order = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            order.add(i);
        }
        if (shuffleMode == ShuffleMode.SHUFFLE) {
            shuffle();
        }
    }

    /** True when a track of the arrays is a podcast feed, which the playlist manager must expand. */
    public static boolean isExpandable(Context context, int trackTypesRes, int trackFilesRes) {
        String[] types = context.getResources().getStringArray(trackTypesRes);
        String[] files = context.getResources().getStringArray(trackFilesRes);
        // The loop stops at the shorter array, so a type with no matching file is never checked.
        for (int i = 0; i < types.length && i < files.length; i++) {
            if (AudioItem.TrackType.of(types[i]) == AudioItem.TrackType.PODCAST) {
                return true;
            }
        }
        return false;
    }

    /** Lists are shared by the screens and the audio service without locks: only the main thread may touch them. */
    public static void checkState() {
        // A thread with no looper gets null here and fails the same way.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Playlists are used on the main thread only");
        }
    }

    public int size() {
        return items.size();
    }

    /** True when the other is the same list (same id), whichever copy it is. */
    public boolean matches(Playlist other) {
        // Lists with null ids never match, not even a list with itself.
        return other != null && id != null && id.equals(other.id);
    }

    /** True when the other list plays the same tracks in the same order. */
    public boolean hasSameOrder(Playlist other) {
        // Compares the stored order even for SEQUENTIAL lists, and by uri, so two items with the
        // same uri count as the same track.
        return other != null && order.size() == other.order.size() && orderedUris().equals(other.orderedUris());
    }

    private List<String> orderedUris() {
        List<String> uris = new ArrayList<>();
        for (int index : order) {
            uris.add(items.get(index).uri);
        }
        return uris;
    }

    /** Draws a new random play order. */
    public void shuffle() {
        // Only the order moves; currentIndex points into items, so the same track stays selected.
        Collections.shuffle(order);
    }

    public boolean isValidIndex(int index) {
        return index >= 0 && index < items.size();
    }

    public AudioItem getItem(int index) {
        return isValidIndex(index) ? items.get(index) : null;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int index) {
        // No range check: an index outside the list makes getCurrentItem() return null.
        currentIndex = index;
    }

    public boolean isCurrentIndex(int index) {
        return index == currentIndex;
    }

    public AudioItem getCurrentItem() {
        return getItem(currentIndex);
    }

    public String getUrl(int index) {
        return isValidIndex(index) ? items.get(index).uri : null;
    }

    public int indexOf(AudioItem item) {
        for (int i = 0; i < items.size(); i++) {
            // Returns the first item that isSameTrack says matches; -1 if none does.
            if (items.get(i).isSameTrack(item)) {
                return i;
            }
        }
        return -1;
    }

    public int indexOfUri(String uri) {
        for (int i = 0; i < items.size(); i++) {
            // Exact, case-sensitive match on the first item with this uri; -1 if none has it.
            if (items.get(i).uri.equals(uri)) {
                return i;
            }
        }
        return -1;
    }

    private List<Integer> playOrder() {
        // Sequential order is rebuilt as 0..n-1 on each call, so it always follows the current
        // item count.
        return shuffleMode == ShuffleMode.SHUFFLE ? order : sequential();
    }

    private List<Integer> sequential() {
        List<Integer> indexes = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            indexes.add(i);
        }
        return indexes;
    }

    /**
     * Moves the selection to the next track in play order. At the end of a track, repeat one keeps
     * the track, and the end of the list stops (false) unless all tracks repeat; the user's Next
     * wraps to the first track.
     */
    public boolean next(AdvanceReason reason) {
        if (items.isEmpty()) {
            return false;
        }
        // Repeat one holds only while a valid track is selected; with nothing selected, the
        // selection moves on as usual.
        if (reason == AdvanceReason.TRACK_ENDED && repeatMode == RepeatMode.ONE_TRACK && isValidIndex(currentIndex)) {
            return true;
        }
        List<Integer> playOrder = playOrder();
        // indexOf gives -1 when nothing is selected, so position + 1 = 0 picks the first track in
        // play order. With the order [2, 0, 1] and currentIndex 0, the position is 1 and the next
        // track is 1.
        int position = playOrder.indexOf(currentIndex);
        if (position + 1 < playOrder.size()) {
            currentIndex = playOrder.get(position + 1);
            return true;
        }
        // At currentIndex 1 in [2, 0, 1], position + 1 = 3 is past the end. Manual or repeat-all
        // wraps to 2; otherwise the track-end case returns false.
        if (reason == AdvanceReason.MANUAL || repeatMode == RepeatMode.ALL_TRACKS) {
            currentIndex = playOrder.get(0);
            return true;
        }
        // The selection is left unchanged when the list ends.
        return false;
    }

    /** Moves the selection to the previous track in play order, from the first to the last. */
    public void previous() {
        List<Integer> playOrder = playOrder();
        if (!playOrder.isEmpty()) {
            int position = playOrder.indexOf(currentIndex);
            // A position of 0, or -1 when nothing is selected, wraps to the last track in play
            // order. For [2, 0, 1], previous from 2 selects 1.
            currentIndex = playOrder.get(position <= 0 ? playOrder.size() - 1 : position - 1);
        }
    }

    /** Makes a list at once from a screen's four track arrays. */
    public static class PlaylistBuilder {
        /**
         * Becomes the list's id, so its part before the slash sets the asset folder.
         */
        public String name;
        public LoadMode loadMode;
        public ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
        public RepeatMode repeatMode = RepeatMode.OFF;
        /** The screen the list belongs to. */
        public String ownerClassName;
        /**
         * Tracks pile up across fromResources() calls; build() passes this list on.
         */
        private final List<AudioItem> items = new ArrayList<>();

        public PlaylistBuilder(Context context) {
        }

        public PlaylistBuilder fromResources(Context context, int filesRes, int titlesRes, int descriptionsRes, int typesRes) {
            Resources res = context.getResources();
            // The four arrays are read as parallel, entry by entry.
            items.addAll(tracks(res.getStringArray(filesRes), res.getStringArray(titlesRes),
                    res.getStringArray(descriptionsRes), res.getStringArray(typesRes)));
            return this;
        }

        public Playlist build() {
            // Only id, items and the shuffle and repeat modes are set; title and the other details
            // stay null.
            Playlist playlist = new Playlist(name, items, shuffleMode);
            playlist.repeatMode = repeatMode;
            return playlist;
        }
    }

    static List<AudioItem> tracks(String[] files, String[] titles, String[] descriptions, String[] types) {
        List<AudioItem> items = new ArrayList<>();
        // The files array sets the count: a titles, descriptions or types array shorter than it
        // throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < files.length; i++) {
            items.add(new AudioItem(files[i], titles[i], descriptions[i], AudioItem.TrackType.of(types[i])));
        }
        return items;
    }

    /**
     * Makes a list from a screen's track arrays in the background, replacing each podcast feed
     * with the episodes the feed lists (RSS items with an enclosure).
     */
    public static class PlaylistExpander {
        private final String id;
        private final String title;
        public String description;
        public String language;
        public String image;
        public String author;
        public String website;
        public String copyright;
        public String version;
        public String category;
        public String creationDate;
        private String[] files;
        private String[] titles;
        private String[] descriptions;
        private String[] types;
        /**
         * Volatile so a cancel() from another thread is seen by the loop in build().
         */
        private volatile PlaylistLoader.LoaderState state = PlaylistLoader.LoaderState.PENDING;

        public PlaylistExpander(String id, String title) {
            this.id = id;
            this.title = title;
        }

        public PlaylistExpander addTracks(String[] files, String[] titles, String[] descriptions, String[] types) {
            this.files = files;
            this.titles = titles;
            this.descriptions = descriptions;
            this.types = types;
            return this;
        }

        /** The expanded list, or null when a feed could not be read or the expander was cancelled. */
        public Playlist build() {
            state = PlaylistLoader.LoaderState.RUNNING;
            List<AudioItem> items = new ArrayList<>();
            try {
                for (AudioItem track : tracks(files, titles, descriptions, types)) {
                    // Cancellation is checked between tracks, so a feed already being read is
                    // finished first.
                    if (state == PlaylistLoader.LoaderState.CANCELLED) {
                        return null;
                    }
                    if (track.type == AudioItem.TrackType.PODCAST) {
                        items.addAll(readFeed(track.uri));
                    } else {
                        items.add(track);
                    }
                }
            } catch (IOException | XmlPullParserException e) {
                // A single unreadable feed fails the whole list: no partial list is returned.
                e.printStackTrace();
                state = PlaylistLoader.LoaderState.FAILED;
                return null;
            }
            // Catches a cancel that came while the last feed was being read.
            if (state == PlaylistLoader.LoaderState.CANCELLED) {
                return null;
            }
            state = PlaylistLoader.LoaderState.DONE;
            // An expanded list always starts in sequential order with repeat off and nothing
            // selected.
            Playlist playlist = new Playlist(id, items, ShuffleMode.SEQUENTIAL);
            playlist.title = title;
            playlist.description = description;
            playlist.language = language;
            playlist.image = image;
            playlist.author = author;
            playlist.website = website;
            playlist.copyright = copyright;
            playlist.version = version;
            playlist.category = category;
            playlist.creationDate = creationDate;
            return playlist;
        }

        private static List<AudioItem> readFeed(String url) throws IOException, XmlPullParserException {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try (InputStream in = connection.getInputStream()) {
                XmlPullParser parser = Xml.newPullParser();
                // A null encoding lets the parser take it from the XML declaration.
                parser.setInput(in, null);
                List<AudioItem> episodes = new ArrayList<>();
                AudioItem episode = null;
                for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                    // getName() is null for text events; the "item".equals(tag) style of
                    // comparison below handles that.
                    String tag = parser.getName();
                    if (event == XmlPullParser.START_TAG && "item".equals(tag)) {
                        // Each item start begins a new episode; title and description tags outside
                        // an item, such as the channel's own, are skipped because episode is null
                        // there.
                        episode = new AudioItem(null, "", "", AudioItem.TrackType.REMOTE);
                    } else if (event == XmlPullParser.START_TAG && episode != null && "title".equals(tag)) {
                        // nextText() reads the element's text and leaves the parser on its end
                        // tag.
                        episode.title = parser.nextText();
                    } else if (event == XmlPullParser.START_TAG && episode != null && "description".equals(tag)) {
                        episode.description = parser.nextText();
                    } else if (event == XmlPullParser.START_TAG && episode != null && "enclosure".equals(tag)) {
                        // An enclosure without a url attribute leaves uri null, and the episode is
                        // dropped at the item's end.
                        episode.uri = parser.getAttributeValue(null, "url");
                    } else if (event == XmlPullParser.END_TAG && "item".equals(tag)) {
                        if (episode != null && episode.uri != null) {
                            episodes.add(episode);
                        }
                        episode = null;
                    }
                }
                return episodes;
            } finally {
                connection.disconnect();
            }
        }

        public boolean isPending() {
            return state == PlaylistLoader.LoaderState.PENDING;
        }

        public boolean isRunning() {
            return state == PlaylistLoader.LoaderState.RUNNING;
        }

        public boolean isCancelled() {
            return state == PlaylistLoader.LoaderState.CANCELLED;
        }

        public void cancel() {
            state = PlaylistLoader.LoaderState.CANCELLED;
        }
    }

    /** Reads a list from, or writes it to, a JSON file in the app's files folder. */
    public static class PlaylistLoader {
        public enum LoaderState {
            PENDING,
            RUNNING,
            DONE,
            FAILED,
            CANCELLED
        }

        private final Playlist playlist;
        private JSONObject json;
        /** When the opened file was last written, in ms. */
        public long timestamp;
        /**
         * Volatile so threads other than the one saving or opening see each change.
         */
        public volatile LoaderState state = LoaderState.PENDING;

        public PlaylistLoader() {
            this(null);
        }

        public PlaylistLoader(Playlist playlist) {
            this.playlist = playlist;
        }

        /** Reads the file; a file that is not a saved list leaves the loader failed. */
        public void open(Context context, String fileName) throws IOException {
            state = LoaderState.RUNNING;
            File file = context.getFileStreamPath(fileName);
            if (!file.exists()) {
                // A missing file throws before anything is read or parsed.
                throw new FileNotFoundException(file.getPath());
            }
            timestamp = file.lastModified();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (InputStream in = context.openFileInput(fileName)) {
                byte[] buffer = new byte[8192];
                for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                    bytes.write(buffer, 0, n);
                }
            }
            try {
                // The whole file is decoded as UTF-8 and parsed in one go.
                json = new JSONObject(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
                finish(LoaderState.DONE);
            } catch (JSONException e) {
                finish(LoaderState.FAILED);
            }
        }

        /** A cancel that came while running stays. */
        private void finish(LoaderState end) {
            // Only a RUNNING state is moved on, so a cancel() set while running stays after the
            // work ends.
            if (state == LoaderState.RUNNING) {
                state = end;
            }
        }

        /** The list the opened file holds. */
        public Playlist getPlaylist(Context context) throws IOException {
            // Call only after open() has parsed the file; json is null before that.
            try {
                JSONArray array = json.getJSONArray("items");
                List<AudioItem> items = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    AudioItem audioItem = new AudioItem(item.getString("uri"), item.optString("title"),
                            item.optString("description"), AudioItem.TrackType.valueOf(item.getString("type")));
                    // Optional fields come back null when absent, which is how save() leaves null
                    // fields.
                    audioItem.artist = item.optString("artist", null);
                    audioItem.album = item.optString("album", null);
                    audioItem.genre = item.optString("genre", null);
                    audioItem.year = item.optString("year", null);
                    items.add(audioItem);
                }
                // A saved SHUFFLE mode makes the constructor draw a new random order, because the
                // order itself is not saved.
                Playlist loaded = new Playlist(json.getString("id"), items, ShuffleMode.valueOf(json.getString("shuffleMode")));
                loaded.repeatMode = RepeatMode.valueOf(json.getString("repeatMode"));
                loaded.title = json.optString("title", null);
                loaded.description = json.optString("description", null);
                loaded.image = json.optString("image", null);
                loaded.author = json.optString("author", null);
                loaded.website = json.optString("website", null);
                loaded.language = json.optString("language", null);
                loaded.copyright = json.optString("copyright", null);
                loaded.version = json.optString("version", null);
                loaded.category = json.optString("category", null);
                loaded.creationDate = json.optString("creationDate", null);
                // The saved index is set without a range check; -1 comes back as no selection.
                loaded.setCurrentIndex(json.getInt("currentIndex"));
                return loaded;
            } catch (JSONException | IllegalArgumentException e) {
                throw new IOException(e);
            }
        }

        /**
         * Needs the loader made with a playlist; the no-argument constructor leaves it null.
         */
        public void save(Context context, String fileName) throws IOException {
            state = LoaderState.RUNNING;
            try {
                JSONObject out = new JSONObject();
                out.put("id", playlist.id);
                // org.json's put() with a null value removes the key, so null details are left out
                // of the file.
                out.put("title", playlist.title);
                out.put("description", playlist.description);
                out.put("image", playlist.image);
                out.put("author", playlist.author);
                out.put("website", playlist.website);
                out.put("language", playlist.language);
                out.put("copyright", playlist.copyright);
                out.put("version", playlist.version);
                out.put("category", playlist.category);
                out.put("creationDate", playlist.creationDate);
                out.put("shuffleMode", playlist.shuffleMode.name());
                out.put("repeatMode", playlist.repeatMode.name());
                // Saved as is, including -1 for no selection.
                out.put("currentIndex", playlist.currentIndex);
                JSONArray array = new JSONArray();
                // Items are written in index order, not play order.
                for (AudioItem item : playlist.items) {
                    array.put(new JSONObject().put("uri", item.uri).put("title", item.title)
                            .put("description", item.description).put("type", item.type.name())
                            .put("artist", item.artist).put("album", item.album).put("genre", item.genre).put("year", item.year));
                }
                out.put("items", array);
                // MODE_PRIVATE replaces any earlier file of this name.
                try (OutputStream stream = context.openFileOutput(fileName, Context.MODE_PRIVATE)) {
                    stream.write(out.toString().getBytes(StandardCharsets.UTF_8));
                }
                finish(LoaderState.DONE);
            } catch (JSONException e) {
                finish(LoaderState.FAILED);
                throw new IOException(e);
            }
        }

        public boolean isPending() {
            return state == LoaderState.PENDING;
        }

        public boolean isRunning() {
            return state == LoaderState.RUNNING;
        }

        public boolean isCancelled() {
            return state == LoaderState.CANCELLED;
        }

        public boolean hasFailed() {
            return state == LoaderState.FAILED;
        }
    }
}
