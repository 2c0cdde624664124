/*
 * Robolectric tests for the Audio287267 screen, run through AudioScreenTestBase with its playlist
 * manager class, port 18267 and no preset stream status. Each test starts the screen and drives it
 * with row taps, player button clicks, seek-bar callbacks, the options menu or the long-press
 * context menu. It then checks the playback service, the shown times and icons, toasts, the saved
 * playlist status and any service or share intents started. Metadata AsyncTasks run at once unless
 * a test swaps the executor. Several tests call tearDown and start again to show that a setting or
 * playlist outlives the activity.
 */
package com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.widget.SeekBar;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.concurrent.TimeUnit;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class Audio287267Test extends AudioScreenTestBase<Audio287267> {
    public Audio287267Test() {
        // Passing null leaves the stream status unset, so tests that look at the live stream
        // assign status themselves before opening it.
        super(Audio287267.class, Audio287267_PlaylistManager.class, 18267, null);
    }

    /** Metadata tasks run as they start. */
    @Before
    public void runTasksAtOnce() {
        // Runnable::run executes each task on the calling thread as it is submitted, so a dialog
        // filled by a metadata lookup is complete right after the menu pick. The rotation test
        // replaces this with an executor that drops tasks.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Long-presses the row and picks the context menu item with that title. */
    private static void pick(Audio287267 activity, int position, int title) {
        // Long presses do not build a menu here, so the row's own create-context-menu listener is
        // called on a fresh ContextMenuBuilder.
        View row = row(activity, position);
        ContextMenuBuilder menu = new ContextMenuBuilder(activity);
        shadowOf(row).getOnCreateContextMenuListener().onCreateContextMenu(menu, row, null);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            // Items are matched by their shown title, resolved from the string resource, not by
            // item id.
            if (item.getTitle().toString().equals(activity.getString(title))) {
                activity.onContextItemSelected(item);
                // Idling the main looper lets work posted by the selection, such as showing a
                // dialog or starting a service, finish before the caller asserts.
                shadowOf(getMainLooper()).idle();
                return;
            }
        }
        // Reached only when the row's menu has no item with that title.
        throw new AssertionError("no menu item " + activity.getString(title));
    }

    @Test
    public void opensFromTheHomeScreenAndListsItsTracks() {
        // Five rows: the bundled and remote tracks, the live stream and the two episodes from the
        // expanded feed.
        openFromHome(5, "Bundled track", "Remote track", "Live stream", "Episode 1", "Episode 2");
    }

    @Test
    public void tappingATrackPlaysItWithTitleTimesAndSeekBarFollowing() {
        Audio287267 activity = play(1);
        assertEquals("Remote track", service.getCurrentItem().title);
        assertEquals("Remote track", text(activity, R.id.track_title));
        // Total time is shown as minutes and seconds, so the remote file's length reads 0:03.
        assertEquals("0:03", text(activity, R.id.time_total));
        // After 2.5 s of looper time the seek bar is at least 2000, and the current time shows
        // whole seconds, so 2500 ms reads 0:02.
        shadowOf(getMainLooper()).idleFor(2500, TimeUnit.MILLISECONDS);
        assertTrue(((SeekBar) activity.findViewById(R.id.seekbar)).getProgress() >= 2000);
        assertEquals("0:02", text(activity, R.id.time_current));
    }

    @Test
    public void pauseHoldsTheTrackAndPlayResumesIt() {
        Audio287267 activity = play(0);
        // Pausing after 1.5 s means a resumed position of at least 1000 ms shows playback
        // continued from the pause point rather than from zero.
        shadowOf(getMainLooper()).idleFor(1500, TimeUnit.MILLISECONDS);
        click(activity, R.id.pause);
        assertTrue(service.isPaused());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.play).getVisibility());
        click(activity, R.id.play);
        assertTrue(service.isPlaying());
        assertTrue(service.getCurrentPosition() >= 1000);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pause).getVisibility());
    }

    @Test
    public void prevAndNextMoveThroughTheServiceOrElseMoveTheSelection() {
        Audio287267 activity = play(0);
        // While the service holds this list, next and prev change the playing item.
        click(activity, R.id.next);
        assertEquals("Remote track", service.getCurrentItem().title);
        click(activity, R.id.prev);
        assertEquals("Bundled track", service.getCurrentItem().title);

        // Once the service has no playlist, prev only moves the list selection; starting from row
        // 0 it lands on row 4, the last of the five.
        service.setPlaylist(null);
        activity.findViewById(R.id.prev).performClick();
        assertTrue(row(activity, 4).isSelected());
    }

    @Test
    public void draggingTheSeekBarSeeks() {
        Audio287267 activity = play(0);
        SeekBar seekBar = activity.findViewById(R.id.seekbar);
        // The listener is called with fromUser true, as a drag would call it, at 2000. The service
        // position then divides to 2 whole seconds.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 2000, true);
        shadowOf(getMainLooper()).idle();
        assertEquals(2, service.getCurrentPosition() / 1000);
        assertEquals("0:02", text(activity, R.id.time_current));
    }

    @Test
    public void shuffleAndRepeatToggleWithToastsAndIconsAndAreKept() {
        Audio287267 activity = start();
        // Shuffle goes on, repeat is cycled by the base helper and then clicked once more. After
        // tearDown a new activity must show the same modes.
        activity.findViewById(R.id.indicator_shuffle).performClick();
        assertEquals(activity.getString(R.string.audio_shuffle_is_on), ShadowToast.getTextOfLatestToast());
        cycleRepeat(activity);
        activity.findViewById(R.id.indicator_repeat).performClick();
        tearDown();
        runServices();

        activity = start();
        assertEquals(R.drawable.ic_repeat_one_black_24dp, icon(activity, R.id.indicator_repeat));
        assertEquals(Playlist.ShuffleMode.SHUFFLE, service.getShuffleMode());
        assertEquals(Playlist.RepeatMode.ONE_TRACK, service.getRepeatMode());
        // A second click turns shuffle off, so the toast switches to the off text.
        activity.findViewById(R.id.indicator_shuffle).performClick();
        assertEquals(activity.getString(R.string.audio_shuffle_is_off), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void stopInTheMenuStopsPlayback() {
        Audio287267 activity = play(0);
        shadowOf(activity).clickMenuItem(R.id.stop);
        // runServices runs before the check so the stop request has reached the service.
        runServices();
        assertTrue(service.isStopped());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.play).getVisibility());
        // Unlike pause, stop also resets the current time to 0:00.
        assertEquals("0:00", text(activity, R.id.time_current));
    }

    @Test
    public void theFeedIsExpandedAndSavedThenLoadedFromTheFileAndRefreshExpandsItAgain() {
        // Requests are compared with the value read here, so earlier requests in the run do not
        // count.
        int requests = feedRequests;
        Audio287267 activity = start();
        assertEquals(requests + 1, feedRequests);
        assertEquals(PlaylistStatus.SAVED, Audio287267_PlaylistManager.readStatus(activity));
        tearDown();
        runServices();

        activity = start();
        // The second start makes no new request, yet row 4 still shows the second episode, so the
        // list came from the saved copy.
        assertEquals(requests + 1, feedRequests);
        assertEquals("Episode 2", text(row(activity, 4), R.id.audio_item_title));

        shadowOf(activity).clickMenuItem(R.id.refresh);
        runServices();
        // Refresh fetches the feed once more and leaves the status SAVED again.
        assertEquals(requests + 2, feedRequests);
        assertEquals(PlaylistStatus.SAVED, Audio287267_PlaylistManager.readStatus(activity));
    }

    /** Asks for the track info of the row and returns the info dialog's view. */
    private static View infoView(Audio287267 activity, int position) {
        pick(activity, position, R.string.audio_context_menu_track_info);
        // Id 2 is the track info dialog. The rotation test shows id 3, the reading dialog.
        assertEquals(2, (int) shadowOf(activity).getLastShownDialogId());
        // The decor view lets the text helper find the dialog's fields by id.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    @Test
    public void trackInfoShowsTheTagsOfABundledTrackAndARemoteFileAndTheStatusOfALiveStream() {
        // Every file-descriptor source maps to the key "bundled", so the bundled track's tags can
        // be registered under it.
        DataSource.setFileDescriptorTransform((fd, offset) -> "bundled");
        // With the transform set, this source resolves to the same key the bundled track's
        // descriptor gives.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(null, 0, 0), MediaMetadataRetriever.METADATA_KEY_ARTIST, "Imam");
        ShadowMediaMetadataRetriever.addMetadata(host + "/files/remote.wav", MediaMetadataRetriever.METADATA_KEY_YEAR, "2010");
        // In the expected text, fields 3 and 2 become current and unique listeners, and Doa Pagi
        // is appended to the stream title after a blank line.
        status = "3,1,5,32,2,128,Doa Pagi";

        View info = infoView(start(), 0);
        assertEquals("Bundled track", text(info, R.id.title_text));
        assertEquals("Imam", text(info, R.id.artist_text));
        // A tag with no value hides its field: the bundled track has an artist but no year.
        assertEquals(View.GONE, info.findViewById(R.id.year_text).getVisibility());
        // Each lookup gets a fresh activity, so the latest dialog is the one just opened.
        tearDown();

        info = infoView(start(), 1);
        assertEquals("2010", text(info, R.id.year_text));
        assertEquals(View.GONE, info.findViewById(R.id.artist_text).getVisibility());
        tearDown();

        Audio287267 activity = start();
        info = infoView(activity, 2);
        String sep = System.getProperty("line.separator");
        // Stream title and song are joined by two platform line separators.
        assertEquals("Live stream" + sep + sep + "Doa Pagi", text(info, R.id.title_text));
        assertTrue(text(info, R.id.shoutcast_text).contains(activity.getString(R.string.metadata_current_listeners, 3, 2)));
    }

    @Test
    public void trackInfoStillReadingComesBackAfterARotationBeforeTheList() {
        // The lookup never ends, so it is still running when the screen is recreated.
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
        // The dropped task leaves the lookup pending. After recreate and the re-shown dialog, the
        // new activity must still load all five rows.
        pick(start(), 0, R.string.audio_context_menu_track_info);
        controller.recreate();
        // The platform brings the managed "reading track info" dialog back (Robolectric doesn't).
        controller.get().showDialog(3);
        runServices();
        assertEquals(5, list(controller.get()).getAdapter().getItemCount());
    }

    @Test
    public void aStreamWhoseStatusPageFailedIsNotAskedAgain() {
        // With a null status the first lookup gets no server status, so the status field stays
        // hidden.
        status = null;
        int requests = statusRequests;
        Audio287267 activity = start();
        assertEquals("Live stream", text(infoView(activity, 2), R.id.title_text));
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.shoutcast_text).getVisibility());
        status = "3,1,5,32,2,128,Doa Pagi";
        // Even though a status is now available, the second info request sends nothing: the count
        // has risen by one only.
        infoView(activity, 2);
        assertEquals(requests + 1, statusRequests);
    }

    @Test
    public void aTrackCanBeSetAsRingtoneNotificationAndAlarmSound() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Permission is granted up front; the next test covers the request path.
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        Audio287267 activity = start();
        int[] titles = {R.string.audio_context_menu_ringtone, R.string.audio_context_menu_notification_sound, R.string.audio_context_menu_alarm_sound};
        // These are the values of RingtoneManager's TYPE_RINGTONE, TYPE_NOTIFICATION and
        // TYPE_ALARM, the constants the other two test classes use.
        int[] types = {1, 2, 4};
        for (int i = 0; i < 3; i++) {
            pick(activity, 0, titles[i]);
            // runServices returns the started service intent here, and null when nothing was
            // started.
            Intent set = runServices();
            assertEquals(SetRingtoneService.class.getName(), set.getComponent().getClassName());
            assertEquals(types[i], set.getIntExtra(RINGTONE + "RINGTONE_TYPE", 0));
            // The folder extra is the screen's name.
            assertEquals("Audio287267", set.getStringExtra(RINGTONE + "AUDIO_FOLDER"));
            // The intent goes straight to onHandleIntent so the default sound URI can be read back
            // right away.
            Robolectric.buildService(SetRingtoneService.class).create().get().onHandleIntent(set);
            assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(app, types[i]));
        }
        // For the live stream no service starts, and the toast names the refused sound type.
        pick(activity, 2, R.string.audio_context_menu_alarm_sound);
        assertNull(runServices());
        assertEquals(activity.getString(R.string.unable_to_set_live_stream, activity.getString(R.string.alarm_sound)), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutStoragePermissionTheSoundIsSetOnceItIsGranted() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Audio287267 activity = start();
        // Without the permission the pick starts nothing and asks for permission with request code
        // 2.
        pick(activity, 1, R.string.audio_context_menu_notification_sound);
        assertNull(runServices());
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
        // A granted result for code 2 sends the pending item, the remote file, to the service.
        activity.onRequestPermissionsResult(2, new String[] {"android.permission.WRITE_EXTERNAL_STORAGE"}, new int[] {PackageManager.PERMISSION_GRANTED});
        Intent set = runServices();
        assertEquals(host + "/files/remote.wav", ((AudioItem) set.getParcelableExtra(RINGTONE + "AUDIO_ITEM")).uri);
    }

    @Test
    public void theNowPlayingTrackAndAnyListedTrackCanBeShared() {
        Audio287267 activity = play(1);
        // The options-menu share sends the now-playing track with its address.
        shadowOf(activity).clickMenuItem(R.id.share);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Listening to Remote track " + host + "/files/remote.wav", share.getStringExtra(Intent.EXTRA_TEXT));

        // Sharing the bundled row from the context menu sends its title only.
        pick(activity, 0, R.string.audio_context_menu_share);
        assertEquals("Listening to Bundled track", shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
    }
}
