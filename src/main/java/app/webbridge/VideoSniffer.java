/*
 * Receives video links that page JavaScript hands over through two bridge methods. Each call
 * starts its own thread and waits a random delay. It then cuts the http link out of its input and
 * posts it to the handler as message 1, holding a one-item list of VideoEntry.
 */
package app.webbridge;

import utils.FileUtils;

import android.app.Activity;
import android.os.Handler;
import android.webkit.JavascriptInterface;

import com.pelberel.mp4downloader.videodownloader.VideoEntry;

import java.util.ArrayList;
import java.util.Random;

public class VideoSniffer {
	private Activity activity;
	private Handler handler;
	public static String sourceUrl ="";
	/**
	 * Messages posted to this handler run on the thread that owns its Looper, not on the worker
	 * threads started below.
	 */
	public VideoSniffer(Activity activity, Handler handler)
	{
		this.activity=activity;
		this.handler=handler;
	}
	// called from the page's JavaScript with the intercepted video sources
	@JavascriptInterface
    public void onVideoSourcesItercept(final String jsonEncoded, final String pageTitle, final String pageUrl)
    {
		// The wait runs on a new thread, so the bridge call returns at once and does not block the
		// thread that invoked it.
		new Thread()
        {
            public void run()
            {
				try
				{
					// wait between 0.5 and 3 seconds, then send the extracted source to the handler
                    Thread.sleep((long) (new Random().nextDouble() * 2500) + 500);
					ArrayList<VideoEntry> videoEntries = new ArrayList<>();
                    videoEntries.add(new VideoEntry(FileUtils.findFirstMatch(jsonEncoded, "(http[^\"]+)"), pageTitle, pageUrl));
                    handler.obtainMessage(1, videoEntries).sendToTarget();
                }
				catch (InterruptedException e)
				{
                    e.printStackTrace();
                }
            }
        }.start();
    }
	@JavascriptInterface
    public void onVideoSrcItercept(final String currentSrc, final String pageTitle, final String pageUrl)
    {
        Thread sourceCatcherThread = new Thread(new Runnable() {
            @Override
            public void run()
            {
				try
				{
                    // Same delay as above: nextDouble() lies in [0, 1), so the sleep spans 500 ms
                    // up to just under 3000 ms.
                    Thread.sleep((long) (new Random().nextDouble() * 2500) + 500);
					ArrayList<VideoEntry> videoEntries = new ArrayList<>();
                    videoEntries.add(new VideoEntry(FileUtils.findFirstMatch(currentSrc, "(http[^\"]+)"), pageTitle, pageUrl));
                    handler.obtainMessage(1, videoEntries).sendToTarget();
                }
				catch (InterruptedException e)
				{
                    e.printStackTrace();
                }
            }
        });
        sourceCatcherThread.start();
    }
}
