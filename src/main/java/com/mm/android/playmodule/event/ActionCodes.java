package com.mm.android.playmodule.event;

import android.os.Bundle;

import com.mm.android.mobilecommon.eventbus.event.BaseEvent;

/**
 * The play screen's events on the EventBus: the action names the control views send and the
 * play pages switch on. A control view's name and the page's name for the same request share one
 * value (SHOW_ADJUST_VIEW is EVENT_SHOW_CONTROL, BACK is EVENT_RESET_PREVIEW ...). Parameters
 * travel in the bundle, an int under "integer_param".
 */
public class ActionCodes extends BaseEvent {
    public static final String EVENT_SPLIT_MODE = "play_split_mode";
    public static final String EVENT_REFRESH = "play_refresh";
    public static final String EVENT_RELOAD = "play_reload";
    public static final String EVENT_ADD_FAVORITE = "play_add_favorite";
    public static final String EVENT_SHOW_RUDDER = "play_show_rudder";
    public static final String EVENT_SHOW_CONTROL = "play_show_control";
    public static final String EVENT_HIDE_CONTROL = "play_hide_control";
    public static final String EVENT_RESET_PREVIEW = "play_reset_preview";
    public static final String EVENT_SHOW_CONFIG = "play_show_config";
    public static final String EVENT_SHOW_RAIN_BRUSH = "play_show_rain_brush";
    public static final String EVENT_SHOW_PIR = "play_show_pir";
    public static final String EVENT_OPEN_DEVICE_DETAIL = "play_open_device_detail";

    /** A favorite group row was tapped: the group's row under "integer_param". */
    public static final String FAVORITE_ITEM_CLICK = EVENT_ADD_FAVORITE;
    /** An adjust bar (zoom, focus, iris, colour, preset) is asked for: its code under "integer_param". */
    public static final String SHOW_ADJUST_VIEW = EVENT_SHOW_CONTROL;
    /** A config sub tab was left: the overlay to hide under "integer_param". */
    public static final String CONFIG_SUB_BACK = EVENT_HIDE_CONTROL;
    /** A bottom bar's back button: the preview goes back to its first bar. */
    public static final String BACK = EVENT_RESET_PREVIEW;
    public static final String CLOSE_CONFIG_VIEW = EVENT_RESET_PREVIEW;
    /** A split was picked on the float view: the windows are laid out again. */
    public static final String PREVIEW_FLOATSPLIT = EVENT_REFRESH;

    /** The selected window may be added to a favorite group: the group list is shown. */
    public static final String ADD_FAVORITE = "play_favorite_list";
    /** The add row of the favorite list: a new group is made. */
    public static final String FAVORITE_ADD = "play_favorite_new_group";
    public static final String SHOW_STREAM_VIEW = "play_show_stream";
    public static final String TALK_LONG_PRESS = "play_talk_long_press";

    /** Playback: pick several channels at once (the device list in multi mode). */
    public static final String ACTION_MULTI_SELECT = "play_multi_select";
    /** Playback: the cut bar's back button; the plain control bar shows again. */
    public static final String ACTION_EXIT_CUT = BACK;
    /** The door bar switched between call and common mode: "bool_param" tells if the title's right button shows. */
    public static final String MODE_CHANGED = "play_mode_changed";
    public static final String TITLE_RIGHT_VISIBLE = MODE_CHANGED;

    public ActionCodes(String action, Bundle bundle) {
        super(action, bundle);
    }
}
