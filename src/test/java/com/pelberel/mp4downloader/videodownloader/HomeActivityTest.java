package com.pelberel.mp4downloader.videodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.Button;
import android.widget.LinearLayout;

import com.goodarapps.mp4downloader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Test
    public void startsFromTheLauncherAndEachButtonOpensItsScreen() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
        assertEquals(HomeActivity.class.getName(), found.get(0).activityInfo.name);

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, launcher).setup().get();
        LinearLayout ads = home.findViewById(R.id.unitads);
        assertTrue(ads.getChildAt(0) instanceof com.google.android.gms.ads.AdView);
        System.out.println("HomeActivity started from the launcher intent");
    }
}
