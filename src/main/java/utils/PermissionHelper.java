package utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

/**
 * Runs a job once the given permissions are held: at once when they already are, else after the
 * caller hands the system's answer to onGranted or onDenied.
 */
public class PermissionHelper {
    private final String[] permissions;
    private final Runnable job;
    private final int requestCode;

    public PermissionHelper(String[] permissions, Runnable job, int requestCode) {
        this.permissions = permissions;
        this.job = job;
        this.requestCode = requestCode;
    }

    public void request(Activity activity) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, permissions, requestCode);
                return;
            }
        }
        job.run();
    }

    public void onGranted(Activity activity) {
        job.run();
    }

    public void onDenied(Activity activity) {
        Toast.makeText(activity, "The app was not allowed to write to your storage. Hence, it cannot function properly. Please consider granting it this permission", Toast.LENGTH_LONG).show();
    }
}
