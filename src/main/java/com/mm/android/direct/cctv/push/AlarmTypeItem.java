package com.mm.android.direct.cctv.push;

/** A choice of the alarm type filter: its title and the type value it filters by ("all", "other" or a type). */
public class AlarmTypeItem {
    private String title;
    private String value;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
