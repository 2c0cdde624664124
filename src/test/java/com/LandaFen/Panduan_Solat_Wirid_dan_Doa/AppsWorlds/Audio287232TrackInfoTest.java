/*
 * Robolectric tests drive the Audio287232 screen against a local StreamServer on port 18232, the
 * port REMOTE points at, and check the track info dialog, setting tracks as ringtone, notification
 * and alarm sounds, and sharing. startScreen starts the server, makes AsyncTask work run inline
 * and starts the screen. It then records the RINGTONE_SET and ERROR broadcasts by their action
 * suffix, and tearDown stops the server after the base teardown. Tests find rows by title through
 * position. runServices is widened so that a sound handed to SetRingtoneService is stored, and its
 * broadcast delivered, before assertions read ringtoneBroadcasts.
 */
package com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.os.Environment;
import android.os.Process;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import streamserver.StreamServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Audio287232's track info, ringtone and share jobs, with the stub server on the tracks' port. */
public class Audio287232TrackInfoTest extends AudioScreenTestBase<Audio287232> {
    private static final String REMOTE = "http://127.0.0.1:18232/files/remote.wav";
    private static final String NL = System.lineSeparator();

    private StreamServer server;
    private Audio287232 activity;
    /**
     * Action suffixes of ringtone broadcasts in the order they arrive, for example "RINGTONE_SET"
     * then "ERROR".
     */
    private final List<String> ringtoneBroadcasts = new ArrayList<>();

    public Audio287232TrackInfoTest() {
        // The server whose files this screen's tracks point at is started in startScreen, on port
        // 18232.
        super(Audio287232.class, Audio287232_PlaylistManager.class, 0, null);
    }

    @Before
    public void startScreen() throws Exception {
        // The live stream test expects "episode1" as the song title, which is this third argument
        // without its extension.
        server = new StreamServer(18232, new File("stubs/Audio287232"), "episode1.wav").start();
        // The metadata tasks run at execute(); their results still come through the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The executor override comes before this so that it covers any task the screen starts.
        activity = start();
        IntentFilter filter = new IntentFilter(RINGTONE + "RINGTONE_SET");
        filter.addAction(RINGTONE + "ERROR");
        // LocalBroadcastManager hands broadcasts to receivers through the main looper, so entries
        // appear only once that looper is idled, as runServices does.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Keeps only the part after the RINGTONE prefix, so an action RINGTONE + "ERROR"
                // is stored as "ERROR".
                ringtoneBroadcasts.add(intent.getAction().substring(RINGTONE.length()));
            }
        }, filter);
    }

    @After
    @Override
    public void tearDown() {
        super.tearDown();
        // Stopping the server here frees port 18232 for the next test's startScreen.
        server.stop();
    }

    /** Also runs SetRingtoneService on the sound the screen hands it. */
    @Override
    Intent runServices() {
        // super.runServices hands back an intent, and only one aimed at SetRingtoneService is run
        // below.
        Intent other = super.runServices();
        if (other != null && other.getComponent().getClassName().equals(SetRingtoneService.class.getName())) {
            // onHandleIntent is called directly on this thread, so the sound is stored before the
            // call returns.
            Robolectric.buildService(SetRingtoneService.class).create().get().onHandleIntent(other);
            // Delivers the RINGTONE_SET or ERROR broadcast to the receiver registered in
            // startScreen.
            shadowOf(getMainLooper()).idle();
        }
        return other;
    }

    private int position(String track) {
        // Walks the rows from 0 until a title equals track. The track must be listed, because the
        // scan has no upper bound.
        int position = 0;
        while (!track.equals(title(list(activity), position))) {
            position++;
        }
        return position;
    }

    /** Long-presses a track's row and taps the context menu entry with that text. */
    private void longPress(String track, int entry) {
        contextMenu(activity, position(track), entry);
    }

    /** The progress dialog, then the info dialog; returns the texts of its shown sections and closes it. */
    private List<String> trackInfo(String track) {
        // The first entry of the long-press menu is track info. Tapping it starts the metadata
        // task and shows a progress dialog.
        row(activity, position(track)).performLongClick();
        ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        shadowOf(menu).performItemClick(0);
        // The task has already run inline, but its result waits on the main looper, so the
        // progress dialog is still the latest one.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        // Idling delivers the result, and the info dialog becomes the latest dialog.
        shadowOf(getMainLooper()).idle();
        android.support.v7.app.AlertDialog info = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        List<String> shown = new ArrayList<>();
        // Sections are read in this fixed order and hidden ones are skipped, so indexes shift. A
        // track with only a title and a description yields two entries.
        for (int id : new int[]{R.id.title_text, R.id.artist_text, R.id.album_text, R.id.year_text, R.id.shoutcast_text, R.id.description_text}) {
            TextView text = info.findViewById(id);
            if (text.getVisibility() == View.VISIBLE) {
                shown.add(text.getText().toString());
            }
        }
        // Closes the dialog so the next call finds a fresh menu as the latest dialog.
        info.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Robolectric prepares a managed dialog only when it creates it; Android does on each show.
        activity.removeDialog(2);
        return shown;
    }

    @Test
    public void trackInfoOnABundledTrackShowsItsTagsAndDescription() throws Exception {
        // An asset's data source is named by its offset in the package.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        AssetFileDescriptor asset = activity.getAssets().openFd("Audio287232/track1.wav");
        // Builds the key the screen's retriever makes from this asset's descriptor, offset and
        // length, so the tags added below are found for Track 1.
        DataSource track1 = DataSource.toDataSource(asset.getFileDescriptor(), asset.getStartOffset(), asset.getLength());
        asset.close();
        ShadowMediaMetadataRetriever.addMetadata(track1, MediaMetadataRetriever.METADATA_KEY_TITLE, "Doa Qunut");
        ShadowMediaMetadataRetriever.addMetadata(track1, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Imam");

        // No album tag is added, so the album section stays hidden and four sections show.
        ShadowMediaMetadataRetriever.addMetadata(track1, MediaMetadataRetriever.METADATA_KEY_YEAR, "2019");
        // The title section is the track name, a blank line, then the title tag. The stream status
        // section stays hidden for a file.
        assertEquals(Arrays.asList("Track 1" + NL + NL + "Doa Qunut", "Imam", "2019", "The first bundled track"), trackInfo("Track 1"));
        // A file without tags shows its title and description alone.
        assertEquals(Arrays.asList("Track 2", "The second bundled track"), trackInfo("Track 2"));
    }

    @Test
    public void trackInfoOnTheLiveStreamShowsTheServersStatusOrElseTheTitleAlone() {
        // While the server runs, its status fills the status section and its song title follows
        // the track name.
        assertEquals(Arrays.asList("Live stream" + NL + NL + "episode1",
                "Stream is online" + NL + "Listeners: 0 (0 unique)" + NL + "Peak listeners: 0" + NL + "Maximum listeners: 32" + NL + "Bitrate: 64 kbit/s",
                "A live stream from the stub server"), trackInfo("Live stream"));
        // With the server down, both the song title and the status section are gone.
        server.stop();
        assertEquals(Arrays.asList("Live stream", "A live stream from the stub server"), trackInfo("Live stream"));
    }

    @Test
    public void trackInfoOnARemoteFileReadsItsTagsFromItsUrl() {
        // A remote file's tags are keyed by its URL string.
        ShadowMediaMetadataRetriever.addMetadata(REMOTE, MediaMetadataRetriever.METADATA_KEY_TITLE, "Zikir");
        assertEquals("Remote track" + NL + NL + "Zikir", trackInfo("Remote track").get(0));
    }

    /** The length of the default sound of that type, read through the media store. */
    private int soundBytes(int type) throws Exception {
        // try-with-resources closes the stream even when reading fails.
        try (InputStream in = app.getContentResolver().openInputStream(RingtoneManager.getActualDefaultRingtoneUri(app, type))) {
            return in.readAllBytes().length;
        }
    }

    @Test
    public void setAsRingtoneAsksToWriteSettingsAndToSaveThenSetsTheTrack() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppOpsManager appOps = app.getSystemService(AppOpsManager.class);
        // MODE_ERRORED denies writing system settings, so the screen has to send the user to the
        // settings page before setting the ringtone.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        longPress("Track 1", R.string.audio_context_menu_ringtone);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the screen react to the confirmed dialog.
        shadowOf(getMainLooper()).idle();
        // The screen opens the write-settings page for a result. The test then allows the op and
        // returns RESULT_OK.
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.intent.getAction());
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_OK, null);
        // Only once settings may be written does the screen ask for storage.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // The confirmed ringtone reaches SetRingtoneService through the widened runServices.
        runServices();

        // Exactly one broadcast is expected, RINGTONE_SET, and no ERROR.
        assertEquals(Arrays.asList("RINGTONE_SET"), ringtoneBroadcasts);
        // Reads the stored ringtone back through the media store and compares its length.
        assertEquals(8044, soundBytes(RingtoneManager.TYPE_RINGTONE));
    }

    @Test
    public void theRemoteFileIsDownloadedAsTheNotificationSoundAndALiveStreamIsRefused() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        longPress("Remote track", R.string.audio_context_menu_notification_sound);
        // The remote file is fetched from the stub server and stored as the notification sound.
        runServices();
        assertEquals(8044, soundBytes(RingtoneManager.TYPE_NOTIFICATION));

        // A live stream is refused at once, with a toast and no broadcast.
        longPress("Live stream", R.string.audio_context_menu_alarm_sound);
        assertEquals("A live stream can't be set as the alarm sound", ShadowToast.getTextOfLatestToast());
        // A file the server can't give is not set.
        server.stop();
        longPress("Remote track", R.string.audio_context_menu_alarm_sound);
        runServices();
        // The notification success and the failed alarm appear in that order; the live stream
        // added nothing.
        assertEquals(Arrays.asList("RINGTONE_SET", "ERROR"), ringtoneBroadcasts);
        // The failed alarm leaves no default alarm sound set.
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM));
    }

    @Test
    public void shareSendsTheListeningToTextOfTheTrack() {
        longPress("Remote track", R.string.audio_context_menu_share);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // A row's share text for a remote track adds its URL after the title.
        assertEquals("Listening to Remote track " + REMOTE, share.getStringExtra(Intent.EXTRA_TEXT));

        // tap plays Track 2, so the menu share sends its text, which has no address.
        tap(activity, position("Track 2"));
        shadowOf(activity).clickMenuItem(R.id.share);
        assertEquals("Listening to Track 2", shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
    }
}
