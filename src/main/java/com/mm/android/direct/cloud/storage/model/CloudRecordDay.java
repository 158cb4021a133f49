package com.mm.android.direct.cloud.storage.model;

import java.util.Calendar;

/** One cell of the record calendar: its date and its cell type (the grid's view type). */
public class CloudRecordDay {
    private int type;
    private Calendar date;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Calendar getDate() {
        return date;
    }

    public void setDate(Calendar date) {
        this.date = date;
    }
}
