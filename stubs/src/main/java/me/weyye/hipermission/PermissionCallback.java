// Stand-in for the callback of the permission helper library HiPermission, under the library's
// shrunk member names: a() closed, b() finished, a(permission, position) denied,
// b(permission, position) granted.
package me.weyye.hipermission;

import java.io.Serializable;

public interface PermissionCallback extends Serializable {
    void a();

    void b();

    void a(String permission, int position);

    void b(String permission, int position);
}
