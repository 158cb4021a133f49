/*
 * Runs the second step of a pad-layout account verification flow. onAttach reads the verification
 * type and parameter from the arguments, and initData fills the stepView delegate's title, code
 * tip and submit label from them, so it depends on onAttach having run first. On submit the
 * entered code is written into the shared parameter, and the mode picks which account-service call
 * receives it. Each call shows a loading dialog. Its callback checks that the fragment is still
 * attached, then either pops back with a result, moves on to step 1, or shows the error inline or
 * as a message.
 */
package com.mm.android.usermodule;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.view.View;

import com.mm.android.service.AppSession;
import com.mm.android.direct.commonmodule.utility.ErrorMessages;
import com.mm.android.mobilecommon.dialog.LCAlertDialog;
import com.mm.android.mobilecommon.entity.user.OperationResult;
import com.mm.android.mobilecommon.entity.user.UserVerificationParameter;
import com.mm.android.mobilecommon.exception.CloudStatusException;
import com.mm.android.mobilecommon.eventbus.event.BaseEvent;
import com.mm.android.mobilecommon.utils.KeyboardUtils;
import com.mm.android.mobilecommon.utils.StringUtils;
import com.mm.android.mobilecommon.widget.CommonTitle;
import com.mm.android.mobilecommon.widget.SimpleTextWatcher;
import com.mm.android.usermodule.base.presenter.FragmentPresenter;
import com.mm.android.usermodule.bind.UserChangeStep1Fragment;
import com.mm.android.usermodule.callback.LoadCallback;
import com.mm.android.usermodule.helper.ModeDecoder;
import com.mm.android.usermodule.ValidEditTextView_pad;

import org.greenrobot.eventbus.EventBus;

public class UserChangeStep2Fragment_pad
		extends
		FragmentPresenter<ChangePasswordStep2Fragment>
		implements
		View.OnClickListener,
		CommonTitle.OnTitleClickListener,
		ValidEditTextView_pad.OnValidCodeRequestListener {
	/**
	 * Loaded in onAttach from the arguments, and sent to every service call; onSubmit and
	 * verifyPhoneCode overwrite its code before it is passed on.
	 */
	private UserVerificationParameter verifyParameter;

	/**
	 * Phone when the decoded channel is 0, Email for any other channel; it picks the prompt texts
	 * and the dialog name used on error 2026.
	 */
	private UserVerificationParameter.AccountType contactType;

	/**
	 * Decoded from USER_VERIFICATION_TYPE; it selects the titles, the submit label and which
	 * service call onSubmit makes.
	 */
	private int verificationMode;

	/**
	 * True only when the app service's mail flag equals 1; goToStep1 uses it to decide whether an
	 * email mode is converted.
	 */
	private boolean mailFlagEnabled;

	private int channelType;

	@SuppressLint("StringFormatInvalid")
	private void showPhoneVerifyPrompt() {
		stepView.setTitleCenterText(getPhoneTitleRes());
		// The account is masked before being formatted into the sent-to tip.
		stepView.setValidCodeTip(getResources().getString(R.string.user_verify_valid_code_valid_code_sent_to_phone_number, StringUtils.maskPhone(verifyParameter.getAccount())));
		// initData hides the tip before calling this, so only mode 6 ends up with it visible.
		if (verificationMode == 6) {
			stepView.setTipVisible(true);
		}
	}

	/**
	 * Modes 2 and 3, and any unlisted mode including 7 and 8, fall to the bind-phone title; 4 and
	 * 6 give verify, 5 gives change-account.
	 */
	private int getPhoneTitleRes() {
		switch (verificationMode) {
		case 2:
			return R.string.user_account_info_bind_phone_number;
		case 3:
			return R.string.user_account_info_bind_phone_number;
		case 4:
			return R.string.user_account_info_verify_phone_number;
		case 6:
			return R.string.user_account_info_verify_phone_number;
		case 5:
			return R.string.user_account_info_change_account;
		}
		return R.string.user_account_info_bind_phone_number;
	}

	private void showEmailVerifyPrompt() {
		stepView.setTitleCenterText(getEmailTitleRes());
		stepView.setValidCodeTip(getResources().getString(R.string.user_verify_valid_code_valid_code_sent_to_email_address, StringUtils.maskEmail(verifyParameter.getAccount())));
	}

	/**
	 * Like the phone titles, but email also has titles for modes 7 (export) and 8 (cancellation);
	 * unlisted modes get bind-email.
	 */
	private int getEmailTitleRes() {
		switch (verificationMode) {
		case 2:
			return R.string.user_account_info_bind_email_address;
		case 3:
			return R.string.user_account_info_bind_email_address;
		case 4:
			return R.string.user_account_info_verify_email_address;
		case 6:
			return R.string.user_account_info_verify_email_address;
		case 5:
			return R.string.user_account_info_change_account;
		case 7:
			return R.string.user_account_apply_export;
		case 8:
			return R.string.user_account_cancellation;
		}
		return R.string.user_account_info_bind_email_address;
	}

	private void onSubmit() {
		// The code is copied into the shared parameter before dispatch, so each call below sends
		// the code as typed at submit time.
		verifyParameter.setValidCode(stepView.getValidCode());
		if (verificationMode == 2) {
			bindAccount();
		} else if (verificationMode == 3) {
			// nothing is submitted in this mode
			;
		} else if (verificationMode == 4) {
			unbindAccount();
		} else if (verificationMode == 6) {
			verifyPhoneCode();
		} else if (verificationMode == 5) {
			changeAccount();
		} else if (verificationMode == 8) {
			cancelAccount();
		} else if (verificationMode == 7) {
			exportAccount();
		}
	}

	private void bindAccount() {
		showLoading(R.layout.user_module_common_progressdialog_layout);
		AppSession.getAccountService().bindAccount(verifyParameter, new LoadCallback() {
			@Override
			public void onResult(Message msg) {
				// The request may finish after the fragment is detached; these guards skip
				// hideLoading and the UI calls in that case.
				if (!isAdded()) {
					return;
				}
				if (getActivity() == null) {
					return;
				}
				hideLoading();
				// what == 1 is success; any other value means msg.obj is cast to
				// CloudStatusException.
				if (msg.what == 1) {
					showMessageRes(R.string.user_account_info_bind_account_success, 20000);
					getActivity().setResult(Activity.RESULT_OK);
					goBack();
				} else {
					CloudStatusException errorInfo = (CloudStatusException) msg.obj;
					int errorCode = errorInfo.errorCode;
					// These three codes are shown inline on the code field and the screen stays
					// open; any other code becomes a general message.
					if ((errorCode == 23020) || (errorCode == 23021) || (errorCode == 23022)) {
						stepView.showError(ErrorMessages.getErrorMessage(errorInfo, getActivity()));
						return;
					}
					showMessage(ErrorMessages.getErrorMessage(errorInfo, getActivity()), 0);
				}
			}
		});
	}

	private void unbindAccount() {
		showLoading(R.layout.user_module_common_progressdialog_layout);
		AppSession.getAccountService().unbindAccount(verifyParameter, new LoadCallback() {
			@Override
			public void onResult(Message msg) {
				if (!isAdded()) {
					return;
				}
				if (getActivity() == null) {
					return;
				}
				hideLoading();
				if (msg.what == 1) {
					showMessageRes(R.string.user_account_info_unbind_account_success, 20000);
					// Unlike binding, unbinding also refreshes the user info before returning.
					AppSession.getAccountService().refreshUserInfo();
					getActivity().setResult(Activity.RESULT_OK);
					goBack();
				} else {
					CloudStatusException errorInfo = (CloudStatusException) msg.obj;
					int errorCode = errorInfo.errorCode;
					if ((errorCode == 23020) || (errorCode == 23021) || (errorCode == 23022)) {
						stepView.showError(ErrorMessages.getErrorMessage(errorInfo, getActivity()));
						return;
					}
					showMessage(ErrorMessages.getErrorMessage(errorInfo, getActivity()), 0);
				}
			}
		});
	}

	private void verifyPhoneCode() {
		showLoading(R.layout.user_module_common_progressdialog_layout);
		AppSession.getAccountService().verifyValidCode(verifyParameter, new LoadCallback() {
			@Override
			public void onResult(Message msg) {
				if (!isAdded()) {
					return;
				}
				if (getActivity() == null) {
					return;
				}
				hideLoading();
				if (msg.what == 1) {
					// On success the parameter's code is replaced by the string returned in
					// msg.obj, and that parameter is handed to step 1.
					verifyParameter.setValidCode((String) msg.obj);
					goToStep1();
				} else {
					CloudStatusException errorInfo = (CloudStatusException) msg.obj;
					int errorCode = errorInfo.errorCode;
					if ((errorCode == 23020) || (errorCode == 23021) || (errorCode == 23022)) {
						stepView.showError(ErrorMessages.getErrorMessage(errorInfo, getActivity()));
						return;
					}
					showMessage(ErrorMessages.getErrorMessage(errorInfo, getActivity()), 0);
				}
			}
		});
	}
	private void changeAccount() {
		// The change needs both parameters: the old one under USER_VERIFICATION_PARAMETER, and the
		// new one that onAttach loaded under the NEW key.
		UserVerificationParameter oldVerifyParameter = (UserVerificationParameter) getArguments().getSerializable("USER_VERIFICATION_PARAMETER");
		showLoading(R.layout.user_module_common_progressdialog_layout);
		AppSession.getAccountService().changeAccount(oldVerifyParameter, verifyParameter, new LoadCallback() {
			@Override
			public void onResult(Message msg) {
				if (!isAdded()) {
					return;
				}
				if (getActivity() == null) {
					return;
				}
				hideLoading();
				if (msg.what == 1) {
					showMessageRes(R.string.user_account_info_change_account_success, 20000);
					getActivity().setResult(Activity.RESULT_OK);
					goBack();
				} else {
					CloudStatusException errorInfo = (CloudStatusException) msg.obj;
					int errorCode = errorInfo.errorCode;
					// Here 23021 is handled apart: it shows inline and also opens the timeout
					// dialog, whose confirm pops back.
					if ((errorCode == 23020) || (errorCode == 23022)) {
						stepView.showError(ErrorMessages.getErrorMessage(errorInfo, getActivity()));
					} else if (errorCode == 23021) {
						stepView.showError(ErrorMessages.getErrorMessage(errorInfo, getActivity()));
						showTimeoutDialog();
					} else {
						showMessage(ErrorMessages.getErrorMessage(errorInfo, getActivity()), 0);
					}

				}
			}
		});
	}

	private void exportAccount() {
		showLoading(R.layout.user_module_common_progressdialog_layout);
		AppSession.getAccountService().exportAccountInfo(verifyParameter, new LoadCallback() {
			@Override
			public void onResult(Message msg) {
				if (!isAdded()) {
					return;
				}
				if (getActivity() == null) {
					return;
				}
				hideLoading();
				if (msg.what == 1) {
					showMessageRes(R.string.mobile_common_bec_operate_success, 20000);
					getActivity().setResult(Activity.RESULT_OK);
					// A BaseEvent keyed accountInfoExport is posted on the default EventBus before
					// leaving.
					org.greenrobot.eventbus.EventBus.getDefault().post(new BaseEvent("accountInfoExport"));
					goBack();
				} else {
					CloudStatusException errorInfo = (CloudStatusException) msg.obj;
					int errorCode = errorInfo.errorCode;
					if ((errorCode == 23020) || (errorCode == 23021) || (errorCode == 23022)) {
						stepView.showError(ErrorMessages.getErrorMessage(errorInfo, getActivity()));
						return;
					}
					showMessage(ErrorMessages.getErrorMessage(errorInfo, getActivity()), 0);
				}
			}
		});
	}

	private void cancelAccount() {
		// The soft keyboard is hidden before the loading dialog appears.
		KeyboardUtils.hideSoftKeyboard(getActivity());
		showLoading(R.layout.user_module_common_progressdialog_layout);
		AppSession.getAccountService().cancelAccount(verifyParameter, new LoadCallback() {
			@Override
			public void onResult(Message msg) {
				if (!isAdded()) {
					return;
				}
				if (getActivity() == null) {
					return;
				}
				hideLoading();
				if (msg.what == 1) {
					OperationResult result = (OperationResult) msg.obj;
					// A success whose OperationResult reports an error or a cancellation returns
					// quietly; the loading dialog is already hidden.
					if ((result.isError()) || (result.isCancelled())) {
						return;
					}
					showMessage(getActivity().getResources().getString(R.string.mobile_common_bec_operate_success), 20000);
					getActivity().setResult(Activity.RESULT_OK);
					goBack();
					// A plain "logout" string is posted after the back-stack pop is requested.
					org.greenrobot.eventbus.EventBus.getDefault().post("logout");
				} else {
					CloudStatusException errorInfo = (CloudStatusException) msg.obj;
					int errorCode = errorInfo.errorCode;
					if ((errorCode == 23020) || (errorCode == 23022) || (errorCode == 23021)) {
						stepView.showError(ErrorMessages.getErrorMessage(errorInfo, getActivity()));
					} else {
						// Any other failure opens a dialog whose confirm posts
						// accountCancelFailAndRestart and pops back.
						showCancelFailedDialog();
					}
				}
			}
		});
	}

	private void showCancelFailedDialog() {
		new LCAlertDialog.Builder(getActivity()).setMessage(getResources().getString(R.string.user_account_cancellation_check_failed)).setPositiveButton(R.string.mobile_common_confirm, new LCAlertDialog.OnClickListener() {
			@Override
			public void onClick(LCAlertDialog dailog, int which, boolean isChecked) {
				EventBus.getDefault().post(new BaseEvent("accountCancelFailAndRestart"));
				goBack();

			}
		}).create().show(getActivity().getSupportFragmentManager(), null);
	}

	private void showTimeoutDialog() {
		new LCAlertDialog.Builder(getActivity()).setTitleRes(R.string.common_alert_hint).setMessage(R.string.user_verify_valid_code_operation_time_out).setPositiveButton(R.string.common_button_confirm, new LCAlertDialog.OnClickListener() {

			@Override
			public void onClick(LCAlertDialog dailog, int which, boolean isChecked) {
				goBack();
			}
		}).create().show(getActivity().getSupportFragmentManager(), null);
	}

	@Override
	public void onCommonTitleClick(int titleId) {
	}

	@Override
	protected void bindListeners() {
		super.bindListeners();
		// The submit button and the title's back button share onClick below.
		stepView.setButtonClickListeners(this, new int[] { R.id.submit_button, R.id.title_left });
		stepView.setValidCodeClickListener(this);
		stepView.addValidCodeWatcher(new SimpleTextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				// Submit is enabled only while the trimmed code is non-empty, so a code of only
				// spaces keeps it disabled.
				stepView.setSubmitEnabled(s.toString().trim().length() > 0);
			}
		});
	}

	@Override
	protected void initData() {
		super.initData();
		// The tip is hidden first; only the phone prompt in mode 6 shows it again.
		stepView.setTipVisible(false);
		if (contactType == UserVerificationParameter.AccountType.Phone) {
			showPhoneVerifyPrompt();
		} else {
			showEmailVerifyPrompt();
		}

		if (verificationMode == 6) {
			stepView.setSubmitText(R.string.common_button_next_step);
		} else if (verificationMode == 8) {
			stepView.setSubmitText(R.string.user_account_cancellation_confirm);
		} else {
			stepView.setSubmitText(R.string.common_button_confirm);
		}

		stepView.clearValidCode();

		// The isDialog argument switches the container to a rounded-corner background.
		if (getArguments().getBoolean("isDialog", false)) {
			stepView.getContainerView().setBackgroundResource(R.drawable.account_cancellation_corner_bg);
		}

	}

	@Override
	public void onRequestCode() {
		// The app service's prepareValidCode runs before the send request.
		AppSession.getAppService().prepareValidCode();
		showLoading(R.layout.user_module_common_progressdialog_layout);
		AppSession.getAccountService().sendValidCode(verifyParameter, new LoadCallback() {
			@Override
			public void onResult(Message msg) {
				if (!isAdded()) {
					return;
				}
				if (getActivity() == null) {
					return;
				}
				hideLoading();
				if (msg.what == 1) {
					// A successful send clears the code field for the new code.
					stepView.clearValidCode();
				} else {
					CloudStatusException errorInfo = (CloudStatusException) msg.obj;
					// Error 2026 opens the VerifyDialogHelper dialog, named for phone or email by
					// contactType; other errors show as a message.
					if (errorInfo.errorCode == 2026) {
						com.mm.android.usermodule.widget.VerifyDialogHelper.show(getActivity(), contactType == UserVerificationParameter.AccountType.Phone ? "GetValidCodeToPhone" : "GetValidCodeToEmail");
					} else {
						showMessage(ErrorMessages.getErrorMessage(errorInfo, getActivity()), 0);
					}
				}
			}
		});
	}

	public void goToStep1() {
		KeyboardUtils.hideSoftKeyboard(getActivity());
		Bundle args = new Bundle();
		// The mode for step 1 is built from the saved channel and 5. For an email account with the
		// mail flag off it goes through convertChannel; a phone account, or email with the flag
		// on, passes it unchanged.
		int mode = ModeDecoder.getMode(this.channelType, 5);
		args.putInt("USER_VERIFICATION_TYPE", (contactType == UserVerificationParameter.AccountType.Email) && (!mailFlagEnabled) ? ModeDecoder.convertChannel(mode) : mode);
		args.putSerializable("USER_VERIFICATION_PARAMETER", this.verifyParameter);
		Fragment fragment = new UserChangeStep1Fragment_pad();
		fragment.setArguments(args);
		// This fragment is hidden, not replaced, and step 1 is added to the back stack, so popping
		// returns here with its state.
		getFragmentManager().beginTransaction().setCustomAnimations(R.anim.user_module_slide_in_right, R.anim.user_module_slide_out_left, R.anim.user_module_slide_left_back_in, R.anim.user_module_slide_right_back_out).hide(this).add(R.id.right_child_content, fragment).addToBackStack(null).commitAllowingStateLoss();

	}

	protected void goBack() {
		// Pops one back-stack entry; used after success, for the title's back button and from both
		// dialogs' confirm buttons.
		getFragmentManager().popBackStack();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.submit_button) {
			onSubmit();
		} else if (id == R.id.title_left) {
			goBack();
		}
	}

	@Override
	protected Class<? extends ChangePasswordStep2Fragment> getDelegateClass() {
		return ChangePasswordStep2Fragment.class;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.mailFlagEnabled = (AppSession.getAppService().getMailFlag() == 1);
		// A missing type defaults to 0 before being split into channel and mode.
		int type = getArguments().getInt("USER_VERIFICATION_TYPE", 0);
		this.channelType = ModeDecoder.getChannel(type);
		if (this.channelType == 0) {
			this.contactType = UserVerificationParameter.AccountType.Phone;
		} else {
			this.contactType = UserVerificationParameter.AccountType.Email;
		}
		this.verificationMode = ModeDecoder.getMode(type);
		// Mode 5 works on the new account's parameter; every other mode uses
		// USER_VERIFICATION_PARAMETER.
		if (this.verificationMode == 5) {
			this.verifyParameter = ((UserVerificationParameter) getArguments().getSerializable("USER_VERIFICATION_PARAMETER_NEW"));
		} else {
			this.verifyParameter = ((UserVerificationParameter) getArguments().getSerializable("USER_VERIFICATION_PARAMETER"));
		}
	}
}
