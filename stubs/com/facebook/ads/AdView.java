// Stand-in for the Facebook Audience Network banner (an ad service, not rebuilt): an empty
// container that never loads an ad.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    public void loadAd() {
    }
}
