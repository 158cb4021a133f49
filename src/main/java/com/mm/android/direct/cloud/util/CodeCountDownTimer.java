/*
 * Runs a countdown on a text view: every tick disables the view and shows the whole seconds left,
 * and the finish enables it again with the resend text; counting begins only when start() is
 * called.
 */
package com.mm.android.direct.cloud.util;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.TextView;

import com.mm.android.direct.indonesiaacepadLite.R;

/** Counts down on the "get code" view (disabled meanwhile) until a new code may be asked for. */
public class CodeCountDownTimer extends CountDownTimer {
    private final Context context;
    private final TextView view;

    public CodeCountDownTimer(Context context, TextView view, long millisInFuture, long interval) {
        super(millisInFuture, interval);
        this.context = context;
        this.view = view;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        view.setEnabled(false);
        // Division truncates, so 4,999 ms left shows 4.
        view.setText(context.getString(R.string.cloud_valid_code_countdown, (int) (millisUntilFinished / 1000)));
    }

    @Override
    public void onFinish() {
        view.setEnabled(true);
        view.setText(R.string.cloud_valid_code_resend);
    }
}
