/*
 * Gives Java a single shared handle on a native library: when the class is first initialized, the
 * static block loads gnustl_shared and then NameSolution. instance() hands out one shared object,
 * and every other method runs in native code.
 */
package com.mm.Component.NameSolution;

public class NameSolution {

    private static NameSolution s_NameSolution;

    static {
        // gnustl_shared is loaded before NameSolution so that the runtime that library links
        // against is already in place.
        System.loadLibrary("gnustl_shared");
        System.loadLibrary("NameSolution");
    }

    public static NameSolution instance() {
        if (s_NameSolution == null) {
            s_NameSolution = new NameSolution();
        }
        return s_NameSolution;
    }

    public native void setCaPath(String caPath, String caServerName, boolean useP2P);
    public native boolean AddP2PInfo(String sn, String adid, String ad, int timestamp);
    public native void setUseCA(boolean useCA);
    public native void setTcpRelayInfo(String addr, String port);
    public native void setEasy4ipCloud(String cloudInfo);
    public native void setAppService(String appService,int port);
    public native void setAppServiceSwitch(boolean onOff);
    public native void setUseSSL(boolean useSsl);
    public native String GetDeviceList(String account, String userId, String token);
    public native void resetAllPolicy();
    public native void setDevicePolicy(String sn, int policy);
    // Queries the port information of a device.
    public native DevicePortInfo getDeviceInfo(QueryPortInfo queryInfo, char[] buffer);
}
