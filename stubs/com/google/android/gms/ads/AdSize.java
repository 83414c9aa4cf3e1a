// Stand-in for the ad service's banner sizes (Google Mobile Ads), which no registry here serves.
package com.google.android.gms.ads;

public final class AdSize {

    /**
     * No width or height here, unlike the real size.
     */
    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }
}
