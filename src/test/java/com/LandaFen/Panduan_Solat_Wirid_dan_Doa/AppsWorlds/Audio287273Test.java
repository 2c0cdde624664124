/*
 * Robolectric tests for the Audio287273 screen, run through AudioScreenTestBase with its playlist
 * manager, port 18273 and a stream status whose fields appear in the track-info checks. Tests
 * start the screen, tap rows, click the player controls and use the options and context menus.
 * They check the playback service state, shown times and icons, toasts, the saved playlist file
 * and the service or share intents started. infoDialog and the dialog text helper read the managed
 * track-info dialog and treat a hidden field as null.
 */
package com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.os.Environment;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

public class Audio287273Test extends AudioScreenTestBase<Audio287273> {
    public Audio287273Test() {
        // The port matches the share address expected below. Fields 3, 4, 5, 32 and 128 show as
        // current listeners, unique listeners, peak, maximum and bitrate, and Song as the stream's
        // song.
        super(Audio287273.class, Audio287273_PlaylistManager.class, 18273, "3,1,5,32,4,128,Song");
    }

    @Test
    public void opensFromTheHomeScreenAndListsItsTracks() {
        openFromHome(5, "Track 1", "Remote track", "Live stream", "Episode 1", "Episode 2");
    }

    @Test
    public void tappingATrackPlaysItAndPauseAndPlayHoldAndResumeIt() {
        Audio287273 activity = start();
        tap(activity, 1);
        assertEquals("Remote track", service.getCurrentItem().title);
        assertTrue(service.isPlaying());
        assertEquals("Remote track", text(activity, R.id.track_title));
        // The total time 0:03 is the remote file's length in minutes and seconds.
        assertEquals("0:03", text(activity, R.id.time_total));
        // After 2500 ms the seek bar is at least 2000, and the current time shows whole seconds as
        // 0:02.
        shadowOf(getMainLooper()).idleFor(2500, TimeUnit.MILLISECONDS);
        assertTrue(((SeekBar) activity.findViewById(R.id.seekbar)).getProgress() >= 2000);
        assertEquals("0:02", text(activity, R.id.time_current));

        click(activity, R.id.pause);
        assertTrue(service.isPaused());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.play).getVisibility());
        // Pause shows play and hides pause, so only one button is visible at a time.
        assertEquals(View.GONE, activity.findViewById(R.id.pause).getVisibility());
        View time = activity.findViewById(R.id.time_current);
        // While paused the current time blinks: its visibility differs between two moments half a
        // second apart.
        shadowOf(getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
        int shown = time.getVisibility();
        shadowOf(getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
        assertTrue(shown != time.getVisibility());

        click(activity, R.id.play);
        assertTrue(service.isPlaying());
        // Resuming keeps the 2.5 s reached before the pause, so the position is at least 2000 ms.
        assertTrue(service.getCurrentPosition() >= 2000);
        // The time must be visible again after resume, whatever the blink state was.
        assertEquals(View.VISIBLE, time.getVisibility());
    }

    @Test
    public void prevAndNextMoveThroughTheServiceOrElseMoveTheSelection() {
        Audio287273 activity = start();
        tap(activity, 0);
        click(activity, R.id.next);
        assertEquals("Remote track", service.getCurrentItem().title);
        assertEquals("Remote track", text(activity, R.id.track_title));
        click(activity, R.id.prev);
        assertEquals("Track 1", service.getCurrentItem().title);

        // The service leaves this list: only the selection moves.
        service.setPlaylist(null);
        // With no service playlist, next moves the selection from row 0 to row 1, and the playing
        // item stays Track 1.
        click(activity, R.id.next);
        assertEquals("Track 1", service.getCurrentItem().title);
        assertTrue(row(activity, 1).isSelected());
    }

    @Test
    public void draggingTheSeekBarSeeks() {
        Audio287273 activity = start();
        tap(activity, 0);
        SeekBar seekBar = activity.findViewById(R.id.seekbar);
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 2000, true);
        shadowOf(getMainLooper()).idle();
        assertEquals(2, service.getCurrentPosition() / 1000);
        assertEquals("0:02", text(activity, R.id.time_current));
        // The progress stays at the dragged 2000 rather than being reset by the timer update.
        assertEquals(2000, seekBar.getProgress());
    }

    @Test
    public void shuffleAndRepeatToggleWithToastsAndIconsAreKeptAndPlaybackFollowsThem() {
        Audio287273 activity = start();
        // Shuffle goes on and then off, repeat is cycled and clicked once more, and shuffle is
        // turned on again. After restart both modes must read back.
        activity.findViewById(R.id.indicator_shuffle).performClick();
        assertEquals(activity.getString(R.string.audio_shuffle_is_on), ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.indicator_shuffle).performClick();
        assertEquals(activity.getString(R.string.audio_shuffle_is_off), ShadowToast.getTextOfLatestToast());
        cycleRepeat(activity);
        activity.findViewById(R.id.indicator_repeat).performClick();
        activity.findViewById(R.id.indicator_shuffle).performClick();
        tearDown();
        runServices();

        activity = start();
        assertEquals(R.drawable.ic_repeat_one_black_24dp, icon(activity, R.id.indicator_repeat));
        assertEquals(Playlist.ShuffleMode.SHUFFLE, service.getShuffleMode());
        // With repeat on one track, the last row must still be playing 3.5 s after the tap instead
        // of moving on or stopping.
        tap(activity, 4);
        shadowOf(getMainLooper()).idleFor(3500, TimeUnit.MILLISECONDS);
        assertEquals("Episode 2", service.getCurrentItem().title);
        assertTrue(service.isPlaying());
    }

    @Test
    public void stopInTheMenuStopsPlayback() {
        Audio287273 activity = start();
        tap(activity, 0);
        shadowOf(activity).clickMenuItem(R.id.stop);
        runServices();
        assertTrue(service.isStopped());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.play).getVisibility());
        assertEquals("0:00", text(activity, R.id.time_current));
    }

    @Test
    public void theFeedIsExpandedAndSavedThenLoadedFromTheFileAndRefreshExpandsItAgain() {
        int requests = feedRequests;
        Audio287273 activity = start();
        assertEquals(requests + 1, feedRequests);
        assertEquals(PlaylistStatus.SAVED, Audio287273_PlaylistManager.readStatus(activity));
        // The playlist is saved in the app's private files as Audio287273_playlist.json.
        assertTrue(activity.getFileStreamPath("Audio287273_playlist.json").exists());
        tearDown();
        runServices();

        activity = start();
        assertEquals(requests + 1, feedRequests);
        // Row 4 has its episode title with no new request, so it was read from the saved file.
        assertEquals("Episode 2", title(list(activity), 4));

        shadowOf(activity).clickMenuItem(R.id.refresh);
        runServices();
        assertEquals(requests + 2, feedRequests);
        assertEquals(PlaylistStatus.SAVED, Audio287273_PlaylistManager.readStatus(activity));
        MenuItem refresh = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.refresh);
        // Once the refresh finishes, its action view is collapsed again.
        assertFalse(refresh.isActionViewExpanded());
    }

    /**
     * Opens the track info of the row; the metadata tasks run at once. Robolectric prepares a
     * managed dialog only when it creates it, so the last one is removed first.
     */
    private static Dialog infoDialog(Audio287273 activity, int position) {
        // No @Before sets the executor in this class, so each info request makes tasks run at once
        // itself.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        activity.removeDialog(2);
        contextMenu(activity, position, R.string.audio_context_menu_track_info);
        // getDialogById returns the dialog made for id 2 by the showDialog just triggered.
        return shadowOf(activity).getDialogById(2);
    }

    private static String text(Dialog dialog, int id) {
        TextView view = dialog.findViewById(id);
        // A hidden field reads as null, so assertNull checks that the field was left out.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    @Test
    public void trackInfoShowsABundledTracksTagsAStreamsServerStatusAndARemoteFilesTags() {
        Audio287273 activity = start();
        // The transform is set after start but before the lookup, so the bundled track's
        // descriptor resolves to the key "bundled".
        DataSource.setFileDescriptorTransform((fd, offset) -> "bundled");
        ShadowMediaMetadataRetriever.addMetadata("bundled", MediaMetadataRetriever.METADATA_KEY_ARTIST, "Artist");
        Dialog info = infoDialog(activity, 0);
        assertEquals("Track 1", text(info, R.id.title_text));
        assertEquals("Artist", text(info, R.id.artist_text));
        // The description comes from the playlist entry, not from a tag.
        assertEquals("The bundled track", text(info, R.id.description_text));
        assertNull(text(info, R.id.shoutcast_text));

        info = infoDialog(activity, 2);
        // The stream title and the status song are joined by a blank line.
        assertEquals("Live stream\n\nSong", text(info, R.id.title_text));
        assertEquals(String.join("\n", activity.getString(R.string.metadata_status_online),
                activity.getString(R.string.metadata_current_listeners, 3, 4), activity.getString(R.string.metadata_peak_listeners, 5),
                activity.getString(R.string.metadata_max_listeners, 32), activity.getString(R.string.metadata_bitrate, 128)),
                text(info, R.id.shoutcast_text));
        assertNull(text(info, R.id.artist_text));

        // The remote file's tags are keyed by its plain URL string.
        ShadowMediaMetadataRetriever.addMetadata(host + "/files/remote.wav", MediaMetadataRetriever.METADATA_KEY_YEAR, "2020");
        info = infoDialog(activity, 1);
        assertEquals("Remote track", text(info, R.id.title_text));
        assertEquals("2020", text(info, R.id.year_text));
        assertNull(text(info, R.id.shoutcast_text));
    }

    @Test
    public void aTrackIsSetAsTheRingtoneNotificationOrAlarmSoundButNotALiveStream() {
        Audio287273 activity = start();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        int[] labels = {R.string.audio_context_menu_ringtone, R.string.audio_context_menu_notification_sound, R.string.audio_context_menu_alarm_sound};
        int[] types = {RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM};
        for (int i = 0; i < 3; i++) {
            contextMenu(activity, 0, labels[i]);
            // getNextStartedService takes the intent the pick started; at the end, null shows the
            // live stream started nothing.
            Intent set = shadowOf(app).getNextStartedService();
            assertEquals(SetRingtoneService.class.getName(), set.getComponent().getClassName());
            assertEquals(types[i], set.getIntExtra(RINGTONE + "RINGTONE_TYPE", 0));
            // onHandleIntent is run directly so the default sound URI can be checked right after.
            Robolectric.buildService(SetRingtoneService.class).create().get().onHandleIntent(set);
            assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(app, types[i]));
        }
        contextMenu(activity, 2, R.string.audio_context_menu_alarm_sound);
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(activity.getString(R.string.unable_to_set_live_stream, activity.getString(R.string.alarm_sound)), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareSendsTheNowPlayingTrackWithItsAddressOrTheChosenTrack() {
        Audio287273 activity = start();
        tap(activity, 1);
        shadowOf(activity).clickMenuItem(R.id.share);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The now-playing share adds the server address on this port. The bundled row shared from
        // the context menu gets its title only.
        assertEquals("Listening to Remote track http://127.0.0.1:18273/files/remote.wav", share.getStringExtra(Intent.EXTRA_TEXT));

        contextMenu(activity, 0, R.string.audio_context_menu_share);
        assertEquals("Listening to Track 1", shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
    }
}
