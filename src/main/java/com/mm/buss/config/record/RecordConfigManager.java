package com.mm.buss.config.record;

import com.company.NetSDK.CFG_RECORD_INFO;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.config.DeviceConfigIo;
import com.mm.data.DeviceInfo;

/**
 * Reads and stores the weekly record plan of a device channel: seven days of six time sections,
 * each with a record type mask (0x1 motion, 0x2 alarm, 0x4 normal). Answers come on the main thread.
 */
public class RecordConfigManager {
    private static RecordConfigManager instance;

    public static synchronized RecordConfigManager getInstance() {
        if (instance == null) {
            instance = new RecordConfigManager();
        }
        return instance;
    }

    public void getRecordConfig(DeviceInfo device, final int channel, final GetConfigContract.RecordInfoCallback callback) {
        DeviceConfigIo.read(device, DeviceConfigIo.RECORD, channel, new CFG_RECORD_INFO(),
                new DeviceConfigIo.ReadCallback<CFG_RECORD_INFO>() {
                    @Override
                    public void onRead(int result, LoginHandle handle, int alarmIn, int alarmOut, CFG_RECORD_INFO info) {
                        info.nChannelID = channel;
                        if (DeviceConfigIo.isLive(callback)) {
                            callback.onRecordInfoResult(result, info);
                        }
                    }
                });
    }

    public void setRecordConfig(DeviceInfo device, int channel, CFG_RECORD_INFO info,
                                final SaveConfigContract.SaveConfigCallback callback) {
        DeviceConfigIo.write(device, DeviceConfigIo.RECORD, channel, info, new DeviceConfigIo.WriteCallback() {
            @Override
            public void onWritten(int result) {
                if (DeviceConfigIo.isLive(callback)) {
                    callback.onSaveResult(result);
                }
            }
        });
    }
}
