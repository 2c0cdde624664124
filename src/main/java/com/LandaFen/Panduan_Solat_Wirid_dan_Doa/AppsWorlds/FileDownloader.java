/*
 * Downloads a file from a URI to a path as a queued background job, reporting progress,
 * completion, errors and cancellation through local broadcasts. onHandleIntent reads the job
 * extras and calls downloadFile, which holds a Wi-Fi lock and hands a DownloadProgressListener to
 * HttpDownloader. Cancel requests are caught in onStartCommand on the main thread, before the job
 * queue. They set the shared volatile flags that the worker checks after the download returns.
 * Each broadcast copies the request's extras first, so the service's own keys override caller keys
 * with the same name.
 */
package com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

public class FileDownloader extends IntentService {

    /**
     * Set in onCreate and used by every broadcast, so broadcasts only work after onCreate has run.
     */
    private android.support.v4.content.LocalBroadcastManager broadcastManager;

    /**
     * Written by the worker thread in onHandleIntent and read or set on the main thread in
     * onStartCommand and onDestroy, hence volatile.
     */
    private volatile boolean cancelled;
    private volatile long timestamp;
    private volatile String fromUri;
    /**
     * Replaced for each download so that a cancel reaches the listener of the job that is running.
     */
    DownloadProgressListener downloadListener;

    /**
     * Turns each progress callback into a PROGRESS broadcast, and its return value reports whether
     * cancellation was requested.
     */
    final class DownloadProgressListener implements HttpDownloader.ProgressListener {
        boolean cancelled;
        private long totalBytes;
        private String fromUri;
        private Intent extrasIntent;

        DownloadProgressListener(String fromUri, Intent extrasIntent) {
            this.fromUri = fromUri;
            this.extrasIntent = extrasIntent;
        }

        @Override
        public final boolean onProgress(long receivedBytes) {
            // Once cancelled, no more PROGRESS broadcasts are sent.
            if (!cancelled) {
                Intent intent = new Intent();
                intent.setAction("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.FileDownloader.broadcast.PROGRESS");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                if (extrasIntent != null) {
                    intent.putExtras(extrasIntent.getExtras());
                }
                intent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.FROM_URI", fromUri);
                intent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.PROGRESS_BYTES", receivedBytes);
                intent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.TOTAL_BYTES", totalBytes);
                FileDownloader.this.broadcastManager.sendBroadcast(intent);
            }
            return cancelled;
        }

        @Override
        public final void setTotalBytes(long bytes) {
            this.totalBytes = bytes;
        }

        // 5% of the total size, but at least 2 MiB
        @Override
        public final int getChunkSize() {
            // For example, a 100 MiB total gives 5 MiB, while a 10 MiB total gives 0.5 MiB and so
            // is raised to 2 MiB, as is an unknown total of 0.
            return (int) Math.max(totalBytes * 0.05, 2 * 1024 * 1024);
        }
    }

    public FileDownloader() {
        super("FileDownloader");
    }

    /**
     * Returns the target file on success or when the file is kept, and null on null arguments or
     * an IOException.
     */
    private File downloadFile(String fromUri, String toPath, String acceptHeader, Collection<String> unacceptableMimeTypes,
                              boolean overwriteIfExists, Intent extrasIntent) {

        if (null == fromUri || null == toPath) {
            return null;
        }

        File file = new File(toPath);
        // A directory target gets a file name guessed from the URI; the IllegalArgumentException
        // is not caught in this method.
        if (file.isDirectory()) {
            String fileName = URLUtil.guessFileName(fromUri, null, null);
            if (fileName == null) {
                throw new IllegalArgumentException(getString(R.string.unable_to_determine_filename));
            }

            file = new File(file, fileName);
        }

        // An existing file is returned as it is, with no download and no DOWNLOADING broadcast.
        if (!overwriteIfExists && file.exists()) {
            return file;
        }

        WifiManager.WifiLock lock = null;
        try {
            WifiManager manager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            //noinspection ConstantConditions
            lock = manager.createWifiLock(WifiManager.WIFI_MODE_FULL, "Andromo-FileDownloader");
            if (lock != null) {
                // Without reference counting, the single release in finally frees the lock however
                // acquire went.
                lock.setReferenceCounted(false);
                try {
                lock.acquire();
                }
                catch (UnsupportedOperationException e) {
                    e.printStackTrace();
                }
            }

            String absTopPath = file.getAbsolutePath();
            Intent intent = new Intent();
            intent.setAction("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.FileDownloader.broadcast.DOWNLOADING");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            if (extrasIntent != null) {
                intent.putExtras(extrasIntent.getExtras());
            }
            intent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.FROM_URI", fromUri);
            intent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.TO_PATH", absTopPath);
            broadcastManager.sendBroadcast(intent);
            // A fresh listener for each job starts with cancelled false and no total.
            downloadListener = new DownloadProgressListener(fromUri, new Intent(extrasIntent));

            HttpDownloader.download(fromUri, file, acceptHeader, unacceptableMimeTypes, downloadListener);
        }
        catch (IOException e) {
            // A null result stops onHandleIntent from sending DOWNLOADED for this job.
            file = null;
            e.printStackTrace();
            broadcastError(fromUri, e.getMessage(), extrasIntent);
        }
        finally {
            // isHeld guards against acquire having failed with UnsupportedOperationException.
            if (null != lock && lock.isHeld()) {
                lock.release();
            }
        }
        return file;
    }

    private void broadcastError(String fromUri, String errorMessage, Intent extrasIntent) {
        Intent intent = new Intent();
        intent.setAction("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.FileDownloader.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        if (extrasIntent != null) {
            intent.putExtras(extrasIntent.getExtras());
        }
        intent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.FROM_URI", fromUri);
        intent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.ERROR_MESSAGE", errorMessage);
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastCancelled(String fromUri, Intent extrasIntent) {
        Intent intent = new Intent();
        intent.setAction("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.FileDownloader.broadcast.CANCELLED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        if (extrasIntent != null) {
            intent.putExtras(extrasIntent.getExtras());
        }
        intent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.FROM_URI", fromUri);
        broadcastManager.sendBroadcast(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A stop or cancel makes the listener's next onProgress return true.
        cancelled = true;
        if (downloadListener != null) {
            downloadListener.cancelled = true;
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // CANCEL intents were already handled in onStartCommand and are only drained from the
        // queue here.
        if ("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.FileDownloader.action.CANCEL".equals(intent.getAction())) return;
        // Cleared for each job, so a cancel aimed at an earlier job does not carry over.
        cancelled = false;
        fromUri = intent.getStringExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.FROM_URI");
        timestamp = intent.getLongExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.TIMESTAMP", 0);
        String toPath = intent.getStringExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.TO_PATH");
        String acceptHeader = intent.getStringExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.ACCEPT_HEADER");

        ArrayList<String> unacceptableMimeTypes = intent.getStringArrayListExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.UNACCEPTABLE_MIME_TYPES");
        // Overwriting is the default when the extra is absent.
        boolean overwriteDestinationFile = intent.getBooleanExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.OVERWRITE", true);
        if (null == fromUri || toPath == null) {
            broadcastError(fromUri, getString(R.string.error_invalid_parameters), intent);
            return;
        }

        File file = downloadFile(fromUri, toPath, acceptHeader, unacceptableMimeTypes, overwriteDestinationFile, intent);
        // Checked before the file result, so a cancelled job sends CANCELLED instead of DOWNLOADED
        // even if a file came back.
        if (cancelled) {
            broadcastCancelled(fromUri, intent);
            return;
        }

        if (null != file) {
            String uri = fromUri;
            String absolutePath = file.getAbsolutePath();
            Intent downloaded = new Intent();
            downloaded.setAction("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.FileDownloader.broadcast.DOWNLOADED");
            downloaded.addCategory(Intent.CATEGORY_DEFAULT);
            if (intent != null) {
                downloaded.putExtras(intent.getExtras());
            }
            downloaded.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.FROM_URI", uri);
            downloaded.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.TO_PATH", absolutePath);
            broadcastManager.sendBroadcast(downloaded);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            // Runs on the main thread while a job may be downloading on the worker, so a cancel
            // takes effect at once instead of waiting in the queue.
            if (action != null && action.equals("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.FileDownloader.action.CANCEL")) {
                String fromUri = intent.getStringExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.FROM_URI");
                long timestamp = intent.getLongExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.TIMESTAMP", 0);
                boolean timestampMatch = true;
                // A cancel older than the current job is ignored; 0 on either side counts as a
                // match. For example, current 500 and cancel 400 means no match, while cancel 0 or
                // 600 matches.
                if (timestamp != 0 && this.timestamp != 0 && timestamp < this.timestamp) {
                    timestampMatch = false;
                }
                // A null URI cancels whatever is running, an empty URI cancels nothing, and any
                // other URI must equal the current job's URI.
                if (fromUri == null || (fromUri.length() > 0 && fromUri.equals(this.fromUri) && timestampMatch)) {
                    cancelled = true;
                    if (downloadListener != null) {
                        downloadListener.cancelled = true;
                    }
                    stopSelf();
                }
            }
        }
        // The intent is still passed on, so CANCEL intents also reach onHandleIntent.
        return super.onStartCommand(intent, flags, startId);
    }
}
