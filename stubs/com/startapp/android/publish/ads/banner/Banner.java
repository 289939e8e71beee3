// Stand-in for the StartApp banner (an ad service, not rebuilt): an empty container.
package com.startapp.android.publish.ads.banner;

import android.content.Context;
import android.widget.FrameLayout;

public class Banner extends FrameLayout {
    public Banner(Context context) {
        super(context);
    }
}
