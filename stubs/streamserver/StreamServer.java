/*
 * Unlike a real stream server, this one binds to loopback only and takes the song title from the
 * stream file's name without its extension rather than from stream metadata. Its bitrate comes
 * from bytes 28 to 31 read as a WAV header, whatever the file's format.
 */
package streamserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executors;

/**
 * Stand-in for the Shoutcast-style stream server that the app's live-stream tracks point at. It
 * plays one audio file in a loop at /stream, serves the folder's files at /files/NAME, and answers
 * /7.html with the status line computed from its own state: current listeners, stream status, peak
 * listeners, max listeners, unique listeners, bitrate (kbit/s) and song title.
 * Run: java stubs/streamserver/StreamServer.java PORT AUDIO_FOLDER STREAM_FILE
 */
public class StreamServer {
    /**
     * This limit appears in the status line but stream() admits any number of listeners, whereas a
     * real server turns new listeners away once full.
     */
    private static final int MAX_LISTENERS = 32;

    private final HttpServer server;
    private final File folder;
    private final File streamFile;
    private final Set<String> uniqueListeners = new HashSet<>();
    private int currentListeners;
    private int peakListeners;

    public StreamServer(int port, File folder, String streamFile) throws IOException {
        this.folder = folder;
        this.streamFile = new File(folder, streamFile);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/7.html", this::status);
        server.createContext("/stream", this::stream);
        server.createContext("/files/", this::file);
    }

    public StreamServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    private synchronized String statusLine() {
        int online = streamFile.isFile() ? 1 : 0;
        String title = streamFile.getName().replaceFirst("\\.[^.]*$", "");
        return currentListeners + "," + online + "," + peakListeners + "," + MAX_LISTENERS + ","
                + uniqueListeners.size() + "," + bitrate() + "," + title;
    }

    /** The stream's bitrate in kbit/s, from a WAV file's header (byte rate at offset 28). */
    private int bitrate() {
        try (InputStream in = new FileInputStream(streamFile)) {
            byte[] header = in.readNBytes(32);
            int byteRate = (header[28] & 0xff) | (header[29] & 0xff) << 8 | (header[30] & 0xff) << 16 | (header[31] & 0xff) << 24;
            return byteRate * 8 / 1000;
        } catch (IOException | ArrayIndexOutOfBoundsException e) {
            return 0;
        }
    }

    private void status(HttpExchange exchange) throws IOException {
        send(exchange, 200, "text/html", ("<html><body>" + statusLine() + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    private void file(HttpExchange exchange) throws IOException {
        File file = new File(folder, exchange.getRequestURI().getPath().substring("/files/".length()));
        if (!file.isFile() || !file.getParentFile().equals(folder)) {
            send(exchange, 404, "text/html", "<html><body>Not found</body></html>".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(exchange, 200, contentType(file), Files.readAllBytes(file.toPath()));
    }

    /** Sends the stream file over and over until the listener goes away. */
    private void stream(HttpExchange exchange) throws IOException {
        if (!streamFile.isFile()) {
            send(exchange, 404, "text/html", "<html><body>Stream offline</body></html>".getBytes(StandardCharsets.UTF_8));
            return;
        }
        synchronized (this) {
            currentListeners++;
            peakListeners = Math.max(peakListeners, currentListeners);
            uniqueListeners.add(exchange.getRemoteAddress().getAddress().getHostAddress());
        }
        exchange.getResponseHeaders().set("Content-Type", contentType(streamFile));
        exchange.sendResponseHeaders(200, 0);
        byte[] audio = Files.readAllBytes(streamFile.toPath());
        try (OutputStream out = exchange.getResponseBody()) {
            while (true) {
                out.write(audio);
                out.flush();
            }
        } catch (IOException listenerLeft) {
            // The listener closed the connection.
        } finally {
            synchronized (this) {
                currentListeners--;
            }
        }
    }

    private static String contentType(File file) {
        String name = file.getName();
        return name.endsWith(".mp3") ? "audio/mpeg" : name.endsWith(".ogg") ? "audio/ogg" : "audio/wav";
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        StreamServer server = new StreamServer(Integer.parseInt(args[0]), new File(args[1]), args[2]).start();
        System.out.println("Stream server on 127.0.0.1:" + server.getPort() + ": " + server.statusLine());
    }
}
