// Stand-in for the StartApp SDK entry point (an ad service, not rebuilt): does nothing.
package com.startapp.android.publish.adsCommon;

import android.content.Context;

public final class StartAppSDK {
    public static void init(Context context, String appId, boolean returnAds) {
    }
}
