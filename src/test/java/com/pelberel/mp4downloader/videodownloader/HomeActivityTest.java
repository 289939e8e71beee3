/*
 * Launches the app the way the device launcher would and then walks the home screen. The launcher
 * intent is resolved to HomeActivity, which Robolectric builds. The test finds the five buttons
 * beside the banner container and clicks each in turn. Each click is checked through the shadow's
 * queue of started intents, except Search link, which opens a dialog fragment instead of an
 * activity.
 */
package com.pelberel.mp4downloader.videodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.goodarapps.mp4downloader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Test
    public void startsFromTheLauncherAndEachButtonOpensItsScreen() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
        // The launcher intent is limited to this package, so the first match must be the home
        // activity.
        assertEquals(HomeActivity.class.getName(), found.get(0).activityInfo.name);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, launcher).setup().get();

        ViewGroup ads = home.findViewById(R.id.unitads);
        assertTrue(ads.getChildAt(0) instanceof com.google.android.gms.ads.AdView);

        Map<String, Button> buttons = new HashMap<>();
        // The buttons are found as siblings of the ad container inside its parent, not by id.
        ViewGroup screen = (ViewGroup) ads.getParent();
        for (int i = 0; i < screen.getChildCount(); i++) {
            View child = screen.getChildAt(i);
            // Buttons are keyed by label, so two buttons with the same text would collapse into
            // one entry and the count of 5 would fail.
            if (child instanceof Button) buttons.put(((Button) child).getText().toString(), (Button) child);
        }
        assertEquals(5, buttons.size());

        buttons.get("Browser").performClick();
        // getNextStartedActivity removes the intent it returns, so each assertion sees only the
        // intent from the click just before it.
        assertEquals(MainActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        buttons.get("Downloads").performClick();
        assertEquals(recyclerview.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        buttons.get("Queue").performClick();
        assertEquals(queue.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        buttons.get("Rate us").performClick();
        assertEquals("market://details?id=" + home.getPackageName(), shadowOf(home).getNextStartedActivity().getDataString());
        buttons.get("Search link").performClick();
        // Search link commits a fragment transaction, and idling the main looper lets it run
        // before the lookup by tag.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag("fragment_mp4Searcher"));
        System.out.println("HomeActivity started from the launcher intent; its five buttons open their screens");
    }
}
