package com.mm.android.base.devicemain;

import android.os.Bundle;

import com.mm.android.base.devicemain.contract.MainContract;
import com.mm.android.pad.devicelist.BundleEvent;

/**
 * Opens a page of the main activity from any page: the request travels as a BundleEvent with the
 * page under "seria_param", and the main activity that is up shows the page with the rest of the
 * bundle as its arguments.
 */
public class DeviceMainNavigator {
    /**
     * The pages of the main activity. The order counts: a "Position" in the main activity's
     * "mainPageData" is an ordinal of this enum (4 messages, 6 alarm box).
     */
    public enum DeviceAction {
        preivew,
        playback,
        cloud,
        devicemanager,
        message,
        door,
        alarmbox,
        settings,
        localfile,
        favorite,
        user,
        cloud_playback,
        file_play,
        message_playback
    }

    /** The same pages under the name some pages use. */
    public interface Page {
        DeviceAction preivew = DeviceAction.preivew;
        DeviceAction door = DeviceAction.door;
    }

    /** The main activity as the navigator and its presenter see it. */
    public interface DeviceMainView extends MainContract.View {
    }

    protected DeviceMainNavigator() {
    }

    public static void navigate(DeviceAction page) {
        navigate(page, null);
    }

    /** The page opens with a copy of data (the caller's bundle is left as it is). */
    public static void navigate(DeviceAction page, Bundle data) {
        Bundle bundle = data == null ? new Bundle() : new Bundle(data);
        bundle.putSerializable("seria_param", page);
        new BundleEvent(BundleEvent.eventKey, bundle).post();
    }
}
