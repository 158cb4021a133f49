/*
 * Runs the first step of a tablet flow that binds, changes or exports an account by phone or
 * email. onAttach decodes the "USER_VERIFICATION_TYPE" argument into a channel (phone or email)
 * and a mode, and it must run before setupViews because those two fields decide the title, hint,
 * protocol checkbox and submit text. Text watchers and protocol taps enable submit only when the
 * input passes its check and, where the protocol row shows, the box is ticked. submit asks the
 * account service for a verification code; on success the request travels to step 2 in a copy of
 * this fragment's arguments.
 */
package com.mm.android.usermodule;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mm.android.mobilecommon.entity.user.UserVerificationParameter;
import com.mm.android.direct.commonmodule.utility.ErrorMessages;
import com.mm.android.mobilecommon.exception.CloudStatusException;
import com.mm.android.mobilecommon.utils.KeyboardUtils;
import com.mm.android.mobilecommon.utils.StringUtils;
import com.mm.android.mobilecommon.widget.CommonTitle;
import com.mm.android.mobilecommon.widget.SimpleTextWatcher;
import com.mm.android.service.AppSession;
import com.mm.android.usermodule.base.presenter.FragmentPresenter;
import com.mm.android.usermodule.callback.LoadCallback;
import com.mm.android.usermodule.helper.ModeDecoder;

public class UserChangeStep1Fragment_pad extends FragmentPresenter<ChangePasswordStep1Fragment> implements View.OnClickListener, CommonTitle.OnTitleClickListener {
    /**
     * Set in onAttach: Phone when the decoded channel is 0, Email for any other channel; it picks
     * the input setup, the toasts and the verify-dialog tag.
     */
    private UserVerificationParameter.AccountType accountType;
    private View rootView;
    /**
     * Decoded mode: 5 sends ChangeAccount, 7 sends ExportAccountInfo, any other value BindAccount;
     * 2 and 3 show the protocol row.
     */
    private int verificationType;

    /**
     * The arguments are copied, so step 2 keeps every key passed in here. In mode 5 the new
     * request goes under the "_NEW" key, which leaves the current account that checkSameAccount
     * reads under "USER_VERIFICATION_PARAMETER".
     */
    private void navigateToStep2(UserVerificationParameter parameter) {
        KeyboardUtils.hideSoftKeyboard(getActivity());
        Bundle bundle = new Bundle(getArguments());
        if (verificationType == 5) {
            bundle.putSerializable("USER_VERIFICATION_PARAMETER_NEW", parameter);
        } else {
            bundle.putSerializable("USER_VERIFICATION_PARAMETER", parameter);
        }
        // Tells the router which account page to open for step 2.
        bundle.putString("account_3page_flag_key", "account_user_change_step2_flag_key");
        AppSession.getRouter().goAccountPage(bundle);
    }

    /**
     * Sets the phone title, hint, country tip and icon. The watcher's enable rule is repeated in
     * onClick for protocol taps, so both places must change together.
     */
    private void setupPhoneInput() {
        view.setTitleText(R.string.user_account_info_bind_phone_number);
        view.setCountryTipVisible(true);
        view.setUsernameHint(R.string.user_register_or_forget_pwd_please_input_phone);
        view.setPhoneWatcher(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                boolean valid = isPhoneValid();
                boolean submitEnabled;
                // Visibility is read on each keystroke, not cached, so hiding the row later in
                // setupViews for mode 5 still takes effect here.
                if (view.isProtocolLayoutVisible()) {
                    submitEnabled = valid && isProtocolChecked();
                } else {
                    submitEnabled = valid;
                }
                view.setSubmitEnabled(submitEnabled);
            }
        });
        view.setAccountIcon(R.drawable.user_module_icon_login_account_w);
    }

    /**
     * Same as setupPhoneInput but for email, with the country tip hidden and isEmailValid as the
     * check.
     */
    private void setupEmailInput() {
        view.setTitleText(R.string.user_account_info_bind_email_address);
        view.setCountryTipVisible(false);
        view.setUsernameHint(R.string.user_register_or_forget_pwd_please_input_email);
        view.setEmailWatcher(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                boolean valid = isEmailValid();
                boolean submitEnabled;
                if (view.isProtocolLayoutVisible()) {
                    submitEnabled = valid && isProtocolChecked();
                } else {
                    submitEnabled = valid;
                }
                view.setSubmitEnabled(submitEnabled);
            }
        });
        view.setAccountIcon(R.drawable.user_module_icon_login_account_w);
    }

    // When changing the account, warns and returns true if the entered account equals the current one.
    private boolean checkSameAccount() {
        // Only mode 5 compares accounts; every other mode, and missing arguments, return false so
        // submit goes ahead.
        if (this.verificationType == 5) {
            Bundle bundle = getArguments();
            if (bundle == null) {
                return false;
            }
            // The current account comes from the caller under the plain key; the entered text must
            // match it exactly, case included.
            UserVerificationParameter p = (UserVerificationParameter) bundle.getSerializable("USER_VERIFICATION_PARAMETER");
            if (p.getAccount().equals(view.getUsername())) {
                // True is returned even when no toast matches the type, so a duplicate never
                // reaches the service.
                if (accountType == UserVerificationParameter.AccountType.Phone) {
                    showToast(R.string.user_account_info_the_same_phone_number, 0);
                } else if (accountType == UserVerificationParameter.AccountType.Email) {
                    showToast(R.string.user_account_info_the_same_email_address, 0);
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void setClickListeners() {
        super.setClickListeners();
        // Sends submit, protocol and title-left taps to onClick.
        view.setOnClickListener(this, R.id.submit_button, R.id.protocol, R.id.title_left);
    }

    @Override
    public void onCommonTitleClick(int i) {
        // Index 0 hides the keyboard, then pops if more than one back-stack entry exists;
        // otherwise this is the only page, so the host activity closes.
        switch (i) {
            case 0:
                KeyboardUtils.hideSoftKeyboard(getActivity());
                if (getFragmentManager().getBackStackEntryCount() > 1) {
                    getFragmentManager().popBackStack();
                } else {
                    getActivity().finish();
                }
                break;
        }
    }

    @Override
    protected void setupViews() {
        view.setSubmitEnabled(false);
        // The row shows for modes 2 and 3. Mode 5 hides it again below, so later lines override
        // this.
        view.setProtocolLayoutVisible(verificationType == 3 || verificationType == 2);
        if (accountType == UserVerificationParameter.AccountType.Phone) {
            setupPhoneInput();
        } else {
            setupEmailInput();
        }
        // These titles must follow setupPhoneInput/setupEmailInput, which set their own title
        // first; reversing the order would lose the mode title.
        if (verificationType == 5) {
            view.setTitleText(R.string.user_account_info_change_account);
            view.setProtocolLayoutVisible(false);
        } else if (verificationType == 7) {
            view.setTitleText(R.string.user_account_apply_export);
            view.setSubmitText(R.string.common_button_next_step);
        }
        // Two spans open the service and privacy policies; each drops the underline and colours
        // its link blue.
        view.setProtocolLinks(getResources().getString(R.string.user_register_service_policy),
                getResources().getString(R.string.user_register_privacy_policy), new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        AppSession.getAppService().goUserPolicy(getActivity());
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setUnderlineText(false);
                        ds.setColor(getResources().getColor(R.color.user_module_text_blue));
                    }
                }, new ClickableSpan() {
                    @Override
                    public void onClick(View view) {
                        AppSession.getAppService().goPrivacyPolicy(getActivity());
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setUnderlineText(false);
                        ds.setColor(getResources().getColor(R.color.user_module_text_blue));
                    }
                });
    }

    public boolean isEmailValid() {
        // Delegates the format check to StringUtils.isEmail on the raw entered text.
        return StringUtils.isEmail(view.getUsername());
    }

    public boolean isPhoneValid() {
        // Only the length is checked: 10 characters fail, 11 or more pass whatever they contain.
        return view.getUsername().length() >= 11;
    }

    public boolean isProtocolChecked() {
        return view.isProtocolChecked();
    }

    @Override
    protected Class<ChangePasswordStep1Fragment> getPresenterClass() {
        // Ties this presenter to its view class; the inherited view field is of this type.
        return ChangePasswordStep1Fragment.class;
    }

    public void submit() {
        // A matching account stops here, so no request is built and no dialog appears.
        if (!checkSameAccount()) {
            final UserVerificationParameter request = new UserVerificationParameter();
            request.setAccountType(accountType);
            // BindAccount is the default for any mode other than 5 or 7.
            UserVerificationParameter.VerificationType type = UserVerificationParameter.VerificationType.BindAccount;
            if (this.verificationType == 5) {
                type = UserVerificationParameter.VerificationType.ChangeAccount;
            } else if (this.verificationType == 7) {
                type = UserVerificationParameter.VerificationType.ExportAccountInfo;

            }
            request.setVerificationType(type);
            request.setAccount(view.getUsername());
            // Shown before the async call; the callback dismisses it only while the fragment is
            // still attached.
            showProgressDialog(R.layout.user_module_common_progressdialog_layout);
            AppSession.getAccountService().sendValidCode(request, new LoadCallback() {
                @Override
                public void onResult(Message msg) {
                    // After detach the callback does nothing, which avoids touching a view or
                    // activity that is gone.
                    if (isAdded() && getActivity() != null) {
                        dismissProgressDialog();
                        // what 1 means success; any other value means obj holds a
                        // CloudStatusException.
                        if (msg.what == 1) {
                            navigateToStep2(request);
                        } else {
                            CloudStatusException e = (CloudStatusException) msg.obj;
                            // Error 2026 opens a verify dialog tagged by channel instead of a
                            // toast; other errors show a localized message.
                            if (e.errorCode == 2026) {
                                com.mm.android.usermodule.widget.VerifyDialogHelper.show(getActivity(),
                                        accountType == UserVerificationParameter.AccountType.Phone
                                                ? "GetValidCodeToPhone" : "GetValidCodeToEmail");
                            } else {
                                showToastText(ErrorMessages.getErrorMessage(e, getActivity()), 0);
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A missing key gives 0, which ModeDecoder still splits into a channel and a mode. This
        // runs before onCreateView, so both fields are ready for setupViews.
        int type = getArguments().getInt("USER_VERIFICATION_TYPE", 0);
        if (ModeDecoder.getChannel(type) == 0) {
            accountType = UserVerificationParameter.AccountType.Phone;
        } else {
            accountType = UserVerificationParameter.AccountType.Email;
        }
        verificationType = ModeDecoder.getMode(type);
    }

    @Override
    public void onClick(View v) {
        boolean submitEnabled;
        int id = v.getId();
        if (id == R.id.submit_button) {
            submit();
        } else if (id == R.id.protocol) {
            // After the toggle, the same rule as the text watchers is recomputed for the current
            // channel, so the button reflects the new checkbox state.
            view.toggleProtocolCheck();
            if (accountType == UserVerificationParameter.AccountType.Phone) {
                boolean phoneValid = isPhoneValid();
                if (view.isProtocolLayoutVisible()) {
                    submitEnabled = phoneValid && isProtocolChecked();
                } else {
                    submitEnabled = phoneValid;
                }
                view.setSubmitEnabled(submitEnabled);
            } else {
                boolean emailValid = isEmailValid();
                if (view.isProtocolLayoutVisible()) {
                    submitEnabled = emailValid && isProtocolChecked();
                } else {
                    submitEnabled = emailValid;
                }

                view.setSubmitEnabled(submitEnabled);
            }
        } else if (id == R.id.title_left) {
            // Unlike title index 0, this pops without hiding the keyboard and never finishes the
            // activity, even when the back stack is empty.
            getFragmentManager().popBackStack();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuse the already built view, detaching it from its previous parent.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            // The order matters: the view must exist before initWidget, and setupViews relies on
            // initialized widgets and on the fields set in onAttach.
            view.create(inflater, container, savedInstanceState);
            rootView = view.getRootView();
            view.initWidget();
            setClickListeners();
            setupViews();
        }
        return rootView;
    }

    /**
     * Left empty, so all setup happens in onCreateView.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

    }
}
