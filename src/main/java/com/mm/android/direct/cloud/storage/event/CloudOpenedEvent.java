package com.mm.android.direct.cloud.storage.event;

/** Cloud storage was opened (bought) for a channel: record pages check their channel again. */
public class CloudOpenedEvent {
}
