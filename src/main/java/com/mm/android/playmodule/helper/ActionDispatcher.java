package com.mm.android.playmodule.helper;

import android.os.Bundle;

import com.mm.android.playmodule.bean.ChannelInfo;
import com.mm.android.playmodule.bean.WindowInfo;
import com.mm.android.playmodule.event.ActionCodes;
import com.mm.data.ChannelManager;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends the play screen's events and holds its modes, and turns the channels of the play windows
 * into the forms the saved layout and favorites keep.
 */
public class ActionDispatcher {
    /** What opened the live view: the page itself, a push, a cloud device, a door, an alarm box. */
    public enum PlayModeConst {
        common,
        common_push,
        common_cloud,
        door_push,
        alarmbox,
        alarmbox_push,
        preview_nav
    }

    public enum ScreenOrientation {
        port,
        land
    }

    /** The bar the live view shows: the plain one, PTZ, image config, wiper or PIR. */
    public enum ViewMode {
        common,
        ptz,
        config,
        rainbrush,
        pir
    }

    /** What the playback page does: plain playback, fish-eye view, or cutting a clip. */
    public enum PlaybackMode {
        common,
        fisheye,
        recordcut
    }

    /** The state of a playback window, as the play button shows it (by ordinal). */
    public enum PlayStatus {
        STATUS_STOPPED,
        STATUS_PLAYING,
        STATUS_PAUSED
    }

    /** How the selected lens shows its picture. */
    public enum LensMode {
        common,
        fisheye
    }

    /** The splits of the live view, with the number of windows each shows at once. */
    public enum SplitMode {
        one(1),
        four(4),
        nine(9),
        sixteen(16);

        private final int split;

        SplitMode(int split) {
            this.split = split;
        }

        public int getSplit() {
            return split;
        }

        /** The mode of a split; a split between two modes takes the larger one. */
        public static SplitMode of(int split) {
            for (SplitMode mode : values()) {
                if (split <= mode.split) {
                    return mode;
                }
            }
            return sixteen;
        }

        /** The mode after this one, the last going round to the first: one, four, nine, sixteen, one. */
        public SplitMode next() {
            return values()[(ordinal() + 1) % values().length];
        }
    }

    public static void dispatch(String code) {
        dispatch(code, new Bundle());
    }

    public static void dispatch(String code, Bundle bundle) {
        EventBus.getDefault().post(new ActionCodes(code, bundle));
    }

    /** The channels of the windows that hold one, in window order. */
    public static List<PlayChannelInfo> getWindowChannels(List<ChannelInfo> cameras) {
        List<PlayChannelInfo> list = new ArrayList<PlayChannelInfo>();
        for (ChannelInfo camera : cameras) {
            if (camera != null) {
                list.add(new PlayChannelInfo(String.valueOf(camera.getId()), camera.getSn(), camera.getNum()));
            }
        }
        return list;
    }

    /** The key favorites keep for a window's channel: its channel id ("-1" for an empty window). */
    public static WindowInfo getWindowInfo(ChannelInfo camera) {
        return new WindowInfo(String.valueOf(camera == null ? -1 : camera.getId()));
    }

    /** A layout of split empty windows (-1 for each), to set a split before filling it. */
    public static List<Integer> getChannels(int split) {
        List<Integer> list = new ArrayList<Integer>();
        for (int i = 0; i < split; i++) {
            list.add(-1);
        }
        return list;
    }

    /** The local channel of a window channel, or null when it is no local channel any more. */
    public static com.mm.data.ChannelInfo toDeviceChannel(PlayChannelInfo channel) {
        return ChannelManager.getInstance().getChannelById(Integer.parseInt(channel.getId()));
    }
}
