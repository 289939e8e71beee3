/*
 * Shows a list of video link strings as cards, each with a shortened file name, its extension and
 * the row index. Tapping the remove area deletes the entry from the list. Tapping the card
 * unescapes the link and opens VideoInfoDialog with it as a fragment argument.
 */
package com.pelberel.mp4downloader.videodownloader;

import utils.UrlUtils;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.goodarapps.mp4downloader.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class SearchResultAdapter extends RecyclerView.Adapter {
    /**
     * Replaced in the constructor by the caller's list itself, so removals here also change the
     * caller's list.
     */
    ArrayList<String> items = new ArrayList<>();
    Activity activity;
    /**
     * Titles longer than this are cut: a 25-character file name shows only its first 17
     * characters.
     */
    int maxTitleLength=17;
    public SearchResultAdapter(Activity activity,ArrayList<String> item)
    {
        items=item;
        this.activity=activity;

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((ResultHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public ResultHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycler_mp4searcher_adapter, parent, false);
        return new ResultHolder(view);
    }
    public void bindHolder (ResultHolder holder, int pos)
    {
        String videolink=items.get(pos);
        // The Java literal is a backslash then a slash, the JSON escape of /. Only the occurrence
        // after .mp4 is dropped, so http:\/\/h\/v.mp4\/?t=1 becomes http:\/\/h\/v.mp4?t=1.
        if(items.get(pos).contains(".mp4\\/"))
        {
            videolink=items.get(pos).replace(".mp4\\/",".mp4");
        }

        holder.titleView.setText(UrlUtils.getFileName(videolink).length()> maxTitleLength? UrlUtils.getFileName(videolink).substring(0,maxTitleLength) : UrlUtils.getFileName(videolink));
        holder.formatView.setText(UrlUtils.getExtension(videolink));
        // Shows the zero-based position, so the first row reads 0.
        holder.numberView.setText(String.valueOf(pos));

    }

    /**
     * One listener serves both the card and the remove area; onClick tells them apart by the
     * clicked view id.
     */
    public class ResultHolder extends RecyclerView.ViewHolder implements View.OnClickListener  {
        int clickedId;
        TextView titleView,formatView,numberView;
        LinearLayout removeView;
        CardView cardView;



        public ResultHolder(View itemView) {
            super(itemView);
            numberView = itemView.findViewById(R.id.number);
            titleView = itemView.findViewById(R.id.title);
            formatView = itemView.findViewById(R.id.format);
            removeView=itemView.findViewById(R.id.remove);
            cardView = itemView.findViewById(R.id.card_view);
            cardView.setOnClickListener(this);
             removeView.setOnClickListener(this);

        }

        @Override
        public void onClick(View v)
        {
            this.clickedId = v.getId();
            if (clickedId==R.id.remove)
            {
                // Remove and notify must use the same index; the list is changed first, then the
                // removal is announced, and the rows below are renumbered. A row already removed
                // (a second tap) has no position.
                int position = getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) return;
                items.remove(position);
                notifyItemRemoved(position);
                notifyItemRangeChanged(position, items.size() - position);
            }
            else if (clickedId==R.id.card_view)
            {
                try {
                    FragmentActivity activity1 = (FragmentActivity) activity;
                    // parse through JSON to unescape the stored link
                    String jsonstr="{\"video\" : \""+items.get(getAdapterPosition())+"\"}";
                    // Wrapping the item as a JSON string value lets the parser turn escapes such
                    // as \/ into /. An item holding a bare double quote, or a tap on a row with no
                    // position, throws here, and the catch below ends the click without a dialog.
                    JSONObject videojson = new JSONObject(jsonstr);
                   // After unescaping, a slash right after .mp4 is dropped as in bindHolder.
                   // fromWeb is empty and size is 1, so an empty link opens nothing.
                   showDownloadDialog(videojson.getString("video").contains(".mp4/")? videojson.getString("video").replace(".mp4/",".mp4"):videojson.getString("video"),"",Long.valueOf(1),"",activity1);
                    }
                catch (Exception e)
                {
                }
            }
        }
    }
    /**
     * Nothing is shown when the link is empty, unless fromWeb is "addnewdownload".
     */
    void showDownloadDialog(String downloadLink, String fromWeb, Long size, String extension, FragmentActivity activity1  )
    {
        if(!downloadLink.isEmpty()||fromWeb.equals("addnewdownload"))
        {
            FragmentManager fm = activity1.getSupportFragmentManager();
            VideoInfoDialog dialog = new VideoInfoDialog();
            Bundle bundle = new Bundle();
            bundle.putString("webadress", downloadLink);
            bundle.putString("id", "");
            bundle.putString("fromWeb", fromWeb);
            bundle.putLong("size", size);
            bundle.putString("extension", extension);
            dialog.setArguments(bundle);
            try {
                // If show throws, for example after the activity saved its state, an empty
                // transaction is committed with commitAllowingStateLoss and show is retried once.
                // A second failure only shows a toast.
                dialog.show(fm, "fragment_downloader");
            }
            catch(Exception e)
            {
                try {
                    fm.beginTransaction().commitAllowingStateLoss();
                    // Display DialogFragment here
                    dialog.show(fm, "fragment_downloader");
                }catch (Exception ee)
                {
                	Toast.makeText(activity1, "something going wrong. please try again!", Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
