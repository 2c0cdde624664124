package com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Marks a finished download in a records file that is not the current one: KEY is downloaded to
 * PATH. Answers SAVED or ERROR with the request's extras. It runs in the foreground, as it is
 * started.
 */
public class AudioCacheUpdater extends IntentService {

    public AudioCacheUpdater() {
        super("AudioCacheUpdater");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AudioCacheSaver.startForegroundNotification(this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String fileName = intent.getStringExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.AUDIO_CACHE_FILENAME");
        String key = intent.getStringExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.KEY");
        String path = intent.getStringExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.PATH");
        Intent result = new Intent();
        result.addCategory(Intent.CATEGORY_DEFAULT);
        result.putExtras(intent);
        try {
            // A records file still open in AudioCacheService is updated there, so both agree.
            AudioCacheMap cache = AudioCacheService.getCache(fileName);
            if (null == cache) {
                try {
                    cache = AudioCacheLoader.read(this, fileName);
                } catch (FileNotFoundException e) {
                    cache = new AudioCacheMap(AudioCacheService.defaultCacheSize(), null);
                }
            }
            cache.setCached(key, true);
            cache.setFilePath(key, path);
            cache.setStatus(key, CacheItem.CacheState.DOWNLOADED);
            AudioCacheSaver.write(this, fileName, cache);
            result.setAction("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.AudioCacheUpdater.broadcast.SAVED");
        } catch (IOException | IllegalArgumentException e) {
            e.printStackTrace();
            result.setAction("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.AudioCacheUpdater.broadcast.ERROR");
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(result);
    }
}
