package com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds;

import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

@RunWith(RobolectricTestRunner.class)
public class Audio287232Test {
    /** The podcast feed the screen's track arrays name, served as the stub server would. */
    private static final String FEED = "<rss><channel><title>Podcast</title>"
            + "<item><title>Episode 1</title><description>First</description><enclosure url=\"http://127.0.0.1:18232/files/episode1.wav\" type=\"audio/wav\"/></item>"
            + "<item><title>Episode 2</title><enclosure url=\"http://127.0.0.1:18232/files/episode2.wav\" type=\"audio/wav\"/></item>"
            + "</channel></rss>";
    private static HttpServer server;
    private static int feedRequests;
    private static boolean feedDown;

    private Application app;
    private AudioService service;

    @BeforeClass
    public static void serveFeed() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 18232), 0);
        server.createContext("/files/podcast.xml", exchange -> {
            feedRequests++;
            byte[] body = FEED.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(feedDown ? 404 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    @AfterClass
    public static void stopFeed() {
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

    private ActivityController<Audio287232> controller;

    /** Stops the screen, so its local receivers don't outlive the test. */
    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
            controller = null;
        }
    }

    /** Starts the screen and runs the services it starts until they are done. */
    private Audio287232 start() {
        controller = Robolectric.buildActivity(Audio287232.class).setup();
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
                Robolectric.buildService(Audio287232_PlaylistManager.class).create().get().onHandleIntent(intent);
            }
            shadowOf(getMainLooper()).idle();
        }
    }

    private static RecyclerView list(Audio287232 activity) {
        RecyclerView list = activity.findViewById(R.id.recycler);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    private static String title(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.audio_item_title)).getText().toString();
    }

    private static String text(Audio287232 activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void opensFromTheHomeScreenAndListsItsTracks() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView screens = home.findViewById(R.id.home_list);
        int position = java.util.Arrays.asList(home.getResources().getStringArray(R.array.home_classes)).indexOf(Audio287232.class.getName());
        assertEquals("Audio287232", screens.getAdapter().getItem(position));
        shadowOf(screens).performItemClick(position);
        assertEquals(Audio287232.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        RecyclerView list = list(start());
        assertEquals(6, list.getAdapter().getItemCount());
        assertEquals("Track 1", title(list, 0));
        assertEquals("Track 2", title(list, 1));
        assertEquals("Episode 1", title(list, 2));
        assertEquals("Episode 2", title(list, 3));
    }

    @Test
    public void tappingATrackPlaysItAndPauseAndPlayHoldAndResumeIt() {
        Audio287232 activity = start();
        list(activity).findViewHolderForAdapterPosition(1).itemView.performClick();
        runServices();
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
        Audio287232 activity = start();
        list(activity).findViewHolderForAdapterPosition(1).itemView.performClick();
        runServices();
        activity.findViewById(R.id.next).performClick();
        runServices();
        assertEquals("Episode 1", service.getCurrentItem().title);
        assertEquals("Episode 1", text(activity, R.id.track_title));
        activity.findViewById(R.id.prev).performClick();
        runServices();
        assertEquals("Track 2", service.getCurrentItem().title);

        // The service leaves this list: only the selection moves.
        service.setPlaylist(null);
        activity.findViewById(R.id.next).performClick();
        runServices();
        assertEquals("Track 2", service.getCurrentItem().title);
        RecyclerView list = list(activity);
        assertTrue(list.findViewHolderForAdapterPosition(2).itemView.isSelected());
    }

    @Test
    public void draggingTheSeekBarSeeks() {
        Audio287232 activity = start();
        list(activity).findViewHolderForAdapterPosition(0).itemView.performClick();
        runServices();
        SeekBar seekBar = activity.findViewById(R.id.seekbar);
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 2000, true);
        shadowOf(getMainLooper()).idle();
        assertEquals(2, service.getCurrentPosition() / 1000);
        assertEquals("0:02", text(activity, R.id.time_current));
        assertEquals(2000, seekBar.getProgress());
    }

    private static int icon(Audio287232 activity, int id) {
        return shadowOf(((ImageButton) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void shuffleAndRepeatToggleWithToastsAndIconsAreKeptAndPlaybackFollowsThem() {
        Audio287232 activity = start();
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
        list(activity).findViewHolderForAdapterPosition(3).itemView.performClick();
        runServices();
        shadowOf(getMainLooper()).idleFor(3500, TimeUnit.MILLISECONDS);
        assertEquals("Episode 2", service.getCurrentItem().title);
        assertTrue(service.isPlaying());
    }

    @Test
    public void stopInTheMenuStopsPlayback() {
        Audio287232 activity = start();
        list(activity).findViewHolderForAdapterPosition(0).itemView.performClick();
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
        Audio287232 activity = start();
        assertEquals(requests + 1, feedRequests);
        assertEquals(PlaylistStatus.SAVED, Audio287232_PlaylistManager.getStatus(activity));
        assertTrue(activity.getFileStreamPath("Audio287232_playlist.json").exists());
        tearDown();
        runServices();

        activity = start();
        assertEquals(requests + 1, feedRequests);
        assertEquals(6, list(activity).getAdapter().getItemCount());
        assertEquals("Episode 2", title(list(activity), 3));

        shadowOf(activity).clickMenuItem(R.id.refresh);
        runServices();
        assertEquals(requests + 2, feedRequests);
        assertEquals(PlaylistStatus.SAVED, Audio287232_PlaylistManager.getStatus(activity));
    }

    @Test
    public void aStaleFileIsExpandedAgainAndAFailedExpansionEndsTheRefresh() {
        Audio287232 activity = start();
        tearDown();
        runServices();
        activity.getFileStreamPath("Audio287232_playlist.json").setLastModified(System.currentTimeMillis() - 2 * 86400000L);
        feedDown = true;
        int requests = feedRequests;
        activity = start();
        assertEquals(requests + 1, feedRequests);
        assertEquals(PlaylistStatus.ERROR_EXPANDING, Audio287232_PlaylistManager.getStatus(activity));
        MenuItem refresh = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.refresh);
        assertFalse(refresh.isActionViewExpanded());
    }

    @Test
    public void aPlayAfterADownloadLoadsTheSavedListAndPlaysItsTrack() {
        Audio287232 activity = start();
        tearDown();
        runServices();
        service.setPlaylist(null);
        Intent play = new Intent("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.audio.action.PLAY", null, app, AudioService.class)
                .putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.TRACK_INDEX", 2)
                .putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.PLAYLIST_ID", "Audio287232/playlist_0")
                .putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.PLAYLIST_LOAD_INTENT",
                        PendingIntent.getService(app, 1, Audio287232_PlaylistManager.createLoadIntent(app, "Audio287232_playlist.json"), 0));
        service.onStartCommand(play, 0, 1);
        runServices();
        assertEquals("Episode 1", service.getCurrentItem().title);
        assertTrue(service.isPlaying());
    }
}
