package com.mm.android.service;

import android.app.Activity;
import android.content.Context;

import com.mm.android.direct.commonmodule.utility.ChannelMaskUtils;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.mobilecommon.utils.AppInfoUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * What this build of the app is and offers: its app type, the texts of the message type keys, the
 * client ids it reports with its push id, and which parts of the message center it has.
 */
public class AppConfig {
    /** App type 1 names cloud alarm types by the fixed keys of getLanguageString. */
    public static final int APP_TYPE = 1;
    private static final Map<String, Integer> LANGUAGE = new HashMap<>();

    static {
        LANGUAGE.put("VideoMotion", R.string.message_type_video_motion);
        LANGUAGE.put("HumanDetection", R.string.message_type_human_detection);
        LANGUAGE.put("DoorbellCall", R.string.message_type_doorbell_call);
        LANGUAGE.put("LowBattery", R.string.message_type_low_battery);
        LANGUAGE.put("IntrusionAlarm", R.string.message_type_intrusion_alarm);
    }

    AppConfig() {
    }

    private static Context context() {
        return AppSession.getAppProvider().getAppContext();
    }

    public int getAppType() {
        return APP_TYPE;
    }

    /** The text of a message type key; a push type has its push name, anything else is shown as it is. */
    public String getLanguageString(String key) {
        if (key == null) {
            return "";
        }
        Integer res = LANGUAGE.get(key);
        return res != null ? context().getString(res) : ChannelMaskUtils.getAlarmTypeName(context(), key);
    }

    /** The id of this install that the push id is reported with. */
    public String getClientId() {
        return AppInfoUtils.getTerminalId();
    }

    /** The cloud server the REST client talks to (a setting of the build). */
    public String getServerAddress() {
        return context().getString(R.string.cloud_server_address);
    }

    /** The kind of client the push id is reported for. */
    public String getClientType() {
        return "phone";
    }

    /** This build has no video message group. */
    public boolean isLechangeEnabled() {
        return false;
    }

    /** 0: the message center loads as soon as its view is made (not when a pager shows it). */
    public int getMode() {
        return 0;
    }

    /** This build has no nice-day page (its row is not shown), so there is nothing to open. */
    public void openNiceDay(Activity activity) {
    }
}
