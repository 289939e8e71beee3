/*
 * Settings screen backed by one SharedPreferences file named by pref_appname. It loads the
 * preference XML, wires click and change handlers, and keeps the download folder under the
 * pref_dir key. Storage permission is requested through PermissionHelper when the screen is built
 * and again before the folder picker opens; each request carries a job to run on grant. The picker
 * answers through onActivityResult and the permission prompt through onRequestPermissionsResult,
 * each matched by its request code.
 */
package com.pelberel.mp4downloader.videodownloader;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.SwitchPreferenceCompat;
import android.widget.Toast;

import utils.FileUtils;
import utils.PermissionHelper;

import com.goodarapps.mp4downloader.R;

import java.io.File;

import net.rdrei.android.dirchooser.DirectoryChooserActivity;
import net.rdrei.android.dirchooser.DirectoryChooserConfig;

public class SettingsFragment extends PreferenceFragmentCompat {
	Preference rateUsPref, shareAppPref, moreAppsPref, pathPref, contactPref;
	SharedPreferences prefs;
	/**
	 * Matches the picker's result to this request in onActivityResult.
	 */
	int directoryRequestCode = 198;
    String folderName;
	/**
	 * Checked in onRequestPermissionsResult. Both permission requests below use it, so their
	 * answers are handled alike.
	 */
	final int permissionRequestCode = 1920;
    PermissionHelper permissionRequester;
	private String pendingPath;

	/**
	 * Opens the directory picker. Read-only folders are allowed, and the new-folder name starts as
	 * foldername and may be edited.
	 */
	void chooseDirectory() {
		Intent directoryPickerIntent = new Intent(getActivity(), DirectoryChooserActivity.class);
		DirectoryChooserConfig config = DirectoryChooserConfig.builder()
				.newDirectoryName(getResources().getString(R.string.foldername))
				.allowReadOnlyDirectory(true)
				.allowNewDirectoryNameModification(true)
				.build();
		directoryPickerIntent.putExtra(DirectoryChooserActivity.EXTRA_CONFIG, config);
		startActivityForResult(directoryPickerIntent, directoryRequestCode);
	}

	/**
	 * Returns the saved folder. When the stored value is the DEFAULT sentinel, it builds external
	 * storage plus foldername and saves that under pref_dir, so later calls take the first branch.
	 * mkdir creates only the last path level, and the path is returned whether or not it could be
	 * created.
	 */
	String resolveDownloadDir() {
		String path;
		if (!prefs.getString(getResources().getString(R.string.pref_dir), "DEFAULT").equals("DEFAULT")) {
			path = prefs.getString(getResources().getString(R.string.pref_dir), "DEFAULT");
			if (!new File(path).exists()) new File(path).mkdir();
		} else {
			path = Environment.getExternalStorageDirectory() + File.separator + folderName;
			if (!new File(path).exists()) new File(path).mkdir();

			try {
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString(getResources().getString(R.string.pref_dir), path);
				editor.apply();
			} catch (Exception e) {
				e.getStackTrace();
			}
		}
		return path;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only picker results are handled; a cancelled pick returns another code and leaves the
		// saved folder and summary unchanged.
		if (requestCode == directoryRequestCode) {
			if (resultCode == DirectoryChooserActivity.RESULT_CODE_DIR_SELECTED) {
				// Writes to the same preferences file and key that prefs and resolveDownloadDir
				// read, so the choice replaces the default folder.
				SharedPreferences.Editor editor = getActivity()
						.getSharedPreferences(getResources().getString(R.string.pref_appname), Context.MODE_PRIVATE)
						.edit();
				editor.putString(getResources().getString(R.string.pref_dir), data.getStringExtra(DirectoryChooserActivity.RESULT_SELECTED_DIR));
				editor.apply();
				pathPref.setSummary(data.getStringExtra(DirectoryChooserActivity.RESULT_SELECTED_DIR));
			}
		}
	}

	@Override
	public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
		addPreferencesFromResource(R.xml.preference);
		rateUsPref = findPreference("rateus");
		shareAppPref = findPreference("sharethisapp");
		moreAppsPref = findPreference("moreapp");
		pathPref = findPreference("path");
		contactPref = findPreference("contactme");
		// prefs must be set before the permission request below, since the grant job calls
		// resolveDownloadDir, which reads it.
		prefs = getActivity().getSharedPreferences(getResources().getString(R.string.pref_appname), Context.MODE_PRIVATE);
		folderName = getResources().getString(R.string.foldername);
        // On grant, the path summary shows the folder resolveDownloadDir settles on, creating the
        // default one on first use.
        Runnable jobForPermissionGrant = new Runnable() {
            @Override
            public void run() {
                pathPref.setSummary(resolveDownloadDir());
            }
        };
        permissionRequester = new PermissionHelper(new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE }, jobForPermissionGrant, permissionRequestCode);
        permissionRequester.request(getActivity());
		final SwitchPreferenceCompat enableNotifications = (SwitchPreferenceCompat) findPreference(getResources().getString(R.string.pref_notification));
		// The switch defaults to on when nothing is stored, and each change is written straight
		// back under the same key.
		enableNotifications.setChecked(prefs.getBoolean(getString(R.string.pref_notification), true));
		enableNotifications.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object o) {
				boolean value = (Boolean) o;
				SharedPreferences.Editor editor = getActivity()
						.getSharedPreferences(getResources().getString(R.string.pref_appname), Context.MODE_PRIVATE)
						.edit();
				editor.putBoolean(getResources().getString(R.string.pref_notification), value);
				editor.apply();
				return true;
			}
		});
		final SwitchPreferenceCompat enableDownloaderNotification = (SwitchPreferenceCompat) findPreference(getResources().getString(R.string.pref_notificationdownloader));
		enableDownloaderNotification.setChecked(prefs.getBoolean(getString(R.string.pref_notificationdownloader), true));
		enableDownloaderNotification.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object o) {
				boolean value = (Boolean) o;
				SharedPreferences.Editor editor = getActivity()
						.getSharedPreferences(getResources().getString(R.string.pref_appname), Context.MODE_PRIVATE)
						.edit();
				editor.putBoolean(getResources().getString(R.string.pref_notificationdownloader), value);
				editor.apply();
				return true;
			}
		});
        
		pathPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
                // Replaces the screen's earlier requester, so this grant opens the folder picker
                // instead of refreshing the summary.
                Runnable jobForPermissionGrant = new Runnable() {
                    @Override
                    public void run() {
                        chooseDirectory();
                    }
                };
                permissionRequester = new PermissionHelper(new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE }, jobForPermissionGrant, permissionRequestCode);
                permissionRequester.request(getActivity());
				return true;
			}
		});
		rateUsPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				try {
					// Tries the store app first; when no app handles market: links, the https
					// store page is opened instead.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getActivity().getPackageName())));
				} catch (ActivityNotFoundException anfe) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getActivity().getPackageName())));
				}
				return true;
			}
		});
		shareAppPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// The text carries the store page link built from this app's package name.
				FileUtils.shareText("best downloader for #androidapps #twitter" + " \n https://play.google.com/store/apps/details?id=" + getActivity().getPackageName() + " \n", getActivity() );
				return true;
			}
		});
		moreAppsPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				try {
					// Searches the store by the publisher name in dev_acc, with the same
					// app-then-web fallback as rate us.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:" + getResources().getString(R.string.dev_acc))));
				} catch (ActivityNotFoundException anfe) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/search?q=pub:" + getResources().getString(R.string.dev_acc))));
				}
				return true;
			}
		});
		contactPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				try {
					// ACTION_SENDTO with a mailto: URI limits the choice to mail apps, and any
					// failure to start one is ignored.
					Intent intent = new Intent(Intent.ACTION_SENDTO); // it's not ACTION_SEND
					intent.setData(Uri.parse("mailto:feedback@mail.example?subject=ACE Downloader Feedback"));
					startActivity(intent);
				}catch (Exception e){
				}

				return true;
			}
		});
	}

    
    
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == permissionRequestCode) {
			// Only the first result is checked, since both requests ask for the single storage
			// permission. On grant, the host activity is started again with its own intent so the
			// screen is rebuilt; this instance is not finished here.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				getActivity().startActivity(getActivity().getIntent());
			} else {
				Toast.makeText(getActivity(), "The app was not allowed to write to your storage. Hence, it cannot function properly. Please consider granting it this permission", Toast.LENGTH_LONG).show();
			}
		}
	}
}
