package com.duanqu.qupaiui.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/** The screen's size and density, read once at start-up. */
public class MySystemParams {

    private static final MySystemParams INSTANCE = new MySystemParams();

    public int screenWidth;
    public int screenHeight;
    public float density = 1f;
    public int densityDpi = DisplayMetrics.DENSITY_DEFAULT;

    private MySystemParams() {
    }

    public static MySystemParams getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidth = Math.min(dm.widthPixels, dm.heightPixels);
        screenHeight = Math.max(dm.widthPixels, dm.heightPixels);
        density = dm.density;
        densityDpi = dm.densityDpi;
    }
}
