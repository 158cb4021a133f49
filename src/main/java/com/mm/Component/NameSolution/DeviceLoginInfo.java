package com.mm.Component.NameSolution;

/**
 * A device's login details as DeviceLoginManager builds them: credentials, port, and how the
 * address is reached (LoginDeviceType 0/3 serial over P2P, 1/2 domain).
 */
public class DeviceLoginInfo {
    public String deviceID;
    public String user;
    public String passWord;
    public int port;
    public String deviceSequence;
    public String domain;
    public String[] p2pServer;
    public int LoginDeviceType;
    public int isNetSDKOpt;
    public int iP2PMode;
    public int iLocalPort;
}
