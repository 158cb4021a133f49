/*
 * Drives the second page of the change-password flow, where the user enters the verification code.
 * initView only binds the views. Callers then set the title, submit text, tips and listeners
 * through the public setters and read the entered code with getValidCode. Errors appear through
 * showError, and clearValidCode starts the code input's countdown.
 */
package com.mm.android.usermodule;

import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.usermodule.base.fragment.BaseFragment2;
import com.mm.android.usermodule.ValidEditTextView_pad;

public class ChangePasswordStep2Fragment extends BaseFragment2 {
    private TextView validCodeTip;
    private ValidEditTextView_pad validCodeInput;
    private TextView submitButton;
    private TextView tipText;
    private TextView errorTip;
    private ImageView titleLeft;
    private TextView titleCenter;

    @Override
    public int getLayoutId() {
        return R.layout.user_module_user_change_step_2_fragment_pad;
    }

    @Override
    public void initView() {
        super.initView();

        validCodeTip = (TextView) findView(R.id.valide_code_tip);
        validCodeInput = (ValidEditTextView_pad) findView(R.id.et_valid_code);
        submitButton = (TextView) findView(R.id.submit_button);
        tipText = (TextView) findView(R.id.tip);
        errorTip = (TextView) findView(R.id.error_tip);
        titleLeft = (ImageView) findView(R.id.title_left);
        titleCenter = (TextView) findView(R.id.title_center);
    }

    public void setSubmitText(int resId) {
        submitButton.setText(resId);
    }

    public void addValidCodeWatcher(TextWatcher textWatcher) {
        validCodeInput.addTextWatcher(textWatcher);
    }

    public void setValidCodeClickListener(ValidEditTextView_pad.OnValidCodeRequestListener listener) {
        validCodeInput.setValidCodeOnclickListener(listener);
    }

    public void showError(String error) {
        // Makes the error tip visible before filling it; nothing in this class hides it again.
        errorTip.setVisibility(View.VISIBLE);
        errorTip.setText(error);
    }

    public void setSubmitEnabled(boolean enabled) {
        // No alpha change here, unlike the dimmed disabled state on the verification pages.
        submitButton.setEnabled(enabled);
    }

    public void setTitleCenterText(int resId) {
        titleCenter.setText(resId);
    }

    public void setValidCodeTip(String tip) {
        validCodeTip.setText(tip);
    }

    public void setTipVisible(boolean visible) {
        // GONE collapses the tip's space when it is hidden.
        tipText.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void clearValidCode() {
        validCodeInput.startCountDown();
    }

    public String getValidCode() {
        return validCodeInput.getValidCode();
    }
}
