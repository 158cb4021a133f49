// Stand-in for the device SDK structure com.company.NetSDK.NET_CTRL_ACCESS_OPEN: which lock of a
// door station ControlDevice opens.
package com.company.NetSDK;

public class NET_CTRL_ACCESS_OPEN implements java.io.Serializable {
    public int nChannelID;
}
