/*
 * Checks, asks and reports one set of runtime permissions through its manager. The caller sets a
 * request code and listener, then calls ask, which answers the listener directly or hands over to
 * proceed; proceed registers the request in the manager's pending table so handleResult can reach
 * the listener later.
 */
package unnamed;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

/**
 * One request for runtime permissions, made by PermissionManager.request.
 */
public class PermissionRequest {
    private final PermissionManager manager;
    private final String[] permissions;
    /**
     * Stays 0 unless setRequestCode is called; two requests pending under the same code replace
     * each other in the manager.
     */
    private int requestCode;
    /**
     * ask and handleResult call it without a check, so it has to be set before ask.
     */
    PermissionListener listener;

    PermissionRequest(PermissionManager manager, String[] permissions) {
        this.manager = manager;
        this.permissions = permissions;
    }

    public PermissionRequest setRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public PermissionRequest setListener(PermissionListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Grants at once when every permission is held, shows the rationale when the activity should,
     * else asks the user.
     */
    public void ask() {
        Activity activity = manager.activity;
        boolean held = true;
        boolean rationale = false;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                held = false;
                // Only permissions still missing count toward the rationale, and one of them is
                // enough to show it.
                rationale |= activity.shouldShowRequestPermissionRationale(permission);
            }
        }
        if (held) {
            listener.onGranted();
        } else if (rationale) {
            listener.onShowRationale(this);
        } else {
            proceed();
        }
    }

    /**
     * Asks the user; the answer comes back through PermissionManager.handleResult.
     */
    public void proceed() {
        manager.pending.put(requestCode, this);
        manager.activity.requestPermissions(permissions, requestCode);
    }
}
