package com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Reads a live stream's status from its server's status page, /7.html: one comma-separated line
 * of current listeners, stream status, peak listeners, max listeners, unique listeners, bitrate
 * and song title.
 */
public class StreamMetadataTask extends MetadataTask<String> {
    public StreamMetadataTask(BadHtmlCallback callback) {
        super(callback);
    }

    @Override
    protected TrackMetadata doInBackground(String... streamUrls) {
        try {
            URL statusPage = new URL(new URL(streamUrls[0]), "/7.html");
            HttpURLConnection connection = (HttpURLConnection) statusPage.openConnection();
            ByteArrayOutputStream page = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                    page.write(buffer, 0, n);
                }
            } finally {
                connection.disconnect();
            }
            String line = new String(page.toByteArray(), StandardCharsets.UTF_8).replaceAll("<[^>]*>", "").trim();
            String[] fields = line.split(",", 7);
            TrackMetadata metadata = new TrackMetadata(fields[6]);
            metadata.currentListeners = Integer.parseInt(fields[0].trim());
            metadata.streamStatus = Integer.parseInt(fields[1].trim());
            metadata.peakListeners = Integer.parseInt(fields[2].trim());
            metadata.maxListeners = Integer.parseInt(fields[3].trim());
            metadata.uniqueListeners = Integer.parseInt(fields[4].trim());
            metadata.bitrate = Integer.parseInt(fields[5].trim());
            return metadata;
        } catch (IOException | RuntimeException e) {
            return TrackMetadata.empty();
        }
    }
}
