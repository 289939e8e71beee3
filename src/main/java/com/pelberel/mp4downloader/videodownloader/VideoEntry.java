package com.pelberel.mp4downloader.videodownloader;

/**
 * A video found in a page: its address, the page title and the page it was found on.
 */
public class VideoEntry {
    private final String url;
    private final String title;
    private final String sourceUrl;

    public VideoEntry(String url, String title, String sourceUrl) {
        this.url = url;
        this.title = title;
        this.sourceUrl = sourceUrl;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }
}
