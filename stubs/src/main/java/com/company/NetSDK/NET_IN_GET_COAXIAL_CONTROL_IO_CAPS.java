// Stand-in for the device SDK structure com.company.NetSDK.NET_IN_GET_COAXIAL_CONTROL_IO_CAPS: the fields the app reads and writes.
package com.company.NetSDK;

public class NET_IN_GET_COAXIAL_CONTROL_IO_CAPS implements java.io.Serializable {
    public int nChannel;
}
