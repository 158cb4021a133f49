/*
 * Checks that the new password is not blank and matches its confirmation, then sends the old and
 * new password to the cloud under the device's serial. The reply handler sorts the result by code:
 * the wrong-password code and every other failure end in a toast, and only 20000 goes on to store
 * the new password in the cached row and the argument row, post the change event and close the
 * page.
 */
package com.mm.android.pad.devicemanager.function.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cloud.db.dao.DeviceDao;
import com.cloud.db.entity.DeviceEntity;
import com.mm.android.direct.cloud.devicemanager.DeviceConfigCall;
import com.mm.android.direct.commonmodule.event.ActionEvent;
import com.mm.android.direct.commonmodule.utility.ErrorMessages;
import com.mm.android.direct.commonmodule.widget.PasswordEditTextEasy4Ip;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.mobilecommon.mvp.BaseMvpFragment;
import com.mm.android.service.AppSession;

/**
 * Changes the login password that the cloud keeps for an owned device ("device"): the old one
 * must match, the new one is typed twice. The new password goes into the account's device cache,
 * which the app logs in with, and "modify_cloud_device_info_action" tells the device pages.
 */
public class CloudDeviceModifyPwdFragment_pad extends BaseMvpFragment implements View.OnClickListener {
    /**
     * Reply code for which the old-password toast is shown instead of the generic error message.
     */
    private static final int WRONG_PASSWORD = 23005;
    private DeviceEntity device;
    private PasswordEditTextEasy4Ip oldPasswordEdit;
    private PasswordEditTextEasy4Ip newPasswordEdit;
    private PasswordEditTextEasy4Ip confirmPasswordEdit;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.device_function_cloud_modify_pwd_pad, container, false);
    }

    @Override
    protected void initView(View view) {
        ImageView backIv = (ImageView) view.findViewById(R.id.title_left_image);
        backIv.setBackgroundResource(R.drawable.title_btn_back);
        backIv.setOnClickListener(this);
        ((TextView) view.findViewById(R.id.title_center)).setText(R.string.cloud_device_modify_pwd_title);
        ImageView saveIv = (ImageView) view.findViewById(R.id.title_right_image);
        saveIv.setBackgroundResource(R.drawable.title_save_btn);
        saveIv.setVisibility(View.VISIBLE);
        saveIv.setOnClickListener(this);
        oldPasswordEdit = (PasswordEditTextEasy4Ip) view.findViewById(R.id.cloud_device_pwd_old);
        newPasswordEdit = (PasswordEditTextEasy4Ip) view.findViewById(R.id.cloud_device_pwd_new);
        confirmPasswordEdit = (PasswordEditTextEasy4Ip) view.findViewById(R.id.cloud_device_pwd_confirm);
        // All three entries stop accepting input at 32 characters.
        InputFilter[] filters = new InputFilter[]{new InputFilter.LengthFilter(32)};
        oldPasswordEdit.setFilters(filters);
        newPasswordEdit.setFilters(filters);
        confirmPasswordEdit.setFilters(filters);
    }

    @Override
    protected void initData() {
        device = (DeviceEntity) getArguments().getSerializable("device");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_image:
                hideSoftKeyboard();
                getFragmentManager().popBackStack();
                break;
            case R.id.title_right_image:
                hideSoftKeyboard();
                // The raw text is passed, so spaces inside a password are kept; only the blank
                // check trims.
                save(oldPasswordEdit.getText().toString(), newPasswordEdit.getText().toString(), confirmPasswordEdit.getText().toString());
                break;
        }
    }

    private void save(String oldPassword, final String newPassword, String confirmPassword) {
        // A new password of spaces only is refused; the old password is not checked here but by
        // the cloud.
        if (newPassword.trim().length() == 0) {
            showToast(R.string.cloud_device_pwd_empty, 0);
            return;
        }
        // Exact comparison: a trailing space in only one entry makes them differ.
        if (!newPassword.equals(confirmPassword)) {
            showToast(R.string.cloud_device_pwd_differ, 0);
            return;
        }
        showProgressDialog(R.string.common_msg_wait, false);
        DeviceConfigCall.send("modifyDevicePassword", DeviceConfigCall.params("sn", device.getSN(),
                "oldPassword", oldPassword, "newPassword", newPassword), (code, data) -> {
            // The reply can arrive after the page has closed; then nothing is touched, not even
            // the progress dialog.
            if (getActivity() == null) {
                return;
            }
            dismissProgressDialog();
            if (code == WRONG_PASSWORD) {
                showToast(R.string.cloud_device_pwd_old_wrong, code);
                return;
            }
            if (code != 20000) {
                showToast(ErrorMessages.getErrorMessage(code, getActivity()), code);
                return;
            }
            // The cache row is updated only if the account cache holds this serial; the argument
            // row is updated either way.
            DeviceDao dao = DeviceDao.getInstance(getActivity(), AppSession.getAccountService().getUsername(3));
            DeviceEntity cached = dao.getDeviceBySN(device.getSN());
            if (cached != null) {
                cached.setPassWord(newPassword);
                dao.updateDevice(cached);
            }
            device.setPassWord(newPassword);
            showToast(R.string.common_msg_save_cfg_success, 20000);
            // CloudDeviceEditFragment_pad listens for this action and reads its cached row again.
            new ActionEvent("modify_cloud_device_info_action").post();
            // The page closes only on success, so after a failure the entries stay for another
            // try.
            getFragmentManager().popBackStack();
        });
    }
}
