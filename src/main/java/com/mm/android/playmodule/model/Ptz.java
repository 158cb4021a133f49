package com.mm.android.playmodule.model;

/** The PTZ moves of the live view. */
public class Ptz {
    /**
     * A move with the device SDK's PTZ command code it sends. The lens codes are the codes the
     * adjust bars give their buttons (PlayChildControlView): 4/5 zoom, 6/7 focus, 8/9 iris; the
     * diagonal directions are the SDK's extended codes 0x20..0x23. unknow sends nothing.
     */
    public enum Command {
        unknow(-1),
        up(0),
        down(1),
        left(2),
        right(3),
        zoomout(4),
        zoomin(5),
        focus_add(6),
        focus_dec(7),
        aperture_add(8),
        aperture_dec(9),
        left_up(0x20),
        right_up(0x21),
        left_down(0x22),
        right_down(0x23);

        private final int code;

        Command(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    /** The SDK's command that turns a camera to a preset; its second parameter is the preset. */
    public static final int GOTO_PRESET = 10;
}
