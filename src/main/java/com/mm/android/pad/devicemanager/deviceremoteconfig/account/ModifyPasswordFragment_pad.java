/*
 * Lets the user change the password of a device kept by the device manager by entering the old and
 * new password and pressing save. onCreate reads the device id from the arguments and loads the
 * device record, and initView wires the two inputs, the strength bar and the title-bar buttons.
 * savePassword checks the new password, shows a progress dialog and hands both passwords to the
 * password module. The module reports back through onModifyPasswordResult, because onResume
 * registers this fragment as its listener. On success the stored device, the login manager and
 * other listeners are updated and the fragment pops itself off the back stack; on failure a toast
 * shows the error.
 */
package com.mm.android.pad.devicemanager.deviceremoteconfig.account;

import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.data.DeviceInfo;
import com.mm.data.DeviceManager;
import com.mm.android.direct.commonmodule.event.ActionEvent;
import com.mm.android.direct.commonmodule.utility.CommonUtility;
import com.mm.android.direct.commonmodule.utility.ErrorMessages;
import com.mm.android.direct.commonmodule.utility.PasswordUtility;
import com.mm.android.mobilecommon.widget.ClearEditText;
import com.mm.android.direct.commonmodule.widget.PasswordEditTextEasy4Ip;
import com.mm.android.direct.commonmodule.widget.PwdStrengthBar;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.mobilecommon.dialog.CommonAlertDialog;
import com.mm.android.mobilecommon.mvp.BaseMvpFragment;
import com.mm.android.mobilecommon.utils.BlankCharFilter;
import com.mm.buss.device.account.ModifyPasswordModule;
import com.mm.Component.Login.LoginManager;

public class ModifyPasswordFragment_pad extends BaseMvpFragment implements ModifyPasswordModule.OnModifyPasswordListener {
    private PasswordEditTextEasy4Ip oldPasswordEdit;/*旧密码*/
    private PasswordEditTextEasy4Ip newPasswordEdit;/*新密码*/
    private PwdStrengthBar strengthBar;/*新密码强度*/
    private ImageView saveButton;
    private int deviceId;/*设备id*/
    private DeviceInfo device;/*localDevice对象*/
    /**
     * Created when the fragment is constructed, so it posts to the looper of that thread.
     */
    private Handler handler = new Handler();

    /**
     * Shows a non-cancelable alert with the given message on the UI thread; when isExit is true,
     * pressing confirm also closes the screen.
     */
    private void showAlertDialog(final int errorResId, final boolean isExit) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Nothing is shown once the fragment is no longer visible, for example when a
                // result arrives after the user has left the screen.
                if (ModifyPasswordFragment_pad.this.isVisible()) {
                    try {
                        new CommonAlertDialog.Builder(ModifyPasswordFragment_pad.this.getActivity()).setMessage(errorResId).setCancelable(false).setPositiveButton(R.string.common_confirm, new CommonAlertDialog.DialogClickListener() {
                            @Override
                            public void onClick(CommonAlertDialog dialog, int which) {
                                if (isExit) {
                                    ModifyPasswordFragment_pad.this.exit();
                                }
                            }
                        }).show();
                    } catch (Exception e1) {
                        // A failure while building or showing the dialog is printed and otherwise
                        // ignored.
                        e1.printStackTrace();
                    }

                }
            }
        });
    }

    private void loadDevice(int deviceID) {

        // Leaves device null when the manager has no device with this id; savePassword checks for
        // that case before sending a request.
        device = DeviceManager.getInstance().getDeviceById(deviceID);
    }

    private void initArguments() {//初始化参数
        CommonUtility.initEnvironment(getActivity());
        // The fragment must be created with an arguments bundle; when the "deviceId" entry is
        // missing, -1 is used.
        deviceId = getArguments().getInt("deviceId", -1);
        loadDevice(deviceId);
    }

    private void cleanUp() {
        dismissProgressDialog();
    }

    /**
     * Dismisses any progress dialog first, so it does not stay on screen after the back stack is
     * popped.
     */
    private void exit() {
        cleanUp();
        getFragmentManager().popBackStack();
    }

    private void savePassword() {
        String password = newPasswordEdit.getText().toString().trim();
        // Both arguments are the trimmed new-password text. The three codes below each pick a
        // toast, and any other value counts as a valid password.
        int newnessStrength = PasswordUtility.checkPassword(password, newPasswordEdit.getText().toString().trim());
        if (newnessStrength == 60001) {/*两次密码不一致*/
            showToast(getResources().getString(R.string.common_msg_pwd_modify_dif_pwd), 0);
        } else if (newnessStrength == 60002) {/*不符合密码规则*/
            showToast(getResources().getString(R.string.device_password_rule), 0);
        } else if (newnessStrength == 60003) {/*密码长度不符*/
            showToast(getResources().getString(R.string.device_password_rule_length), 0);
        } else {
            dismissProgressDialog();
            // With no device record, a timeout alert is shown instead of a request, and confirming
            // it leaves the screen.
            if (device == null) {
                showAlertDialog(R.string.common_msg_connect_timeout, true);
            } else {
                // The wait dialog is not cancelable; it stays up until onModifyPasswordResult
                // dismisses it.
                showProgressDialog(R.string.common_msg_wait, false);
                ModifyPasswordModule.getInstance().modifyPassword(device, oldPasswordEdit.getText().toString().trim(), password);/*修改密码*/
            }

        }
    }

    @Override
    public void onModifyPasswordResult(int ret) {//修改密码回报结果处理
        dismissProgressDialog();

        dismissProgressDialog();
        if (ret == 0) {/*成功*/
            // The new password is read from the input before clearPasswordInputs runs, because
            // clearing only empties the fields later. The record is then reloaded so the device
            // field holds the manager's current copy.
            device.setPassword(newPasswordEdit.getText().toString().trim());
            DeviceManager.getInstance().updateDevice(device);
            loadDevice(deviceId);
            clearPasswordInputs();
            // The login manager gets the same password that was just stored on the device.
            LoginManager.instance().updatePassword(device.getPassword());
            showToast(R.string.common_msg_pwd_modify_success, 20000);
            // Broadcasts the "modify_local_device_info_action" event so other screens can refresh
            // their device data.
            new ActionEvent("modify_local_device_info_action").post();
            exit();
        } else if (ret == -2147483623) {/*无权限*/
            // The error text for ret follows the no-permission text, separated by a comma.
            showToast(getString(R.string.common_msg_no_permission) + "," + ErrorMessages.getErrorMessage(ret, getActivity()), 0);
        } else {
            showToast(ErrorMessages.getErrorMessage(ret, getActivity()), 0);
        }
    }

    private void clearPasswordInputs() {
        // Posted rather than run directly, so the fields are emptied after the current callback
        // has finished.
        handler.post(new Runnable() {
            public void run() {
                oldPasswordEdit.setText("");
                newPasswordEdit.setText("");

            }
        });

    }

    /**
     * Save is enabled only when both fields hold non-blank text after trimming; otherwise it is
     * disabled and drawn at half opacity. Both text watchers call this after every edit.
     */
    protected void updateSaveButtonState() {
        if ((oldPasswordEdit.getText().toString().trim().length() > 0) && (newPasswordEdit.getText().toString().trim().length() > 0)) {
            saveButton.setEnabled(true);
            saveButton.setAlpha(1.0F);
        } else {
            saveButton.setEnabled(false);
            saveButton.setAlpha(0.5F);
        }

    }

    @Override
    protected void initView(View view) {
        ((TextView) view.findViewById(R.id.title_center)).setText(R.string.remote_type_account_pwd_modify);
        ImageView backBtn = (ImageView) view.findViewById(R.id.title_left_image);
        backBtn.setBackgroundResource(R.drawable.title_btn_back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exit();
            }
        });
        saveButton = ((ImageView) view.findViewById(R.id.title_right_image));
        saveButton.setBackgroundResource(R.drawable.title_save_btn);
        saveButton.setVisibility(View.VISIBLE);
        // Save starts disabled and dimmed to match the inputs, which are empty at this point.
        saveButton.setEnabled(false);
        saveButton.setAlpha(0.5F);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ModifyPasswordFragment_pad.this.hideSoftKeyboard();
                ModifyPasswordFragment_pad.this.savePassword();
            }
        });
        oldPasswordEdit = ((PasswordEditTextEasy4Ip) view.findViewById(R.id.password_old_text));
        // Input is limited to 32 characters, and the blank-character filter is applied first.
        oldPasswordEdit.setFilters(new InputFilter[]{new BlankCharFilter(" "), new InputFilter.LengthFilter(32)});
        oldPasswordEdit.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable editable) {
                ModifyPasswordFragment_pad.this.updateSaveButtonState();
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        newPasswordEdit = ((PasswordEditTextEasy4Ip) view.findViewById(R.id.password_new_text));
        newPasswordEdit.setFilters(new InputFilter[]{new BlankCharFilter(" "), new InputFilter.LengthFilter(32)});
        strengthBar = ((PwdStrengthBar) view.findViewById(R.id.device_new_pwd_strength));
        newPasswordEdit.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable editable) {
                // The strength shown is recomputed on every edit from the raw, untrimmed text.
                ModifyPasswordFragment_pad.this.strengthBar.setStrength(PasswordUtility.getPasswordStrength(editable.toString()));
                ModifyPasswordFragment_pad.this.updateSaveButtonState();
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        // The strength bar is visible only while the new-password field has focus.
        newPasswordEdit.setOnFocusChangeEXListener(new ClearEditText.OnFocusChangeEXListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    ModifyPasswordFragment_pad.this.strengthBar.setVisibility(View.VISIBLE);
                } else {
                    ModifyPasswordFragment_pad.this.strengthBar.setVisibility(View.GONE);
                }
            }
        });
        // Hidden at first because the new-password field does not have focus yet.
        strengthBar.setVisibility(View.GONE);

    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("disconnect");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read once here, before the view is inflated, so device is already set when
        // the user presses save.
        initArguments();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.modify_password_pad, container, false);
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Makes sure a pending wait dialog is dismissed when the fragment is destroyed.
        cleanUp();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // Registered again on every resume so that module results are delivered to
        // onModifyPasswordResult on this instance.
        ModifyPasswordModule.getInstance().setListener(this);
        super.onResume();


    }


}
