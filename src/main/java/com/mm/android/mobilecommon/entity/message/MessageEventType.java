package com.mm.android.mobilecommon.entity.message;

/** Alarm event types as the server names them; compared by name, ignoring case. */
public enum MessageEventType {
    videoMotion, mobileDetect, human, callBellEvent, callEvent, callNoAnswered, electricity, magnetomerAlarm
}
