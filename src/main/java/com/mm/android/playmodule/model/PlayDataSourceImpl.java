/*
 * Implements the play data source on top of app-wide singletons. Settings and managers supply
 * counts, devices, channels and groups; per-account DAOs supply stored devices, channels and
 * preview memory. Each DAO call first reads the username for key 3 from the account service, so
 * those lookups are limited to that account. Beyond the interface, the class also offers
 * loginDevice, getMapPort and hasAbility, and saveMemoryPreview hands its work to a task runner.
 */
package com.mm.android.playmodule.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.cloud.db.dao.ChannelDao;
import com.cloud.db.dao.DeviceDao;
import com.cloud.db.dao.MemoryPreviewDao;
import com.cloud.db.entity.ChannelEntity;
import com.cloud.db.entity.DeviceEntity;
import com.cloud.db.entity.MemoryPreviewEntity;
import com.company.NetSDK.INetSDK;
import com.mm.android.mobilecommon.task.AsyncTaskRunner;
import com.mm.android.mobilecommon.task.HandlerTask;
import com.mm.android.service.AppSession;
import com.mm.buss.commonmodule.login.DeviceLoginManager;
import com.mm.data.CameraDevice;
import com.mm.data.ChannelInfo;
import com.mm.data.ChannelManager;
import com.mm.data.DeviceInfo;
import com.mm.data.DeviceManager;
import com.mm.data.PreviewGroup;
import com.mm.data.PreviewGroupManager;

import java.util.List;

public class PlayDataSourceImpl implements PlayDataSource {
    /**
     * Read once when the object is created; used for the DAOs and for the port-map preferences.
     */
    Context context = AppSession.getAppProvider().getAppContext();
    /**
     * One runner per instance, used only by saveMemoryPreview.
     */
    AsyncTaskRunner loader = new AsyncTaskRunner();

    @Override
    public int getWindowCount() {
        return AppSession.getPlaySettings().getWindowCount();
    }

    protected long loginDevice(DeviceInfo info) {
        long handle;

        String ip;
        int port;
        int type;

        // 0 and 4 log in through the local port mapping
        if (info.getChannelNo() == 0 || info.getChannelNo() == 4) {
            ip = "127.0.0.1";
            port = getMapPort(info.getIp());
            type = 19;
        } else {
            ip = info.getIp();
            port = Integer.valueOf(info.getPort());
            type = 20;
        }

        handle = INetSDK.LoginEx2(ip, port, info.getUsername(), info.getPassword(), type, "", null, null);

        if (handle == 0) {
            handle = DeviceLoginManager.getInstance().login(info).handle;
        }

        return handle;
    }

    /**
     * Reads the port stored under the ip as the key in the private "mapport" preferences, or -1
     * when none is stored.
     */
    public int getMapPort(String ip) {
        SharedPreferences sp = context.getSharedPreferences("mapport", Context.MODE_PRIVATE);
        return sp.getInt(ip, -1);
    }


    @Override
    public ChannelEntity getChannelById(int id) {
        String account = AppSession.getAccountService().getUsername(3);
        return ChannelDao.getInstance(context, account).getChannelEntityById(id);
    }

    @Override
    public ChannelEntity getChannelBySNAndNum(String sn, int num) {
        // Returns null without querying channels when the serial is not a stored device of this
        // account.
        if (getDeviceBySN(sn) != null) {
            String account = AppSession.getAccountService().getUsername(3);
            return ChannelDao.getInstance(context, account).getChannelBySNAndNum(sn, num);
        }

        return null;
    }

    @Override
    public ChannelInfo getChannelInfo(int deviceId, int channelNo) {
        return ChannelManager.getInstance().getChannel(deviceId, channelNo);
    }

    @Override
    public void addMemoryPreview(MemoryPreviewEntity entity) {
        String account = AppSession.getAccountService().getUsername(3);
        MemoryPreviewDao.getInstance(context, account).add(entity);
    }

    @Override
    public void saveMemoryPreview(PreviewGroup group) {
        HandlerTask task = new HandlerTask(null) {
            @Override
            public void doTask() {
                // Update the stored group when it already has items, otherwise add it
                PreviewGroup currentGroup = PreviewGroupManager.getInstance().getCurrentGroup();
                // Reads the current group when the task runs, not when saveMemoryPreview is
                // called, so that group's state at run time decides between update and add.
                if (currentGroup != null && currentGroup.getItems().size() > 0) {
                    PreviewGroupManager.getInstance().updateGroup(group);
                } else {
                    PreviewGroupManager.getInstance().addGroup(group);
                }
            }
        };

        // Hands the work to the runner instead of doing it on the calling thread.
        loader.execute(task);
    }


    /**
     * True when the cloud device's ability holds the name; otherwise it checks the channel's
     * ability. False when the entity or its ability is null, or when neither holds the name.
     */
    public boolean hasAbility(int deviceId, int channelId, String ability) {
        boolean result;
        DeviceEntity deviceEntity = getCloudDeviceById(deviceId);
        if (deviceEntity != null && deviceEntity.getAbility() != null && deviceEntity.getAbility().contains(ability)) {
            result = true;
        } else {
            ChannelEntity channelEntity = getChannelById(channelId);
            result = channelEntity != null && channelEntity.getAbility() != null && channelEntity.getAbility().contains(ability);
        }

        return result;
    }

    @Override
    public int getSplitCount() {
        return AppSession.getPlaySettings().getSplitCount();
    }

    @Override
    public DeviceEntity getCloudDeviceById(int onLineDeviceId) {
        String account = AppSession.getAccountService().getUsername(3);
        return DeviceDao.getInstance(context, account).getDeviceById(onLineDeviceId);
    }

    @Override
    public List<ChannelEntity> getChannelListBySN(String deviceName) {
        // Returns null rather than an empty list when the serial is unknown.
        if (getDeviceBySN(deviceName) != null) {
            String account = AppSession.getAccountService().getUsername(3);
            return ChannelDao.getInstance(context, account).getChannelListBySN(deviceName);
        }

        return null;
    }

    @Override
    public DeviceEntity getDeviceBySN(String deviceName) {
        String account = AppSession.getAccountService().getUsername(3);
        return DeviceDao.getInstance(context, account).getDeviceBySN(deviceName);
    }

    @Override
    public CameraDevice getCameraDevice(int id) {
        // The cast throws ClassCastException when the device for this id is not a CameraDevice; a
        // null device comes back as null.
        return (CameraDevice) getDeviceInfo(id);
    }

    @Override
    public List<MemoryPreviewEntity> getMemoryPreviewList2() {
        String account = AppSession.getAccountService().getUsername(3);
        return MemoryPreviewDao.getInstance(context, account).getMemoryPreviewList();
    }

    @Override
    public ChannelInfo getChannelInfoById(int id) {
        return ChannelManager.getInstance().getChannelById(id);
    }

    @Override
    public PreviewGroup getCurrentGroup() {
        return PreviewGroupManager.getInstance().getCurrentGroup();
    }

    @Override
    public DeviceInfo getDeviceInfo(int id) {
        return DeviceManager.getInstance().getDeviceById(id);
    }

    @Override
    public void deleteAllMemoryPreview2() {
        String account = AppSession.getAccountService().getUsername(3);
        MemoryPreviewDao.getInstance(context, account).deleteAllMemoryPreview();
    }

    @Override
    public DeviceInfo getDeviceInfoByIndex(int index) {
        return DeviceManager.getInstance().getDeviceByIndex(index);
    }
}
