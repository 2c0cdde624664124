/*
 * Robolectric tests that drive AudioCacheService with start commands and check its broadcasts,
 * files, records and notification. A loopback HttpServer serves the audio, and a receiver logs
 * every cache and downloader broadcast into heard. Commands go straight to onStartCommand. The
 * await helper then keeps starting the services the code asked Android for, idling the main looper
 * and checking a condition, and fails after 20 seconds. The slow track blocks on the release
 * latch. tearDown opens it before stopping everything, so no server thread is left waiting.
 */
package com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
    /**
     * Every action and extra name is this prefix plus a short name, e.g. P +
     * "AudioCache.action.DOWNLOAD".
     */
    private static final String P = "com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.";
    private static final String FROM_URI = P + "extra.FROM_URI";
    /**
     * 1 << 20 = 1,048,576, so the track is 3,145,728 bytes.
     */
    private static final int MIB = 1 << 20;

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Each broadcast matching setUp's filter, in arrival order; restartCache empties it but the
     * receiver stays registered.
     */
    private final List<Intent> heard = new ArrayList<>();
    /**
     * Started intents for AudioService are recorded here but never run.
     */
    private final List<Intent> otherServices = new ArrayList<>();
    /**
     * One controller per service class name, created on its first intent and reused, so later
     * intents reach the same instance.
     */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * A count of one, so a single countDown frees every slow handler waiting on it.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    private final List<BroadcastReceiver> receivers = new ArrayList<>();
    private HttpServer server;
    private ServiceController<AudioCacheService> cacheController;
    private AudioCacheService cache;
    /**
     * Pre-incremented before each command, so ids start at 1 and never repeat within a test.
     */
    private int startId;

    @Before
    public void setUp() throws IOException {
        // Port 0 takes any free port; url() reads the chosen one back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // With the default executor a handler blocked on release would hold up every other
        // request, such as the track fetched while the slow one waits.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/track.mp3", ex -> answer(ex, "audio/mpeg", 3 * MIB, false));
        server.createContext("/slow.mp3", ex -> answer(ex, "audio/mpeg", 6 * MIB, true));
        // Ten bytes served as HTML, for the content-type error; /missing.mp3 has no context, so
        // the server answers 404.
        server.createContext("/page.mp3", ex -> answer(ex, "text/html; charset=utf-8", 10, false));
        server.start();
        IntentFilter filter = new IntentFilter();
        for (String action : new String[]{"AudioCache.broadcast.DOWNLOADED", "AudioCache.broadcast.ALREADY_IN_CACHE",
                "AudioCache.broadcast.ERROR", "AudioCache.broadcast.DELETED", "AudioCache.broadcast.SAVED",
                "AudioCache.broadcast.LOADED",
                "FileDownloader.broadcast.PROGRESS", "FileDownloader.broadcast.CANCELLED", "FileDownloader.broadcast.ERROR"}) {
            filter.addAction(P + action);
        }
        // A filter only matches intents whose categories it holds all of, so this lets broadcasts
        // carrying DEFAULT through.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // The service is created before the receiver registers, so the service's own receivers
        // hear each broadcast first.
        restartCache();
        listen(filter, intent -> heard.add(intent));
    }

    /** Receivers registered after the service's own hear each broadcast after them. */
    private void listen(IntentFilter filter, Consumer<Intent> receiver) {
        BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                receiver.accept(intent);
            }
        };
        // Kept so tearDown can unregister each one.
        receivers.add(broadcastReceiver);
        LocalBroadcastManager.getInstance(app).registerReceiver(broadcastReceiver, filter);
    }

    @After
    public void tearDown() {
        // Opened first, so a handler blocked mid-response ends before the server stops.
        release.countDown();
        for (BroadcastReceiver receiver : receivers) {
            LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);
        }
        cacheController.destroy();
        for (ServiceController<? extends Service> service : services.values()) {
            service.destroy();
        }
        server.stop(0);
    }

    /** Answers length bytes of type; a slow answer sends half and waits for release. */
    private void answer(HttpExchange exchange, String type, int length, boolean slow) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        // Content-Length is always the full length, so a slow 6 MiB answer announces 6,291,456
        // bytes but first sends only 3,145,728.
        exchange.sendResponseHeaders(200, length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(new byte[slow ? length / 2 : length]);
            if (slow) {
                // Flushed so the first half reaches the client, and progress can be broadcast,
                // while the latch is still closed.
                out.flush();
                release.await();
                out.write(new byte[length / 2]);
            }
        } catch (IOException | InterruptedException e) {
            // the download was stopped
        }
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** A new AudioCacheService in place of the last, as after the app was closed; no records are open. */
    private void restartCache() {
        if (null != cacheController) {
            cacheController.destroy();
        }
        // Drops start intents queued by the old instance, so runStartedServices won't deliver them
        // to the new one.
        shadowOf(app).clearStartedServices();
        heard.clear();
        AudioCacheService.registerCache("audio_cache.dat", null);
        AudioCacheService.registerCache("Audio287232_cache.dat", null);
        // Only onCreate runs here; commands arrive later through send.
        cacheController = Robolectric.buildService(AudioCacheService.class).create();
        cache = cacheController.get();
    }

    private void send(AudioCacheService service, String action, String extra, String value) {
        // E.g. send(cache, "DOWNLOAD", "FROM_URI", uri) builds action P +
        // "AudioCache.action.DOWNLOAD" with extra FROM_URI.
        Intent intent = new Intent(P + "AudioCache.action." + action).putExtra(P + "extra." + extra, value);
        // Called on the instance directly, so this intent never enters the started-services queue.
        service.onStartCommand(intent, 0, ++startId);
        // Runs the main-thread work the command posted, so a notification or an immediate
        // broadcast is there when send returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts, as Android would, the services the code asked for; others are only kept. */
    @SuppressWarnings("unchecked")
    private void runStartedServices() throws ClassNotFoundException {
        Intent intent;
        // Each call removes the intent it returns, so the loop ends once the queue is empty.
        while (null != (intent = shadowOf(app).getNextStartedService())) {
            String name = intent.getComponent().getClassName();
            if (name.endsWith(".AudioService")) {
                otherServices.add(intent);
                continue;
            }
            if (!services.containsKey(name)) {
                // Looked up by name, because any service class the code starts may arrive here.
                services.put(name, Robolectric.buildService((Class<? extends Service>) Class.forName(name)).create());
            }
            services.get(name).withIntent(intent).startCommand(0, ++startId);
        }
    }

    /** Runs the started services and the main thread until the condition holds. */
    private void await(BooleanSupplier condition) throws Exception {
        // Polls every 5 ms. The condition is tested after services and looper have run, so it sees
        // broadcasts they just sent.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(5)) {
            runStartedServices();
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
        }
        fail("timed out");
    }

    private List<Intent> heard(String action) {
        List<Intent> found = new ArrayList<>();
        for (Intent intent : heard) {
            // Callers pass the action without the prefix.
            if ((P + action).equals(intent.getAction())) found.add(intent);
        }
        return found;
    }

    private Notification notification() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Null when no notification with this id is showing; the assertNull checks rely on that.
        return shadowOf(manager).getNotification(R.id.audio_download_notification);
    }

    private void download(String uri) throws Exception {
        send(cache, "DOWNLOAD", "FROM_URI", uri);
        // Waits for any DOWNLOADED broadcast, not one for this uri.
        await(() -> !heard("AudioCache.broadcast.DOWNLOADED").isEmpty());
    }

    @Test
    public void downloadFetchesTheTrackShowingItsProgressAndASecondDownloadFindsItCached() throws Exception {
        String uri = url("/track.mp3");
        // Progress bar value, bar maximum, reported bytes; each progress broadcast overwrites
        // them, so the last one remains.
        long[] progress = new long[3];
        IntentFilter progressFilter = new IntentFilter(P + "FileDownloader.broadcast.PROGRESS");
        progressFilter.addCategory(Intent.CATEGORY_DEFAULT);
        listen(progressFilter, intent -> {
            // Registered after the service's receiver, so it reads the notification after the
            // service has updated it for this broadcast.
            progress[0] = notification().extras.getInt(Notification.EXTRA_PROGRESS);
            progress[1] = notification().extras.getInt(Notification.EXTRA_PROGRESS_MAX);
            progress[2] = intent.getLongExtra(P + "extra.PROGRESS_BYTES", 0);
        });
        send(cache, "DOWNLOAD", "FROM_URI", uri);
        // Checked right after the command, while the download is still running.
        assertEquals(cache.getString(R.string.status_downloading),
                notification().extras.getString(Notification.EXTRA_TITLE));
        await(() -> !heard("AudioCache.broadcast.DOWNLOADED").isEmpty());

        File file = new File(cache.getFilePath(uri));
        assertEquals(cache.getCacheDirectory(), file.getParent());
        assertEquals(3 * MIB, file.length());
        assertEquals(file.getPath(), heard("AudioCache.broadcast.DOWNLOADED").get(0).getStringExtra(P + "extra.TO_PATH"));
        assertEquals(CacheItem.CacheState.DOWNLOADED, cache.getItem(uri).state);
        assertTrue(cache.getItem(uri).pinned);
        // The last update shows at least 2,097,152 of 3,145,728 bytes, and the bar equals the
        // broadcast count.
        assertTrue(progress[0] >= 2 * MIB && progress[0] == progress[2]);
        assertEquals(3 * MIB, progress[1]);
        assertNull(notification());

        // Answered within send itself, without await.
        send(cache, "DOWNLOAD", "FROM_URI", uri);
        assertEquals(uri, heard("AudioCache.broadcast.ALREADY_IN_CACHE").get(0).getStringExtra(FROM_URI));
        assertNull(notification());
    }

    @Test
    public void downloadWithAutoplaySendsThePlayIntentOnceTheFileIsIn() throws Exception {
        Intent play = new Intent(P + "audio.action.PLAY").setClassName(app, P + "AudioService");
        // When the service sends this, Robolectric records a started AudioService intent, which
        // runStartedServices moves into otherServices.
        PendingIntent playIntent = PendingIntent.getService(app, 7, play, 0);
        // Built by hand because send can attach only one string extra.
        cache.onStartCommand(new Intent(P + "AudioCache.action.DOWNLOAD")
                .putExtra(FROM_URI, url("/track.mp3"))
                .putExtra(P + "extra.AUTOPLAY", true)
                .putExtra(P + "extra.AUTOPLAY_INTENT", playIntent), 0, ++startId);
        assertTrue(otherServices.isEmpty());
        await(() -> !otherServices.isEmpty());
        assertEquals(P + "audio.action.PLAY", otherServices.get(0).getAction());
        assertEquals(1, heard("AudioCache.broadcast.DOWNLOADED").size());
    }

    @Test
    public void aWebPageOrAFailingServerEndsInErrorWithItsMessage() throws Exception {
        String[][] cases = {{"/page.mp3", "Unacceptable content type: text/html; charset=utf-8"},
                {"/missing.mp3", "HTTP 404 Not Found"}};
        PrintStream err = System.err;
        System.setErr(new PrintStream(new ByteArrayOutputStream())); // the downloader prints each failure
        for (String[] failing : cases) {
            // Cleared per case, so get(0) is this case's error.
            heard.clear();
            String uri = url(failing[0]);
            send(cache, "DOWNLOAD", "FROM_URI", uri);
            await(() -> !heard("AudioCache.broadcast.ERROR").isEmpty());
            Intent error = heard("AudioCache.broadcast.ERROR").get(0);
            assertEquals(failing[1], error.getStringExtra(P + "extra.ERROR_MESSAGE"));
            assertEquals(uri, error.getStringExtra(P + "extra.FILE"));
            assertEquals(CacheItem.CacheState.ERROR, cache.getItem(uri).state);
            assertFalse(new File(cache.getCacheDirectory(), cache.getItem(uri).fileName).exists());
        }
        System.setErr(err);
        assertNull(notification());
    }

    @Test
    public void cancelStopsARunningDownloadOnceAndLeavesNoFile() throws Exception {
        String uri = url("/slow.mp3");
        send(cache, "DOWNLOAD", "FROM_URI", uri);
        // The first progress broadcast comes once the slow handler has flushed its first half.
        await(() -> !heard("FileDownloader.broadcast.PROGRESS").isEmpty());
        File partial = new File(cache.getFilePath(uri));
        assertTrue(partial.exists());
        assertEquals(CacheItem.CacheState.DOWNLOADING, cache.getItem(uri).state);

        cache.cancelDownload(uri);
        // Delivers whatever service intent the cancel started.
        runStartedServices();
        // Frees the slow handler so its thread can end.
        release.countDown();
        // The downloader runs one request at a time, so once the next one is in, the cancel is done.
        download(url("/track.mp3"));
        // The cancel yields exactly one CANCELLED and no downloader error.
        assertEquals(1, heard("FileDownloader.broadcast.CANCELLED").size());
        assertTrue(heard("FileDownloader.broadcast.ERROR").isEmpty());
        assertEquals(CacheItem.CacheState.CANCELLED, cache.getItem(uri).state);
        assertFalse(partial.exists());
        assertNull(notification());
    }

    @Test
    public void deleteRemovesTheDownloadedFile() throws Exception {
        String uri = url("/track.mp3");
        download(uri);
        File file = new File(cache.getFilePath(uri));
        send(cache, "DELETE", "FROM_URI", uri);
        await(() -> !heard("AudioCache.broadcast.DELETED").isEmpty());
        assertEquals(file.getPath(), heard("AudioCache.broadcast.DELETED").get(0).getStringExtra(P + "extra.TO_PATH"));
        assertFalse(file.exists());
        assertFalse(cache.isFileCached(uri));
    }

    @Test
    public void offlineADownloadIsRefusedAndItsNotificationGoes() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network counts as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertFalse(cache.download(url("/track.mp3"), false, false, null));
        // A refused download starts no service.
        assertNull(shadowOf(app).getNextStartedService());
        assertNull(notification());
    }

    @Test
    public void recordsAreSavedLoadedAndAnOlderScreensFileIsFoldedIn() throws Exception {
        String old = "Audio287232_cache.dat";
        String uri = url("/track.mp3");
        download(uri);
        String path = cache.getFilePath(uri);
        // Writes the records into the older screen's file name.
        send(cache, "SAVE_CACHE", "FILENAME", old);
        await(() -> !heard("AudioCache.broadcast.SAVED").isEmpty());

        restartCache();
        cache.switchTo("audio_cache.dat");
        cache.mergeAndDelete(old);
        // mergeAndDelete works asynchronously, so the test waits for that file to vanish from the
        // app's files directory.
        await(() -> !app.getFileStreamPath(old).exists());
        assertTrue(cache.isFileCached(uri));
        send(cache, "SAVE_CACHE", "FILENAME", "");
        await(() -> !heard("AudioCache.broadcast.SAVED").isEmpty());

        // After another restart, switchTo must load the merged record with the same state and
        // path.
        restartCache();
        cache.switchTo("audio_cache.dat");
        await(() -> !heard("AudioCache.broadcast.LOADED").isEmpty());
        assertEquals(CacheItem.CacheState.DOWNLOADED, cache.getItem(uri).state);
        assertEquals(path, cache.getFilePath(uri));
        send(cache, "LOAD_CACHE", "FILENAME", "");
        // restartCache emptied heard, so the second LOADED comes from LOAD_CACHE.
        await(() -> heard("AudioCache.broadcast.LOADED").size() == 2);
        assertTrue(cache.isFileCached(uri));
    }
}
