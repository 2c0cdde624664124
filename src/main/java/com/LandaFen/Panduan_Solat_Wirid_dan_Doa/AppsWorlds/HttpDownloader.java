/*
 * Downloads a URL into a file over one HttpURLConnection. It rejects a non-200 answer or a listed
 * MIME type before the file is opened, then passes the content length to the listener. It copies
 * the body in 8 KB reads and calls the listener each time another chunk of bytes has arrived. The
 * listener sets the chunk size and can stop the copy; a stop or an exception deletes the partial
 * file.
 */
package com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;
import java.util.Locale;

/** Fetches a URL over HTTP into a file, telling a listener its progress; the listener can stop it. */
final class HttpDownloader {

    interface ProgressListener {
        /** Called every getChunkSize() bytes; true stops the download. */
        boolean onProgress(long receivedBytes);

        void setTotalBytes(long bytes);

        int getChunkSize();
    }

    private HttpDownloader() {
    }

    /**
     * Throws when the server fails or answers one of the unacceptable types. A failed or stopped
     * download leaves no file behind.
     */
    static void download(String fromUri, File file, String acceptHeader, Collection<String> unacceptableMimeTypes,
                         ProgressListener listener) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(fromUri).openConnection();
        try {
            if (null != acceptHeader) {
                connection.setRequestProperty("Accept", acceptHeader);
            }
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " " + connection.getResponseMessage());
            }
            String type = connection.getContentType();
            if (null != type && null != unacceptableMimeTypes
                    && unacceptableMimeTypes.contains(type.split(";")[0].trim().toLowerCase(Locale.US))) {
                throw new IOException("Unacceptable content type: " + type);
            }
            listener.setTotalBytes(connection.getContentLength());
            boolean complete = false;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                long received = 0;
                long next = listener.getChunkSize();
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                    received += count;
                    // With a chunk size of 65536, the first report comes at the read that reaches
                    // 65536 bytes and the next at received+65536; a reported count can pass its
                    // threshold by up to one read.
                    if (received >= next) {
                        // A stop returns with no exception; complete stays false, so the finally
                        // below deletes the partial file.
                        if (listener.onProgress(received)) return;
                        next = received + listener.getChunkSize();
                    }
                }
                complete = true;
            } finally {
                if (!complete) {
                    file.delete();
                }
            }
        } finally {
            connection.disconnect();
        }
    }
}
