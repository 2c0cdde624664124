/*
 * Robolectric tests drive the Audio287258 screen, built on a base given port 18258 and a stream
 * status. They cover opening from home, playback controls, seeking, shuffle and repeat surviving a
 * restart of the screen, the feed cached in Audio287258_playlist.json, track info, setting sounds
 * and sharing. Restarts go through tearDown, then runServices, then start again. This file sets no
 * AsyncTask executor override, so info polls in real time until the info dialog shows. assertSetAs
 * reads started service intents in the order the screen started them, so the test's calls must
 * follow that order.
 */
package com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.os.Environment;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class Audio287258Test extends AudioScreenTestBase<Audio287258> {
    public Audio287258Test() {
        // Port 18258 is the one in the remote track's URL. The status string's last field comes
        // back as the live stream's song title, "Morning prayer", and 3 and 4 come back as its
        // listeners and unique listeners.
        super(Audio287258.class, Audio287258_PlaylistManager.class, 18258, "3,1,5,32,4,128,Morning prayer");
    }

    @Test
    public void opensFromTheHomeScreenAndListsItsTracks() {
        // Six rows, in the order the positions below rely on: 0 Track 1, 2 Remote track, 3 Live
        // stream, 5 Episode 2.
        openFromHome(6, "Track 1", "Track 2", "Remote track", "Live stream", "Episode 1", "Episode 2");
    }

    @Test
    public void tappingATrackPlaysItAndPauseAndPlayHoldAndResumeIt() {
        Audio287258 activity = start();
        // Row 1 is Track 2, three seconds long going by its "0:03" total.
        tap(activity, 1);
        assertEquals("Track 2", service.getCurrentItem().title);
        assertTrue(service.isPlaying());
        assertEquals("Track 2", text(activity, R.id.track_title));
        assertEquals("0:03", text(activity, R.id.time_total));
        // After 2.5 s of looper time the bar is at 2000 ms or more, and the clock shows whole
        // seconds, "0:02".
        shadowOf(getMainLooper()).idleFor(2500, TimeUnit.MILLISECONDS);
        assertTrue(((SeekBar) activity.findViewById(R.id.seekbar)).getProgress() >= 2000);
        assertEquals("0:02", text(activity, R.id.time_current));

        // Pausing swaps the buttons, showing play and hiding pause.
        click(activity, R.id.pause);
        assertTrue(service.isPaused());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.play).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.pause).getVisibility());
        click(activity, R.id.play);
        assertTrue(service.isPlaying());
        // Playback resumes from the paused position, not from zero.
        assertTrue(service.getCurrentPosition() >= 2000);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pause).getVisibility());
    }

    @Test
    public void prevAndNextMoveThroughTheServiceOrElseMoveTheSelection() {
        Audio287258 activity = start();
        tap(activity, 1);
        // next goes from Track 2 to Remote track at row 2, and prev goes back.
        click(activity, R.id.next);
        assertEquals("Remote track", service.getCurrentItem().title);
        assertEquals("Remote track", text(activity, R.id.track_title));
        click(activity, R.id.prev);
        assertEquals("Track 2", service.getCurrentItem().title);

        // The service leaves this list: only the selection moves.
        service.setPlaylist(null);
        // The current item stays Track 2 while row 2 becomes the selected row.
        click(activity, R.id.next);
        assertEquals("Track 2", service.getCurrentItem().title);
        assertTrue(list(activity).findViewHolderForAdapterPosition(2).itemView.isSelected());
    }

    @Test
    public void draggingTheSeekBarSeeks() {
        Audio287258 activity = start();
        tap(activity, 0);
        SeekBar seekBar = activity.findViewById(R.id.seekbar);
        // A user drag to 2000 ms leaves playback at 2 s, shown as "0:02".
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 2000, true);
        shadowOf(getMainLooper()).idle();
        assertEquals(2, service.getCurrentPosition() / 1000);
        assertEquals("0:02", text(activity, R.id.time_current));
    }

    @Test
    public void shuffleAndRepeatToggleWithToastsAndIconsAndAreKept() {
        Audio287258 activity = start();
        activity.findViewById(R.id.indicator_shuffle).performClick();
        assertEquals(activity.getString(R.string.audio_shuffle_is_on), ShadowToast.getTextOfLatestToast());
        // After shuffle is turned on, cycleRepeat and one more tap end the repeat mode on
        // ONE_TRACK.
        cycleRepeat(activity);
        activity.findViewById(R.id.indicator_repeat).performClick();
        // Closing the screen and running its services means the next start builds a fresh screen
        // that must show the kept modes.
        tearDown();
        runServices();

        activity = start();
        assertEquals(R.drawable.ic_repeat_one_black_24dp, icon(activity, R.id.indicator_repeat));
        assertEquals(Playlist.ShuffleMode.SHUFFLE, service.getShuffleMode());
        assertEquals(Playlist.RepeatMode.ONE_TRACK, service.getRepeatMode());
        // A second shuffle tap turns it off again, with its own toast.
        activity.findViewById(R.id.indicator_shuffle).performClick();
        assertEquals(activity.getString(R.string.audio_shuffle_is_off), ShadowToast.getTextOfLatestToast());
        assertEquals(Playlist.ShuffleMode.SEQUENTIAL, service.getShuffleMode());
    }

    @Test
    public void stopInTheMenuStopsPlayback() {
        Audio287258 activity = start();
        tap(activity, 0);
        shadowOf(activity).clickMenuItem(R.id.stop);
        // Lets the service handle the stop before its state is checked.
        runServices();
        assertTrue(service.isStopped());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.play).getVisibility());
        // After stopping, play shows again and the clock reads "0:00".
        assertEquals("0:00", text(activity, R.id.time_current));
    }

    @Test
    public void theFeedIsExpandedAndSavedThenLoadedFromTheFileAndRefreshExpandsItAgain() {
        // feedRequests counts feed fetches; the first start fetches once and writes the cache
        // file.
        int requests = feedRequests;
        Audio287258 activity = start();
        assertEquals(requests + 1, feedRequests);
        assertTrue(activity.getFileStreamPath("Audio287258_playlist.json").exists());
        tearDown();
        runServices();

        activity = start();
        // The second start reads the saved file, so there is no new fetch, and row 5 is still
        // Episode 2.
        assertEquals(requests + 1, feedRequests);
        assertEquals("Episode 2", title(list(activity), 5));

        shadowOf(activity).clickMenuItem(R.id.refresh);
        runServices();
        // Refresh fetches the feed again and saves it again.
        assertEquals(requests + 2, feedRequests);
        assertEquals(PlaylistStatus.SAVED, Audio287258_PlaylistManager.readStatus(activity));
    }

    /** The text of a view of the track info dialog, once the metadata task has delivered. */
    private static String info(int id) throws InterruptedException {
        // Each pass sleeps 10 ms and idles the main looper, giving up after 500 passes, about five
        // seconds, if no info dialog is showing.
        for (int i = 0; i < 500 && !(ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog
                && ShadowDialog.getLatestDialog().isShowing()); i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
        TextView view = ShadowDialog.getLatestDialog().findViewById(id);
        // Hidden sections read as "".
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
    }

    @Test
    public void trackInfoShowsABundledTrackALiveStreamsStatusAndARemoteFilesTags() throws Exception {
        Audio287258 activity = start();
        // Row 0, Track 1, shows its title and description.
        contextMenu(activity, 0, R.string.audio_context_menu_track_info);
        assertEquals("Track 1", info(R.id.title_text));
        assertEquals("The first bundled track", info(R.id.description_text));
        // Robolectric prepares a dialog only when it first makes it: each dialog comes from a new screen.
        ShadowDialog.getLatestDialog().dismiss();
        tearDown();
        activity = start();
        // Row 3 is the live stream. Its title and status come from the status string given to the
        // base.
        contextMenu(activity, 3, R.string.audio_context_menu_track_info);
        assertEquals("Live stream\n\nMorning prayer", info(R.id.title_text));
        assertTrue(info(R.id.shoutcast_text).startsWith("Stream is online\nListeners: 3 (4 unique)"));
        ShadowDialog.getLatestDialog().dismiss();
        tearDown();
        activity = start();
        // Remote tags are keyed by the URL string on this test's port.
        ShadowMediaMetadataRetriever.addMetadata("http://127.0.0.1:18258/files/remote.wav", MediaMetadataRetriever.METADATA_KEY_ARTIST, "Imam");
        contextMenu(activity, 2, R.string.audio_context_menu_track_info);
        assertEquals("Remote track", info(R.id.title_text));
        assertEquals("Imam", info(R.id.artist_text));
    }

    private void allowWritingSettings(int mode) {
        // MODE_ERRORED denies this app writing system settings and MODE_ALLOWED permits it.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), mode);
    }

    /** Checks the sound the screen hands to SetRingtoneService, runs the service and reads the sound back. */
    private void assertSetAs(int type, String title) {
        // Takes the oldest unread started service intent, so calls must follow the order the
        // screen started them.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(SetRingtoneService.class.getName(), intent.getComponent().getClassName());
        // A missing extra reads as 0, which equals none of the ringtone types passed in, so the
        // check fails.
        assertEquals(type, intent.getIntExtra(RINGTONE + "RINGTONE_TYPE", 0));
        assertEquals("Audio287258", intent.getStringExtra(RINGTONE + "AUDIO_FOLDER"));
        AudioItem item = intent.getParcelableExtra(RINGTONE + "AUDIO_ITEM");
        assertEquals(title, item.title);
        // Runs the service inline; afterwards a default sound must be set for that type.
        Robolectric.buildService(SetRingtoneService.class).create().get().onHandleIntent(intent);
        assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(app, type));
    }

    @Test
    public void setAsRingtoneAsksForBothConsentsThenNotificationAndAlarmSoundGoStraightToTheService() {
        Audio287258 activity = start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // With writing settings denied, the ringtone entry leads to the confirm dialog and the
        // settings page.
        allowWritingSettings(AppOpsManager.MODE_ERRORED);
        contextMenu(activity, 0, R.string.audio_context_menu_ringtone);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.getAction());
        allowWritingSettings(AppOpsManager.MODE_ALLOWED);
        shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, null);
        // The storage request comes only after settings may be written, with request code 1.
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertSetAs(RingtoneManager.TYPE_RINGTONE, "Track 1");

        // Both consents are already given, so these reach the service without further prompts.
        contextMenu(activity, 1, R.string.audio_context_menu_notification_sound);
        assertSetAs(RingtoneManager.TYPE_NOTIFICATION, "Track 2");
        contextMenu(activity, 0, R.string.audio_context_menu_alarm_sound);
        assertSetAs(RingtoneManager.TYPE_ALARM, "Track 1");
    }

    @Test
    public void shareSendsThePlayingTrackFromTheMenuAndAnyTrackFromItsRow() {
        Audio287258 activity = start();
        tap(activity, 0);
        // The menu shares the playing track, Track 1, whose text carries no URL.
        shadowOf(activity).clickMenuItem(R.id.share);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Listening to Track 1", share.getStringExtra(Intent.EXTRA_TEXT));
        // Row 2's share text adds the remote file's URL.
        contextMenu(activity, 2, R.string.audio_context_menu_share);
        assertEquals("Listening to Remote track http://127.0.0.1:18258/files/remote.wav",
                shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
    }
}
