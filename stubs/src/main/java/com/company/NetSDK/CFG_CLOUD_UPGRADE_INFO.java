package com.company.NetSDK;

// Stand-in for the device SDK structure com.company.NetSDK.CFG_CLOUD_UPGRADE_INFO: whether the device looks for
// upgrades on the cloud's inner and outer upgrade servers.
public class CFG_CLOUD_UPGRADE_INFO implements java.io.Serializable {
    public boolean bInternalEnable;
    public boolean bExternalEnable;
}
