// Stand-in for the cloud SDK's cached channel row (com.cloud.db.entity.ChannelEntity).
package com.cloud.db.entity;

import com.mm.data.ChannelInfo;

import java.io.Serializable;

public class ChannelEntity implements Serializable {
    private int id;
    private String deviceSN;
    private int num;
    private String name;
    private String ability;
    private String alarmTypeString;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getDeviceSN() { return deviceSN; }
    public void setDeviceSN(String deviceSN) { this.deviceSN = deviceSN; }
    public int getNum() { return num; }
    public void setNum(int num) { this.num = num; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getAbility() { return ability; }
    public void setAbility(String ability) { this.ability = ability; }
    public String getAlarmTypeString() { return alarmTypeString; }
    public void setAlarmTypeString(String alarmTypeString) { this.alarmTypeString = alarmTypeString; }

    /** The app-side channel, its id offset by 1000000 like the device's. */
    public ChannelInfo toChannel() {
        ChannelInfo c = new ChannelInfo();
        c.setId(id + 1000000);
        c.setNum(num);
        c.setName(name);
        return c;
    }
}
