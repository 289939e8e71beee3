/*
 * Dialog that takes a media URL and a file name, then either enqueues the file with the system
 * DownloadManager or hands the URL to a player. Its arguments supply the URL, a source type, an
 * id, a size, an extension and a title. The source type picks which buttons show and where the
 * file lands: "webview" saves into the public Downloads folder, and any other type saves into the
 * directory stored in shared preferences. Download, stream, directory choice and the initial
 * directory lookup each run behind a utils.PermissionHelper request for write access. New download
 * ids are added to MainActivity.downloadIds for the queue screen.
 */
package com.pelberel.mp4downloader.videodownloader;

import android.Manifest;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.goodarapps.mp4downloader.R;
import com.startapp.android.publish.adsCommon.StartAppAd;

import java.io.File;

import net.rdrei.android.dirchooser.DirectoryChooserActivity;
import net.rdrei.android.dirchooser.DirectoryChooserConfig;

public class VideoInfoDialog extends DialogFragment {

    /**
     * Starts as the "webadress" argument. The address box overrides it when not empty: at creation
     * only if url is empty, and again on each download tap.
     */
    String url = "";
    EditText editTextWebAdress, editTextSaveAs;
    TextView dialogFormat, textViewHeader, textViewDownloadDir;
    Button btnCopy, btnPaste, btnDirectory, btnCancel, btnStream, btnDownload;
    /**
     * sourceType is compared with equals, so the "fromWeb" argument must be present.
     */
    String folderName, sourceType;
    /**
     * Read with getLong, which gives 0 when absent; only sizes above 10 replace the format label
     * in webview mode.
     */
    Long size;

    SharedPreferences pref;
    /**
     * Last resolved save directory, written by both startDownload and getSaveDirectory.
     */
    String saveDir;
    /**
     * path is the full target file for non-webview downloads, and the file played by stream when
     * useLocalPath is set.
     */
    String fileName, path, extension, vId;

    /**
     * Replaced on every request, so onRequestPermissionsResult routes results to the most recently
     * created helper.
     */
    utils.PermissionHelper permissionHelper;
    /**
     * Request codes that keep this fragment's permission results and directory-chooser results
     * apart.
     */
    final int permissionRequestCode = 6282;
    final int dirChooserRequestCode = 8729;
    String title = "";
    /**
     * When set, stream plays the local path instead of the URL; it starts false.
     */
    boolean useLocalPath = false;

    /**
     * Builds a file name, resolves and creates the save directory, then enqueues a DownloadManager
     * request. If building or enqueuing throws, it retries once with a generated default name, and
     * shows an error toast only if that also fails.
     */
    void startDownload() {

        //creating a name for the file to save, from user input, the url or a default name
        //try to get the fileName first from user input

        String fileNameTemp;
        if (editTextSaveAs.getText().toString().isEmpty()) {
            fileNameTemp = utils.UrlUtils.getFileName(url);
            //check if we got file name from url
            if (fileNameTemp.isEmpty()) {
                // otherwise use a generated default file name
                fileNameTemp = utils.FileUtils.getDefaultFileName();
            }
        } else {
            // Dots in a typed name become underscores, so "my.clip" becomes "my_clip", and the
            // URL's extension is appended later.
            fileNameTemp = editTextSaveAs.getText().toString().replace(".", "_");
        }

        fileName = fileNameTemp;

        pref = getActivity().getSharedPreferences(
                getResources().getString(R.string.pref_appname), Context.MODE_PRIVATE);
        // "DEFAULT" is the marker that no directory has been stored yet.
        String tempDir = pref.getString(getResources().getString(R.string.pref_dir), "DEFAULT");

        if (!tempDir.equals("DEFAULT")) {
            tempDir = pref.getString(getResources().getString(R.string.pref_dir),"DEFAULT");
            saveDir = tempDir;
        } else {

            // On first use, the default folder under external storage is stored, so later calls
            // read it back instead of rebuilding it.
            tempDir = Environment.getExternalStorageDirectory() + File.separator + getResources().getString(R.string.foldername);
            saveDir = tempDir;
            SharedPreferences.Editor editor = pref.edit();
            editor.putString(getResources().getString(R.string.pref_dir), tempDir);
            editor.apply();
        }

        // mkdir creates only the last folder level, so the parent must already exist.
        if (!(new File(tempDir).exists())) {
            new File(tempDir).mkdir();
        }

        // The path used for non-webview destinations, and by stream when useLocalPath is set.
        path = tempDir + File.separator + fileName + utils.UrlUtils.getExtension(url);

        //trying to start download manager service/activity using given urls
        try {

            DownloadManager.Request request
                    = new DownloadManager.Request(Uri.parse(url));
            // Webview downloads use the supplied extension, or the URL's when that is empty. Other
            // sources write to path in the resolved directory.
            if (sourceType.equals("webview")) {

                String tempExt = extension.isEmpty() ? utils.UrlUtils.getExtension(url) : extension;
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName + tempExt);
            } else {

                request.setDestinationUri(Uri.fromFile(
                        new File(path)));
            }

            // Lets the media scanner index the finished file so it shows up in media apps.
            request.allowScanningByMediaScanner();

            //if user enabled to show notifications in pref
            boolean shouldShowNotification
                    = pref.getBoolean(getResources().getString(R.string.pref_notificationdownloader), true);


            if (shouldShowNotification) {
                request.setVisibleInDownloadsUi(true);
                // The notification stays after completion; with the preference unset, the default
                // true applies.
                request.setNotificationVisibility(DownloadManager.Request
                        .VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

            } else {
                request.setVisibleInDownloadsUi(false);
                request.setNotificationVisibility(DownloadManager.Request
                        .VISIBILITY_HIDDEN);
            }

            // This title is what QueueAdapter reads from COLUMN_TITLE and shows, cut to 19
            // characters.
            request.setTitle(fileName + utils.UrlUtils.getExtension(url));

            DownloadManager downloadManager =
                    (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
            //enque the reqest for the downloader
            Long did = downloadManager.enqueue(request);
            // The id is shared with MainActivity so the queue screen can track it; QueueAdapter
            // removes entries from this same list.
            MainActivity.downloadIds.add(did);
            Toast.makeText(getActivity(),"Download started ...",Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            // Same steps as the first attempt, differing only in the generated name; the request
            // title still uses fileName.
            try {
                //retry in the same directory with a generated default file name

                path = tempDir + File.separator + utils.FileUtils.getDefaultFileName() + utils.UrlUtils.getExtension(url);
                DownloadManager.Request request
                        = new DownloadManager.Request(Uri.parse(url));
                if (sourceType.equals("webview")) {
                    String tempExt = extension.isEmpty() ? utils.UrlUtils.getExtension(url) : extension;
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, utils.FileUtils.getDefaultFileName() + tempExt);
                } else {
                    request.setDestinationUri(Uri.fromFile(
                            new File(path)));
                }

                request.allowScanningByMediaScanner();

                //if user enabled to show notifications in pref
                boolean shouldShowNotification
                        = pref.getBoolean(getResources().getString(R.string.pref_notificationdownloader), true);


                if (shouldShowNotification) {
                    request.setVisibleInDownloadsUi(true);
                    request.setNotificationVisibility(DownloadManager.Request
                            .VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

                } else {
                    request.setVisibleInDownloadsUi(false);
                    request.setNotificationVisibility(DownloadManager.Request
                            .VISIBILITY_HIDDEN);
                }

                request.setTitle(fileName + utils.UrlUtils.getExtension(url));
                DownloadManager downloadManager =
                        (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
                //enque the reqest for the downloader
                Long did = downloadManager.enqueue(request);
                MainActivity.downloadIds.add(did);
                Toast.makeText(getActivity(),"Download started ...",Toast.LENGTH_LONG).show();
            } catch (Exception ex) {
                // Reached only when both attempts threw; no id is added to
                // MainActivity.downloadIds then.
                Toast.makeText(getActivity(), "something going wrong. please try again!", Toast.LENGTH_LONG).show();
            }
        }

        // The interstitial is shown after every download attempt, successful or not; if it is not
        // ready, a load is started for next time. There is none until the browser screen has run.
        if (MainActivity.adMobInterstitial != null) {
            if (MainActivity.adMobInterstitial.isLoaded()) {
                MainActivity.adMobInterstitial.show();
            } else {
                MainActivity.loadInterstitialAd();
            }
        }


    }

    /**
     * Same lookup as startDownload, but the default folder name comes from folderName, and the
     * folder is created only on the default path. It needs pref and folderName set first, which
     * onCreateView does before the permission request that triggers this.
     */
    String getSaveDirectory() {
        //default directory to save file
        String tempDir = pref.getString(getResources().getString(R.string.pref_dir), "DEFAULT");
        if (!tempDir.equals("DEFAULT")) {
            tempDir = pref.getString(getResources().getString(R.string.pref_dir), "DEFAULT");
            saveDir = tempDir;
        } else {
            tempDir = Environment.getExternalStorageDirectory() + File.separator + folderName;
            if (!(new File(tempDir).exists())) {
                new File(tempDir).mkdir();
            }
            saveDir = tempDir;
            try {
                SharedPreferences.Editor editor = pref.edit();
                editor.putString(getResources().getString(R.string.pref_dir), tempDir);
                editor.apply();
            } catch (Exception e) {
            }
        }
        return saveDir;

    }

    /**
     * Launches the directory chooser, offering the app's folder name as a new, editable directory
     * name and allowing read-only directories. The choice returns to onActivityResult under
     * dirChooserRequestCode.
     */
    void openDirectoryChooser() {

        //open the directory chooser window
        Intent dirIntent = new Intent(getActivity(), DirectoryChooserActivity.class);


        final DirectoryChooserConfig chooserConfig = DirectoryChooserConfig.builder()
                .newDirectoryName(getResources().getString(R.string.foldername))
                .allowReadOnlyDirectory(true)
                .allowNewDirectoryNameModification(true)
                .build();

        dirIntent.putExtra(DirectoryChooserActivity.EXTRA_CONFIG, chooserConfig);

        startActivityForResult(dirIntent, dirChooserRequestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //listen for the result for directory chooser
        if (requestCode == dirChooserRequestCode && resultCode == DirectoryChooserActivity.RESULT_CODE_DIR_SELECTED) {
            //extract the directory from the intent data
            SharedPreferences.Editor editor = (getActivity().getSharedPreferences(
                    getResources().getString(R.string.pref_appname), Context.MODE_PRIVATE)).edit();
            // Only a confirmed selection is saved; cancelling keeps the stored directory. The
            // saved value is the pref_dir that startDownload and getSaveDirectory read.
            editor.putString(getResources().getString(R.string.pref_dir), data.getStringExtra(DirectoryChooserActivity.RESULT_SELECTED_DIR));
            editor.apply();
            btnDirectory.setText(data.getStringExtra(DirectoryChooserActivity.RESULT_SELECTED_DIR));
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // dialog without a title bar
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        try {
            // requestFeature must be called before the window shows content, hence here; if it
            // throws, the title bar simply stays.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        } catch (Exception e) {
        }
        // Touching outside does not close the dialog, so it is left through its buttons or the
        // back key.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.mp4video_info_dialog, container, false);
        /*
        Handle soft keyboard show/hide issues
         */
        try {
            // Keeps the soft keyboard hidden when the dialog opens, even though it has text
            // fields.
            getActivity().getWindow().
                    setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        } catch (Exception e) {
            Log.i("keyboards", e.getMessage());
        }


        /*
        Initializing dialog views
         */
        btnCopy = v.findViewById(R.id.btncopy);
        btnPaste = v.findViewById(R.id.btnpast);
        btnDirectory = v.findViewById(R.id.btndir);
        btnCancel = v.findViewById(R.id.btncancel);
        btnStream = v.findViewById(R.id.btnstream);
        btnDownload = v.findViewById(R.id.btndownload);
        editTextWebAdress = v.findViewById(R.id.editwebadress);
        editTextSaveAs = v.findViewById(R.id.editsaveas);
        dialogFormat = v.findViewById(R.id.format);
        textViewDownloadDir = v.findViewById(R.id.btndirdownload);
        textViewHeader = v.findViewById(R.id.header);
        // "fromWeb" must be present, and "extension" must be present for webview sources, because
        // both are dereferenced later.
        url = getArguments().getString("webadress");
        sourceType = getArguments().getString("fromWeb");
        vId = getArguments().getString("id");
        size = getArguments().getLong("size");
        extension = getArguments().getString("extension");
        title = getArguments().getString("title");

        // The title argument is read and then cleared, so title is empty from here on.
        title = "";

        //set edit text url
        editTextWebAdress.setText(url);

        // The save-as box is prefilled with a generated name, so startDownload uses it unless the
        // user clears the box, in which case the name comes from the URL.
        editTextSaveAs.setText(utils.FileUtils.getDefaultFileName());

        if (editTextWebAdress.getText() != null) {
            if (url.isEmpty()) {
                if (!editTextWebAdress.getText().toString().isEmpty()) {
                    url = editTextWebAdress.getText().toString();
                }
            }
        }
        // Shows the URL's extension until the webview branch may replace it with a formatted size.
        dialogFormat.setText(utils.UrlUtils.getExtension(url));
        if (sourceType.equals("webview")) {
            textViewHeader.setText(getResources().getString(R.string.dialog_title));
            btnDirectory.setVisibility(View.GONE);
            btnStream.setVisibility(View.GONE);
            try {
                File fName = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                textViewDownloadDir.setText(fName.toString());
            } catch (Exception e) {
            }
            textViewDownloadDir.setVisibility(View.VISIBLE);
            if (size > 10)
                dialogFormat.setText(utils.FileUtils.formatSize(size));

        } else {
            // "addnewdownload" offers paste instead of copy and no stream; every other non-webview
            // source offers copy and stream.
            if(sourceType.equals("addnewdownload")){
                textViewHeader.setText(getResources().getString(R.string.dialog_title3));
                btnCopy.setVisibility(View.GONE);
                btnPaste.setVisibility(View.VISIBLE);
                btnStream.setVisibility(View.GONE);
            }
            else {
                textViewHeader.setText(getResources().getString(R.string.dialog_title));
                btnCopy.setVisibility(View.VISIBLE);
                btnPaste.setVisibility(View.GONE);
                btnStream.setVisibility(View.VISIBLE);
            }
            btnDirectory.setVisibility(View.VISIBLE);
            // The id is appended to the header text; a null id appends the text "null".
            textViewHeader.setText(textViewHeader.getText().toString() + vId);
        }

        /*
        Show ad only at a specific interval
         */
        // The interstitial exists only once the browser screen has run; until then it is skipped.
        if(getResources().getString(R.string.ads).toLowerCase().equals("1") && MainActivity.adMobInterstitial != null) {
            // retryCount counts dialog openings. When it equals maxRetries, a ready ad is shown
            // and the count resets; otherwise a load starts and the count stays put, so the next
            // opening tries again. With maxRetries 3, openings one to three raise it from 0 to 3,
            // and the fourth shows the ad.
            if (MainActivity.retryCount == MainActivity.maxRetries) {
                if (MainActivity.adMobInterstitial.isLoaded()) {
                    MainActivity.retryCount = 0;
                    MainActivity.adMobInterstitial.show();
                } else {
                    MainActivity.loadInterstitialAd();
                }
            } else {
                MainActivity.retryCount++;
            }


        }
        else if(getResources().getString(R.string.ads).toLowerCase().equals("2")) {
            if (MainActivity.retryCount == MainActivity.maxRetries) {
                // Same counting as the first ad branch, for the second interstitial type.
                if (MainActivity.startAppAd.isReady()) {
                    MainActivity.retryCount = 0;
                    MainActivity.startAppAd.showAd();
                } else {
                    MainActivity.startAppAd.loadAd(StartAppAd.AdMode.AUTOMATIC);
                }
            } else {
                MainActivity.retryCount++;
            }

        }
        else if(getResources().getString(R.string.ads).toLowerCase().equals("3")) {
            if (MainActivity.retryCount == MainActivity.maxRetries) {
                // Same counting again, for the third interstitial type; unlike the first branch,
                // there is no null check here.
                if (MainActivity.facebookInterstitial.isAdLoaded()) {
                    MainActivity.retryCount = 0;
                    MainActivity.facebookInterstitial.show();
                } else {
                    MainActivity.facebookInterstitial.loadAd();
                }
            } else {
                MainActivity.retryCount++;
            }

        }


        // Must be set before the permission request below, whose runnable calls getSaveDirectory.
        folderName = getResources().getString(R.string.foldername);

        pref = getActivity().getSharedPreferences(
                getResources().getString(R.string.pref_appname), Context.MODE_PRIVATE);

        // Placeholder text until write permission is granted and the directory is resolved onto
        // the button.
        btnDirectory.setText(getResources().getString(R.string.dialog_subtitle2));

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                btnDirectory.setText(getSaveDirectory());
            }
        };

        // The runnable runs only when the helper reports the permission granted, so the button
        // shows the directory only after that.
        permissionHelper = new utils.PermissionHelper(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                runnable, permissionRequestCode);

        permissionHelper.request(getActivity());

        btnCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the address box text, not url, so any edits are included.
                utils.FileUtils.copyToClipboard(getActivity(), editTextWebAdress.getText().toString());
            }
        });
        btnPaste.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editTextWebAdress.setText(utils.FileUtils.pasteFromClipboard(getActivity()));
            }

        });


        btnDirectory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chooser opens only after write permission, since the chosen directory will
                // be written to.
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        openDirectoryChooser();

                    }
                };

                permissionHelper = new utils.PermissionHelper(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        runnable, permissionRequestCode);

                permissionHelper.request(getActivity());
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses without downloading; nothing is enqueued or stored.
                getDialog().dismiss();
            }
        });

        btnStream.setOnClickListener(new View.OnClickListener() {
                                         @Override
                                         public void onClick(View v) {

                                             // Unless useLocalPath is set, the URL is passed to
                                             // videoPlayer. Only if starting that activity throws
                                             // does it fall back to utils.FileUtils.openVideo with
                                             // the raw URL.
                                             Runnable runnable = new Runnable() {
                                                 @Override
                                                 public void run() {
                                                     String vPath;
                                                     if (useLocalPath) {
                                                         vPath = path;
                                                     } else {
                                                         try {
                                                             Intent intent = new Intent(getActivity(), videoPlayer.class);
                                                             intent.putExtra("vid", url);
                                                             getActivity().startActivity(intent);
                                                             return;
                                                         } catch (Exception ex) {
                                                             vPath = url;
                                                         }
                                                     }
                                                     utils.FileUtils.openVideo(vPath, getActivity());
                                                 }
                                             };

                                             permissionHelper = new utils.PermissionHelper(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                     runnable, permissionRequestCode);


                                             permissionHelper.request(getActivity());

                                         }
                                     }

        );

        btnDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A non-empty address box always wins over url, so edits made after opening are
                // used.
                if (editTextWebAdress.getText() != null) {
                    if (!editTextWebAdress.getText().toString().isEmpty()) {
                        url = editTextWebAdress.getText().toString();
                    }
                }

                if (!url.isEmpty()) {
                    // An empty result from utils.UrlUtils.getValidUrl is treated as invalid and
                    // gets the same toast as an empty address.
                    String validUrl = utils.UrlUtils.getValidUrl(url);

                    if (!validUrl.isEmpty()) {
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                // The download is enqueued before the dismiss, since startDownload
                                // uses getActivity, getResources and the dialog's views.
                                startDownload();
                                getDialog().dismiss();
                            }
                        };

                        permissionHelper = new utils.PermissionHelper(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                runnable, permissionRequestCode);


                        permissionHelper.request(getActivity());

                    } else {
                        Toast.makeText(getActivity(), "Please Add URL to Start Download!", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getActivity(), "Please Add URL to Start Download!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        return v;

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Any other request code is ignored here. Empty results, as when the request is cancelled,
        // are passed to onDenied like a refusal.
        if (requestCode == permissionRequestCode) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                permissionHelper.onGranted(getActivity());
            } else {
                permissionHelper.onDenied(getActivity());
            }
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            try {
                // Set in onStart, once the dialog window exists, so the dialog spans the screen
                // width and its height fits the content.
                int width = ViewGroup.LayoutParams.MATCH_PARENT;
                int height = ViewGroup.LayoutParams.WRAP_CONTENT;
                dialog.getWindow().
                        setLayout(width, height);

            } catch (Exception e) {

            }
        }
    }
}
