// Stand-in for the permission helper library HiPermission (me.weyye.hipermission). The app calls it
// under the library's shrunk member names: a(Context) makes the helper and a(String, callback)
// checks one permission. The answer is the host's own permission state.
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
    public static HiPermission a(Context context) {
        return new HiPermission(context);
    }

    /**
     * Checks one permission. A permission the host grants is answered with b(permission, 0); one it
     * refuses with a(permission, 0), as when the user denies the request.
     */
    public void a(String permission, PermissionCallback callback) {
        boolean granted = context.checkPermission(permission, Process.myPid(), Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
        if (granted) {
            callback.b(permission, 0);
        } else {
            callback.a(permission, 0);
        }
    }
}
