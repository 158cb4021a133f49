package com.mm.Component.NameSolution;

/**
 * What NameSolution.getDeviceInfo needs to find a device's port: its serial or domain, the P2P
 * servers to ask, and the ports known so far.
 */
public class QueryPortInfo {
    public String deviceID;
    public String deviceSequence;
    public String domain;
    public String[] p2pServer;
    public int port;
    public int iLocalPort;
    public int iP2PMode;
    public int isNetSDKOpt;
    public int LoginDeviceType;
}
