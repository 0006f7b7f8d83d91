/*
 * Stand-in for the Google AdMob ad SDK (com.google.ads): a plain local replacement that lets the
 * project's ad code run. It fetches nothing from any network and shows no real ads.
 */
package com.google.ads;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * The size of a banner in dp; SMART_BANNER is as wide as the screen and 50 dp high.
 */
public class AdSize {

    public static final AdSize SMART_BANNER = new AdSize(-1, 50);
    public static final AdSize BANNER = new AdSize(320, 50);
    public static final AdSize IAB_MRECT = new AdSize(300, 250);
    public static final AdSize IAB_BANNER = new AdSize(468, 60);
    public static final AdSize IAB_LEADERBOARD = new AdSize(728, 90);

    private final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    int getWidthInPixels(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return (width < 0) ? metrics.widthPixels : Math.round(width * metrics.density);
    }

    int getHeightInPixels(Context context) {
        return Math.round(height * context.getResources().getDisplayMetrics().density);
    }
}
