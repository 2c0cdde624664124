package com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds;

import android.content.Context;
import android.webkit.URLUtil;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The download records: an entry per track uri, at most capacity of them. Past that the oldest
 * entry is dropped and its file deleted. The files lie in one directory, set by init.
 */
public class AudioCacheMap {

    /** Tells of a file the map deleted itself, and whether it went. */
    interface DeleteListener {
        void onDeleted(String uri, String file, boolean deleted);
    }

    static final AudioCacheMap EMPTY = new AudioCacheMap(0, null);

    private static File directory;

    AudioCacheOperations.StatusListener statusListener;
    DeleteListener deleteListener;
    private final Map<String, CacheItem> items;

    public AudioCacheMap(final int capacity, DeleteListener deleteListener) {
        this.deleteListener = deleteListener;
        items = new LinkedHashMap<String, CacheItem>() {
            @Override
            protected boolean removeEldestEntry(Map.Entry<String, CacheItem> eldest) {
                if (size() <= capacity) return false;
                deleteFile(eldest.getKey());
                return true;
            }
        };
    }

    /** The downloaded files go to the app's files, in "audio_cache". */
    static void init(Context context) {
        directory = new File(context.getFilesDir(), "audio_cache");
    }

    private void deleteFile(final String uri) {
        final String path = getFilePath(uri);
        if (!new File(path).exists()) return;
        new FileDeleteTask(deleted -> {
            if (null != deleteListener) {
                deleteListener.onDeleted(uri, path, deleted);
            }
        }).execute(path);
    }

    private CacheItem entry(String uri) {
        CacheItem item = items.get(uri);
        if (null == item) {
            item = new CacheItem();
            items.put(uri, item);
        }
        return item;
    }

    /** The other map's entries replace this one's under the same uri. */
    synchronized void mergeFrom(AudioCacheMap other) {
        synchronized (other) {
            items.putAll(other.items);
        }
    }

    synchronized boolean hasEntry(String uri) {
        return items.containsKey(uri);
    }

    synchronized CacheItem getItem(String uri) {
        CacheItem item = items.get(uri);
        return null != item ? item : CacheItem.empty();
    }

    synchronized CacheItem.CacheState getStatus(String uri) {
        return getItem(uri).state;
    }

    /** Adds the entry if missing; the status listener hears of each change. */
    synchronized void setStatus(String uri, CacheItem.CacheState state) {
        CacheItem item = entry(uri);
        if (item.state == state) return;
        item.state = state;
        if (null != statusListener) {
            statusListener.onStatusChanged(uri, state);
        }
    }

    synchronized void setCached(String uri, boolean cached) {
        entry(uri).pinned = cached;
    }

    synchronized boolean isFileCached(String uri) {
        return getItem(uri).pinned;
    }

    synchronized void setProgress(String uri, int progress) {
        entry(uri).progress = progress;
    }

    synchronized void setProgressAndStatus(String uri, int progress, CacheItem.CacheState state) {
        setProgress(uri, progress);
        setStatus(uri, state);
    }

    String getDirectory() {
        return directory.getPath();
    }

    /** A path in the directory named after the uri's file, so two uris get two paths. */
    String newFilePath(String uri) {
        return new File(directory, Integer.toHexString(uri.hashCode()) + "_" + URLUtil.guessFileName(uri, null, null)).getPath();
    }

    synchronized void setFilePath(String uri, String path) {
        entry(uri).fileName = new File(path).getName();
    }

    /** The file of an entry's uri, or of a file name in the directory; empty while it has none. */
    synchronized String getFilePath(String uriOrName) {
        CacheItem item = items.get(uriOrName);
        String name = null != item ? item.fileName : uriOrName;
        return name.isEmpty() ? "" : new File(directory, name).getPath();
    }

    /** The uri whose entry holds the file at path, or empty. */
    synchronized String getKey(String path) {
        String name = new File(path).getName();
        for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
            if (entry.getValue().fileName.equals(name)) return entry.getKey();
        }
        return "";
    }

    synchronized void write(DataOutputStream out) throws IOException {
        out.writeInt(items.size());
        for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
            CacheItem item = entry.getValue();
            out.writeUTF(entry.getKey());
            out.writeUTF(item.state.name());
            out.writeBoolean(item.pinned);
            out.writeUTF(item.fileName);
            out.writeInt(item.progress);
        }
    }

    synchronized void read(DataInputStream in) throws IOException {
        for (int count = in.readInt(); count > 0; count--) {
            CacheItem item = entry(in.readUTF());
            item.state = CacheItem.CacheState.valueOf(in.readUTF());
            item.pinned = in.readBoolean();
            item.fileName = in.readUTF();
            item.progress = in.readInt();
        }
    }
}
