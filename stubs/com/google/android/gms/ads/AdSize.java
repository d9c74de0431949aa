// Plain stand-in for Google Mobile Ads, with only the members this project calls; there is no ad server.
package com.google.android.gms.ads;

/**
 * Sizes in dp.
 */
public final class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }
}
