package com.mm.android.mobilecommon.entity;

import java.io.Serializable;

/** One recorded clip of a channel, from the cloud or the device, with its time span in ms. */
public class RecordEntity implements Serializable {
    /** What a record query asks for; the description is the server's name for it. */
    public enum RecordType {
        CloudAlarmMsg("AlarmMsg"), CloudHeaderDetect("HeaderDetect"), DeviceAll("All");

        private final String description;

        RecordType(String description) {
            this.description = description;
        }

        public String getDescription() {
            return description;
        }
    }

    /** Where records come from; also the row kind of the record grid (by ordinal). */
    public enum RecordSource { PublicCloud, PrivateCloud, Local }

    private long recordId;
    private long beginTime;
    private long endTime;

    public RecordEntity() {
    }

    public RecordEntity(long recordId, long beginTime, long endTime) {
        this.recordId = recordId;
        this.beginTime = beginTime;
        this.endTime = endTime;
    }

    public long getRecordId() {
        return recordId;
    }

    public long getBeginTime() {
        return beginTime;
    }

    public long getEndTime() {
        return endTime;
    }
}
