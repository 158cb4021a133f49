package com.mm.android.direct.cloud.storage.event;

import com.mm.android.mobilecommon.entity.download.RecordFile;

/** The download state of a record file changed. */
public class RecordDownloadEvent {
    private final RecordFile recordFile;

    public RecordDownloadEvent(RecordFile recordFile) {
        this.recordFile = recordFile;
    }

    public RecordFile getRecordFile() {
        return recordFile;
    }
}
