package com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ArrayAdapter;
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
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

@RunWith(RobolectricTestRunner.class)
public class Audio43400Test {
    /** The podcast feed the screen's track arrays name, served as the stub server would. */
    private static final String FEED = "<rss><channel><title>Podcast</title>"
            + "<item><title>Episode 1</title><enclosure url=\"http://127.0.0.1:18400/files/episode1.wav\" type=\"audio/wav\"/></item>"
            + "<item><title>Episode 2</title><enclosure url=\"http://127.0.0.1:18400/files/episode2.wav\" type=\"audio/wav\"/></item>"
            + "</channel></rss>";
    private static final String P = "com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.";
    private static HttpServer server;
    private static int feedRequests;

    private Application app;
    private AudioService service;
    private ActivityController<Audio43400> controller;

    @BeforeClass
    public static void serve() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 18400), 0);
        server.createContext("/files/podcast.xml", exchange -> {
            feedRequests++;
            byte[] body = FEED.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.createContext("/7.html", exchange -> {
            byte[] body = "<html><body>3,1,5,32,2,64,Morning song</body></html>".getBytes(StandardCharsets.UTF_8);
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
        // Every track lasts 3 s and prepares at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        service = Robolectric.buildService(AudioService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class), service.onBind(new Intent()));
    }

    /** Stops the screen, so its local receivers don't outlive the test. */
    @After
    public void tearDown() {
        DataSource.reset();
        if (controller != null) {
            controller.pause().stop().destroy();
            controller = null;
        }
    }

    /** Starts the screen and runs the services it starts until they are done. */
    private Audio43400 start() {
        controller = Robolectric.buildActivity(Audio43400.class).setup();
        runServices();
        return controller.get();
    }

    /** Delivers the intents the app started to the audio service and the playlist manager. */
    private void runServices() {
        shadowOf(getMainLooper()).idle();
        for (Intent intent = shadowOf(app).getNextStartedService(); intent != null; intent = shadowOf(app).getNextStartedService()) {
            if (intent.getComponent().getClassName().equals(AudioService.class.getName())) {
                service.onStartCommand(intent, 0, 1);
            } else if (intent.getComponent().getClassName().equals(Audio43400_PlaylistManager.class.getName())) {
                Robolectric.buildService(Audio43400_PlaylistManager.class).create().get().onHandleIntent(intent);
            }
            shadowOf(getMainLooper()).idle();
        }
    }

    private static RecyclerView list(Audio43400 activity) {
        RecyclerView list = activity.findViewById(R.id.recycler);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1200);
        return list;
    }

    private static View row(Audio43400 activity, int position) {
        return list(activity).findViewHolderForAdapterPosition(position).itemView;
    }

    private void tap(Audio43400 activity, int position) {
        row(activity, position).performClick();
        runServices();
    }

    private void click(Audio43400 activity, int id) {
        activity.findViewById(id).performClick();
        runServices();
    }

    private static String text(Audio43400 activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Long-presses a row and picks the entry of its context menu that has the given text. */
    private static void contextMenu(Audio43400 activity, int position, int entry) {
        row(activity, position).performLongClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        ListView entries = menu.getListView();
        for (int i = 0; i < entries.getAdapter().getCount(); i++) {
            if (entries.getAdapter().getItem(i).toString().equals(activity.getString(entry))) {
                shadowOf(menu).clickOnItem(i);
                return;
            }
        }
        throw new AssertionError("No entry " + activity.getString(entry));
    }

    @Test
    public void opensFromTheHomeScreenAndListsItsTracks() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView screens = home.findViewById(R.id.home_list);
        int position = ((ArrayAdapter<String>) screens.getAdapter()).getPosition("Audio43400");
        shadowOf(screens).performItemClick(position);
        assertEquals(Audio43400.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        RecyclerView list = list(start());
        String[] titles = {"Track 1", "Track 2", "Remote track", "Live stream", "Episode 1", "Episode 2"};
        assertEquals(titles.length, list.getAdapter().getItemCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], ((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.audio_item_title)).getText().toString());
        }
    }

    @Test
    public void tappingATrackPlaysItWithTitleTimesAndSeekBarFollowing() {
        Audio43400 activity = start();
        tap(activity, 1);
        assertEquals("Track 2", service.getCurrentItem().title);
        assertTrue(service.isPlaying());
        assertEquals("Track 2", text(activity, R.id.track_title));
        assertEquals("0:03", text(activity, R.id.time_total));
        shadowOf(getMainLooper()).idleFor(2500, TimeUnit.MILLISECONDS);
        assertTrue(((SeekBar) activity.findViewById(R.id.seekbar)).getProgress() >= 2000);
        assertEquals("0:02", text(activity, R.id.time_current));
    }

    @Test
    public void pauseHoldsTheTrackAndPlayResumesIt() {
        Audio43400 activity = start();
        tap(activity, 0);
        shadowOf(getMainLooper()).idleFor(1500, TimeUnit.MILLISECONDS);
        click(activity, R.id.pause);
        assertTrue(service.isPaused());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.play).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.pause).getVisibility());

        click(activity, R.id.play);
        assertTrue(service.isPlaying());
        assertEquals("Track 1", service.getCurrentItem().title);
        assertTrue(service.getCurrentPosition() >= 1000);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pause).getVisibility());
    }

    @Test
    public void prevAndNextMoveThroughTheServiceOrElseMoveTheSelection() {
        Audio43400 activity = start();
        tap(activity, 1);
        click(activity, R.id.next);
        assertEquals("Remote track", service.getCurrentItem().title);
        assertEquals("Remote track", text(activity, R.id.track_title));
        click(activity, R.id.prev);
        assertEquals("Track 2", service.getCurrentItem().title);

        // The service leaves this list: only the selection moves.
        service.setPlaylist(null);
        click(activity, R.id.next);
        assertEquals("Track 2", service.getCurrentItem().title);
        assertTrue(row(activity, 2).isSelected());
    }

    @Test
    public void draggingTheSeekBarSeeks() {
        Audio43400 activity = start();
        tap(activity, 0);
        SeekBar seekBar = activity.findViewById(R.id.seekbar);
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 2000, true);
        shadowOf(getMainLooper()).idle();
        assertEquals(2, service.getCurrentPosition() / 1000);
        assertEquals("0:02", text(activity, R.id.time_current));
        assertEquals(2000, seekBar.getProgress());
    }

    private static int icon(Audio43400 activity, int id) {
        return shadowOf(((ImageButton) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void shuffleAndRepeatToggleWithToastsAndIconsAndAreKept() {
        Audio43400 activity = start();
        activity.findViewById(R.id.indicator_shuffle).performClick();
        assertEquals(activity.getString(R.string.audio_shuffle_is_on), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_shuffle_black_24dp, icon(activity, R.id.indicator_shuffle));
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
        Audio43400 activity = start();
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
        Audio43400 activity = start();
        assertEquals(requests + 1, feedRequests);
        assertEquals(PlaylistStatus.SAVED, Audio43400_PlaylistManager.readStatus(activity));
        assertTrue(activity.getFileStreamPath("Audio43400_playlist.json").exists());
        tearDown();
        runServices();

        activity = start();
        assertEquals(requests + 1, feedRequests);
        assertEquals(6, list(activity).getAdapter().getItemCount());

        shadowOf(activity).clickMenuItem(R.id.refresh);
        runServices();
        assertEquals(requests + 2, feedRequests);
        assertEquals(PlaylistStatus.SAVED, Audio43400_PlaylistManager.readStatus(activity));
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Opens a row's track info and returns the dialog's title, stream status, description and artist. */
    private static String[] trackInfo(Audio43400 activity, int position) {
        contextMenu(activity, position, R.string.audio_context_menu_track_info);
        shadowOf(getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        String[] texts = {text(dialog, R.id.title_text), text(dialog, R.id.shoutcast_text), text(dialog, R.id.description_text), text(dialog, R.id.artist_text)};
        // Robolectric prepares a managed dialog only when it creates it, so the next one is made anew.
        activity.removeDialog(2);
        return texts;
    }

    @Test
    public void trackInfoShowsABundledTrackALiveStreamAndARemoteFile() {
        // Tasks run at once; a file's title tag is what the retriever is given for it.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset");
        ShadowMediaMetadataRetriever.addMetadata("asset", MediaMetadataRetriever.METADATA_KEY_TITLE, "Bundled song");
        ShadowMediaMetadataRetriever.addMetadata("asset", MediaMetadataRetriever.METADATA_KEY_ARTIST, "Imam");
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource("http://127.0.0.1:18400/files/remote.wav", new HashMap<>()),
                MediaMetadataRetriever.METADATA_KEY_TITLE, "Remote song");
        Audio43400 activity = start();

        String[] info = trackInfo(activity, 0);
        assertEquals("Track 1\n\nBundled song", info[0]);
        assertEquals("", info[1]);
        assertEquals("The first bundled track", info[2]);
        assertEquals("Imam", info[3]);
        info = trackInfo(activity, 3);
        assertEquals("Live stream\n\nMorning song", info[0]);
        assertEquals("Stream is online\nListeners: 3 (2 unique)\nPeak listeners: 5\nMaximum listeners: 32\nBitrate: 64 kbit/s", info[1]);
        info = trackInfo(activity, 2);
        assertEquals("Remote track\n\nRemote song", info[0]);
        assertEquals("A file on the server", info[2]);
    }

    @Test
    public void aTrackIsSetAsTheRingtoneNotificationOrAlarmSound() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Audio43400 activity = start();
        int[] entries = {R.string.audio_context_menu_ringtone, R.string.audio_context_menu_notification_sound, R.string.audio_context_menu_alarm_sound};
        int[] types = {RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM};
        for (int i = 0; i < 3; i++) {
            contextMenu(activity, 1, entries[i]);
            Intent intent = shadowOf(app).getNextStartedService();
            assertEquals(SetRingtoneService.class.getName(), intent.getComponent().getClassName());
            assertEquals("Track 2", ((AudioItem) intent.getParcelableExtra(P + "SetRingtoneService.AUDIO_ITEM")).title);
            assertEquals("Audio43400", intent.getStringExtra(P + "SetRingtoneService.AUDIO_FOLDER"));
            assertEquals(types[i], intent.getIntExtra(P + "SetRingtoneService.RINGTONE_TYPE", 0));
            Robolectric.buildService(SetRingtoneService.class).create().get().onHandleIntent(intent);
            assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(app, types[i]));
        }
        // A live stream has no file to set.
        contextMenu(activity, 3, R.string.audio_context_menu_alarm_sound);
        assertEquals(activity.getString(R.string.unable_to_set_live_stream, activity.getString(R.string.alarm_sound)), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareSendsThePlayingTrackOrTheChosenTrack() {
        Audio43400 activity = start();
        tap(activity, 0);
        shadowOf(activity).clickMenuItem(R.id.share);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(activity.getString(R.string.listening_to, "Track 1"), share.getStringExtra(Intent.EXTRA_TEXT));

        contextMenu(activity, 2, R.string.audio_context_menu_share);
        share = shadowOf(activity).getNextStartedActivity();
        assertEquals(activity.getString(R.string.listening_to, "Remote track http://127.0.0.1:18400/files/remote.wav"),
                share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
