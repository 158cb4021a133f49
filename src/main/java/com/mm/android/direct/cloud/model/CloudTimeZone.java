package com.mm.android.direct.cloud.model;

import java.io.Serializable;

/**
 * A cloud device's time zone setting as the cloud keeps it: the area index into the time zone list,
 * whether summer time is on, and its start and end as "MM-dd HH:mm".
 */
public class CloudTimeZone implements Serializable {
    private int areaIndex;
    private boolean summerTime;
    private String beginSumTime;
    private String endSumTime;

    public CloudTimeZone(int areaIndex, boolean summerTime, String beginSumTime, String endSumTime) {
        this.areaIndex = areaIndex;
        this.summerTime = summerTime;
        this.beginSumTime = beginSumTime;
        this.endSumTime = endSumTime;
    }

    public int getAreaIndex() {
        return areaIndex;
    }

    public void setAreaIndex(int areaIndex) {
        this.areaIndex = areaIndex;
    }

    public boolean isSummerTime() {
        return summerTime;
    }

    public void setSummerTime(boolean summerTime) {
        this.summerTime = summerTime;
    }

    public String getBeginSumTime() {
        return beginSumTime;
    }

    public String getEndSumTime() {
        return endSumTime;
    }

    public void setSumTime(String beginSumTime, String endSumTime) {
        this.beginSumTime = beginSumTime;
        this.endSumTime = endSumTime;
    }

    /** One entry of the time zone list: its area index, offset such as "UTC+07:00" and a city. */
    public static class Item implements Serializable {
        private final int areaIndex;
        private final String timeZone;
        private final String cityName;

        public Item(int areaIndex, String timeZone, String cityName) {
            this.areaIndex = areaIndex;
            this.timeZone = timeZone;
            this.cityName = cityName;
        }

        public int getAreaIndex() {
            return areaIndex;
        }

        public String getTimeZone() {
            return timeZone;
        }

        public String getCityName() {
            return cityName;
        }
    }
}
