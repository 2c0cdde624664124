/*
 * Robolectric tests for the six-row Audio43400 screen, run through AudioScreenTestBase with port
 * 18400 and a stream status whose fields end up in the track-info text. Tests drive the player
 * with row taps, control clicks, seek-bar callbacks and menus. They check the playback service,
 * shown times and icons, toasts, the saved playlist file and the service or share intents started.
 * Track info is read through the base class's trackInfo array; the asserted values show slots 0 to
 * 3 as title text, server status, description and artist.
 */
package com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds;

import android.Manifest;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.os.Environment;
import android.view.View;
import android.widget.SeekBar;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

public class Audio43400Test extends AudioScreenTestBase<Audio43400> {
    public Audio43400Test() {
        // Fields 3, 2, 5, 32 and 64 show as listeners, unique listeners, peak, maximum and bitrate
        // in kbit/s, and Morning song as the stream's song.
        super(Audio43400.class, Audio43400_PlaylistManager.class, 18400, "3,1,5,32,2,64,Morning song");
    }

    @After
    public void resetDataSources() {
        // Clears the file-descriptor transform and registered sources, so the metadata test's
        // mapping to "asset" does not carry into later tests.
        DataSource.reset();
    }

    @Test
    public void opensFromTheHomeScreenAndListsItsTracks() {
        // Six rows: two bundled tracks, the remote file, the live stream and two feed episodes.
        openFromHome(6, "Track 1", "Track 2", "Remote track", "Live stream", "Episode 1", "Episode 2");
    }

    @Test
    public void tappingATrackPlaysItWithTitleTimesAndSeekBarFollowing() {
        Audio43400 activity = start();
        tap(activity, 1);
        assertEquals("Track 2", service.getCurrentItem().title);
        assertTrue(service.isPlaying());
        assertEquals("Track 2", text(activity, R.id.track_title));
        // The total time 0:03 is the file length in minutes and seconds, and 2500 ms of play shows
        // as 0:02.
        assertEquals("0:03", text(activity, R.id.time_total));
        shadowOf(getMainLooper()).idleFor(2500, TimeUnit.MILLISECONDS);
        assertTrue(((SeekBar) activity.findViewById(R.id.seekbar)).getProgress() >= 2000);
        assertEquals("0:02", text(activity, R.id.time_current));
    }

    @Test
    public void pauseHoldsTheTrackAndPlayResumesIt() {
        Audio43400 activity = start();
        tap(activity, 0);
        shadowOf(getMainLooper()).idleFor(1500, TimeUnit.MILLISECONDS);
        click(activity, R.id.pause);
        assertTrue(service.isPaused());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.play).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.pause).getVisibility());

        click(activity, R.id.play);
        assertTrue(service.isPlaying());
        assertEquals("Track 1", service.getCurrentItem().title);
        // 1.5 s of play before the pause means the resumed position is at least 1000 ms, on the
        // same track.
        assertTrue(service.getCurrentPosition() >= 1000);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pause).getVisibility());
    }

    @Test
    public void prevAndNextMoveThroughTheServiceOrElseMoveTheSelection() {
        Audio43400 activity = start();
        tap(activity, 1);
        // From Track 2 at row 1, next goes to the remote track at row 2, and prev comes back.
        click(activity, R.id.next);
        assertEquals("Remote track", service.getCurrentItem().title);
        assertEquals("Remote track", text(activity, R.id.track_title));
        click(activity, R.id.prev);
        assertEquals("Track 2", service.getCurrentItem().title);

        // The service leaves this list: only the selection moves.
        service.setPlaylist(null);
        // With no service playlist, next moves only the selection, from row 1 to row 2, while
        // Track 2 keeps playing.
        click(activity, R.id.next);
        assertEquals("Track 2", service.getCurrentItem().title);
        assertTrue(row(activity, 2).isSelected());
    }

    @Test
    public void draggingTheSeekBarSeeks() {
        Audio43400 activity = start();
        tap(activity, 0);
        SeekBar seekBar = activity.findViewById(R.id.seekbar);
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 2000, true);
        shadowOf(getMainLooper()).idle();
        assertEquals(2, service.getCurrentPosition() / 1000);
        assertEquals("0:02", text(activity, R.id.time_current));
        assertEquals(2000, seekBar.getProgress());
    }

    @Test
    public void shuffleAndRepeatToggleWithToastsAndIconsAndAreKept() {
        Audio43400 activity = start();
        activity.findViewById(R.id.indicator_shuffle).performClick();
        assertEquals(activity.getString(R.string.audio_shuffle_is_on), ShadowToast.getTextOfLatestToast());
        // The shuffle icon changes along with the on toast.
        assertEquals(R.drawable.ic_shuffle_black_24dp, icon(activity, R.id.indicator_shuffle));
        activity.findViewById(R.id.indicator_shuffle).performClick();
        assertEquals(activity.getString(R.string.audio_shuffle_is_off), ShadowToast.getTextOfLatestToast());
        // Repeat is cycled and clicked once more and shuffle is turned on again. After restart
        // they read back as one-track and SHUFFLE.
        cycleRepeat(activity);
        activity.findViewById(R.id.indicator_repeat).performClick();
        activity.findViewById(R.id.indicator_shuffle).performClick();
        tearDown();
        runServices();

        activity = start();
        assertEquals(R.drawable.ic_repeat_one_black_24dp, icon(activity, R.id.indicator_repeat));
        assertEquals(Playlist.ShuffleMode.SHUFFLE, service.getShuffleMode());
        assertEquals(Playlist.RepeatMode.ONE_TRACK, service.getRepeatMode());
    }

    @Test
    public void stopInTheMenuStopsPlayback() {
        Audio43400 activity = start();
        tap(activity, 0);
        shadowOf(activity).clickMenuItem(R.id.stop);
        runServices();
        assertTrue(service.isStopped());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.play).getVisibility());
        // Stop, unlike pause, resets the current time to 0:00.
        assertEquals("0:00", text(activity, R.id.time_current));
    }

    @Test
    public void theFeedIsExpandedAndSavedThenLoadedFromTheFileAndRefreshExpandsItAgain() {
        int requests = feedRequests;
        Audio43400 activity = start();
        assertEquals(requests + 1, feedRequests);
        assertEquals(PlaylistStatus.SAVED, Audio43400_PlaylistManager.readStatus(activity));
        // The playlist is saved in the app's private files as Audio43400_playlist.json.
        assertTrue(activity.getFileStreamPath("Audio43400_playlist.json").exists());
        tearDown();
        runServices();

        activity = start();
        assertEquals(requests + 1, feedRequests);
        // Six rows with no new request mean the list was read from the saved file.
        assertEquals(6, list(activity).getAdapter().getItemCount());

        shadowOf(activity).clickMenuItem(R.id.refresh);
        runServices();
        // Refresh fetches the feed again, and the status returns to SAVED.
        assertEquals(requests + 2, feedRequests);
        assertEquals(PlaylistStatus.SAVED, Audio43400_PlaylistManager.readStatus(activity));
    }

    @Test
    public void trackInfoShowsABundledTrackALiveStreamAndARemoteFile() {
        // Tasks run at once; a file's title tag is what the retriever is given for it.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Every descriptor source maps to the key "asset", so the bundled track's tags are
        // registered under it.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset");
        ShadowMediaMetadataRetriever.addMetadata("asset", MediaMetadataRetriever.METADATA_KEY_TITLE, "Bundled song");
        ShadowMediaMetadataRetriever.addMetadata("asset", MediaMetadataRetriever.METADATA_KEY_ARTIST, "Imam");
        // The remote file's tags are keyed as a URL source with an empty header map.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(host + "/files/remote.wav", new HashMap<>()),
                MediaMetadataRetriever.METADATA_KEY_TITLE, "Remote song");
        Audio43400 activity = start();

        String[] info = trackInfo(activity, 0);
        // A title tag is appended to the playlist title after a blank line.
        assertEquals("Track 1\n\nBundled song", info[0]);
        // A bundled file has no server status, so slot 1 is empty.
        assertEquals("", info[1]);
        assertEquals("The first bundled track", info[2]);
        assertEquals("Imam", info[3]);
        info = trackInfo(activity, 3);
        assertEquals("Live stream\n\nMorning song", info[0]);
        // Each status field becomes its own line, joined by newlines.
        assertEquals("Stream is online\nListeners: 3 (2 unique)\nPeak listeners: 5\nMaximum listeners: 32\nBitrate: 64 kbit/s", info[1]);
        info = trackInfo(activity, 2);
        assertEquals("Remote track\n\nRemote song", info[0]);
        assertEquals("A file on the server", info[2]);
    }

    @Test
    public void trackInfoStillReadingComesBackAfterARotationBeforeTheList() {
        // The lookup never ends, so it is still running when the screen is recreated.
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
        Audio43400 activity = start();
        // The lookup is never run, so after recreate and the re-shown dialog, the new activity
        // must still load all six rows.
        contextMenu(activity, 0, R.string.audio_context_menu_track_info);
        controller.recreate();
        // The platform brings the managed "reading track info" dialog back (Robolectric doesn't).
        controller.get().showDialog(3);
        runServices();
        assertEquals(6, list(controller.get()).getAdapter().getItemCount());
    }

    @Test
    public void aTrackIsSetAsTheRingtoneNotificationOrAlarmSound() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Audio43400 activity = start();
        int[] entries = {R.string.audio_context_menu_ringtone, R.string.audio_context_menu_notification_sound, R.string.audio_context_menu_alarm_sound};
        int[] types = {RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM};
        for (int i = 0; i < 3; i++) {
            contextMenu(activity, 1, entries[i]);
            Intent intent = shadowOf(app).getNextStartedService();
            assertEquals(SetRingtoneService.class.getName(), intent.getComponent().getClassName());
            // The chosen row travels as a parcelable AudioItem, and the folder extra is the
            // screen's name.
            assertEquals("Track 2", ((AudioItem) intent.getParcelableExtra(RINGTONE + "AUDIO_ITEM")).title);
            assertEquals("Audio43400", intent.getStringExtra(RINGTONE + "AUDIO_FOLDER"));
            assertEquals(types[i], intent.getIntExtra(RINGTONE + "RINGTONE_TYPE", 0));
            // onHandleIntent is run directly so the default sound URI of each type can be checked
            // at once.
            Robolectric.buildService(SetRingtoneService.class).create().get().onHandleIntent(intent);
            assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(app, types[i]));
        }
        // A live stream has no file to set.
        contextMenu(activity, 3, R.string.audio_context_menu_alarm_sound);
        // Only a toast follows for the stream, naming the alarm sound it could not set.
        assertEquals(activity.getString(R.string.unable_to_set_live_stream, activity.getString(R.string.alarm_sound)), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareSendsThePlayingTrackOrTheChosenTrack() {
        Audio43400 activity = start();
        tap(activity, 0);
        shadowOf(activity).clickMenuItem(R.id.share);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The playing bundled track is shared by title alone through the listening_to string.
        assertEquals(activity.getString(R.string.listening_to, "Track 1"), share.getStringExtra(Intent.EXTRA_TEXT));

        contextMenu(activity, 2, R.string.audio_context_menu_share);
        share = shadowOf(activity).getNextStartedActivity();
        // Sharing the remote file from the context menu adds its server address after the title.
        assertEquals(activity.getString(R.string.listening_to, "Remote track http://127.0.0.1:18400/files/remote.wav"),
                share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
