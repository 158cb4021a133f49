package com.mm.android.service;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.mm.android.direct.commonmodule.utility.RegionHelper;
import com.mm.android.direct.indonesiaacepadLite.R;

/**
 * What the account pages ask of the app: the country of the install, the service and privacy
 * policy pages (web pages of the cloud, addresses set in the resources), and how codes are sent.
 */
public class AppService {
    AppService() {
    }

    /** The ISO code of the country chosen at first start; "" when none is chosen yet. */
    public String getCountryCode(Context context) {
        return RegionHelper.getCountryCode(context);
    }

    public void goUserPolicy(Activity activity) {
        open(activity, R.string.user_module_service_policy_url);
    }

    public void goPrivacyPolicy(Activity activity) {
        open(activity, R.string.user_module_privacy_policy_url);
    }

    private static void open(Activity activity, int urlRes) {
        if (activity == null) {
            return;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(urlRes))));
        } catch (ActivityNotFoundException ignored) {
            // no browser on the device: the link does nothing
        }
    }

    /** Nothing to set up before a code is asked for again: this build has no picture check. */
    public void prepareValidCode() {
    }

    /** 1: codes can go to email addresses (this build sends them to both phone and email). */
    public int getMailFlag() {
        return 1;
    }
}
