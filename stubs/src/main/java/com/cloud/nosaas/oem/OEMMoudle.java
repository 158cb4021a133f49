// Stand-in for the cloud SDK's OEM settings holder (sender id, api key, identifier, flags) that
// the app fills in at start (CommonUtility.configureOEM).
package com.cloud.nosaas.oem;

public class OEMMoudle {
    private static final OEMMoudle instance = new OEMMoudle();
    private String senderID = "";
    private String apiKey = "";
    private String identifier = "";
    private String isIdentifier = "false";
    private String isOSVersion = "false";
    private boolean enableDoorAlarm;
    private boolean needCloudAccount = true;

    public static OEMMoudle instance() {
        return instance;
    }

    public String getSenderID() { return senderID; }
    public void setSenderID(String senderID) { this.senderID = senderID; }
    public void setApiKey(String apiKey) { this.apiKey = apiKey; }
    public String getIdentifier() { return identifier; }
    public void setIdentifier(String identifier) { this.identifier = identifier; }
    public String getIsIdentifier() { return isIdentifier; }
    public void setIsIdentifier(String isIdentifier) { this.isIdentifier = isIdentifier; }
    public String getIsOSVersion() { return isOSVersion; }
    public void setIsOSVersion(String isOSVersion) { this.isOSVersion = isOSVersion; }
    public boolean isEnableDoorAlarm() { return enableDoorAlarm; }
    public void setEnableDoorAlarm(boolean enableDoorAlarm) { this.enableDoorAlarm = enableDoorAlarm; }
    public boolean isNeedCloudAccount() { return needCloudAccount; }
    public void setNeedCloudAccount(boolean needCloudAccount) { this.needCloudAccount = needCloudAccount; }

    /** Local devices are mirrored to the cloud only when a cloud account is used. */
    public boolean isNeedSynchronize() { return needCloudAccount; }

    public String getDefaultChnName() { return "Channel"; }
}
