/*
 * Drives the app's secondary screens in Robolectric: the download queue, the saved-files list with
 * its GIF viewer and video player, and the settings screen. setUp points the save-folder
 * preference at a Saved directory on emulated external storage and empties the shared
 * MainActivity.downloadIds list. The queue tests fill that list through enqueue and then watch the
 * queue screen shrink as downloads finish or are removed. They install TimedDownloads and poll
 * with TestPages.waitUntil, because row updates come from background threads posting to the main
 * looper.
 */
package com.pelberel.mp4downloader.videodownloader;

import static com.pelberel.mp4downloader.videodownloader.TestPages.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.SwitchPreferenceCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.goodarapps.mp4downloader.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Base64;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    Context app;
    File folder;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        folder = new File(Environment.getExternalStorageDirectory(), "Saved");
        folder.mkdirs();
        // commit() writes synchronously, so the folder path is stored before any activity reads
        // it. The settings test later expects this same path as the folder summary.
        prefs().edit().putString(app.getString(R.string.pref_dir), folder.getPath()).commit();
        // downloadIds is static and outlives a single test, so ids left over from an earlier test
        // would otherwise appear in the queue.
        MainActivity.downloadIds.clear();
    }

    SharedPreferences prefs() {
        return app.getSharedPreferences(app.getString(R.string.pref_appname), 0);
    }

    /**
     * Enqueues a fake download named name into folder and forces its state. For example,
     * enqueue("first.mp4", STATUS_RUNNING, 50, 200) gives a running request that is 50 of 200
     * bytes in. The id is also added to MainActivity.downloadIds, the list the queue screen shows.
     */
    long enqueue(String name, int status, long done, long total) {
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse("http://example.com/" + name))
                .setTitle(name).setDestinationUri(Uri.fromFile(new File(folder, name)));
        long id = manager.enqueue(request);
        // The shadow fields are set on the same Request the shadow manager holds, so later queries
        // report this status and these byte counts.
        shadowOf(request).setStatus(status);
        shadowOf(request).setBytesSoFar(done);
        shadowOf(request).setTotalSize(total);
        MainActivity.downloadIds.add(id);
        return id;
    }

    /**
     * A real download query takes time, which keeps the adapter's polling threads from flooding
     * the main looper with row updates.
     */
    @Implements(DownloadManager.class)
    public static class TimedDownloads extends ShadowDownloadManager {
        @Implementation
        @Override
        protected Cursor query(DownloadManager.Query query) {
            try {
                // Each query waits ten milliseconds. An interrupt is rethrown unchecked, because
                // query declares no InterruptedException.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            return super.query(query);
        }
    }

    @Test
    @Config(shadows = TimedDownloads.class)
    public void theQueueShowsProgressRemovesAndDropsFinishedDownloads() throws Exception {
        long first = enqueue("first.mp4", DownloadManager.STATUS_RUNNING, 50, 200);
        long second = enqueue("second.mp4", DownloadManager.STATUS_RUNNING, 150, 200);
        queue screen = Robolectric.buildActivity(queue.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.queue_list);
        // Waits for both rows and for text in the second row's percentage, so the progress
        // assertions below do not read an empty field.
        waitUntil(() -> list.getChildCount() == 2
                && ((TextView) list.getChildAt(1).findViewById(R.id.percentage)).getText().length() > 0);

        assertEquals("first.mp4", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());
        // 50 of 200 bytes gives 25%, and 150 of 200 gives 75% for the second row.
        assertEquals("25%", ((TextView) list.getChildAt(0).findViewById(R.id.percentage)).getText().toString());
        assertEquals("75%", ((TextView) list.getChildAt(1).findViewById(R.id.percentage)).getText().toString());

        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // Marking the first request successful must make the screen drop it from both the adapter
        // and downloadIds, leaving only second.
        shadowOf(shadowOf(manager).getRequest(first)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(1, MainActivity.downloadIds.size());
        assertEquals(second, (long) MainActivity.downloadIds.get(0));

        waitUntil(() -> list.getChildCount() == 1);
        // The remove button must delete the request from the download manager, so getRequest
        // returns null, and it must empty both the list and downloadIds.
        list.getChildAt(0).findViewById(R.id.remover).performClick();
        assertNull(shadowOf(manager).getRequest(second));
        assertEquals(0, list.getAdapter().getItemCount());
        assertTrue(MainActivity.downloadIds.isEmpty());
    }

    @Test
    @Config(shadows = TimedDownloads.class)
    public void queueRowsShowOnlyTheirOwnDownloadOnceScrolledAndAsOthersFinish() throws Exception {
        long[] ids = new long[12];
        for (int i = 0; i < ids.length; i++) {
            // Twelve downloads at i of 100 bytes each are more than fit on screen, so scrolling
            // reuses row views.
            ids[i] = enqueue("file" + i + ".mp4", DownloadManager.STATUS_RUNNING, i, 100);
        }
        queue screen = Robolectric.buildActivity(queue.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.queue_list);
        waitUntil(() -> list.getChildCount() > 0
                && ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().length() > 0);
        assertTrue(list.getChildCount() < ids.length);

        // Scrolls to the bottom in 40-pixel steps, idling 20 ms of looper time after each so
        // bindings and polls can post.
        while (list.canScrollVertically(1)) {
            list.scrollBy(0, 40);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // Twenty rounds of looper time plus real sleep let the polling threads run. In every
        // round, each visible row's title must match its adapter position: the row at position 9
        // must read file9.mp4, not a download from that view's earlier binding.
        for (int check = 0; check < 20; check++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
            Thread.sleep(15);
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                assertEquals("file" + list.getChildAdapterPosition(row) + ".mp4",
                        ((TextView) row.findViewById(R.id.title)).getText().toString());
            }
        }

        // Rows scrolled away keep their last download: when 7 finishes, 8 moves up to position 7.
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        shadowOf(shadowOf(manager).getRequest(ids[7])).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        waitUntil(() -> list.getAdapter().getItemCount() == 11);
        shadowOf(shadowOf(manager).getRequest(ids[8])).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // Allows for one extra removal while waiting, then idles 300 ms more and requires exactly
        // 10, so any removal beyond 7 and 8 fails.
        waitUntil(() -> list.getAdapter().getItemCount() <= 10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(10, list.getAdapter().getItemCount());
        assertEquals(10, MainActivity.downloadIds.size());
        assertTrue(MainActivity.downloadIds.contains(ids[9]));
        assertFalse(MainActivity.downloadIds.contains(ids[7]) || MainActivity.downloadIds.contains(ids[8]));
    }

    @Test
    public void theDownloadsListOpensGifsInTheViewerAndOtherFilesInThePlayer() throws Exception {
        // Puts two files in the save folder, cat.gif from fixed Base64 bytes and a one-byte
        // clip.mp4. The list is expected to show them in that order.
        Files.write(new File(folder, "cat.gif").toPath(), Base64.getDecoder().decode("R0lGODlhAQABAIAAAP///wAAACwAAAAAAQABAAACAkQBADs="));
        Files.write(new File(folder, "clip.mp4").toPath(), new byte[]{0});
        recyclerview screen = Robolectric.buildActivity(recyclerview.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.files);
        waitUntil(() -> list.getChildCount() == 2);
        assertEquals("cat.gif", ((TextView) list.getChildAt(0)).getText().toString());

        // Tapping the GIF row must start gifanimate with the file's Uri string in the gif extra.
        // That same intent then builds the viewer, whose title drops the extension.
        list.getChildAt(0).performClick();
        Intent gif = shadowOf(screen).getNextStartedActivity();
        assertEquals(gifanimate.class.getName(), gif.getComponent().getClassName());
        assertEquals(Uri.fromFile(new File(folder, "cat.gif")).toString(), gif.getStringExtra("gif"));
        gifanimate viewer = Robolectric.buildActivity(gifanimate.class, gif).setup().get();
        assertEquals("cat", viewer.getSupportActionBar().getTitle().toString());
        assertNotNull(((ImageView) viewer.findViewById(R.id.gif)).getDrawable());
        assertTrue(viewer.findViewById(R.id.gif).getHeight() > 0);

        // The other file goes to videoPlayer, which must have set the file path on its VideoView
        // and started playback.
        list.getChildAt(1).performClick();
        Intent video = shadowOf(screen).getNextStartedActivity();
        assertEquals(videoPlayer.class.getName(), video.getComponent().getClassName());
        videoPlayer player = Robolectric.buildActivity(videoPlayer.class, video).setup().get();
        ShadowVideoView shadowVideo = shadowOf((VideoView) player.findViewById(R.id.video));
        assertEquals(new File(folder, "clip.mp4").getPath(), shadowVideo.getVideoURIString());
        assertEquals(ShadowVideoView.START, shadowVideo.getCurrentVideoState());
    }

    @Test
    public void theGifViewerOpensViewedImagesAndUpFinishes() {
        // dance.gif is never written; only the name taken from the viewed Uri is checked, as the
        // title dance.
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(new File(folder, "dance.gif")), "image/gif");
        gifanimate viewer = Robolectric.buildActivity(gifanimate.class, view).setup().get();
        assertEquals("dance", viewer.getSupportActionBar().getTitle().toString());

        // The action bar's up item must finish the viewer.
        shadowOf(viewer).clickMenuItem(android.R.id.home);
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void settingsShowTheFolderAndSaveTheSwitches() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) settings.getSupportFragmentManager()
                .findFragmentById(android.R.id.content);

        assertEquals(folder.getPath(), fragment.findPreference("path").getSummary().toString());

        SwitchPreferenceCompat downloads = (SwitchPreferenceCompat) fragment.findPreference(app.getString(R.string.pref_notificationdownloader));
        assertTrue(downloads.isChecked());
        downloads.performClick();
        assertFalse(downloads.isChecked());
        // getBoolean is given true as its default, so reading false shows the click wrote the new
        // value to the app's preferences file.
        assertFalse(prefs().getBoolean(app.getString(R.string.pref_notificationdownloader), true));
    }
}
