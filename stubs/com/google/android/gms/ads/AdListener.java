// Stand-in for the ad service's listener (Google Mobile Ads), which no registry here serves. The
// stand-in never shows an ad, so it never calls onAdClosed.
package com.google.android.gms.ads;

public class AdListener {

    public void onAdClosed() {
    }
}
