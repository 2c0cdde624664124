/*
 * Records every callback of StreamMetadataTask in heard, as "url code" for onError or "empty" for
 * empty metadata. The task is run twice: once while a local server answers /7.html with a page
 * that holds no status line, and once after that server is stopped.
 */
package com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** What a screen that keeps the last unreadable stream hears from the stream task. */
@RunWith(RobolectricTestRunner.class)
public class StreamMetadataTaskTest {
    private final List<String> heard = new ArrayList<>();

    private void fetch(String streamUrl) {
        // Replacing the executor with Runnable::run runs the background work on the calling
        // thread. Idling the main looper then delivers the callbacks, so each fetch has finished
        // before it returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        new StreamMetadataTask(new MetadataTask.Listener() {
            @Override
            public void onMetadataLoaded(TrackMetadata metadata) {
                // The == check records "empty" only when the task passes the very object that
                // empty() returns.
                heard.add(metadata == TrackMetadata.empty() ? "empty" : metadata.getSongTitle());
            }

            @Override
            public void onError(String url, int code) {
                heard.add(url + " " + code);
            }
        }).execute(streamUrl);
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void anUnreachableOrUnreadableStatusPageIsReportedBeforeTheEmptyMetadata() throws Exception {
        // Port 0 lets the system choose a free port, which is read back into the stream URL below.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/7.html", exchange -> {
            byte[] body = "<html><body>Not a status</body></html>".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String stream = "http://127.0.0.1:" + server.getAddress().getPort() + "/stream";
        fetch(stream);
        server.stop(0);
        fetch(stream);
        // An unreadable status page gives -3 and an unreachable server gives -1. In both cases
        // onError arrives before the empty metadata.
        assertEquals(Arrays.asList(stream + " -3", "empty", stream + " -1", "empty"), heard);
    }
}
