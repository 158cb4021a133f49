/*
 * Builds the first page of the email register and reset-password flows: account, password and
 * verification-code fields plus an agreement checkbox. initView binds every view, seeds the
 * checkbox state, then calls the subclass's setupViews, which configures the page through the
 * public setters and attaches watchers. The checkbox state is kept as a Boolean tag on
 * protocolText; isProtocolChecked reads it and toggleProtocolCheck flips it. Subclasses decide
 * when submit is enabled by combining isUsernameValid, isPasswordLongEnough, isValidCodeFilled and
 * isProtocolAccepted.
 */
package com.mm.android.usermodule;

import android.graphics.Color;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mm.android.mobilecommon.entity.user.UserConstants;
import com.mm.android.mobilecommon.utils.BlankCharFilter;
import com.mm.android.mobilecommon.utils.StringUtils;
import com.mm.android.mobilecommon.widget.ClearPasswordEditText;
import com.mm.android.mobilecommon.widget.SimpleTextWatcher;
import com.mm.android.service.AppSession;
import com.mm.android.usermodule.base.fragment.BaseFragment2;
import com.mm.android.usermodule.helper.ModeDecoder;

public abstract class BaseVerificationStep1Fragment extends BaseFragment2 {
    ClearPasswordEditText usernameEdit;
    ClearPasswordEditText passwordEdit;
    TextView submitButton;
    TextView countryTip;
    TextView changeMethodText;
    TextView titleText;
    LinearLayout protocolLayout;
    TextView protocolText;
    TextView protocolUrl;
    ImageView accountIcon;
    ImageView protocolCheck;
    private ValidEditTextView_pad validCodeInput;

    /**
     * Picks the concrete page class from a packed mode value, which ModeDecoder splits into a
     * channel and a page number.
     */
    public static Class<? extends BaseVerificationStep1Fragment> getFragmentClass(int mode) {
        int usingAccountType = ModeDecoder.getChannel(mode);
        int usingPageType = ModeDecoder.getMode(mode);

        // Email account: page 0 is register, page 1 is reset password
        if (usingAccountType == ModeDecoder.CHANNEL_EMAIL) {
            if (usingPageType == 0) {
                return RegisterEmailFragment.class;
            } else if (usingPageType == 1) {
                return ResetPasswordEmailFragment.class;
            }
        }

        // A non-email channel, or an email page number other than 0 or 1, falls back to the
        // register page.
        return RegisterEmailFragment.class;
    }

    // The protocol starts unchecked for app type 1, checked otherwise
    private void updateProtocolCheck() {
        // isProtocolChecked casts the tag set here back to boolean, so the tag must be set before
        // anything reads the checkbox state.
        if (AppSession.getAppConfig().getAppType() == 1) {
            protocolCheck.setImageResource(R.drawable.common_body_check_n);
            protocolText.setTag(false);
        } else {
            protocolCheck.setImageResource(R.drawable.common_body_check_h);
            protocolText.setTag(true);
        }
    }

    public abstract UserConstants.AccountType getAccountType();

    public void setAccountIconResource(int resId) {
        accountIcon.setImageResource(resId);
    }

    public void addValidCodeWatcher(TextWatcher textWatcher) {
        validCodeInput.addTextWatcher(textWatcher);
    }

    public void setUsernameWatcher(SimpleTextWatcher textWatcher) {
        usernameEdit.addTextChangedListener(textWatcher);
        // setFilters replaces any filters already on the field. The first filter gets a pattern
        // matching every character other than letters, digits, '-', '_', '@' and '.', and input is
        // capped at 64 characters.
        usernameEdit.setFilters(new InputFilter[]{
                new BlankCharFilter("[^a-zA-Z0-9\\-\\_\\@\\.]"),
                new InputFilter.LengthFilter(64),
        });
    }

    public void setValidCodeClickListener(ValidEditTextView_pad.OnValidCodeRequestListener listener) {
        validCodeInput.setValidCodeOnclickListener(listener);
    }

    public void setProtocolLinks(String prefix, String mid, ClickableSpan userServiceAgreementSpan, ClickableSpan userPrivacyPolicySpan) {
        // The text is prefix followed by mid, and the first span covers the prefix while the
        // second covers the rest. For example, a 5-character prefix and a 7-character mid give
        // spans 0–5 and 5–12.
        SpannableString spannableString = new SpannableString(prefix + mid);
        spannableString.setSpan(userServiceAgreementSpan, 0, prefix.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(userPrivacyPolicySpan, prefix.length(), prefix.length() + mid.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        protocolUrl.setText(spannableString);
        // LinkMovementMethod lets the ClickableSpans receive taps, and the transparent highlight
        // hides the press highlight on a tapped span.
        protocolUrl.setMovementMethod(LinkMovementMethod.getInstance());
        protocolUrl.setHighlightColor(Color.TRANSPARENT);
    }

    public void setChangeMethodVisible(boolean visible) {
        changeMethodText.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public abstract UserConstants.PageType getPageType();

    public void setUsernameHint(int resId) {
        usernameEdit.setHint(resId);
    }

    public void setPasswordWatcher(SimpleTextWatcher textWatcher) {
        passwordEdit.addTextChangedListener(textWatcher);
        // The pattern names every character outside letters, digits and the listed ASCII
        // punctuation. Length is capped at 32, so together with the 8-character minimum in
        // isPasswordLongEnough an accepted password runs from 8 to 32 characters.
        passwordEdit.setFilters(new InputFilter[]{
                new BlankCharFilter("[^a-zA-Z0-9\\!\\#\\$\\%\\(\\)\\*\\+\\,\\-\\.\\/\\<\\=\\>\\?\\@\\[\\\\\\]\\^\\_\\`\\{\\|\\}\\~]*"),
                new InputFilter.LengthFilter(32),
        });
        passwordEdit.setNeedEye(true);
    }

    public void setProtocolLayoutVisible(boolean visible) {
        // INVISIBLE rather than GONE keeps the row's space in the layout when the agreement is
        // hidden.
        protocolLayout.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public abstract void setupViews();

    public void setChangeMethodText(int resId) {
        changeMethodText.setText(resId);
    }

    public void setCountryTipVisible(boolean visible) {
        countryTip.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void toggleProtocolCheck() {
        boolean isChecked = isProtocolChecked();
        // Picks the image for the new state: a checked box flips to the _n image and an unchecked
        // one to _h, matching updateProtocolCheck.
        int imageRes = isChecked ? R.drawable.common_body_check_n : R.drawable.common_body_check_h;
        protocolCheck.setImageResource(imageRes);
        // Only the view state changes here and submit is not re-checked, so subclasses that gate
        // submit on the checkbox must recompute after calling this.
        protocolText.setTag(!isChecked);
    }

    public void setTitleText(int resId) {
        titleText.setText(resId);
    }

    public void setSubmitEnabled(boolean enabled) {
        submitButton.setEnabled(enabled);
        // A disabled submit button is drawn at half opacity, and enabling it restores full
        // opacity.
        if (enabled) {
            submitButton.setAlpha(1);
        } else {
            submitButton.setAlpha((float) 0.5);
        }
    }

    public boolean isProtocolChecked() {
        // Unboxes the tag set by updateProtocolCheck or toggleProtocolCheck. Before initView has
        // run the tag is null, and the unboxing throws NullPointerException.
        return (boolean) protocolText.getTag();
    }

    public String getUsername() {
        // Leading and trailing whitespace is dropped before validation and before the value
        // reaches callers.
        return usernameEdit.getText().toString().trim();
    }

    public String getPassword() {
        return passwordEdit.getText().toString().trim();
    }

    public boolean isUsernameValid() {
        return StringUtils.isEmail(getUsername());
    }

    public boolean isPasswordLongEnough() {
        // Counts the trimmed password, so "abcdefgh" (8) passes and "abcdefg" (7) fails.
        return getPassword().length() >= 8;
    }

    public boolean isValidCodeFilled() {
        // Only checks that some code was entered; its format is not checked.
        return getValidCode().length() > 0;
    }

    public boolean isProtocolAccepted() {
        return isProtocolChecked();
    }

    public void clearValidCode() {
        validCodeInput.startCountDown();
    }

    public String getValidCode() {
        return validCodeInput.getValidCode();
    }

    @Override
    public int getLayoutId() {
        return R.layout.dmss_user_module_user_verification_step_1_fragment_pad;
    }

    @Override
    public void initView() {
        super.initView();

        usernameEdit = (ClearPasswordEditText) findView(R.id.account_username);
        passwordEdit = (ClearPasswordEditText) findView(R.id.account_password);
        submitButton = (TextView) findView(R.id.submit_button);
        countryTip = (TextView) findView(R.id.country_tip);
        changeMethodText = (TextView) findView(R.id.change_method);
        titleText = (TextView) findView(R.id.title_name);
        protocolLayout = (LinearLayout) findView(R.id.protocol_layout);
        protocolText = (TextView) findView(R.id.protocol);
        protocolUrl = (TextView) findView(R.id.protocol_url);
        accountIcon = (ImageView) findView(R.id.account_username_icon);
        validCodeInput = (ValidEditTextView_pad) findView(R.id.et_valid_code);
        protocolCheck = (ImageView) findView(R.id.iv_protocol_check);

        // The checkbox tag must exist before setupViews, because the watchers and toggles attached
        // there read isProtocolChecked.
        updateProtocolCheck();

        // Runs last so the subclass's setters find every view already bound.
        setupViews();
    }
}
