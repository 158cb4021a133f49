package com.mm.android.usermodule.widget;

import android.app.Activity;

import com.mm.android.mobilecommon.dialog.CommonAlertDialog;
import com.mm.android.usermodule.R;

/**
 * The answer to error 2026 (codes asked for too often): an alert that says to wait before asking
 * again, for the phone ("GetValidCodeToPhone") or the email address (any other key).
 */
public final class VerifyDialogHelper {
    private VerifyDialogHelper() {
    }

    public static void show(Activity activity, String key) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        int message = "GetValidCodeToPhone".equals(key) ? R.string.user_verify_valid_code_too_often_phone
                : R.string.user_verify_valid_code_too_often_email;
        new CommonAlertDialog.Builder(activity).setMessage(message)
                .setPositiveButton(R.string.common_button_confirm, null).show();
    }
}
