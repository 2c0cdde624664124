package com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Reads a download records file of the app's files, registers the map with AudioCacheService
 * under the file's name and answers LOADED, FILE_NOT_FOUND or ERROR. Loads run one at a time, in
 * the order asked.
 */
public class AudioCacheLoader extends IntentService {

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    static AudioCacheMap read(Context context, String fileName) throws IOException {
        AudioCacheMap cache = new AudioCacheMap(AudioCacheService.defaultCacheSize(), null);
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(context.openFileInput(fileName)))) {
            cache.read(in);
        }
        return cache;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String fileName = intent.getStringExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.FILENAME");
        Intent result = new Intent();
        result.addCategory(Intent.CATEGORY_DEFAULT);
        result.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.FILENAME", fileName);
        result.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.MERGE_AND_DELETE",
                intent.getBooleanExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.MERGE_AND_DELETE", false));
        try {
            AudioCacheService.registerCache(fileName, read(this, fileName));
            result.setAction("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.AudioCacheLoader.broadcast.LOADED");
        } catch (FileNotFoundException e) {
            result.setAction("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.AudioCacheLoader.broadcast.FILE_NOT_FOUND");
        } catch (IOException | IllegalArgumentException e) {
            e.printStackTrace();
            result.setAction("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.AudioCacheLoader.broadcast.ERROR");
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(result);
    }
}
