package com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds;

import android.app.IntentService;
import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Writes the map AudioCacheService registered under a file name to that file of the app's files,
 * and answers SAVED or ERROR. It runs in the foreground, as it is started.
 */
public class AudioCacheSaver extends IntentService {

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    /** From O on, a service started for the foreground must show this at once. */
    static void startForegroundNotification(Service service) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification notification = new NotificationCompat.Builder(service, "audio_cache")
                    .setContentTitle(service.getString(R.string.status_saving_downloads))
                    .setSmallIcon(android.R.drawable.stat_sys_download)
                    .build();
            service.startForeground(R.id.audio_cache_notification, notification);
        }
    }

    static void write(Context context, String fileName, AudioCacheMap cache) throws IOException {
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(
                context.openFileOutput(fileName, Context.MODE_PRIVATE)))) {
            cache.write(out);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        startForegroundNotification(this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String fileName = intent.getStringExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.FILENAME");
        Intent result = new Intent("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.AudioCacheSaver.broadcast.ERROR");
        result.addCategory(Intent.CATEGORY_DEFAULT);
        result.putExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.extra.FILENAME", fileName);
        AudioCacheMap cache = AudioCacheService.getCache(fileName);
        if (null != cache) {
            try {
                write(this, fileName, cache);
                result.setAction("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.AudioCacheSaver.broadcast.SAVED");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(result);
    }
}
