// Stand-in for the cloud SDK's bean of a doorbell linked to a device.
package com.cloud.bean;

public class ConnectBellInfo {
    private String bellSN;
    private String bellName;

    public String getBellSN() { return bellSN; }
    public void setBellSN(String bellSN) { this.bellSN = bellSN; }
    public String getBellName() { return bellName; }
    public void setBellName(String bellName) { this.bellName = bellName; }
}
