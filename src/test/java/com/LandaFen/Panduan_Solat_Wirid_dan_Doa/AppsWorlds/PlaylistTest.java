/*
 * Tests Playlist's index movement and its file loader under Robolectric, using a three-item asset
 * playlist built by threeTracks. The first test traces what next() returns and where the index
 * lands for a track end versus a manual skip under each repeat mode. It also covers how previous()
 * wraps and whether shuffle reaches every track. The second test saves a playlist into app-private
 * storage, reads it back, and separates a missing file from a broken one.
 */
package com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {
    private static Playlist threeTracks(Playlist.ShuffleMode shuffleMode) {
        List<AudioItem> items = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            items.add(new AudioItem("t" + i + ".wav", "Track " + i, "", AudioItem.TrackType.ASSET));
        }
        // The part of the name before the slash comes back as folder after a save and load, as the
        // second test checks.
        return new Playlist("Audio287232/playlist_0", items, shuffleMode);
    }

    @Test
    public void theEndOfATrackFollowsRepeatAndShuffleWhileNextAndPreviousWrap() {
        Playlist list = threeTracks(Playlist.ShuffleMode.SEQUENTIAL);
        list.setCurrentIndex(2);
        // With SEQUENTIAL order and no repeat, a track end at the last index returns false and
        // leaves the index at 2.
        assertFalse(list.next(Playlist.AdvanceReason.TRACK_ENDED));
        assertEquals(2, list.getCurrentIndex());
        list.repeatMode = Playlist.RepeatMode.ONE_TRACK;
        // ONE_TRACK replays index 2 on a track end, but a MANUAL skip still advances, wrapping
        // from 2 to 0.
        assertTrue(list.next(Playlist.AdvanceReason.TRACK_ENDED));
        assertEquals(2, list.getCurrentIndex());
        assertTrue(list.next(Playlist.AdvanceReason.MANUAL));
        assertEquals(0, list.getCurrentIndex());
        // previous() from index 0 wraps to the last index, 2.
        list.previous();
        assertEquals(2, list.getCurrentIndex());
        list.repeatMode = Playlist.RepeatMode.ALL_TRACKS;
        // ALL_TRACKS wraps a track end at index 2 around to 0.
        assertTrue(list.next(Playlist.AdvanceReason.TRACK_ENDED));
        assertEquals(0, list.getCurrentIndex());

        Playlist shuffled = threeTracks(Playlist.ShuffleMode.SHUFFLE);
        Set<Integer> played = new HashSet<>();
        // The loop runs until shuffle reports no further track. Three distinct indices collected
        // along the way means every track was reached.
        while (shuffled.next(Playlist.AdvanceReason.TRACK_ENDED)) {
            played.add(shuffled.getCurrentIndex());
        }
        assertEquals(3, played.size());
    }

    @Test
    public void theLoaderWritesAndReadsAListAndTellsAMissingOrBrokenFile() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Playlist list = threeTracks(Playlist.ShuffleMode.SEQUENTIAL);
        list.repeatMode = Playlist.RepeatMode.ALL_TRACKS;
        list.setCurrentIndex(1);
        // save writes through the context into app-private files, where getFileStreamPath and open
        // find it.
        new Playlist.PlaylistLoader(list).save(context, "list.json");

        Playlist.PlaylistLoader loader = new Playlist.PlaylistLoader();
        loader.open(context, "list.json");
        assertFalse(loader.hasFailed());
        // timestamp holds the file's last-modified time, as read by open.
        assertEquals(context.getFileStreamPath("list.json").lastModified(), loader.timestamp);
        Playlist read = loader.getPlaylist(context);
        // matches compares the result with the saved playlist; size, current item, repeat mode and
        // folder are then checked one by one.
        assertTrue(read.matches(list));
        assertEquals(3, read.size());
        assertEquals("Track 1", read.getCurrentItem().title);
        assertEquals(Playlist.RepeatMode.ALL_TRACKS, read.repeatMode);
        assertEquals("Audio287232", read.folder);

        try {
            // A missing file makes open throw FileNotFoundException. A file that exists but cannot
            // be parsed is reported through hasFailed instead.
            new Playlist.PlaylistLoader().open(context, "missing.json");
            fail();
        } catch (FileNotFoundException expected) {
        }
        try (FileOutputStream out = context.openFileOutput("broken.json", Context.MODE_PRIVATE)) {
            out.write("not a list".getBytes());
        }
        Playlist.PlaylistLoader broken = new Playlist.PlaylistLoader();
        broken.open(context, "broken.json");
        assertTrue(broken.hasFailed());
    }
}
