/*
 * The two edits feed updateConfirmState through one shared watcher, which keeps the title bar's
 * confirm text disabled until both hold non-blank text. Clicking it runs submit, which checks
 * again in order and only then hands encoding, saving and enabling the lock to the
 * PasswordConfirmPresenter. Both back and a finished submit hide the keyboard and pop the fragment
 * back stack.
 */
package com.mm.android.pad.personcenter;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.direct.more.contract.PasswordConfirmContract;
import com.mm.android.direct.more.presenter.PasswordConfirmPresenter;
import com.mm.android.mobilecommon.mvp.BaseMvpFragment;
import com.mm.android.mobilecommon.utils.BlankCharFilter;

/**
 * Password protection, second step (right pane): the new app lock password twice, without blanks.
 * Confirm (title bar) needs both filled and equal; then the encoded password is kept, the lock
 * turned on and the page closes.
 */
public class PasswordConfirmFragment_pad extends BaseMvpFragment implements View.OnClickListener, PasswordConfirmContract.View {
    private PasswordConfirmContract.Presenter confirmPresenter;
    private TextView confirmText;
    private EditText newPasswordEdit;
    private EditText confirmPasswordEdit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.pwd_setting_step2, container, false);
    }

    @Override
    protected void initPresenter() {
        confirmPresenter = new PasswordConfirmPresenter<>(this);
    }

    @Override
    protected void initView(View view) {
        ((TextView) view.findViewById(R.id.title_center)).setText(R.string.local_cfg_pwd_protect);
        ImageView back = (ImageView) view.findViewById(R.id.title_left_image);
        back.setBackgroundResource(R.drawable.title_btn_back);
        back.setOnClickListener(this);
        confirmText = (TextView) view.findViewById(R.id.title_right_text);
        confirmText.setText(R.string.common_confirm);
        confirmText.setVisibility(View.VISIBLE);
        confirmText.setOnClickListener(this);
        // The layout's password_confirm view is hidden; confirming happens only through the title
        // bar text.
        view.findViewById(R.id.password_confirm).setVisibility(View.GONE);
        newPasswordEdit = (EditText) view.findViewById(R.id.new_password_edit);
        confirmPasswordEdit = (EditText) view.findViewById(R.id.password_confirm_edit);
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateConfirmState();
            }
        };
        for (EditText edit : new EditText[]{newPasswordEdit, confirmPasswordEdit}) {
            // Each edit gets a BlankCharFilter for spaces and the same watcher, so a change in
            // either refreshes the confirm state.
            edit.setFilters(new InputFilter[]{new BlankCharFilter(" ")});
            edit.addTextChangedListener(watcher);
        }
        // Called once here so the confirm text starts disabled while both edits are empty.
        updateConfirmState();
    }

    private void updateConfirmState() {
        // Trimmed, so whitespace alone counts as empty: for example, "abc" and "" leave confirm
        // disabled at alpha 0.5, while "abc" and "x" enable it at 1 even though they differ.
        boolean filled = newPasswordEdit.getText().toString().trim().length() > 0
                && confirmPasswordEdit.getText().toString().trim().length() > 0;
        confirmText.setEnabled(filled);
        confirmText.setAlpha(filled ? 1f : 0.5f);
    }

    private void submit() {
        String password = newPasswordEdit.getText().toString();
        // The checks repeat updateConfirmState's test because submit runs on click; the first
        // failing edit gets the focus along with the toast.
        if (password.trim().isEmpty()) {
            showToast(R.string.RC_account_enter_password, 0);
            newPasswordEdit.requestFocus();
        } else if (confirmPasswordEdit.getText().toString().trim().isEmpty()) {
            showToast(R.string.RC_account_enter_password, 0);
            confirmPasswordEdit.requestFocus();
        } else if (!password.equals(confirmPasswordEdit.getText().toString())) {
            confirmPasswordEdit.requestFocus();
            showToast(R.string.common_msg_pwd_modify_dif_pwd, 0);
        } else {
            // When the presenter's encoding gives null, nothing is saved or enabled, yet the page
            // still closes below.
            String encoded = confirmPresenter.encodePassword(password);
            if (encoded != null) {
                confirmPresenter.savePassword(encoded);
                confirmPresenter.setPasswordProtectEnabled(true);
            }
            // The keyboard is hidden before popping so it does not stay up over the pane that
            // comes back.
            hideKeyboard();
            getFragmentManager().popBackStack();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left_image) {
            hideKeyboard();
            getFragmentManager().popBackStack();
        } else if (id == R.id.title_right_text) {
            submit();
        }
    }
}
