package com.mm.android.mobilecommon.eventbus.event.message;

import android.os.Bundle;

import com.mm.android.direct.commonmodule.event.MessageEvent;

/** An event of the message center's list pages; read as a MessageEvent by their parent page. */
public class MessageCenterEvent extends MessageEvent {
    public MessageCenterEvent(String action) {
        super(action);
    }

    public MessageCenterEvent(String action, Bundle bundle) {
        super(action, bundle);
    }

    public MessageCenterEvent(String action, int selectCount, int totalCount) {
        super(action, selectCount, totalCount);
    }
}
