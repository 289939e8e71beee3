package com.pelberel.mp4downloader.videodownloader;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.goodarapps.mp4downloader.R;

import java.util.ArrayList;

/**
 * The download queue: a row for each id in MainActivity.downloadIds.
 */
public class queue extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_queue);
        RecyclerView list = findViewById(R.id.queue_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        // QueueAdapter removes each id from its own list and from MainActivity.downloadIds, so it
        // gets a copy.
        list.setAdapter(new QueueAdapter(this, new ArrayList<>(MainActivity.downloadIds)));
    }
}
