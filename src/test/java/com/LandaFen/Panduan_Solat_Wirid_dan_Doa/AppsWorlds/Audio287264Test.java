/*
 * Robolectric tests drive the Audio287264 screen, built on a base given port 18264 and a stream
 * status. They cover playback and its controls, shuffle and repeat kept across a restart, the feed
 * cached in Audio287264_playlist.json, auto-play from the launch intent, track info, setting
 * sounds and sharing. runTasksAtOnce makes AsyncTask work run when it is started rather than on
 * another thread. Restarts go through tearDown, then runServices, then start again. In the sound
 * test, started service intents are checked in the order the screen started them.
 */
package com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.os.Environment;
import android.view.View;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import static android.media.MediaMetadataRetriever.METADATA_KEY_ARTIST;
import static android.media.MediaMetadataRetriever.METADATA_KEY_TITLE;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class Audio287264Test extends AudioScreenTestBase<Audio287264> {
    public Audio287264Test() {
        // The track info test sees these status fields again: 3 listeners, 2 unique, peak 5,
        // maximum 32, 64 kbit/s and the song title "Morning show".
        super(Audio287264.class, Audio287264_PlaylistManager.class, 18264, "3,1,5,32,2,64,Morning show");
    }

    /** Metadata tasks run as they are started. */
    @Before
    public void runTasksAtOnce() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void opensFromTheHomeScreenAndListsItsTracks() {
        // Five rows, which fixes the positions used below: 1 Remote track, 2 Live stream, 3
        // Episode 1, 4 Episode 2.
        openFromHome(5, "Track 1", "Remote track", "Live stream", "Episode 1", "Episode 2");
    }

    @Test
    public void tappingATrackPlaysItWithTitleTimesAndSeekBarFollowing() {
        // Row 1 is Remote track, three seconds long going by its "0:03" total.
        Audio287264 activity = play(1);
        assertEquals("Remote track", service.getCurrentItem().title);
        assertTrue(service.isPlaying());
        assertEquals("Remote track", text(activity, R.id.track_title));
        assertEquals("0:03", text(activity, R.id.time_total));
        // After 2.5 s of looper time the bar is at 2000 ms or more and the clock shows "0:02".
        shadowOf(getMainLooper()).idleFor(2500, TimeUnit.MILLISECONDS);
        assertTrue(((SeekBar) activity.findViewById(R.id.seekbar)).getProgress() >= 2000);
        assertEquals("0:02", text(activity, R.id.time_current));
    }

    @Test
    public void pauseHoldsTheTrackAndPlayResumesIt() {
        Audio287264 activity = play(0);
        // Playing for 1.5 s before pausing is why the resumed position must be at least 1000 ms.
        shadowOf(getMainLooper()).idleFor(1500, TimeUnit.MILLISECONDS);
        click(activity, R.id.pause);
        assertTrue(service.isPaused());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.play).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.pause).getVisibility());

        click(activity, R.id.play);
        assertTrue(service.isPlaying());
        assertTrue(service.getCurrentPosition() >= 1000);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pause).getVisibility());
    }

    @Test
    public void prevAndNextMoveThroughTheServiceOrElseMoveTheSelection() {
        Audio287264 activity = play(1);
        // next moves from Remote track to Live stream.
        click(activity, R.id.next);
        assertEquals("Live stream", service.getCurrentItem().title);
        assertEquals("Live stream", text(activity, R.id.track_title));
        // Two prevs follow: Live stream back to Remote track, then to Track 1.
        activity.findViewById(R.id.prev).performClick();
        click(activity, R.id.prev);
        assertEquals("Track 1", service.getCurrentItem().title);

        // The service leaves this list: only the selection moves.
        service.setPlaylist(null);
        // With the service off this list, prev leaves playback on Track 1, and the selection ends
        // on row 4, the last of the five.
        click(activity, R.id.prev);
        assertEquals("Track 1", service.getCurrentItem().title);
        assertTrue(row(activity, 4).isSelected());
    }

    @Test
    public void draggingTheSeekBarSeeks() {
        Audio287264 activity = play(0);
        SeekBar seekBar = activity.findViewById(R.id.seekbar);
        // A user drag to 2000 ms leaves playback at 2 s.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 2000, true);
        shadowOf(getMainLooper()).idle();
        assertEquals(2, service.getCurrentPosition() / 1000);
        assertEquals("0:02", text(activity, R.id.time_current));
    }

    @Test
    public void shuffleAndRepeatToggleWithToastsAndIconsAndAreKept() {
        Audio287264 activity = start();
        activity.findViewById(R.id.indicator_shuffle).performClick();
        assertEquals(activity.getString(R.string.audio_shuffle_is_on), ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.indicator_shuffle).performClick();
        assertEquals(activity.getString(R.string.audio_shuffle_is_off), ShadowToast.getTextOfLatestToast());
        // Shuffle is off again here; after the repeat steps, the last shuffle tap turns it back
        // on, so the restart expects SHUFFLE.
        cycleRepeat(activity);
        activity.findViewById(R.id.indicator_repeat).performClick();
        activity.findViewById(R.id.indicator_shuffle).performClick();
        // Closing the screen and running its services means the next start builds a fresh screen.
        tearDown();
        runServices();

        activity = start();
        assertEquals(R.drawable.ic_repeat_one_black_24dp, icon(activity, R.id.indicator_repeat));
        assertEquals(Playlist.ShuffleMode.SHUFFLE, service.getShuffleMode());
        assertEquals(Playlist.RepeatMode.ONE_TRACK, service.getRepeatMode());
    }

    @Test
    public void stopInTheMenuStopsPlayback() {
        Audio287264 activity = play(0);
        shadowOf(activity).clickMenuItem(R.id.stop);
        runServices();
        assertTrue(service.isStopped());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.play).getVisibility());
        assertEquals("0:00", text(activity, R.id.time_current));
    }

    @Test
    public void theFeedIsExpandedAndSavedThenLoadedFromTheFileAndRefreshExpandsItAgain() {
        int requests = feedRequests;
        Audio287264 activity = start();
        // One fetch, then the playlist status reads SAVED and the cache file exists.
        assertEquals(requests + 1, feedRequests);
        assertEquals(PlaylistStatus.SAVED, Audio287264_PlaylistManager.readStatus(activity));
        assertTrue(activity.getFileStreamPath("Audio287264_playlist.json").exists());
        tearDown();
        runServices();

        activity = start();
        // The second start uses the saved file, so there is no new fetch, and row 4 is still
        // Episode 2.
        assertEquals(requests + 1, feedRequests);
        assertEquals("Episode 2", title(list(activity), 4));

        shadowOf(activity).clickMenuItem(R.id.refresh);
        runServices();
        // Refresh fetches once more and saves again.
        assertEquals(requests + 2, feedRequests);
        assertEquals(PlaylistStatus.SAVED, Audio287264_PlaylistManager.readStatus(activity));
    }

    /** The list comes after the service is bound, and the launch's track plays as it arrives. */
    @Test
    public void theLaunchIntentsAutoPlayTrackPlaysOnceTheFeedIsExpanded() {
        // AutoPlayTrack 3 is the fourth row, Episode 1, a feed entry, which can play only once the
        // feed has been expanded.
        controller = Robolectric.buildActivity(Audio287264.class, new Intent(app, Audio287264.class).putExtra("AutoPlayTrack", 3)).setup();
        runServices();
        assertEquals("Episode 1", service.getCurrentItem().title);
        assertTrue(service.isPlaying());
    }

    @Test
    public void trackInfoShowsABundledTrackALiveStreamAndARemoteFile() {
        // A file's title tag is what the retriever is given for it.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset");
        ShadowMediaMetadataRetriever.addMetadata("asset", METADATA_KEY_TITLE, "Bundled song");
        // Key for the remote URL with no headers; the tags added below are found under it.
        DataSource remote = DataSource.toDataSource(host + "/files/remote.wav", new HashMap<>());
        ShadowMediaMetadataRetriever.addMetadata(remote, METADATA_KEY_TITLE, "Remote song");
        ShadowMediaMetadataRetriever.addMetadata(remote, METADATA_KEY_ARTIST, "The band");
        Audio287264 activity = start();
        // By the checks below, the array holds the title, status, description and artist sections,
        // with "" for hidden ones.
        String[] info = trackInfo(activity, 0);
        assertEquals("Track 1\n\nBundled song", info[0]);
        // A bundled file has no stream status.
        assertEquals("", info[1]);
        assertEquals("The bundled track", info[2]);

        info = trackInfo(activity, 2);
        assertEquals("Live stream\n\nMorning show", info[0]);
        // The status text comes from the status string given to the base.
        assertEquals("Stream is online\nListeners: 3 (2 unique)\nPeak listeners: 5\nMaximum listeners: 32\nBitrate: 64 kbit/s", info[1]);

        info = trackInfo(activity, 1);
        assertEquals("Remote track\n\nRemote song", info[0]);
        assertEquals("", info[1]);
        assertEquals("A track on the server", info[2]);
        // Only the remote file has an artist tag, "The band".
        assertEquals("The band", info[3]);
    }

    @Test
    public void aTrackIsSetAsRingtoneNotificationAndAlarmSoundButALiveStreamIsNot() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Audio287264 activity = start();
        // The ringtone entry asks for storage first and starts no service until storage is
        // granted.
        contextMenu(activity, 0, R.string.audio_context_menu_ringtone);
        // Storage is asked for first, and the user allows it.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Grants exactly what the screen asked for.
        shadowOf(app).grantPermissions(request.requestedPermissions);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // With storage granted, notification and alarm go straight to the service.
        contextMenu(activity, 0, R.string.audio_context_menu_notification_sound);
        contextMenu(activity, 0, R.string.audio_context_menu_alarm_sound);
        // Three service intents are queued, for ringtone, notification and alarm, and they are
        // read in that order.
        for (int type : new int[]{RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM}) {
            Intent intent = shadowOf(app).getNextStartedService();
            assertEquals(type, intent.getIntExtra(RINGTONE + "RINGTONE_TYPE", 0));
            assertEquals("Track 1", ((AudioItem) intent.getParcelableExtra(RINGTONE + "AUDIO_ITEM")).title);
            assertEquals("Audio287264", intent.getStringExtra(RINGTONE + "AUDIO_FOLDER"));
            // Runs the service inline, so the default for this type is set before the check.
            Robolectric.buildService(SetRingtoneService.class).create().get().onHandleIntent(intent);
            assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(app, type));
        }

        // The live stream is refused with a toast naming the alarm sound, and the empty queue
        // shows no service was started.
        contextMenu(activity, 2, R.string.audio_context_menu_alarm_sound);
        assertEquals(activity.getString(R.string.unable_to_set_live_stream, activity.getString(R.string.alarm_sound)), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void shareSendsThePlayingTrackOrTheRowsTrack() {
        Audio287264 activity = play(1);
        // The menu shares the playing Remote track, whose text adds its URL.
        shadowOf(activity).clickMenuItem(R.id.share);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Listening to Remote track " + host + "/files/remote.wav", share.getStringExtra(Intent.EXTRA_TEXT));

        // Row 0's share text is the title alone.
        contextMenu(activity, 0, R.string.audio_context_menu_share);
        assertEquals("Listening to Track 1", shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
    }
}
