package com.android.dahua.dhplaycomponent.windowcomponent.entity;

/** A pinch over a cell: spreading zooms in, pinching zooms out. */
public enum ZoomType {
    ZOOM_IN,
    ZOOM_OUT
}
