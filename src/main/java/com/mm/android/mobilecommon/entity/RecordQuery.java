/*
 * Holds the query values as plain fields that the caller sets one by one and reads back. Nothing
 * is checked, so the begin time may come after the end time. Fields left unset are 0 or null,
 * apart from nextRecordId.
 */
package com.mm.android.mobilecommon.entity;

/** A page query for the records of one channel between two times (ms). */
public class RecordQuery {
    private String deviceSnCode;
    private int channelId;
    private long beginTime;
    private long endTime;
    /**
     * -1 until a caller sets a record id.
     */
    private long nextRecordId = -1;
    /**
     * Held as a free string, not as a record type enum.
     */
    private String recordType;

    public String getDeviceSnCode() {
        return deviceSnCode;
    }

    public void setDeviceSnCode(String deviceSnCode) {
        this.deviceSnCode = deviceSnCode;
    }

    public int getChannelId() {
        return channelId;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public long getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getNextRecordId() {
        return nextRecordId;
    }

    public void setNextRecordId(long nextRecordId) {
        this.nextRecordId = nextRecordId;
    }

    public String getRecordType() {
        return recordType;
    }

    public void setRecordType(String recordType) {
        this.recordType = recordType;
    }
}
