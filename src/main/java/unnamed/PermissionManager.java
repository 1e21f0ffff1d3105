/*
 * Keeps one activity's open requests keyed by request code and resolves them when the activity
 * forwards permission results. request builds a PermissionRequest, whose proceed stores itself in
 * pending before asking the system; handleResult takes it out and calls its listener exactly once.
 */
package unnamed;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.SparseArray;

/**
 * Runtime permissions for one activity. It may be bound before the activity's onCreate, since it
 * touches no context until a request is asked.
 */
public class PermissionManager {
    final Activity activity;
    /**
     * The request waiting for its answer under each request code.
     */
    final SparseArray<PermissionRequest> pending = new SparseArray<>();

    private PermissionManager(Activity activity) {
        this.activity = activity;
    }

    public static PermissionManager with(Activity activity) {
        return new PermissionManager(activity);
    }

    public PermissionRequest request(String... permissions) {
        return new PermissionRequest(this, permissions);
    }

    /**
     * Called from onRequestPermissionsResult. An empty result, a cancelled dialog, counts as
     * denied.
     */
    public void handleResult(int requestCode, int[] grantResults) {
        // A code with no pending request is ignored, and so is a second answer for the same code,
        // because the first answer removed it below.
        PermissionRequest request = pending.get(requestCode);
        if (request == null) {
            return;
        }
        pending.remove(requestCode);
        // Starts false for an empty array, and one refused entry makes it false; e.g. {GRANTED,
        // DENIED} ends false.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            request.listener.onGranted();
        } else {
            request.listener.onDenied();
        }
    }
}
