package com.company.NetSDK;

// Stand-in for the device SDK structure com.company.NetSDK.CFG_ALARM_MSG_HANDLE: the fields the app reads and writes.
public class CFG_ALARM_MSG_HANDLE implements java.io.Serializable {
    public boolean bRecordEnable, abRecordMask;
    public int[] dwRecordMask = new int[16];
    public int nRecordLatch;
    public boolean bAlarmOutEn, abAlarmOutMask;
    public int[] dwAlarmOutMask = new int[16];
    public int nAlarmOutLatch;
    public boolean bSnapshotEn, abSnapshot;
    public int[] dwSnapshot = new int[16];
    public boolean bFlashEnable, abFlashEn;
    public int nFlashLatch;
    public int nEventLatch;
    public boolean bAlarmBellEn;
    public CFG_TIME_SCHEDULE stuTimeSection = new CFG_TIME_SCHEDULE();
}
