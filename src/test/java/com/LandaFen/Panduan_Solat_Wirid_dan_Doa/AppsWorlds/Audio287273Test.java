package com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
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
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

@RunWith(RobolectricTestRunner.class)
public class Audio287273Test {
    /** The podcast feed and the stream server's status page, served as the stub server would. */
    private static final String FEED = "<rss><channel><title>Podcast</title>"
            + "<item><title>Episode 1</title><enclosure url=\"http://127.0.0.1:18273/files/episode1.wav\" type=\"audio/wav\"/></item>"
            + "<item><title>Episode 2</title><enclosure url=\"http://127.0.0.1:18273/files/episode2.wav\" type=\"audio/wav\"/></item>"
            + "</channel></rss>";
    private static HttpServer server;
    private static int feedRequests;
    private static boolean feedDown;

    private Application app;
    private AudioService service;
    private ActivityController<Audio287273> controller;

    @BeforeClass
    public static void serve() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 18273), 0);
        server.createContext("/files/podcast.xml", exchange -> {
            feedRequests++;
            byte[] body = FEED.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(feedDown ? 404 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.createContext("/7.html", exchange -> {
            byte[] body = "<html><body>3,1,5,32,4,128,Song</body></html>".getBytes(StandardCharsets.UTF_8);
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
        feedDown = false;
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
    private Audio287273 start() {
        controller = Robolectric.buildActivity(Audio287273.class).setup();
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
                Robolectric.buildService(Audio287273_PlaylistManager.class).create().get().onHandleIntent(intent);
            }
            shadowOf(getMainLooper()).idle();
        }
    }

    private static RecyclerView list(Audio287273 activity) {
        RecyclerView list = activity.findViewById(R.id.recycler);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    private static View row(Audio287273 activity, int position) {
        return list(activity).findViewHolderForAdapterPosition(position).itemView;
    }

    private static String title(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.audio_item_title)).getText().toString();
    }

    @Test
    public void opensFromTheHomeScreenAndListsItsTracks() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView screens = home.findViewById(R.id.home_list);
        int position = java.util.Arrays.asList(home.getResources().getStringArray(R.array.home_classes)).indexOf(Audio287273.class.getName());
        assertEquals("Audio287273", screens.getAdapter().getItem(position));
        shadowOf(screens).performItemClick(position);
        assertEquals(Audio287273.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        RecyclerView list = list(start());
        assertEquals(5, list.getAdapter().getItemCount());
        String[] titles = {"Track 1", "Remote track", "Live stream", "Episode 1", "Episode 2"};
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], title(list, i));
        }
    }

    private static String text(Audio287273 activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Long-presses the row and picks the context menu's item with that label. */
    private static void choose(Audio287273 activity, int position, int label) {
        row(activity, position).performLongClick();
        ListView items = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (items.getAdapter().getItem(i).toString().equals(activity.getString(label))) {
                shadowOf(items).performItemClick(i);
            }
        }
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void tappingATrackPlaysItAndPauseAndPlayHoldAndResumeIt() {
        Audio287273 activity = start();
        row(activity, 1).performClick();
        runServices();
        assertEquals("Remote track", service.getCurrentItem().title);
        assertTrue(service.isPlaying());
        assertEquals("Remote track", text(activity, R.id.track_title));
        assertEquals("0:03", text(activity, R.id.time_total));
        shadowOf(getMainLooper()).idleFor(2500, TimeUnit.MILLISECONDS);
        assertTrue(((SeekBar) activity.findViewById(R.id.seekbar)).getProgress() >= 2000);
        assertEquals("0:02", text(activity, R.id.time_current));

        activity.findViewById(R.id.pause).performClick();
        runServices();
        assertTrue(service.isPaused());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.play).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.pause).getVisibility());
        View time = activity.findViewById(R.id.time_current);
        shadowOf(getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
        int shown = time.getVisibility();
        shadowOf(getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
        assertTrue(shown != time.getVisibility());

        activity.findViewById(R.id.play).performClick();
        runServices();
        assertTrue(service.isPlaying());
        assertTrue(service.getCurrentPosition() >= 2000);
        assertEquals(View.VISIBLE, time.getVisibility());
    }

    @Test
    public void prevAndNextMoveThroughTheServiceOrElseMoveTheSelection() {
        Audio287273 activity = start();
        row(activity, 0).performClick();
        runServices();
        activity.findViewById(R.id.next).performClick();
        runServices();
        assertEquals("Remote track", service.getCurrentItem().title);
        assertEquals("Remote track", text(activity, R.id.track_title));
        activity.findViewById(R.id.prev).performClick();
        runServices();
        assertEquals("Track 1", service.getCurrentItem().title);

        // The service leaves this list: only the selection moves.
        service.setPlaylist(null);
        activity.findViewById(R.id.next).performClick();
        runServices();
        assertEquals("Track 1", service.getCurrentItem().title);
        assertTrue(row(activity, 1).isSelected());
    }

    @Test
    public void draggingTheSeekBarSeeks() {
        Audio287273 activity = start();
        row(activity, 0).performClick();
        runServices();
        SeekBar seekBar = activity.findViewById(R.id.seekbar);
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 2000, true);
        shadowOf(getMainLooper()).idle();
        assertEquals(2, service.getCurrentPosition() / 1000);
        assertEquals("0:02", text(activity, R.id.time_current));
        assertEquals(2000, seekBar.getProgress());
    }

    private static int icon(Audio287273 activity, int id) {
        return shadowOf(((ImageButton) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void shuffleAndRepeatToggleWithToastsAndIconsAreKeptAndPlaybackFollowsThem() {
        Audio287273 activity = start();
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
        row(activity, 4).performClick();
        runServices();
        shadowOf(getMainLooper()).idleFor(3500, TimeUnit.MILLISECONDS);
        assertEquals("Episode 2", service.getCurrentItem().title);
        assertTrue(service.isPlaying());
    }

    @Test
    public void stopInTheMenuStopsPlayback() {
        Audio287273 activity = start();
        row(activity, 0).performClick();
        runServices();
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
        assertTrue(activity.getFileStreamPath("Audio287273_playlist.json").exists());
        tearDown();
        runServices();

        activity = start();
        assertEquals(requests + 1, feedRequests);
        assertEquals("Episode 2", title(list(activity), 4));

        shadowOf(activity).clickMenuItem(R.id.refresh);
        runServices();
        assertEquals(requests + 2, feedRequests);
        assertEquals(PlaylistStatus.SAVED, Audio287273_PlaylistManager.readStatus(activity));
        MenuItem refresh = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.refresh);
        assertFalse(refresh.isActionViewExpanded());
    }

    /**
     * Opens the track info of the row; the metadata tasks run at once. Robolectric prepares a
     * managed dialog only when it creates it, so the last one is removed first.
     */
    private static Dialog trackInfo(Audio287273 activity, int position) {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        activity.removeDialog(2);
        choose(activity, position, R.string.audio_context_menu_track_info);
        return shadowOf(activity).getDialogById(2);
    }

    private static String text(Dialog dialog, int id) {
        TextView view = dialog.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    @Test
    public void trackInfoShowsABundledTracksTagsAStreamsServerStatusAndARemoteFilesTags() {
        Audio287273 activity = start();
        DataSource.setFileDescriptorTransform((fd, offset) -> "bundled");
        ShadowMediaMetadataRetriever.addMetadata("bundled", MediaMetadataRetriever.METADATA_KEY_ARTIST, "Artist");
        Dialog info = trackInfo(activity, 0);
        assertEquals("Track 1", text(info, R.id.title_text));
        assertEquals("Artist", text(info, R.id.artist_text));
        assertEquals("The bundled track", text(info, R.id.description_text));
        assertNull(text(info, R.id.shoutcast_text));

        info = trackInfo(activity, 2);
        assertEquals("Live stream\n\nSong", text(info, R.id.title_text));
        assertEquals(String.join("\n", activity.getString(R.string.metadata_status_online),
                activity.getString(R.string.metadata_current_listeners, 3, 4), activity.getString(R.string.metadata_peak_listeners, 5),
                activity.getString(R.string.metadata_max_listeners, 32), activity.getString(R.string.metadata_bitrate, 128)),
                text(info, R.id.shoutcast_text));
        assertNull(text(info, R.id.artist_text));

        ShadowMediaMetadataRetriever.addMetadata("http://127.0.0.1:18273/files/remote.wav", MediaMetadataRetriever.METADATA_KEY_YEAR, "2020");
        info = trackInfo(activity, 1);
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
            choose(activity, 0, labels[i]);
            Intent set = shadowOf(app).getNextStartedService();
            assertEquals(SetRingtoneService.class.getName(), set.getComponent().getClassName());
            assertEquals(types[i], set.getIntExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.SetRingtoneService.RINGTONE_TYPE", 0));
            Robolectric.buildService(SetRingtoneService.class).create().get().onHandleIntent(set);
            assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(app, types[i]));
        }
        choose(activity, 2, R.string.audio_context_menu_alarm_sound);
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(activity.getString(R.string.unable_to_set_live_stream, activity.getString(R.string.alarm_sound)), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareSendsTheNowPlayingTrackWithItsAddressOrTheChosenTrack() {
        Audio287273 activity = start();
        row(activity, 1).performClick();
        runServices();
        shadowOf(activity).clickMenuItem(R.id.share);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Listening to Remote track http://127.0.0.1:18273/files/remote.wav", share.getStringExtra(Intent.EXTRA_TEXT));

        choose(activity, 0, R.string.audio_context_menu_share);
        assertEquals("Listening to Track 1", shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
    }
}
