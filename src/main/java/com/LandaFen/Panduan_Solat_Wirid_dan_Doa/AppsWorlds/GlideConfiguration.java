package com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds;

import com.bumptech.glide.f_2;

public class GlideConfiguration implements com.bumptech.glide.d.a_2 {

    @Override
    public final void a(f_2 builder) {
        // Overwrites any earlier value of g with PREFER_ARGB_8888.
        builder.g = com.bumptech.glide.load.a_2.PREFER_ARGB_8888;
    }

}
