/*
 * Combines a code input and a clickable tip into one tablet widget. The input takes at most 6
 * characters and also goes through a BlankCharFilter given a pattern of everything except ASCII
 * letters and digits. A tap on the tip is forwarded to the registered OnValidCodeRequestListener.
 * startCountDown disables the tip and counts down the seconds for about a minute before the
 * refetch text returns, and setValidText cancels that countdown at once.
 */
package com.mm.android.usermodule;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mm.android.mobilecommon.utils.BlankCharFilter;
import com.mm.android.mobilecommon.widget.ClearEditText;

public class ValidEditTextView_pad extends RelativeLayout implements View.OnClickListener {
    private ClearEditText inputView;
    private TextView tipView;
    private OnValidCodeRequestListener validCodeListener;
    private ResendCountDownTimer resendTimer;

    public interface OnValidCodeRequestListener {
        void onRequestCode();
    }

    public ValidEditTextView_pad(Context context) {
        this(context, null);
    }

    public ValidEditTextView_pad(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ValidEditTextView_pad(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.user_module_valid_code_view_pad, this);
        initViews();
        // A no-op default, so a tap before setValidCodeOnclickListener is called does nothing
        // instead of failing.
        this.validCodeListener = new NoOpValidCodeListener();
        // Runs for 60500 ms with a tick every 1000 ms; onTick derives the shown seconds from the
        // time left.
        this.resendTimer = new ResendCountDownTimer(60500L, 1000L);
    }

    private void initViews() {
        this.inputView = (ClearEditText) findViewById(R.id.input_view);
        this.inputView.setFilters(new InputFilter[]{new BlankCharFilter("[^0-9A-Za-z]"), new InputFilter.LengthFilter(6)});
        this.tipView = (TextView) findViewById(R.id.valid_tip);
        this.tipView.setOnClickListener(this);
    }

    class ResendCountDownTimer extends CountDownTimer {
        public ResendCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            ValidEditTextView_pad.this.tipView.setText(ValidEditTextView_pad.this.getResources().getString(R.string.user_verify_valid_code_refetch_valid_code));
            ValidEditTextView_pad.this.tipView.setEnabled(true);
            ValidEditTextView_pad.this.tipView.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            ValidEditTextView_pad.this.tipView.setClickable(false);
            ValidEditTextView_pad.this.tipView.setEnabled(false);
            // Subtracts 650 ms before dividing, e.g. 60500 ms left shows 59 and 1650 ms shows 1.
            // Below 1650 ms the value reaches 0, and the tip is re-enabled with the refetch text
            // before onFinish runs.
            long remainTime = millisUntilFinished - 650;
            ValidEditTextView_pad.this.tipView.setText(ValidEditTextView_pad.this.getResources().getString(R.string.common_second_hint, Long.valueOf(remainTime / 1000)));
            if (remainTime / 1000 == 0) {
                ValidEditTextView_pad.this.tipView.setText(ValidEditTextView_pad.this.getResources().getString(R.string.user_verify_valid_code_refetch_valid_code));
                ValidEditTextView_pad.this.tipView.setEnabled(true);
                ValidEditTextView_pad.this.tipView.setClickable(true);
            }
        }
    }

    public void startCountDown() {
        this.resendTimer.start();
    }

    public void addTextWatcher(TextWatcher watcher) {
        this.inputView.addTextChangedListener(watcher);
    }

    public String getValidCode() {
        // Trimmed, so surrounding spaces never reach the caller.
        return this.inputView.getText().toString().trim();
    }

    @Override
    public void onClick(View v) {
        this.validCodeListener.onRequestCode();
    }

    public void setHintText(int resId) {
        this.inputView.setHint(resId);
    }

    public void setValidCodeOnclickListener(OnValidCodeRequestListener validCodeListener) {
        this.validCodeListener = validCodeListener;
    }

    public void setValidText(int resId) {
        // Stops a running countdown so its later ticks cannot overwrite this text or disable the
        // tip again.
        this.resendTimer.cancel();
        this.tipView.setText(resId);
        this.tipView.setEnabled(true);
        this.tipView.setClickable(true);
    }

    static class NoOpValidCodeListener implements OnValidCodeRequestListener {
        @Override
        public void onRequestCode() {
        }
    }
}
