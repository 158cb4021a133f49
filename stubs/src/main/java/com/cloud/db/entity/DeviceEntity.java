// Stand-in for the cloud SDK's cached device row (com.cloud.db.entity.DeviceEntity).
package com.cloud.db.entity;

import com.mm.data.AlarmBoxSource;
import com.mm.data.CameraDevice;
import com.mm.data.DeviceInfo;

import java.io.Serializable;

public class DeviceEntity implements Serializable {
    private int id;
    private String SN;
    private String deviceName;
    private int deviceType;
    private int strategy;
    private int devPlatform;
    private int isShared;
    private String ability;
    private String alarmSunscription;
    private int areaIndex;
    private String userName;
    private String passWord;
    private String port;
    private String cloudFreePwd;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getSN() { return SN; }
    public void setSN(String SN) { this.SN = SN; }
    public String getDeviceName() { return deviceName; }
    public void setDeviceName(String deviceName) { this.deviceName = deviceName; }
    public int getDeviceType() { return deviceType; }
    public void setDeviceType(int deviceType) { this.deviceType = deviceType; }
    public int getStrategy() { return strategy; }
    public void setStrategy(int strategy) { this.strategy = strategy; }
    public int getDevPlatform() { return devPlatform; }
    public void setDevPlatform(int devPlatform) { this.devPlatform = devPlatform; }
    public int getIsShared() { return isShared; }
    public void setIsShared(int isShared) { this.isShared = isShared; }
    public String getAbility() { return ability; }
    public void setAbility(String ability) { this.ability = ability; }
    public String getAlarmSunscription() { return alarmSunscription; }
    public void setAlarmSunscription(String alarmSunscription) { this.alarmSunscription = alarmSunscription; }
    public int getAreaIndex() { return areaIndex; }
    public void setAreaIndex(int areaIndex) { this.areaIndex = areaIndex; }
    public String getUserName() { return userName; }
    public void setUserName(String userName) { this.userName = userName; }
    public String getPassWord() { return passWord; }
    public void setPassWord(String passWord) { this.passWord = passWord; }
    public String getPort() { return port; }
    public void setPort(String port) { this.port = port; }
    public String getCloudFreePwd() { return cloudFreePwd; }
    public void setCloudFreePwd(String cloudFreePwd) { this.cloudFreePwd = cloudFreePwd; }

    /**
     * The app-side device: id offset by 1000000 so it never meets a local id, the serial as
     * address (cloud devices connect by serial), the strategy choosing the class, and this entity.
     */
    public DeviceInfo toDevice() {
        DeviceInfo d = strategy == 2 ? new AlarmBoxSource() : strategy == 1 ? new CameraDevice() : new DeviceInfo();
        d.setDeviceId(id + 1000000);
        d.setDeviceName(deviceName);
        d.setSerialNumber(SN);
        d.setIp(SN);
        d.setPort(port);
        d.setUsername(userName);
        d.setPassword(passWord);
        d.setDeviceType(deviceType);
        d.setStrategy(strategy);
        d.setAlarmEnabled("1".equals(alarmSunscription));
        d.setEntity(this);
        return d;
    }
}
