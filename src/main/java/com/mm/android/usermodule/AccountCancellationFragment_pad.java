/*
 * First page of the pad account-cancellation dialog: tapping apply asks the account service
 * whether the account may be cancelled. If the account has bound or shared devices or is an
 * open-platform user, the page posts an event that sends the host to the failure page. Otherwise
 * it asks for confirmation in a dialog naming the masked email, requests a verification code and,
 * on success, posts an event that sends the host to step two with the verification data. The page
 * talks to its host only through BundleEvents, including the title-bar close.
 */
package com.mm.android.usermodule;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.mm.android.mobilecommon.base.BaseFragment;
import com.mm.android.mobilecommon.dialog.LCAlertDialog;
import com.mm.android.mobilecommon.entity.user.CancellationCheckInfo;
import com.mm.android.mobilecommon.entity.user.UserInfo;
import com.mm.android.mobilecommon.entity.user.UserVerificationParameter;
import com.mm.android.direct.commonmodule.utility.ErrorMessages;
import com.mm.android.pad.devicelist.BundleEvent;
import com.mm.android.mobilecommon.exception.CloudStatusException;
import com.mm.android.mobilecommon.utils.LogUtils;
import com.mm.android.mobilecommon.utils.StringUtils;
import com.mm.android.service.AppSession;
import com.mm.android.usermodule.callback.LoadCallback;
import com.mm.android.usermodule.helper.ModeDecoder;

public class AccountCancellationFragment_pad extends BaseFragment implements View.OnClickListener {
    private Button applyButton;

    /**
     * Shows a progress layout that the callback cancels first. Success needs both what == 1 and
     * arg1 == 0. A failure carrying a CloudStatusException shows its mapped message only while the
     * page is attached; any other failure only removes the progress.
     */
    private void requestCancellation() {
        showProgressLayout(R.layout.user_module_progress_dialog);
        AppSession.getAccountService().checkCancellation(new LoadCallback() {
            @Override
            public void onResult(Message msg) {
                cancelProgress();
                if (msg.what == 1 && msg.arg1 == 0) {
                    handleCheckResult((CancellationCheckInfo) msg.obj);
                } else if (msg.obj instanceof CloudStatusException && getActivity() != null) {
                    CloudStatusException cloudStatusException = (CloudStatusException) msg.obj;
                    showErrorToast(ErrorMessages.getErrorMessage(cloudStatusException, getActivity()), 0);
                }
            }
        });
    }

    private void initViews(View view) {
        initTitleBar(view);
        applyButton = (Button) view.findViewById(R.id.user_module_cancellation_apply);
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestCancellation();
            }
        });
    }

    /**
     * A null result is only logged and the page stays as it is. Bound and shared devices fold into
     * one flag: an account with only a shared device and no open-platform status gets the failure
     * page with hasBindDev true and isOpenPlatformUser false.
     */
    private void handleCheckResult(CancellationCheckInfo info) {
        if (info == null) {
            LogUtils.debug("32752", "handleCheckCancellationResult - > info == null");
            return;
        }

        LogUtils.debug("32752", "handleCheckCancellationResult - > " + info.toString());
        if (info.hasBindDev() || info.hasSharedDev() || info.isOpenPlatformUser()) {
            goToFailedFragment((info.hasBindDev() || info.hasSharedDev()), info.isOpenPlatformUser());
        } else {
            showSendCodeDialog();
        }
    }

    /**
     * verification and mode are final because the callback captures them and forwards them
     * unchanged in the success bundle, under the keys the step-two page reads.
     */
    private void sendVerification(final UserVerificationParameter verification, final int mode) {
        showProgressLayout(R.layout.user_module_common_progressdialog_layout);
        AppSession.getAccountService().sendValidCode(verification, new LoadCallback() {
            @Override
            public void onResult(Message msg) {
                cancelProgress();
                Bundle bundle;
                if (msg.what == 1) {
                    bundle = new Bundle();
                    bundle.putInt("USER_VERIFICATION_TYPE", mode);
                    bundle.putSerializable("USER_VERIFICATION_PARAMETER", verification);
                    new BundleEvent("account_cancellation_go_success_fragment_action",bundle).post();
                } else if (getActivity() != null) {
                    CloudStatusException cloudStatusException = (CloudStatusException) msg.obj;
                    showErrorToast(ErrorMessages.getErrorMessage(cloudStatusException, getActivity()), 0);
                }
            }
        });
    }

    /**
     * These flag keys must match the ones CancellationFailedFragment_pad reads from its arguments.
     */
    private void goToFailedFragment(boolean hasBindDev, boolean isOpenPlatformUser) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("hasBindDev", hasBindDev);
        bundle.putBoolean("isOpenPlatformUser", isOpenPlatformUser);
        new BundleEvent("account_cancellation_go_failed_fragment_action", bundle).post();
    }

    private void showSendCodeDialog() {
        // Skipped when the page is detached, since the resources, account info and dialog host all
        // come from the activity.
        if (getActivity() != null) {
            UserInfo info = AppSession.getAccountService().getUserInfo();
            String address = getResources().getString(R.string.user_account_valid_code_sent_to_email_address, StringUtils.maskAccount(info.getAccount()));
            final UserVerificationParameter verification = UserVerificationParameter.create(info.getAccount(), UserVerificationParameter.VerificationType.AccountCancellation);
            // The mode value is not interpreted here; it travels to step two as
            // USER_VERIFICATION_TYPE.
            final int mode = ModeDecoder.getMode(ModeDecoder.CHANNEL_EMAIL, 8);
            // Cancel just closes the dialog; only confirm sends the code.
            LCAlertDialog dialog = new LCAlertDialog.Builder(getActivity())
                    .setMessage(address)
                    .setNegativeButton(R.string.mobile_common_cancel, null)
                    .setPositiveButton(R.string.mobile_common_confirm, new LCAlertDialog.OnClickListener() {
                        @Override
                        public void onClick(LCAlertDialog dialog, int id, boolean checkStatus) {
                            sendVerification(verification, mode);
                        }
                    })
                    .create();

            dialog.show(getActivity().getSupportFragmentManager(), null);
        }
    }

    private void initTitleBar(View view) {
        view.findViewById(R.id.title_right).setOnClickListener(this);
        TextView title = (TextView) view.findViewById(R.id.title_center);
        title.setText(R.string.user_account_cancellation);
    }

    @Override
    public void onClick(View view) {
        // Closing goes through the host's event handler, which dismisses the whole dialog rather
        // than popping this page.
        if (view.getId() == R.id.title_right) {
            new BundleEvent("account_cancellation_close_action").post();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.user_module_fragment_account_cancellation_pad, container, false);

        initViews(view);

        return view;
    }
}
