/*
 * Tests the link search and download flow from the home screen against pages served locally by
 * TestPages. Each test opens the search dialog through HomeActivity.searcher, types a URL and
 * presses search. The page is fetched in the background, so results and toasts are awaited with
 * waitUntil. Tapping a result opens the download dialog, whose download button enqueues a request
 * with the shadow DownloadManager and records its id in MainActivity.downloadIds. setUp clears
 * that static list and the static interstitial before building a fresh HomeActivity, and each test
 * gets its own server, stopped in tearDown.
 */
package com.pelberel.mp4downloader.videodownloader;

import static com.pelberel.mp4downloader.videodownloader.TestPages.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.goodarapps.mp4downloader.R;

import net.rdrei.android.dirchooser.DirectoryChooserActivity;

import org.junit.After;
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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SearchAndDownloadTest {
    TestPages pages;
    HomeActivity home;

    @Before
    public void setUp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity.downloadIds.clear();
        // adMobInterstitial is static like downloadIds, so it is nulled to start each test from
        // the same state.
        MainActivity.adMobInterstitial = null;
        pages = new TestPages();
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        pages.close();
    }

    /**
     * searcher(null) commits the dialog as a fragment, and the looper must idle before
     * findFragmentByTag can see it.
     */
    VideoSearchDialog openSearch() {
        home.searcher(null);
        shadowOf(Looper.getMainLooper()).idle();
        return (VideoSearchDialog) home.getSupportFragmentManager().findFragmentByTag("fragment_mp4Searcher");
    }

    VideoSearchDialog search(String url) throws Exception {
        VideoSearchDialog search = openSearch();
        search.urlInput.setText(url);
        search.searchButton.performClick();
        return search;
    }

    /**
     * Idles first so the dialog shown by the preceding click is committed and can be found by its
     * tag.
     */
    VideoInfoDialog downloadDialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return (VideoInfoDialog) home.getSupportFragmentManager().findFragmentByTag("fragment_downloader");
    }

    /**
     * findViewHolderForAdapterPosition only finds holders for laid-out children. The list is
     * therefore measured at 1000 wide and up to 2000 tall, then laid out before each lookup.
     */
    static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1000, list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void searchListsThePageLinksAndDownloadEnqueuesTheTappedOne() throws Exception {
        pages.page("/page", "<video src=\"{base}/v/a-very-long-video-name.mp4\"></video>"
                + "<script>var config = {\"file\":\"http:\\/\\/127.0.0.1:" + pages.url("").split(":")[2] + "\\/v\\/clip.mp4\"};</script>");
        VideoSearchDialog search = search(pages.url("/page"));
        waitUntil(() -> search.resultsLayout.getVisibility() == View.VISIBLE);

        assertEquals(2, search.recycler.getAdapter().getItemCount());
        SearchResultAdapter.ResultHolder first = (SearchResultAdapter.ResultHolder) row(search.recycler, 0);
        // The expected title is shorter than the file name a-very-long-video-name, and the
        // extension is shown separately as .mp4.
        assertEquals("a-very-long-video", first.titleView.getText().toString());
        assertEquals(".mp4", first.formatView.getText().toString());

        ((SearchResultAdapter.ResultHolder) row(search.recycler, 1)).cardView.performClick();
        VideoInfoDialog info = downloadDialog();
        // The script link must come back unescaped as the plain http URL of /v/clip.mp4.
        assertEquals(pages.url("/v/clip.mp4"), info.editTextWebAdress.getText().toString());

        // The save-as name holiday.part1 is expected to become holiday_part1.mp4, with the dot
        // replaced and the extension added. That name is used both as the request title and as the
        // file name in the chosen folder.
        info.editTextSaveAs.setText("holiday.part1");
        info.btnDownload.performClick();

        ShadowDownloadManager downloads = shadowOf((DownloadManager) home.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, downloads.getRequestCount());
        assertEquals(1, MainActivity.downloadIds.size());
        DownloadManager.Request request = downloads.getRequest(MainActivity.downloadIds.get(0));
        String folder = home.getSharedPreferences(home.getString(R.string.pref_appname), 0)
                .getString(home.getString(R.string.pref_dir), "");
        assertEquals("holiday_part1.mp4", shadowOf(request).getTitle().toString());
        assertEquals(Uri.fromFile(new File(folder, "holiday_part1.mp4")), shadowOf(request).getDestination());
        assertEquals(Uri.parse(pages.url("/v/clip.mp4")), shadowOf(request).getUri());
    }

    @Test
    public void aRowsRemoveButtonRemovesThatRow() throws Exception {
        pages.page("/page", "\"{base}/one.mp4\" \"{base}/two.mp4\"");
        VideoSearchDialog search = search(pages.url("/page"));
        waitUntil(() -> search.resultsLayout.getVisibility() == View.VISIBLE);

        SearchResultAdapter.ResultHolder first = (SearchResultAdapter.ResultHolder) row(search.recycler, 0);
        // Tapping the same holder twice must remove only one row, leaving two as the only result.
        first.removeView.performClick();
        first.removeView.performClick();

        assertEquals(1, search.recycler.getAdapter().getItemCount());
        assertEquals("two", ((SearchResultAdapter.ResultHolder) row(search.recycler, 0)).titleView.getText().toString());
    }

    @Test
    public void anEmptyUrlToastsAndFetchesNothing() throws Exception {
        // A URL of only spaces must show a toast without the server seeing any request.
        search("  ");
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Your URL is invalid"));
        assertTrue(pages.requests.isEmpty());
    }

    @Test
    public void aPageWithoutLinksIsFetchedAgainAsADesktopThenToasts() throws Exception {
        pages.page("/empty", "<html><body>no videos here</body></html>");
        search(pages.url("/empty"));
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);

        assertTrue(ShadowToast.getTextOfLatestToast().contains("not able to find your Video"));
        // The linkless page is fetched twice before the failure toast: first with a user agent
        // containing Mobile, then with one containing Macintosh.
        assertEquals(2, pages.requests.size());
        assertTrue(pages.requests.get(0).contains("Mobile"));
        assertTrue(pages.requests.get(1).contains("Macintosh"));
    }

    @Test
    public void aPageThatFailsToLoadIsRetriedOnceAndToastsOnce() throws Exception {
        // /missing is not registered, so TestPages answers it with a 404.
        search(pages.url("/missing"));
        waitUntil(() -> pages.requests.size() == 2 && ShadowToast.shownToastCount() > 0);
        // Another 500 ms of looper time gives any second toast a chance to appear, so a count of 1
        // shows the failure toasts once after its single retry.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(2, pages.requests.size());
    }

    @Test
    public void pasteFillsTheFieldAndCancelCloses() {
        ClipboardManager clipboard = (ClipboardManager) home.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("url", "http://example.com/watch"));
        VideoSearchDialog search = openSearch();

        search.pasteButton.performClick();
        assertEquals("http://example.com/watch", search.urlInput.getText().toString());

        search.cancelButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(search.isAdded());
    }

    /**
     * A device's DownloadManager refuses a request whose destination it does not allow.
     */
    @Implements(DownloadManager.class)
    public static class RefusingDownloads extends ShadowDownloadManager {
        @Implementation
        @Override
        protected long enqueue(DownloadManager.Request request) {
            // Every enqueue fails as a refused destination would, which drives the dialog into its
            // error path.
            throw new SecurityException("Unsupported path");
        }
    }

    @Test
    @Config(shadows = RefusingDownloads.class)
    public void theDownloadDialogToastsWithNoAddressOrARefusedDownload() {
        // Opens the download dialog directly with an empty address. The first press must show a
        // toast and enqueue nothing. The second, with an address, must hit the refusing shadow and
        // show a different message.
        new SearchResultAdapter(home, null).showDownloadDialog("", "addnewdownload", 1L, "", home);
        VideoInfoDialog info = downloadDialog();

        info.btnDownload.performClick();

        assertEquals("Please Add URL to Start Download!", ShadowToast.getTextOfLatestToast());
        assertEquals(0, MainActivity.downloadIds.size());

        info.editTextWebAdress.setText("http://example.com/v/clip.mp4");
        info.btnDownload.performClick();

        assertEquals("something going wrong. please try again!", ShadowToast.getTextOfLatestToast());
        assertEquals(0, MainActivity.downloadIds.size());
    }

    @Test
    public void theDownloadDialogCopiesStreamsAndSavesTheChosenFolder() {
        new SearchResultAdapter(home, null).showDownloadDialog("http://example.com/v/clip.mp4", "", 1L, "", home);
        VideoInfoDialog info = downloadDialog();

        // Copy must put the address on the clipboard, and stream must start videoPlayer with the
        // address in the vid extra.
        info.btnCopy.performClick();
        ClipboardManager clipboard = (ClipboardManager) home.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://example.com/v/clip.mp4", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        info.btnStream.performClick();
        Intent player = shadowOf(home).getNextStartedActivity();
        assertEquals(videoPlayer.class.getName(), player.getComponent().getClassName());
        assertEquals("http://example.com/v/clip.mp4", player.getStringExtra("vid"));

        // Directory starts the chooser for a result. Feeding back a selected directory must save
        // it as the folder preference and show it on the button.
        info.btnDirectory.performClick();
        Intent chooser = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(DirectoryChooserActivity.class.getName(), chooser.getComponent().getClassName());
        shadowOf(home).receiveResult(chooser, DirectoryChooserActivity.RESULT_CODE_DIR_SELECTED,
                new Intent().putExtra(DirectoryChooserActivity.RESULT_SELECTED_DIR, "/sdcard/Movies"));
        assertEquals("/sdcard/Movies", home.getSharedPreferences(home.getString(R.string.pref_appname), 0)
                .getString(home.getString(R.string.pref_dir), ""));
        assertEquals("/sdcard/Movies", info.btnDirectory.getText().toString());
    }
}
