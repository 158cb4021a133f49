package com.android.dahua.dhplaycomponent.windowcomponent.entity;

/** The buttons a cell shows over its video: open a channel, refresh after a failure, replay. */
public enum ControlType {
    Control_Open,
    Control_Reflash,
    Control_Replay
}
