/*
 * Robolectric tests that drive MainActivity as a browser: the toolbar field, bar buttons, drawer,
 * link interception, WebView downloads, the JavaScript bridges, shared links, first-run
 * preferences and moving a saved file. Each test starts with storage write permission granted and
 * static state reset, and serves pages from its own TestPages. Results are read from shadows of
 * the WebView, fragment manager, toasts, dialogs, notifications and DownloadManager. Dialogs are
 * looked up by fragment tag after the main looper is drained, and work done off the main thread is
 * awaited with waitUntil.
 */
package com.pelberel.mp4downloader.videodownloader;

import static com.pelberel.mp4downloader.videodownloader.TestPages.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.ListView;

import com.goodarapps.mp4downloader.R;

import app.webbridge.VideoSniffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BrowserTest {
    /**
     * Local page server for the test. url(path) gives a full address on it, and page(path, body)
     * serves a body whose {base} stands for that address. requests records each fetch.
     */
    TestPages pages;

    /**
     * Write permission is granted up front so permission checks pass without a prompt. The static
     * fields are reset because they outlive each activity and would carry one test's shared link
     * or ad into the next.
     */
    @Before
    public void setUp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        sharedFile.sharedText = "";
        HomeActivity.interstitialAd = null;
        pages = new TestPages();
    }

    /**
     * Closes the page server after every test, whether it passed or not.
     */
    @After
    public void tearDown() {
        pages.close();
    }

    /**
     * setup() takes the activity through create, start, resume and visible.
     */
    static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static ShadowWebView web(MainActivity browser) {
        return shadowOf((WebView) browser.findViewById(R.id.webView));
    }

    /**
     * A main-frame GET with a user gesture and no headers, enough to call the request form of
     * shouldOverrideUrlLoading.
     */
    static WebResourceRequest request(final String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
    }

    /**
     * Fragment transactions commit later on the main looper, so it is drained first. The unchecked
     * cast returns whatever type the caller assigns, and an unknown tag gives null.
     */
    static <T> T dialog(MainActivity browser, String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        return (T) browser.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void theToolbarFieldLoadsAddressesAndSearchesWords() {
        MainActivity browser = start();

        browser.urlInput.setText("funny cats");
        browser.urlInput.onEditorAction(EditorInfo.IME_ACTION_GO);
        assertEquals("https://www.google.com/search?q=funny+cats", web(browser).getLastLoadedUrl());

        browser.urlInput.setText("example.com");
        ((Toolbar) browser.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.searchButton, 0);
        assertEquals("http://example.com", web(browser).getLastLoadedUrl());

        // An empty field loads nothing, so the last loaded address stays the one from before.
        browser.urlInput.setText("");
        browser.urlInput.onEditorAction(EditorInfo.IME_ACTION_GO);
        assertEquals("http://example.com", web(browser).getLastLoadedUrl());
    }

    @Test
    public void theBarButtonsAndTheBackKeyWork() {
        MainActivity browser = start();
        browser.loadPage("http://example.com/");

        browser.clearButton.performClick();
        assertEquals("", browser.urlInput.getText().toString());

        browser.homeButton.performClick();
        assertEquals("about:blank", web(browser).getLastLoadedUrl());
        assertEquals(View.VISIBLE, browser.guideLayout.getVisibility());

        browser.exitButton.performClick();
        assertEquals(View.GONE, browser.barLayout.getVisibility());

        // Cleared so the dialog read next can only be the one raised by the back key.
        ShadowAlertDialog.reset();
        browser.onBackPressed();
        AlertDialog leave = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(leave);
        assertEquals("Exit", leave.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
    }

    @Test
    public void theDrawerOpensSettingsAndHome() {
        MainActivity browser = start();
        NavigationView drawer = browser.findViewById(R.id.nav_view);
        // Ad modes "2" and "3" leave the AdMob interstitial unset.
        MainActivity.adMobInterstitial = null;

        // Started activities are read in the order the items are chosen: settings first, then
        // home.
        browser.onNavigationItemSelected(drawer.getMenu().findItem(R.id.settings));
        assertEquals(SettingsActivity.class.getName(), shadowOf(browser).getNextStartedActivity().getComponent().getClassName());

        browser.onNavigationItemSelected(drawer.getMenu().findItem(R.id.browse));
        assertEquals(HomeActivity.class.getName(), shadowOf(browser).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aVideoLinkOpensTheDownloadDialogAndYoutubeIsRefused() {
        MainActivity browser = start();
        browser.loadPage(pages.url("/"));
        WebView webView = browser.findViewById(R.id.webView);

        // A .mp4 link is consumed (true) and opens the downloader dialog with that address. After
        // that dialog is cancelled, a second link opens a fresh one.
        assertTrue(web(browser).getWebViewClient().shouldOverrideUrlLoading(webView, request(pages.url("/v/clip.mp4"))));
        VideoInfoDialog info = dialog(browser, "fragment_downloader");
        assertEquals(pages.url("/v/clip.mp4"), info.editTextWebAdress.getText().toString());
        info.btnCancel.performClick();

        assertTrue(web(browser).getWebViewClient().shouldOverrideUrlLoading(webView, request(pages.url("/v/next.mp4"))));
        info = dialog(browser, "fragment_downloader");
        assertEquals(pages.url("/v/next.mp4"), info.editTextWebAdress.getText().toString());

        // A YouTube link is consumed and answered with a loaded notice page instead, while a page
        // with no video extension is left to the WebView (false).
        assertTrue(web(browser).getWebViewClient().shouldOverrideUrlLoading(webView, request("https://www.youtube.com/watch?v=x")));
        assertTrue(web(browser).getLastLoadData().data.contains("We Don't Support Download From Youtube"));
        assertFalse(web(browser).getWebViewClient().shouldOverrideUrlLoading(webView, request(pages.url("/other.html"))));
    }

    @Test
    public void aWebViewDownloadGoesToThePublicDownloadsFolder() {
        MainActivity browser = start();
        browser.loadPage(pages.url("/"));

        // A 2048000-byte size gives the 2.0 MB label: log base 1024 of it is about 2.1, so the
        // unit is 2, and 2048000 / 1048576 ≈ 1.95 rounds to 2.0.
        web(browser).getDownloadListener().onDownloadStart(pages.url("/get?id=7"), "agent", "", "video/mp4", 2048000L);
        VideoInfoDialog info = dialog(browser, "fragment_downloader");
        assertEquals(View.GONE, info.btnDirectory.getVisibility());
        assertEquals("2.0 MB", info.dialogFormat.getText().toString());
        // The address ends in get with no extension, so the expected .mp4 matches the video/mp4
        // type passed in. The file lands in the public Downloads folder.
        info.editTextSaveAs.setText("movie");
        info.btnDownload.performClick();

        DownloadManager manager = (DownloadManager) browser.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = shadowOf(manager).getRequest(MainActivity.downloadIds.get(MainActivity.downloadIds.size() - 1));
        File expected = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "movie.mp4");
        assertEquals(Uri.fromFile(expected), shadowOf(request).getDestination());
    }

    @Test
    public void theBridgeReportingAPageListsItsLinks() throws Exception {
        // The page holds its links only inside a script. The bridge reports a blob: address, and
        // the listed links come from the page itself, in page order.
        pages.page("/watch", "<script>sources = [\"{base}/v/low.mp4\", \"{base}/v/high.mp4\"]</script>");
        MainActivity browser = start();
        browser.loadPage(pages.url("/watch"));
        VideoSniffer bridge = (VideoSniffer) web(browser).getJavascriptInterface("sniffer");

        bridge.onVideoSrcItercept("blob:" + pages.url("/stream/1"), "Watch", pages.url("/watch"));
        // The page is fetched off the main thread, so the test polls until the dialog fragment
        // exists.
        waitUntil(() -> browser.getSupportFragmentManager().findFragmentByTag("fragment_downloader") != null);

        VideoSearchDialog list = dialog(browser, "fragment_downloader");
        assertEquals(Arrays.asList(pages.url("/v/low.mp4"), pages.url("/v/high.mp4")), list.videoLinks);
        list.dismiss();

        // The page's script may also report through the activity's own "set" bridge.
        pages.page("/watch2", "<script>src = \"{base}/v/other.mp4\"</script>");
        // MainActivity registers itself under "set", so the interface cast back to it exposes
        // onVSI.
        MainActivity set = (MainActivity) web(browser).getJavascriptInterface("set");
        set.onVSI("blob:" + pages.url("/stream/2"), "Watch 2", pages.url("/watch2"));
        waitUntil(() -> browser.getSupportFragmentManager().findFragmentByTag("fragment_downloader") != null);
        list = dialog(browser, "fragment_downloader");
        assertEquals(Arrays.asList(pages.url("/v/other.mp4")), list.videoLinks);
    }

    @Test
    public void eachReportedPageWithoutLinksIsFetchedAgainAsADesktop() throws Exception {
        pages.page("/one", "no videos").page("/two", "none here either");
        MainActivity browser = start();
        browser.loadPage(pages.url("/one"));
        VideoSniffer bridge = (VideoSniffer) web(browser).getJavascriptInterface("sniffer");

        bridge.onVideoSrcItercept("blob:" + pages.url("/stream/1"), "One", pages.url("/one"));
        waitUntil(() -> ShadowToast.shownToastCount() == 1);
        bridge.onVideoSrcItercept("blob:" + pages.url("/stream/2"), "Two", pages.url("/two"));
        waitUntil(() -> ShadowToast.shownToastCount() == 2);

        // Four fetches: /one as mobile, /one as desktop, /two as mobile, /two as desktop. Index 3
        // is therefore /two with the Macintosh desktop agent, and each page still without links
        // shows one toast.
        assertEquals(4, pages.requests.size());
        assertTrue(pages.requests.get(3).startsWith("/two ") && pages.requests.get(3).contains("Macintosh"));
    }

    @Test
    public void aPlaylistWhosePageHasNoLinksIsFetchedAndListed() throws Exception {
        // An empty video tag gives the page no links, so the reported master playlist is fetched
        // instead and its three variant lines are listed.
        pages.page("/live", "<video></video>");
        pages.page("/hls/master.m3u8", "#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=800000\n/hls/low.m3u8\n"
                + "#EXT-X-STREAM-INF:BANDWIDTH=1200000\nmid.m3u8\n"
                + "#EXT-X-STREAM-INF:BANDWIDTH=2000000\nhttp://cdn.example/hls/high.m3u8\n");
        MainActivity browser = start();
        browser.loadPage(pages.url("/live"));
        VideoSniffer bridge = (VideoSniffer) web(browser).getJavascriptInterface("sniffer");

        bridge.onVideoSourcesItercept("[\"" + pages.url("/hls/master.m3u8") + "\"]", "Live", pages.url("/live"));
        waitUntil(() -> browser.getSupportFragmentManager().findFragmentByTag("fragment_info") != null);

        DownloadDialogFragment list = dialog(browser, "fragment_info");
        ListView links = list.getView().findViewById(R.id.links);
        // The three non-# lines resolve differently: /hls/low.m3u8 against the server root,
        // mid.m3u8 against the playlist's /hls/ folder, and the full cdn URL as written.
        assertEquals(3, links.getAdapter().getCount());
        assertEquals(pages.url("/hls/low.m3u8"), links.getAdapter().getItem(0));
        assertEquals(pages.url("/hls/mid.m3u8"), links.getAdapter().getItem(1));
        assertEquals("http://cdn.example/hls/high.m3u8", links.getAdapter().getItem(2));

        // Tapping row 2 passes the cdn link to openDownloadDialog, which opens the downloader
        // dialog under its own tag.
        links.performItemClick(null, 2, 2);
        VideoInfoDialog info = dialog(browser, "fragment_downloader");
        assertEquals("http://cdn.example/hls/high.m3u8", info.editTextWebAdress.getText().toString());
    }

    @Test
    public void aLinkSharedFromAnotherAppIsHandledByTheBrowser() throws Exception {
        pages.page("/shared", "<a href=\"{base}/v/shared.mp4\">video</a>");
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "Look at this " + pages.url("/shared"));
        // sharedFile keeps the text and starts MainActivity. That start intent is then used to
        // build the browser.
        sharedFile receiver = Robolectric.buildActivity(sharedFile.class, share).setup().get();
        Intent opened = shadowOf(receiver).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());

        MainActivity browser = Robolectric.buildActivity(MainActivity.class, opened).setup().get();
        // The first http link in the text is the /shared page, whose anchor gives the one listed
        // mp4.
        waitUntil(() -> browser.getSupportFragmentManager().findFragmentByTag("fragment_downloader") != null);

        VideoSearchDialog list = dialog(browser, "fragment_downloader");
        assertEquals(Arrays.asList(pages.url("/v/shared.mp4")), list.videoLinks);
        // The stored text is cleared once handled, so a later start doesn't act on it again.
        assertEquals("", sharedFile.sharedText);
    }

    @Test
    public void theFirstRunSavesTheFolderAndTheNotificationOpensTheBrowser() {
        MainActivity browser = start();
        SharedPreferences prefs = browser.getSharedPreferences(browser.getString(R.string.pref_appname), 0);
        assertEquals(Environment.getExternalStorageDirectory() + File.separator + browser.getString(R.string.foldername),
                prefs.getString(browser.getString(R.string.pref_dir), ""));
        // The first run saves the default folder and turns the notification setting off, so no
        // notification is posted.
        assertFalse(prefs.getBoolean(browser.getString(R.string.pref_notification), true));
        NotificationManager notifications = (NotificationManager) browser.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

        // With the setting back on, the next start posts a notification whose tap opens
        // MainActivity.
        prefs.edit().putBoolean(browser.getString(R.string.pref_notification), true).commit();
        start();
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        Intent opens = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
    }

    @Test
    public void aSavedFileIsMovedToTheChosenFolder() throws Exception {
        File file = File.createTempFile("clip", ".mp4");
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        File folder = Files.createTempDirectory("moved").toFile();
        MainActivity.savedFilePath = file.getPath();
        MainActivity browser = start();

        // Request code 34 with result code 1 and a selected_dir extra moves savedFilePath into
        // that folder. The fresh temp folder holds no file of that name, and the file arrives with
        // its 3 bytes.
        browser.onActivityResult(34, 1, new Intent().putExtra("selected_dir", folder.getPath()));

        assertFalse(file.exists());
        assertEquals(3, new File(folder, file.getName()).length());
        assertEquals("Moved Successful.", ShadowToast.getTextOfLatestToast());
    }
}
