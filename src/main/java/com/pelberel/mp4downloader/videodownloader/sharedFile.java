package com.pelberel.mp4downloader.videodownloader;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Receives text shared from another app, keeps it in sharedText and opens MainActivity, which
 * handles the link in it.
 */
public class sharedFile extends AppCompatActivity {
    public static String sharedText = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (Intent.ACTION_SEND.equals(intent.getAction()) && intent.getStringExtra(Intent.EXTRA_TEXT) != null) {
            sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
        }
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
