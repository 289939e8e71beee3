/*
 * Runs an in-app browser that spots video addresses and offers them for download. Typed text or a
 * menu search goes through loadPage, which sets up the WebView. The page client catches direct
 * video URLs, and the JavaScript bridges post reported sources to snifferHandler.
 * handleFoundVideos then either opens the download dialog for a direct link, or fetches the source
 * page in PageSourceTask to scrape .mp4 links, falling back to M3u8FetchTask for a playlist.
 * lastUrl, lastSourceUrl, m3u8Url and retryStage carry state across these async steps. The static
 * isResumed and pending flags hold result dialogs back until the activity is visible.
 */
package com.pelberel.mp4downloader.videodownloader;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StrictMode;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import utils.FileUtils;
import utils.UrlUtils;
import ads.BannerAds;
import ads.FacebookAdIds;
import app.webbridge.ScriptProvider;
import app.webbridge.VideoSniffer;
import com.facebook.ads.InterstitialAd;
import com.goodarapps.mp4downloader.R;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.startapp.android.publish.adsCommon.StartAppAd;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

import net.rdrei.android.dirchooser.DirectoryChooserActivity;

@SuppressWarnings("deprecation")
@SuppressLint("AddJavascriptInterface")
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Text last submitted from the URL field or the search menu item, after it has been turned
     * into a URL or a search query.
     */
    private String enteredUrl;
    private ProgressBar progressBar;
    /**
     * Path of the file that onActivityResult moves once a directory is picked; an empty value
     * makes that move fail with a toast.
     */
    public static String savedFilePath = "";
    DrawerLayout drawerLayout;
    boolean isReady = true;
    EditText urlInput;
    ImageButton backButton, homeButton, forwardButton, exitButton;
    Button clearButton;
    /**
     * Last direct video URL passed to the download dialog, so a repeated report of the same link
     * does not reopen it.
     */
    String lastUrl = "";
    /**
     * Last source page handed to fetchVideoPage, so the same page is not fetched again for a
     * second non-direct report.
     */
    String lastSourceUrl = "";
    FirebaseAnalytics analytics;
    static StartAppAd startAppAd;
    static InterstitialAd facebookInterstitial;
    private String pageUrl;
    String responseBody;
    /**
     * Reused list for videos caught by the page client; it is cleared before each add, so it holds
     * at most one entry when passed on.
     */
    ArrayList<VideoEntry> foundVideos = new ArrayList<VideoEntry>();
    /**
     * Filled by handlePageSource from the scraped page and passed to VideoSearchDialog under the
     * key "try".
     */
    ArrayList<String> mp4Links = new ArrayList<String>();
    /**
     * 0 before the first fetch of a page; 1 once a mobile-agent fetch found no .mp4 and a
     * desktop-agent fetch of the same pageUrl is under way.
     */
    int retryStage = 0;
    PackageManager packageManager;
    /**
     * Playlist URL kept from the report that started the page fetch; it is the fallback when
     * scraping finds no .mp4, and the base for resolving relative playlist entries.
     */
    String m3u8Url = "";
    /**
     * Playlist entries found by M3u8FetchTask; showM3u8ListDialog filters them in place before
     * showing them.
     */
    ArrayList<String> m3u8Links = new ArrayList<String>();
    LinearLayout barLayout, guideLayout;
    private WebView webView;
    /**
     * Created in onCreate as non-cancelable, so only the code paths that dismiss it can close it.
     */
    ProgressDialog loadingDialog;
    /**
     * Within this class it is only stepped up, and only while it differs from maxRetries; both
     * start at 5.
     */
    static int retryCount = 5;
    static int maxRetries = 5;
    public static ArrayList<Long> downloadIds = new ArrayList<Long>();
    // The bridges (VideoSniffer, onVSI, onVSSI) hand each video source that the page reports to
    // this handler as what=1, so it is handled on the main thread.
    Handler snifferHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Only entries for what=1 are handled; obj must be an ArrayList of VideoEntry with at
            // least one element, since handleFoundVideos reads index 0.
            if (msg.what == 1) handleFoundVideos((ArrayList<VideoEntry>) msg.obj);
        }
    };

    static com.google.android.gms.ads.InterstitialAd adMobInterstitial;
    /**
     * True between onStart and onStop; while false, result dialogs are not shown but flagged for
     * onResume.
     */
    static boolean isResumed = false;
    /**
     * Set when .mp4 links arrive while the activity is stopped; onResume clears it and shows the
     * list.
     */
    static boolean pendingListShow = false;
    /**
     * Set when playlist links arrive while the activity is stopped; onResume clears it and shows
     * them.
     */
    static boolean pendingInfoShow = false;

    /**
     * Both promo dialogs appear only while this package is not installed on the device.
     */
    static final String PROMO_APP_PACKAGE = "com.example.photoeditor";

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, and that
     * exception is the false result.
     */
    private boolean isPackageInstalled(String packageName, PackageManager packageManager) {
        try {
            packageManager.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Needs adMobInterstitial to exist; it is created only in onCreate when R.string.ads is "1",
     * and showInterstitial checks for null before calling.
     */
    static void loadInterstitialAd() {
        com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
        adMobInterstitial.loadAd(adRequest);
    }

    /**
     * Shown from onBackPressed when the browser has no history left. Exit calls the superclass
     * back handler directly, so the activity closes without re-entering this class's onBackPressed
     * and showing the dialog again. Cancelling finishes the activity. Download opens the store
     * page and leaves the activity running.
     */
    private void showPromoWithExit() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("Design App");
        dialog.setMessage("Download our Pixel Lab - Writes on Pictures App from Play Store");
        dialog.setPositiveButton("Download", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Log.d("MainActivity", "Sending atomic bombs to Jupiter");
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.photoeditor"));
                intent.setPackage("com.android.vending");
                startActivity(intent);
            }
        });
        dialog.setNegativeButton("Exit", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Log.d("MainActivity", "Aborting mission...");
                MainActivity.super.onBackPressed();
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                MainActivity.this.finish();
            }
        });
        dialog.show();
    }

    /**
     * Shown after back closes the navigation drawer. Unlike showPromoWithExit, its Exit button
     * only dismisses the dialog, so the activity stays open.
     */
    private void showPromoDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("Design App");
        dialog.setMessage("Download our Pixel Lab - Writes on Pictures App from Play Store");
        dialog.setPositiveButton("Download", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Log.d("MainActivity", "Sending atomic bombs to Jupiter");
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.photoeditor"));
                intent.setPackage("com.android.vending");
                startActivity(intent);
            }
        });
        dialog.setNegativeButton("Exit", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Log.d("MainActivity", "Aborting mission...");
            }
        });
        dialog.show();
    }

    public void showInterstitial() {
        // Only ad mode "1" sets the AdMob interstitial.
        if (adMobInterstitial != null) {
            if (adMobInterstitial.isLoaded()) {
                adMobInterstitial.show();
            } else {
                // Nothing is shown on this call; starting a load lets a later call find the ad
                // ready.
                loadInterstitialAd();
            }
        }
    }

    /**
     * Every call re-applies all settings and listeners before loading, so any entry point (URL
     * field, search item, home button) gives the same behaviour.
     */
    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    public void loadPage(String address) {
        // Browsing hides the guide and brings back the bar, which the exit button may have hidden.
        webView.setVisibility(View.VISIBLE);
        barLayout.setVisibility(View.VISIBLE);
        guideLayout.setVisibility(View.GONE);
        // On API 17 and below, a mobile Chrome user agent is sent instead of the WebView default.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; Android 5.0; Nexus 5 Build/LPX13D) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/38.0.2125.102 Mobile Safari/537.36");
        }
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        // With no cache, each visit fetches pages again, so load events and the injected script
        // run against fresh content.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setAppCacheEnabled(false);
        webView.getSettings().setSupportMultipleWindows(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.getSettings().setDisplayZoomControls(false);
        }
        // Below API 17 a page reaches every public method of a bridge object, so none is added there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Under the name "set", the page can call this activity's @JavascriptInterface methods
            // onVSI and onVSSI. Under "sniffer", it reaches a VideoSniffer that posts to the same
            // handler.
            webView.addJavascriptInterface(this, "set");
            webView.addJavascriptInterface(new VideoSniffer(this, snifferHandler), "sniffer");
        }
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAppCacheMaxSize(8 * 1024 * 1024);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.requestFocus(View.FOCUS_DOWN);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.getSettings().setLoadsImagesAutomatically(true);
        }
        // Any download the page starts goes to the download dialog tagged "webview", with the
        // server's content length and an extension derived from the MIME type. The extension stays
        // empty when UrlUtils cannot map the type.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimeType,
                                        long contentLength) {
                String extension = "";
                if (UrlUtils.getFileExtension(mimeType) != null) {
                    extension = UrlUtils.getFileExtension(mimeType);
                }
                openDownloadDialog(url, "webview", contentLength, extension, "");
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public View getVideoLoadingProgressView() {
                return super.getVideoLoadingProgressView();
            }

            @Override
            public void onProgressChanged(WebView view, int progress) {
                super.onProgressChanged(view, progress);
                // Back and forward are fully opaque only when there is history in that direction;
                // otherwise they are dimmed to 0.7.
                progressBar.setProgress(progress);
                if (webView.canGoBack()) {
                    backButton.setAlpha(1f);
                } else {
                    backButton.setAlpha(0.7f);
                }
                if (webView.canGoForward()) {
                    forwardButton.setAlpha(1f);
                } else {
                    forwardButton.setAlpha(0.7f);
                }
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, address);
                // A page whose own URL is a video is reported as a single entry; the title falls
                // back to "Unknown". Addresses containing the two excluded hosts are never
                // reported.
                if (FileUtils.isVideoUrl(url) && !url.contains("youtube.com") && !url.contains("googlevideo.com")) {
                    foundVideos.clear();
                    foundVideos.add(new VideoEntry(url,
                            view.getTitle() != null ? view.getTitle() : "Unknown",
                            ""));

                    handleFoundVideos(foundVideos);
                }
                // Loads the ScriptProvider string into the view after every finished page, whether
                // or not a video was found, and then hides the progress bar.
                view.loadUrl(ScriptProvider.getInjectedScript());
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Keeps the URL field in step with redirects and in-page navigation, not just with
                // typed addresses.
                urlInput.setText(url);
                progressBar.setVisibility(View.VISIBLE);
            }

            // Lollipop and newer call this request-based overload. The String overload below
            // applies the same rules for older releases.
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
                super.shouldOverrideUrlLoading(webView, webResourceRequest);
                String requestUrl = webResourceRequest.getUrl().toString();
                // Returning true with no other action means intent: links are neither loaded nor
                // handed to another app.
                if (requestUrl.startsWith("intent:")) {
                    return true;
                }

                // Returning true keeps the WebView from navigating to the video; the link goes to
                // handleFoundVideos instead.
                if (FileUtils.isVideoUrl(webResourceRequest.getUrl().toString()) && !webResourceRequest.getUrl().toString().contains("youtube.com") && !webResourceRequest.getUrl().toString().contains("googlevideo.com")) {
                    foundVideos.clear();
                    foundVideos.add(new VideoEntry(webResourceRequest.getUrl().toString(),
                            webView.getTitle() != null ? webView.getTitle() : "Unknown",
                            ""));
                    handleFoundVideos(foundVideos);
                    return true;
                } else if (webResourceRequest.getUrl().toString().contains("youtube.com") || webResourceRequest.getUrl().toString().contains("googlevideo.com")) {
                    // Swaps the requested page for a local notice page, and returning true stops
                    // the original navigation.
                    webView.loadData("<html><head><title>We Don't Support Download From Youtube</title><body><h1>We Don't Support Download From Youtube</h1><p>We are sorry to inform you that youtube not supported due privacy policy and also Google play agreements \n try other websites and be happy . :)</p></body></head></html>", "text/html", "UTF-8");
                    return true;
                }
                // False lets the WebView load every other address normally.
                return false;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String requestUrl) {
                // Same rules as the request-based overload: intent: links are swallowed, video
                // links are intercepted, the excluded hosts get the notice page, and everything
                // else loads.
                if (requestUrl.startsWith("intent:")) {
                    return true;
                }
                if (FileUtils.isVideoUrl(requestUrl) && !requestUrl.contains("youtube.com") && !requestUrl.contains("googlevideo.com")) {
                    foundVideos.clear();
                    foundVideos.add(new VideoEntry(requestUrl,
                            webView.getTitle() != null ? webView.getTitle() : "Unknown",
                            ""));
                    handleFoundVideos(foundVideos);
                    return true;
                } else if (requestUrl.contains("youtube.com") || requestUrl.contains("googlevideo.com")) {
                    webView.loadData("<html><head><title>We Don't Support Download From Youtube</title><body><h1>We Don't Support Download From Youtube</h1><p>We are sorry to inform you that youtube not supported due privacy policy and also Google play agreements \n try other websites and be happy . :)</p></body></head></html>", "text/html", "UTF-8");
                    return true;
                }
                return false;
            }
        });
        webView.loadUrl(address);
    }

    /**
     * Opens VideoInfoDialog under the tag "fragment_downloader". It opens for any non-empty
     * address, even if a dialog is already showing. An empty address opens it only for fromWeb
     * "addnewdownload", and only when no dialog with that tag exists. size is unboxed into the
     * bundle, so it must not be null.
     */
    void openDownloadDialog(String webadress, String fromWeb, Long size, String extension, String title) {
        Fragment dialog = getSupportFragmentManager().findFragmentByTag("fragment_downloader");
        if (!webadress.isEmpty() || (fromWeb.equals("addnewdownload") && dialog == null)) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            VideoInfoDialog frdialog = new VideoInfoDialog();
            Bundle args = new Bundle();
            args.putString("webadress", webadress);
            // The id argument is always empty from this method.
            args.putString("id", "");
            args.putString("fromWeb", fromWeb);
            args.putLong("size", size);
            args.putString("extension", extension);
            args.putString("title", title);
            frdialog.setArguments(args);
            // show can throw once the activity has saved its state. The fallback commits an empty
            // transaction allowing state loss and tries once more; a second failure only shows a
            // toast.
            try {
                frdialog.show(fragmentManager, "fragment_downloader");
            } catch (Exception ex) {
                try {
                    FragmentTransaction ft = fragmentManager.beginTransaction();
                    ft.commitAllowingStateLoss();
                    frdialog.show(fragmentManager, "fragment_downloader");
                } catch (Exception exc) {
                    Toast.makeText(MainActivity.this, "something going wrong. please try again!", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    public void fetchVideoPage(String url, String method, String userAgent) {
        // The address before any rewrite is stored, so the desktop-agent retry in handlePageSource
        // fetches the same page and repeats the rewrite.
        pageUrl = url;
        if (url.contains("vimeo.com")) {
            String vmid = FileUtils.findFirstMatch(url, "(((?!/).)+)$");
            if (vmid.contains("?")) {
                vmid = vmid.split("\\?")[0];
            }
            url = "https://player.vimeo.com/video/" + vmid + "?title=0&byline=0&portrait=0";
        }

        // The three strings become data[0..2] in fetchPageSource: address, method and user agent.
        new PageSourceTask().execute(new String[]{url, method, userAgent});
    }

    /**
     * Only the first entry counts. It is ignored if its URL is empty or equals lastUrl. A URL that
     * FileUtils accepts as a video goes straight to the download dialog. Otherwise its source page
     * is fetched and scraped, unless that page equals lastSourceUrl.
     */
    void handleFoundVideos(ArrayList<VideoEntry> foundVideos) {
        if (!lastUrl.equals(foundVideos.get(0).getUrl()) && !foundVideos.get(0).getUrl().isEmpty()) {
            if (FileUtils.isVideoUrl(foundVideos.get(0).getUrl())) {
                lastUrl = foundVideos.get(0).getUrl();
                m3u8Url = "";
                // Size 1L is sent because no length is known for a sniffed link.
                if (retryCount != maxRetries) retryCount++;
                openDownloadDialog(lastUrl, "", 1L, "", foundVideos.get(0).getTitle());
            } else if (!lastSourceUrl.equals(foundVideos.get(0).getSourceUrl())) {
                lastSourceUrl = foundVideos.get(0).getSourceUrl();
                // A playlist URL is kept only when it contains ".m3u8"; otherwise the fallback is
                // cleared, so a failed scrape ends in a toast.
                m3u8Url = foundVideos.get(0).getUrl().contains(".m3u8") ? foundVideos.get(0).getUrl() : "";
                try {
                    loadingDialog.setMessage("Loading ...");
                    loadingDialog.show();
                    // Starts the two-stage scrape with a mobile user agent; retryStage decides
                    // whether a desktop retry follows. Any exception here is dropped silently, and
                    // the loading dialog may stay open.
                    fetchVideoPage(lastSourceUrl, "get", UrlUtils.userAgent("mobile"));
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * The "try" argument is attached only when links exist, so an empty result gives the dialog no
     * list at all. It shares the tag "fragment_downloader" with VideoInfoDialog.
     */
    void showMp4ListDialog() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        VideoSearchDialog frdialog = new VideoSearchDialog();
        if (mp4Links.size() > 0) {
            Bundle args = new Bundle();
            args.putStringArrayList("try", mp4Links);
            frdialog.setArguments(args);
        }
        try {
            frdialog.show(fragmentManager, "fragment_downloader");
        } catch (Exception ex) {
            try {
                FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.commitAllowingStateLoss();
                frdialog.show(fragmentManager, "fragment_downloader");
            } catch (Exception exc) {
                Toast.makeText(getApplicationContext(), "something going wrong. please try again!", Toast.LENGTH_LONG).show();
            }
        }
    }

    void showM3u8ListDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
        m3u8Links.removeAll(Arrays.asList(null, ""));
        ArrayList<String> filtered = new ArrayList<String>();
        for (int i = 0; i < m3u8Links.size(); i++) {
            if (m3u8Links.get(i).toLowerCase().startsWith("http")) {
                filtered.add(m3u8Links.get(i));
            }
        }
        m3u8Links = filtered;
        if (m3u8Links.size() > 0) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            DownloadDialogFragment frdialog = new DownloadDialogFragment();
            Bundle args = new Bundle();
            // The dialog receives empty image and video lists; only the playlist list carries data
            // from this path.
            args.putStringArrayList("imagelist", new ArrayList<>());
            args.putStringArrayList("videolist", new ArrayList<>());
            args.putStringArrayList("m3u8list", m3u8Links);
            args.putString("desc", "");
            frdialog.setArguments(args);
            try {
                frdialog.show(fragmentManager, "fragment_info");
            } catch (Exception ex) {
                try {
                    FragmentTransaction ft = fragmentManager.beginTransaction();
                    ft.commitAllowingStateLoss();
                    frdialog.show(fragmentManager, "fragment_info");
                } catch (Exception exc) {
                    Toast.makeText(MainActivity.this, "something going wrong. please try again!", Toast.LENGTH_LONG).show();
                }
            }
        } else {
            Toast.makeText(getApplicationContext(), "There is No result to show. please try Other Link!", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for request code 34 are handled. After a directory is picked, the file at
        // savedFilePath is moved into it.
        if (requestCode == 34) {
            if (resultCode == DirectoryChooserActivity.RESULT_CODE_DIR_SELECTED) {
                if (!savedFilePath.isEmpty()) {
                    File fileA = new File(savedFilePath);
                    File dirB = new File(data.getStringExtra(DirectoryChooserActivity.RESULT_SELECTED_DIR));
                    try {
                        FileUtils.moveFile(fileA, dirB, true);
                        Toast.makeText(MainActivity.this, "Moved Successful.", Toast.LENGTH_SHORT).show();
                        // After the move, the old path is rescanned and the target directory is
                        // added to the media store, so galleries drop the old entry and find the
                        // new one.
                        FileUtils.scanFile(fileA, MainActivity.this);
                        FileUtils.addToMediaStore(dirB, MainActivity.this);

                    } catch (IOException e) {
                        Toast.makeText(getApplicationContext(), "Sorry we can't move file. try Other file!", Toast.LENGTH_LONG).show();
                    }
                } else
                    Toast.makeText(getApplicationContext(), "Sorry we can't move file. try Other file!", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Order matters. An open drawer is closed first, possibly with a promo. Otherwise StartApp
        // gets its back hook in ad mode "2", then browser history is used, and only with no
        // history left does the activity exit, through the promo when the promo app is absent.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
            if (!isPackageInstalled(PROMO_APP_PACKAGE, packageManager)) showPromoDialog();
        }
        else {
            if (getResources().getString(R.string.ads).toLowerCase().equals("2")) {
                startAppAd.onBackPressed();
            }
            try {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    if (!isPackageInstalled(PROMO_APP_PACKAGE, packageManager)) showPromoWithExit();
                    else super.onBackPressed();
                }
            } catch (Exception ex) {
                // Exceptions, for example from a WebView that is not ready, are swallowed, so back
                // does nothing in that case.
                ex.getStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Needed by onBackPressed for the promo-app check.
        packageManager = getApplicationContext().getPackageManager();
        try {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } catch (Exception ex) {
            ex.getStackTrace();
        }
        try {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        } catch (Exception ex) {
            ex.getStackTrace();
        }
        // Must exist before any fetch, since handleFoundVideos shows it and the task callbacks
        // dismiss it.
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setCancelable(false);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        analytics = FirebaseAnalytics.getInstance(this);

        // R.string.ads picks one ad network: "1" sets up an AdMob interstitial that reloads after
        // each close, "2" StartApp, and "3" a com.facebook.ads interstitial. Any other value sets
        // up none, and showInterstitial then does nothing.
        if (getResources().getString(R.string.ads).toLowerCase().equals("1")) {

            adMobInterstitial = new com.google.android.gms.ads.InterstitialAd(this);
            adMobInterstitial.setAdUnitId(BannerAds.interstitialUnitId);

            adMobInterstitial.setAdListener(new com.google.android.gms.ads.AdListener() {
                public void onAdClosed() {
                    loadInterstitialAd();
                }
            });
            loadInterstitialAd();
        } else if (getResources().getString(R.string.ads).toLowerCase().equals("2")) {
            startAppAd = new StartAppAd(MainActivity.this);
            startAppAd.loadAd(StartAppAd.AdMode.AUTOMATIC);
        } else if (getResources().getString(R.string.ads).toLowerCase().equals("3")) {
            facebookInterstitial = new InterstitialAd(getApplicationContext(), FacebookAdIds.PLACEMENT_ID);
            facebookInterstitial.loadAd();
        }

        barLayout = findViewById(R.id.bar);
        backButton = findViewById(R.id.browserback);
        homeButton = findViewById(R.id.browserhome);
        forwardButton = findViewById(R.id.browsernext);
        exitButton = findViewById(R.id.barexit);
        // Both buttons start dimmed until onProgressChanged finds history.
        backButton.setAlpha(0.7f);
        forwardButton.setAlpha(0.7f);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (webView.canGoBack()) {
                    webView.goBack();
                }
            }
        });
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // loadPage hides the guide, so it is shown again only after the blank page has
                // been requested.
                loadPage("about:blank");
                guideLayout.setVisibility(View.VISIBLE);
                urlInput.setText("");
            }
        });

        forwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (webView.canGoForward()) {
                    webView.goForward();
                }
            }
        });

        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only hides the bar; the next loadPage call shows it again.
                barLayout.setVisibility(View.GONE);
            }
        });
        // Assigned after the button listeners are set, which is safe because they run only on
        // later clicks; loadPage relies on it being set.
        guideLayout = findViewById(R.id.guide);
        SharedPreferences sharedPreferences = getSharedPreferences(getResources().getString(R.string.pref_appname), Context.MODE_PRIVATE);
        boolean isFristTime;
        // The key "isFistTime" is read and written with this exact spelling; changing it would
        // make existing installs run the first-run setup again.
        isFristTime = sharedPreferences.getBoolean("isFistTime", true);
        if (isFristTime) {
            String foldername = getResources().getString(R.string.foldername);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // The download folder is created and stored under pref_dir only on API 23 and up;
            // older releases get no stored folder from this block.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    String extDir = Environment.getExternalStorageDirectory() + File.separator + foldername;
                    if (!new File(extDir).exists()) {
                        new File(extDir).mkdir();
                    }
                    editor.putString(getResources().getString(R.string.pref_dir), extDir);
                } catch (Exception ex) {
                    ex.getMessage();
                }
            }
            editor.putBoolean("isFistTime", false);
            // Because apply updates the in-memory preferences at once, the read of
            // pref_notification further down sees false on first run, so the notification appears
            // only once that preference has been set to true.
            editor.putBoolean(getResources().getString(R.string.pref_notification), false);
            editor.putBoolean(getResources().getString(R.string.pref_notificationdownloader), true);
            editor.apply();
        }
        urlInput = toolbar.findViewById(R.id.myEditText);
        urlInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
                enteredUrl = view.getText().toString();
                if (!FileUtils.findFirstMatch(enteredUrl, "((http(s)?://)?(.+?\\.)?[^\\s]+\\.[A-Za-z]{1,7}(/)?)").isEmpty()) {
                    if (!enteredUrl.contains("http")) {
                        enteredUrl = "http://" + enteredUrl;
                    }
                    View v = getCurrentFocus();
                    if (v != null) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                } else {

                    if (enteredUrl.isEmpty()) {
                        return false;
                    } else {
                        enteredUrl = "https://www.google.com/search?q=" + Uri.encode(enteredUrl, " ").replaceAll(" ", "+");
                        urlInput.setText(enteredUrl);

                        View v = getCurrentFocus();
                        if (v != null) {
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        }
                    }
                }
                loadPage(enteredUrl);
                // Returning false leaves the editor's default action handling in place after the
                // page load has started.
                return false;
            }
        });
        drawerLayout = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        progressBar = findViewById(R.id.sprogress);
        clearButton = findViewById(R.id.cleartext);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                urlInput.setText("");
                // Wrapped in try because webView is null until it is found later in onCreate.
                try {
                    webView.stopLoading();
                } catch (Exception ex) {
                    ex.getMessage();
                }
            }
        });
        progressBar.setProgress(0);
        progressBar.setMax(100);
        webView = findViewById(R.id.webView);

        boolean isNotificationshow = sharedPreferences.getBoolean(getResources().getString(R.string.pref_notification), true);
        if (isNotificationshow) {
            try {
                FileUtils.showNotification(getResources().getString(R.string.app_name),
                        "Click here to start download video!",
                        R.mipmap.ic_launcher,
                        MainActivity.this,
                        MainActivity.class
                );
            } catch (Exception ex) {
                ex.getStackTrace();
            }
        }
        try {
            // Text shared into the app is parsed into entries and handled like a sniffed video,
            // then cleared so it is handled only once. Any exception, such as an empty parsed
            // list, is swallowed.
            if (!sharedFile.sharedText.isEmpty()) {
                handleFoundVideos(UrlUtils.parseList(sharedFile.sharedText));
                sharedFile.sharedText = "";
            }
        } catch (Exception ex) {
            ex.getStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        MenuItem itemSearch = menu.findItem(R.id.searchButton);
        // Applies the same address-or-search rules as the URL field, but returns true in every
        // case, including empty text, so the click is always consumed.
        itemSearch.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                enteredUrl = urlInput.getText().toString();
                if (!FileUtils.findFirstMatch(enteredUrl, "((http(s)?://)?(.+?\\.)?[^\\s]+\\.[A-Za-z]{1,7}(/)?)").isEmpty()) {
                    if (!enteredUrl.contains("http")) {
                        enteredUrl = "http://" + enteredUrl;
                    }

                    View v = getCurrentFocus();
                    if (v != null) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                } else {

                    if (enteredUrl.isEmpty()) {
                        return true;
                    } else {
                        enteredUrl = "https://www.google.com/search?q=" + Uri.encode(enteredUrl, " ").replaceAll(" ", "+");
                        urlInput.setText(enteredUrl);
                        View v = getCurrentFocus();
                        if (v != null) {
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        }
                    }
                }
                loadPage(enteredUrl);
                return true;
            }
        });
        return true;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The browse and settings entries start their activity and then try the interstitial; it
        // shows only in ad mode "1" once an ad is loaded.
        if (id == R.id.browse) {
            Intent intent = new Intent(this, HomeActivity.class);
            startActivity(intent);
            showInterstitial();
        } else if (id == R.id.settings) {
            Intent intent = new Intent(this, SettingsActivity.class);
            startActivity(intent);
            showInterstitial();

        } else if (id == R.id.rateus) {
            try {
                // The market: scheme is tried first; if no app handles it, the same page is opened
                // over https.
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + getPackageName()));
                startActivity(intent);
            } catch (ActivityNotFoundException anfe) {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
                startActivity(intent);
            }
        } else if (id == R.id.sharethisapp) {
            FileUtils.shareText("Download videos from any link with this android App \n " + "https://play.google.com/store/apps/details?id=" + getPackageName() + " \n", MainActivity.this);
        } else if (id == R.id.dummy_ae_c3) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://search?q=pub:" + getResources().getString(R.string.dev_acc)));
                startActivity(intent);
            } catch (ActivityNotFoundException anfe) {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/search?q=pub:" + getResources().getString(R.string.dev_acc)));
                startActivity(intent);
            }
        } else if (id == R.id.privacy) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://apps-privacy.example/privacy"));
                startActivity(intent);
            } catch (Exception ex) {
                ex.getStackTrace();
            }
        } else if (id == R.id.feedback) {
            try {
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse("mailto:feedback@mail.example?subject=ACE Downloader Feedback"));
                startActivity(intent);
            } catch (Exception ex) {
                ex.getStackTrace();
            }
        }
        // The drawer is closed after every item, including ones this method does not match.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 112 is handled; a grant does nothing, and a denial or an empty result
        // shows a warning toast.
        switch (requestCode) {
            case 112:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                    Toast.makeText(getApplicationContext(), "The app was not allowed to write to your storage. Hence, it cannot function properly. Please consider granting it this permission", Toast.LENGTH_LONG).show();
                }
                return;
        }
    }

    @Override
    public void onResume() {

        super.onResume();
        try {
            // Repeats the onCreate check on every resume; clearing after handling keeps the same
            // text from being handled twice.
            if (!sharedFile.sharedText.isEmpty()) {
                handleFoundVideos(UrlUtils.parseList(sharedFile.sharedText));
                sharedFile.sharedText = "";
            }
        } catch (Exception ex) {
            ex.getStackTrace();
        }
        // Results that arrived while the activity was stopped are shown now. Each flag is cleared
        // before its dialog opens, so it fires once.
        if (isResumed) {
            if (pendingListShow) {
                pendingListShow = false;
                showMp4ListDialog();
            }
            if (pendingInfoShow) {
                pendingInfoShow = false;
                showM3u8ListDialog();
            }
        }
    }

    public void onStart() {
        super.onStart();
        // A static flag, so it is shared by every instance of this activity.
        isResumed = true;
    }

    public void onStop() {
        super.onStop();
        isResumed = false;
    }

    /**
     * A raw AsyncTask: execute passes [address, method, user agent], fetchPageSource runs on a
     * worker thread, and handlePageSource runs on the main thread with the page text.
     */
    class PageSourceTask extends AsyncTask {
        protected String fetchPageSource(String... data) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            HttpURLConnection conn = null;
            StringBuilder result = new StringBuilder("");
            try {
                URL url = new URL(data[0]);
                conn = (HttpURLConnection) url.openConnection();
                // The method comes in lowercase, so "get" is sent as "GET".
                conn.setRequestMethod(data[1].toUpperCase());
                conn.setRequestProperty("User-Agent", data[2]);
                conn.setUseCaches(false);
                conn.setInstanceFollowRedirects(true);
                // This static setting applies to every HttpURLConnection created afterwards in the
                // process, not just this one.
                HttpURLConnection.setFollowRedirects(true);
                int status = conn.getResponseCode();
                boolean redirect = false;
                // Only 301, 302 and 303 are followed by hand, because HttpURLConnection does not
                // follow redirects that switch between http and https. A single hop is followed,
                // and the new connection uses a desktop agent and 5.5 s timeouts; the first
                // connection has no timeouts set.
                if (status != HttpURLConnection.HTTP_OK) {
                    if (status == HttpURLConnection.HTTP_MOVED_TEMP
                            || status == HttpURLConnection.HTTP_MOVED_PERM
                            || status == HttpURLConnection.HTTP_SEE_OTHER)
                        redirect = true;
                }
                if (redirect) {

                    String newUrl = conn.getHeaderField("Location");
                    conn.disconnect();
                    conn = (HttpURLConnection) new URL(newUrl).openConnection();
                    conn.setRequestMethod(data[1].toUpperCase());
                    conn.setReadTimeout(5500);
                    conn.setConnectTimeout(5500);
                    conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36"); // here you are setting the `User-Agent` as Macintosh. which can be change into Linux, Win98 etc.
                    conn.setUseCaches(false);
                    conn.setInstanceFollowRedirects(true);
                    HttpURLConnection.setFollowRedirects(true);
                }
                try {
                    // Each line is kept with a trailing newline so the scrape regex sees the
                    // original line breaks. A read failure returns "" instead of partial text.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        result.append(line);
                        result.append("\n");
                    }
                    reader.close();
                } catch (Exception ex) {
                    conn.disconnect();
                    return "";
                } finally {
                    conn.disconnect();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return result.toString();
        }

        protected void handlePageSource(String result) {
            super.onPostExecute(result);
            responseBody = result;
            mp4Links.clear();
            mp4Links = FileUtils.findAllMatches(FileUtils.normalizeSource(responseBody), "\"(http([^\"]+)\\.mp4([^\"]+)?)\"");
            // Trace: a mobile fetch with no match sets stage 1 and fetches again with a desktop
            // agent. If that finds links, stage resets and the list shows. If it finds none, stage
            // resets and the playlist fallback runs, or a toast appears when m3u8Url is empty.
            if (retryStage == 0 && mp4Links.size() == 0) {
                retryStage = 1;
                fetchVideoPage(pageUrl, "get", UrlUtils.userAgent("Desktop"));
            } else if (mp4Links.size() > 0) {
                retryStage = 0;
                if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
                // A result that arrives while the activity is stopped is only flagged; onResume
                // shows it later.
                if (isResumed) {
                    showMp4ListDialog();
                } else {
                    pendingListShow = true;
                }
            } else {
                retryStage = 0;
                if (!m3u8Url.isEmpty()) {
                    M3u8FetchTask m3u8Task = new M3u8FetchTask();
                    m3u8Task.execute(new String[]{m3u8Url, "get", ""});
                } else {
                    if (loadingDialog != null && loadingDialog.isShowing())
                        loadingDialog.dismiss();
                    Toast.makeText(getApplicationContext(), "Sorry to tell you that we are not able to find your Video. but you can try other URL. ", Toast.LENGTH_LONG).show();
                }
            }
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return fetchPageSource((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object result) {
            handlePageSource((String) result);
        }
    }

    /**
     * Fetches the playlist kept in m3u8Url on a worker thread with the same manual redirect
     * handling as PageSourceTask, then resolves and shows its entries on the main thread.
     */
    private class M3u8FetchTask extends AsyncTask {
        protected String fetchM3u8Page(String... data) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            HttpURLConnection conn = null;
            DataOutputStream wr = null;
            StringBuilder result = new StringBuilder("");
            try {
                URL url = new URL(data[0]);
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod(data[1].toUpperCase());
                // Unlike PageSourceTask, the first request here always uses the desktop agent,
                // because data[2] carries a request body rather than an agent.
                conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36"); // here you are setting the `User-Agent` as Macintosh. which can be change into Linux, Win98 etc.
                conn.setUseCaches(false);
                conn.setInstanceFollowRedirects(true);
                HttpURLConnection.setFollowRedirects(true);
                int status = conn.getResponseCode();
                boolean redirect = false;
                if (status != HttpURLConnection.HTTP_OK) {
                    if (status == HttpURLConnection.HTTP_MOVED_TEMP
                            || status == HttpURLConnection.HTTP_MOVED_PERM
                            || status == HttpURLConnection.HTTP_SEE_OTHER)
                        redirect = true;
                }

                if (redirect) {

                    String newUrl = conn.getHeaderField("Location");
                    conn.disconnect();
                    conn = (HttpURLConnection) new URL(newUrl).openConnection();
                    conn.setRequestMethod(data[1].toUpperCase());
                    conn.setReadTimeout(5500);
                    conn.setConnectTimeout(5500);
                    conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36"); // here you are setting the `User-Agent` as Macintosh. which can be change into Linux, Win98 etc.
                    conn.setUseCaches(false);
                    conn.setInstanceFollowRedirects(true);
                    HttpURLConnection.setFollowRedirects(true);
                }
                // For "post", data[2] is written as the request body, and lines are joined with no
                // newline. Otherwise the body is not sent and lines keep their newline. This class
                // only starts the task with "get" and an empty body.
                if (data[1].toLowerCase().equals("post")) {
                    try {
                        conn.setDoOutput(true);
                        wr = new DataOutputStream(conn.getOutputStream());
                        wr.writeBytes(data[2]);
                        wr.flush();
                        wr.close();
                        BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                        String line = null;
                        while ((line = reader.readLine()) != null) {
                            result.append(line);
                        }
                        reader.close();
                    } catch (Exception ex) {
                        conn.disconnect();
                        return "";
                    } finally {
                        conn.disconnect();
                    }
                } else {
                    try {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                        String line = null;
                        while ((line = reader.readLine()) != null) {
                            result.append(line);
                            result.append("\n");
                        }
                        reader.close();
                    } catch (Exception ex) {
                        conn.disconnect();
                        return "";
                    } finally {
                        conn.disconnect();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return result.toString();
        }

        protected void handleM3u8Response(String result) {
            super.onPostExecute(result);
            responseBody = result;
            m3u8Links.clear();
            // UrlUtils.extractLinks supplies the playlist entries; an empty result closes the
            // loading dialog and shows a toast.
            m3u8Links = UrlUtils.extractLinks(responseBody);
            if (m3u8Links.size() <= 0) {
                if (loadingDialog != null && loadingDialog.isShowing())
                    loadingDialog.dismiss();
                Toast.makeText(getApplicationContext(), "Sorry to tell you that we are not able to find your Video. but you can try other URL. ", Toast.LENGTH_LONG).show();
            } else {
                for (int i = 0; i < m3u8Links.size(); i++) {
                    if (!m3u8Links.get(i).startsWith("http")) {
                        try {
                            m3u8Links.set(i, new URL(new URL(m3u8Url), m3u8Links.get(i)).toString());
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // When the first entry is itself a playlist, all entries are offered as choices.
                // Otherwise, for example when they are media segments, the list is replaced by the
                // playlist URL alone.
                if (m3u8Links.get(0).contains(".m3u8")) {
                    if (isResumed) {
                        if (retryCount != maxRetries) retryCount++;
                        showM3u8ListDialog();
                    } else {
                        pendingInfoShow = true;
                    }
                } else {
                    m3u8Links.clear();
                    m3u8Links.add(m3u8Url);
                    if (isResumed) {
                        if (retryCount != maxRetries) retryCount++;
                        showM3u8ListDialog();
                    } else {
                        pendingInfoShow = true;
                    }
                }
            }
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return fetchM3u8Page((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object result) {
            handleM3u8Response((String) result);
        }
    }

    @JavascriptInterface
    public void onVSI(String source, String title, String sourceUrl) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // short random delay before handling the reported source
                    Random random = new Random();
                    // The delay is 100 ms plus a value in [0, 500), so between 100 and 599 ms.
                    Thread.sleep(100 + (long)(random.nextDouble() * 500));
                    ArrayList<VideoEntry> sources = new ArrayList<VideoEntry>();
                    sources.add(new VideoEntry(FileUtils.findFirstMatch(source, "(http[^\"]+)"), title, sourceUrl));
                    snifferHandler.obtainMessage(1, sources).sendToTarget();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @JavascriptInterface
    public void onVSSI(String source, String title, String sourceUrl) {
        new Thread() {
            public void run() {
                try {
                    Random random = new Random();
                    Thread.sleep(100 + (long)(random.nextDouble() * 500));

                    ArrayList<VideoEntry> sources = new ArrayList<VideoEntry>();
                    sources.add(new VideoEntry(FileUtils.findFirstMatch(source, "(http[^\"]+)"), title, sourceUrl));
                    snifferHandler.obtainMessage(1, sources).sendToTarget();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }
}
