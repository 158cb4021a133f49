package com.mm.android.service;

import android.os.Bundle;

import com.mm.android.base.devicemain.DeviceMainNavigator;
import com.mm.android.direct.commonmodule.event.MessageEvent;

/** Opens pages of the main activity from anywhere by posting the events it routes. */
public class Router {
    Router() {
    }

    /** A channel's alarm messages (the right pane), with the arguments of AlarmMessageFragment_pad. */
    public void openAlarmMessage(Bundle bundle) {
        bundle.putString("message_3page_flag_key", "message_cloud_alarm_message_flag");
        new MessageEvent("message_3page_action", bundle).post();
    }

    /**
     * An account page of the right pane: "account_3page_flag_key" names it (step 1 or step 2 of a
     * verification), "USER_VERIFICATION_TYPE" and the parameters are its arguments.
     */
    public void goAccountPage(Bundle bundle) {
        new com.mm.android.mobilecommon.eventbus.event.account.AccountEvent("account_3page_action", bundle).post();
    }

    /**
     * The recorded video of a pushed alarm (the main activity's message playback): a local message
     * ("Message", "ChannelID", "DeviceType", "push_mode") or a stored push record ("msg",
     * "pushType", "linkChannelNums", "is_from_notify").
     */
    public void route(Bundle bundle) {
        DeviceMainNavigator.navigate(DeviceMainNavigator.DeviceAction.message_playback, bundle);
    }
}
