/*
 * Shows the links from three argument lists as one tappable list under a description line. Tapping
 * a row hands that link to the hosting MainActivity's openDownloadDialog, which opens the
 * downloader dialog for it.
 */
package com.pelberel.mp4downloader.videodownloader;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.goodarapps.mp4downloader.R;

import java.util.ArrayList;

/**
 * Lists the links of the imagelist, videolist and m3u8list arguments under the desc text; a tapped
 * link opens the download dialog of the MainActivity that shows this one.
 */
public class DownloadDialogFragment extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.download_dialog, container, false);
        // Rows run images first, then videos, then m3u8 entries, and a tapped position indexes
        // this same list. Each of the three keys must hold a list, since addAll is given it
        // directly.
        final ArrayList<String> links = new ArrayList<>();
        links.addAll(getArguments().getStringArrayList("imagelist"));
        links.addAll(getArguments().getStringArrayList("videolist"));
        links.addAll(getArguments().getStringArrayList("m3u8list"));
        ((TextView) v.findViewById(R.id.desc)).setText(getArguments().getString("desc"));
        ListView list = v.findViewById(R.id.links);
        list.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, links));
        // The host must be a MainActivity. Only the link is passed on, with empty strings and 1L
        // for the other arguments.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((MainActivity) getActivity()).openDownloadDialog(links.get(position), "", 1L, "", "");
            }
        });
        return v;
    }
}
