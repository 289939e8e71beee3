/*
 * Lets the user enter or paste a page address, fetches that page off the main thread and lists the
 * quoted http addresses containing .mp4 that it holds. A search goes from the search button or
 * keyboard action through loadUrl, which rewrites Vimeo addresses to their player page, into
 * DownloadTask. The fetched text comes back as a what-0 message to handler, which extracts links,
 * retries once with a desktop user agent when none are found, then shows the list or a toast.
 * Results arriving while the dialog is stopped wait on the static visible and pendingResults flags
 * until onResume, and a list passed as the "try" argument is shown at once with no fetch.
 */
package com.pelberel.mp4downloader.videodownloader;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.goodarapps.mp4downloader.R;

import utils.FileUtils;
import utils.UrlUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class VideoSearchDialog extends DialogFragment {

    TextView header;
    EditText urlInput;
    Button searchButton;
    Button pasteButton;
    Button cancelButton;
    ArrayList<String> videoLinks = new ArrayList<>();
    ProgressDialog progressDialog;
    /**
     * The address as given to loadUrl, before any Vimeo rewrite, so the desktop retry starts again
     * from it and the rewrite is redone.
     */
    String sourceUrl;
    String url;
    int attempt = 0;
    LinearLayout urlLayout;
    LinearLayout resultsLayout;
    RecyclerView recycler;



    /**
     * Static, so shared by every instance of this dialog: visible is set in onStart and cleared in
     * onStop, and pendingResults marks a list that came in while stopped.
     */
    static boolean visible, pendingResults;

    String pageSource;



    /**
     * Built with no looper argument, so it runs on the looper of the thread that constructed the
     * dialog; fetchPage posts to it from the background thread, with the page text or an empty
     * string as obj.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                pageSource  = (String) msg.obj;

                videoLinks.clear();
                // Matches a double-quoted value that starts with http and contains .mp4, with
                // anything but a quote around it, so a quoted address ending in /clip.mp4?t=1 is
                // taken whole; an empty page gives an empty list.
                videoLinks = FileUtils.findAllMatches(FileUtils.normalizeSource(pageSource), "\"(http([^\"]+)?\\.mp4([^\"]+)?)\"");
                // attempt limits the retry to one. It returns to 0 once a search ends, found or
                // not, so a later search gets its desktop retry too.
                if ((attempt == 0) && videoLinks.size() == 0) {
                    // nothing found: retry once with a desktop user agent
                    attempt = 1;
                    // The progress dialog stays up through this second fetch; only the two
                    // branches below dismiss it.
                    loadUrl(sourceUrl, "get", UrlUtils.userAgent("Desktop"));

                } else if (videoLinks.size() > 0) {


                    attempt = 0;
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // A stopped dialog is not on screen, so the list is deferred to onResume.
                    if (visible) {
                        showResults();
                    } else {
                        pendingResults = true;
                    }
                } else {
                    attempt = 0;
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    Toast.makeText(getActivity(), "Sorry to tell you that we are not able to find your Video. but you can try other URL. ", Toast.LENGTH_LONG).show();
                }

            }
        }
    };

    /**
     * Swaps the input controls for the results list over the current videoLinks; it writes to
     * views bound in onCreateView, so it can run only after them.
     */
    void showResults() {

        header.setText("GOOD NEWS !");

        pasteButton.setVisibility(View.GONE);
        searchButton.setVisibility(View.GONE);
        urlLayout.setVisibility(View.GONE);
        resultsLayout.setVisibility(View.VISIBLE);
        recycler.setHasFixedSize(true);
        recycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        recycler.setAdapter(new SearchResultAdapter(getActivity(), videoLinks));
        SearchResultAdapter adapter = new SearchResultAdapter(getActivity(), videoLinks);
        adapter.notifyDataSetChanged();
    }




    /**
     * Arguments go in the order url, method, userAgent, which DownloadTask hands to fetchPage as
     * params 0, 1 and 2.
     */
    public void loadUrl(String url, String method, String userAgent) {
        sourceUrl = url;
        if (url.contains("vimeo.com")) {
            // Takes the last path part up to the end, so an address ending in /12345?x=1 gives
            // 12345?x=1, then 12345 after the split, and the fetch goes to the player page for
            // that id.
            String videoId = FileUtils.findFirstMatch(url, "(((?!/).)+)$");
            if (videoId.contains("?")) {
                videoId = videoId.split("\\?")[0];
            }
            url = "https://player.vimeo.com/video/" + videoId + "?title=0&byline=0&portrait=0";
        }

        // The result comes back later through handler, not from this call.
        new DownloadTask().execute(new String[]{url, method, userAgent});

    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        try {
            // Wrapped because requestFeature throws once content has been added to the window.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        } catch (Exception e) {
        }
        dialog.setCanceledOnTouchOutside(false);


        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.mp4searcher_dialog, container, false);

        urlInput = v.findViewById(R.id.editurltagret);
        pasteButton = v.findViewById(R.id.btnpast);
        cancelButton = v.findViewById(R.id.btncancel);
        searchButton = v.findViewById(R.id.btnsearch);
        urlLayout = v.findViewById(R.id.groupurltarget);
        resultsLayout = v.findViewById(R.id.grouprecyler);
        progressDialog = new ProgressDialog(getActivity());
        // The user cannot dismiss it, so it stays until handler closes it at the end of a search.
        progressDialog.setCancelable(false);
        header = v.findViewById(R.id.header);


        recycler = v.findViewById(R.id.my_recycler_Searcher);

        // Shows the home screen's interstitial each time this view is created, if one has
        // loaded; there is none when the home screen has not run.
        if (HomeActivity.interstitialAd != null && HomeActivity.interstitialAd.isLoaded()) {
            HomeActivity.interstitialAd.show();

        }


        // Runs the same search as the search button when the keyboard action fires; an empty
        // result from sanitizeUrl shows the invalid-address toast instead.
        urlInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                url = UrlUtils.sanitizeUrl(v.getText().toString());

                if (!url.isEmpty()) {

                    try {
                        progressDialog.setMessage("Loading");
                        progressDialog.show();
                        loadUrl(url, "get", UrlUtils.userAgent("mobile"));
                    } catch (Exception e) {
                    }

                  }
                else {
                    Toast.makeText(getActivity(),
                            "Your URL is invalid. please try to put correct URL to begin Search." , Toast.LENGTH_LONG).show();
                }
                // Returning false leaves the editor's default handling of the action in place.
                return false;
            }
        });

        pasteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                urlInput.setText(FileUtils.pasteFromClipboard(getActivity()));
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                url = UrlUtils.sanitizeUrl(urlInput.getText().toString());

                if (!url.isEmpty()) {
                    try {
                        progressDialog.setMessage("Loading");
                        progressDialog.show();
                        loadUrl(url, "get", UrlUtils.userAgent("mobile"));
                    } catch (Exception e) {
                    }
                }
                else {
                    Toast.makeText(getActivity(),
                            "Your URL is invalid. please try to put correct URL to begin Search." , Toast.LENGTH_LONG).show();
                }
            }
        });


        // Placed after every view is bound, since showResults writes to them; the preloaded list
        // replaces videoLinks and nothing is fetched.
        Bundle b = getArguments();
        if (b != null && b.containsKey("try")) {
            videoLinks = b.getStringArrayList("try");
            showResults();
        }

        return v;

    }


    @Override
    public void onResume() {
        super.onResume();
        // onStart has set visible before onResume runs, so a pending list shows as soon as the
        // dialog returns; clearing the flag first keeps it from showing twice.
        if (visible && pendingResults) {
            pendingResults = false;
            showResults();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog d = getDialog();

        if ((d != null)) {
            try {
                // Full screen width with height kept to the content.
                d.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.WRAP_CONTENT);

            } catch (Exception e) {

            }

        }
        visible = true;

    }

    @Override
    public void onStop() {
        super.onStop();
        visible = false;

    }


    /**
     * Only the message fetchPage posts to handler carries the page: fetchPage returns an empty
     * string on both of its exits, and onPostExecute passes that to the base method, which does
     * nothing with it.
     */
    class DownloadTask extends AsyncTask< Object , Object , String > {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }



        protected String doInBackground( Object[] s) {
            return fetchPage((String[]) s);
        }

        protected void onPostExecute(String str) {
            deliverResult(str);
        }


        protected String fetchPage(String... params) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);

            StringBuilder str = new StringBuilder("");
            URL url = null;
            try {
                url = new URL(params[0]);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                // HttpURLConnection takes method names in upper case, so "get" becomes "GET".
                connection.setRequestMethod(params[1].toUpperCase());
                // Connect and read each time out after 15000 ms; a read timeout lands in the inner
                // catch and posts an empty page.
                connection.setReadTimeout(15000);
                connection.setConnectTimeout(15000);
                connection.setRequestProperty("User-Agent", params[2]);
                connection.setUseCaches(false);
                try {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    while (true) {
                        String line = reader.readLine();
                        if (line == null) {
                            break;
                        }
                        // readLine drops line endings, so each line gets a newline back before
                        // matching.
                        str.append(line + "\n");
                    }
                    reader.close();
                } catch (Exception e) {
                    // A read failure posts an empty page here, and only here.
                    handler.obtainMessage(0, "").sendToTarget();
                    return "";
                } finally {
                    connection.disconnect();
                }
            } catch (IOException e2) {
                e2.printStackTrace();
            }
            // Also reached after an IOException before connecting, with nothing read.
            handler.obtainMessage(0, str.toString()).sendToTarget();
            return "";
        }

         protected void deliverResult(String result) {
             super.onPostExecute(result);
         }
     }

}
