package com.mm.Api;

/** Login parameters of one device for the P2P login layer (see DeviceLoginManager.buildLoginParam). */
public class LoginParam {
    public String deviceID;
    public String user;
    public String passWord;
    public int port;
    public int loginType;
    public String deviceSequence;
    public String domain;
    public String[] p2pServer;
}
