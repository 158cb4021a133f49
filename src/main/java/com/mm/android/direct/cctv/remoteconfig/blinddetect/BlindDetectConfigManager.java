package com.mm.android.direct.cctv.remoteconfig.blinddetect;

import com.company.NetSDK.CFG_SHELTER_INFO;
import com.company.NetSDK.CFG_TIME_SECTION;
import com.mm.Component.Login.LoginHandle;
import com.mm.android.direct.commonmodule.utility.ChannelMaskUtils;
import com.mm.buss.config.DeviceConfigIo;
import com.mm.buss.config.blinddetect.BlindDetectGetListener;
import com.mm.buss.config.blinddetect.BlindDetectService;
import com.mm.buss.config.blinddetect.BlindDetectSetListener;
import com.mm.data.DeviceInfo;

/**
 * The video blind detection config of a device channel for the remote config pages: reads and
 * saves over the device, and the edits a page makes to the config it holds (they reach the device
 * on save).
 */
public class BlindDetectConfigManager {
    private static BlindDetectConfigManager instance;

    public static synchronized BlindDetectConfigManager getInstance() {
        if (instance == null) {
            instance = new BlindDetectConfigManager();
        }
        return instance;
    }

    /** For the config list, which opens the page with the answer. */
    public void requestConfig(DeviceInfo device, int channel, BlindDetectService.BlindDetectCallback callback) {
        BlindDetectService.getShelterConfig(device, channel, callback);
    }

    /** For the page, when another channel is chosen. */
    public void getConfig(DeviceInfo device, int channel, final BlindDetectGetListener.Callback callback) {
        BlindDetectService.getShelterConfig(device, channel, new BlindDetectService.BlindDetectCallback() {
            @Override
            public void onGetShelterConfig(int errorID, LoginHandle handle, int alarmOutCount, CFG_SHELTER_INFO info) {
                if (DeviceConfigIo.isLive(callback)) {
                    callback.onGetResult(errorID, handle, alarmOutCount, info);
                }
            }
        });
    }

    public void saveConfig(DeviceInfo device, int channel, CFG_SHELTER_INFO info, BlindDetectSetListener.Callback callback) {
        BlindDetectService.setShelterConfig(device, channel, info, callback);
    }

    public void setEnable(CFG_SHELTER_INFO info, boolean enable) {
        if (info != null) {
            info.bEnable = enable;
        }
    }

    public void setRecordEnable(CFG_SHELTER_INFO info, boolean enable) {
        if (info != null) {
            info.stuEventHandler.bRecordEnable = enable;
        }
    }

    public void setAlarmOutEnable(CFG_SHELTER_INFO info, boolean enable) {
        if (info != null) {
            info.stuEventHandler.bAlarmOutEn = enable;
        }
    }

    public void setSnapshotEnable(CFG_SHELTER_INFO info, boolean enable) {
        if (info != null) {
            info.stuEventHandler.bSnapshotEn = enable;
        }
    }

    /** The channels (0-based) that record on the alarm. */
    public void setRecordChannels(CFG_SHELTER_INFO info, int[] channels) {
        if (info != null && channels != null) {
            info.stuEventHandler.abRecordMask = true;
            info.stuEventHandler.dwRecordMask = ChannelMaskUtils.channelsToMask(channels, info.stuEventHandler.dwRecordMask);
        }
    }

    /** The alarm outputs (0-based) that switch on the alarm. */
    public void setAlarmOutChannels(CFG_SHELTER_INFO info, int[] channels) {
        if (info != null && channels != null) {
            info.stuEventHandler.abAlarmOutMask = true;
            info.stuEventHandler.dwAlarmOutMask = ChannelMaskUtils.channelsToMask(channels,
                    info.stuEventHandler.dwAlarmOutMask);
        }
    }

    /** Seconds recording goes on after the alarm. */
    public void setRecordLatch(CFG_SHELTER_INFO info, int seconds) {
        if (info != null) {
            info.stuEventHandler.nRecordLatch = seconds;
        }
    }

    /** Seconds the alarm outputs stay on after the alarm. */
    public void setAlarmOutLatch(CFG_SHELTER_INFO info, int seconds) {
        if (info != null) {
            info.stuEventHandler.nAlarmOutLatch = seconds;
        }
    }

    /** The 7 x 6 detection periods; a missing (null) period keeps its old value. */
    public void setTimeSection(CFG_SHELTER_INFO info, CFG_TIME_SECTION[][] sections) {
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
