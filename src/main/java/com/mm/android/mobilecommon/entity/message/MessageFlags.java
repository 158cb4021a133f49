package com.mm.android.mobilecommon.entity.message;

/** Flags of messages: the read state of an alarm message and the kinds of message groups. */
public class MessageFlags {
    public enum MessageReadState { Unread, Readed }

    public enum Type { UserPushMessage, SystemMessage, VideoMessage, NiceDay }
}
