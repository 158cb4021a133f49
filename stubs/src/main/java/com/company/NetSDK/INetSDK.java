// Stand-in for the device SDK (NetSDK): simulated devices kept in memory, configured by netsdk-devices.properties.
package com.company.NetSDK;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

// Stand-in for the device SDK entry point com.company.NetSDK.INetSDK (native in the real SDK):
// the members the app calls, answered by the simulated devices of SimDevice (settings file
// netsdk-devices.properties). Logins check user and password and fail with the SDK's error
// codes; configs that are set are what later gets return; search reports the file's devices;
// record queries and downloads answer from the records the device keeps. Out-parameters of type
// Integer are written in place, as the native SDK does.
public class INetSDK {
    static final int NET_ERROR = -1;
    static final int NET_INVALID_HANDLE = 0x80000000 | 4;
    static final int NET_NO_RECORD_FOUND = 0x80000000 | 13;
    static final int NET_ILLEGAL_PARAM = 0x80000000 | 7;
    static final int NET_PASSWORD_ERROR = 0x80000000 | 100;
    static final int NET_USER_NOEXIST = 0x80000000 | 101;
    static final int NET_LOGIN_ERROR_LOCKED = 0x80000000 | 104;
    static final int NET_LOGIN_ERROR_CONNECT = 0x80000000 | 107;
    static final int NET_NOT_AUTHORITY = 0x80000000 | 25;
    static final int MAX_LOGIN_FAILURES = 5;
    static final int NET_UNSUPPORTED = 0x80000000 | 79;
    /** QueryDevState type: the external alarm box inputs and outputs of the device. */
    public static final int NET_DEVSTATE_EXALARMCHANNELS = 0x48;

    private static final Map<Long, SimDevice> sessions = new HashMap<>();
    private static final Map<Long, Object> searches = new HashMap<>();
    private static final Map<Long, Object> downloads = new HashMap<>();
    private static long nextHandle = 1000;
    private static volatile int lastError;

    public static int GetLastError() {
        return lastError;
    }

    private static boolean fail(int error) {
        lastError = error;
        return false;
    }

    private static synchronized SimDevice session(long handle) {
        SimDevice d = sessions.get(handle);
        if (d == null) lastError = NET_INVALID_HANDLE;
        return d;
    }

    public static synchronized long LoginEx2(String ip, int port, String user, String password, int specCap,
                                             Object capParam, NET_DEVICEINFO_Ex info, Integer error) {
        SimDevice d = SimDevice.byAddress(ip, port);
        int err = 0;
        if (d == null) {
            err = NET_LOGIN_ERROR_CONNECT;
        } else if (d.failures >= MAX_LOGIN_FAILURES) {
            err = NET_LOGIN_ERROR_LOCKED;
        } else if (!d.user.equals(user)) {
            err = NET_USER_NOEXIST;
        } else if (d.password == null || !d.password.equals(password)) {
            d.failures++;
            err = NET_PASSWORD_ERROR;
        }
        if (info != null && d != null) {
            byte[] sn = d.serial.getBytes();
            System.arraycopy(sn, 0, info.sSerialNumber, 0, sn.length);
            info.nChanNum = d.channels;
            info.nAlarmInPortNum = d.alarmIn;
            info.nAlarmOutPortNum = d.alarmOut;
            info.nDiskNum = d.disks;
            info.nDVRType = d.devType;
            info.byLeftLogTimes = (byte) (MAX_LOGIN_FAILURES - d.failures);
        }
        setOut(error, err);
        if (err != 0) {
            lastError = err;
            return 0;
        }
        d.failures = 0;
        long handle = nextHandle++;
        sessions.put(handle, d);
        return handle;
    }

    public static synchronized boolean Logout(long handle) {
        return sessions.remove(handle) != null || fail(NET_INVALID_HANDLE);
    }

    /**
     * Each online device is reported through the callback on the calling thread, before this
     * returns the handle, and none is reported after that. The real SDK searches the network in
     * the background and calls back from its own threads as devices answer.
     */
    public static synchronized long StartSearchDevices(CB_fSearchDevicesCB callback) {
        long handle = nextHandle++;
        searches.put(handle, callback);
        for (SimDevice d : SimDevice.all()) {
            if (!d.online) continue;
            DEVICE_NET_INFO_EX info = new DEVICE_NET_INFO_EX();
            put(info.szIP, d.ip);
            put(info.szSerialNo, d.serial);
            put(info.szMac, d.mac);
            info.byInitStatus = (byte) d.initStatus;
            info.byPwdResetWay = 1;
            callback.invoke(info);
        }
        return handle;
    }

    public static synchronized boolean StopSearchDevices(long handle) {
        return searches.remove(handle) != null || fail(NET_INVALID_HANDLE);
    }

    /**
     * waitTime is ignored here, as in every method of this stub, and each answer comes at once;
     * the real SDK waits up to waitTime milliseconds for the device.
     */
    public static boolean InitDevAccount(NET_IN_INIT_DEVICE_ACCOUNT in, NET_OUT_INIT_DEVICE_ACCOUNT out, int waitTime,
                                         String localIp) {
        return initDevice(SimDevice.byMac(text(in.szMac)), in);
    }

    public static boolean InitDevAccountByIP(NET_IN_INIT_DEVICE_ACCOUNT in, NET_OUT_INIT_DEVICE_ACCOUNT out,
                                             int waitTime, String localIp, String deviceIp) {
        SimDevice d = SimDevice.byMac(text(in.szMac));
        return initDevice(d != null && d.ip.equals(deviceIp) ? d : null, in);
    }

    private static synchronized boolean initDevice(SimDevice d, NET_IN_INIT_DEVICE_ACCOUNT in) {
        if (d == null) return fail(NET_ERROR);
        if (d.initStatus != 1 || text(in.szPwd).isEmpty()) return fail(NET_ILLEGAL_PARAM);
        d.user = text(in.szUserName);
        d.password = text(in.szPwd);
        d.initStatus = 2;
        return true;
    }

    /** The password rule of the uninitialised device with the MAC of in: 8 to 32 characters of
     * lower case, upper case, digits and the listed symbols, at least two kinds of them. */
    public static boolean GetPwdSpecs(NET_IN_PWD_SPECI in, NET_OUT_PWD_SPECI out, int waitTime, String localIp) {
        SimDevice d = SimDevice.byMac(text(in.szMac));
        if (d == null || !d.online) return fail(NET_ERROR);
        out.nMinPwdLen = 8;
        out.nMaxPwdLen = 32;
        out.nCombine = 2;
        put(out.szType, "Lower,Upper,Number");
        put(out.szCharList, "!#$%()*+,-./<=>?@[]^_`{|}~");
        return true;
    }

    /** NET_QUERY_WLAN_ACCESSPOINT: the Wi-Fi networks in the device's reach. */
    public static boolean QueryDevInfo(long handle, int type, Object in, Object out, Object reserved, int waitTime) {
        SimDevice d = session(handle);
        if (d == null) return false;
        if (type != NET_QUERY_WLAN_ACCESSPOINT || !(out instanceof NET_OUT_WLAN_ACCESSPOINT)) {
            return fail(NET_ILLEGAL_PARAM);
        }
        NET_OUT_WLAN_ACCESSPOINT list = (NET_OUT_WLAN_ACCESSPOINT) out;
        list.nCount = 0;
        for (Map.Entry<String, String[]> net : SimDevice.networks().entrySet()) {
            if (list.nCount == list.stuInfo.length) break;
            NET_WLAN_ACCESSPOINT_INFO ap = new NET_WLAN_ACCESSPOINT_INFO();
            put(ap.szSSID, net.getKey());
            ap.nAuthMode = Integer.parseInt(net.getValue()[1]);
            ap.nEncrAlgr = Integer.parseInt(net.getValue()[2]);
            list.stuInfo[list.nCount++] = ap;
        }
        return true;
    }

    public static final int NET_QUERY_WLAN_ACCESSPOINT = 25;
    public static final int SDK_DEV_WLAN_CFG = 0x0031;

    public static boolean QueryDevState(long handle, int type, Object buffer, int waitTime) {
        SimDevice d = session(handle);
        if (d == null) return false;
        if (type == 15 && buffer instanceof SDKDEV_VERSION_INFO) {
            put(((SDKDEV_VERSION_INFO) buffer).szDevType, d.name);
            put(((SDKDEV_VERSION_INFO) buffer).szSoftWareVersion, d.version);
            return true;
        }
        if (type == NET_DEVSTATE_EXALARMCHANNELS && buffer instanceof NET_EXALARMCHANNELS) {
            NET_EXALARMCHANNELS ex = (NET_EXALARMCHANNELS) buffer;
            ex.nExAlarmInCount = d.exAlarmIn;
            ex.nExAlarmOutCount = d.exAlarmOut;
            for (int i = 0; i < d.exAlarmIn; i++) ex.nExAlarmInChannel[i] = i;
            for (int i = 0; i < d.exAlarmOut; i++) ex.nExAlarmOutChannel[i] = i;
            return true;
        }
        if (type == 2 && buffer instanceof SDK_HARDDISK_STATE) {
            SDK_HARDDISK_STATE state = (SDK_HARDDISK_STATE) buffer;
            state.dwDiskNum = d.disks;
            for (int i = 0; i < d.disks; i++) {
                state.stDisks[i] = new NET_DEV_DISKSTATE();
                state.stDisks[i].bDiskNum = (byte) i;
                // Every disk reports the same fixed volume, half of it free, with status 1. The
                // real SDK reports what each disk of the device holds.
                state.stDisks[i].dwVolume = 1907729;
                state.stDisks[i].dwFreeSpace = 1907729 / 2;
                state.stDisks[i].dwStatus = 1;
            }
            return true;
        }
        return fail(NET_ILLEGAL_PARAM);
    }

    public static boolean QuerySystemInfo(long handle, int type, Object buffer, int waitTime) {
        SimDevice d = session(handle);
        if (d == null) return false;
        if (type == 257 && buffer instanceof SDK_MULTIPLAY_EN) {
            ((SDK_MULTIPLAY_EN) buffer).nEnable = d.channels > 1 ? 1 : 0;
            return true;
        }
        return fail(NET_ILLEGAL_PARAM);
    }

    /** Type 1: alarm inputs (count only); 2: alarm outputs (ALARM_CONTROL); 3: trigger modes. */
    public static synchronized boolean QueryIOControlState(long handle, int type, Object[] states, Integer count,
                                                          int waitTime) {
        SimDevice d = session(handle);
        if (d == null) return false;
        int n = type == 1 ? d.alarmIn : d.alarmOut;
        setOut(count, n);
        for (int i = 0; states != null && i < Math.min(n, states.length); i++) {
            if (states[i] instanceof ALARM_CONTROL) {
                ((ALARM_CONTROL) states[i]).index = (short) i;
                ((ALARM_CONTROL) states[i]).state = d.alarmOutStates[i];
            } else if (states[i] instanceof TRIGGER_MODE_CONTROL) {
                ((TRIGGER_MODE_CONTROL) states[i]).index = (short) i;
                ((TRIGGER_MODE_CONTROL) states[i]).mode = d.triggerModes[i];
            }
        }
        return true;
    }

    /** Type 2: alarm output states (ALARM_CONTROL), 3: trigger modes; entries are taken by their index. */
    public static synchronized boolean SetIOControlState(long handle, int type, Object[] states, int count) {
        SimDevice d = session(handle);
        if (d == null) return false;
        for (int i = 0; states != null && i < Math.min(count, states.length); i++) {
            if (type == 2 && states[i] instanceof ALARM_CONTROL) {
                int index = ((ALARM_CONTROL) states[i]).index;
                if (index < 0 || index >= d.alarmOutStates.length) return fail(NET_ILLEGAL_PARAM);
                d.alarmOutStates[index] = ((ALARM_CONTROL) states[i]).state;
            } else if (type == 3 && states[i] instanceof TRIGGER_MODE_CONTROL) {
                int index = ((TRIGGER_MODE_CONTROL) states[i]).index;
                if (index < 0 || index >= d.triggerModes.length) return fail(NET_ILLEGAL_PARAM);
                d.triggerModes[index] = ((TRIGGER_MODE_CONTROL) states[i]).mode;
            } else {
                return fail(NET_ILLEGAL_PARAM);
            }
        }
        return true;
    }

    /** Type 265: arm or disarm an alarm box; the scene becomes that of its CommGlobal config
     * (the arming call names the custom scene 6, the config 8). */
    public static synchronized boolean ControlDevice(long handle, int type, Object param, int waitTime) {
        SimDevice d = session(handle);
        if (d == null) return false;
        if (type == 265 && param instanceof CTRL_ARM_DISARM_PARAM_EX) {
            CTRL_ARM_DISARM_PARAM_EX_IN in = ((CTRL_ARM_DISARM_PARAM_EX) param).stuIn;
            if (in.szDevPwd == null || !in.szDevPwd.equals(d.password)) return fail(NET_PASSWORD_ERROR);
            CFG_COMMGLOBAL_INFO global = new CFG_COMMGLOBAL_INFO(8);
            GetNewDevConfig(handle, "CommGlobal", -1, global, null, waitTime);
            global.bEnable = in.emState == 1;
            global.emCurrentScene = SimAlarmBox.sceneOf(in.emSceneMode);
            return SetNewDevConfig(handle, "CommGlobal", -1, global, null, null, waitTime);
        }
        if (type == CTRLTYPE_CTRL_ACCESS_OPEN && param instanceof NET_CTRL_ACCESS_OPEN) {
            // only a door station (devType 31) has locks: the first and the second
            int lock = ((NET_CTRL_ACCESS_OPEN) param).nChannelID;
            if (d.devType != 31) return fail(NET_UNSUPPORTED);
            if (lock < 0 || lock > 1) return fail(NET_ILLEGAL_PARAM);
            d.lockOpens.add(lock);
            return true;
        }
        return fail(NET_ILLEGAL_PARAM);
    }

    /** ControlDevice type: open a lock of a door station (NET_CTRL_ACCESS_OPEN names it). */
    public static final int CTRLTYPE_CTRL_ACCESS_OPEN = 0x131;

    /** The wireless parts paired with an alarm box, with their alarm input, online and power state. */
    public static synchronized boolean GetWirelessDevices(long handle, NET_OUT_WIRELESS_DEVICE_LIST out, int waitTime) {
        SimDevice d = session(handle);
        if (d == null) return false;
        return SimAlarmBox.wirelessDevices(d, out) || fail(NET_UNSUPPORTED);
    }

    /** Unpairs the wireless part with this serial from the alarm box. */
    public static synchronized boolean DeleteWirelessDevice(long handle, String serialNumber, int waitTime) {
        SimDevice d = session(handle);
        if (d == null) return false;
        return SimAlarmBox.remove(d, serialNumber) || fail(NET_ILLEGAL_PARAM);
    }

    /** The users registered on the alarm box's smart lock named in in. */
    public static synchronized boolean GetSmartLockRegisterInfo(long handle, NET_IN_GET_SMART_LOCK_REGISTER_INFO in,
                                                               NET_OUT_GET_SMART_LOCK_REGISTER_INFO out, int waitTime) {
        SimDevice d = session(handle);
        if (d == null) return false;
        return SimAlarmBox.lockUsers(d, in.szSerialNumber, out) || fail(NET_ILLEGAL_PARAM);
    }

    public static boolean SetDeviceMode(long handle, int mode, int value) {
        SimDevice d = session(handle);
        if (d == null) return false;
        d.configs.put("mode:" + mode, value);
        return true;
    }

    public static boolean GetDevConfig(long handle, int command, int channel, Object out, Integer returned,
                                       int waitTime) {
        SimDevice d = session(handle);
        if (d == null) return false;
        if (out instanceof SDKDEV_SYSTEM_ATTR_CFG) ((SDKDEV_SYSTEM_ATTR_CFG) out).byDevType = (byte) d.devType;
        return load(d, "cmd" + command + "#" + channel, out);
    }

    public static boolean SetDevConfig(long handle, int command, int channel, Object in, int waitTime) {
        SimDevice d = session(handle);
        if (d != null && command == SDK_DEV_WLAN_CFG && in instanceof SDKDEV_WLAN_INFO) {
            // the device leaves its hotspot for the network it is given, if it can join it
            SDKDEV_WLAN_INFO wlan = (SDKDEV_WLAN_INFO) in;
            if (!d.joinWifi(text(wlan.szSSID), text(wlan.szKeys))) return fail(NET_ILLEGAL_PARAM);
            synchronized (INetSDK.class) {
                sessions.values().removeIf(s -> s == d);
            }
        }
        return d != null && store(d, "cmd" + command + "#" + channel, in);
    }

    public static boolean GetNewDevConfig(long handle, String command, int channel, Object out, Integer error,
                                          int waitTime) {
        SimDevice d = session(handle);
        setOut(error, d == null ? lastError : 0);
        if (d != null && !supports(d, command)) return fail(NET_UNSUPPORTED);
        if (d != null && !d.configs.containsKey(command + "#" + channel)) DeviceDefaults.fill(command, out);
        if (d != null && !d.configs.containsKey(command + "#" + channel)) SimAlarmBox.fill(d, command, channel, out);
        boolean read = d != null && load(d, command + "#" + channel, out);
        if (read) SimAlarmBox.returned(out);
        return read;
    }

    public static boolean SetNewDevConfig(long handle, String command, int channel, Object in, Integer error,
                                          Integer restart, int waitTime) {
        SimDevice d = session(handle);
        setOut(error, d == null ? lastError : 0);
        setOut(restart, 0);
        if (d != null && !supports(d, command)) return fail(NET_UNSUPPORTED);
        return d != null && store(d, command + "#" + channel, in);
    }

    /** Configs only some devices have, by the feature ("caps" in the settings file) they need. */
    private static boolean supports(SimDevice d, String command) {
        switch (command) {
            case "FlashLight": return d.caps.contains("flashlight");
            case "CoaxialLight": return d.caps.contains("coaxiallight");
            case "LocalExtAlarm": return d.exAlarmIn > 0;
            default: return true;
        }
    }

    /** PIR alarm settings of a channel; devices without the "pir" feature refuse. */
    public static boolean GetPirAlarmParam(long handle, NET_IN_GET_PIR_ALARM_PARAM in, NET_OUT_GET_PIR_ALARM_PARAM out,
                                           int waitTime) {
        SimDevice d = session(handle);
        if (d == null) return false;
        if (!d.caps.contains("pir")) return fail(NET_UNSUPPORTED);
        return load(d, "PirAlarm#" + in.nChannel, out.stPirAlarmInfo);
    }

    public static boolean SetPirAlarmParam(long handle, NET_IN_SET_PIR_ALARM_PARAM in, NET_OUT_SET_PIR_ALARM_PARAM out,
                                           int waitTime) {
        SimDevice d = session(handle);
        if (d == null) return false;
        if (!d.caps.contains("pir")) return fail(NET_UNSUPPORTED);
        return store(d, "PirAlarm#" + in.nChannel, in.stPirAlarmInfo);
    }

    /** Whether the channel's coaxial control drives a light (feature "coaxiallight"). */
    public static boolean GetCoaxialControlIOCaps(long handle, NET_IN_GET_COAXIAL_CONTROL_IO_CAPS in,
                                                  NET_OUT_GET_COAXIAL_CONTROL_IO_CAPS out, int waitTime) {
        SimDevice d = session(handle);
        if (d == null) return false;
        out.bSupportControlLight = d.caps.contains("coaxiallight");
        return true;
    }

    /** Type NET_ENCODE_CFG_CAPS (1): what each stream may be set to, for the config given in in. */
    public static boolean GetDevCaps(long handle, int type, Object in, Object out, int waitTime) {
        SimDevice d = session(handle);
        if (d == null) return false;
        if (type != 1 || !(in instanceof NET_IN_ENCODE_CFG_CAPS) || !(out instanceof NET_OUT_ENCODE_CFG_CAPS)) {
            return fail(NET_ILLEGAL_PARAM);
        }
        CFG_ENCODE_INFO config = ((NET_IN_ENCODE_CFG_CAPS) in).stuEncode;
        DeviceDefaults.encodeCaps(true, config.stuMainStream[0].stuVideoFormat, ((NET_OUT_ENCODE_CFG_CAPS) out).stuMainFormatCaps);
        DeviceDefaults.encodeCaps(false, config.stuExtraStream[0].stuVideoFormat, ((NET_OUT_ENCODE_CFG_CAPS) out).stuExtraFormatCaps);
        return true;
    }

    /** Type 6 changes the password of the user named in both infos; the old one must match. */
    public static synchronized boolean OperateUserInfoNew(long handle, int type, Object opParam, Object subParam,
                                                          int waitTime) {
        SimDevice d = session(handle);
        if (d == null) return false;
        if (type != 6 || !(opParam instanceof USER_INFO_NEW) || !(subParam instanceof USER_INFO_NEW)) {
            return fail(NET_ILLEGAL_PARAM);
        }
        USER_INFO_NEW now = (USER_INFO_NEW) opParam, old = (USER_INFO_NEW) subParam;
        if (!d.user.equals(text(now.name)) || !d.user.equals(text(old.name))) return fail(NET_USER_NOEXIST);
        if (!text(old.passWord).equals(d.password)) return fail(NET_PASSWORD_ERROR);
        if (text(now.passWord).isEmpty()) return fail(NET_ILLEGAL_PARAM);
        d.password = text(now.passWord);
        return true;
    }

    /** Records of the channel whose start lies in [begin, end) and whose type matches (0 = all videos). */
    public static boolean QueryRecordFile(long handle, int channel, int type, NET_TIME begin, NET_TIME end,
                                          String cardId, NET_RECORDFILE_INFO[] out, Integer count, int waitTime,
                                          boolean byTime) {
        SimDevice d = session(handle);
        if (d == null) return false;
        int n = 0;
        for (NET_RECORDFILE_INFO r : d.records) {
            if (n < out.length && r.ch == channel
                    && (type == 0 ? r.nRecordFileType != SimPlayback.PICTURE : r.nRecordFileType == type)
                    && key(r.starttime) >= key(begin) && key(r.starttime) < key(end)) {
                copy(r, out[n++]);
            }
        }
        setOut(count, n);
        return true;
    }

    /** Writes the record as a picture into the file on a worker, reporting -1 when done. */
    public static long DownloadByRecordFile(long handle, NET_RECORDFILE_INFO record, String savedFile,
                                            CB_fDownLoadPosCallBack callback) {
        // Here the saved file is a 64 by 36 JPEG of one colour, with the hue taken from the
        // record's start second. The real SDK downloads the recorded data itself. The callback
        // gets two calls: the full size as both total and downloaded, then -1.
        SimDevice d = session(handle);
        if (d == null) return 0;
        NET_RECORDFILE_INFO kept = null;
        for (NET_RECORDFILE_INFO r : d.records) {
            if (r.ch == record.ch && key(r.starttime) == key(record.starttime)) kept = r;
        }
        if (kept == null) {
            lastError = NET_NO_RECORD_FOUND;
            return 0;
        }
        final long id;
        synchronized (INetSDK.class) {
            id = nextHandle++;
            downloads.put(id, savedFile);
        }
        final long seconds = key(kept.starttime);
        new Thread(() -> {
            try {
                Thread.sleep(50);
                BufferedImage image = new BufferedImage(64, 36, BufferedImage.TYPE_INT_RGB);
                java.awt.Graphics g = image.getGraphics();
                g.setColor(new Color(Color.HSBtoRGB((seconds % 60) / 60f, 0.6f, 0.8f)));
                g.fillRect(0, 0, 64, 36);
                File file = new File(savedFile);
                ImageIO.write(image, "jpg", file);
                if (callback != null) {
                    callback.invoke(id, (int) file.length(), (int) file.length());
                    callback.invoke(id, (int) file.length(), -1);
                }
            } catch (Exception e) {
                lastError = NET_ERROR;
            }
        }).start();
        return id;
    }

    /**
     * This only forgets the handle. A worker that is already running still writes its file and
     * still calls back. The real SDK stops the transfer.
     */
    public static synchronized boolean StopDownload(long downloadHandle) {
        return downloads.remove(downloadHandle) != null || fail(NET_INVALID_HANDLE);
    }

    // Playback and download by time: a handle names a channel's span of a logged-in device.
    private static final Map<Long, long[]> playBacks = new HashMap<>();

    /** Plays the channel's video records in [start, stop); 0 with NET_NO_RECORD_FOUND when none overlaps. */
    public static synchronized long PlayBackByTimeEx(long handle, int channel, NET_TIME start, NET_TIME stop,
                                                     CB_fDownLoadPosCallBack callback) {
        SimDevice d = session(handle);
        if (d == null) return 0;
        if (channel < 0 || channel >= d.channels) {
            lastError = NET_ILLEGAL_PARAM;
            return 0;
        }
        if (SimPlayback.videos(d, channel, SimPlayback.key(start), SimPlayback.key(stop)).isEmpty()) {
            lastError = NET_NO_RECORD_FOUND;
            return 0;
        }
        long id = nextHandle++;
        playBacks.put(id, new long[]{handle, channel});
        return id;
    }

    public static synchronized boolean StopPlayBack(long playHandle) {
        return playBacks.remove(playHandle) != null || fail(NET_INVALID_HANDLE);
    }

    /**
     * Writes the channel's video of [start, end) into the file on a worker (see SimPlayback.writeRange),
     * reporting -1 when done; 0 with NET_NO_RECORD_FOUND when no record overlaps.
     */
    public static long DownloadByTimeEx(long handle, int channel, int recordType, NET_TIME start, NET_TIME end,
                                        String savedFile, CB_fDownLoadPosCallBack callback) {
        SimDevice d = session(handle);
        if (d == null) return 0;
        final long begin = SimPlayback.key(start), stop = SimPlayback.key(end);
        if (SimPlayback.videos(d, channel, begin, stop).isEmpty() || stop <= begin) {
            lastError = NET_NO_RECORD_FOUND;
            return 0;
        }
        final long id;
        synchronized (INetSDK.class) {
            id = nextHandle++;
            downloads.put(id, savedFile);
        }
        new Thread(() -> {
            try {
                boolean written = SimPlayback.writeRange(d, channel, begin, stop, savedFile);
                int size = (int) new File(savedFile).length();
                if (callback != null) {
                    callback.invoke(id, size, written ? size : 0);
                    callback.invoke(id, size, written ? -1 : -2);
                }
            } catch (Exception e) {
                lastError = NET_ERROR;
                if (callback != null) callback.invoke(id, 0, -2);
            }
        }).start();
        return id;
    }

    /** The rights the device knows and its user with the rights that user holds. */
    public static synchronized boolean QueryUserInfoNew(long handle, USER_MANAGE_INFO_NEW info, Object reserved,
                                                        int waitTime) {
        SimDevice d = session(handle);
        if (d == null) return false;
        java.util.List<String> held = SimPlayback.rights(d);
        java.util.List<String> all = new java.util.ArrayList<>();
        for (int i = 1; i <= d.channels; i++) {
            all.add(String.format(java.util.Locale.US, "Monitor_%02d", i));
            all.add(String.format(java.util.Locale.US, "Replay_%02d", i));
        }
        info.dwRightNum = all.size();
        info.rightList = new OPR_RIGHT_NEW[all.size()];
        for (int i = 0; i < all.size(); i++) {
            info.rightList[i] = new OPR_RIGHT_NEW();
            info.rightList[i].dwID = i + 1;
            put(info.rightList[i].name, all.get(i));
        }
        USER_INFO_NEW user = new USER_INFO_NEW();
        put(user.name, d.user);
        user.dwRightNum = held.size();
        user.rights = new int[held.size()];
        for (int i = 0; i < held.size(); i++) user.rights[i] = all.indexOf(held.get(i)) + 1;
        info.dwUserNum = 1;
        info.userList = new USER_INFO_NEW[]{user};
        return true;
    }

    // Live view: real play, PTZ and talk. A real play handle names a channel of a logged-in device.
    private static final Map<Long, long[]> realPlays = new HashMap<>();

    /** Opens a channel's stream (type 0 main, 1 extra); 0 with an error for a bad handle or channel. */
    public static synchronized long RealPlayEx(long handle, int channel, int type) {
        // Only the handle is kept here, and no video data is produced or delivered. The real SDK
        // starts receiving the channel's stream.
        SimDevice d = session(handle);
        if (d == null) return 0;
        if (channel < 0 || channel >= d.channels || type < 0 || type > 1) {
            lastError = NET_ILLEGAL_PARAM;
            return 0;
        }
        long id = nextHandle++;
        realPlays.put(id, new long[]{handle, channel, type});
        return id;
    }

    public static synchronized boolean StopRealPlayEx(long realHandle) {
        return realPlays.remove(realHandle) != null || fail(NET_INVALID_HANDLE);
    }

    /** A PTZ command (direction, zoom, focus, iris, preset, wiper...) is kept in the device's PTZ log. */
    public static synchronized boolean SDKPTZControl(long handle, int channel, int command, byte param1, byte param2,
                                                     byte param3, boolean stop) {
        // The command is only appended to the log and nothing moves. The real SDK sends it to the
        // camera.
        SimDevice d = session(handle);
        if (d == null) return false;
        if (channel < 0 || channel >= d.channels) return fail(NET_ILLEGAL_PARAM);
        d.ptzLog.add(new int[]{channel, command, param1, param2, param3, stop ? 1 : 0});
        return true;
    }

    /** Starts talking to the device; one talk at a time per device. */
    public static synchronized long StartTalkEx(long handle) {
        // Only the talking flag and the handle are kept, and no audio is sent or received. The
        // real SDK opens an audio exchange with the device.
        SimDevice d = session(handle);
        if (d == null) return 0;
        if (d.talking) {
            lastError = NET_ERROR;
            return 0;
        }
        d.talking = true;
        long id = nextHandle++;
        talks.put(id, d);
        return id;
    }

    public static synchronized boolean StopTalkEx(long talkHandle) {
        SimDevice d = talks.remove(talkHandle);
        if (d == null) return fail(NET_INVALID_HANDLE);
        d.talking = false;
        return true;
    }

    private static final Map<Long, SimDevice> talks = new HashMap<>();

    private static long key(NET_TIME t) {
        return ((((t.dwYear * 13L + t.dwMonth) * 32 + t.dwDay) * 24 + t.dwHour) * 60 + t.dwMinute) * 60 + t.dwSecond;
    }

    private static synchronized boolean store(SimDevice d, String key, Object config) {
        if (!(config instanceof Serializable)) return fail(NET_ILLEGAL_PARAM);
        d.configs.put(key, clone((Serializable) config));
        return true;
    }

    private static synchronized boolean load(SimDevice d, String key, Object out) {
        Serializable kept = d.configs.get(key);
        if (kept != null) {
            if (kept.getClass() != out.getClass()) return fail(NET_ILLEGAL_PARAM);
            copy(kept, out);
        }
        return true;
    }

    private static void copy(Object from, Object to) {
        Object c = clone((Serializable) from);
        try {
            for (Field f : to.getClass().getFields()) {
                if (!Modifier.isStatic(f.getModifiers())) f.set(to, f.get(c));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Serializable clone(Serializable o) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            new ObjectOutputStream(bytes).writeObject(o);
            return (Serializable) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())) {
                @Override
                protected Class<?> resolveClass(java.io.ObjectStreamClass desc) throws ClassNotFoundException {
                    return Class.forName(desc.getName(), false, INetSDK.class.getClassLoader());
                }
            }.readObject();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void put(byte[] to, String s) {
        byte[] b = s == null ? new byte[0] : s.getBytes();
        java.util.Arrays.fill(to, (byte) 0);
        System.arraycopy(b, 0, to, 0, Math.min(b.length, to.length - 1));
    }

    private static String text(byte[] b) {
        int n = 0;
        while (n < b.length && b[n] != 0) n++;
        return new String(b, 0, n).trim();
    }

    /** Writes an SDK out-parameter: the native SDK sets the value of the Integer it is given. */
    private static void setOut(Integer box, int value) {
        if (box == null) return;
        try {
            Field f = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
            f.setAccessible(true);
            sun.misc.Unsafe unsafe = (sun.misc.Unsafe) f.get(null);
            unsafe.putInt(box, unsafe.objectFieldOffset(Integer.class.getDeclaredField("value")), value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
