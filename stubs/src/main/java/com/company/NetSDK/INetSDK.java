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

    public static synchronized long StartSearchDevices(CB_fSearchDevicesCB callback) {
        long handle = nextHandle++;
        searches.put(handle, callback);
        for (SimDevice d : SimDevice.all()) {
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

    public static boolean QueryDevState(long handle, int type, Object buffer, int waitTime) {
        SimDevice d = session(handle);
        if (d == null) return false;
        if (type == 15 && buffer instanceof SDKDEV_VERSION_INFO) {
            put(((SDKDEV_VERSION_INFO) buffer).szDevType, d.name);
            put(((SDKDEV_VERSION_INFO) buffer).szSoftWareVersion, d.version);
            return true;
        }
        if (type == 2 && buffer instanceof SDK_HARDDISK_STATE) {
            SDK_HARDDISK_STATE state = (SDK_HARDDISK_STATE) buffer;
            state.dwDiskNum = d.disks;
            for (int i = 0; i < d.disks; i++) {
                state.stDisks[i] = new NET_DEV_DISKSTATE();
                state.stDisks[i].bDiskNum = (byte) i;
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

    /** Type 265: arm or disarm an alarm box; the scene becomes that of its CommGlobal config. */
    public static synchronized boolean ControlDevice(long handle, int type, Object param, int waitTime) {
        SimDevice d = session(handle);
        if (d == null) return false;
        if (type == 265 && param instanceof CTRL_ARM_DISARM_PARAM_EX) {
            CTRL_ARM_DISARM_PARAM_EX_IN in = ((CTRL_ARM_DISARM_PARAM_EX) param).stuIn;
            if (in.szDevPwd == null || !in.szDevPwd.equals(d.password)) return fail(NET_PASSWORD_ERROR);
            CFG_COMMGLOBAL_INFO global = new CFG_COMMGLOBAL_INFO(8);
            GetNewDevConfig(handle, "CommGlobal", -1, global, null, waitTime);
            global.bEnable = in.emState == 1;
            global.emCurrentScene = in.emSceneMode;
            return SetNewDevConfig(handle, "CommGlobal", -1, global, null, null, waitTime);
        }
        return fail(NET_ILLEGAL_PARAM);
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
        return d != null && store(d, "cmd" + command + "#" + channel, in);
    }

    public static boolean GetNewDevConfig(long handle, String command, int channel, Object out, Integer error,
                                          int waitTime) {
        SimDevice d = session(handle);
        setOut(error, d == null ? lastError : 0);
        return d != null && load(d, command + "#" + channel, out);
    }

    public static boolean SetNewDevConfig(long handle, String command, int channel, Object in, Integer error,
                                          Integer restart, int waitTime) {
        SimDevice d = session(handle);
        setOut(error, d == null ? lastError : 0);
        setOut(restart, 0);
        return d != null && store(d, command + "#" + channel, in);
    }

    /** Records of the channel whose start lies in [begin, end) and whose type matches (0 = all). */
    public static boolean QueryRecordFile(long handle, int channel, int type, NET_TIME begin, NET_TIME end,
                                          String cardId, NET_RECORDFILE_INFO[] out, Integer count, int waitTime,
                                          boolean byTime) {
        SimDevice d = session(handle);
        if (d == null) return false;
        int n = 0;
        for (NET_RECORDFILE_INFO r : d.records) {
            if (n < out.length && r.ch == channel && (type == 0 || r.nRecordFileType == type)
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

    public static synchronized boolean StopDownload(long downloadHandle) {
        return downloads.remove(downloadHandle) != null || fail(NET_INVALID_HANDLE);
    }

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
