package com.talvorix.videochat.util;

import android.content.Context;

/**
 * Screen size in pixels.
 */
public class DensityUtil {

    /** Width of the screen in pixels. */
    public static int getWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** Height of the screen in pixels. */
    public static int getHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
