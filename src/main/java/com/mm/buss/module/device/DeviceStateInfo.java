package com.mm.buss.module.device;

import java.io.Serializable;

/** A device's software state: the build it runs and the build it could be upgraded to. */
public class DeviceStateInfo implements Serializable {
    private String softBuild = "";
    private String upgradeBuild = "";

    public String getSoftBuild() {
        return softBuild;
    }

    public void setSoftBuild(String softBuild) {
        this.softBuild = softBuild;
    }

    public String getUpgradeBuild() {
        return upgradeBuild;
    }

    public void setUpgradeBuild(String upgradeBuild) {
        this.upgradeBuild = upgradeBuild;
    }
}
