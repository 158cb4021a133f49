package com.android.dahua.dhplaycomponent.windowcomponent.entity;

/** The eight directions of a fling over a cell. */
public enum Direction {
    Left,
    Left_down,
    Left_up,
    Right,
    Right_down,
    Right_up,
    Up,
    Down
}
