// Stand-in for the permission helper library HiPermission (me.weyye.hipermission): create(Context)
// makes the helper and checkSinglePermission(String, callback) checks one permission. The answer
// is the host's own permission state.
package me.weyye.hipermission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

public class HiPermission {
    private final Context context;

    private HiPermission(Context context) {
        this.context = context;
    }

    /** The helper for the page's context. */
    public static HiPermission create(Context context) {
        return new HiPermission(context);
    }

    /**
     * Checks one permission. A permission the host grants is answered with
     * onGuarantee(permission, 0); one it refuses with onDeny(permission, 0), as when the user
     * denies the request.
     */
    public void checkSinglePermission(String permission, PermissionCallback callback) {
        boolean granted = context.checkPermission(permission, Process.myPid(), Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
        if (granted) {
            callback.onGuarantee(permission, 0);
        } else {
            callback.onDeny(permission, 0);
        }
    }
}
