/*
 * Drives the first page of a change-password flow. It has a single account field, which callers
 * set up for either phone numbers or email addresses, and an agreement checkbox. Unlike the
 * verification pages, initView only binds views and seeds the checkbox, and callers configure the
 * page afterwards through the public setters. The checkbox is drawn as a left compound drawable on
 * protocolText, and its state is a Boolean tag on that view, read by isProtocolChecked and flipped
 * by toggleProtocolCheck.
 */
package com.mm.android.usermodule;

import android.graphics.Color;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mm.android.mobilecommon.utils.BlankCharFilter;
import com.mm.android.mobilecommon.widget.ClearPasswordEditText;
import com.mm.android.mobilecommon.widget.CommonTitle;
import com.mm.android.mobilecommon.widget.SimpleTextWatcher;
import com.mm.android.service.AppSession;
import com.mm.android.usermodule.base.fragment.BaseFragment2;

public class ChangePasswordStep1Fragment extends BaseFragment2 {
    private CommonTitle title;
    private ImageView accountIcon;
    private TextView countryTip;
    private ClearPasswordEditText usernameEdit;
    private TextView submitButton;
    private LinearLayout protocolLayout;
    private TextView protocolText;
    private TextView protocolUrl;
    private ImageView titleLeft;
    private TextView titleCenter;


    // The protocol starts unchecked for app type 1, checked otherwise
    private void updateProtocolCheck() {
        // isProtocolChecked unboxes the tag set here, so the tag must exist before the checkbox is
        // read or toggled.
        if (AppSession.getAppConfig().getAppType() == 1) {
            protocolText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.user_module_common_checkbox_small_default, 0, 0, 0);
            protocolText.setTag(false);
        } else {
            protocolText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.user_module_common_checkbox_small_checked, 0, 0, 0);
            protocolText.setTag(true);
        }
    }


    public void setAccountIcon(int idRes) {
        accountIcon.setImageResource(idRes);
    }


    public void setPhoneWatcher(SimpleTextWatcher textWatcher) {
        // setPhoneWatcher and setEmailWatcher both add to the same field. Calling both leaves two
        // watchers attached, and the later setFilters call replaces the earlier filters.
        usernameEdit.addTextChangedListener(textWatcher);
        // The filter pattern names every non-digit, length is capped at 11, and TYPE_CLASS_PHONE
        // requests a phone keypad.
        usernameEdit.setFilters(new InputFilter[]{ new BlankCharFilter("[^0-9]"),
                new InputFilter.LengthFilter(11) });
        usernameEdit.setInputType(InputType.TYPE_CLASS_PHONE);
    }

    public void setProtocolLinks(String prefix, String mid, ClickableSpan userServiceAgreementSpan, ClickableSpan userPrivacyPolicySpan) {
        SpannableString spannableString = new SpannableString(prefix + mid);
        // Each span is set only for a non-empty part. With an empty prefix, mid is spanned from 0:
        // prefix "" and a 6-character mid give one span, 0–6.
        if (!TextUtils.isEmpty(prefix)) {
            spannableString.setSpan(userServiceAgreementSpan, 0, prefix.length(),SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (!TextUtils.isEmpty(mid)) {
            spannableString.setSpan(userPrivacyPolicySpan, prefix.length(), prefix.length() + mid.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        protocolUrl.setText(spannableString);
        // LinkMovementMethod routes taps to the spans, and the transparent highlight hides the
        // press highlight.
        protocolUrl.setMovementMethod(LinkMovementMethod.getInstance());
        protocolUrl.setHighlightColor(Color.TRANSPARENT);
    }

    public void setProtocolLayoutVisible(boolean visible) {
        // GONE removes the row from the layout, and isProtocolLayoutVisible reports true only for
        // VISIBLE.
        protocolLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setUsernameHint(int resId) {
        usernameEdit.setHint(resId);
    }

    public void setEmailWatcher(SimpleTextWatcher textWatcher) {
        usernameEdit.addTextChangedListener(textWatcher);
        // Uses the same character rule and 64-character cap as the verification pages' email
        // field, and replaces the phone filters if those were set earlier.
        usernameEdit.setFilters(new InputFilter[]{
                new BlankCharFilter("[^a-zA-Z0-9\\-\\_\\@\\.]"),
                new InputFilter.LengthFilter(64),
        });
    }

    public void setCountryTipVisible(boolean visible) {
        countryTip.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setTitleText(int resId) {
        titleCenter.setText(resId);
    }

    public void setSubmitEnabled(boolean enabled) {
        // Unlike the verification pages, the enabled state here comes with no alpha change.
        submitButton.setEnabled(enabled);
    }

    public boolean isProtocolChecked() {
        return (boolean) protocolText.getTag();
    }

    public void toggleProtocolCheck() {
        boolean isChecked = isProtocolChecked();
        // A checked box switches to the default image and an unchecked one to the checked image,
        // matching updateProtocolCheck.
        int drawableRes = isChecked ? R.drawable.user_module_common_checkbox_small_default : R.drawable.user_module_common_checkbox_small_checked;
        protocolText.setCompoundDrawablesWithIntrinsicBounds(drawableRes, 0, 0, 0);
        protocolText.setTag(!isChecked);
    }

    public void setSubmitText(int resId) {
        // Resolves the string through the activity context's base context instead of passing the
        // resource id to setText.
        submitButton.setText(getActivityContext().getBaseContext().getString(resId));
    }

    public boolean isProtocolLayoutVisible() {
        return protocolLayout.getVisibility() == View.VISIBLE;
    }

    public String getUsername() {
        return usernameEdit.getText().toString().trim();
    }

    @Override
    public int getLayoutId() {
        return R.layout.user_module_user_change_step_1_fragment_pad;
    }

    @Override
    public void initView() {
        super.initView();

        title = (CommonTitle) findView(R.id.common_title);
        accountIcon = (ImageView) findView(R.id.account_username_icon);
        countryTip = (TextView) findView(R.id.country_tip);
        usernameEdit = (ClearPasswordEditText) findView(R.id.account_username);
        submitButton = (TextView) findView(R.id.submit_button);
        protocolLayout = (LinearLayout) findView(R.id.protocol_layout);
        protocolText = (TextView) findView(R.id.protocol);
        protocolUrl = (TextView) findView(R.id.protocol_url);
        titleLeft = (ImageView) findView(R.id.title_left);
        titleCenter = (TextView) findView(R.id.title_center);

        // Seeds the checkbox tag last, once protocolText is bound, because isProtocolChecked and
        // toggleProtocolCheck depend on it.
        updateProtocolCheck();
    }
}
