package com.mm.android.playmodule.model;

import android.content.Context;

import com.cloud.db.dao.DeviceDao;
import com.cloud.db.entity.DeviceEntity;
import com.company.NetSDK.CFG_FISHEYE_INFO;
import com.company.NetSDK.CFG_LIGHTSOUND_INFO;
import com.company.NetSDK.CFG_SMARTTRACK_INFO;
import com.company.NetSDK.CFG_VIDEOCOLOR_INFO;
import com.company.NetSDK.CFG_VIDEO_IN_OPTIONS;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_CTRL_ACCESS_OPEN;
import com.mm.Component.Login.LoginHandle;
import com.mm.android.service.AppSession;
import com.mm.buss.commonmodule.login.DeviceLoginManager;
import com.mm.data.DeviceInfo;
import com.mm.data.DeviceManager;

import java.util.HashMap;
import java.util.Map;

/**
 * The device side of the live view: logins (through DeviceLoginManager, kept per device) and the
 * device SDK calls the live controls make on a channel. Every call blocks; callers run it off the
 * main thread. Config calls read the channel's config, change it and write it back.
 */
public class PlayDeviceModel {
    private static final int WAIT = 5000;
    /** One step of the colour bars, on the device's 0..100 scale. */
    public static final int COLOR_STEP = 10;

    private final Map<Integer, Long> handles = new HashMap<Integer, Long>();
    private int lastError;

    /**
     * Made on the main thread: the login manager is made here first, because it binds its handler
     * to the thread that makes it and the logins later run on a worker.
     */
    public PlayDeviceModel() {
        DeviceLoginManager.getInstance();
    }

    /** The device of a channel's device id: local ids from the device list, cloud ids (offset 1000000) from the cloud cache. */
    public DeviceInfo getDevice(int deviceId) {
        if (deviceId >= 1000000) {
            Context context = AppSession.getAppProvider().getAppContext();
            DeviceEntity entity = DeviceDao.getInstance(context, AppSession.getAccountService().getUsername(3))
                    .getDeviceById(deviceId - 1000000);
            return entity == null ? null : entity.toDevice();
        }
        return DeviceManager.getInstance().getDeviceById(deviceId);
    }

    /** A login handle for the device, logging in when there is none yet; 0 when the login failed. */
    public long login(int deviceId) {
        synchronized (handles) {
            Long kept = handles.get(deviceId);
            if (kept != null) {
                return kept;
            }
        }
        DeviceInfo device = getDevice(deviceId);
        if (device == null) {
            lastError = -1;
            return 0;
        }
        LoginHandle login;
        if (device.getEntity() != null) {
            login = DeviceLoginManager.getInstance().loginCloudDevice(device.getEntity(),
                    AppSession.getAccountService().getKey());
        } else {
            login = DeviceLoginManager.getInstance().login(device);
        }
        lastError = login.errorCode;
        if (login.handle != 0) {
            synchronized (handles) {
                handles.put(deviceId, login.handle);
            }
        }
        return login.handle;
    }

    /** Forgets a device's login, so the next call logs in again (after the device dropped it). */
    public void forget(int deviceId) {
        synchronized (handles) {
            handles.remove(deviceId);
        }
    }

    /** The device SDK's error of the last failed login. */
    public int getLastError() {
        return lastError;
    }

    public boolean ptz(long handle, int channel, int command, int param1, int param2, int param3, boolean stop) {
        return INetSDK.SDKPTZControl(handle, channel, command, (byte) param1, (byte) param2, (byte) param3, stop);
    }

    /**
     * Moves one colour value (4 brightness, 5 contrast, 6 hue, 7 saturation) a step up or down,
     * within 0..100. Returns the new value, or -1 when the device refused.
     */
    public int adjustColor(long handle, int channel, int type, boolean up) {
        CFG_VIDEOCOLOR_INFO color = new CFG_VIDEOCOLOR_INFO();
        if (!INetSDK.GetNewDevConfig(handle, "VideoColor", channel, color, null, WAIT)) {
            return -1;
        }
        int step = up ? COLOR_STEP : -COLOR_STEP;
        int value;
        switch (type) {
            case 4:
                value = color.nBrightness = clamp(color.nBrightness + step);
                break;
            case 5:
                value = color.nContrast = clamp(color.nContrast + step);
                break;
            case 6:
                value = color.nHue = clamp(color.nHue + step);
                break;
            case 7:
                value = color.nSaturation = clamp(color.nSaturation + step);
                break;
            default:
                return -1;
        }
        return INetSDK.SetNewDevConfig(handle, "VideoColor", channel, color, null, null, WAIT) ? value : -1;
    }

    /** Puts the channel's colours back to the device defaults. */
    public boolean resetColor(long handle, int channel) {
        return INetSDK.SetNewDevConfig(handle, "VideoColor", channel, new CFG_VIDEOCOLOR_INFO(), null, null, WAIT);
    }

    /**
     * Turns the picture: 9 mirrors it, 10 and 14 turn it half round, 12 a quarter clockwise and 13
     * a quarter anticlockwise; each press undoes the same press before it.
     */
    public boolean rotate(long handle, int channel, int code) {
        CFG_VIDEO_IN_OPTIONS options = new CFG_VIDEO_IN_OPTIONS();
        if (!INetSDK.GetNewDevConfig(handle, "VideoInOptions", channel, options, null, WAIT)) {
            return false;
        }
        switch (code) {
            case 9:
                options.bMirror = !options.bMirror;
                break;
            case 10:
            case 14:
                options.bFlip = !options.bFlip;
                break;
            case 12:
                options.nRotate90 = options.nRotate90 == 1 ? 0 : 1;
                break;
            case 13:
                options.nRotate90 = options.nRotate90 == 2 ? 0 : 2;
                break;
            default:
                return false;
        }
        return INetSDK.SetNewDevConfig(handle, "VideoInOptions", channel, options, null, null, WAIT);
    }

    public boolean setFishEye(long handle, int channel, boolean enable) {
        CFG_FISHEYE_INFO info = new CFG_FISHEYE_INFO();
        if (!INetSDK.GetNewDevConfig(handle, "FishEye", channel, info, null, WAIT)) {
            return false;
        }
        info.bEnable = enable;
        return INetSDK.SetNewDevConfig(handle, "FishEye", channel, info, null, null, WAIT);
    }

    /** Flips the channel's auto tracking; returns the new state, or null when the device refused. */
    public Boolean toggleSmartTrack(long handle, int channel) {
        CFG_SMARTTRACK_INFO info = new CFG_SMARTTRACK_INFO();
        if (!INetSDK.GetNewDevConfig(handle, "SmartTrack", channel, info, null, WAIT)) {
            return null;
        }
        info.bEnable = !info.bEnable;
        return INetSDK.SetNewDevConfig(handle, "SmartTrack", channel, info, null, null, WAIT) ? info.bEnable : null;
    }

    /**
     * Switches the deterrence siren (option 1) or light (option 0): toggle flips it, else it goes
     * off. Returns the new state, or null when the device refused.
     */
    public Boolean setLightSound(long handle, int channel, int option, boolean toggle) {
        CFG_LIGHTSOUND_INFO info = new CFG_LIGHTSOUND_INFO();
        if (!INetSDK.GetNewDevConfig(handle, "LightSound", channel, info, null, WAIT)) {
            return null;
        }
        boolean on;
        if (option == 1) {
            on = info.bSoundOn = toggle && !info.bSoundOn;
        } else {
            on = info.bLightOn = toggle && !info.bLightOn;
        }
        return INetSDK.SetNewDevConfig(handle, "LightSound", channel, info, null, null, WAIT) ? on : null;
    }

    /** Opens a lock of a door station (0 the first, 1 the second). */
    public boolean openLock(long handle, int lock) {
        NET_CTRL_ACCESS_OPEN param = new NET_CTRL_ACCESS_OPEN();
        param.nChannelID = lock;
        return INetSDK.ControlDevice(handle, INetSDK.CTRLTYPE_CTRL_ACCESS_OPEN, param, WAIT);
    }

    public long startTalk(long handle) {
        return INetSDK.StartTalkEx(handle);
    }

    public boolean stopTalk(long talkHandle) {
        return INetSDK.StopTalkEx(talkHandle);
    }

    private static int clamp(int value) {
        return Math.max(0, Math.min(100, value));
    }
}
