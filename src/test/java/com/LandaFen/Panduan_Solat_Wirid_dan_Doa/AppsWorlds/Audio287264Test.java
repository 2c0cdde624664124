package com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.os.Environment;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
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

@RunWith(RobolectricTestRunner.class)
public class Audio287264Test {
    private static final String HOST = "http://127.0.0.1:18264";
    /** The podcast feed the screen's track arrays name, served as the stub server would. */
    private static final String FEED = "<rss><channel><title>Podcast</title>"
            + "<item><title>Episode 1</title><enclosure url=\"" + HOST + "/files/episode1.wav\" type=\"audio/wav\"/></item>"
            + "<item><title>Episode 2</title><enclosure url=\"" + HOST + "/files/episode2.wav\" type=\"audio/wav\"/></item>"
            + "</channel></rss>";
    private static final String RINGTONE = "com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.SetRingtoneService.";
    private static HttpServer server;
    private static int feedRequests;

    private Application app;
    private AudioService service;
    private ActivityController<Audio287264> controller;

    @BeforeClass
    public static void serve() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 18264), 0);
        server.createContext("/files/podcast.xml", exchange -> {
            feedRequests++;
            byte[] body = FEED.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.createContext("/7.html", exchange -> {
            byte[] body = "<html><body>3,1,5,32,2,64,Morning show</body></html>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    @AfterClass
    public static void stopServing() {
        server.stop(0);
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Every track lasts 3 s and prepares at once; metadata tasks run as they are started.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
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
    private Audio287264 start() {
        controller = Robolectric.buildActivity(Audio287264.class).setup();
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
                Robolectric.buildService(Audio287264_PlaylistManager.class).create().get().onHandleIntent(intent);
            }
            shadowOf(getMainLooper()).idle();
        }
    }

    private static RecyclerView list(Audio287264 activity) {
        RecyclerView list = activity.findViewById(R.id.recycler);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    private static View row(Audio287264 activity, int position) {
        return list(activity).findViewHolderForAdapterPosition(position).itemView;
    }

    private static String title(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.audio_item_title)).getText().toString();
    }

    private static String text(Audio287264 activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private Audio287264 play(int position) {
        Audio287264 activity = start();
        row(activity, position).performClick();
        runServices();
        return activity;
    }

    @Test
    public void opensFromTheHomeScreenAndListsItsTracks() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView screens = home.findViewById(R.id.home_list);
        int position = 0;
        while (!"Audio287264".equals(screens.getAdapter().getItem(position))) {
            position++;
        }
        shadowOf(screens).performItemClick(position);
        assertEquals(Audio287264.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        RecyclerView list = list(start());
        assertEquals(5, list.getAdapter().getItemCount());
        String[] titles = {"Track 1", "Remote track", "Live stream", "Episode 1", "Episode 2"};
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], title(list, i));
        }
    }

    @Test
    public void tappingATrackPlaysItWithTitleTimesAndSeekBarFollowing() {
        Audio287264 activity = play(1);
        assertEquals("Remote track", service.getCurrentItem().title);
        assertTrue(service.isPlaying());
        assertEquals("Remote track", text(activity, R.id.track_title));
        assertEquals("0:03", text(activity, R.id.time_total));
        shadowOf(getMainLooper()).idleFor(2500, TimeUnit.MILLISECONDS);
        assertTrue(((SeekBar) activity.findViewById(R.id.seekbar)).getProgress() >= 2000);
        assertEquals("0:02", text(activity, R.id.time_current));
    }

    @Test
    public void pauseHoldsTheTrackAndPlayResumesIt() {
        Audio287264 activity = play(0);
        shadowOf(getMainLooper()).idleFor(1500, TimeUnit.MILLISECONDS);
        activity.findViewById(R.id.pause).performClick();
        runServices();
        assertTrue(service.isPaused());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.play).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.pause).getVisibility());

        activity.findViewById(R.id.play).performClick();
        runServices();
        assertTrue(service.isPlaying());
        assertTrue(service.getCurrentPosition() >= 1000);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pause).getVisibility());
    }

    @Test
    public void prevAndNextMoveThroughTheServiceOrElseMoveTheSelection() {
        Audio287264 activity = play(1);
        activity.findViewById(R.id.next).performClick();
        runServices();
        assertEquals("Live stream", service.getCurrentItem().title);
        assertEquals("Live stream", text(activity, R.id.track_title));
        activity.findViewById(R.id.prev).performClick();
        activity.findViewById(R.id.prev).performClick();
        runServices();
        assertEquals("Track 1", service.getCurrentItem().title);

        // The service leaves this list: only the selection moves.
        service.setPlaylist(null);
        activity.findViewById(R.id.prev).performClick();
        runServices();
        assertEquals("Track 1", service.getCurrentItem().title);
        assertTrue(row(activity, 4).isSelected());
    }

    @Test
    public void draggingTheSeekBarSeeks() {
        Audio287264 activity = play(0);
        SeekBar seekBar = activity.findViewById(R.id.seekbar);
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 2000, true);
        shadowOf(getMainLooper()).idle();
        assertEquals(2, service.getCurrentPosition() / 1000);
        assertEquals("0:02", text(activity, R.id.time_current));
    }

    private static int icon(Audio287264 activity, int id) {
        return shadowOf(((ImageButton) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void shuffleAndRepeatToggleWithToastsAndIconsAndAreKept() {
        Audio287264 activity = start();
        activity.findViewById(R.id.indicator_shuffle).performClick();
        assertEquals(activity.getString(R.string.audio_shuffle_is_on), ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.indicator_shuffle).performClick();
        assertEquals(activity.getString(R.string.audio_shuffle_is_off), ShadowToast.getTextOfLatestToast());
        String[] toasts = {activity.getString(R.string.repeating_current_song), activity.getString(R.string.repeating_all_songs),
                activity.getString(R.string.repeat_is_off)};
        int[] icons = {R.drawable.ic_repeat_one_black_24dp, R.drawable.ic_repeat_black_24dp, R.drawable.ic_repeat_black_24dp};
        for (int i = 0; i < 3; i++) {
            activity.findViewById(R.id.indicator_repeat).performClick();
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            assertEquals(icons[i], icon(activity, R.id.indicator_repeat));
        }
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
        assertEquals(requests + 1, feedRequests);
        assertEquals(PlaylistStatus.SAVED, Audio287264_PlaylistManager.readStatus(activity));
        assertTrue(activity.getFileStreamPath("Audio287264_playlist.json").exists());
        tearDown();
        runServices();

        activity = start();
        assertEquals(requests + 1, feedRequests);
        assertEquals("Episode 2", title(list(activity), 4));

        shadowOf(activity).clickMenuItem(R.id.refresh);
        runServices();
        assertEquals(requests + 2, feedRequests);
        assertEquals(PlaylistStatus.SAVED, Audio287264_PlaylistManager.readStatus(activity));
    }

    /** The list comes after the service is bound, and the launch's track plays as it arrives. */
    @Test
    public void theLaunchIntentsAutoPlayTrackPlaysOnceTheFeedIsExpanded() {
        controller = Robolectric.buildActivity(Audio287264.class, new Intent(app, Audio287264.class).putExtra("AutoPlayTrack", 3)).setup();
        runServices();
        assertEquals("Episode 1", service.getCurrentItem().title);
        assertTrue(service.isPlaying());
    }

    /** Long-presses the row and picks the context-menu entry with the given text. */
    private void contextMenu(Audio287264 activity, int position, int entry) {
        row(activity, position).performLongClick();
        shadowOf(getMainLooper()).idle();
        ListView menu = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        String text = activity.getString(entry);
        int item = 0;
        while (!text.equals(((MenuItem) menu.getAdapter().getItem(item)).getTitle().toString())) {
            item++;
        }
        shadowOf(menu).performItemClick(item);
        shadowOf(getMainLooper()).idle();
    }

    /** The track-info dialog's title, stream, description and artist texts after the row's Track info entry. */
    private String[] trackInfo(Audio287264 activity, int position) {
        contextMenu(activity, position, R.string.audio_context_menu_track_info);
        shadowOf(getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        String[] texts = {((TextView) dialog.findViewById(R.id.title_text)).getText().toString(),
                ((TextView) dialog.findViewById(R.id.shoutcast_text)).getText().toString(),
                ((TextView) dialog.findViewById(R.id.description_text)).getText().toString(),
                ((TextView) dialog.findViewById(R.id.artist_text)).getText().toString()};
        // Robolectric prepares a managed dialog only when it creates it, so the next one is made anew.
        activity.removeDialog(2);
        return texts;
    }

    @Test
    public void trackInfoShowsABundledTrackALiveStreamAndARemoteFile() {
        // A file's title tag is what the retriever is given for it.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset");
        ShadowMediaMetadataRetriever.addMetadata("asset", METADATA_KEY_TITLE, "Bundled song");
        DataSource remote = DataSource.toDataSource(HOST + "/files/remote.wav", new HashMap<>());
        ShadowMediaMetadataRetriever.addMetadata(remote, METADATA_KEY_TITLE, "Remote song");
        ShadowMediaMetadataRetriever.addMetadata(remote, METADATA_KEY_ARTIST, "The band");
        Audio287264 activity = start();
        String[] info = trackInfo(activity, 0);
        assertEquals("Track 1\n\nBundled song", info[0]);
        assertEquals("", info[1]);
        assertEquals("The bundled track", info[2]);

        info = trackInfo(activity, 2);
        assertEquals("Live stream\n\nMorning show", info[0]);
        assertEquals("Stream is online\nListeners: 3 (2 unique)\nPeak listeners: 5\nMaximum listeners: 32\nBitrate: 64 kbit/s", info[1]);

        info = trackInfo(activity, 1);
        assertEquals("Remote track\n\nRemote song", info[0]);
        assertEquals("", info[1]);
        assertEquals("A track on the server", info[2]);
        assertEquals("The band", info[3]);
    }

    @Test
    public void aTrackIsSetAsRingtoneNotificationAndAlarmSoundButALiveStreamIsNot() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Audio287264 activity = start();
        contextMenu(activity, 0, R.string.audio_context_menu_ringtone);
        // Storage is asked for first, and the user allows it.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        shadowOf(app).grantPermissions(request.requestedPermissions);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        contextMenu(activity, 0, R.string.audio_context_menu_notification_sound);
        contextMenu(activity, 0, R.string.audio_context_menu_alarm_sound);
        for (int type : new int[]{RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM}) {
            Intent intent = shadowOf(app).getNextStartedService();
            assertEquals(type, intent.getIntExtra(RINGTONE + "RINGTONE_TYPE", 0));
            assertEquals("Track 1", ((AudioItem) intent.getParcelableExtra(RINGTONE + "AUDIO_ITEM")).title);
            assertEquals("Audio287264", intent.getStringExtra(RINGTONE + "AUDIO_FOLDER"));
            Robolectric.buildService(SetRingtoneService.class).create().get().onHandleIntent(intent);
            assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(app, type));
        }

        contextMenu(activity, 2, R.string.audio_context_menu_alarm_sound);
        assertEquals(activity.getString(R.string.unable_to_set_live_stream, activity.getString(R.string.alarm_sound)), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void shareSendsThePlayingTrackOrTheRowsTrack() {
        Audio287264 activity = play(1);
        shadowOf(activity).clickMenuItem(R.id.share);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Listening to Remote track " + HOST + "/files/remote.wav", share.getStringExtra(Intent.EXTRA_TEXT));

        contextMenu(activity, 0, R.string.audio_context_menu_share);
        assertEquals("Listening to Track 1", shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
    }
}
