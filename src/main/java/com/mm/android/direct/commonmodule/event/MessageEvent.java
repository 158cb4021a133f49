package com.mm.android.direct.commonmodule.event;

import android.os.Bundle;

import com.mm.android.mobilecommon.eventbus.event.BaseEvent;

/**
 * Events of the message pages: page routing ("message_3page_action"), results of the message
 * center with a data object, and the selection counts of the alarm message list.
 */
public class MessageEvent extends BaseEvent {
    private Object data;
    private int selectCount;
    private int totalCount;

    public MessageEvent(String action) {
        super(action);
    }

    public MessageEvent(String action, Bundle bundle) {
        super(action, bundle);
    }

    public MessageEvent(String action, Object data) {
        super(action);
        this.data = data;
    }

    public MessageEvent(String action, int selectCount, int totalCount) {
        super(action);
        this.selectCount = selectCount;
        this.totalCount = totalCount;
    }

    public Object getData() {
        return data;
    }

    public int getSelectCount() {
        return selectCount;
    }

    public int getTotalCount() {
        return totalCount;
    }
}
