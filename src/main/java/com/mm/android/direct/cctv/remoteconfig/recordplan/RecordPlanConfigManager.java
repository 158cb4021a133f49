package com.mm.android.direct.cctv.remoteconfig.recordplan;

import com.company.NetSDK.CFG_RECORD_INFO;
import com.mm.buss.config.DeviceConfigIo;
import com.mm.buss.config.record.GetConfigContract;
import com.mm.buss.config.record.RecordConfigManager;
import com.mm.buss.config.recordinfo.RecordInfoService;
import com.mm.data.DeviceInfo;

/** Reads a channel's record plan for the remote config list, which opens the plan page with it. */
public class RecordPlanConfigManager {
    private static RecordPlanConfigManager instance;

    public static synchronized RecordPlanConfigManager getInstance() {
        if (instance == null) {
            instance = new RecordPlanConfigManager();
        }
        return instance;
    }

    public void requestConfig(DeviceInfo device, int channel, final RecordInfoService.RecordInfoCallback callback) {
        RecordConfigManager.getInstance().getRecordConfig(device, channel, new GetConfigContract.RecordInfoCallback() {
            @Override
            public void onRecordInfoResult(int result, CFG_RECORD_INFO info) {
                if (DeviceConfigIo.isLive(callback)) {
                    callback.onGetRecordConfig(result, info);
                }
            }
        });
    }
}
