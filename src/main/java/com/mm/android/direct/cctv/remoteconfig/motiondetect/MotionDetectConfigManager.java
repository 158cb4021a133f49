package com.mm.android.direct.cctv.remoteconfig.motiondetect;

import com.company.NetSDK.CFG_MOTION_INFO;
import com.company.NetSDK.CFG_TIME_SECTION;
import com.mm.Component.Login.LoginHandle;
import com.mm.android.direct.commonmodule.utility.ChannelMaskUtils;
import com.mm.buss.config.DeviceConfigIo;
import com.mm.buss.config.motiondetect.MotionDetectService;
import com.mm.buss.module.motion.GetMotionInfoTask;
import com.mm.buss.module.motion.SetMotionInfoTask;
import com.mm.data.DeviceInfo;

/**
 * The motion detection config of a device channel for the remote config pages: reads and saves
 * over the device, and the edits a page makes to the config it holds (they reach the device on
 * save). A config with detect regions (abDetectRegion) keeps its sensitivity and grid in region 0.
 */
public class MotionDetectConfigManager {
    private static MotionDetectConfigManager instance;

    public static synchronized MotionDetectConfigManager getInstance() {
        if (instance == null) {
            instance = new MotionDetectConfigManager();
        }
        return instance;
    }

    /** For the config list, which opens the page with the answer. */
    public void requestConfig(DeviceInfo device, int channel, final MotionDetectService.MotionDetectCallback callback) {
        new GetMotionInfoTask(device, channel, new GetMotionInfoTask.ConfigListener() {
            @Override
            public void onGetResult(int result, LoginHandle handle, int alarmOutCount, CFG_MOTION_INFO info) {
                if (DeviceConfigIo.isLive(callback)) {
                    callback.onGetMotionConfig(result, handle, alarmOutCount, info);
                }
            }
        }).execute();
    }

    /** For the page, when another channel is chosen. */
    public void loadConfig(DeviceInfo device, int channel, GetMotionInfoTask.ConfigListener listener) {
        new GetMotionInfoTask(device, channel, listener).execute();
    }

    public void saveConfig(DeviceInfo device, int channel, CFG_MOTION_INFO info, SetMotionInfoTask.SaveListener listener) {
        new SetMotionInfoTask(device, channel, info, listener).execute();
    }

    public void setMotionEnabled(CFG_MOTION_INFO info, boolean enabled) {
        if (info != null) {
            info.bEnable = enabled;
        }
    }

    public void setRecordEnabled(CFG_MOTION_INFO info, boolean enabled) {
        if (info != null) {
            info.stuEventHandler.bRecordEnable = enabled;
        }
    }

    public void setAlarmOutEnabled(CFG_MOTION_INFO info, boolean enabled) {
        if (info != null) {
            info.stuEventHandler.bAlarmOutEn = enabled;
        }
    }

    public void setSnapEnabled(CFG_MOTION_INFO info, boolean enabled) {
        if (info != null) {
            info.stuEventHandler.bSnapshotEn = enabled;
        }
    }

    public void setFlashlightEnabled(CFG_MOTION_INFO info, boolean enabled) {
        if (info != null) {
            info.stuEventHandler.bFlashEnable = enabled;
        }
    }

    /** Seconds a new motion is ignored after the last one. */
    public void setDejitterTime(CFG_MOTION_INFO info, int seconds) {
        if (info != null) {
            info.stuEventHandler.nEventLatch = seconds;
        }
    }

    /** 1 to 6 on the channel, or 0 to 100 on region 0 when the config has detect regions. */
    public void setSenseLevel(CFG_MOTION_INFO info, int level) {
        if (info == null) {
            return;
        }
        if (info.abDetectRegion) {
            info.stuRegion[0].nSenseLevel = level;
        } else {
            info.nSenseLevel = level;
        }
    }

    public void setFlashlightDelay(CFG_MOTION_INFO info, int seconds) {
        if (info != null) {
            info.stuEventHandler.nFlashLatch = seconds;
        }
    }

    public void setRecordDelay(CFG_MOTION_INFO info, int seconds) {
        if (info != null) {
            info.stuEventHandler.nRecordLatch = seconds;
        }
    }

    public void setAlarmOutDelay(CFG_MOTION_INFO info, int seconds) {
        if (info != null) {
            info.stuEventHandler.nAlarmOutLatch = seconds;
        }
    }

    public void setRecordChannels(CFG_MOTION_INFO info, int[] channels) {
        if (info != null && channels != null) {
            info.stuEventHandler.abRecordMask = true;
            info.stuEventHandler.dwRecordMask = ChannelMaskUtils.channelsToMask(channels, info.stuEventHandler.dwRecordMask);
        }
    }

    public void setAlarmOutChannels(CFG_MOTION_INFO info, int[] channels) {
        if (info != null && channels != null) {
            info.stuEventHandler.abAlarmOutMask = true;
            info.stuEventHandler.dwAlarmOutMask = ChannelMaskUtils.channelsToMask(channels,
                    info.stuEventHandler.dwAlarmOutMask);
        }
    }

    /** The detection grid, row by row; it goes to region 0 when the config has detect regions. */
    public void setDetectRegion(CFG_MOTION_INFO info, byte[][] region) {
        if (info == null || region == null) {
            return;
        }
        byte[][] to = info.abDetectRegion ? info.stuRegion[0].byRegion : info.byRegion;
        for (int row = 0; row < Math.min(region.length, to.length); row++) {
            System.arraycopy(region[row], 0, to[row], 0, Math.min(region[row].length, to[row].length));
        }
    }

    /** The 7 x 6 detection periods; a missing (null) period keeps its old value. */
    public void setDetectTime(CFG_MOTION_INFO info, CFG_TIME_SECTION[][] sections) {
        if (info == null || sections == null) {
            return;
        }
        for (int day = 0; day < Math.min(sections.length, info.stuTimeSection.length); day++) {
            for (int i = 0; i < Math.min(sections[day].length, info.stuTimeSection[day].length); i++) {
                if (sections[day][i] != null) {
                    info.stuTimeSection[day][i] = sections[day][i];
                }
            }
        }
    }
}
