/*
 * Builds the second page of the email register and reset-password flows, where the user enters the
 * verification code. getFragmentClass chooses the subclass from the packed mode. initView binds
 * the title, tip, code input, submit button and error text, then hands off to the subclass's
 * setupViews. Callers drive the page through the setters, showError and hideError, and read the
 * code with getValidCode.
 */
package com.mm.android.usermodule;

import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.mm.android.mobilecommon.entity.user.UserConstants;
import com.mm.android.usermodule.base.fragment.BaseFragment2;
import com.mm.android.usermodule.helper.ModeDecoder;
import com.mm.android.usermodule.ValidEditTextView_pad;

public abstract class BaseVerificationStep2Fragment extends BaseFragment2 {
    private TextView titleText;
    private TextView validCodeTip;
    private ValidEditTextView_pad validCodeInput;
    private TextView submitButton;
    private TextView errorTip;

    /**
     * Decodes the mode the same way as the first page's selector and returns the matching
     * second-page class.
     */
    public static Class<? extends BaseVerificationStep2Fragment> getFragmentClass(int mode) {
        int usingAccountType = ModeDecoder.getChannel(mode);
        int usingPageType = ModeDecoder.getMode(mode);

        // Email account: page 0 is register, page 1 is reset password
        if (usingAccountType == ModeDecoder.CHANNEL_EMAIL) {
            if (usingPageType == 0) {
                return RegisterEmailStep2Fragment.class;
            } else if (usingPageType == 1) {
                return ResetPasswordEmailStep2Fragment.class;
            }
        }

        // Non-email channels and unknown page numbers fall back to the register step.
        return RegisterEmailStep2Fragment.class;
    }

    public abstract UserConstants.AccountType getAccountType();

    public void setTitleText(int resId) {
        titleText.setText(resId);
    }

    public void addValidCodeWatcher(TextWatcher textWatcher) {
        validCodeInput.addTextWatcher(textWatcher);
    }

    public void setValidCodeClickListener(ValidEditTextView_pad.OnValidCodeRequestListener listener) {
        validCodeInput.setValidCodeOnclickListener(listener);
    }

    public void showError(String error) {
        errorTip.setVisibility(View.VISIBLE);
        errorTip.setText(error);
    }

    public void setSubmitEnabled(boolean enabled) {
        submitButton.setEnabled(enabled);
        // A disabled submit button is dimmed to half opacity.
        if (enabled) {
            submitButton.setAlpha(1);
        } else {
            submitButton.setAlpha((float) 0.5);
        }
    }

    public abstract UserConstants.PageType getPageType();

    public void setValidCodeTip(String tip) {
        validCodeTip.setText(tip);
    }

    public abstract void setupViews();

    @Override
    public int getLayoutId() {
        return R.layout.dmss_user_module_user_verification_step_2_fragment_pad;
    }

    @Override
    public void initView() {
        super.initView();

        titleText = (TextView) findView(R.id.title_name);
        validCodeTip = (TextView) findView(R.id.valide_code_tip);
        validCodeInput = (ValidEditTextView_pad) findView(R.id.et_valid_code);
        submitButton = (TextView) findView(R.id.submit_button);
        errorTip = (TextView) findView(R.id.error_tip);

        // Called only after every view is bound, because subclasses call setTitleText and
        // clearValidCode from setupViews.
        setupViews();
    }

    public void hideError() {
        // INVISIBLE keeps the error tip's space in the layout.
        errorTip.setVisibility(View.INVISIBLE);
    }

    public void clearValidCode() {
        validCodeInput.startCountDown();
    }

    public String getValidCode() {
        return validCodeInput.getValidCode();
    }
}
