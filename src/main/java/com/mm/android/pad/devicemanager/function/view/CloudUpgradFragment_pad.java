/*
 * Shows a cloud device's current and offered firmware and runs the upgrade, picking one of two
 * paths by device platform. Platform 2 sends upgradeDevice. On success, a Timer polls
 * queryUpgradeProgress every 2 seconds, and QueryProgressResult passes each report to
 * showUpgradeProgress. Other platforms call UpGradeModule.startUpgrade with the parsed build date
 * and then receive onPrgress and onError callbacks. Both paths send UI work through one Handler
 * using message 1 for progress, 2 for failure and 3 for success, and upgradeFinished mutes late
 * callbacks once success is shown. Optional "upgradeStatus" and "upgradePercent" arguments let the
 * page resume an upgrade that is already running.
 */
package com.mm.android.pad.devicemanager.function.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cloud.buss.upgrade.QueryUpgradeProgressTask;
import com.cloud.buss.upgrade.UpGradeModule;
import com.cloud.buss.upgrade.UpgradeDeviceTask;
import com.cloud.db.dao.DeviceDao;
import com.cloud.db.entity.DeviceEntity;
import com.cloud.params.DeviceVersion;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.cloud.util.DecodeUtils;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.mobilecommon.dialog.CommonAlertDialog;
import com.mm.android.mobilecommon.mvp.BaseMvpFragment;
import com.mm.android.mobilecommon.utils.NetworkUtils;
import com.mm.android.service.AppSession;
import com.mm.easy4IpApi.IAppListener;
import com.mm.logic.utility.DateUtils;

import java.io.UnsupportedEncodingException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 云设备升级
 */
public class CloudUpgradFragment_pad extends BaseMvpFragment implements
        QueryUpgradeProgressTask.QueryProgressListener,
        UpgradeDeviceTask.UpgradeDeviceListener,
        IAppListener {
    /**
     * Not passed in: initData fetches it from DeviceDao by the "devSN" serial for the current
     * account.
     */
    private DeviceEntity device;
    /**
     * Read from the "deviecVersion" argument key, spelled as it stands in the code.
     */
    private DeviceVersion version;
    private View rootView;
    private View progressPanel;
    private ProgressBar progressBar;
    private TextView progressText;
    /**
     * Set only by handler message 3. Once true, later progress and error callbacks are dropped, so
     * a late report cannot undo the success screen. startUpgrade clears it again.
     */
    private boolean upgradeFinished;
    /**
     * Checked by the timer task on each tick. stopQueryProgress clears it, so a tick that is
     * already running does no query even before cancel takes effect.
     */
    private boolean queryEnabled = true;
    /**
     * Together with lastStatus, this holds the last poll result shown. A poll is dropped when its
     * status matches and its percent is lower. Example: after "downloading" 40, a report of
     * "downloading" 35 is ignored, but "upgrading" 5 is shown because the status changed.
     */
    private int lastPercent = 0;
    private String lastStatus = "";
    /**
     * A new Timer is created each time UpgradeDeviceResult reports 20000.
     */
    private Timer queryTimer;

    //header
    private ImageView leftImage;
    private ImageView rightImage;
    private TextView titleText;

    private TextView currentVersionText;
    private TextView latestVersionText;
    private TextView descriptionText;
    private TextView upgradeButton;
    private ScrollView contentScroll;

    @Override
    protected void initView(View root) {
        this.rootView = root;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.cloud_device_update_pad, container, false);
    }

    @Override
    protected void initData() {
        Bundle bundle = getArguments();
        version = (DeviceVersion) bundle.getSerializable("deviecVersion");
        String sn = bundle.getString("devSN");
        AppSession session = AppSession.getInstance();
        // The device row is looked up by serial for the current account. Every later call on
        // device depends on this lookup finding a match.
        device = DeviceDao.getInstance(getActivity(), AppSession.getAccountService().getUsername(3))
                .getDeviceBySN(sn);
        initTitleBar();

        currentVersionText = (TextView) rootView.findViewById(R.id.current_version);
        latestVersionText = (TextView) rootView.findViewById(R.id.latest_version);
        descriptionText = (TextView) rootView.findViewById(R.id.upgrage_description);
        upgradeButton = (TextView) rootView.findViewById(R.id.upgrade);
        contentScroll = (ScrollView) rootView.findViewById(R.id.cloud_upgrade_content);

        progressPanel = rootView.findViewById(R.id.progress_panel);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressbar);
        progressText = (TextView) rootView.findViewById(R.id.progress_text);

        // Version texts are bound before the button listener and checkUpgradeStatus, which may
        // then show or hide the same views.
        bindVersionInfo();
        upgradeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A confirmation dialog comes first. Only its positive button calls startUpgrade;
                // cancel just dismisses it.
                new CommonAlertDialog.Builder(getActivity())
                        .setMessage(R.string.device_settings_cloud_upgrade_hints)
                        .setNegativeButton(R.string.common_cancel, new CommonAlertDialog.DialogClickListener() {
                            @Override
                            public void onClick(CommonAlertDialog dialog, int which) {
                                dialog.dismiss();
                            }
                        }).setPositiveButton(R.string.common_confirm, new CommonAlertDialog.DialogClickListener() {
                    @Override
                    public void onClick(CommonAlertDialog dialog, int which) {
                        startUpgrade();
                    }
                }).show();
            }
        });

        // This runs last because it needs the widgets and the device looked up above.
        checkUpgradeStatus();
    }

    /**
     * 检查内部升级状态，并进行对应处理
     */
    private void checkUpgradeStatus() {
        // The first status set maps "download", "upgrade" and "reboot" to onPrgress operations 1,
        // 2 and 3. Example: "upgrade" with "45" becomes onPrgress(2, 45), which posts message 1 at
        // 45%, while "reboot" becomes operation 3 and goes straight to the success screen.
        String status = getArguments().getString("upgradeStatus");
        String percent = getArguments().getString("upgradePercent");
        if (status != null) {
            if ("download".equals(status) || "upgrade".equals(status)
                    || "reboot".equals(status)) {
                startUpgrade();
                if (percent != null && !"".equals(percent)) {
                    // A percent that is not a number throws NumberFormatException here.
                    int p = Integer.valueOf(percent);
                    onPrgress("download".equals(status) ? 1 : "upgrade".equals(status) ? 2 : 3, p);
                }
            }

            // Only platform 2 devices go on to check the "downloading" and "upgrading" statuses.
            if (device.getDevPlatform() != 2) {
                return;
            }

            // This resumes an upgrade without sending a new request. The panel is shown, and
            // UpgradeDeviceResult(20000) starts polling as if the request had just succeeded.
            // Example: "downloading" with "30" posts message 1 at 30% until the first poll
            // replies.
            if ("downloading".equals(status) || "upgrading".equals(status)) {
                upgradeFinished = false;
                upgradeButton.setVisibility(View.GONE);
                progressPanel.setVisibility(View.VISIBLE);
                UpgradeDeviceResult(20000);
                if (percent != null && !"".equals(percent)) {
                    showUpgradeProgress("", status, percent);
                }
            }
        }
    }

    /**
     * 初始化顶部标题栏
     */
    private void initTitleBar() {
        leftImage = (ImageView) rootView.findViewById(R.id.title_left_image);
        leftImage.setBackgroundResource(R.drawable.title_btn_back);
        leftImage.setVisibility(View.VISIBLE);
        leftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });
        titleText = (TextView) rootView.findViewById(R.id.title_center);
        titleText.setText(R.string.device_settings_cloud_upgrade_title);
        rightImage = (ImageView) rootView.findViewById(R.id.title_right_image);
        // INVISIBLE rather than GONE keeps the right image's space in the title bar.
        rightImage.setVisibility(View.INVISIBLE);
    }

    /**
     * 绑定版本信息
     */
    private void bindVersionInfo() {
        // With no version, all three texts and the button keep their layout defaults.
        if (version != null) {
            currentVersionText.setText(version.getSWVersion());
            latestVersionText.setText(version.getUpgradeVersion());
            // This compares the build strings as text. It orders builds correctly only when both
            // use the same fixed-width form, such as the "yyyy-MM-dd HH:mm:ss" pattern parsed in
            // startUpgrade. A build equal to or newer than the offered one hides the upgrade
            // controls.
            if (version.getSoftBuild().compareTo(version.getUpgradeBuild()) >= 0) {
                descriptionText.setVisibility(View.GONE);
                upgradeButton.setVisibility(View.GONE);
                contentScroll.setVisibility(View.GONE);
                showToastRes(R.string.device_settings_cloud_upgrade_no_version, 0);
            } else {
                try {
                    // The description is decoded by DecodeUtils and read as UTF-8. Java requires
                    // every platform to support UTF-8, so the catch branch leaves the text empty
                    // only in theory.
                    byte[] descriptions = DecodeUtils.decode(version.getUpgradeDescription());
                    descriptionText.setText(new String(descriptions, "utf-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                upgradeButton.setVisibility(View.VISIBLE);
                contentScroll.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void initListener() {

    }

    @Override
    public void QueryProgressResult(int resultCode, String id, String status, String percent) {
        // Only result 20000 is handled. Other codes change nothing, and the timer keeps polling.
        if (resultCode == 20000) {
            // The empty branch is the drop case described at lastPercent. parseInt throws
            // NumberFormatException for a percent that is not a number.
            if (lastStatus.equals(status) && lastPercent > Integer.parseInt(percent)) {
            } else {
                showUpgradeProgress(id, status, percent);
                lastStatus = status;
                lastPercent = Integer.parseInt(percent);
            }
            // && binds tighter than ||, so polling stops on "upgrading" at "100" or on "idle" with
            // any percent.
            if (status.equals("upgrading") && percent.equals("100") || status.equals("idle")) {
                stopQueryProgress();
            }
        }
    }

    @Override
    public void UpgradeDeviceResult(int resultCode) {
        if (resultCode == 20000) {
            queryEnabled = true;
            queryTimer = new Timer();
            // The first query runs at once (delay 0) and then every 2000 ms on the Timer's own
            // thread. The fragment itself receives the results.
            queryTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    if (queryEnabled) {
                        UpGradeModule.instance().queryUpgradeProgress(CloudUpgradFragment_pad.this, device.getSN());
                    }
                }
            }, 0, 2000);
        } else {
            showToastRes(R.string.device_settings_cloud_upgrade_faild, 0);
            // Passing true restores the upgrade button and hides the progress panel.
            showProgressPanel(true);
        }
    }

    public void showUpgradeProgress(String id, String status, String percent) {
        if (upgradeFinished) {
            return;
        }
        String key = null;
        // A status outside these three leaves key null.
        switch (status) {
            case "downloading":
                key = getString(R.string.device_settings_cloud_upgrade_download) + percent + "%";
                break;
            case "upgrading":
                key = getString(R.string.device_settings_cloud_upgrade_upgrading) + percent + "%";
                break;
            case "idle":
                key = getString(R.string.device_settings_cloud_upgrade_complete);
                break;
        }

        // Success (message 3) needs "upgrading" or "idle" at exactly "100". Any other "idle"
        // report counts as failure (message 2), and the -123 it carries is not read by the
        // handler. Every remaining status posts progress with the parsed percent as arg2.
        if (status.equals("upgrading") && percent.equals("100") || status.equals("idle") && percent.equals("100")) {
            handler.sendEmptyMessage(3);
        } else if (status.equals("idle")) {
            Message hander = handler.obtainMessage(2, Integer.valueOf(-123));
            handler.sendMessage(hander);
        } else {
            LogHelper.d("upgrade", "onPrgress " + key, null);
            Message msg = handler.obtainMessage(1, 0, Integer.parseInt(percent), key);
            handler.sendMessage(msg);
        }
    }

    /**
     * true shows the upgrade button and hides the panel; false does the reverse.
     */
    public void showProgressPanel(boolean show) {
        if (show) {
            upgradeButton.setVisibility(View.VISIBLE);
            progressPanel.setVisibility(View.GONE);
        } else {
            upgradeButton.setVisibility(View.GONE);
            progressPanel.setVisibility(View.VISIBLE);
        }

    }

    /**
     * The network is checked before any view changes, so an offline tap only shows a toast.
     * upgradeFinished is reset so callbacks reach the UI again after an earlier success.
     */
    public void startUpgrade() {
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            showToastRes(R.string.common_network_exception, 0);
            return;
        }
        upgradeFinished = false;
        upgradeButton.setVisibility(View.GONE);
        progressPanel.setVisibility(View.VISIBLE);

        progressText.setText(getResources().getString(R.string.device_settings_cloud_upgrade_download));
        progressBar.setProgress(0);

        // On platform 2 the answer arrives in UpgradeDeviceResult. Other platforms report through
        // onPrgress and onError.
        if (device.getDevPlatform() == 2) {
            UpGradeModule.instance().upgradeDevice(this, device.getSN(), version.getUpgradeUrl());
        } else {
            // The offered build string is parsed with the pattern "yyyy-MM-dd HH:mm:ss" to give
            // the date passed to the module.
            UpGradeModule.instance().startUpgrade(device, DateUtils.parseDate(version.getUpgradeBuild(), "yyyy-MM-dd HH:mm:ss"), this);
        }
    }

    public void stopQueryProgress() {
        // The flag is cleared before the timer is cancelled. With no timer yet, only the flag
        // changes.
        queryEnabled = false;
        if (queryTimer != null) {
            queryTimer.cancel();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Polling stops with the fragment, so the timer thread issues no more queries after
        // destroy.
        stopQueryProgress();
    }

    @Override
    public void onError(int event, int error) {
        if (upgradeFinished) {
            return;
        }

        // The error code is sent as the message object, but case 2 does not read it.
        Message msg = handler.obtainMessage(2, Integer.valueOf(error));
        handler.sendMessage(msg);
    }

    @Override
    public void onPrgress(int operation, int percent) {
        if (upgradeFinished) {
            return;
        }

        String key = null;
        // Operations 1 and 2 show a percent, operation 3 shows an installing text and operation 4
        // a complete text.
        switch (operation) {
            case 1:
                key = getString(R.string.device_settings_cloud_upgrade_download) + percent + "%";
                break;
            case 2:
                key = getString(R.string.device_settings_cloud_upgrade_upgrading) + percent + "%";
                break;
            case 3:
                key = getString(R.string.device_settings_cloud_upgrade_installing);
                break;
            case 4:
                key = getString(R.string.device_settings_cloud_upgrade_complete);
                break;
        }

        // Success is operation 2 at 100 or any operation above 2, so 3 and 4 both end on the
        // success screen. Everything else posts progress with the operation as arg1 and the
        // percent as arg2.
        if (operation == 2 && percent == 100 || operation > 2) {
            handler.sendEmptyMessage(3);
            LogHelper.d("upgrade", "onUpgradeFinshed", null);
        } else {
            LogHelper.d("upgrade", "onPrgress " + key, null);
            Message msg = handler.obtainMessage(1, operation, percent, key);
            handler.sendMessage(msg);
        }
    }

    @Override
    public void onUpgradeFinshed() {

    }

    /**
     * A Handler built with no arguments binds to the looper of the thread that creates the
     * fragment. Timer-thread and module callbacks post here, so view changes run on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    String key = (String) msg.obj;
                    progressText.setText(key);
                    // arg2 carries the percent in both senders; arg1 is not read.
                    progressBar.setProgress(msg.arg2);
                    break;
                }

                case 2: {
                    // Failure restores the upgrade button and hides the panel so the user can try
                    // again.
                    upgradeButton.setVisibility(View.VISIBLE);
                    progressPanel.setVisibility(View.GONE);
                    showToastRes(R.string.device_settings_cloud_upgrade_faild, 0);
                }
                break;

                case 3: {
                    // The flag is set first so that queued progress or error messages cannot
                    // reopen the panel. The offered version is then shown as current, and the
                    // button stays hidden because the upgrade start already hid it.
                    upgradeFinished = true;
                    currentVersionText.setText(version.getUpgradeVersion());
                    contentScroll.setVisibility(View.GONE);
                    progressPanel.setVisibility(View.GONE);
                    showToastRes(R.string.device_settings_cloud_upgrade_success, 20000);
                }
                break;
            }
        }
    };
}
