// Stand-in for the cloud SDK's saved preview layout row (com.cloud.db.entity.MemoryPreviewEntity).
package com.cloud.db.entity;

import java.io.Serializable;

public class MemoryPreviewEntity implements Serializable {
    private int split;
    private String sn;
    private int channelNum;

    public int getSplit() { return split; }
    public void setSplit(int split) { this.split = split; }
    public String getSn() { return sn; }
    public void setSn(String sn) { this.sn = sn; }
    public int getChannelNum() { return channelNum; }
    public void setChannelNum(int channelNum) { this.channelNum = channelNum; }
}
