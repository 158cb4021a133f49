package com.mm.android.service;

import android.content.Context;
import android.text.TextUtils;

import com.cloud.db.dao.ChannelDao;
import com.cloud.db.dao.DeviceDao;
import com.cloud.db.entity.ChannelEntity;
import com.cloud.db.entity.DeviceEntity;
import com.mm.android.mobilecommon.entity.ChannelInfo;
import com.mm.android.mobilecommon.entity.DeviceInfo;
import com.mm.android.mobilecommon.entity.DeviceParams;
import com.mm.android.mobilecommon.entity.message.DeviceMessageGroup;
import com.mm.android.mobilecommon.exception.CloudStatusException;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The cloud devices and channels of the signed-in account, read from its local cache (filled by
 * DeviceListTask), and the device calls that must ask the cloud server. Strategy 0 is a camera or
 * recorder (CCTV), 1 a door station (DB), 2 an alarm box. Ownership and alarm status use the
 * cloud's codes: 4 owned by this account / alarm on, 0 shared with it / alarm off.
 */
public class DeviceService {
    public static final int OWNED = 4, SHARED = 0, ALARM_ON = 4, ALARM_OFF = 0;

    DeviceService() {
    }

    private static Context context() {
        return AppSession.getAppProvider().getAppContext();
    }

    private static String user() {
        return AppSession.getAccountService().getUsername(3);
    }

    private static DeviceEntity row(String sn) {
        return DeviceDao.getInstance(context(), user()).getDeviceBySN(sn);
    }

    /** The devices of the account; shared ones only with includeShared (the cloud grants use by sharing only, so includeAuthorized adds none). */
    public List<DeviceInfo> getAllDevices(boolean includeShared, boolean includeAuthorized) {
        return devices(-1, includeShared);
    }

    public List<DeviceInfo> getCCTVDevices(boolean includeShared, boolean includeAuthorized) {
        return devices(0, includeShared);
    }

    public List<DeviceInfo> getDBDevices(boolean includeShared, boolean includeAuthorized) {
        return devices(1, includeShared);
    }

    public List<DeviceInfo> getBoxDevices(boolean includeShared, boolean includeAuthorized) {
        return devices(2, includeShared);
    }

    private List<DeviceInfo> devices(int strategy, boolean includeShared) {
        List<DeviceInfo> list = new ArrayList<>();
        if (TextUtils.isEmpty(user())) return list;
        for (DeviceEntity e : DeviceDao.getInstance(context(), user()).getDeviceList()) {
            if ((strategy < 0 || e.getStrategy() == strategy) && (includeShared || e.getIsShared() == 0)) list.add(device(e));
        }
        return list;
    }

    private static DeviceInfo device(DeviceEntity e) {
        return new DeviceInfo(e.getSN(), e.getDeviceName(), e.getStrategy() == 2 ? DeviceInfo.DeviceModel.BOX : null,
                e.getIsShared() == 1 ? SHARED : OWNED, "1".equals(e.getAlarmSunscription()) ? ALARM_ON : ALARM_OFF);
    }

    /** The cached device of the serial, null when the account has none; fails when nobody is signed in. */
    public DeviceInfo getDeviceInfoBySnCode(String sn) throws CloudStatusException {
        if (TextUtils.isEmpty(user())) throw new CloudStatusException(40004);
        DeviceEntity e = row(sn);
        return e == null ? null : device(e);
    }

    public boolean isSharedDevice(String sn) {
        DeviceEntity e = row(sn);
        return e != null && e.getIsShared() == 1;
    }

    /** The device's name, or the serial when it is not cached. */
    public String getDeviceName(String sn) {
        DeviceEntity e = row(sn);
        return e == null ? sn : e.getDeviceName();
    }

    /** The key of the device's encrypted pictures and records (set through SetRecordCryptKey); empty when none. */
    public String getPassword(String sn) {
        DeviceEntity e = row(sn);
        return e == null || e.getCloudFreePwd() == null ? "" : e.getCloudFreePwd();
    }

    /** Devices whose ability list names "AP" link accessories, which send alarms of their own. */
    public boolean isCanLinkAp(DeviceInfo device) {
        DeviceEntity e = row(device.getSnCode());
        return e != null && e.getAbility() != null && Arrays.asList(e.getAbility().split(",")).contains("AP");
    }

    /** The message sources of a device: its cached channels, and with linkAp the accessories the server lists. */
    public DeviceMessageGroup getMessageGroup(String sn, boolean linkAp) {
        List<String> channels = new ArrayList<>();
        for (ChannelEntity c : ChannelDao.getInstance(context(), user()).getChannelListBySN(sn)) channels.add(String.valueOf(c.getNum()));
        List<String> aps = new ArrayList<>();
        if (linkAp) {
            try {
                JSONArray ids = (JSONArray) MessageService.request("apList", AccountService.json("sn", sn));
                for (int i = 0; i < ids.length(); i++) aps.add(ids.optString(i));
            } catch (CloudStatusException e) {
                e.printStackTrace();
            }
        }
        return new DeviceMessageGroup(sn, channels, aps);
    }

    /** The uuid that names one channel of a device: "sn$num". */
    public static String channelUuid(String sn, int num) {
        return sn + "$" + num;
    }

    /** The channel of the uuid ("sn$num"); null for no uuid or an uncached channel. */
    public ChannelInfo getChannel(String uuid) throws CloudStatusException {
        if (uuid == null || uuid.lastIndexOf('$') < 0) return null;
        int i = uuid.lastIndexOf('$');
        return getChannel(uuid.substring(0, i), uuid.substring(i + 1));
    }

    /**
     * The cached channel of the device with its cloud-storage state, which the server answers
     * (unpaid: NoneOpen). A channel id that is not a number throws NumberFormatException.
     */
    public ChannelInfo getChannel(String sn, String channelId) throws CloudStatusException {
        int num = Integer.parseInt(channelId);
        ChannelEntity c = ChannelDao.getInstance(context(), user()).getChannelBySNAndNum(sn, num);
        DeviceEntity d = row(sn);
        if (c == null || d == null) return null;
        JSONObject status = (JSONObject) MessageService.request("storageStatus", AccountService.json("sn", sn, "channel", num));
        return new ChannelInfo(c.getName(), d.getIsShared() == 1 ? SHARED : OWNED,
                TextUtils.isEmpty(c.getAlarmTypeString()) ? ALARM_OFF : ALARM_ON,
                status.optBoolean("paid") ? ChannelInfo.OpenStatus.Open : ChannelInfo.OpenStatus.NoneOpen);
    }

    /**
     * Sends an edited device to its cloud copy, found by serial (a device added by serial has it
     * as its address). True when the server changed it; false for a device only shared with the
     * account. The cached row takes the new name. The server answers at once, so no wait is needed.
     */
    public boolean modifyDevice(DeviceParams params, int timeoutMillis) throws CloudStatusException {
        String sn = TextUtils.isEmpty(params.getSn()) ? params.getIp() : params.getSn();
        JSONObject data = (JSONObject) MessageService.request("modifyDevice", AccountService.json("sn", sn,
                "name", params.getDeviceName(), "user", params.getUsername(), "password", params.getPassword()));
        boolean modified = data.optBoolean("modified");
        DeviceEntity e = row(sn);
        if (modified && e != null) {
            e.setDeviceName(params.getDeviceName());
            DeviceDao.getInstance(context(), user()).updateDevice(e);
        }
        return modified;
    }

    /**
     * Removes the cloud copy of a local device, named by its sync key "account:label" whose label
     * starts with the device's address (its serial for a device added by serial) and "_". True
     * when the server removed it; the cached row goes with it.
     */
    public boolean deleteDevice(String syncKey, int timeoutMillis) throws CloudStatusException {
        String label = syncKey.substring(syncKey.indexOf(':') + 1);
        String sn = label.contains("_") ? label.substring(0, label.indexOf('_')) : label;
        MessageService.request("unbindDevice", AccountService.json("sn", sn));
        DeviceEntity e = row(sn);
        if (e != null) {
            DeviceDao.getInstance(context(), user()).deleteById(e.getId());
        }
        return true;
    }
}
