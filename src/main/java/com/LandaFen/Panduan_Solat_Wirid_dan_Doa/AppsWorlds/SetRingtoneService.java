package com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds;

import android.app.IntentService;
import android.content.Intent;

/** Sets a track as the ringtone, notification or alarm sound (issue 5). */
public class SetRingtoneService extends IntentService {
    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    }
}
