// Stand-in for the Facebook Audience Network interstitial (an ad service, not rebuilt): it never
// loads, so isAdLoaded() is always false and show() shows nothing.
package com.facebook.ads;

import android.content.Context;

public final class InterstitialAd {
    public InterstitialAd(Context context, String placementId) {
    }

    public void loadAd() {
    }

    public boolean isAdLoaded() {
        return false;
    }

    public boolean show() {
        return false;
    }
}
