// Stand-in for the device SDK structure com.company.NetSDK.USER_INFO_NEW: the fields the app reads and writes.
package com.company.NetSDK;

public class USER_INFO_NEW implements java.io.Serializable {
    public byte[] name = new byte[128];
    public byte[] passWord = new byte[128];
    /** The rights the user holds, by their ids in USER_MANAGE_INFO_NEW.rightList. */
    public int dwRightNum;
    public int[] rights = new int[0];
}
