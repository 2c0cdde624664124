/*
 * A Glide module that makes Glide prefer ARGB_8888 when decoding images and adds no components of
 * its own.
 */
package com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;

public class GlideConfiguration implements com.bumptech.glide.module.GlideModule {

    @Override
    public final void applyOptions(Context context, GlideBuilder builder) {
        // Overwrites any earlier decode format with PREFER_ARGB_8888.
        builder.setDecodeFormat(com.bumptech.glide.load.DecodeFormat.PREFER_ARGB_8888);
    }

    /**
     * Left empty, so Glide's default components stay in place.
     */
    @Override
    public void registerComponents(Context context, Glide glide) {
    }

}
