/*
 * Ends the signed-in cloud account: logs out, deletes that account's cached devices and their
 * channels, and marks the push id as not sent.
 */
package com.mm.android.direct.cloud.helper;

import android.content.Context;
import android.widget.Toast;

import com.cloud.db.dao.ChannelDao;
import com.cloud.db.dao.DeviceDao;
import com.cloud.db.entity.DeviceEntity;
import com.mm.android.service.AccountService;
import com.mm.android.service.AppSession;

/** Ends the cloud session: server logout, stored login, cached cloud devices and the push state. */
public class CloudLogoutHelper {
    public static void logout(Context context) {
        AccountService account = AppSession.getAccountService();
        // Read before logout() so both DAOs open the cache of the account being logged out.
        String user = account.getUsername(3);
        account.logout();
        DeviceDao devices = DeviceDao.getInstance(context, user);
        for (DeviceEntity entity : devices.getDeviceList()) {
            ChannelDao.getInstance(context, user).deleteBySn(entity.getSN());
            devices.deleteById(entity.getId());
        }
        // Stores no sent id, so isPushIdSent() returns false until an id is sent again.
        CloudPushStatus.setPushIdSent(false);
    }

    /** duration 0 is short, 1 long. */
    public static void showToast(Context context, String message, int duration) {
        // Any value other than 1 gives a short toast.
        Toast.makeText(context, message, duration == 1 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }
}
