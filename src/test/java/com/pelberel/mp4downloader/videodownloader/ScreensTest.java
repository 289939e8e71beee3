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
import android.database.CursorWrapper;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.SwitchPreferenceCompat;
import android.support.v7.widget.RecyclerView;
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
        prefs().edit().putString(app.getString(R.string.pref_dir), folder.getPath()).commit();
        MainActivity.downloadIds.clear();
    }

    SharedPreferences prefs() {
        return app.getSharedPreferences(app.getString(R.string.pref_appname), 0);
    }

    long enqueue(String name, int status, long done, long total) {
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse("http://example.com/" + name))
                .setTitle(name).setDestinationUri(Uri.fromFile(new File(folder, name)));
        long id = manager.enqueue(request);
        shadowOf(request).setStatus(status);
        shadowOf(request).setBytesSoFar(done);
        shadowOf(request).setTotalSize(total);
        MainActivity.downloadIds.add(id);
        return id;
    }

    /**
     * Robolectric's download cursor answers sizes through getLong only; a real one answers getInt
     * too, as QueueAdapter reads them. A real query also takes time, which keeps the adapter's
     * polling threads from flooding the main looper with row updates.
     */
    @Implements(DownloadManager.class)
    public static class SizedDownloads extends ShadowDownloadManager {
        @Implementation
        @Override
        protected Cursor query(DownloadManager.Query query) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            return new CursorWrapper(super.query(query)) {
                @Override
                public int getInt(int column) {
                    return super.getInt(column) != 0 ? super.getInt(column) : (int) super.getLong(column);
                }
            };
        }
    }

    @Test
    @Config(shadows = SizedDownloads.class)
    public void theQueueShowsProgressRemovesAndDropsFinishedDownloads() throws Exception {
        long first = enqueue("first.mp4", DownloadManager.STATUS_RUNNING, 50, 200);
        long second = enqueue("second.mp4", DownloadManager.STATUS_RUNNING, 150, 200);
        queue screen = Robolectric.buildActivity(queue.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.queue_list);
        waitUntil(() -> list.getChildCount() == 2
                && ((TextView) list.getChildAt(1).findViewById(R.id.percentage)).getText().length() > 0);

        assertEquals("first.mp4", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());
        assertEquals("25%", ((TextView) list.getChildAt(0).findViewById(R.id.percentage)).getText().toString());
        assertEquals("75%", ((TextView) list.getChildAt(1).findViewById(R.id.percentage)).getText().toString());

        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        shadowOf(shadowOf(manager).getRequest(first)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(1, MainActivity.downloadIds.size());
        assertEquals(second, (long) MainActivity.downloadIds.get(0));

        waitUntil(() -> list.getChildCount() == 1);
        list.getChildAt(0).findViewById(R.id.remover).performClick();
        assertNull(shadowOf(manager).getRequest(second));
        assertEquals(0, list.getAdapter().getItemCount());
        assertTrue(MainActivity.downloadIds.isEmpty());
    }

    @Test
    public void theDownloadsListOpensGifsInTheViewerAndOtherFilesInThePlayer() throws Exception {
        Files.write(new File(folder, "cat.gif").toPath(), Base64.getDecoder().decode("R0lGODlhAQABAIAAAP///wAAACwAAAAAAQABAAACAkQBADs="));
        Files.write(new File(folder, "clip.mp4").toPath(), new byte[]{0});
        recyclerview screen = Robolectric.buildActivity(recyclerview.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.files);
        waitUntil(() -> list.getChildCount() == 2);
        assertEquals("cat.gif", ((TextView) list.getChildAt(0)).getText().toString());

        list.getChildAt(0).performClick();
        Intent gif = shadowOf(screen).getNextStartedActivity();
        assertEquals(gifanimate.class.getName(), gif.getComponent().getClassName());
        assertEquals(Uri.fromFile(new File(folder, "cat.gif")).toString(), gif.getStringExtra("gif"));
        gifanimate viewer = Robolectric.buildActivity(gifanimate.class, gif).setup().get();
        assertEquals("cat", viewer.getSupportActionBar().getTitle().toString());
        assertNotNull(((ImageView) viewer.findViewById(R.id.gif)).getDrawable());
        assertTrue(viewer.findViewById(R.id.gif).getHeight() > 0);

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
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(new File(folder, "dance.gif")), "image/gif");
        gifanimate viewer = Robolectric.buildActivity(gifanimate.class, view).setup().get();
        assertEquals("dance", viewer.getSupportActionBar().getTitle().toString());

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
        assertFalse(prefs().getBoolean(app.getString(R.string.pref_notificationdownloader), true));
    }
}
