package utils;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Text matching, files, clipboard, sharing and notifications used by every screen.
 */
public class FileUtils {
    private static final Pattern VIDEO_PATH = Pattern.compile(
            "[^?#]+\\.(mp4|m4v|webm|3gp|mkv|mov|avi|flv|wmv|mpe?g)([?#].*)?", Pattern.CASE_INSENSITIVE);
    private static final String CHANNEL_ID = "downloader";

    /**
     * Group 1 of the first match of regex in text, or "" when nothing matches.
     */
    public static String findFirstMatch(String text, String regex) {
        Matcher matcher = Pattern.compile(regex).matcher(text == null ? "" : text);
        return matcher.find() && matcher.group(1) != null ? matcher.group(1) : "";
    }

    /**
     * Group 1 of every match of regex in text, in order.
     */
    public static ArrayList<String> findAllMatches(String text, String regex) {
        ArrayList<String> matches = new ArrayList<>();
        Matcher matcher = Pattern.compile(regex).matcher(text == null ? "" : text);
        while (matcher.find()) {
            if (matcher.group(1) != null) {
                matches.add(matcher.group(1));
            }
        }
        return matches;
    }

    /**
     * Page source on one line, with HTML-quoted and single-quoted strings turned into double-quoted
     * ones, so one quoted-link pattern finds links in attributes and scripts alike. JSON escapes
     * such as "\/" are kept.
     */
    public static String normalizeSource(String source) {
        if (source == null) {
            return "";
        }
        return source.replace("&quot;", "\"").replace("&#34;", "\"").replace('\'', '"')
                .replace('\r', ' ').replace('\n', ' ');
    }

    /**
     * True when the URL's path ends in a video file extension (an .m3u8 playlist is not one).
     */
    public static boolean isVideoUrl(String url) {
        return url != null && VIDEO_PATH.matcher(url).matches();
    }

    /**
     * Moves file into dir, creating dir first when createDir is set; an existing file of the same
     * name there is an error.
     */
    public static void moveFile(File file, File dir, boolean createDir) throws IOException {
        if (!dir.isDirectory() && !(createDir && dir.mkdirs())) {
            throw new FileNotFoundException("No folder " + dir);
        }
        File target = new File(dir, file.getName());
        if (target.exists()) {
            throw new IOException(target + " already exists");
        }
        if (file.renameTo(target)) {
            return;
        }
        InputStream in = new FileInputStream(file);
        try {
            OutputStream out = new FileOutputStream(target);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
        if (!file.delete()) {
            throw new IOException("Could not delete " + file);
        }
    }

    /**
     * Asks the media scanner to read the file again, so the media store adds, updates or drops it.
     */
    public static void scanFile(File file, Context context) {
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
    }

    /**
     * Adds a file, or each file of a folder, to the media store.
     */
    public static void addToMediaStore(File file, Context context) {
        File[] children = file.listFiles();
        if (children == null) {
            scanFile(file, context);
            return;
        }
        for (File child : children) {
            scanFile(child, context);
        }
    }

    /**
     * Posts a notification that opens the given activity when tapped.
     */
    public static void showNotification(String title, String text, int icon, Context context, Class<?> activity) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, title, NotificationManager.IMPORTANCE_DEFAULT));
        }
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, new Intent(context, activity), flags);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(icon)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        manager.notify(1, builder.build());
    }

    public static void shareText(String text, Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(intent, "Share with"));
    }

    /**
     * The queue row's size text, e.g. 25 percent of 20 MB gives "5.0 MB / 20.0 MB".
     */
    public static String formatProgress(int percent, long totalBytes) {
        return formatSize(totalBytes * percent / 100) + " / " + formatSize(totalBytes);
    }

    public static String formatSize(long bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        }
        int unit = (int) (Math.log(bytes) / Math.log(1024));
        return String.format(Locale.US, "%.1f %cB", bytes / Math.pow(1024, unit), "KMGTPE".charAt(unit - 1));
    }

    public static String getDefaultFileName() {
        return "video_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("URL", text));
        Toast.makeText(context, "Copied", Toast.LENGTH_SHORT).show();
    }

    /**
     * The clipboard's text, or "" when it holds none.
     */
    public static String pasteFromClipboard(Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = clipboard.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0 || clip.getItemAt(0).getText() == null) {
            return "";
        }
        return clip.getItemAt(0).getText().toString();
    }

    /**
     * Opens the video, given as a URL or a path, in a video player app.
     */
    public static void openVideo(String path, Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(path), "video/*");
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "No app can play this video.", Toast.LENGTH_LONG).show();
        }
    }
}
