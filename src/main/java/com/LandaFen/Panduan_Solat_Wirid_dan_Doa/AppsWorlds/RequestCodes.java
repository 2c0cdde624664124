package com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds;

import java.util.concurrent.atomic.AtomicInteger;

/** Request codes for PendingIntents, a new one at each call so no two intents share one. */
public class RequestCodes {
    private static final AtomicInteger last = new AtomicInteger();

    public static int next() {
        return last.incrementAndGet();
    }
}
