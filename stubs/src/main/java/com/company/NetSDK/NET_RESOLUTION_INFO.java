// Stand-in for the device SDK structure com.company.NetSDK.NET_RESOLUTION_INFO: the fields the app reads and writes.
package com.company.NetSDK;

public class NET_RESOLUTION_INFO implements java.io.Serializable {
    public int snWidth, snHight;
}
