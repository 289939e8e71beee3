/*
 * Plays the video named by the "vid" extra in a VideoView with standard playback controls,
 * starting as soon as the screen opens.
 */
package com.pelberel.mp4downloader.videodownloader;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.MediaController;
import android.widget.VideoView;

import com.goodarapps.mp4downloader.R;

/**
 * Plays the "vid" extra, a URL or a file path.
 */
public class videoPlayer extends AppCompatActivity {
    VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        videoView = findViewById(R.id.video);
        videoView.setMediaController(new MediaController(this));
        // The extra must be set. Uri.parse accepts both a URL and the plain file path that
        // recyclerview passes.
        videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("vid")));
        videoView.start();
    }
}
