package com.mm.android.direct.cloud.helper;

import android.app.Activity;
import android.os.Bundle;

import com.cloud.db.dao.ChannelDao;
import com.cloud.db.entity.ChannelEntity;
import com.mm.android.direct.commonmodule.event.CloudStorageEvent;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.mobilecommon.dialog.CommonAlertDialog;
import com.mm.android.mobilecommon.entity.ChannelInfo;
import com.mm.android.mobilecommon.exception.CloudStatusException;
import com.mm.android.service.AppSession;
import com.mm.android.service.DeviceService;

import java.util.List;

/** Opens the cloud-storage pages of one channel of a cloud device. */
public final class CloudDeviceNavigator {
    private CloudDeviceNavigator() {
    }

    /**
     * Opens the record page of the channel at this position among the device's cached channels in
     * the main screen, marked not open unless its package is paid, and closes the calling list.
     */
    public static void openCloudStorage(Activity activity, int position, String sn) {
        List<ChannelEntity> channels = ChannelDao.getInstance(activity, AppSession.getAccountService().getUsername(3)).getChannelListBySN(sn);
        if (position < 0 || position >= channels.size()) {
            return;
        }
        int num = channels.get(position).getNum();
        Bundle bundle = new Bundle();
        bundle.putString("CHANNEL_INDEX", String.valueOf(num));
        bundle.putString("DEVICE_SNCODE", sn);
        bundle.putString("CHANNEL_UUID", DeviceService.channelUuid(sn, num));
        bundle.putInt("CLOUD_STORAGE_PARENT_INDEX", 0);
        bundle.putBoolean("cloud_storage_not_open", !isOpen(sn, num));
        bundle.putString("cloud_storage_2page_flag_key", "cloud_storage_record_list_fragment_flag");
        new CloudStorageEvent("cloud_storage_2page_action", bundle).post();
        activity.finish();
    }

    /** Shows the channel's cloud-storage package: open, or none yet (this build sells none). */
    public static void openPurchaseInfo(Activity activity, int num, String sn) {
        new CommonAlertDialog.Builder(activity)
                .setMessage(isOpen(sn, num) ? R.string.cloud_package_open_tips : R.string.cloud_no_package_tips)
                .setPositiveButton(R.string.common_confirm, null)
                .show();
    }

    private static boolean isOpen(String sn, int num) {
        try {
            ChannelInfo channel = AppSession.getDeviceService().getChannel(sn, String.valueOf(num));
            return channel != null && channel.getOpenStatus() == ChannelInfo.OpenStatus.Open;
        } catch (CloudStatusException e) {
            return false;
        }
    }
}
