package com.mm.data;

import java.io.Serializable;

/** One alarm output of a device: a row of the alarmchannel table (num is the index). */
public class AlarmOutChannel implements Serializable {
    private int index;
    private String name;
    private int state;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
