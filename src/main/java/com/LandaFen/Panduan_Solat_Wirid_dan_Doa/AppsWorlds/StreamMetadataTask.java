package com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Reads a live stream's status from its server's status page, scheme://host:port/7.html: one
 * comma-separated line of current listeners, stream status, peak listeners, max listeners, unique
 * listeners, bitrate and song title. When the page can't be read, the listener hears onError first.
 */
public class StreamMetadataTask extends MetadataTask<String> {
    private String streamUrl;
    private int errorCode;

    public StreamMetadataTask(Listener listener) {
        super(listener);
    }

    @Override
    protected TrackMetadata doInBackground(String... streamUrls) {
        streamUrl = streamUrls[0];
        String page;
        try {
            URL statusPage = new URL(new URL(streamUrl), "/7.html");
            HttpURLConnection connection = (HttpURLConnection) statusPage.openConnection();
            // Shoutcast servers answer non-browser agents with the stream instead of the page.
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                    body.write(buffer, 0, n);
                }
            } finally {
                connection.disconnect();
            }
            page = new String(body.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            errorCode = -1;
            return TrackMetadata.empty();
        }
        try {
            String[] fields = page.replaceAll("<[^>]*>", "").trim().split(",", 7);
            TrackMetadata metadata = new TrackMetadata(fields[6]);
            metadata.currentListeners = Integer.parseInt(fields[0].trim());
            metadata.streamStatus = Integer.parseInt(fields[1].trim());
            metadata.peakListeners = Integer.parseInt(fields[2].trim());
            metadata.maxListeners = Integer.parseInt(fields[3].trim());
            metadata.uniqueListeners = Integer.parseInt(fields[4].trim());
            metadata.bitrate = Integer.parseInt(fields[5].trim());
            return metadata;
        } catch (RuntimeException e) {
            errorCode = -3;
            return TrackMetadata.empty();
        }
    }

    @Override
    protected void onPostExecute(TrackMetadata metadata) {
        if (errorCode != 0) {
            listener.onError(streamUrl, errorCode);
        }
        super.onPostExecute(metadata);
    }
}
