/*
 * Shows SettingsFragment filling the activity's content area.
 */
package com.pelberel.mp4downloader.videodownloader;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Hosts SettingsFragment.
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs only on a fresh start: after recreation the fragment manager restores the fragment
        // itself, and replacing again would build a second one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment())
                    .commit();
        }
    }
}
