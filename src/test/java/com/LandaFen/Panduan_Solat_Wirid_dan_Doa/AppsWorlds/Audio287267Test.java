package com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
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
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Audio287267Test {
    private static final String SERVER = "http://127.0.0.1:18267";
    /** The podcast feed the screen's track arrays name, as the stub server serves it. */
    private static final String FEED = "<rss><channel><title>Podcast</title>"
            + "<item><title>Episode 1</title><enclosure url=\"" + SERVER + "/files/episode1.wav\" type=\"audio/wav\"/></item>"
            + "<item><title>Episode 2</title><enclosure url=\"" + SERVER + "/files/episode2.wav\" type=\"audio/wav\"/></item>"
            + "</channel></rss>";
    private static HttpServer server;
    private static int feedRequests;
    /** The stream server's status page; null answers 404. */
    private static String status;
    private static int statusRequests;

    private Application app;
    private AudioService service;
    private ActivityController<Audio287267> controller;

    @BeforeClass
    public static void serve() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 18267), 0);
        server.createContext("/files/podcast.xml", exchange -> {
            feedRequests++;
            byte[] body = FEED.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.createContext("/7.html", exchange -> {
            statusRequests++;
            byte[] body = status == null ? new byte[0] : ("<html><body>" + status + "</body></html>").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status == null ? 404 : 200, body.length > 0 ? body.length : -1);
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
        // Every track lasts 3 s and prepares at once; metadata tasks run as they start.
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

    private Audio287267 start() {
        controller = Robolectric.buildActivity(Audio287267.class).setup();
        runServices();
        return controller.get();
    }

    /** Delivers the intents the app started to the audio service and the playlist manager; returns any other. */
    private Intent runServices() {
        Intent other = null;
        shadowOf(getMainLooper()).idle();
        for (Intent intent = shadowOf(app).getNextStartedService(); intent != null; intent = shadowOf(app).getNextStartedService()) {
            String name = intent.getComponent().getClassName();
            if (name.equals(AudioService.class.getName())) {
                service.onStartCommand(intent, 0, 1);
            } else if (name.equals(Audio287267_PlaylistManager.class.getName())) {
                Robolectric.buildService(Audio287267_PlaylistManager.class).create().get().onHandleIntent(intent);
            } else {
                other = intent;
            }
            shadowOf(getMainLooper()).idle();
        }
        return other;
    }

    private static RecyclerView list(Audio287267 activity) {
        RecyclerView list = activity.findViewById(R.id.recycler);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    private static View row(Audio287267 activity, int position) {
        return list(activity).findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private Audio287267 play(int position) {
        Audio287267 activity = start();
        row(activity, position).performClick();
        runServices();
        return activity;
    }

    /** Long-presses the row and picks the context menu item with that title. */
    private static void pick(Audio287267 activity, int position, int title) {
        View row = row(activity, position);
        ContextMenuBuilder menu = new ContextMenuBuilder(activity);
        shadowOf(row).getOnCreateContextMenuListener().onCreateContextMenu(menu, row, null);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.getTitle().toString().equals(activity.getString(title))) {
                activity.onContextItemSelected(item);
                shadowOf(getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no menu item " + activity.getString(title));
    }

    @Test
    public void opensFromTheHomeScreenAndListsItsTracks() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView screens = home.findViewById(R.id.home_list);
        int position = Arrays.asList(home.getResources().getStringArray(R.array.home_classes)).indexOf(Audio287267.class.getName());
        assertEquals("Audio287267", screens.getAdapter().getItem(position));
        shadowOf(screens).performItemClick(position);
        assertEquals(Audio287267.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        Audio287267 activity = start();
        assertEquals(5, list(activity).getAdapter().getItemCount());
        String[] titles = {"Bundled track", "Remote track", "Live stream", "Episode 1", "Episode 2"};
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], text(row(activity, i), R.id.audio_item_title));
        }
    }

    @Test
    public void tappingATrackPlaysItWithTitleTimesAndSeekBarFollowing() {
        Audio287267 activity = play(1);
        assertEquals("Remote track", service.getCurrentItem().title);
        assertEquals("Remote track", text(activity.getWindow().getDecorView(), R.id.track_title));
        assertEquals("0:03", text(activity.getWindow().getDecorView(), R.id.time_total));
        shadowOf(getMainLooper()).idleFor(2500, TimeUnit.MILLISECONDS);
        assertTrue(((SeekBar) activity.findViewById(R.id.seekbar)).getProgress() >= 2000);
        assertEquals("0:02", text(activity.getWindow().getDecorView(), R.id.time_current));
    }

    @Test
    public void pauseHoldsTheTrackAndPlayResumesIt() {
        Audio287267 activity = play(0);
        shadowOf(getMainLooper()).idleFor(1500, TimeUnit.MILLISECONDS);
        activity.findViewById(R.id.pause).performClick();
        runServices();
        assertTrue(service.isPaused());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.play).getVisibility());
        activity.findViewById(R.id.play).performClick();
        runServices();
        assertTrue(service.isPlaying());
        assertTrue(service.getCurrentPosition() >= 1000);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pause).getVisibility());
    }

    @Test
    public void prevAndNextMoveThroughTheServiceOrElseMoveTheSelection() {
        Audio287267 activity = play(0);
        activity.findViewById(R.id.next).performClick();
        runServices();
        assertEquals("Remote track", service.getCurrentItem().title);
        activity.findViewById(R.id.prev).performClick();
        runServices();
        assertEquals("Bundled track", service.getCurrentItem().title);

        service.setPlaylist(null);
        activity.findViewById(R.id.prev).performClick();
        assertTrue(row(activity, 4).isSelected());
    }

    @Test
    public void draggingTheSeekBarSeeks() {
        Audio287267 activity = play(0);
        SeekBar seekBar = activity.findViewById(R.id.seekbar);
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 2000, true);
        shadowOf(getMainLooper()).idle();
        assertEquals(2, service.getCurrentPosition() / 1000);
        assertEquals("0:02", text(activity.getWindow().getDecorView(), R.id.time_current));
    }

    private static int icon(Audio287267 activity, int id) {
        return shadowOf(((ImageButton) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void shuffleAndRepeatToggleWithToastsAndIconsAndAreKept() {
        Audio287267 activity = start();
        activity.findViewById(R.id.indicator_shuffle).performClick();
        assertEquals(activity.getString(R.string.audio_shuffle_is_on), ShadowToast.getTextOfLatestToast());
        int[] toasts = {R.string.repeating_current_song, R.string.repeating_all_songs, R.string.repeat_is_off};
        int[] icons = {R.drawable.ic_repeat_one_black_24dp, R.drawable.ic_repeat_black_24dp, R.drawable.ic_repeat_black_24dp};
        for (int i = 0; i < 3; i++) {
            activity.findViewById(R.id.indicator_repeat).performClick();
            assertEquals(activity.getString(toasts[i]), ShadowToast.getTextOfLatestToast());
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
    }

    @Test
    public void stopInTheMenuStopsPlayback() {
        Audio287267 activity = play(0);
        shadowOf(activity).clickMenuItem(R.id.stop);
        runServices();
        assertTrue(service.isStopped());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.play).getVisibility());
        assertEquals("0:00", text(activity.getWindow().getDecorView(), R.id.time_current));
    }

    @Test
    public void theFeedIsExpandedAndSavedThenLoadedFromTheFileAndRefreshExpandsItAgain() {
        int requests = feedRequests;
        Audio287267 activity = start();
        assertEquals(requests + 1, feedRequests);
        assertEquals(PlaylistStatus.SAVED, Audio287267_PlaylistManager.readStatus(activity));
        tearDown();
        runServices();

        activity = start();
        assertEquals(requests + 1, feedRequests);
        assertEquals("Episode 2", text(row(activity, 4), R.id.audio_item_title));

        shadowOf(activity).clickMenuItem(R.id.refresh);
        runServices();
        assertEquals(requests + 2, feedRequests);
        assertEquals(PlaylistStatus.SAVED, Audio287267_PlaylistManager.readStatus(activity));
    }

    /** Asks for the track info of the row and returns the info dialog's view. */
    private static View trackInfo(Audio287267 activity, int position) {
        pick(activity, position, R.string.audio_context_menu_track_info);
        assertEquals(2, (int) shadowOf(activity).getLastShownDialogId());
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    @Test
    public void trackInfoShowsTheTagsOfABundledTrackAndARemoteFileAndTheStatusOfALiveStream() {
        DataSource.setFileDescriptorTransform((fd, offset) -> "bundled");
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(null, 0, 0), MediaMetadataRetriever.METADATA_KEY_ARTIST, "Imam");
        ShadowMediaMetadataRetriever.addMetadata(SERVER + "/files/remote.wav", MediaMetadataRetriever.METADATA_KEY_YEAR, "2010");
        status = "3,1,5,32,2,128,Doa Pagi";

        View info = trackInfo(start(), 0);
        assertEquals("Bundled track", text(info, R.id.title_text));
        assertEquals("Imam", text(info, R.id.artist_text));
        assertEquals(View.GONE, info.findViewById(R.id.year_text).getVisibility());
        tearDown();

        info = trackInfo(start(), 1);
        assertEquals("2010", text(info, R.id.year_text));
        assertEquals(View.GONE, info.findViewById(R.id.artist_text).getVisibility());
        tearDown();

        Audio287267 activity = start();
        info = trackInfo(activity, 2);
        String sep = System.getProperty("line.separator");
        assertEquals("Live stream" + sep + sep + "Doa Pagi", text(info, R.id.title_text));
        assertTrue(text(info, R.id.shoutcast_text).contains(activity.getString(R.string.metadata_current_listeners, 3, 2)));
    }

    @Test
    public void aStreamWhoseStatusPageFailedIsNotAskedAgain() {
        status = null;
        int requests = statusRequests;
        Audio287267 activity = start();
        assertEquals("Live stream", text(trackInfo(activity, 2), R.id.title_text));
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.shoutcast_text).getVisibility());
        status = "3,1,5,32,2,128,Doa Pagi";
        trackInfo(activity, 2);
        assertEquals(requests + 1, statusRequests);
    }

    @Test
    public void aTrackCanBeSetAsRingtoneNotificationAndAlarmSound() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        Audio287267 activity = start();
        int[] titles = {R.string.audio_context_menu_ringtone, R.string.audio_context_menu_notification_sound, R.string.audio_context_menu_alarm_sound};
        int[] types = {1, 2, 4};
        for (int i = 0; i < 3; i++) {
            pick(activity, 0, titles[i]);
            Intent set = runServices();
            assertEquals(SetRingtoneService.class.getName(), set.getComponent().getClassName());
            assertEquals(types[i], set.getIntExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.SetRingtoneService.RINGTONE_TYPE", 0));
            assertEquals("Audio287267", set.getStringExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.SetRingtoneService.AUDIO_FOLDER"));
            Robolectric.buildService(SetRingtoneService.class).create().get().onHandleIntent(set);
            assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(app, types[i]));
        }
        pick(activity, 2, R.string.audio_context_menu_alarm_sound);
        assertNull(runServices());
        assertEquals(activity.getString(R.string.unable_to_set_live_stream, activity.getString(R.string.alarm_sound)), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutStoragePermissionTheSoundIsSetOnceItIsGranted() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Audio287267 activity = start();
        pick(activity, 1, R.string.audio_context_menu_notification_sound);
        assertNull(runServices());
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(2, new String[] {"android.permission.WRITE_EXTERNAL_STORAGE"}, new int[] {PackageManager.PERMISSION_GRANTED});
        Intent set = runServices();
        assertEquals(SERVER + "/files/remote.wav", ((AudioItem) set.getParcelableExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.SetRingtoneService.AUDIO_ITEM")).uri);
    }

    @Test
    public void theNowPlayingTrackAndAnyListedTrackCanBeShared() {
        Audio287267 activity = play(1);
        shadowOf(activity).clickMenuItem(R.id.share);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Listening to Remote track " + SERVER + "/files/remote.wav", share.getStringExtra(Intent.EXTRA_TEXT));

        pick(activity, 0, R.string.audio_context_menu_share);
        assertEquals("Listening to Bundled track", shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
    }
}
