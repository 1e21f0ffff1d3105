/*
 * Callbacks a PermissionRequest calls with its outcome: granted, denied, or a rationale before
 * asking again.
 */
package unnamed;

/**
 * Told how a PermissionRequest ends.
 */
public interface PermissionListener {
    void onGranted();

    void onDenied();

    /**
     * The user refused before; request.proceed() asks again.
     */
    void onShowRationale(PermissionRequest request);
}
