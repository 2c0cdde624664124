package com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Sets a track as the ringtone, notification or alarm sound: copies it (a bundled asset, or a file
 * on the network) into the shared folder for that kind of sound on external storage, registered
 * with the media store (from Android 10 on, the media store makes the file), and makes it the
 * default through RingtoneManager. Then it sends the local broadcast RINGTONE_SET,
 * or ERROR when any step failed, carrying the request's extras.
 */
public class SetRingtoneService extends IntentService {
    private static final String PREFIX = "com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.SetRingtoneService.";

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String result = PREFIX + "RINGTONE_SET";
        try {
            setSound((AudioItem) intent.getParcelableExtra(PREFIX + "AUDIO_ITEM"), intent.getStringExtra(PREFIX + "AUDIO_FOLDER"),
                    intent.getIntExtra(PREFIX + "RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE));
        } catch (IOException | SecurityException e) {
            result = PREFIX + "ERROR";
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(result).putExtras(intent));
    }

    /** The type is one of RingtoneManager.TYPE_RINGTONE, TYPE_NOTIFICATION and TYPE_ALARM. */
    private void setSound(AudioItem item, String folder, int type) throws IOException {
        String directory = type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS
                : type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS : Environment.DIRECTORY_RINGTONES;
        String name = Uri.parse(item.uri).getLastPathSegment();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.TITLE, item.title);
        values.put(MediaStore.MediaColumns.MIME_TYPE, URLConnection.guessContentTypeFromName(name));
        values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
        values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
        values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
        values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
        Uri table = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        Uri sound;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // The media store makes the file in the shared folder and opens it for writing.
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory);
            sound = getContentResolver().insert(table, values);
            if (sound == null) {
                throw new IOException("The media store made no entry for " + name);
            }
            try (InputStream in = open(item, folder); OutputStream out = getContentResolver().openOutputStream(sound)) {
                copy(in, out);
            } catch (IOException e) {
                getContentResolver().delete(sound, null, null);
                throw e;
            }
        } else {
            File file = new File(Environment.getExternalStoragePublicDirectory(directory), name);
            file.getParentFile().mkdirs();
            try (InputStream in = open(item, folder); OutputStream out = new FileOutputStream(file)) {
                copy(in, out);
            }
            // A file registered before is registered again with the new values.
            values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
            getContentResolver().delete(table, MediaStore.MediaColumns.DATA + "=?", new String[]{file.getAbsolutePath()});
            sound = getContentResolver().insert(table, values);
            if (sound == null) {
                throw new IOException("The media store did not take " + file);
            }
        }
        RingtoneManager.setActualDefaultRingtoneUri(this, type, sound);
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
            out.write(buffer, 0, n);
        }
    }

    /** A bundled track is read from the playlist's asset folder, any other from its URL. */
    private InputStream open(AudioItem item, String folder) throws IOException {
        if (item.isAsset()) {
            return getAssets().open(folder != null && !"".equals(folder) ? folder + "/" + item.uri : item.uri);
        }
        return new URL(item.uri).openStream();
    }
}
