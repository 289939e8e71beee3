// Stand-in for Firebase Analytics (a hosted service, not rebuilt): an instance that records nothing.
package com.google.firebase.analytics;

import android.content.Context;

public final class FirebaseAnalytics {
    public static FirebaseAnalytics getInstance(Context context) {
        return new FirebaseAnalytics();
    }
}
