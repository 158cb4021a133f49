/*
 * Changes the signed-in user's password on pad. The done button stays disabled until the old
 * password is non-blank and the new one has at least 8 characters after trimming, and this is
 * re-checked after every edit in either field. On tap, the new password must also pass
 * StringUtils.isValidPassword. Both values are then encoded and sent to the account service, and a
 * confirmed change is broadcast as a LoginResultEvent. The left title button pops this page.
 */
package com.mm.android.usermodule;

import com.mm.android.direct.commonmodule.utility.ErrorMessages;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.mm.android.mobilecommon.eventbus.event.user.LoginResultEvent;
import com.mm.android.mobilecommon.exception.CloudStatusException;
import com.mm.android.mobilecommon.mvp.BaseMvpFragment;
import com.mm.android.mobilecommon.utils.BlankCharFilter;
import com.mm.android.mobilecommon.utils.StringUtils;
import com.mm.android.mobilecommon.widget.ClearPasswordEditText;
import com.mm.android.service.AppSession;
import com.mm.android.usermodule.callback.LoadCallback;

import org.greenrobot.eventbus.EventBus;

public class UpdatePasswordFragment_pad extends BaseMvpFragment implements View.OnClickListener,ClearPasswordEditText.TextChangeListener{

    private ClearPasswordEditText oldPasswordEdit;
    private ClearPasswordEditText newPasswordEdit;
    private Button doneButton;

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_left) {
            getFragmentManager().popBackStack();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.user_module_activity_setting_update_password_pad, container, false);
    }

    @Override
    protected void initData() {

    }


    private void initTitleBar(View contentView) {

        TextView title = (TextView) contentView.findViewById(R.id.title_center);
        title.setText(R.string.user_account_safe_modify_password);

        contentView.findViewById(R.id.title_left).setOnClickListener(this);
    }

    @Override
    protected void initView(View contentView) {
        // Both fields allow copying and show the visibility toggle.
        oldPasswordEdit = (ClearPasswordEditText) contentView.findViewById(R.id.user_module_modify_passwd_old_et);
        oldPasswordEdit.setCopyAble(true);
        oldPasswordEdit.setNeedEye(true);
        newPasswordEdit = (ClearPasswordEditText) contentView.findViewById(R.id.user_module_modify_passwd_new_et);
        newPasswordEdit.setCopyAble(true);
        newPasswordEdit.setNeedEye(true);
        doneButton = (Button) contentView.findViewById(R.id.user_module_modify_passwd_done_btn);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(checkNewPassword()) {

                    showProgressLayout(R.layout.user_module_progress_dialog);

                    final String oldPassword =
                            StringUtils.encodePassword(oldPasswordEdit.getText().toString());
                    final String newPassword =
                            StringUtils.encodePassword(newPasswordEdit.getText().toString());

                    AppSession.getAccountService().modifyPassword(
                            oldPassword,
                            newPassword,
                            new LoadCallback() {
                                @Override
                                public void onResult(Message msg) {
                                    // Results that arrive while the page is not visible are
                                    // dropped, including the progress cancel.
                                    if (!isVisible()) {
                                        return;
                                    }
                                    cancelProgress();
                                    // Success needs what == 1 and arg1 == 0; msg.obj then holds a
                                    // Boolean saying whether the change was accepted.
                                    if (msg.what == 1 && msg.arg1 == 0) {
                                        if ((Boolean) msg.obj) {
                                            showToast(R.string.user_account_safe_modify_password_success, 20000);
                                            postPasswordChanged();
                                        } else {
                                            showToast(R.string.user_account_safe_modify_password_faild,
                                                    0);
                                        }
                                    } else if (msg.obj instanceof CloudStatusException) {
                                        CloudStatusException cloudStatusException = (CloudStatusException) msg.obj;
                                        showErrorToast(ErrorMessages.getErrorMessage(cloudStatusException,getActivity()),
                                                0);
                                    }
                                }
                            }
                    );
                }
            }
        });

        // Filters and listeners are set before the first enable check. That check is needed
        // because afterTextChanged only runs once the text changes.
        setupFilters();
        initTitleBar(contentView);
        doneButton.setEnabled(isInputValid());
    }

    private void setupFilters() {
        newPasswordEdit.setTextChangeListener(this);
        oldPasswordEdit.setTextChangeListener(this);
        // Each field gets the same two filters. The first is a BlankCharFilter built from a
        // pattern matching any run of characters outside ASCII letters, digits and the listed
        // punctuation; the second caps input at 32 characters.
        newPasswordEdit.setFilters(new InputFilter[]{
                new BlankCharFilter("[^a-zA-Z0-9\\!\\#\\$\\%\\(\\)\\*\\+\\,\\-\\.\\/\\<\\=\\>\\?\\@\\[\\\\\\]\\^\\_\\`\\{\\|\\}\\~]*"),
                new InputFilter.LengthFilter(32)});
        oldPasswordEdit.setFilters(new InputFilter[]{
                new BlankCharFilter("[^a-zA-Z0-9\\!\\#\\$\\%\\(\\)\\*\\+\\,\\-\\.\\/\\<\\=\\>\\?\\@\\[\\\\\\]\\^\\_\\`\\{\\|\\}\\~]*"),
                new InputFilter.LengthFilter(32)});
    }

    /**
     * Only the new password is checked for strength; the old one only needs to be non-blank for
     * the button to be enabled. A failure shows the too-simple toast and stops the request.
     */
    private boolean checkNewPassword() {
        String password = newPasswordEdit.getText().toString();
        if(!StringUtils.isValidPassword(password)) {
            showToast(R.string.user_register_or_forget_pwd_pwd_setted_too_simple,
                    0);
            return false;
        }
        return true;
    }

    private void postPasswordChanged() {
        // Posts to the default EventBus so subscribers elsewhere learn of the change; the event
        // carries the result code "0".
        EventBus.getDefault().post(new LoginResultEvent("0"));
    }

    /**
     * The old text needs only one non-space character. The new text needs 8 characters after
     * trimming, so "abcdefgh" enables the button and " abcdefg " does not.
     */
    private boolean isInputValid() {
        return oldPasswordEdit.getText().toString().trim().length() > 0
                && newPasswordEdit.getText().toString().trim().length() >= 8;
    }

    @Override
    public void beforeTextChanged(EditText editText, CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(EditText editText, Editable s) {
        // Called for either field, since both share this listener.
        doneButton.setEnabled(isInputValid());
    }

    @Override
    public void onTextChanged(EditText editText, CharSequence s, int start, int before, int count) {

    }

    @Override
    protected void initPresenter() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the new field's listener so its text changes no longer reach this fragment.
        newPasswordEdit.setTextChangeListener(null);
    }
}
