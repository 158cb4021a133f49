/*
 * Collects a new password and an optional email or phone contact for a device found on the
 * network, checks them, and sets up the device account on a worker thread. The device info comes
 * in the fragment arguments and is read in onCreate. Confirmation comes either from the sure
 * button or from a go_confirm_action event carrying this fragment's flag. When the fromAlarmBox
 * argument is set, the password is checked against a rule fetched from the device by MAC
 * (requestPasswordRule, then onPwdSpecResult); otherwise PasswordUtility checks it locally.
 * InitDeviceThread copies contact and initPassword into the SDK request, retries, and posts the
 * outcome to messageHandler, which moves on to the next screen on success.
 */
package com.mm.android.pad.devicemanager.adddeivce.deviceinit.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.company.NetSDK.CB_fSearchDevicesCB;
import com.company.NetSDK.DEVICE_NET_INFO_EX;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_IN_INIT_DEVICE_ACCOUNT;
import com.company.NetSDK.NET_OUT_INIT_DEVICE_ACCOUNT;
import com.company.NetSDK.NET_OUT_PWD_SPECI;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.commonmodule.event.ActionEvent;
import com.mm.android.direct.commonmodule.event.ActionEvent2;
import com.mm.android.direct.commonmodule.utility.ChannelMaskUtils;
import com.mm.android.direct.commonmodule.utility.PasswordUtility;
import com.mm.android.mobilecommon.utils.StringUtils;
import com.mm.android.direct.commonmodule.utility.CommonUtility;
import com.mm.android.direct.commonmodule.widget.PwdStrengthBar;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.mobilecommon.eventbus.event.BaseEvent;
import com.mm.android.mobilecommon.mvp.BaseMvpFragment;
import com.mm.android.mobilecommon.utils.BlankCharFilter;
import com.mm.android.mobilecommon.widget.ClearPasswordEditText;
import com.mm.android.pad.devicemanager.common.navigation.FragmentNavigator;
import com.mm.buss.commonmodule.task.GetPwdSpecTask;
import com.mm.buss.commonmodule.task.PwdSpecCallback;
import com.mm.logic.utility.DeviceTypeUtils;

import java.io.UnsupportedEncodingException;

public class InitFragment_pad extends BaseMvpFragment implements View.OnClickListener,PwdSpecCallback {

    /**
     * Handle of the fallback device search started by InitDeviceThread; it is cleared to zero
     * after the search is stopped.
     */
    private long searchHandle = 0;
    /**
     * Serial number of the target device, decoded in onCreate; the search callback compares found
     * devices against it.
     */
    private String serialNo;
    /**
     * Network info of the device to set up; the search callback replaces it when a device with the
     * same serial number is found, so the by-IP retry uses the newer address.
     */
    private DEVICE_NET_INFO_EX deviceNetInfo;
    /**
     * Snapshots of the two inputs, taken just before InitDeviceThread starts; the thread reads
     * these fields, not the views.
     */
    private String contact;
    private String initPassword;

    private ClearPasswordEditText passwordInput;
    private ClearPasswordEditText contactInput;

    /**
     * 1 selects email binding for the contact; any other value selects phone. It drives the
     * contact hint, the input filter, the validation and which request field gets the contact.
     */
    private int resetWay;

    private PwdStrengthBar newPwdStrengthBar,confirmStrengthBar;

    private boolean isWifi;

    /**
     * Packs the device info and four flags into the arguments. The key devicNetInfo must match the
     * one read in onCreate; fromAlarmBox, fromDoor and isAP are passed on to the next step on
     * success.
     */
    public static Fragment newInstance(DEVICE_NET_INFO_EX info, boolean fromAlarmBox, boolean fromDoor, boolean isAP, boolean isWifi) {
        Bundle args = new Bundle();
        args.putSerializable("devicNetInfo", info);
        args.putBoolean("fromAlarmBox", fromAlarmBox);
        args.putBoolean("fromDoor", fromDoor);
        args.putBoolean("isAP", isAP);
        args.putBoolean("isWifi", isWifi);
        InitFragment_pad fragment = new InitFragment_pad();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Asks the device for its password rule, naming it by its MAC bytes decoded as UTF-8 and
     * trimmed; the answer arrives in onPwdSpecResult. Without device info no request is made.
     */
    private void requestPasswordRule() {
        if (deviceNetInfo != null) {
            try {
                GetPwdSpecTask pwdRule = new GetPwdSpecTask(new String(deviceNetInfo.szMac, "UTF-8").trim(), this);
                pwdRule.execute("");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Checks the typed password against the rule returned by the device and, only if every check
     * passes, snapshots the inputs and starts InitDeviceThread. Any result code other than 20000
     * counts as failure. Each rejection shows a toast and returns, so setup is not started.
     */
    @Override
    public void onPwdSpecResult(int resultCode,  NET_OUT_PWD_SPECI pwdSpec) {
        LogHelper.i("info","resultCode="+resultCode,null);
        LogHelper.i("nxw", "get pwd spec over resultCode="+resultCode, null);

        // The caller opened the wait dialog before the request, so it is closed here for every
        // result.
        dismissProgressDialog();
        String password = passwordInput.getText().toString();
        if (resultCode == 20000) {
            LogHelper.i("info", "get rule ok", null);
            LogHelper.i("info", "max=" + pwdSpec.nMaxPwdLen, null);
            LogHelper.i("info", "min=" + pwdSpec.nMinPwdLen, null);
            String charList = "";
            String type = "";
            try {
                charList = new String(pwdSpec.szCharList, "UTF-8").trim();
                type = new String(pwdSpec.szType, "UTF-8").trim();
                LogHelper.i("info", "charlist=" + charList, null);
                LogHelper.i("info", "type=" + type, null);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // Checks run in this order: illegal characters, minimum length, maximum length,
            // character classes, combination rule, then contact length. The first failure stops
            // the method.
            if (PasswordUtility.hasIllegalChar(password)) {
                showToast(getResources().getString(R.string.device_password_rule), 0);
                return;
            }

            if (password.length() < pwdSpec.nMinPwdLen) {
                showToast(String.format(getResources().getString(R.string.device_pwd_rule_min), pwdSpec.nMinPwdLen), 0);
                return;
            }

            if (password.length() > pwdSpec.nMaxPwdLen) {
                showToast(String.format(getResources().getString(R.string.device_pwd_rule_max), pwdSpec.nMaxPwdLen), 0);
                return;
            }

            char[] chars = password.toCharArray();
            boolean isLetterLow = false;
            boolean isLetterUp = false;
            boolean isNumber = false;
            boolean isOther = false;

            // Extra allowed characters from the rule. If decoding fails the list stays empty, and
            // any character outside the enabled classes is then rejected.
            char[] c_other = new char[0];
            try {
                c_other = new String(pwdSpec.szCharList, "UTF-8").trim().toCharArray();
                type = new String(pwdSpec.szType, "UTF-8").trim();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // Each character must belong to an enabled class (the type string contains Lower,
            // Upper or Number) or appear in the extra list. Example: with a type containing Lower
            // and Number and an extra list of !@, ab1! sets isLetterLow, isNumber and isOther,
            // while ab1# is rejected at #.
            for (int i = 0; i < chars.length; i++) {
                char c = chars[i];
                if (type.contains("Lower") && c >= 'a' && c <= 'z') {
                    isLetterLow = true;
                } else if (type.contains("Upper") && c >= 'A' && c <= 'Z') {
                    isLetterUp = true;
                } else if (type.contains("Number") && c >= '0' && c <= '9') {
                    isNumber = true;
                } else {
                    if (c_other.length == 0) {
                        showToast(getResources().getString(R.string.device_password_rule), 0);
                        return;
                    } else {
                        // Linear scan of the extra list: a match sets isOther, and reaching the
                        // last entry without a match rejects the password.
                        for (int j = 0; j < c_other.length; j++) {
                            if (chars[i] == c_other[j]) {
                                isOther = true;
                                break;
                            } else {
                                if (j == c_other.length - 1) {
                                    showToast(getResources().getString(R.string.device_password_rule), 0);
                                    return;
                                }
                            }
                        }

                    }
                }

            }
            // nCombine 1 requires at least one extra character, and nCombine 2 requires at least
            // two of the four classes; any other value adds no check. Example under 2: abc123
            // counts lowercase and digit, 2, and passes, while abcdef counts 1 and fails.
            if (pwdSpec.nCombine == 1) {
                if (!isOther) {
                    showToast(R.string.device_password_rule_combine_1, 0);
                    return;
                }
            } else if (pwdSpec.nCombine == 2) {
                boolean[] bool = {isLetterLow, isNumber, isOther, isLetterUp};
                int count = 0;
                for (boolean bl : bool) {

                    if (bl) {
                        count++;
                    }
                }
                if (count < 2) {
                    showToast(R.string.device_password_rule_combine_2, 0);
                    return;
                }
            }
            // In phone mode a non-empty contact shorter than 11 characters is rejected; an empty
            // contact is allowed and nothing is bound.
            if (resetWay != 1) {
                if (contactInput.getText().toString().length() < 11 && contactInput.getText().toString().length() > 0) {
                    showToast(getResources().getString(R.string.device_init_china_tips), 0);

                    return;
                }
            }
            showProgressDialog(getResources().getString(R.string.device_init_initializing), false);
            // The inputs are read again here, after the asynchronous rule fetch, so whatever the
            // fields hold now is what gets sent.
            contact = contactInput.getText().toString();
            initPassword = passwordInput.getText().toString();
            new InitDeviceThread().start();
        } else {
            LogHelper.i("info", "get rule error", null);

            showToast(getResources().getString(R.string.device_init_failed), 0);
            return;
        }
    }

    /**
     * Posts show_init_fragment_action so the host shows the title and a confirm text on its right.
     * It then wires the inputs and sets up the contact field for email or phone according to
     * resetWay.
     */
    @Override
    protected void initView(View view) {
        Bundle bundleToActivity = new Bundle();
        bundleToActivity.putString("add_device_title_right_text_intent", getString(R.string.common_confirm));
        bundleToActivity.putString("add_device_title_intent", getString(R.string.add_devices_init));
        ActionEvent showInitFragmentAction = new ActionEvent("show_init_fragment_action", bundleToActivity);
        showInitFragmentAction.post();

        contactInput = (ClearPasswordEditText) view.findViewById(R.id.device_init_contact);
        contactInput.setNeedEye(false);
        passwordInput = (ClearPasswordEditText) view.findViewById(R.id.device_init_password);
        passwordInput.setNeedEye(true);
        confirmStrengthBar = (PwdStrengthBar) view.findViewById(R.id.device_confirm_pwd_strength);
        newPwdStrengthBar = (PwdStrengthBar) view.findViewById(R.id.device_new_pwd_strength);
        // The password passes through BlankCharFilter and is capped at 32 characters.
        passwordInput.setFilters(new InputFilter[]{new BlankCharFilter(" "), new InputFilter.LengthFilter(32)});
        passwordInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The strength bar is recomputed after every edit.
                newPwdStrengthBar.setStrength(PasswordUtility.getPasswordStrength(s.toString()));
            }
        });


        // The strength bar is visible only while the password field has focus.
        passwordInput.setOnFocusChangeEXListener(new ClearPasswordEditText.OnFocusChangeEXListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    newPwdStrengthBar.setVisibility(View.VISIBLE);
                } else {
                    newPwdStrengthBar.setVisibility(View.GONE);
                }
            }
        });
        // Both bars start hidden; nothing in this fragment shows the confirm bar again.
        confirmStrengthBar.setVisibility(View.GONE);
        newPwdStrengthBar.setVisibility(View.GONE);
        //resetWay 1邮箱绑定
        if (resetWay == 1) {
            //邮箱
            contactInput.setHint(getResources().getString(R.string.device_init_email));
        } else {
            //手机
            contactInput.setInputType(InputType.TYPE_CLASS_PHONE);
            contactInput.setHint(getResources().getString(R.string.device_init_phone));
            //最长只能输入11为手机号码
            contactInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
        }
        // Both eye toggles are routed to onClick.
        view.findViewById(R.id.display_password).setOnClickListener(this);
        view.findViewById(R.id.confirm_display_password).setOnClickListener(this);

    }


    @Override
    protected void initPresenter() {

    }

    /**
     * Rapid repeat clicks are dropped by CommonUtility.isFastClick before any branch runs.
     */
    @Override
    public void onClick(View v) {
        if (CommonUtility.isFastClick()){
            return;
        }
        switch (v.getId()){
            case R.id.display_password:{
                // The cursor position is saved and put back so it stays in place when the
                // transformation method changes.
                int index = passwordInput.getSelectionStart();
                // The toggle's selected state records whether the password is shown: selected
                // means plain text.
                if (v.isSelected()) {
                    v.setSelected(false);
                    passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    v.setSelected(true);
                    passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                Selection.setSelection(passwordInput.getText(),index);


            }
            break;
            // The fromAlarmBox path checks only the contact here and leaves the password checks to
            // the rule fetched from the device. The other path checks the password locally and
            // starts setup directly.
            case R.id.device_init_sure:{
                hideSoftKeyboard();
                if (getArguments().getBoolean("fromAlarmBox", false)) {
                    showProgressDialog(R.string.common_msg_wait, false);
                    contact = contactInput.getText().toString();
                    if (contact != null && contact.length() != 0) {
                        if (resetWay == 1) {
                            if (!StringUtils.isEmail(contact)) {
                                dismissProgressDialog();
                                showToast(getResources().getString(R.string.ddns_invalid_email), 0);
                                return;
                            }
                        } else {
                            if (contact.length() != 11) {
                                dismissProgressDialog();
                                showToast(getResources().getString(R.string.device_init_china_tips), 0);
                                return;
                            }
                        }
                    }
                    requestPasswordRule();
                } else {
                    String oldPassword = this.passwordInput.getText().toString();
                    // The same string is passed as both arguments. Result codes 60001, 60002 and
                    // 60003 each map to their own toast and stop here.
                    int checkRettcCode = PasswordUtility.checkPassword(oldPassword, oldPassword);
                    if (checkRettcCode == 60001) {
                        int toastMsgRes = R.string.common_msg_pwd_modify_dif_pwd;
                        showToast(getResources().getString(toastMsgRes), 0);
                        return;
                    } else if (checkRettcCode == 60002) {
                        int toastMsgRes = R.string.device_password_rule;
                        showToast(getResources().getString(toastMsgRes), 0);
                        return;
                    } else if (checkRettcCode == 60003) {
                        int toastMsgRes = R.string.device_password_rule_length;
                        showToast(getResources().getString(toastMsgRes), 0);
                        return;
                    }

                    // In email mode a non-empty contact must pass StringUtils.isEmail; an empty
                    // one skips binding.
                    if (contactInput.getText().toString().length() > 0 && resetWay == 1) {
                        if (!StringUtils.isEmail(contactInput.getText().toString())) {
                            int toastMsgRes = R.string.ddns_invalid_email;
                            showToast(getResources().getString(toastMsgRes), 0);
                            return;
                        }
                    }

                    if (resetWay != 1) {
                        if (contactInput.getText().toString().length() < 11 && contactInput.getText().toString().length() > 0) {
                            int toastMsgRes = R.string.device_init_china_tips;
                            showToast(getResources().getString(toastMsgRes), 0);
                            return;
                        }
                    }

                    contact = contactInput.getText().toString();
                    initPassword = this.passwordInput.getText().toString();
                    // A non-empty contact must be a valid email in email mode, or exactly 11
                    // characters in phone mode.
                    if (contact != null && contact.length() != 0) {
                        if (resetWay == 1) {
                            if (!StringUtils.isEmail(contact)) {
                                int toastMsgRes = R.string.ddns_invalid_email;
                                showToast(getResources().getString(toastMsgRes), 0);
                                return;
                            }
                        } else {
                            if (contact.length() != 11) {
                                int toastMsgRes = R.string.device_init_china_tips;
                                showToast(getResources().getString(toastMsgRes), 0);
                                return;
                            }
                        }
                    }
                    showProgressDialog(getResources().getString(R.string.device_init_initializing), false);
                    new InitDeviceThread().start();
                }

            }break;
            // The title's right image pops this fragment off the back stack.
            case R.id.title_right_image:{
                getFragmentManager().popBackStack();
            }
        }
    }

    /**
     * Entry point for the go_confirm_action event. It runs the same checks and start sequence as
     * the device_init_sure click branch.
     */
    protected void confirmInit() {
        hideSoftKeyboard();
        if (getArguments().getBoolean("fromAlarmBox", false)) {
            showProgressDialog(R.string.common_msg_wait, false);
            contact = contactInput.getText().toString();
            if (contact != null && contact.length() != 0) {
                if (resetWay == 1) {
                    if (!StringUtils.isEmail(contact)) {
                        dismissProgressDialog();
                        showToast(getResources().getString(R.string.ddns_invalid_email), 0);
                        return;
                    }
                } else {
                    if (contact.length() != 11) {
                        dismissProgressDialog();
                        showToast(getResources().getString(R.string.device_init_china_tips), 0);
                        return;
                    }
                }
            }
            requestPasswordRule();
        } else {
            String oldPassword = this.passwordInput.getText().toString();
            int checkRettcCode = PasswordUtility.checkPassword(oldPassword, oldPassword);
            if (checkRettcCode == 60001) {
                int toastMsgRes = R.string.common_msg_pwd_modify_dif_pwd;
                showToast(getResources().getString(toastMsgRes), 0);
                return;
            } else if (checkRettcCode == 60002) {
                int toastMsgRes = R.string.device_password_rule;
                showToast(getResources().getString(toastMsgRes), 0);
                return;
            } else if (checkRettcCode == 60003) {
                int toastMsgRes = R.string.device_password_rule_length;
                showToast(getResources().getString(toastMsgRes), 0);
                return;
            }

            if (contactInput.getText().toString().length() > 0 && resetWay == 1) {
                if (!StringUtils.isEmail(contactInput.getText().toString())) {
                    int toastMsgRes = R.string.ddns_invalid_email;
                    showToast(getResources().getString(toastMsgRes), 0);
                    return;
                }
            }

            if (resetWay != 1) {
                if (contactInput.getText().toString().length() < 11 && contactInput.getText().toString().length() > 0) {
                    int toastMsgRes = R.string.device_init_china_tips;
                    showToast(getResources().getString(toastMsgRes), 0);
                    return;
                }
            }

            contact = contactInput.getText().toString();
            initPassword = this.passwordInput.getText().toString();
            if (contact != null && contact.length() != 0) {
                if (resetWay == 1) {
                    if (!StringUtils.isEmail(contact)) {
                        int toastMsgRes = R.string.ddns_invalid_email;
                        showToast(getResources().getString(toastMsgRes), 0);
                        return;
                    }
                } else {
                    if (contact.length() != 11) {
                        int toastMsgRes = R.string.device_init_china_tips;
                        showToast(getResources().getString(toastMsgRes), 0);
                        return;
                    }
                }
            }
            showProgressDialog(getResources().getString(R.string.device_init_initializing), false);
            new InitDeviceThread().start();
        }
    }


    /**
     * Reads the device info, works out resetWay from byPwdResetWay and then sets it to 1 in every
     * case. It also decodes the serial number that the search callback compares against.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        deviceNetInfo = (DEVICE_NET_INFO_EX) getArguments().getSerializable("devicNetInfo");

        if (deviceNetInfo != null) {
            byte[] byPwdResetWay = ChannelMaskUtils.toBitArray(deviceNetInfo.byPwdResetWay);
            // Tests the second-to-last entry of the bit array: for five entries that is index 3.
            // Arrays of two or fewer entries give 0.
            if (byPwdResetWay.length >2 && byPwdResetWay[byPwdResetWay.length - 2] == 1) {
                resetWay = 1;
            } else {
                resetWay = 0;
            }

            //强制使用邮箱绑定
            resetWay = 1;
            serialNo = DeviceTypeUtils.bytesToString(deviceNetInfo.szSerialNo);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.device_init_layout_pad, container, false);
    }

    /**
     * Runs the blocking SDK calls off the main thread. It is also the callback for the fallback
     * search, and it reaches the UI only through messageHandler.
     */
    class InitDeviceThread extends Thread implements CB_fSearchDevicesCB {

        /**
         * Called for each device the fallback search finds. A device whose serial number,
         * upper-cased, equals serialNo replaces deviceNetInfo, so the by-IP retry uses its
         * address.
         */
        @Override
        public void invoke(DEVICE_NET_INFO_EX device) {
            String SN = DeviceTypeUtils.bytesToString(device.szSerialNo);
            LogHelper.i("nxw", "StartSearchDevices sn:" + SN + "", null);
            if (serialNo.equals(SN.toUpperCase())) {
                deviceNetInfo = device;
            }
        }

        @Override
        public void run() {

            // Without device info, failure is reported with -404 and no SDK call is made.
            if (deviceNetInfo != null) {

                // The request is built from the device's init status, reset way and MAC, the typed
                // password and a fixed user name. Each is copied as UTF-8 bytes into the request's
                // arrays.
                NET_IN_INIT_DEVICE_ACCOUNT in = new NET_IN_INIT_DEVICE_ACCOUNT();
                in.byInitStatus = deviceNetInfo.byInitStatus;
                in.byPwdResetWay = deviceNetInfo.byPwdResetWay;
                System.arraycopy(deviceNetInfo.szMac, 0, in.szMac, 0, deviceNetInfo.szMac.length);
                try {
                    System.arraycopy(initPassword.getBytes("UTF-8"), 0, in.szPwd, 0, initPassword.getBytes("UTF-8").length);
                    System.arraycopy("admin".getBytes("UTF-8"), 0, in.szUserName, 0, "admin".getBytes("UTF-8").length);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // An empty contact leaves both contact fields untouched; otherwise resetWay picks
                // the mail field or the phone field.
                if (contact.length() != 0) {
                    try {
                        //resetWay =1是绑定邮箱
                        if (resetWay == 1) {
                            System.arraycopy(contact.getBytes("UTF-8"), 0, in.szMail, 0, contact.getBytes("UTF-8").length);
                        } else {
                            System.arraycopy(contact.getBytes("UTF-8"), 0, in.szCellPhone, 0, contact.getBytes("UTF-8").length);
                        }

                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                // Up to three direct attempts, each with a timeout argument of 5000; the loop
                // stops at the first success.
                int initCount = 3;
                boolean bResult = false;
                NET_OUT_INIT_DEVICE_ACCOUNT out = new NET_OUT_INIT_DEVICE_ACCOUNT();
                for (int i = 0; i < initCount; i++) {
                    bResult = INetSDK.InitDevAccount(in, out, 5000, null);
                    LogHelper.i("nxw", "InitDevAccount:" + bResult + "initCount:" + i + "over", null);
                    if (bResult) {
                        break;
                    }
                }

                // After three failures it searches the network for 5 seconds so invoke can pick up
                // the device's current info, then stops the search and tries up to twice by IP.
                // The worst case is five timed SDK calls plus the 5 s sleep.
                if (!bResult) {
                    LogHelper.i("nxw", "StartSearchDevices again", null);
                    searchHandle = INetSDK.StartSearchDevices(this);
                    // sleep为了让搜设备这个过程持续一段时间
                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Stop is called only for a non-zero handle, and the field is cleared
                    // afterwards.
                    if (searchHandle != 0) {
                        LogHelper.i("nxw", "StartSearchDevices over", null);
                        INetSDK.StopSearchDevices(searchHandle);
                        searchHandle = 0;
                    }

                    initCount = 2;
                    for (int i = 0; i < initCount; i++) {
                        bResult = INetSDK.InitDevAccountByIP(in, out, 5000, null,
                                DeviceTypeUtils.bytesToString(deviceNetInfo.szIP));
                        LogHelper.i("nxw", "InitDevAccountByIP:" + bResult + " ip:" + DeviceTypeUtils.bytesToString(deviceNetInfo.szIP) + "initCount:" + i + "over", null);
                        if (bResult) {
                            break;
                        }
                    }
                }
                // Sends the outcome to the main thread: what 1 means success, and what 2 means
                // failure with the SDK's last error code as obj.
                if (bResult) {
                    messageHandler.obtainMessage(1).sendToTarget();
                } else {
                    Message msg = messageHandler.obtainMessage(2, INetSDK.GetLastError());
                    messageHandler.sendMessage(msg);
                }
            } else {
                Message msg = messageHandler.obtainMessage(2, -404);
                messageHandler.sendMessage(msg);
            }

        }
    }

    /**
     * Bound to the looper of the thread that creates the fragment, where it handles the worker's
     * results. Messages that arrive while the fragment is not visible are dropped before the
     * dialog is dismissed.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!isVisible()) {
                return;
            }
            dismissProgressDialog();
            switch (msg.what) {
                case 1: {//成功
                    // On success it moves to the cloud update step, passing the MAC, the password
                    // still in the field, the serial number and the three origin flags.
                    showToast(getResources().getString(R.string.device_init_succeed), 20000);

                    if (passwordInput.getEditableText() != null) {
                        try {
                            FragmentNavigator.showInitDeviceCloudUpdate(InitFragment_pad.this, new String(deviceNetInfo.szMac, "UTF-8").trim(), passwordInput.getEditableText().toString(), serialNo, getArguments().getBoolean("fromAlarmBox", false), getArguments().getBoolean("fromDoor", false), getArguments().getBoolean("isAP", false));
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
                case 2: {//失败
                    showToast(getResources().getString(R.string.device_init_failed), 0);
                }
                break;
            }

        }
    };

    /**
     * Keeps the soft keyboard hidden on entry and lets the window resize for it; it also copies
     * the isWifi argument.
     */
    @Override
    protected void initData() {
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        isWifi = getArguments().getBoolean("isWifi");

    }


        /**
         * Reacts to the host's confirm button. A go_confirm_action event whose
         * go_confirm_fragment_flag equals show_init_fragment_action, the action this fragment
         * posted in initView, triggers confirmInit. All events are first passed to the superclass.
         */
        @Override
        public void onMessageEvent(BaseEvent event) {
            super.onMessageEvent(event);
            if (event instanceof ActionEvent2){
                if ("go_confirm_action".equals(event.getAction())){
                    Bundle bundle = ((ActionEvent2) event).getBundle();
                    String fragmentFlag = bundle.getString("go_confirm_fragment_flag");
                    if ("show_init_fragment_action".equals(fragmentFlag)){
                        confirmInit();
                    }

                }
            }

        }
}
