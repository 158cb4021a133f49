// Stand-in for the cloud SDK's device version bean (installed and offered software).
package com.cloud.params;

import java.io.Serializable;

public class DeviceVersion implements Serializable {
    private String SWVersion = "";
    private String softBuild = "";
    private String upgradeVersion = "";
    private String upgradeBuild = "";
    private String upgradeUrl = "";
    private String upgradeDescription = "";

    public String getSWVersion() { return SWVersion; }
    public void setSWVersion(String SWVersion) { this.SWVersion = SWVersion; }
    public String getSoftBuild() { return softBuild; }
    public void setSoftBuild(String softBuild) { this.softBuild = softBuild; }
    public String getUpgradeVersion() { return upgradeVersion; }
    public void setUpgradeVersion(String upgradeVersion) { this.upgradeVersion = upgradeVersion; }
    public String getUpgradeBuild() { return upgradeBuild; }
    public void setUpgradeBuild(String upgradeBuild) { this.upgradeBuild = upgradeBuild; }
    public String getUpgradeUrl() { return upgradeUrl; }
    public void setUpgradeUrl(String upgradeUrl) { this.upgradeUrl = upgradeUrl; }
    public String getUpgradeDescription() { return upgradeDescription; }
    public void setUpgradeDescription(String upgradeDescription) { this.upgradeDescription = upgradeDescription; }
}
