package com.mm.buss.config.recordinfo;

import com.company.NetSDK.CFG_RECORD_INFO;

/** What the remote config list is told about record plan configs. */
public final class RecordInfoService {
    public interface RecordInfoCallback {
        void onGetRecordConfig(int errorID, CFG_RECORD_INFO info);

        void onRecordConfigSaved(int errorCode);
    }

    private RecordInfoService() {
    }
}
