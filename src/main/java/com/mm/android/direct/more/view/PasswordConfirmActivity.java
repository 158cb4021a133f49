/*
 * Collects a new protection password twice and, when both entries match, encodes and stores it and
 * turns password protection on. initData wires up the title bar, the two password fields and the
 * confirm controls. Text watchers on both fields keep the title-bar confirm text enabled only
 * while both fields hold non-blank text. submit validates and saves, while cancel leaves without
 * saving; each sets an activity result before finishing with the reverse slide.
 */
package com.mm.android.direct.more.view;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.commonmodule.widget.PasswordEditTextEasy4Ip;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.direct.more.contract.PasswordConfirmContract;
import com.mm.android.direct.more.presenter.PasswordConfirmPresenter;
import com.mm.android.mobilecommon.mvp.BaseMvpFragmentActivity;
import com.mm.android.mobilecommon.utils.BlankCharFilter;

public class PasswordConfirmActivity<T extends PasswordConfirmContract.Presenter> extends BaseMvpFragmentActivity<T>
		implements View.OnClickListener, PasswordConfirmContract.View {

	protected PasswordConfirmContract.Presenter presenter;
	private Button confirmButton;
	private TextView confirmTextView;
	private PasswordEditTextEasy4Ip newPasswordEdit;
	private PasswordEditTextEasy4Ip confirmPasswordEdit;


	/**
	 * Checks run in order and stop at the first failure: a new password that is empty or all
	 * spaces, then an empty confirmation, then any difference between the two. For example, "abc"
	 * and "abd" both pass the blank checks but fail equality, so focus goes to the confirmation
	 * field with the mismatch toast. The equality test compares the untrimmed text.
	 */
	private void submit() {
		if (newPasswordEdit.getText().toString().trim().length() <= 0) {
			showToastInfo(R.string.RC_account_enter_password, 0);
			newPasswordEdit.requestFocus();
		} else if (confirmPasswordEdit.getText().toString().trim().length() <= 0) {
			showToastInfo(R.string.RC_account_enter_password, 0);
			confirmPasswordEdit.requestFocus();
		} else if (!newPasswordEdit.getText().toString().equals(confirmPasswordEdit.getText().toString())) {
			confirmPasswordEdit.requestFocus();
			showToastInfo(R.string.common_msg_pwd_modify_dif_pwd, 0);
		} else {
			// Only a non-null encoded value is saved and switches protection on; the presenter
			// does the encoding and storage.
			String result = presenter.encodePassword(confirmPasswordEdit.getText().toString());
			if (result != null) {
				presenter.savePassword(result);
				presenter.setPasswordProtectEnabled(true);
			}

			// RESULT_OK is set on this path whether or not the encoded value was null.
			setResult(RESULT_OK);
			finish();
			overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
		}
	}

	/**
	 * Used by the back image and the back key. RESULT_CANCELED tells the caller nothing was saved,
	 * since no presenter call happens here.
	 */
	private void cancel() {
		setResult(RESULT_CANCELED);
		finish();
		overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
	}

	@Override
	protected void initView() {
	}

	@Override
	protected void initPresenter() {
		presenter=new PasswordConfirmPresenter<T>(this);
	}

	@Override
	protected void initData() {
		// View setup lives here rather than in initView, so it relies on setContentView from
		// initLayout having already run.
		ImageView backButton = (ImageView) findViewById(R.id.title_left_image);
		backButton.setBackgroundResource(R.drawable.title_back_btn_s);
		backButton.setOnClickListener(this);

		((TextView) findViewById(R.id.title_center)).setText(R.string.local_cfg_pwd_protect);

		confirmTextView = (TextView) findViewById(R.id.title_right_text);
		confirmTextView.setText(R.string.common_confirm);
		confirmTextView.setVisibility(View.VISIBLE);
		confirmTextView.setOnClickListener(this);

		confirmButton = (Button) findViewById(R.id.password_confirm);
		newPasswordEdit = (PasswordEditTextEasy4Ip) findViewById(R.id.new_password_edit);
		confirmPasswordEdit = (PasswordEditTextEasy4Ip) findViewById(R.id.password_confirm_edit);
		// Each field gets a BlankCharFilter built with a single space as its only input filter.
		newPasswordEdit.setFilters(new InputFilter[] {new BlankCharFilter(" ")});
		confirmPasswordEdit.setFilters(new InputFilter[] {new BlankCharFilter(" ")});
		// Each watcher reacts only after an edit, re-evaluating the confirm state from both
		// fields.
		newPasswordEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				updateConfirmState();
			}
		});

		confirmPasswordEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				updateConfirmState();
			}
		});

		confirmButton.setOnClickListener(this);
		// The in-layout confirm button is hidden, so the title-bar text is the visible confirm
		// control; both ids still route to submit.
		confirmButton.setVisibility(View.GONE);
	}

	/**
	 * The control is enabled and fully opaque only when both trimmed fields are non-empty;
	 * otherwise it is disabled and drawn at half opacity.
	 */
	protected void updateConfirmState() {
		if (newPasswordEdit.getText().toString().trim().length() > 0
				&& confirmPasswordEdit.getText().toString().trim().length() > 0) {
			confirmTextView.setEnabled(true);
			confirmTextView.setAlpha(1);
		} else {
			confirmTextView.setEnabled(false);
			confirmTextView.setAlpha((float) 0.5);
		}
	}

	@Override
	protected void initLayout() {
		setContentView(R.layout.pwd_setting_step2);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.title_left_image:
			cancel();
			break;
		case R.id.title_right_text:
		case R.id.password_confirm:
			submit();
			break;
		default:
			break;
		}
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back runs cancel and returns true so the event is consumed; other keys are handed to
		// super.onKeyDown.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			cancel();
			break;
		default:
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}
}
