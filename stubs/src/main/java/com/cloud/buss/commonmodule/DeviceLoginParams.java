package com.cloud.buss.commonmodule;

// Stand-in for the cloud SDK's com.cloud.buss.commonmodule.DeviceLoginParams: how one device is
// logged in (serial or device id, connect type 0 P2P / 2 IP, port, credentials, IP address).
public class DeviceLoginParams {
    final String sn;
    final int type;
    int port;
    final String user;
    String password;
    String ip = "";

    public DeviceLoginParams(String sn, int type, int port, String user, String password) {
        this.sn = sn;
        this.type = type;
        this.port = port;
        this.user = user;
        this.password = password;
    }

    public void setIP(String ip) {
        this.ip = ip;
    }

    public void setPort(int port) {
        this.port = port;
    }
}
