package utils;

import android.webkit.MimeTypeMap;

import com.pelberel.mp4downloader.videodownloader.VideoEntry;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

/**
 * URL parts, user agents and the links found in shared text and playlists.
 */
public class UrlUtils {

    /**
     * The last path segment, e.g. "clip.mp4" of "http://host/v/clip.mp4?x=1"; "" when the URL has
     * no path.
     */
    private static String lastSegment(String url) {
        String path = url.split("[?#]", 2)[0].replaceFirst("^[A-Za-z][A-Za-z0-9+.-]*://[^/]*", "");
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * The file name in the URL without its extension, e.g. "clip" of "http://host/v/clip.mp4?x=1".
     */
    public static String getFileName(String url) {
        String name = lastSegment(url);
        return name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
    }

    /**
     * The extension of the file in the URL with its dot, e.g. ".mp4"; "" when it has none.
     */
    public static String getExtension(String url) {
        String name = lastSegment(url);
        return name.contains(".") ? name.substring(name.lastIndexOf('.')) : "";
    }

    /**
     * The extension, with its dot, for a MIME type, or null when none is known.
     */
    public static String getFileExtension(String mimeType) {
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
        return extension == null ? null : "." + extension;
    }

    /**
     * The URL when it is an http or https one, else "".
     */
    public static String getValidUrl(String url) {
        try {
            URL parsed = new URL(url.trim());
            boolean web = parsed.getProtocol().equals("http") || parsed.getProtocol().equals("https");
            return web && !parsed.getHost().isEmpty() ? url.trim() : "";
        } catch (MalformedURLException e) {
            return "";
        }
    }

    /**
     * Typed text as a URL, with http:// added when it names no scheme; "" when it is empty or no URL.
     */
    public static String sanitizeUrl(String text) {
        String url = text.trim();
        if (url.isEmpty()) {
            return "";
        }
        return getValidUrl(url.contains("://") ? url : "http://" + url);
    }

    /**
     * The user agent to fetch pages with: "Desktop" or "mobile".
     */
    public static String userAgent(String kind) {
        if (kind.equalsIgnoreCase("desktop")) {
            return "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/56.0.2924.87 Safari/537.36";
        }
        return "Mozilla/5.0 (Linux; Android 5.0; Nexus 5 Build/LPX13D) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/38.0.2125.102 Mobile Safari/537.36";
    }

    /**
     * The link in text shared from another app, as a one-item list whose url and sourceUrl are
     * that link ("" when the text holds none).
     */
    public static ArrayList<VideoEntry> parseList(String sharedText) {
        String link = FileUtils.findFirstMatch(sharedText, "(https?://[^\\s\"'<>]+)");
        ArrayList<VideoEntry> entries = new ArrayList<>();
        entries.add(new VideoEntry(link, "", link));
        return entries;
    }

    /**
     * The URI lines of an .m3u8 playlist: every line that is neither empty nor a # tag.
     */
    public static ArrayList<String> extractLinks(String playlist) {
        ArrayList<String> links = new ArrayList<>();
        for (String line : (playlist == null ? "" : playlist).split("\n")) {
            if (!line.trim().isEmpty() && !line.trim().startsWith("#")) {
                links.add(line.trim());
            }
        }
        return links;
    }
}
