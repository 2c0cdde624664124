/*
 * Runs an Android service that keeps a map of downloaded audio files for one named cache file and
 * hands the real work to helper services (FileDownloader, AudioCacheLoader, AudioCacheSaver,
 * AudioCacheUpdater), which it starts by intent. Those helpers report back through local
 * broadcasts, and four inner receivers feed the results into currentCache and re-broadcast them as
 * AudioCache events. Each download raises pendingCount, which keeps a foreground progress
 * notification alive, and the uri is tracked in pendingDownloads until a receiver finishes it.
 * When the count falls to zero, the map is saved if lastChangeTime is newer than lastSaveTime.
 * Loads and saves run one name at a time through loadingFileName and savingFileName, and a static
 * registry lets the helpers reach the maps by file name.
 */
package com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArraySet;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Takes requests as start intents through onStartCommand or as direct calls through the binder,
 * and implements the AudioCacheOperations callbacks by forwarding them to the current map.
 */
public class AudioCacheService extends Service implements AudioCacheOperations {

    /**
     * The map all requests work on. switchCache and mergeLoaded replace it, and onDestroy sets it
     * to null, which is why every delegating method checks it first.
     */
    private AudioCacheMap currentCache;
    /**
     * Name of the cache file that currentCache belongs to, and empty until switchTo picks one. It
     * stands in for a missing FILENAME on save and load, and it is sent as AUDIO_CACHE_FILENAME
     * with downloads so the receivers can tell whether a broadcast is for this cache.
     */
    private String currentFileName = "";
    /**
     * Name waiting to be loaded once the running save reports back. loadCache and the loaded
     * handler set it back to empty.
     */
    private String queuedFileName = "";

    /**
     * Installed on every map this service adopts: it stamps lastChangeTime, broadcasts
     * STATUS_CHANGE with the status name and file, then calls statusListener if one is set.
     */
    private AudioCacheOperations.StatusListener cacheStatusListener;
    /**
     * Count of open foreground requests. showForegroundNotification adds one and finishPending
     * takes one away, so every path through download must end in exactly one finishPending, either
     * at once or from a receiver.
     */
    private int pendingCount;
    /**
     * Uris whose download outcome this service still waits for. It is null rather than empty when
     * nothing is pending, and addPending creates it again when needed.
     */
    private Set<String> pendingDownloads;
    /**
     * Given to every map. A successful delete is broadcast as DELETED; a failed one becomes an
     * ERROR broadcast that carries the uri and the message about the file.
     */
    private AudioCacheMap.DeleteListener deleteListener = (uri, file, deleted) -> {
        if (deleted) {
            broadcastDeleted(uri, file);
        } else {
            broadcastErrorMessage(uri, getString(R.string.unable_to_delete_file, file));
        }
    };
    /**
     * isChanged compares these two. For example, a change at 1500 with the last save stamped at
     * 1000 means the map still needs saving.
     */
    private long lastChangeTime;
    private long lastSaveTime;
    /**
     * Time the running save was started; it is copied to lastSaveTime only when that save reports
     * SAVED.
     */
    private long saveStartTime;
    /**
     * Assigned in onCreate. Every broadcast goes through it, so the status listener and all
     * broadcast methods depend on onCreate having run.
     */
    LocalBroadcastManager broadcastManager;
    /**
     * Optional second listener, called after each STATUS_CHANGE broadcast; skipped while null.
     */
    private AudioCacheOperations.StatusListener statusListener;
    private NotificationManager notificationManager;
    /**
     * Built once and reused, so progress updates change the same notification rather than building
     * a new one each time.
     */
    private NotificationCompat.Builder notificationBuilder;

    /**
     * Each receiver is registered in onCreate and unregistered and set to null in onDestroy; the
     * null checks keep a receiver from being registered twice.
     */
    private FileDownloaderReceiver downloaderReceiver;
    private AudioCacheSaverReceiver saverReceiver;
    private AudioCacheLoaderReceiver loaderReceiver;
    private AudioCacheUpdaterReceiver updaterReceiver;
    /**
     * Name of the save in flight, or empty when none runs. It blocks a second save of the same
     * name and lets the saver receiver drop broadcasts from an older save.
     */
    private String savingFileName;
    /**
     * Name of the load in flight, or empty. It works the same way as savingFileName, but for the
     * loader.
     */
    private String loadingFileName;

    public AudioCacheService() {
        // The listener refers to broadcastManager, which is only set in onCreate, so maps must not
        // report status before onCreate has attached this listener to them.
        cacheStatusListener = (fileName, status) -> {
            lastChangeTime = System.currentTimeMillis();
            // broadcast the change
            Intent statusIntent = new Intent();
            statusIntent.setAction("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.AudioCache.broadcast.STATUS_CHANGE");
            statusIntent.addCategory(Intent.CATEGORY_DEFAULT);
            statusIntent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.STATUS", status.name());
            statusIntent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.FILE", fileName);
            broadcastManager.sendBroadcast(statusIntent);

            if (null != statusListener) {
                statusListener.onStatusChanged(fileName, status);
            }
        };
        // This first map has no status listener; onCreate attaches cacheStatusListener to it.
        currentCache = new AudioCacheMap(defaultCacheSize(), deleteListener);
    }

    /**
     * Capacity given to each new AudioCacheMap this service creates.
     */
    static int defaultCacheSize() {
        return 1024;
    }

    /**
     * Each call adds one to pendingCount, and every caller must balance it with finishPending. The
     * notification id is the same one the progress updates use, so they replace this notification.
     */
    private void showForegroundNotification(Notification notification) {
        pendingCount += 1;
        startForeground(R.id.audio_download_notification, notification);
    }

    /**
     * Hands a finished download that belongs to another cache file to AudioCacheUpdater, so that
     * file records it. Nothing is sent if the cache name, uri or path is null or empty.
     */
    private void updateDownloaded(String cacheFileName, String uri, String outFile, Intent intent) {
        if (null == cacheFileName || cacheFileName.isEmpty()) return;
        if (null == uri || uri.isEmpty()) return;
        if (null == outFile || outFile.isEmpty()) return;
        Intent updaterIntent = new Intent("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.AudioCacheUpdater.action.SET_DOWNLOADED");
        updaterIntent.setClass(getApplicationContext(), AudioCacheUpdater.class);
        // The downloader's extras are copied first, so AUTOPLAY and AUTOPLAY_INTENT travel along.
        // The three puts after this one then set the cache name, key and path.
        if (null != intent) {
            updaterIntent.putExtras(intent.getExtras());
        }
        updaterIntent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.AUDIO_CACHE_FILENAME", cacheFileName);
        updaterIntent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.KEY", uri);
        updaterIntent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.PATH", outFile);
        ContextCompat.startForegroundService(this, updaterIntent);
    }

    /**
     * Shared by all instances and created on first registration. It maps cache file names to their
     * maps so that the saver, the loader and this service can exchange maps by name alone.
     */
    private static Map<String, AudioCacheMap> cacheRegistry;

    /**
     * A null cache removes the name, and a null or empty name is ignored. ConcurrentHashMap is
     * used because the helper services may reach the registry from other threads.
     */
    public static void registerCache(String fileName, AudioCacheMap cache) {
        if (null == fileName || fileName.length() <= 0) return;
        if (null == cacheRegistry) {
            cacheRegistry = new ConcurrentHashMap<>();
        }
        if (null == cacheRegistry) return;
        if (null != cache) {
            cacheRegistry.put(fileName, cache);
        } else {
            cacheRegistry.remove(fileName);
        }
    }

    /**
     * Returns null for an empty name, before any registration, or when nothing is registered under
     * the name.
     */
    public static AudioCacheMap getCache(String fileName) {
        if (null == fileName || fileName.length() <= 0) return null;
        if (null == cacheRegistry) return null;
        return cacheRegistry.get(fileName);
    }

    /**
     * Reads the "notfound_" flag for the name from the private preferences file
     * "AudioCacheService" (mode 0 is private). Empty names are never flagged.
     */
    private static boolean isNotFound(android.content.Context appContext, String fileName) {
        if (null == fileName || fileName.length() <= 0) return false;
        SharedPreferences settings = appContext.getSharedPreferences("AudioCacheService", 0);
        if (null == settings) return false;
        boolean result = settings.getBoolean("notfound_" + fileName, false);
        return result;
    }

    /**
     * Sets the flag read by isNotFound. apply writes it in the background, and nothing in this
     * class clears it, so a flagged name stays skipped by mergeAndDelete.
     */
    private static void markNotFound(android.content.Context appContext, String fileName) {
        if (null == fileName || fileName.length() <= 0) return;
        SharedPreferences settings = appContext.getSharedPreferences("AudioCacheService", 0);
        if (null == settings) return;
        SharedPreferences.Editor editor = settings.edit();
        if (null == editor) return;
        editor.putBoolean("notfound_" + fileName, true);
        editor.apply();
    }

    /**
     * Starts AudioCacheSaver for a name. The saver gets only the file name, so the map is
     * registered under that name first, where getCache can find it.
     */
    private void startSaver(String fileName, AudioCacheMap cache) {
        if (null == fileName || fileName.length() <= 0) return;
        if (null == cache) return;
        // A second request for the name already being saved is dropped. A different name replaces
        // savingFileName, so the older save's broadcasts are then ignored by the saver receiver.
        if (fileName.equals(savingFileName)) return;
        Intent serviceIntent = new Intent(AudioCacheService.this, AudioCacheSaver.class);
        registerCache(fileName, cache);
        serviceIntent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.FILENAME", fileName);
        savingFileName = fileName;
        // Stamped before the saver starts, so a change that arrives while saving is newer than the
        // stamp and keeps isChanged true.
        saveStartTime = System.currentTimeMillis();
        ContextCompat.startForegroundService(this, serviceIntent);
    }

    /**
     * Finishes a save when the saver reports SAVED, CANCELLED or ERROR. Each branch frees
     * savingFileName and then starts any queued load.
     */
    public class AudioCacheSaverReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.AudioCacheSaver.broadcast.SAVED".equals(action)) {
                // make sure it's not a saver from earlier
                String savedFileName = intent.getStringExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.FILENAME");
                // Only the save recorded in savingFileName counts; a broadcast for an earlier or
                // replaced save is dropped.
                if (null == savedFileName || !savedFileName.equals(savingFileName)) return;
                // Stamping the time the save started makes isChanged false unless a status change
                // came after it.
                lastSaveTime = saveStartTime;
                Intent statusIntent = new Intent();
                statusIntent.setAction("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.AudioCache.broadcast.SAVED");
                statusIntent.addCategory(Intent.CATEGORY_DEFAULT);
                statusIntent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.FILENAME", savedFileName);
                broadcastManager.sendBroadcast(statusIntent);
                // Cleared before the queued load starts, so a new save of any name can start from
                // here on.
                savingFileName = "";
                // The queued load runs only after the saver has reported back. loadCache clears
                // queuedFileName too, so the reset below is a repeat.
                if (null != queuedFileName && queuedFileName.length() > 0) {
                    loadCache(queuedFileName);
                    queuedFileName = "";
                }
            } else if ("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
                // make sure it's not a saver from earlier
                String savedFileName = intent.getStringExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.FILENAME");
                // Same stale check as for SAVED. lastSaveTime stays as it was, so a cancelled save
                // leaves isChanged true.
                if (null == savedFileName || !savedFileName.equals(savingFileName)) return;
                broadcastCancelled(savedFileName);
                savingFileName = "";
                if (null != queuedFileName && queuedFileName.length() > 0) {
                    loadCache(queuedFileName);
                    queuedFileName = "";
                }
            } else if ("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.AudioCacheSaver.broadcast.ERROR".equals(action)) {
                String savedFileName = intent.getStringExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.FILENAME");
                // An error also leaves lastSaveTime unchanged, so the next saveIfChanged tries
                // again.
                if (null == savedFileName || !savedFileName.equals(savingFileName)) return;
                broadcastError();
                savingFileName = "";
                if (null != queuedFileName && queuedFileName.length() > 0) {
                    loadCache(queuedFileName);
                    queuedFileName = "";
                }
            }
        }
    }

    /**
     * Makes the named map current. If none is registered, a fresh map is made current at once,
     * registered and loaded in the background. If one is registered, it is adopted and given this
     * service's listeners. With erasePrevious true, the entries of the map being replaced are
     * merged into the new one; with false they are left out. currentFileName is set in both cases,
     * before any load has finished.
     */
    private void switchCache(String fileName, boolean erasePrevious) {
        AudioCacheMap newCache = getCache(fileName);
        if (null == newCache) {
            AudioCacheMap previousCache = currentCache;
            // Replaced right away, so calls made during the load act on the fresh map and not on
            // the one being left.
            currentCache = new AudioCacheMap(defaultCacheSize(), deleteListener);
            currentCache.statusListener = cacheStatusListener;
            if (erasePrevious && null != previousCache) {
                currentCache.mergeFrom(previousCache);
            }
            registerCache(fileName, currentCache);
            // Asynchronous. The loader's LOADED broadcast comes back to this service, and the
            // loader receiver then calls switchCache again for the same name.
            loadCache(fileName);
        } else {
            // Listeners are set again because a map placed in the registry by another component
            // may carry none, or other ones.
            newCache.deleteListener = deleteListener;
            newCache.statusListener = cacheStatusListener;
            // The identity check stops a map from being merged into itself when the registered map
            // is already current.
            if (erasePrevious && null != currentCache && newCache != currentCache) {
                newCache.mergeFrom(currentCache);
            }
            currentCache = newCache;
        }
        currentFileName = fileName;
    }

    /**
     * Handles loader results. A merge-only load, sent by mergeAndDelete with MERGE_AND_DELETE,
     * goes to mergeLoaded; a normal load completes switchCache for the current file. Stale or
     * unrelated results are dropped.
     */
    public class AudioCacheLoaderReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.AudioCacheLoader.broadcast.LOADED".equals(action)) {
                String loadedFileName = intent.getStringExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.FILENAME");
                if (null != loadedFileName && loadedFileName.length() > 0) {
                    // A merge-only load never becomes the current file name; mergeLoaded folds its
                    // entries in and removes it.
                    if (intent.getBooleanExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.MERGE_AND_DELETE", false)) {
                        // merge it into the current cache and remove it
                        if (mergeLoaded(loadedFileName)) {
                            lastChangeTime = System.currentTimeMillis();
                            broadcastLoaded(loadedFileName);
                        }
                        return;
                    }
                    // current cache
                    if (loadedFileName.equals(currentFileName)) {
                        // If nothing is registered under the name, switchCache makes a fresh map
                        // and calls loadCache. That call returns at once, because loadingFileName
                        // still equals this name until it is cleared below, so the load does not
                        // loop.
                        switchCache(loadedFileName, true);
                        if (loadedFileName.equals(queuedFileName)) {
                            queuedFileName = "";
                        }
                        // Marked as changed so that the merged result is written by the next
                        // saveIfChanged.
                        lastChangeTime = System.currentTimeMillis();
                        broadcastLoaded(loadedFileName);
                        loadingFileName = "";
                    }
                }
            } else if ("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
                // make sure it's not a loader from earlier
                String savedFileName = intent.getStringExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.FILENAME");
                // A cancel only counts for the load in flight.
                if (null == savedFileName || !savedFileName.equals(loadingFileName)) return;
                broadcastCancelled(savedFileName);
                loadingFileName = "";
            } else if ("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.AudioCacheLoader.broadcast.FILE_NOT_FOUND".equals(action)) {
                String savedFileName = intent.getStringExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.FILENAME");
                boolean mergingOnly = intent.getBooleanExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.MERGE_AND_DELETE", false);
                // A missing merge source is flagged, so mergeAndDelete never asks for it again.
                if (mergingOnly) {
                    // we'll remember if it wasn't found so we don't look again
                    markNotFound(AudioCacheService.this, savedFileName);
                    return;
                }
                // make sure it's not a loader from earlier
                if (null != savedFileName && savedFileName.equals(loadingFileName)) {
                    broadcastError();
                    loadingFileName = "";
                }
            } else if ("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.AudioCacheLoader.broadcast.ERROR".equals(action)) {
                String savedFileName = intent.getStringExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.FILENAME");
                boolean mergingOnly = intent.getBooleanExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.MERGE_AND_DELETE", false);
                // Errors from merge-only loads are dropped without flagging, so a later
                // mergeAndDelete tries that name again.
                if (mergingOnly) {
                    return;
                }
                if (null == savedFileName || !savedFileName.equals(loadingFileName)) return;
                broadcastError();
                loadingFileName = "";
            }
        }
    }

    /**
     * Merges a loaded side cache into the current one. The loaded map, found in the registry,
     * receives the current entries and then becomes currentCache under currentFileName. Its file
     * is then deleted in the background and flagged as not found, and its registry entry is
     * removed. Example: the current file is "b" and mergeAndDelete("a") runs; the map of "a" takes
     * the entries of "b", is saved later as "b", and "a" disappears. Returns false if the name is
     * empty or current, or if no map is registered under it.
     */
    private boolean mergeLoaded(String fileName) {
        if (null == fileName || fileName.length() <= 0) return false;
        if (fileName.equals(currentFileName)) return false;
        AudioCacheMap newCache = getCache(fileName);
        if (null == newCache) return false;
        if (null != newCache) {
            newCache.deleteListener = deleteListener;
            newCache.statusListener = cacheStatusListener;
            if (newCache != currentCache) {
                if (null != currentCache) {
                    newCache.mergeFrom(currentCache);
                }
                currentCache = newCache;
            }
            // Registered under the current name, so getCache(currentFileName) and a later save use
            // the adopted map.
            registerCache(currentFileName, currentCache);
        }
        // delete the file we just loaded
        File file = getFileStreamPath(fileName);
        String outFile = file.getAbsolutePath();
        if (file.exists()) {
            // The delete result is ignored; the not-found flag below stops a second merge either
            // way.
            FileDeleteTask fileDeleteTask = new FileDeleteTask(deleted -> { });
            fileDeleteTask.execute(outFile);
        }
        markNotFound(AudioCacheService.this, fileName);
        // remove from the registry, if its there
        if (null != fileName && fileName.length() > 0) {
            if (null != cacheRegistry) {
                cacheRegistry.remove(fileName);
            }
        }
        return true;
    }

    /**
     * Mirrors FileDownloader progress into the map and the notification. A broadcast counts as
     * this cache's when its AUDIO_CACHE_FILENAME matches currentFileName, or when the current map
     * already has an entry for the uri.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String cacheFileName = intent.getStringExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.AUDIO_CACHE_FILENAME");
            boolean isCurrentCache = (null != cacheFileName && cacheFileName.equals(currentFileName));
            if ("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
                String fromUri = intent.getStringExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.FROM_URI");
                if (null == fromUri || fromUri.length() <= 0) return;
                // only handle downloads that are in the queue for this cache
                if (!isCurrentCache && !currentCache.hasEntry(fromUri)) return;
                String toPath = intent.getStringExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.TO_PATH");

                currentCache.setStatus(fromUri, CacheItem.CacheState.DOWNLOADING);
                // The uri is recorded as pending, but pendingCount does not rise here; the
                // download call that started it already counted it.
                addPending(fromUri);
                Intent statusIntent = new Intent();
                statusIntent.setAction("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.AudioCache.broadcast.DOWNLOADING");
                statusIntent.addCategory(Intent.CATEGORY_DEFAULT);

                // broadcast the change
                statusIntent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.FROM_URI", fromUri);
                statusIntent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.TO_PATH", toPath);
                broadcastManager.sendBroadcast(statusIntent);
            }
            if ("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
                String fromUri = intent.getStringExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.FROM_URI");
                if (null == fromUri || fromUri.length() <= 0) return;
                String toPath = intent.getStringExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.TO_PATH");

                // only update this cache for downloads that are in its queue
                if (isCurrentCache || currentCache.hasEntry(fromUri)) {
                    currentCache.setCached(fromUri, true);
                    currentCache.setStatus(fromUri, CacheItem.CacheState.DOWNLOADED);
                    if (intent.getBooleanExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.AUTOPLAY", false)) {
                        PendingIntent pendingIntent = intent.getParcelableExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.AUTOPLAY_INTENT");
                        if (null != pendingIntent) {
                            try {
                                pendingIntent.send();
                            } catch (PendingIntent.CanceledException e) { }
                        }
                    }
                    // Read before removePendingDownload, because removing the last uri sets the
                    // set to null and isPending would then report false.
                    boolean wasPending = (isCurrentCache || isPending(fromUri));
                    removePendingDownload(fromUri);
                    broadcastDownloaded(fromUri, toPath);
                    // Only a counted download lowers pendingCount, so a DOWNLOADED for an
                    // uncounted uri cannot take the count below what is open.
                    if (wasPending) {
                        finishPending();
                    }
                }
                // A download tagged with another cache file is recorded in that file by
                // AudioCacheUpdater, even if the current map was updated above as well.
                if (!isCurrentCache) {
                    updateDownloaded(cacheFileName, fromUri, toPath, intent);
                }
            } else if ("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.FileDownloader.broadcast.PROGRESS".equals(action)) {
                String fromUri = intent.getStringExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.FROM_URI");
                if (null == fromUri || fromUri.length() <= 0) return;
                // only handle downloads that are in the queue for this cache
                if (!isCurrentCache && !currentCache.hasEntry(fromUri)) return;

                // Both values default to 0 when the extra is missing and are cast to int for the
                // progress bar.
                long progressBytes = intent.getLongExtra(
                        "com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.PROGRESS_BYTES", 0);
                long totalBytes = intent.getLongExtra(
                        "com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.TOTAL_BYTES", 0);
                String toPath = intent.getStringExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.TO_PATH");
                // The notification text is the file name part of the path. For example,
                // "/data/files/audio/a.mp3" gives "a.mp3"; a backslash is tried only when the path
                // has no '/'.
                String task;
                if (null != toPath) {
                    task = toPath;
                    int pos;
                    if ((pos = task.lastIndexOf('/')) >= 0 ||
                            (pos = task.lastIndexOf('\\')) >= 0) {
                        task = task.substring(pos + 1);
                    }
                } else {
                    task = "";
                }
                Notification notification = getNotificationBuilder()
                        .setContentText(task)
                        .setProgress((int)totalBytes, (int)progressBytes, false)
                        .build();
                // Uses the foreground notification's id, so the progress replaces the ongoing
                // notification instead of adding one.
                notificationManager.notify(R.id.audio_download_notification, notification);
            } else if ("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.FileDownloader.broadcast.CANCELLED".equals(action)) {
                String fromUri = intent.getStringExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.FROM_URI");
                if (null == fromUri || fromUri.length() <= 0) return;
                // only handle downloads that are in the queue for this cache
                if (!isCurrentCache && !currentCache.hasEntry(fromUri)) {
                    if (isPending(fromUri)) {
                        removePendingDownload(fromUri);
                        finishPending();
                    }
                    return;
                }

                // Only CANCELLED is set on the map; no CANCELLED broadcast is sent for downloads.
                currentCache.setStatus(fromUri, CacheItem.CacheState.CANCELLED);
                if (isCurrentCache || isPending(fromUri)) {
                    removePendingDownload(fromUri);
                    finishPending();
                }
            } else if ("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.FileDownloader.broadcast.ERROR".equals(action)) {
                String fromUri = intent.getStringExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.FROM_URI");
                if (null == fromUri || fromUri.length() <= 0) return;
                // only handle downloads that are in the queue for this cache
                if (!isCurrentCache && !currentCache.hasEntry(fromUri)) {
                    if (isPending(fromUri)) {
                        removePendingDownload(fromUri);
                        finishPending();
                    }
                    return;
                }

                currentCache.setStatus(fromUri, CacheItem.CacheState.ERROR);
                // With a message, the ERROR broadcast carries the text and the uri in FILE;
                // without one, broadcastError sends FILE as an empty string.
                String errorMessage = intent.getStringExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.ERROR_MESSAGE");
                if (null != errorMessage && errorMessage.length() > 0) {
                    Intent statusIntent = new Intent();
                    statusIntent.setAction("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.AudioCache.broadcast.ERROR");
                    statusIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    statusIntent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.ERROR_MESSAGE", errorMessage).putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.FILE", fromUri);
                    broadcastManager.sendBroadcast(statusIntent);
                } else {
                    broadcastError();
                }
                if (isCurrentCache || isPending(fromUri)) {
                    removePendingDownload(fromUri);
                    finishPending();
                }
            }
        }
    }

    /**
     * Handles the results of updateDownloaded. Success fires the autoplay intent and broadcasts
     * DOWNLOADED; every outcome frees the uri's pending slot if it holds one.
     */
    public class AudioCacheUpdaterReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.AudioCacheUpdater.broadcast.SAVED".equals(action)) {
                String afileKey = intent.getStringExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.KEY");
                if (null == afileKey || afileKey.length() <= 0) return;
                String outFile = intent.getStringExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.PATH");
                if (intent.getBooleanExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.AUTOPLAY", false)) {
                    PendingIntent pendingIntent = intent.getParcelableExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.AUTOPLAY_INTENT");
                    if (null != pendingIntent) {
                        try {
                            pendingIntent.send();
                        } catch (PendingIntent.CanceledException e) {}
                    }
                }
                // DOWNLOADED is broadcast on both branches; only the pending bookkeeping differs.
                if (isPending(afileKey)) {
                    removePendingDownload(afileKey);
                    broadcastDownloaded(afileKey, outFile);
                    finishPending();
                } else {
                    broadcastDownloaded(afileKey, outFile);
                }
            } else if ("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.AudioCacheUpdater.broadcast.CANCELLED".equals(action)) {
                String afileKey = intent.getStringExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.KEY");
                if (null == afileKey || afileKey.length() <= 0) return;
                if (isPending(afileKey)) {
                    removePendingDownload(afileKey);
                    finishPending();
                }
            } else if ("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.AudioCacheUpdater.broadcast.ERROR".equals(action)) {
                String afileKey = intent.getStringExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.KEY");
                if (null == afileKey || afileKey.length() <= 0) return;
                if (isPending(afileKey)) {
                    removePendingDownload(afileKey);
                    finishPending();
                }
            }
        }
    }

    /**
     * Built on first use on the "audio_cache" channel, which onCreate creates on Android O and
     * later. It is ongoing and alerts only once, so progress updates make no sound.
     */
    private NotificationCompat.Builder getNotificationBuilder() {
        if (null == notificationBuilder) {
            notificationBuilder =
                    new NotificationCompat.Builder(getApplicationContext(),
                            "audio_cache")
                    .setContentTitle(getString(R.string.status_downloading))
                    .setCategory(NotificationCompat.CATEGORY_SERVICE)
                    .setSmallIcon(android.R.drawable.stat_sys_download)
                    .setTicker("")
                    .setOnlyAlertOnce(true)
                    .setOngoing(true)
                    .setShowWhen(false);
        }
        return notificationBuilder;
    }

    /**
     * Sets the set to null once it is empty, which keeps isPending cheap and lets addPending start
     * a new set.
     */
    private void removePendingDownload(String fromUri) {
        if (null != pendingDownloads) {
            pendingDownloads.remove(fromUri);
            if (pendingDownloads.isEmpty()) {
                pendingDownloads = null;
            }
        }
    }

    /**
     * When the last open request ends, the map is saved once rather than after each download, and
     * the service leaves the foreground state, removing its notification. Example: two downloads
     * make the count 2; the first end gives 1 and nothing else, the second gives 0, a save if
     * changed, and stopForeground. Clamping at zero keeps extra calls from driving the count
     * negative.
     */
    private void finishPending() {
        pendingCount -= 1;
        if (pendingCount <= 0) {
            pendingCount = 0;
            // save on the last download to write the cache only once
            saveIfChanged();
            stopForeground(true);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind returns a new ServiceBinder wrapping this instance, so clients call the public
        // methods directly.
        return new ServiceBinder<AudioCacheService>(this);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // return true so that onRebind gets called
        return true;
    }

    /**
     * Sets up what the constructor cannot: the helper classes, the broadcast manager, the
     * notification channel, a usable map with its listener, and the four receivers. Receivers are
     * only created when missing, so each is registered once.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        NetworkState.init(this);
        AudioCacheMap.init(this);

        broadcastManager = LocalBroadcastManager.getInstance(this);

        notificationManager =
                (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

        // Notification channels exist only from Android O; on older versions the builder's channel
        // id is not used.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel defaultChannel;
            defaultChannel = new NotificationChannel(
                    "audio_cache",
                    getString(R.string.audio_manager_notification_channel),
                    NotificationManager.IMPORTANCE_LOW);
            defaultChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            defaultChannel.setShowBadge(false);
            defaultChannel.enableLights(false);
            defaultChannel.enableVibration(false);
            notificationManager.createNotificationChannel(defaultChannel);
        }

        // A null map, or the shared EMPTY one, is replaced so that writes never land in a map
        // other code also uses.
        if (null == currentCache || currentCache == AudioCacheMap.EMPTY) {
            currentCache = new AudioCacheMap(defaultCacheSize(), deleteListener);
        }
        // Attached here because the constructor's map has no listener and broadcastManager exists
        // only from this point.
        currentCache.statusListener = cacheStatusListener;

        // register for updates
        if (null == downloaderReceiver) {

            IntentFilter filter =
                    new IntentFilter("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.FileDownloader.broadcast.DOWNLOADING");
            filter.addAction("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.FileDownloader.broadcast.PROGRESS");
            filter.addAction("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            downloaderReceiver = new FileDownloaderReceiver();
            if (null != downloaderReceiver) {
                broadcastManager.registerReceiver(downloaderReceiver, filter);
            }
        }

        // AudioCacheSaver
        if (saverReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.AudioCacheSaver.broadcast.SAVED");
            filter.addAction("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.AudioCacheSaver.broadcast.CANCELLED");
            filter.addAction("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.AudioCacheSaver.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            saverReceiver = new AudioCacheSaverReceiver();
            if (null != saverReceiver) {
                broadcastManager.registerReceiver(saverReceiver, filter);
                // No save or load can be in flight for a newly registered receiver, so the names
                // are reset.
                savingFileName = "";
            }
        }

        // AudioCacheLoader
        if (loaderReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.AudioCacheLoader.broadcast.LOADED");
            filter.addAction("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.AudioCacheLoader.broadcast.FILE_NOT_FOUND");
            filter.addAction("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.AudioCacheLoader.broadcast.CANCELLED");
            filter.addAction("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.AudioCacheLoader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            loaderReceiver = new AudioCacheLoaderReceiver();
            if (null != loaderReceiver) {
                broadcastManager.registerReceiver(loaderReceiver, filter);
                loadingFileName = "";
            }
        }

        // AudioCacheUpdater
        if (updaterReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.AudioCacheUpdater.broadcast.SAVED");
            filter.addAction("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.AudioCacheUpdater.broadcast.CANCELLED");
            filter.addAction("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.AudioCacheUpdater.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            updaterReceiver = new AudioCacheUpdaterReceiver();
            if (null != updaterReceiver) {
                broadcastManager.registerReceiver(updaterReceiver, filter);
            }
        }

    }

    /**
     * The receivers are unregistered before saveIfChanged, so the saver's SAVED broadcast for this
     * last save is no longer handled by this instance.
     */
    @Override
    public void onDestroy() {
        if (null != downloaderReceiver) {
            broadcastManager.unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }
        if (null != saverReceiver) {
            broadcastManager.unregisterReceiver(saverReceiver);
            saverReceiver = null;
            savingFileName = "";
        }
        if (null != loaderReceiver) {
            broadcastManager.unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loadingFileName = "";
        }
        if (null != updaterReceiver) {
            broadcastManager.unregisterReceiver(updaterReceiver);
            updaterReceiver = null;
        }
        saveIfChanged();
        // The listeners are cleared so the map can no longer call back into this service once it
        // is destroyed.
        if (null != currentCache) {
            currentCache.statusListener = null;
            currentCache.deleteListener = null;
        }
        currentCache = null;
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    /**
     * Every action returns START_NOT_STICKY, so the system does not restart the service on its own
     * after killing it. START and SET_ITEM only get the service running.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        String action = intent.getAction();
        if (action.equals("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.AudioCache.action.START")) {

        } else if (action.equals("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.AudioCache.action.SAVE_CACHE")) {
            String fileName = intent.getStringExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.FILENAME");
            // An empty name falls back to the current file; if both are empty, startSaver returns
            // without doing anything.
            if (null == fileName || fileName.length() == 0) {
                if (null != currentFileName && currentFileName.length() > 0) {
                    fileName = currentFileName;
                }
            }
            // With ONLY_IF_CHANGED, the save happens only when a status change is newer than the
            // last completed save.
            if (intent.getBooleanExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.ONLY_IF_CHANGED", false)) {
                if (isChanged()) {
                    saveFile(fileName);
                }
            } else {
                saveFile(fileName);
            }
            return Service.START_NOT_STICKY;
        } else if (action.equals("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.AudioCache.action.LOAD_CACHE")) {
            // Same fallback to currentFileName as for saving; loadCache ignores an empty name.
            String fileName = intent.getStringExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.FILENAME");
            if (null == fileName || fileName.length() == 0) {
                if (null != currentFileName && currentFileName.length() > 0) {
                    fileName = currentFileName;
                }
            }
            loadCache(fileName);
            return Service.START_NOT_STICKY;
        } else if (action.equals("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.AudioCache.action.SET_ITEM")) {

            return Service.START_NOT_STICKY;
        } else if (action.equals("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.AudioCache.action.DOWNLOAD")) {
            // OVERWRITE decides whether an existing cached file is ignored; the AUTOPLAY flag and
            // intent are passed on to the downloader.
            String fromUri = intent.getStringExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.FROM_URI");
            boolean forceDownload = intent.getBooleanExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.OVERWRITE", false);
            boolean autoPlay = intent.getBooleanExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.AUTOPLAY",false);
            PendingIntent pendingIntent = intent.getParcelableExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.AUTOPLAY_INTENT");

            download(fromUri, forceDownload, autoPlay, pendingIntent);
            return Service.START_NOT_STICKY;
        } else if (action.equals("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.AudioCache.action.DELETE")) {
            String fromUri = intent.getStringExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.FROM_URI");
            deleteCachedFile(fromUri);
            return Service.START_NOT_STICKY;
        }

        return Service.START_NOT_STICKY;
    }

    /**
     * Registers the current map under the current name and saves it under that name.
     */
    private void saveCurrent() {
        registerCache(currentFileName, currentCache);
        saveFile(currentFileName);
    }

    /**
     * Strictly greater, so a change stamped at the same millisecond as the save start counts as
     * saved.
     */
    private boolean isChanged() {
        return (lastChangeTime > lastSaveTime);
    }

    /**
     * Always saves the current map under the current name, and does nothing while no change is
     * newer than the last save.
     */
    private void saveIfChanged() {
        if (isChanged()) {
            long saveTime = System.currentTimeMillis();
            startSaver(currentFileName, currentCache);
        }
    }

    /**
     * Saves the current map under the given name, whatever name the map is current under.
     */
    private void saveFile(String fromName) {
        startSaver(fromName, currentCache);
    }

    /**
     * Starts AudioCacheLoader for a name, with startService rather than as a foreground service. A
     * repeat request for the name being loaded is ignored, while a different name replaces
     * loadingFileName, so the earlier load's CANCELLED and ERROR broadcasts are then ignored.
     */
    final void loadCache(String fileName) {

        if (null == fileName || fileName.length() <= 0) return;
        if (fileName.equals(loadingFileName)) return;

        Intent serviceIntent = new Intent(AudioCacheService.this, AudioCacheLoader.class);
        serviceIntent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.FILENAME", fileName);
        loadingFileName = fileName;
        startService(serviceIntent);
        if (fileName.equals(queuedFileName)) {
            queuedFileName = "";
        }
    }

    @Override
    public final void setProgress2(String uri, int progress) {
        if (null != currentCache) {
            currentCache.setProgress(uri, progress);
        }
    }

    @Override
    public final void setProgressWithStatus(String uri, int progress, CacheItem.CacheState state) {
        if (null != currentCache) {
            currentCache.setProgressAndStatus(uri, progress, state);
        }
    }

    @Override
    public final void setStatus(String uri, CacheItem.CacheState state) {
        if (null != currentCache) {
            currentCache.setStatus(uri, state);
        }
    }

    /**
     * The remaining broadcast helpers build local intents in CATEGORY_DEFAULT with the action and
     * extras listeners read.
     */
    final void broadcastDownloaded(String fromUri, String toPath) {
        Intent statusIntent = new Intent();
        statusIntent.setAction("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.AudioCache.broadcast.DOWNLOADED");
        statusIntent.addCategory(Intent.CATEGORY_DEFAULT);

        // broadcast the change
        statusIntent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.FROM_URI", fromUri);
        statusIntent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.TO_PATH", toPath);
        broadcastManager.sendBroadcast(statusIntent);
    }

    /**
     * Sent after a normal load and after a merge, each time with the loaded file's name.
     */
    final void broadcastLoaded(String fileName) {
        Intent statusIntent = new Intent();
        statusIntent.setAction("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.AudioCache.broadcast.LOADED");
        statusIntent.addCategory(Intent.CATEGORY_DEFAULT);

        // broadcast the change
        statusIntent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.FILENAME", fileName);
        broadcastManager.sendBroadcast(statusIntent);
    }

    final void broadcastCancelled(String fileName) {
        Intent statusIntent = new Intent();
        statusIntent.setAction("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.AudioCache.broadcast.CANCELLED");
        statusIntent.addCategory(Intent.CATEGORY_DEFAULT);

        // broadcast the change
        statusIntent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.FILENAME", fileName);
        broadcastManager.sendBroadcast(statusIntent);
    }

    /**
     * The FILE extra is empty here, unlike the downloader error path, which carries the uri in
     * it.
     */
    final void broadcastError() {
        Intent statusIntent = new Intent();
        statusIntent.setAction("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.AudioCache.broadcast.ERROR");
        statusIntent.addCategory(Intent.CATEGORY_DEFAULT);

        // broadcast the change
        statusIntent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.FILE", "");
        broadcastManager.sendBroadcast(statusIntent);
    }

    /**
     * The first argument goes into FILE and the second into ERROR_MESSAGE. Callers pass the uri
     * first and the message text second, so listeners get the uri in FILE as on the downloader
     * error path.
     */
    final void broadcastErrorMessage(String errorMessage, String errorFileName) {
        Intent statusIntent = new Intent();
        statusIntent.setAction("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.AudioCache.broadcast.ERROR");
        statusIntent.addCategory(Intent.CATEGORY_DEFAULT);

        // broadcast the change
        statusIntent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.ERROR_MESSAGE", errorFileName);
        statusIntent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.FILE", errorMessage);
        broadcastManager.sendBroadcast(statusIntent);
    }

    /**
     * Pinning sets the cached flag of the item.
     */
    public final void setPinned(String uri, boolean pinned) {
        if (null != currentCache) {
            currentCache.setCached(uri, pinned);
        }
    }

    /**
     * Starts or short-cuts a download. A uri that is already pending returns true without counting
     * again. Otherwise the foreground count rises by one and is lowered at once when the file is
     * already on disk or nothing can start; a started download leaves it for the downloader
     * receiver. Returns true if the uri is pending, cached, or started, and false when there is no
     * map, the uri is empty, or no network is reported.
     */
    public final boolean download(String uri, boolean overwrite, boolean autoPlay, PendingIntent pendingIntent) {
        if (isPending(uri)) return true;

        showForegroundNotification(getNotificationBuilder()
                .setContentText("")
                .build());

        if (null != currentCache && null != uri && uri.length() > 0) {
            // already downloaded?
            if (!overwrite && currentCache.isFileCached(uri)) {
                // check if the file doesn't exist because it might have been deleted
                String outFile = currentCache.getFilePath(uri);
                if (new File(outFile).exists()) {
                    currentCache.setStatus(uri, CacheItem.CacheState.READY);
                    broadcastAlreadyCached(uri, outFile);
                    finishPending();
                    return true;
                }
            }
            if (NetworkState.isAvailable())
            {
                // QUEUED is set before the downloader starts; its DOWNLOADING broadcast moves the
                // item on later.
                currentCache.setStatus(uri, CacheItem.CacheState.QUEUED);

                // mkdirs returns false when the directory already exists, which is fine here.
                File cacheDirectory = new File(currentCache.getDirectory());
                cacheDirectory.mkdirs();
                // A new path is made and stored on the item, and TO_PATH below reads it back from
                // the map.
                String outFile = (currentCache.newFilePath(uri));
                currentCache.setFilePath(uri, outFile);
                Intent serviceIntent = new Intent(AudioCacheService.this, FileDownloader.class);
                serviceIntent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.FROM_URI", uri);
                serviceIntent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.TO_PATH",
                        currentCache.getFilePath(uri));
                serviceIntent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.ACCEPT_HEADER", "audio/*");
                serviceIntent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.AUTOPLAY", autoPlay);
                // The cache file name lets receivers send the result back to the right cache if
                // the service switches files before the download ends.
                serviceIntent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.AUDIO_CACHE_FILENAME", currentFileName);
                serviceIntent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.TIMESTAMP", System.currentTimeMillis());
                if (null != pendingIntent) {
                    serviceIntent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.AUTOPLAY_INTENT", pendingIntent);
                }
                // The downloader is always told OVERWRITE false; the caller's overwrite flag only
                // decides whether the cached-file check above is skipped.
                serviceIntent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.OVERWRITE", false);
                // Responses typed text/html are rejected, for example an HTML page served in place
                // of the audio file.
                ArrayList<String> htmlTypes = new ArrayList<>();
                htmlTypes.add("text/html");
                serviceIntent.putStringArrayListExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.UNACCEPTABLE_MIME_TYPES",
                        htmlTypes);
                startService(serviceIntent);
                // Added after the start request; the receivers remove it when the outcome arrives.
                addPending(uri);
                return true;
            }
        }
        // Balances the increment from showForegroundNotification when the download could not be
        // started.
        finishPending();
        return false;
    }

    public final String getCacheDirectory() {
        if (null != currentCache) {
            return currentCache.getDirectory();
        }
        return "";
    }

    /**
     * Queues a plain download: no overwrite, no autoplay.
     */
    public final boolean enqueueDownload(String uri) {
        return download(uri, false, false, null);
    }

    /**
     * Only QUEUED or DOWNLOADING items are cancelled. The downloader answers with a CANCELLED
     * broadcast, which sets the state and frees the pending slot.
     */
    public final void cancelDownload(String uri) {
        if (null != currentCache && null != uri && uri.length() > 0) {
            // only queued or running downloads can be cancelled
            CacheItem.CacheState state = currentCache.getStatus(uri);
            if (state == CacheItem.CacheState.QUEUED ||
                    state == CacheItem.CacheState.DOWNLOADING) {

                // halt the download
                Intent serviceIntent = new Intent("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.FileDownloader.action.CANCEL");
                serviceIntent.setClass(getApplicationContext(), FileDownloader.class);
                serviceIntent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.FROM_URI", uri);
                serviceIntent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.TIMESTAMP", System.currentTimeMillis());
                serviceIntent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.AUDIO_CACHE_FILENAME", currentFileName);
                startService(serviceIntent);
            }
        }
    }

    /**
     * Removes a cached file and marks the item READY and not cached. Returns true for any cached
     * item, even when its path is empty or the file is already gone; returns false when no network
     * is reported or the item is not cached.
     */
    public final boolean deleteCachedFile(String uri) {
        if (null != currentCache && null != uri && uri.length() > 0) {
            if (!NetworkState.isAvailable()) return false;

            // already downloaded?
            if (currentCache.isFileCached(uri)) {
                final String outFile = currentCache.getFilePath(uri);
                if (null != outFile && outFile.length() > 0) {
                    if (new File(outFile).exists()) {
                        // delete the file in the background
                        FileDeleteTask fileDeleteTask = new FileDeleteTask(deleted -> {
                            if (deleted) {
                                currentCache.setCached(uri, false);
                                currentCache.setStatus(uri, CacheItem.CacheState.READY);
                                broadcastDeleted(uri, outFile);
                            } else {
                                broadcastErrorMessage(uri,
                                        getString(R.string.unable_to_delete_file, outFile));
                            }
                        });
                        fileDeleteTask.execute(outFile);
                    } else {
                        // The file is already gone, so only the map is updated and no DELETED
                        // broadcast is sent.
                        currentCache.setCached(uri, false);
                        currentCache.setStatus(uri, CacheItem.CacheState.READY);
                    }
                }
                return true;
            }
        }
        return false;
    }

    final void broadcastDeleted(String fromUri, String toPath) {
        Intent statusIntent = new Intent();
        statusIntent.setAction("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.AudioCache.broadcast.DELETED");
        statusIntent.addCategory(Intent.CATEGORY_DEFAULT);

        // broadcast the change
        statusIntent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.FROM_URI", fromUri);
        statusIntent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.TO_PATH", toPath);
        broadcastManager.sendBroadcast(statusIntent);
    }

    private void broadcastAlreadyCached(String fromUri, String toPath) {
        Intent statusIntent = new Intent();
        statusIntent.setAction("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.AudioCache.broadcast.ALREADY_IN_CACHE");
        statusIntent.addCategory(Intent.CATEGORY_DEFAULT);

        // broadcast the change
        statusIntent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.FROM_URI", fromUri);
        statusIntent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.TO_PATH", toPath);
        broadcastManager.sendBroadcast(statusIntent);
    }

    /**
     * These getters read from the current map and give empty answers (an empty item, false or "")
     * once the map is null.
     */
    public final CacheItem getItem(String uri) {
        if (null != currentCache) {
            return currentCache.getItem(uri);
        }
        return CacheItem.empty();
    }

    public final boolean hasEntry(String uri) {
        if (null != currentCache) {
            return currentCache.hasEntry(uri);
        }
        return false;
    }

    public final boolean isFileCached(String uri) {
        if (null != currentCache) {
            return currentCache.isFileCached(uri);
        }
        return false;
    }

    public final String getFilePath(String uri) {
        if (null != currentCache) {
            return currentCache.getFilePath(uri);
        }
        return "";
    }

    public final String getKey(String path) {
        if (null != currentCache) {
            return currentCache.getKey(path);
        }
        return "";
    }

    /**
     * Makes the named file current. The same name does nothing. With a named file already current,
     * it is saved first, and the new map does not take its entries (erasePrevious false). With no
     * current name, its entries are carried into the new map (true), so downloads made before any
     * switch are kept.
     */
    @Override
    public final void switchTo(String fileName) {

        if (fileName.length() <= 0) return;

        // try to do nothing first and only
        // if we have to make changes
        if (null != currentCache) {
            if (fileName.equals(currentFileName)) {
                // no change
                return;
            }
            if (null != currentFileName && currentFileName.length() > 0) {
                // save current
                saveCurrent();
                switchCache(fileName, false);
                return;
            }
        }
        switchCache(fileName, true);
    }

    /**
     * Asks the loader for a merge-only load of another cache file; the loader receiver and
     * mergeLoaded do the rest. Names flagged as not found and the current name are skipped.
     */
    @Override
    public final void mergeAndDelete(String fileName) {
        if (fileName.length() <= 0) return;
        if (isNotFound(this, fileName)) return;
        // this one is current, do nothing
        if (fileName.equals(currentFileName)) return;

        // try to load just this one so we can get it's list of downloads
        // to merge into the current one, and delete
        Intent serviceIntent = new Intent(AudioCacheService.this, AudioCacheLoader.class);
        serviceIntent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.FILENAME", fileName);
        serviceIntent.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.MERGE_AND_DELETE", true);
        // startService is used here, while saves start as foreground services.
        startService(serviceIntent);
    }

    /**
     * False for a null uri and whenever the set is null, that is, when nothing is pending.
     */
    final boolean isPending(String uri) {
        return (null != pendingDownloads) && (null != uri) && pendingDownloads.contains(uri);
    }

    /**
     * ArraySet ignores a uri that is already present, so a repeated DOWNLOADING broadcast adds
     * nothing.
     */
    private void addPending(String uri) {
        if (null == pendingDownloads) {
            pendingDownloads = new ArraySet<String>();
        }
        pendingDownloads.add(uri);
    }
}
