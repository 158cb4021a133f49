package com.mm.android.playmodule.helper;

import android.app.Activity;

import com.mm.android.mobilecommon.dialog.CommonAlertDialog;
import com.mm.android.playmodule.R;

/** Help of the playback page. */
public class PlaybackHelper {
    /** Shows how the time bar, the speed buttons and the cut are used. */
    public static void openHelp(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new CommonAlertDialog.Builder(activity).setTitle(R.string.playback_help_title)
                .setMessage(R.string.playback_help_tips)
                .setPositiveButton(R.string.common_confirm, new CommonAlertDialog.DialogClickListener() {
                    @Override
                    public void onClick(CommonAlertDialog dialog, int id) {
                        dialog.dismiss();
                    }
                }).show();
    }
}
