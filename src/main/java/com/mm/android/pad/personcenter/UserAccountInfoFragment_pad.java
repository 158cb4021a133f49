/*
 * initView wires seven views to onClick, and initData fills the rows through showAccount, first
 * from the values AccountService already holds and again once refreshUserInfo answers. showContact
 * turns each contact into masked text, a bind or change label and the unbind view's visibility.
 * onClick reads the phone or email from AccountService and sends it to bind, verifyBound or
 * openRightPage. Verification steps go through the router's goAccountPage, the other pages through
 * an ActionRouter2 event.
 */
package com.mm.android.pad.personcenter;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mm.android.direct.commonmodule.event.ActionRouter2;
import com.mm.android.direct.commonmodule.utility.ErrorMessages;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.mobilecommon.entity.user.UserVerificationParameter;
import com.mm.android.mobilecommon.exception.CloudStatusException;
import com.mm.android.mobilecommon.mvp.BaseMvpFragment;
import com.mm.android.mobilecommon.utils.StringUtils;
import com.mm.android.service.AccountService;
import com.mm.android.service.AppSession;
import com.mm.android.usermodule.callback.LoadCallback;
import com.mm.android.usermodule.helper.ModeDecoder;
import com.mm.android.usermodule.widget.VerifyDialogHelper;

/**
 * The signed-in account (right pane): the account, its bound phone number and email address, and
 * the account pages. A contact that is not bound can be bound (verification step 1, mode 2); a
 * bound one changed (a code to it, then step 2 in mode 6) or unbound (a code to it, then step 2 in
 * mode 4). The password, the info export and the cancellation open their own pages.
 */
public class UserAccountInfoFragment_pad extends BaseMvpFragment implements View.OnClickListener {
    /**
     * Views of the account and of each contact row: the masked value, the bind-or-change text and
     * the unbind view, all set by showAccount.
     */
    private TextView accountText;
    private TextView phoneText;
    private TextView phoneBindText;
    private View phoneUnbind;
    private TextView emailText;
    private TextView emailBindText;
    private View emailUnbind;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.user_module_account_info_pad, container, false);
    }

    @Override
    protected void initView(View view) {
        ((TextView) view.findViewById(R.id.title_center)).setText(R.string.user_account_info_account_manager);
        view.findViewById(R.id.title_left).setVisibility(View.GONE);
        accountText = (TextView) view.findViewById(R.id.account_info_account_tv);
        phoneText = (TextView) view.findViewById(R.id.account_info_phone_tv);
        phoneBindText = (TextView) view.findViewById(R.id.account_info_phone_bind_tv);
        phoneUnbind = view.findViewById(R.id.account_info_phone_unbind_tv);
        emailText = (TextView) view.findViewById(R.id.account_info_email_tv);
        emailBindText = (TextView) view.findViewById(R.id.account_info_email_bind_tv);
        emailUnbind = view.findViewById(R.id.account_info_email_unbind_tv);
        for (View v : new View[]{phoneBindText, phoneUnbind, emailBindText, emailUnbind,
                view.findViewById(R.id.account_info_modify_pwd), view.findViewById(R.id.account_info_export),
                view.findViewById(R.id.account_info_cancel)}) {
            v.setOnClickListener(this);
        }
    }

    /** Shows what is kept, then what the server has now (a bind or unbind may just have changed it). */
    @Override
    protected void initData() {
        showAccount();
        AppSession.getAccountService().refreshUserInfo(new LoadCallback() {
            @Override
            public void onResult(Message msg) {
                // The fields point into this view, so the refreshed values are shown only while
                // the fragment is attached and its view exists.
                if (isAdded() && getView() != null) {
                    showAccount();
                }
            }
        });
    }

    private void showAccount() {
        AccountService account = AppSession.getAccountService();
        accountText.setText(StringUtils.maskAccount(account.getUsername(3)));
        showContact(account.getPhone(), phoneText, phoneBindText, phoneUnbind);
        showContact(account.getEmail(), emailText, emailBindText, emailUnbind);
    }

    private static void showContact(String contact, TextView text, TextView bind, View unbind) {
        // A null or empty contact counts as not bound: an empty phone shows the not-bound text and
        // the bind label and hides unbind, while a set one shows masked, with the change label and
        // unbind.
        boolean bound = !TextUtils.isEmpty(contact);
        text.setText(bound ? StringUtils.maskAccount(contact) : text.getContext().getString(R.string.user_account_info_not_bound));
        bind.setText(bound ? R.string.user_account_info_change : R.string.user_account_info_bind);
        unbind.setVisibility(bound ? View.VISIBLE : View.GONE);
    }

    /**
     * Posts the same device_manager_3page_action event, keyed the same way, as
     * UniSettingFragment_pad's openRightPage.
     */
    private void openRightPage(String flag) {
        Bundle bundle = new Bundle();
        bundle.putString("device_manager_3page_flag_key", flag);
        new ActionRouter2("device_manager_3page_action", bundle).post();
    }

    /** Step 1 of a bind: the new phone number or email address is typed there. */
    private void bind(int channel) {
        Bundle bundle = new Bundle();
        // The mode comes from ModeDecoder for the channel with 2, and no code is sent first
        // because nothing is bound yet.
        bundle.putInt("USER_VERIFICATION_TYPE", ModeDecoder.getMode(channel, 2));
        bundle.putString("account_3page_flag_key", "account_user_change_step1_flag_key");
        AppSession.getRouter().goAccountPage(bundle);
    }

    /** Sends a code to the bound contact, then step 2 checks it for mode (4 unbind, 6 change). */
    private void verifyBound(final String contact, final int channel, final int mode) {
        // Changing (mode 6) uses the ChangeAccount verification type and unbinding (4) uses
        // BindAccount; for example, unbinding an email sends the code to that address with account
        // type Email.
        final UserVerificationParameter parameter = UserVerificationParameter.create(contact,
                mode == 6 ? UserVerificationParameter.VerificationType.ChangeAccount : UserVerificationParameter.VerificationType.BindAccount);
        parameter.setAccountType(channel == ModeDecoder.CHANNEL_PHONE ? UserVerificationParameter.AccountType.Phone
                : UserVerificationParameter.AccountType.Email);
        // The progress stays until the callback clears it on both success and error, provided the
        // fragment is still attached then.
        showProgressLayout(R.layout.user_module_common_progressdialog_layout);
        AppSession.getAccountService().sendValidCode(parameter, new LoadCallback() {
            @Override
            public void onResult(Message msg) {
                if (!isAdded() || getActivity() == null) {
                    return;
                }
                cancelProgress();
                // A what of 1 is success: step 2 gets the combined mode and the same parameter, so
                // it works on the contact the code was sent to.
                if (msg.what == 1) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("USER_VERIFICATION_TYPE", ModeDecoder.getMode(channel, mode));
                    bundle.putSerializable("USER_VERIFICATION_PARAMETER", parameter);
                    bundle.putString("account_3page_flag_key", "account_user_change_step2_flag_key");
                    AppSession.getRouter().goAccountPage(bundle);
                } else {
                    // Any other result is expected to carry a CloudStatusException in obj; code
                    // 2026 opens VerifyDialogHelper's dialog with a phone or email key, and every
                    // other code gives a toast from ErrorMessages.
                    CloudStatusException e = (CloudStatusException) msg.obj;
                    if (e.errorCode == 2026) {
                        VerifyDialogHelper.show(getActivity(), channel == ModeDecoder.CHANNEL_PHONE ? "GetValidCodeToPhone" : "GetValidCodeToEmail");
                    } else {
                        showToast(ErrorMessages.getErrorMessage(e, getActivity()), 0);
                    }
                }
            }
        });
    }

    private void bindOrChange(String contact, int channel) {
        // An empty contact starts a bind at step 1; a bound one must first be verified, in change
        // mode 6.
        if (TextUtils.isEmpty(contact)) {
            bind(channel);
        } else {
            verifyBound(contact, channel, 6);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Contacts are read from AccountService at click time rather than from the rows' text,
        // which shows them masked.
        AccountService account = AppSession.getAccountService();
        if (id == R.id.account_info_phone_bind_tv) {
            bindOrChange(account.getPhone(), ModeDecoder.CHANNEL_PHONE);
        } else if (id == R.id.account_info_phone_unbind_tv) {
            // Unbind views are visible only for a bound contact, so these calls get a non-empty
            // value in the shown state.
            verifyBound(account.getPhone(), ModeDecoder.CHANNEL_PHONE, 4);
        } else if (id == R.id.account_info_email_bind_tv) {
            bindOrChange(account.getEmail(), ModeDecoder.CHANNEL_EMAIL);
        } else if (id == R.id.account_info_email_unbind_tv) {
            verifyBound(account.getEmail(), ModeDecoder.CHANNEL_EMAIL, 4);
        } else if (id == R.id.account_info_modify_pwd) {
            openRightPage("person_center_account_update_pwd_flag");
        } else if (id == R.id.account_info_export) {
            openRightPage("person_center_account_info_export_flag");
        } else if (id == R.id.account_info_cancel) {
            openRightPage("person_center_account_cancel_flag");
        }
    }
}
