// A stand-in for Google's ad size: the ad service is not served here.
package com.google.android.gms.ads;

public class AdSize {

    // The banner, in dp
    public static final AdSize BANNER = new AdSize(320, 50);

    final int width;

    final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
