/*
 * Shows a login form for a device-list account with a selectable service type, saves the name,
 * password and type to the "dss_config" preferences, and then fetches the account's devices on a
 * background thread. Each fetched device is added to DeviceManager unless its name or its IP and
 * port already exist there. The worker posts the result code to the main-thread handler as message
 * 100. The handler then stores the auto-login and logged-in flags, shows feedback, posts the
 * import and close events, and finishes the host when it is AddDeviceActivity_pad. A "back"
 * broadcast receiver and the progress dialog are released through cleanup, on back navigation or
 * on destroy.
 */
package com.mm.android.pad.devicemanager.adddeivce.importcloud.view;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import com.cloud.nosaas.oem.OEMMoudle;
import com.mm.android.direct.commonmodule.event.ActionEvent;
import com.mm.android.direct.commonmodule.widget.PasswordEditTextEasy4Ip;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.mobilecommon.mvp.BaseMvpFragment;
import com.mm.android.mobilecommon.widget.ClearPasswordEditText;
import com.mm.android.pad.devicemanager.adddeivce.view.AddDeviceActivity_pad;
import com.mm.buss.commonmodule.login.DeviceLoginManager;
import com.mm.data.DeviceInfo;
import com.mm.data.DeviceManager;
import com.mm.android.mobilecommon.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class DDNSManagerFragment_pad extends BaseMvpFragment {

    private Button loginButton;
    private ClearPasswordEditText usernameEdit;
    private PasswordEditTextEasy4Ip passwordEdit;
    private ImageView backImage;
    private View loginLayout;
    private View modifyLayout;

    private CheckBox autoLoginBox;
    private Spinner deviceSpinner;

    private TextView registerText;
    private Button editPasswordButton;
    private TextView loginErrorText;
    private TextView findPasswordText;
    private Button logoutButton;
    private TextView serviceText;
    private TextView modifyServiceText;
    private TextView modifyUsername;
    private TextView usernameLabel;
    private TableRow serverRow;

    private ProgressDialog progressDialog;

    /**
     * Loaded from preferences at start; after login() the password holds the trimmed text, encoded
     * for service types 1 and 2, and the worker uses it as is.
     */
    private String username;
    private String password;
    /**
     * Stored service code, one of 4, 0, 1 or 2, with 4 used when nothing is saved. It is persisted
     * under "ddnsType" and passed to getDeviceList. The list index that shows it depends on how
     * many service names exist.
     */
    private int serviceType;
    /**
     * Holds two entries when the OEM OS-version flag is "true" and four otherwise, so index 1
     * means service 1 in the short list but service 0 in the long one.
     */
    private String[] serviceNames;

    /**
     * Filled by the worker thread on each login run; it is cleared first, so only the latest fetch
     * is processed.
     */
    private List<DeviceInfo> devices = new ArrayList<DeviceInfo>();
    /**
     * The last started login thread; startLogin joins it before starting a new one, so no two runs
     * touch devices together.
     */
    private Thread worker;

    private DDNSManagerFragment_pad.BackReceiver backReceiver;

    /**
     * Results are dropped unless the fragment is visible, so a reply that arrives after leaving
     * writes no preferences and touches no views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (isVisible()) {
                switch (msg.what) {
                    case 100:
                        // 登录设备返回的结果
                        SharedPreferences mySharedPreferences = getActivity().getSharedPreferences("dss_config", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = mySharedPreferences.edit();

                        boolean autoLogin = autoLoginBox.isChecked();
                        // arg1 carries getDeviceList's return code; 0 means the list was fetched.
                        if (msg.arg1 == 0) {
                            editor.putBoolean("ddnsAutoLogin", autoLogin);
                            editor.putBoolean("ddnsLogined", true);
                            editor.commit();

                            new ActionEvent("import_cloud_device_action").post();
                            new ActionEvent("close_4level_page_action").post();
                            //如果返回个设备界面，需要把自己本身的界面关闭
                            if (getActivity() instanceof AddDeviceActivity_pad) {
                                getActivity().finish();
                            }
                        } else {
                            // Timeout text is the default for any code other than -1, 1 and 2; for
                            // such codes no flag is written and the error label is left as it was.
                            int strId = R.string.common_msg_request_timeout;
                            switch (msg.arg1) {
                                case -1: // login failed
                                    editor.putBoolean("ddnsAutoLogin", false);
                                    editor.putBoolean("ddnsLogined", false);
                                    strId = R.string.common_msg_request_timeout;
                                    break;
                                // An empty list still counts as a login: the flags are saved as on
                                // success, and further down the page closes as on success.
                                case 1: // empty list
                                    editor.putBoolean("ddnsAutoLogin", autoLogin);
                                    editor.putBoolean("ddnsLogined", true);
                                    strId = R.string.ddns_empty_dev;
                                    break;
                                case 2: // account or password error
                                    strId = R.string.common_msg_pwd_modify_login_error;
                                    editor.putBoolean("ddnsAutoLogin", false);
                                    editor.putBoolean("ddnsLogined", false);
                                    break;
                            }
                            editor.commit();
                            // Codes -1 and 1 report through a toast and hide the inline error;
                            // code 2 shows the inline account/password error instead of a toast.
                            if (msg.arg1 == -1 || msg.arg1 == 1) {
                                showToast(strId, 0);
                                loginErrorText.setVisibility(View.INVISIBLE);
                            } else if (msg.arg1 == 2) {
                                loginErrorText.setVisibility(View.VISIBLE);
                            }

                            // Only code 1 leaves strId at the empty-list text, so this branch runs
                            // just for an empty account.
                            if (strId == R.string.ddns_empty_dev) {
                                new ActionEvent("import_cloud_device_action").post();
                                new ActionEvent("close_4level_page_action").post();
                                //如果返回个设备界面，需要把自己本身的界面关闭
                                if (getActivity() instanceof AddDeviceActivity_pad) {
                                    getActivity().finish();
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
            }

        }
    };

    /**
     * Needs loadConfig to have run first, because it reads username and serviceType to fill the
     * fields and pick the selected service.
     */
    private void initViews(View view) {
        serviceText = (TextView) view.findViewById(R.id.ddns_service_text);
        serverRow = (TableRow) view.findViewById(R.id.ddns_server_row);
        serverRow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showServiceDialog();
            }
        });

        backImage = (ImageView) view.findViewById(R.id.title_left_image);
        backImage.setBackgroundResource(R.drawable.title_manage_back_btn);
        // The title back image stays hidden; leaving the page goes through the "back" broadcast
        // handled by BackReceiver.
        backImage.setVisibility(View.GONE);
        backImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        TextView textView = (TextView) view
                .findViewById(R.id.title_center);
        textView.setText(R.string.ddns_dev_ddns);

        loginLayout = view.findViewById(R.id.login_layout);

        usernameEdit = (ClearPasswordEditText) view
                .findViewById(R.id.ddns_username);
        usernameEdit.setNeedEye(false);
        usernameEdit.setText(username);

        passwordEdit = (PasswordEditTextEasy4Ip) view
                .findViewById(R.id.ddns_password);
        loginErrorText = (TextView) view.findViewById(R.id.ddns_login_error_tip);

        autoLoginBox = (CheckBox) view.findViewById(R.id.auto_login);

        findPasswordText = (TextView) view.findViewById(R.id.find_password);
        findPasswordText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openFindPassword();
            }
        });

        loginButton = (Button) view.findViewById(R.id.ddns_login);
        loginButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                login();
            }
        });

        registerText = (TextView) view.findViewById(R.id.ddns_register);
        registerText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openRegister();
            }
        });

        deviceSpinner = (Spinner) loginLayout.findViewById(R.id.spinner_device);
        // With the flag set, only two services are offered; otherwise four are.
        if (OEMMoudle.instance().getIsOSVersion().equals("true")) {
            serviceNames = new String[]{getString(R.string.ddns_p2p), getString(R.string.ddns_quick)};
        } else {
            serviceNames = new String[]{getString(R.string.ddns_p2p),
                    getString(R.string.ddns_easy4ip), getString(R.string.ddns_quick), getString(R.string.ddns_dahua)};
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_item, serviceNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        deviceSpinner.setAdapter(adapter);
        // Maps the stored code to a list index. For example, in the four-entry list code 1 becomes
        // 2, and in the two-entry list it becomes 1. Codes not matched keep index 0.
        int type = 0;
        if (OEMMoudle.instance().getIsOSVersion().equals("true")) {
            if (serviceType == 4) {
                type = 0;
            } else
                if (serviceType == 1) {
                type = 1;
            }
        } else {
            if (serviceType == 4) {
                type = 0;
            } else
                if (serviceType == 0) {
                type = 1;
            } else
                    if (serviceType == 1) {
                type = 2;
            } else
                        if (serviceType == 2) {
                type = 3;
            }
        }
        deviceSpinner.setSelection(type);
        serviceText.setText(serviceNames[type]);

        modifyLayout = view.findViewById(R.id.modify_layout);

        logoutButton = (Button) view.findViewById(R.id.login_out);
        logoutButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SharedPreferences mySharedPreferences = getActivity().getSharedPreferences("dss_config", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = mySharedPreferences.edit();
                editor.putBoolean("ddnsAutoLogin", false);
                editor.putBoolean("ddnsLogined", false);
                editor.commit();
                passwordEdit.setText("");
                showLoginView(true);
            }
        });
        editPasswordButton = (Button) view.findViewById(R.id.edit_password);
        editPasswordButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openEditPassword();
            }
        });
        // Types 0 and 4 have no edit-password action, so the button is hidden for them.
        if (serviceType == 0 || serviceType == 4) {
            editPasswordButton.setVisibility(View.GONE);
        }

        usernameLabel = (TextView) view.findViewById(R.id.ddns_username_text);

        updateServiceUi();

        // Starts on the login layout; initView may switch to the modify layout afterwards.
        showLoginView(false);

        modifyServiceText = (TextView) view.findViewById(R.id.modify_ddns_service_text);
        modifyUsername = (TextView) view.findViewById(R.id.modify_ddns_username);
        modifyUsername.setText(username);
        // Uses the same index as the spinner, so both layouts show the same service name.
        modifyServiceText.setText(serviceNames[type]);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ddns_manager_pad, container, false);
    }

    /**
     * The order matters: preferences load before the views are filled, and the receiver is
     * registered after. The argument key "accountManger" is read exactly as spelled.
     */
    @Override
    protected void initView(View view) {
        loadConfig();
        initViews(view);
        registerBackReceiver();
        boolean accountManage = false;
        if (getArguments() != null) {
            accountManage = getArguments().getBoolean("accountManger", false);
        }
        if (accountManage) {
            showModifyLayout();
        }
    }

    @Override
    protected void initPresenter() {

    }

    @Override
    protected void onDetachPresenter() {

    }

    /**
     * Shows the login form and hides the account-modify layout; logout uses this after clearing
     * the stored flags and the password field.
     */
    private void showLoginView(boolean clearDevice) {
        loginLayout.setVisibility(View.VISIBLE);
        modifyLayout.setVisibility(View.GONE);
    }

    /**
     * Interrupts and forgets a running login thread, releases the dialog and receiver, and then
     * pops this fragment off the back stack.
     */
    private void goBack() {
        if (worker != null && worker.isAlive()) {
            worker.interrupt();
            worker = null;
        }
        cleanup();
        getFragmentManager().popBackStack();
    }

    /**
     * Registered on the host activity, so it must be removed through unregisterBackReceiver, which
     * cleanup calls.
     */
    private void registerBackReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("back");
        backReceiver = new DDNSManagerFragment_pad.BackReceiver();
        getActivity().registerReceiver(backReceiver, filter);
    }

    private void unregisterBackReceiver() {
        // The null check and reset let cleanup run twice, from goBack and then onDestroy, without
        // a second unregister.
        if (backReceiver != null) {
            getActivity().unregisterReceiver(backReceiver);
            backReceiver = null;
        }
    }

    /**
     * Defaults are empty name and password and service type 4 when nothing has been stored yet.
     */
    private void loadConfig() {
        SharedPreferences mySharedPreferences = getActivity().getSharedPreferences("dss_config", Context.MODE_PRIVATE);
        username = mySharedPreferences.getString("ddnsName", "");
        password = mySharedPreferences.getString("ddnsPassword", "");
        serviceType = mySharedPreferences.getInt("ddnsType", 4);
    }

    /**
     * Types 0 and 4 use the plain user label, no hint, and dimmed, unclickable register and
     * find-password links. Types 1 and 2, and any other value, show the email hint and enable both
     * links.
     */
    private void updateServiceUi() {
        switch (serviceType) {
            case 0:
            case 4:
                usernameLabel.setText(getString(R.string.ddns_register_username_user));
                usernameEdit.setHint("");
                findPasswordText.setClickable(false);
                findPasswordText.setAlpha(0.3f);
                registerText.setClickable(false);
                registerText.setAlpha(0.3f);
                break;
            case 1:
            case 2:
            default:
                usernameLabel.setText(getString(R.string.ddns_register_username));
                usernameEdit.setHint("xxx@xxx.com");
                findPasswordText.setClickable(true);
                findPasswordText.setAlpha(1.0f);
                findPasswordText.setTextColor(getResources().getColor(R.color.text_normal_color));
                registerText.setClickable(true);
                registerText.setAlpha(1.0f);
                registerText.setTextColor(getResources().getColor(R.color.text_normal_color));
                break;
        }
    }

    /**
     * Preselects the dialog entry for the current type, then maps the picked index back to a type:
     * 0 to 4, 1 to 1 in a two-entry list or 0 otherwise, 2 to 1, and 3 to 2. The choice is only
     * kept in memory until login() saves it.
     */
    private void showServiceDialog() {
        int type = 0;
        if (serviceType == 4) {
            type = 0;
        } else
            if (serviceType == 0) {
            type = 1;
        } else
                if (serviceType == 1) {
            // with only two entries this service sits at index 1
            type = serviceNames.length == 2 ? 1 : 2;
        } else
                    if (serviceType == 2) {
            type = 3;
        }
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.ddns_device)
                .setSingleChoiceItems(serviceNames, type,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                if (which == 0) {
                                    serviceType = 4;
                                } else
                                    if (which == 1) {
                                    int length = serviceNames.length;
                                    if (length == 2) {
                                        serviceType = 1;
                                    } else {
                                        serviceType = 0;
                                    }
                                } else
                                        if (which == 2) {
                                    serviceType = 1;
                                } else
                                            if (which == 3) {
                                    serviceType = 2;
                                }
                                // Only the text label and link states change here; the spinner
                                // selection set in initViews is not touched.
                                serviceText.setText(serviceNames[which]);
                                updateServiceUi();
                                dialog.dismiss();
                            }
                        }).show();
    }

    /**
     * Type 1 opens the first site's register page; every other type opens the second site's.
     */
    private void openRegister() {
        String url = (serviceType == 1 ? "https://www.service-one.example/users/registerLink"
                : "https://www.service-two.example/users/registerLink");
        openUrl(url);
    }

    private void openFindPassword() {
        String url = (serviceType == 1 ? "https://www.service-one.example/users/getpass"
                : "https://www.service-two.example/users/getpass");
        openUrl(url);
    }

    private void openEditPassword() {
        String url = (serviceType == 1 ? "https://www.service-one.example"
                : "https://www.service-two.example");
        openUrl(url);
    }

    /**
     * If no activity can handle the VIEW intent, or starting it throws, an unknown-error toast is
     * shown instead of crashing.
     */
    private void openUrl(String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(intent);
        } catch (Exception e) {
            showToast(R.string.common_msg_unknow_error, 0);
        }
    }

    /**
     * An empty trimmed name sets an inline error, focuses the field and stops before anything is
     * saved.
     */
    private void login() {
        username = usernameEdit.getText().toString().trim();
        if (username.length() == 0) {
            usernameEdit.setError(getString(R.string.cloud_disk_account_null));
            usernameEdit.requestFocus();
            return;
        }

        password = passwordEdit.getText().toString().trim();
        // Only types 1 and 2 send an encoded password; types 0 and 4 send the trimmed text
        // unchanged.
        if (serviceType == 2 || serviceType == 1) {
            password = StringUtils.encodePassword(password);
        }
        // Credentials and type are committed before the attempt, so they stay saved even when the
        // login fails.
        SharedPreferences mySharedPreferences = getActivity().getSharedPreferences("dss_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mySharedPreferences.edit();
        editor.putString("ddnsName", username);
        editor.putString("ddnsPassword", password);
        editor.putInt("ddnsType", serviceType);
        editor.commit();

        startLogin();
    }

    /**
     * The dialog cannot be dismissed by the user; the worker dismisses it through a captured local
     * copy, so a later reassignment of progressDialog does not affect it.
     */
    private void startLogin() {
        progressDialog = ProgressDialog.show(getActivity(), getString(R.string.common_msg_title), getString(R.string.common_msg_wait));
        progressDialog.setCancelable(false);
        final ProgressDialog dialog = progressDialog;
        // Resource strings are read here on the main thread and captured for the worker, which
        // only uses them when adding devices.
        final String remoteChnNum = getString(R.string.remote_chn_num);
        final String funAlarmOut = getString(R.string.fun_alarm_out);

        // Blocks the caller until any previous login thread ends.
        waitWorker();

        worker = new Thread() {
            @Override
            public void run() {
                // 获取设备列表
                devices.clear();
                // Fills devices and returns the result code that the handler interprets: 0, -1, 1
                // or 2.
                int ret = DeviceLoginManager.getInstance().getDeviceList(username, password, serviceType, devices);
                for (DeviceInfo di : devices) {
                    // A device is added only when both its name and its IP and port string are
                    // new. For example, a device whose name already exists is skipped even if its
                    // address is new.
                    if (!DeviceManager.getInstance().isNameExists(di.getDeviceName(), 0)
                            && !DeviceManager.getInstance().isDeviceExists(di.getIp(), String.valueOf(di.getPort()), 0)) {
                        DeviceManager.getInstance().addDevice(di, remoteChnNum, funAlarmOut);
                    }
                }

                // The code is handed to the main thread as message 100, because the views and the
                // toast must be touched there.
                Message msg = new Message();
                msg.what = 100;
                msg.arg1 = ret;
                handler.sendMessage(msg);

                dialog.dismiss();
            }
        };
        worker.start();
    }

    private void showModifyLayout() {
        loginLayout.setVisibility(View.GONE);
        modifyLayout.setVisibility(View.VISIBLE);
    }

    /**
     * On interruption, the stack trace is printed and the worker reference is kept.
     */
    private void waitWorker() {
        if (worker != null) {
            try {
                worker.join();
                worker = null;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private void cleanup() {
        dismissProgress();
        unregisterBackReceiver();
    }

    /**
     * The reference is cleared only when the dialog was still showing.
     */
    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Any broadcast with action "back" closes the page through goBack, including an interrupt of a
     * running login.
     */
    private class BackReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("back")) {
                goBack();
            }
        }

    }

    /**
     * Clears the username error and both field focuses before the fragment pauses.
     */
    @Override
    public void onPause() {
        usernameEdit.setError(null);
        usernameEdit.clearFocus();
        passwordEdit.clearFocus();
        super.onPause();
    }

    /**
     * Releases the dialog and receiver again; if goBack already ran, the nulled references make
     * these calls do nothing.
     */
    @Override
    public void onDestroy() {
        cleanup();
        super.onDestroy();
    }
}
