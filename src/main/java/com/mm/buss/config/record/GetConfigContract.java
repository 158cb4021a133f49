package com.mm.buss.config.record;

import com.company.NetSDK.CFG_RECORD_INFO;

/** What a record plan page is told when a read finishes: 0 or the SDK error code, and the plan. */
public final class GetConfigContract {
    public interface RecordInfoCallback {
        void onRecordInfoResult(int result, CFG_RECORD_INFO info);
    }

    private GetConfigContract() {
    }
}
