// Stand-in for the StartApp interstitial (an ad service, not rebuilt): it never loads, so
// isReady() is always false and showAd() shows nothing.
package com.startapp.android.publish.adsCommon;

import android.content.Context;

public class StartAppAd {
    public enum AdMode { AUTOMATIC }

    public StartAppAd(Context context) {
    }

    public void loadAd(AdMode adMode) {
    }

    public boolean isReady() {
        return false;
    }

    public boolean showAd() {
        return false;
    }

    public void onBackPressed() {
    }
}
