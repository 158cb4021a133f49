package com.mm.android.mobilecommon.entity.download;

/** A record being downloaded to the phone: the record's id and the file's name. */
public class RecordFile {
    private final long recordId;
    private final String name;

    public RecordFile(long recordId, String name) {
        this.recordId = recordId;
        this.name = name;
    }

    public long getRecordId() {
        return recordId;
    }

    public String getName() {
        return name;
    }
}
