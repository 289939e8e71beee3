/*
 * Lists the regular files of the download folder by name and opens the one tapped: a name ending
 * in .gif goes to gifanimate, any other to videoPlayer. The folder comes from the app's
 * preferences, falling back to the default folder on external storage. The files are read once in
 * onCreate into the files field, which the adapter's rows and each holder's tap both index by
 * position.
 */
package com.pelberel.mp4downloader.videodownloader;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.goodarapps.mp4downloader.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The files in the saved download folder; a GIF opens in gifanimate, any other file in videoPlayer.
 */
public class recyclerview extends AppCompatActivity {
    /**
     * Filled once in onCreate; row position n both shows and opens files.get(n).
     */
    ArrayList<File> files = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_downloads);
        String folder = getSharedPreferences(getResources().getString(R.string.pref_appname), Context.MODE_PRIVATE)
                .getString(getResources().getString(R.string.pref_dir), "DEFAULT");
        // "DEFAULT" comes back when no folder was saved. It then becomes the foldername folder
        // under external storage, the same path a first run saves.
        if (folder.equals("DEFAULT")) {
            folder = Environment.getExternalStorageDirectory() + File.separator + getResources().getString(R.string.foldername);
        }
        // listFiles returns null when the path is missing or not a folder, which leaves the list
        // empty. Sorting orders by path, so rows are alphabetical, and subfolders are skipped.
        File[] found = new File(folder).listFiles();
        if (found != null) {
            Arrays.sort(found);
            for (File file : found) {
                if (file.isFile()) files.add(file);
            }
        }
        RecyclerView list = findViewById(R.id.files);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(new RecyclerView.Adapter<FileHolder>() {
            @Override
            public FileHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new FileHolder(LayoutInflater.from(parent.getContext())
                        .inflate(android.R.layout.simple_list_item_1, parent, false));
            }

            @Override
            public void onBindViewHolder(FileHolder holder, int position) {
                holder.nameView.setText(files.get(position).getName());
            }

            @Override
            public int getItemCount() {
                return files.size();
            }
        });
    }

    void open(File file) {
        Intent intent;
        if (file.getName().toLowerCase().endsWith(".gif")) {
            intent = new Intent(this, gifanimate.class);
            intent.putExtra("gif", Uri.fromFile(file).toString());
        } else {
            intent = new Intent(this, videoPlayer.class);
            intent.putExtra("vid", file.getPath());
        }
        startActivity(intent);
    }

    class FileHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView nameView;

        FileHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(android.R.id.text1);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            open(files.get(getAdapterPosition()));
        }
    }
}
