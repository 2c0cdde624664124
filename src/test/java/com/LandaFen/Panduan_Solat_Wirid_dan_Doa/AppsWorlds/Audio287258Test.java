package com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.os.Environment;
import android.os.Process;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Audio287258Test {
    /** The podcast feed the screen's track arrays name, served as the stub server would. */
    private static final String FEED = "<rss><channel><title>Podcast</title>"
            + "<item><title>Episode 1</title><enclosure url=\"http://127.0.0.1:18258/files/episode1.wav\" type=\"audio/wav\"/></item>"
            + "<item><title>Episode 2</title><enclosure url=\"http://127.0.0.1:18258/files/episode2.wav\" type=\"audio/wav\"/></item>"
            + "</channel></rss>";
    private static HttpServer server;
    private static int feedRequests;

    private Application app;
    private AudioService service;
    private ActivityController<Audio287258> controller;

    @BeforeClass
    public static void serve() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 18258), 0);
        server.createContext("/files/podcast.xml", exchange -> {
            feedRequests++;
            byte[] body = FEED.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.createContext("/7.html", exchange -> {
            byte[] body = "<html><body>3,1,5,32,4,128,Morning prayer</body></html>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Every track lasts 3 s and prepares at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        service = Robolectric.buildService(AudioService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class), service.onBind(new Intent()));
    }

    /** Stops the screen, so its local receivers don't outlive the test. */
    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
            controller = null;
        }
    }

    /** Starts the screen and runs the services it starts until they are done. */
    private Audio287258 start() {
        controller = Robolectric.buildActivity(Audio287258.class).setup();
        runServices();
        return controller.get();
    }

    /** Delivers the intents the app started to the audio service and the playlist manager. */
    private void runServices() {
        shadowOf(getMainLooper()).idle();
        for (Intent intent = shadowOf(app).getNextStartedService(); intent != null; intent = shadowOf(app).getNextStartedService()) {
            if (intent.getComponent().getClassName().equals(AudioService.class.getName())) {
                service.onStartCommand(intent, 0, 1);
            } else {
                Robolectric.buildService(Audio287258_PlaylistManager.class).create().get().onHandleIntent(intent);
            }
            shadowOf(getMainLooper()).idle();
        }
    }

    private static RecyclerView list(Audio287258 activity) {
        RecyclerView list = activity.findViewById(R.id.recycler);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list;
    }

    private static String title(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.audio_item_title)).getText().toString();
    }

    @Test
    public void opensFromTheHomeScreenAndListsItsTracks() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView screens = home.findViewById(R.id.home_list);
        int position = Arrays.asList(home.getResources().getStringArray(R.array.home_classes)).indexOf(Audio287258.class.getName());
        assertEquals("Audio287258", screens.getAdapter().getItem(position));
        shadowOf(screens).performItemClick(position);
        assertEquals(Audio287258.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        RecyclerView list = list(start());
        assertEquals(6, list.getAdapter().getItemCount());
        String[] titles = {"Track 1", "Track 2", "Remote track", "Live stream", "Episode 1", "Episode 2"};
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], title(list, i));
        }
    }

    private static String text(Audio287258 activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void tap(Audio287258 activity, int position) {
        list(activity).findViewHolderForAdapterPosition(position).itemView.performClick();
        runServices();
    }

    @Test
    public void tappingATrackPlaysItAndPauseAndPlayHoldAndResumeIt() {
        Audio287258 activity = start();
        tap(activity, 1);
        assertEquals("Track 2", service.getCurrentItem().title);
        assertTrue(service.isPlaying());
        assertEquals("Track 2", text(activity, R.id.track_title));
        assertEquals("0:03", text(activity, R.id.time_total));
        shadowOf(getMainLooper()).idleFor(2500, TimeUnit.MILLISECONDS);
        assertTrue(((SeekBar) activity.findViewById(R.id.seekbar)).getProgress() >= 2000);
        assertEquals("0:02", text(activity, R.id.time_current));

        activity.findViewById(R.id.pause).performClick();
        runServices();
        assertTrue(service.isPaused());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.play).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.pause).getVisibility());
        activity.findViewById(R.id.play).performClick();
        runServices();
        assertTrue(service.isPlaying());
        assertTrue(service.getCurrentPosition() >= 2000);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pause).getVisibility());
    }

    @Test
    public void prevAndNextMoveThroughTheServiceOrElseMoveTheSelection() {
        Audio287258 activity = start();
        tap(activity, 1);
        activity.findViewById(R.id.next).performClick();
        runServices();
        assertEquals("Remote track", service.getCurrentItem().title);
        assertEquals("Remote track", text(activity, R.id.track_title));
        activity.findViewById(R.id.prev).performClick();
        runServices();
        assertEquals("Track 2", service.getCurrentItem().title);

        // The service leaves this list: only the selection moves.
        service.setPlaylist(null);
        activity.findViewById(R.id.next).performClick();
        runServices();
        assertEquals("Track 2", service.getCurrentItem().title);
        assertTrue(list(activity).findViewHolderForAdapterPosition(2).itemView.isSelected());
    }

    @Test
    public void draggingTheSeekBarSeeks() {
        Audio287258 activity = start();
        tap(activity, 0);
        SeekBar seekBar = activity.findViewById(R.id.seekbar);
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 2000, true);
        shadowOf(getMainLooper()).idle();
        assertEquals(2, service.getCurrentPosition() / 1000);
        assertEquals("0:02", text(activity, R.id.time_current));
    }

    private static int icon(Audio287258 activity, int id) {
        return shadowOf(((ImageButton) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void shuffleAndRepeatToggleWithToastsAndIconsAndAreKept() {
        Audio287258 activity = start();
        activity.findViewById(R.id.indicator_shuffle).performClick();
        assertEquals(activity.getString(R.string.audio_shuffle_is_on), ShadowToast.getTextOfLatestToast());
        String[] toasts = {activity.getString(R.string.repeating_current_song), activity.getString(R.string.repeating_all_songs),
                activity.getString(R.string.repeat_is_off)};
        int[] icons = {R.drawable.ic_repeat_one_black_24dp, R.drawable.ic_repeat_black_24dp, R.drawable.ic_repeat_black_24dp};
        for (int i = 0; i < 3; i++) {
            activity.findViewById(R.id.indicator_repeat).performClick();
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            assertEquals(icons[i], icon(activity, R.id.indicator_repeat));
        }
        activity.findViewById(R.id.indicator_repeat).performClick();
        tearDown();
        runServices();

        activity = start();
        assertEquals(R.drawable.ic_repeat_one_black_24dp, icon(activity, R.id.indicator_repeat));
        assertEquals(Playlist.ShuffleMode.SHUFFLE, service.getShuffleMode());
        assertEquals(Playlist.RepeatMode.ONE_TRACK, service.getRepeatMode());
        activity.findViewById(R.id.indicator_shuffle).performClick();
        assertEquals(activity.getString(R.string.audio_shuffle_is_off), ShadowToast.getTextOfLatestToast());
        assertEquals(Playlist.ShuffleMode.SEQUENTIAL, service.getShuffleMode());
    }

    @Test
    public void stopInTheMenuStopsPlayback() {
        Audio287258 activity = start();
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
        Audio287258 activity = start();
        assertEquals(requests + 1, feedRequests);
        assertTrue(activity.getFileStreamPath("Audio287258_playlist.json").exists());
        tearDown();
        runServices();

        activity = start();
        assertEquals(requests + 1, feedRequests);
        assertEquals("Episode 2", title(list(activity), 5));

        shadowOf(activity).clickMenuItem(R.id.refresh);
        runServices();
        assertEquals(requests + 2, feedRequests);
        assertEquals(PlaylistStatus.SAVED, Audio287258_PlaylistManager.readStatus(activity));
    }

    /** Long-presses a row and chooses the item of its context menu with that title. */
    private void chooseFromTrackMenu(Audio287258 activity, int position, int title) {
        list(activity).findViewHolderForAdapterPosition(position).itemView.performLongClick();
        shadowOf(getMainLooper()).idle();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        for (int i = 0; i < menu.getListView().getCount(); i++) {
            if (((MenuItem) menu.getListView().getItemAtPosition(i)).getTitle().equals(activity.getString(title))) {
                shadowOf(menu).clickOnItem(i);
            }
        }
        shadowOf(getMainLooper()).idle();
    }

    /** The text of a view of the track info dialog, once the metadata task has delivered. */
    private static String info(int id) throws InterruptedException {
        for (int i = 0; i < 500 && !(ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog
                && ShadowDialog.getLatestDialog().isShowing()); i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
        TextView view = ShadowDialog.getLatestDialog().findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
    }

    @Test
    public void trackInfoShowsABundledTrackALiveStreamsStatusAndARemoteFilesTags() throws Exception {
        Audio287258 activity = start();
        chooseFromTrackMenu(activity, 0, R.string.audio_context_menu_track_info);
        assertEquals("Track 1", info(R.id.title_text));
        assertEquals("The first bundled track", info(R.id.description_text));
        // Robolectric prepares a dialog only when it first makes it: each dialog comes from a new screen.
        ShadowDialog.getLatestDialog().dismiss();
        tearDown();
        activity = start();
        chooseFromTrackMenu(activity, 3, R.string.audio_context_menu_track_info);
        assertEquals("Live stream\n\nMorning prayer", info(R.id.title_text));
        assertTrue(info(R.id.shoutcast_text).startsWith("Stream is online\nListeners: 3 (4 unique)"));
        ShadowDialog.getLatestDialog().dismiss();
        tearDown();
        activity = start();
        ShadowMediaMetadataRetriever.addMetadata("http://127.0.0.1:18258/files/remote.wav", MediaMetadataRetriever.METADATA_KEY_ARTIST, "Imam");
        chooseFromTrackMenu(activity, 2, R.string.audio_context_menu_track_info);
        assertEquals("Remote track", info(R.id.title_text));
        assertEquals("Imam", info(R.id.artist_text));
    }

    private void allowWritingSettings(int mode) {
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), mode);
    }

    /** Checks the sound the screen hands to SetRingtoneService, runs the service and reads the sound back. */
    private void assertSetAs(int type, String title) {
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(SetRingtoneService.class.getName(), intent.getComponent().getClassName());
        assertEquals(type, intent.getIntExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.SetRingtoneService.RINGTONE_TYPE", 0));
        assertEquals("Audio287258", intent.getStringExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.SetRingtoneService.AUDIO_FOLDER"));
        AudioItem item = intent.getParcelableExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.SetRingtoneService.AUDIO_ITEM");
        assertEquals(title, item.title);
        Robolectric.buildService(SetRingtoneService.class).create().get().onHandleIntent(intent);
        assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(app, type));
    }

    @Test
    public void setAsRingtoneAsksForBothConsentsThenNotificationAndAlarmSoundGoStraightToTheService() {
        Audio287258 activity = start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        allowWritingSettings(AppOpsManager.MODE_ERRORED);
        chooseFromTrackMenu(activity, 0, R.string.audio_context_menu_ringtone);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.getAction());
        allowWritingSettings(AppOpsManager.MODE_ALLOWED);
        shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, null);
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertSetAs(RingtoneManager.TYPE_RINGTONE, "Track 1");

        chooseFromTrackMenu(activity, 1, R.string.audio_context_menu_notification_sound);
        assertSetAs(RingtoneManager.TYPE_NOTIFICATION, "Track 2");
        chooseFromTrackMenu(activity, 0, R.string.audio_context_menu_alarm_sound);
        assertSetAs(RingtoneManager.TYPE_ALARM, "Track 1");
    }

    @Test
    public void shareSendsThePlayingTrackFromTheMenuAndAnyTrackFromItsRow() {
        Audio287258 activity = start();
        tap(activity, 0);
        shadowOf(activity).clickMenuItem(R.id.share);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Listening to Track 1", share.getStringExtra(Intent.EXTRA_TEXT));
        chooseFromTrackMenu(activity, 2, R.string.audio_context_menu_share);
        assertEquals("Listening to Remote track http://127.0.0.1:18258/files/remote.wav",
                shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
    }
}
