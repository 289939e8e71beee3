/*
 * Lists DownloadManager downloads in a RecyclerView, one row per id in the list given to the
 * constructor, and keeps each row current from a background thread. Binding a row calls
 * trackDownload, which polls the system download record and posts the title, path, size and
 * percent to that row's views on the UI thread. When the download succeeds or fails, the poller
 * removes the row. The remove button cancels the download instead. The id list is shared state:
 * polling threads, the click handler and MainActivity.downloadIds all change with it, and removals
 * here run on the UI thread.
 */
package com.pelberel.mp4downloader.videodownloader;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.goodarapps.mp4downloader.R;

import java.util.ArrayList;

public class QueueAdapter extends RecyclerView.Adapter{

   /**
    * Ids returned by DownloadManager.enqueue; an id's index in this list is its adapter position,
    * so every removal must be paired with a notify call at the same index.
    */
   private ArrayList<Long> downloadIds;
   /**
    * Titles longer than this are cut to their first 19 characters; a 25-character name shows only
    * characters 0 to 18.
    */
   private int maxTitleLength = 19;
   Activity activity;

    /**
     * Takes the extension MimeTypeMap finds in the URL and maps it to a MIME type, giving null
     * when the URL yields no known extension.
     */
    public static String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createQueueViewHolder(viewGroup, i);
    }

    /**
     * Every row uses the same layout whatever the view type; it is inflated without attaching to
     * the parent, since RecyclerView attaches rows itself.
     */
    public QueueViewHolder createQueueViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recycler_queue_adapter, viewGroup, false);
        return new QueueViewHolder(view);
    }

    public QueueAdapter(Activity c, ArrayList<Long> downloadIds){
        this.downloadIds = downloadIds;
        this.activity = c;
    }

    /**
     * Starts a thread that mirrors one download into the given row views until the download ends
     * or the row is rebound. When the row is removed, it is found by downloadId rather than by
     * listPosition, since positions shift as other rows go.
     */
    void trackDownload(final TextView mTitleTextView,
                       final TextView mFilePath,
                       final ProgressBar mProgressBar,
                       final TextView mFileSize,
                       final TextView mPercentage,
                       final Long downloadId,
                       final Activity c, final int listPosition){

        // One polling thread is started per bind; it stops once the row is bound again, which a new
        // tag on the title view marks.
        final Object bind = new Object();
        mTitleTextView.setTag(bind);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Looks the id up again when it runs, as the index captured at bind time may be
                // stale by then. MainActivity.downloadIds.remove is passed the Long id, so it
                // removes by value, not by index.
                final Runnable removeRow = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            int position = downloadIds.indexOf(downloadId);
                            if (position == -1) return;
                            notifyItemRemoved(position);
                            notifyItemRangeChanged(position, downloadIds.size());
                            downloadIds.remove(position);
                            MainActivity.downloadIds.remove(downloadId);
                            notifyDataSetChanged();
                        } catch (Exception e) {
                            // Any exception from the list or notify calls is swallowed here; the
                            // message is read and discarded.
                            e.getMessage();
                        }
                    }
                };
                try {
                    // This loop has no delay; it re-queries the DownloadManager as fast as it can
                    // until the download succeeds or fails, or the row is bound again.
                    while (mTitleTextView.getTag() == bind) {

                        DownloadManager downloadManager = (DownloadManager)c.getSystemService(Context.DOWNLOAD_SERVICE);
                        DownloadManager.Query myDownloadQuery = new DownloadManager.Query();
                        //set the query filter to our previously Enqueued download
                        myDownloadQuery.setFilterById(downloadId);

                        // The query is filtered to this single id, so the cursor holds at most one
                        // row.
                        Cursor cursor = downloadManager.query(myDownloadQuery);
                        // With no matching row (download removed), the reads below throw
                        // and the outer catch ends the thread.
                        cursor.moveToFirst();

                        // Sizes are read as long, as files may pass 2 GB.
                        final long bytes_downloaded = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                        final long bytes_total = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));

                        final String path = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                        final String fileName = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_TITLE));



                        // Status decides the branch below: successful and failed end the loop, and
                        // every other status (pending, running, paused) updates the views.
                        int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                        // The cursor is closed before any UI work is posted, as the Runnables
                        // below capture only plain values.
                        cursor.close();

                        // Finished and failed downloads are dropped by their id, on the UI thread as
                        // RecyclerView requires; a download that another row's thread has already
                        // dropped is skipped.
                        if (status == DownloadManager.STATUS_SUCCESSFUL) {
                            c.runOnUiThread(removeRow);
                            break;

                        } else if(status == DownloadManager.STATUS_FAILED) {
                            c.runOnUiThread(removeRow);
                            break;
                        } else {
                            // Total size is -1 until known (or 0), which shows 0 percent. Example:
                            // 5,000,000 of 20,000,000 bytes gives 25.
                            final int progress = bytes_total > 0 ? (int) ((bytes_downloaded * 100L) / bytes_total) : 0;

                            // Each pass posts a new Runnable capturing that pass's final values,
                            // so one update never mixes numbers from two queries.
                            c.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if(fileName.length()>maxTitleLength){
                                        mTitleTextView.setText(fileName.substring(0,maxTitleLength));
                                    }
                                    else
                                        mTitleTextView.setText(fileName);
                                    mFilePath.setText(path);
                                    // Size text is built by utils.FileUtils.formatProgress from
                                    // the percent and the total bytes.
                                    mFileSize.setText(utils.FileUtils.formatProgress(progress, bytes_total));
                                    mPercentage.setText(String.valueOf(progress)+"%");
                                    // The bar's maximum is 100, set in QueueViewHolder, matching
                                    // this 0 to 100 percent.
                                    mProgressBar.setProgress(progress);
                                }
                            });
                        }
                    }

                } catch (Exception e) {
                    e.getMessage();
                }
            }
        }).start();

    }

    /**
     * Any exception from the id lookup or thread start, such as a position past the list end, is
     * swallowed, leaving the row unpopulated.
     */
    public void bindItem(final QueueViewHolder holder, final int listPosition){
        try {
                trackDownload(holder.titleView, holder.pathView, holder.progressBar, holder.sizeView, holder.percentView, downloadIds.get(listPosition),activity, listPosition);
            }
            catch (Exception e){}


    }

    @Override
    public int getItemCount() {
        // The count comes straight from the id list, so RecyclerView must be notified of each
        // change to it.
        return downloadIds.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindItem((QueueViewHolder)viewHolder, i);
    }

    /**
     * Holds one row's views; the title view also carries the tag that tells an older polling
     * thread to stop.
     */
    class QueueViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        TextView titleView;
        TextView pathView;
        TextView sizeView;
        TextView percentView;
        private ProgressBar progressBar;
        LinearLayout removeButton;
        public QueueViewHolder(View itemView) {
            super(itemView);
            // The title view's id comes from the support library's R class, not from the app's.
            this.titleView = itemView.findViewById(android.support.v4.R.id.title);
            this.pathView = itemView.findViewById(R.id.path);
            this.sizeView = itemView.findViewById(R.id.megabyte);
            this.percentView = itemView.findViewById(R.id.percentage);
            this.progressBar = itemView.findViewById(R.id.progress);
            this.removeButton = itemView.findViewById(R.id.remover);
            this.removeButton.setOnClickListener(this);
            progressBar.setProgress(0);
            progressBar.setMax(100);
        }

        @Override
        public void onClick(View view) {
            // Removal cancels the download in the system and drops it from both lists; the
            // position is read once, as getAdapterPosition is -1 once the row is removed.
            if (R.id.remover == view.getId()) {
                try {
                    int position = getAdapterPosition();
                    DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
                    // DownloadManager.remove cancels the download and deletes any partial or
                    // finished file. This row's polling thread then finds no record and ends.
                    manager.remove(downloadIds.get(position));
                    downloadIds.remove(position);
                    notifyItemRemoved(position);
                    notifyItemRangeChanged(position, downloadIds.size());
                    // Passes an int, so MainActivity's list is cut by index, using the position
                    // from this adapter's list.
                    MainActivity.downloadIds.remove(position);
                }
                catch (Exception e){}

            }
        }
    }

}
