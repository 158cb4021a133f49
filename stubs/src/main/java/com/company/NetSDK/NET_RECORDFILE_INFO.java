package com.company.NetSDK;

// Stand-in for the device SDK structure com.company.NetSDK.NET_RECORDFILE_INFO: the fields the app reads and writes.
public class NET_RECORDFILE_INFO implements java.io.Serializable {
    public int ch;
    public byte[] filename = new byte[128];
    public int size;
    public byte nRecordFileType;
    public NET_TIME starttime = new NET_TIME();
    public NET_TIME endtime = new NET_TIME();
}
