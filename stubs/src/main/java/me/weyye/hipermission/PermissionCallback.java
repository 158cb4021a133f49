// Stand-in for the callback of the permission helper library HiPermission: onClose() closed,
// onFinish() finished, onDeny(permission, position) denied, onGuarantee(permission, position)
// granted.
package me.weyye.hipermission;

import java.io.Serializable;

public interface PermissionCallback extends Serializable {
    void onClose();

    void onFinish();

    void onDeny(String permission, int position);

    void onGuarantee(String permission, int position);
}
