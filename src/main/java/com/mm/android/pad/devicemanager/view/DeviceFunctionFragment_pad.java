/*
 * Builds the pad screen of actions for one device and shows or hides each action row to suit the
 * device the presenter holds. onCreateView inflates the layout once and runs initPresenter,
 * initView and initData in that order; initData gives the fragment arguments to the presenter,
 * lays out the rows, then asks for share info and the device version. A click either posts a
 * "device_manager_3page_action" ActionEvent whose Bundle names the next page by its flag key,
 * starts an activity, or calls the presenter; the presenter's answers return through the IView
 * callbacks below, which open follow-up pages or show toasts. Deletion splits on the device id:
 * ids of 1000000 and up go through the cloud unshare or unbind tasks, and lower ids go through
 * confirmDelete and removeDevice. Bus events and activity results reload the device and refresh
 * the rows or the share label.
 */
package com.mm.android.pad.devicemanager.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cloud.buss.task.UnBindDeviceTask;
import com.cloud.buss.task.UnShareConfigTask;
import com.cloud.db.dao.ChannelDao;
import com.cloud.db.dao.DeviceDao;
import com.cloud.db.entity.DeviceEntity;
import com.cloud.db.entity.SharedAccountEntity;
import com.cloud.nosaas.oem.OEMMoudle;
import com.cloud.params.DeviceVersion;
import com.company.NetSDK.ALARM_CONTROL;
import com.company.NetSDK.NET_CFG_ARMSCHEDULE_INFO;
import com.company.NetSDK.SDK_HARDDISK_STATE;
import com.company.NetSDK.TRIGGER_MODE_CONTROL;
import com.google.firebase.iid.FirebaseInstanceId;
import com.mm.Component.Login.LoginHandle;
import com.mm.Component.NameSolution.INameSolution;
import com.mm.data.AlarmItem;
import com.mm.data.AlarmBoxSource;
import com.mm.data.AlarmOutConfigManager;
import com.mm.data.AlarmOutChannel;
import com.mm.data.AlarmDataManager;
import com.mm.data.ChannelInfo;
import com.mm.data.ChannelManager;
import com.mm.data.DeviceInfo;
import com.mm.data.DeviceManager;
import com.mm.data.MessageManager;
import com.mm.android.base.devicemain.DeviceMainNavigator;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.alarm.boxmanager.AlarmBoxManager;
import com.mm.android.direct.cctv.devicemanager.contract.DeviceFunctionContract;
import com.mm.android.direct.cctv.devicemanager.presenter.DeviceFunctionPresenter;
import com.mm.android.direct.cctv.push.PushManager;
import com.mm.android.direct.cctv.push.PushMessageManager;
import com.mm.android.direct.cloud.devicemanager.VTOMotionActivity;
import com.mm.android.direct.commonmodule.event.ActionEvent;
import com.mm.android.direct.commonmodule.event.CommonSpinnerEvent;
import com.mm.android.direct.commonmodule.utility.ErrorMessages;
import com.mm.android.direct.door.eventmassage.DoorEventManager;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.mobilecommon.dialog.CommonAlertDialog;
import com.mm.android.mobilecommon.eventbus.event.BaseEvent;
import com.mm.android.mobilecommon.eventbus.event.RefreshDeviceEvent;
import com.mm.android.mobilecommon.exception.CloudStatusException;
import com.mm.android.mobilecommon.mvp.BaseMvpFragment;
import com.mm.android.mobilecommon.utils.SyncKeyUtils;
import com.mm.android.service.AppSession;
import com.mm.buss.commonmodule.login.DeviceLoginManager;
import com.mm.buss.commonmodule.push.PushConfigManager;
import com.mm.buss.remote.channel.ChannelNameQuery;
import com.mm.buss.module.device.DeviceStateInfo;
import com.mm.push.PushInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * T is the presenter contract type. Every use of mPresenter casts it back to
 * DeviceFunctionContract.IPresenter, so only the instance made in initPresenter has to fit that
 * contract. The fragment is itself the click listener for every row and the listener for
 * UnShareConfigTask results.
 */
public class DeviceFunctionFragment_pad<T extends DeviceFunctionContract.IPresenter> extends BaseMvpFragment<T>
        implements View.OnClickListener, UnShareConfigTask.OnShareConfigResultListener, DeviceFunctionContract.IView {
    /**
     * Kept across onCreateView calls so the view tree, presenter and listeners are built only once
     * for this fragment instance.
     */
    private View rootView;
    private TextView titleCenter;
    // 0 编辑
    private View editView;
    // 1 音量
    private View volumeView;
    // 2 关于门铃
    private View aboutVtoView;
    // 3 共享
    private View shareView;
    // 4 云端升级
    private View cloudUpgradeView;
    // 5 关于振铃器
    private View aboutRingView;
    // 6 云端时区
    private View cloudTimeZoneView;
    // 7 设置移动侦测
    private View cloudPirView;
    // 8 远程配置
    private View cloudRemoteConfigView;
    // 9 报警输出
    private View cloudAlarmOutView;
    // 10 SD卡管理
    private View cloudSdManagerView;
    // 11 报警主机时钟同步
    private View alarmboxTimeSetView;
    // 12 报警主机声音设置
    private View alarmboxSoundSetView;
    // 13 开启实时预览
    private View startPreviewView;
    // 14 分享UI显示文案
    private TextView shareValueView;
    // 15 云端升级View
    private TextView cloudUpgradeValueView;

    /**
     * Must run before initView and initData, because initData calls straight into mPresenter. The
     * presenter gets this fragment as its view, so the IView callbacks further down are where its
     * answers come back.
     */
    @Override
    protected void initPresenter() {
        // Unchecked cast: the concrete presenter is always a DeviceFunctionPresenter, whatever T
        // the caller declared.
        mPresenter = (T) new DeviceFunctionPresenter<T>(this);
    }

    /**
     * The order matters. The presenter needs the arguments before getDevice() can return anything,
     * and updateFunctionViews depends on that device. The two queries answer later through
     * onShareListResult or onBeSharedResult and through onDeviceVersionResult.
     */
    @Override
    protected void initData() {
        ((DeviceFunctionContract.IPresenter) this.mPresenter).initArguments(this.getArguments());
        // If the arguments held no usable device, this logs and returns, and the rows keep
        // whatever visibility the layout gives them.
        updateFunctionViews();
        ((DeviceFunctionContract.IPresenter) this.mPresenter).queryShareInfo();
        ((DeviceFunctionContract.IPresenter) this.mPresenter).queryDeviceVersion();
    }

    /**
     * Sets each row's visibility from the presenter's current device. It is run again after
     * reloadDevice, so each branch sets every row it is responsible for rather than relying on
     * earlier state. In the shared-device case it only disables and fades rows; it never
     * re-enables them.
     */
    protected void updateFunctionViews() {
        final DeviceInfo device = ((DeviceFunctionContract.IPresenter) mPresenter).getDevice();
        if (device == null) {
            LogHelper.d("blue", "presenter get device is null", null);
            return;
        }
        // The device id decides which data source is read. For example, id 42 takes this branch
        // and uses DeviceInfo's own name and strategy, while id 1000005 takes the else branch and
        // reads everything from getEntity(). The same 1000000 split is used again in onClick for
        // delete, edit and preview.
        if (device.getDeviceId() < 1000000) {
            this.startPreviewView.setVisibility(View.VISIBLE);
            this.titleCenter.setText(device.getDeviceName());

            this.volumeView.setVisibility(View.GONE);
            this.aboutVtoView.setVisibility(View.GONE);

            this.shareView.setVisibility(View.GONE);

            this.cloudUpgradeView.setVisibility(View.GONE);

            this.cloudTimeZoneView.setVisibility(View.GONE);
            this.cloudPirView.setVisibility(View.GONE);
            this.aboutRingView.setVisibility(View.GONE);

            // Strategies 1 and 2, which buildSnLabel labels DOOR and ALARM, lose remote config,
            // alarm out and SD management. Strategy 0 and any other value show alarm out and SD
            // management.
            if (device.getStrategy() == 1
                    || device.getStrategy() == 2) {
                this.cloudRemoteConfigView.setVisibility(View.GONE);
                this.cloudAlarmOutView.setVisibility(View.GONE);
                this.cloudSdManagerView.setVisibility(View.GONE);
            } else {
                // remote config is hidden on PadLite builds
                if ("Pad".equals("PadLite"))
                    this.cloudRemoteConfigView.setVisibility(View.GONE);
                else
                    this.cloudRemoteConfigView.setVisibility(View.VISIBLE);
                this.cloudAlarmOutView.setVisibility(View.VISIBLE);
                this.cloudSdManagerView.setVisibility(View.VISIBLE);
            }

            // 1.Add For AlarmBox .
            if (device.getStrategy() == 2) {
                this.alarmboxTimeSetView.setVisibility(View.VISIBLE);
                this.alarmboxSoundSetView.setVisibility(View.VISIBLE);
            } else {
                this.alarmboxTimeSetView.setVisibility(View.GONE);
                this.alarmboxSoundSetView.setVisibility(View.GONE);
            }
        } else {
            titleCenter.setText(device.getEntity().getDeviceName());
            // cloud_device is compared with the platform field and cloud_sensor with the type
            // field. Platform 2 with type 5 shows share, PIR and about-ring, and hides the volume
            // and about-VTO rows.
            if (device.getEntity().getDevPlatform() == cloud_device && device.getEntity().getDeviceType() == cloud_sensor) {
                shareView.setVisibility(View.VISIBLE);
                cloudPirView.setVisibility(View.VISIBLE);
                aboutRingView.setVisibility(View.VISIBLE);

                volumeView.setVisibility(View.GONE);
                aboutVtoView.setVisibility(View.GONE);
            } else if (device.getEntity().getDevPlatform() == cloud_device && device.getEntity().getDeviceType() == 6) {
                cloudPirView.setVisibility(View.GONE);
                aboutRingView.setVisibility(View.GONE);

                volumeView.setVisibility(View.VISIBLE);
                aboutVtoView.setVisibility(View.VISIBLE);
                shareView.setVisibility(View.GONE);
            } else {
                shareView.setVisibility(View.VISIBLE);
                cloudPirView.setVisibility(View.GONE);
                aboutRingView.setVisibility(View.GONE);

                volumeView.setVisibility(View.GONE);
                aboutVtoView.setVisibility(View.GONE);
            }

            // Type 6 hides preview and time zone, whatever its platform. The time-zone setting
            // made here is then overwritten by the platform check that follows.
            if (device.getEntity().getDeviceType() == 6) {
                cloudTimeZoneView.setVisibility(View.GONE);
                this.startPreviewView.setVisibility(View.GONE);
            } else {
                cloudTimeZoneView.setVisibility(View.VISIBLE);
                this.startPreviewView.setVisibility(View.VISIBLE);
            }

            // This block runs last for the time-zone row, so its result wins. For example, a type
            // 6 device on platform 2 has the row hidden above and then shown again here; any
            // platform-0 device ends with both upgrade and time zone hidden.
            if (device.getEntity().getDevPlatform() == 0) {
                cloudUpgradeView.setVisibility(View.GONE);
                cloudTimeZoneView.setVisibility(View.GONE);
            } else {
                cloudUpgradeView.setVisibility(View.VISIBLE);
                cloudTimeZoneView.setVisibility(View.VISIBLE);
            }

            // Cloud devices never show remote config, alarm out or SD management, whatever their
            // type or platform.
            cloudRemoteConfigView.setVisibility(View.GONE);
            cloudAlarmOutView.setVisibility(View.GONE);
            cloudSdManagerView.setVisibility(View.GONE);

            // 被共享的设备禁用编辑等功能
            if (device.getEntity().getIsShared() == 1) {
                // Shared devices (isShared == 1) get eight rows disabled and drawn at half
                // opacity, including rows already hidden above. Preview and delete stay active,
                // and onClick sends delete for shared devices to unshareDevice instead of
                // unbinding.
                editView.setEnabled(false);
                editView.setAlpha(0.5f);
                volumeView.setEnabled(false);
                volumeView.setAlpha(0.5f);
                aboutVtoView.setEnabled(false);
                aboutVtoView.setAlpha(0.5f);
                shareView.setEnabled(false);
                shareView.setAlpha(0.5f);
                cloudUpgradeView.setEnabled(false);
                cloudUpgradeView.setAlpha(0.5f);
                aboutRingView.setEnabled(false);
                aboutRingView.setAlpha(0.5f);
                cloudTimeZoneView.setEnabled(false);
                cloudTimeZoneView.setAlpha(0.5f);
                cloudPirView.setEnabled(false);
                cloudPirView.setAlpha(0.5f);
            }
        }

    }

    /**
     * Looks up every row, keeps the ones updateFunctionViews changes as fields, and points all
     * clicks at onClick. Both title images and the delete row end in the same onClick switch.
     */
    @Override
    protected void initView(View view) {
        ImageView leftImage = (ImageView) view.findViewById(R.id.title_left_image);
        leftImage.setBackgroundResource(R.drawable.title_btn_back);
        // Hidden, but still wired, so onClick pops the back stack if the image is ever shown.
        leftImage.setVisibility(View.GONE);
        leftImage.setOnClickListener(this);
        // The right title image and the delete row share one case in onClick, so either one starts
        // device deletion.
        ImageView rightImage = (ImageView) view.findViewById(R.id.title_right_image);
        rightImage.setBackgroundResource(R.drawable.hd_common_softkey_delete_selector);
        rightImage.setVisibility(View.VISIBLE);
        rightImage.setOnClickListener(this);
        this.titleCenter = (TextView) view.findViewById(R.id.title_center);
        this.editView = view.findViewById(R.id.device_function_edit);
        editView.setOnClickListener(this);
        this.volumeView = view.findViewById(R.id.device_function_volume);
        volumeView.setOnClickListener(this);
        this.aboutVtoView = view.findViewById(R.id.device_function_about_vto);
        aboutVtoView.setOnClickListener(this);
        this.shareView = view.findViewById(R.id.device_function_share);
        shareView.setOnClickListener(this);
        this.cloudUpgradeView = view.findViewById(R.id.device_function_cloud_upgrade);
        cloudUpgradeView.setOnClickListener(this);
        this.aboutRingView = view.findViewById(R.id.device_function_about_ring);
        aboutRingView.setOnClickListener(this);
        this.cloudTimeZoneView = view.findViewById(R.id.device_function_cloud_time_zone);
        cloudTimeZoneView.setOnClickListener(this);

        this.cloudPirView = view.findViewById(R.id.device_function_cloud_pir);
        cloudPirView.setOnClickListener(this);

        this.cloudRemoteConfigView = view.findViewById(R.id.device_function_cloud_remote_config);
        cloudRemoteConfigView.setOnClickListener(this);
        this.cloudAlarmOutView = view.findViewById(R.id.device_function_cloud_alarm_out);
        cloudAlarmOutView.setOnClickListener(this);

        this.cloudSdManagerView = view.findViewById(R.id.device_function_cloud_sd_manager);
        cloudSdManagerView.setOnClickListener(this);

        this.alarmboxTimeSetView = view.findViewById(R.id.device_function_alarmbox_time_set);
        alarmboxTimeSetView.setOnClickListener(this);
        this.alarmboxSoundSetView = view.findViewById(R.id.device_function_alarmbox_sound_set);
        alarmboxSoundSetView.setOnClickListener(this);

        this.startPreviewView = view.findViewById(R.id.device_function_start_preview);
        startPreviewView.setOnClickListener(this);

        // Kept local because nothing changes the delete row after setup; only its click matters.
        View deleteView = view.findViewById(R.id.device_function_delete);
        deleteView.setOnClickListener(this);

        // These two labels have no listeners. They only show text set by the share and version
        // callbacks and by share-count events.
        this.shareValueView = (TextView) view.findViewById(R.id.device_function_share_value);
        this.cloudUpgradeValueView = (TextView) view.findViewById(R.id.device_function_cloud_upgrade_value);
    }

    /**
     * mLoadFlag comes from the base class and is cleared on every call, including when the cached
     * view is reused.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mLoadFlag = false;
        // A View can have only one parent. Returning the cached view while it is still attached to
        // the old container would make the fragment manager's addView throw IllegalStateException,
        // so it is detached first.
        if (this.rootView != null) {
            ViewGroup parent = (ViewGroup) this.rootView.getParent();
            if (parent != null) {
                parent.removeView(this.rootView);
            }
        } else {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            this.rootView = inflater.inflate(R.layout.device_function_pad, container, false);
            initPresenter();
            initView(this.rootView);
            initData();
        }
        return this.rootView;
    }

    /**
     * Empty, with no super call, so all setup happens in onCreateView.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    }

    /**
     * The presenter is released before the base class tears down the fragment.
     */
    @Override
    public void onDestroy() {
        ((DeviceFunctionContract.IPresenter) mPresenter).release();
        super.onDestroy();
    }

    /**
     * Builds the key that confirmDelete passes to the device service when removing a synced
     * device. The strategy gives the name: 0 CCTV, 1 DOOR, 2 ALARM, and anything else keeps the
     * CCTV default. The channel number picks the format. For example, getIp "ABC" with strategy 1
     * and channel number 0 gives "ABC_DOOR"; the same device with channel number 3 and port 80
     * gives "ABC_80_DOOR". Channel numbers outside 0 to 5 leave the label empty. The label is then
     * combined with the account username by SyncKeyUtils.buildKey.
     */
    protected String buildSnLabel(DeviceInfo device) {
        String label = "";
        String name = "CCTV";
        switch (device.getStrategy()) {
            case 0:
                name = "CCTV";
                break;
            case 1:
                name = "DOOR";
                break;
            case 2:
                name = "ALARM";
                break;
        }
        switch (device.getChannelNo()) {
            case 0:
                label = device.getIp() + "_" + name;
                break;
            case 1:
                label = device.getIp() + "_" + name;
                break;
            case 2:
                label = device.getIp() + "_" + name;
                break;
            case 3:
                label = device.getIp() + "_" + device.getPort() + "_" + name;
                break;
            case 4:
                label = device.getIp() + "_" + name;
                break;
            case 5:
                label = device.getIp() + "_" + name;
                break;
        }
        return SyncKeyUtils.buildKey(AppSession.getAccountService().getUsername(3), label);
    }

    /**
     * Declared after their first use in updateFunctionViews, which Java allows for static fields.
     * They are compared with getDevPlatform() and getDeviceType() of a cloud DeviceEntity.
     */
    private static final int cloud_device = 2;
    private static final int cloud_sensor = 5;

    /**
     * Request codes 200 and 204 reload the device and redraw the rows. Request 201 updates the
     * share label from the returned count. Request 118 is a spinner result that applies the
     * alarm-box sound. Several codes are tested in turn, and the base class always sees the result
     * last.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // mPresenter is checked because a result can arrive before this fragment instance has
        // built its presenter.
        if ((requestCode == 200 || requestCode == 204) && mPresenter != null) {
            ((DeviceFunctionContract.IPresenter) this.mPresenter).reloadDevice();
            updateFunctionViews();
        }
        if (requestCode == 201 && data != null) {
            // A missing extra reads as 0 and clears the label, the same as an explicit zero.
            int num = data.getIntExtra("CurrentShareNum", 0);
            if (num > 0) {
                this.shareValueView.setText(R.string.device_function_share_has_share);
            } else {
                this.shareValueView.setText("");
            }
        }
        if (requestCode == 118) {
            if (resultCode == Activity.RESULT_OK) {
                int eventId = data.getIntExtra("eventId", 0);
                ArrayList<Integer> selectArray = data.getIntegerArrayListExtra("item_selected_ids");
                // Only the first selected index is used. Event id 154 is the id
                // onGetAlarmboxSoundResult gives to the sound spinner.
                int selectIndex = selectArray.get(0);
                switch (eventId) {
                    case 154:
                        ((DeviceFunctionContract.IPresenter) mPresenter).setAlarmboxSound(selectIndex);
                        break;
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Every click first posts the generic edit ActionEvent, including back and delete. The Intent
     * is created for every click but is used only by the PIR case.
     */
    @Override
    public void onClick(View v) {
        ActionEvent event = new ActionEvent("devicemanager_3page_edit_action");
        event.post();
        int viewId = v.getId();
        Intent intent = new Intent();
        switch (viewId) {
            case R.id.title_left_image:
                getFragmentManager().popBackStack();
                break;
            // Both delete controls fall through to here. A cloud id owned by this account is
            // unbound, a cloud id shared with this account has its share removed, and a local id
            // is deleted through confirmDelete.
            case R.id.title_right_image:
            case R.id.device_function_delete:
                // 2.Delete Device Action.
                DeviceInfo deviceInfo = ((DeviceFunctionContract.IPresenter) mPresenter).getDevice();
                if (deviceInfo != null) {
                    if (deviceInfo.getDeviceId() >= 1000000) {
                        if (deviceInfo.getEntity().getIsShared() == 1) {
                            unshareDevice(deviceInfo);
                        } else {
                            unbindCloudDevice(deviceInfo);
                        }
                    } else {
                        confirmDelete(deviceInfo);
                    }
                } else {
                    LogHelper.d("blue", "presenter get device is null", null);
                }
                break;
            // Cloud devices pass their whole DeviceEntity to the cloud edit page. Local devices
            // choose the detail page by strategy 0, 1 or 2, and any other strategy posts nothing.
            case R.id.device_function_edit:
                // 3.Edit Device Info.
                if (((DeviceFunctionContract.IPresenter) mPresenter).getDevice() != null) {
                    if (((DeviceFunctionContract.IPresenter) mPresenter).getDevice().getDeviceId() >= 1000000) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("device", ((DeviceFunctionContract.IPresenter) mPresenter).getDevice().getEntity());
                        bundle.putString("device_manager_3page_flag_key", "device_manager_cloud_device_edit_fragment_flag");
                        new ActionEvent("device_manager_3page_action", bundle).post();
                    } else {
                        if (((DeviceFunctionContract.IPresenter) mPresenter).getDevice().getStrategy() == 0) {
                            Bundle bundle = new Bundle();
                            bundle.putString("type", "edit");
                            bundle.putInt("id", ((DeviceFunctionContract.IPresenter) mPresenter).getDevice().getDeviceId());
                            bundle.putString("name", ((DeviceFunctionContract.IPresenter) mPresenter).getDevice().getDeviceName());
                            bundle.putString("from", "deviceFunction");
                            bundle.putString("device_manager_3page_flag_key", "device_manager_cctv_detail_fragment_flag");
                            new ActionEvent("device_manager_3page_action", bundle).post();
                        } else if (((DeviceFunctionContract.IPresenter) mPresenter).getDevice().getStrategy() == 1) {
                            Bundle bundle = new Bundle();
                            bundle.putString("type", "edit");
                            bundle.putInt("id", ((DeviceFunctionContract.IPresenter) mPresenter).getDevice().getDeviceId());
                            bundle.putString("name", ((DeviceFunctionContract.IPresenter) mPresenter).getDevice().getDeviceName());
                            bundle.putString("from", "deviceFunction");
                            bundle.putString("device_manager_3page_flag_key", "device_manager_door_detail_fragment_flag");
                            new ActionEvent("device_manager_3page_action", bundle).post();
                        } else if (((DeviceFunctionContract.IPresenter) mPresenter).getDevice().getStrategy() == 2) {
                            Bundle bundle = new Bundle();
                            bundle.putString("name", ((DeviceFunctionContract.IPresenter) mPresenter).getDevice().getDeviceName());
                            bundle.putString("sn", ((DeviceFunctionContract.IPresenter) mPresenter).getDevice().getIp());
                            bundle.putInt("id", ((DeviceFunctionContract.IPresenter) mPresenter).getDevice().getDeviceId());
                            // The alarm-box page receives the channel number as an int under
                            // "type" and action 0. The CCTV and door pages receive "type" as the
                            // string "edit" instead.
                            bundle.putInt("type", ((DeviceFunctionContract.IPresenter) mPresenter).getDevice().getChannelNo());
                            bundle.putInt("action", 0);
                            bundle.putString("from", "deviceFunction");
                            bundle.putString("device_manager_3page_flag_key", "device_manager_alarm_detail_fragment_flag");
                            new ActionEvent("device_manager_3page_action", bundle).post();
                        }
                    }
                } else {
                    LogHelper.d("blue", "presenter get device is null", null);
                }
                break;
            case R.id.device_function_cloud_time_zone:
                // 4.1 云端设备时区选择.
                if (((DeviceFunctionContract.IPresenter) mPresenter).getDevice() != null) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("deviceEntity", ((DeviceFunctionContract.IPresenter) mPresenter).getDevice().getEntity());
                    // The fixed type 1 goes with the entity to the cloud time-zone page.
                    bundle.putInt("type", 1);
                    bundle.putString("device_manager_3page_flag_key", "device_manager_cloud_device_timezone_fragment_flag");
                    new ActionEvent("device_manager_3page_action", bundle).post();
                } else {
                    LogHelper.d("blue", "presenter get device is null", null);
                }
                break;
            case R.id.device_function_volume:
                //4.2 填充设置音量大小UI.
                Bundle volumeBundle = new Bundle();
                // The serial sent is getIp(), the same value startCloudPreview sends as "deviceSN"
                // and the PIR case sends as "sn".
                volumeBundle.putString("devSN", ((DeviceFunctionContract.IPresenter) mPresenter).getDevice().getIp());
                volumeBundle.putString("device_manager_3page_flag_key", "device_manager_cloud_device_ring_volume_config_fragment_flag");
                new ActionEvent("device_manager_3page_action", volumeBundle).post();
                break;
            case R.id.device_function_about_vto:
                //8. 填充关于门铃
                Bundle doorbellBundle = new Bundle();
                // Same page mechanism as volume, with a different flag key to choose the
                // about-doorbell page.
                doorbellBundle.putString("devSN", ((DeviceFunctionContract.IPresenter) mPresenter).getDevice().getIp());
                doorbellBundle.putString("device_manager_3page_flag_key", "device_manager_cloud_device_ring_about_doorbell_fragment_flag");
                new ActionEvent("device_manager_3page_action", doorbellBundle).post();
                break;
            case R.id.device_function_about_ring:
                //关于振铃器.
                Bundle ringBundle = new Bundle();
                // Unlike the volume and doorbell pages, the about-ring page gets the whole
                // DeviceEntity rather than a serial string.
                ringBundle.putSerializable("deviceEntity", ((DeviceFunctionContract.IPresenter) mPresenter).getDevice().getEntity());
                ringBundle.putString("device_manager_3page_flag_key", "device_manager_cloud_device_about_ring_fragment_flag");
                new ActionEvent("device_manager_3page_action", ringBundle).post();
                break;
            case R.id.device_function_cloud_pir:

                // Add Intent For Motion.
                if (((DeviceFunctionContract.IPresenter) mPresenter).getDevice() != null) {
                    // PIR settings open VTOMotionActivity directly with an Intent, not through the
                    // 3page ActionEvent used by the other rows.
                    intent.putExtra("sn", ((DeviceFunctionContract.IPresenter) mPresenter).getDevice().getIp());
                    intent.setClass(getActivity(), VTOMotionActivity.class);
                    startActivity(intent);
                } else {
                    LogHelper.d("blue", "presenter get device is null", null);
                }
                break;
            case R.id.device_function_share:
                // 6.共享详情.
                if (((DeviceFunctionContract.IPresenter) mPresenter).getDevice() != null) {
                    Bundle bundle = new Bundle();
                    // The whole DeviceInfo is serialized here, not just its entity, so the share
                    // list page gets both the local and the cloud fields.
                    bundle.putSerializable("shareDevice", ((DeviceFunctionContract.IPresenter) mPresenter).getDevice());
                    bundle.putString("device_manager_3page_flag_key",
                            "device_manager_cloud_device_share_list_fragment_flag");
                    new ActionEvent("device_manager_3page_action", bundle).post();
                } else {
                    LogHelper.d("blue", "presenter get device is null", null);
                }
                break;
            // No page opens here. The presenter's answer comes back through onUpgradeResult, which
            // posts the upgrade page only when it receives a Bundle.
            case R.id.device_function_cloud_upgrade:
                // 7.设备升级
                ((DeviceFunctionContract.IPresenter) mPresenter).upgradeDevice();

                break;
            case R.id.device_function_cloud_remote_config:
                // 远程配置.
                if (((DeviceFunctionContract.IPresenter) mPresenter).getDevice() != null) {
                    // A device without config permission gets a toast and nothing else. The return
                    // leaves onClick just as break would, since nothing follows the switch.
                    if (DeviceManager.getInstance().hasNoConfigPermission(((DeviceFunctionContract.IPresenter) mPresenter).getDevice())) {
                        showToast(R.string.common_msg_no_permission, 0);
                        return;
                    }
                    Bundle remoteConfigBundle = new Bundle();
                    remoteConfigBundle.putInt("id", ((DeviceFunctionContract.IPresenter) mPresenter).getDevice().getDeviceId());
                    remoteConfigBundle.putString("device_manager_3page_flag_key",
                            "device_manager_teleconfig_fragment_flag");
                    new ActionEvent("device_manager_3page_action", remoteConfigBundle).post();
                } else {
                    LogHelper.d("blue", "presenter get device is null", null);
                }
                break;
            // The fragment does no work here. Opening the alarm-out page is left to
            // onQueryAlarmOutModeResult and onQueryAlarmOutStateResult.
            case R.id.device_function_cloud_alarm_out:
                // 获取报警输出
                ((DeviceFunctionContract.IPresenter) mPresenter).queryAlarmOut();
                break;
            case R.id.device_function_cloud_sd_manager:
                // sd卡管理
                ((DeviceFunctionContract.IPresenter) mPresenter).queryDiskInfo();
                break;
            case R.id.device_function_alarmbox_time_set:
                // 报警主机校时
                ((DeviceFunctionContract.IPresenter) mPresenter).queryAlarmboxTime();
                break;
            case R.id.device_function_alarmbox_sound_set:
                // 报警主机声音设置
                ((DeviceFunctionContract.IPresenter) mPresenter).queryAlarmboxSound();
                break;
            // Preview follows the same 1000000 id split: cloud devices navigate straight away, and
            // local devices need a device login first.
            case R.id.device_function_start_preview:
                // 13.开启实时预览.
                if (((DeviceFunctionContract.IPresenter) mPresenter).getDevice() != null) {
                    if (((DeviceFunctionContract.IPresenter) mPresenter).getDevice().getDeviceId() >= 1000000) {
                        startCloudPreview(((DeviceFunctionContract.IPresenter) mPresenter).getDevice());
                    } else {
                        loginAndOpenDevice(((DeviceFunctionContract.IPresenter) mPresenter).getDevice());
                    }
                } else {
                    LogHelper.d("blue", "presenter get device is null", null);
                }
                break;
        }
    }

    /**
     * The entity type 5 marks the bundle as a door preview. The navigator target comes from the
     * strategy: 2 (only when the device is an AlarmBoxSource), 1, or 0. Any other combination
     * navigates nowhere.
     */
    protected void startCloudPreview(DeviceInfo device) {
        Bundle startBundle = new Bundle();
        if (device.getEntity().getDeviceType() == 5) {
            startBundle.putString("DeviceType", "Door");
        }
        startBundle.putString("previewType", "cloud");
        startBundle.putString("deviceSN", device.getIp());
        if (device.getStrategy() == 2 && device instanceof AlarmBoxSource) {
            DeviceMainNavigator.navigate(DeviceMainNavigator.DeviceAction.alarmbox, startBundle);
        } else if (device.getStrategy() == 1) {
            DeviceMainNavigator.navigate(DeviceMainNavigator.DeviceAction.door, startBundle);
        } else if (device.getStrategy() == 0) {
            DeviceMainNavigator.navigate(DeviceMainNavigator.DeviceAction.preivew, startBundle);
        }
    }

    /**
     * The base class handles the event first. A share-size action updates the share label as
     * activity request 201 does. Local or cloud device-info changes reload the device and redraw
     * the rows, as requests 200 and 204 do.
     */
    @Override
    public void onMessageEvent(BaseEvent event) {
        super.onMessageEvent(event);
        if (event instanceof ActionEvent) {
            if ("modify_sharelist_size_action".equals(event.getAction())) {
                int num = ((ActionEvent) event).getBundle().getInt("CurrentShareNum", 0);
                if (num > 0) {
                    this.shareValueView.setText(R.string.device_function_share_has_share);
                } else {
                    this.shareValueView.setText("");
                }
            } else if ("modify_local_device_info_action".equals(event.getAction())
                    || "modify_cloud_device_info_action".equals(event.getAction())) {
                if (mPresenter != null) {
                    ((DeviceFunctionContract.IPresenter) this.mPresenter).reloadDevice();
                    updateFunctionViews();
                }
            }
        }
        // 3.Alarmbox SoundSet.
        if (event instanceof CommonSpinnerEvent) {
            Bundle bundle = ((CommonSpinnerEvent) event).getBundle();
            DeviceInfo deviceInfo = (DeviceInfo) bundle.getSerializable("Device");

            int eventId = bundle.getInt("eventId", 0);
            if (eventId == 154
                    && deviceInfo != null && deviceInfo.getDeviceId() == ((DeviceFunctionContract.IPresenter) mPresenter).getDevice().getDeviceId()) {
                LogHelper.d("blue", "go setAlarmboxSoundInfo", null);
                ArrayList<Integer> selectArray = bundle.getIntegerArrayList("item_selected_ids");
                // Same rule as in onActivityResult: only the first selected position is sent to
                // setAlarmboxSound.
                int selectIndex = selectArray.get(0);
                ((DeviceFunctionContract.IPresenter) this.mPresenter).setAlarmboxSound(selectIndex);
            }
        }
    }

    /**
     * Asks for confirmation, then unbinds by SN through UnBindDeviceTask. Only return code 20000
     * counts as success; any other code dismisses the dialog and shows the delete error. On
     * success with a non-empty account token, the device row, its channels and its push messages
     * are removed for that user and a cloud-delete event is posted. The fragment then leaves the
     * back stack, whether or not a token was present.
     */
    protected void unbindCloudDevice(final DeviceInfo device) {
        new CommonAlertDialog.Builder(getActivity())
                .setMessage(R.string.device_delete_push_cancel)
                .setCancelable(false)
                .setNegativeButton(R.string.common_cancel, null).setPositiveButton(R.string.common_title_del,
                new CommonAlertDialog.DialogClickListener() {
                    @Override
                    public void onClick(CommonAlertDialog dialog, int which) {
                        // The progress dialog stays up until the task's callback dismisses it on
                        // either outcome.
                        showProgressDialog(R.string.common_msg_wait, false);
                        new UnBindDeviceTask(device.getEntity().getSN(),
                                new UnBindDeviceTask.OnUnBindDeviceResultListener() {
                                    @Override
                                    public void onUnBindDeviceResult(int returnCode) {
                                        if (returnCode != 20000) {
                                            dismissProgressDialog();
                                            showToast(R.string.cloud_delete_device_error, 0);
                                        } else {

                                            // Local cleanup needs the token-bearing account; with
                                            // an empty token, only the dialog and the back stack
                                            // are handled.
                                            if (!TextUtils.isEmpty(AppSession.getAccountService().getToken())) {
                                                String userName = AppSession.getAccountService().getUsername(3);
                                                DeviceDao
                                                        .getInstance(getActivity(),
                                                                userName)
                                                        .deleteById(
                                                                device.getEntity()
                                                                        .getId());
                                                ActionEvent event = new ActionEvent("delete_cloud_device_action");
                                                event.post();
                                                ChannelDao
                                                        .getInstance(getActivity(),
                                                                userName)
                                                        .deleteBySn(device.getEntity().getSN());
                                                PushMessageManager.getInstance(getActivity()).removeByDeviceId(device.getDeviceId
                                                        ());
                                                // The device login and push reset run only when
                                                // MessageManager still holds messages for this
                                                // device id.
                                                if (MessageManager.getInstance().hasMessages(device.getDeviceId())) {
                                                    MessageManager.getInstance().clear(device.getDeviceId());
                                                    // Device login blocks, so it runs on its own thread.
                                                    // The fragment pops the back stack without waiting
                                                    // for it.
                                                    new Thread() {
                                                        public void run() {
                                                            String deviceToken = FirebaseInstanceId.getInstance().getToken();
                                                            LoginHandle loginHandle = DeviceLoginManager
                                                                    .getInstance()
                                                                    .login(device);
                                                            PushInfo pushSet = new PushInfo();
                                                            // Only the token field is filled before the config
                                                            // is sent, and it is sent over the handle just
                                                            // obtained.
                                                            pushSet.token = deviceToken;
                                                            PushConfigManager.getInstance().setPushConfig(loginHandle
                                                                    .handle, pushSet);
                                                            DeviceLoginManager.getInstance().deleteDevice(device.getDeviceId());
                                                        }
                                                    }.start();
                                                }
                                            }
                                            dismissProgressDialog();
                                            getFragmentManager().popBackStack();
                                        }
                                    }
                                }).execute(new String[]{""});
                    }
                }).show();
    }

    /**
     * The single entity is wrapped in a list because UnShareConfigTask takes a batch. The result
     * arrives in onShareConfigResult, since this fragment is the listener.
     */
    protected void unshareDevice(final DeviceInfo device) {
        showProgressDialog(R.string.common_msg_wait, false);
        List<DeviceEntity> deviceArray = new ArrayList<DeviceEntity>();
        deviceArray.add(device.getEntity());
        new UnShareConfigTask(AppSession.getAccountService()
                .getUsername(3), deviceArray, this).execute();
    }

    @Override
    public void onShareConfigResult(int returnCode) {
        // The wait dialog is dismissed first, so both success and failure leave it closed.
        dismissProgressDialog();
        // As with unbinding, 20000 is the only success code. The row deleted is the presenter's
        // current device, which is the one onClick passed to unshareDevice.
        if (returnCode == 20000) {
            String userName = AppSession.getAccountService().getUsername(3);
            DeviceDao.getInstance(getActivity(), userName)
                    .deleteById(((DeviceFunctionContract.IPresenter) mPresenter).getDevice().getEntity().getId());
            ActionEvent event = new ActionEvent("delete_cloud_device_action");
            event.post();
            getFragmentManager().popBackStack();
        } else {
            showToast(R.string.play_module_delete_failed, 0);
        }
    }

    /**
     * After confirmation, a device with cloud sync flag 1 is first deleted from the sync service
     * when the module needs synchronization and an account token exists. The local removal happens
     * only if that call returns true. Otherwise the local device is removed at once, without a
     * cloud step.
     */
    protected void confirmDelete(final DeviceInfo device) {
        new CommonAlertDialog.Builder(getActivity())
                .setMessage(R.string.device_delete_push_cancel)
                .setCancelable(false)
                .setPositiveButton(R.string.common_title_del, new CommonAlertDialog.DialogClickListener() {
                    @Override
                    public void onClick(CommonAlertDialog dialog1, int which) {
                        // 判断是否登录
                        String sessionId = AppSession.getAccountService().getToken();
                        if (device.getCloudSyncFlag() == 1 && OEMMoudle.instance().isNeedSynchronize() && !TextUtils.isEmpty(sessionId)) {
                            showProgressDialog(R.string.common_msg_wait, false);
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // A blocking call with 15000 as its timeout argument, so
                                        // it runs on a worker thread with the wait dialog showing.
                                        final boolean isDelete = AppSession
                                                .getDeviceService()
                                                .deleteDevice(buildSnLabel(device), 15000);
                                        LogHelper.d("blue", " delete result = "
                                                + isDelete, null);
                                        // The outcome is passed back to the UI thread because
                                        // toasts, dialogs and removeDevice's event posting are
                                        // started from there.
                                        getActivity()
                                                .runOnUiThread(
                                                        new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                if (isDelete) {
                                                                    removeDevice(device);
                                                                } else {
                                                                    showToast(R.string.play_module_delete_failed, 0);
                                                                }
                                                                dismissProgressDialog();
                                                            }
                                                        });
                                    } catch (CloudStatusException e) {
                                        e.printStackTrace();
                                        getActivity()
                                                .runOnUiThread(
                                                        new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                showToast(R.string.play_module_delete_failed, 0);
                                                                dismissProgressDialog();
                                                            }
                                                        });
                                    }
                                }
                            }).start();
                        } else {
                            removeDevice(device);
                        }
                    }
                }).setNegativeButton(R.string.common_cancel, new CommonAlertDialog.DialogClickListener() {
            @Override
            public void onClick(CommonAlertDialog dialog, int which) {
                // Nothing.
            }
        }).show();
    }

    /**
     * Removes a local device on a background thread. Both paths remove the device, post the
     * local-delete event, drop its channels and messages, and clear the per-strategy stores: push
     * messages for 0, door events for 1, and alarm data plus messages by serial for 2. Only a
     * device that still has messages is logged in to reset its push registration, and there the
     * login record is deleted last.
     */
    protected void removeDevice(final DeviceInfo device) {
        if (MessageManager.getInstance().hasMessages(device.getDeviceId())) {
            new Thread() {
                public void run() {
                    DeviceManager.getInstance().removeDevice(device.getDeviceId());
                    ActionEvent event = new ActionEvent("delete_local_device_action");
                    event.post();
                    String deviceToken = FirebaseInstanceId.getInstance().getToken();
                    LoginHandle loginHandle = DeviceLoginManager.getInstance()
                            .login(device);
                    // Alarm boxes get a subscribe call instead of a push config. The topic comes
                    // from the package name, so a package "a.b.c" gives "a_b_c_alarmbox", sent
                    // with 1000L and an empty map.
                    if (device.getStrategy() == 2) {
                        PushManager.getInstance().subscribe(loginHandle.handle, deviceToken,
                                getActivity().getPackageName().replace(".", "_") + "_alarmbox",
                                1000L,
                                new HashMap<String, ArrayList<Integer>>(),
                                device.getUuid(),
                                device.getDeviceName(),
                                2);
                    } else {
                        PushInfo pushSet = new PushInfo();
                        pushSet.token = deviceToken;
                        PushConfigManager.getInstance().setPushConfig(loginHandle.handle, pushSet);
                    }
                    ChannelManager.getInstance().removeChannels(device.getDeviceId());
                    MessageManager.getInstance().clear(device.getDeviceId());
                    if (device.getStrategy() == 0) {
                        PushMessageManager.getInstance(getActivity())
                                .removeByDeviceId(device.getDeviceId());
                    } else if (device.getStrategy() == 1) {
                        DoorEventManager.getInstance().deleteByDeviceId(getActivity(), device.getDeviceId());
                    } else if (device.getStrategy() == 2) {
                        AlarmDataManager.getInstance().removeBySn(device.getIp());
                        MessageManager.getInstance().clearBySn(device.getIp());
                    }
                    DeviceLoginManager.getInstance().deleteDevice(device.getDeviceId());
                }
            }.start();
        } else {
            new Thread() {
                public void run() {
                    DeviceManager.getInstance().removeDevice(device.getDeviceId());
                    ActionEvent event = new ActionEvent("delete_local_device_action");
                    event.post();
                    INameSolution.instance().deletePreLoginDevice(String.valueOf(device.getDeviceId()));
                    DeviceLoginManager.getInstance().deleteDevice(device.getDeviceId());
                    ChannelManager.getInstance().removeChannels(device.getDeviceId());
                    MessageManager.getInstance().clear(device.getDeviceId());
                    if (device.getStrategy() == 0) {
                        PushMessageManager.getInstance(getActivity())
                                .removeByDeviceId(device.getDeviceId());
                    } else if (device.getStrategy() == 1) {
                        DoorEventManager.getInstance().deleteByDeviceId(getActivity(), device.getDeviceId());
                    } else if (device.getStrategy() == 2) {
                        AlarmDataManager.getInstance().removeBySn(device.getIp());
                        MessageManager.getInstance().clearBySn(device.getIp());
                    }
                }
            }.start();
        }
    }

    /**
     * Shows a wait dialog and logs in on a worker thread. A zero handle means failure: the dialog
     * is dismissed and an error is chosen from errorCode on the UI thread. A non-zero handle opens
     * the page that suits the strategy. Strategies other than 0, 1 and 2 with a good handle
     * navigate nowhere but still dismiss the dialog.
     */
    protected void loginAndOpenDevice(final DeviceInfo device) {
        showProgressDialog(R.string.common_msg_wait, false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final LoginHandle handle = DeviceLoginManager.getInstance().login(device);
                // On failure, errorCode and leftLogTimes describe what went wrong; the handle
                // itself is unused.
                if (handle.handle == 0L) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgressDialog();
                            switch (handle.errorCode) {
                                case -2147483548:
                                case -2147483547:
                                case -2147483531:
                                case 201:
                                case 202:
                                case 217: {
                                    // The remaining-attempts message appears only for 1 to 5
                                    // attempts left. For example, 3 fills both format slots with
                                    // 3, while 0 or 6 falls back to the plain error text for the
                                    // code.
                                    if (handle.leftLogTimes > 0
                                            && handle.leftLogTimes <= 5) {
                                        String message = String
                                                .format(getResources()
                                                                .getString(R.string.device_add_login_error_count),
                                                        handle.leftLogTimes,
                                                        handle.leftLogTimes);
                                        new CommonAlertDialog.Builder(
                                                getActivity())
                                                .setMessage(message)
                                                .setNegativeButton(R.string.device_add_kown_tag,
                                                        new CommonAlertDialog.DialogClickListener() {
                                                            @Override
                                                            public void onClick(
                                                                    CommonAlertDialog dialog,
                                                                    int which) {
                                                                dialog.dismiss();
                                                            }
                                                        })
                                                .setCancelable(false).show();
                                    } else {
                                        new CommonAlertDialog.Builder(
                                                getActivity())
                                                .setMessage(ErrorMessages.getErrorMessage(handle.errorCode, getActivity()))
                                                .setNegativeButton(R.string.device_add_kown_tag,
                                                        new CommonAlertDialog.DialogClickListener() {
                                                            @Override
                                                            public void onClick(
                                                                    CommonAlertDialog dialog,
                                                                    int which) {
                                                                dialog.dismiss();
                                                            }
                                                        })
                                                .setCancelable(false).show();
                                    }
                                    break;
                                }
                                // This second group of codes always shows the fixed lock message,
                                // whatever leftLogTimes holds.
                                case -2147483544:
                                case 205: {
                                    new CommonAlertDialog.Builder(getActivity())
                                            .setMessage(R.string.device_add_lock_tag).setNegativeButton(R.string.common_cancel, new CommonAlertDialog.DialogClickListener() {
                                                @Override
                                                public void onClick(
                                                        CommonAlertDialog dialog,
                                                        int which) {
                                                    dialog.dismiss();
                                                }
                                            }).setCancelable(false).show();
                                    break;
                                }
                                default:
                                    showToast(ErrorMessages.getErrorMessage(handle.errorCode, getActivity()), 0);
                            }
                        }
                    });

                } else {
                    // The alarm-box items built from the live handle are saved only if there are
                    // some, and a device refresh is posted before navigating with the box id.
                    if (device.getStrategy() == 2
                            && device instanceof AlarmBoxSource) {
                        ArrayList<AlarmItem> list = AlarmBoxManager.buildAlarmItems(getActivity(), handle, (AlarmBoxSource) device);
                        if (list != null && list.size() > 0) {
                            AlarmDataManager.getInstance().saveAlarms(list);
                        }
                        EventBus.getDefault().post(new RefreshDeviceEvent(""));
                        Bundle bundle = new Bundle();
                        bundle.putInt("box_id", device.getDeviceId());
                        bundle.putString("DeviceType", "AlarmBox");
                        DeviceMainNavigator.navigate(DeviceMainNavigator.DeviceAction.alarmbox, bundle);
                    } else if (device.getStrategy() == 1) {
                        Bundle bundle = new Bundle();
                        // Door previews take a single int under "gIds", while the CCTV branch
                        // below passes an int list under the same key.
                        bundle.putInt("gIds", device.getDeviceId());
                        bundle.putString("DeviceType", "Door");
                        DeviceMainNavigator.navigate(DeviceMainNavigator.DeviceAction.door, bundle);
                    } else if (device.getStrategy() == 0) {
                        List<String> channelNames = new ArrayList<String>();
                        // The stored channels are replaced only when the name query returns 0. On
                        // any other result, the channel ids already stored for the device are used
                        // unchanged.
                        if (ChannelNameQuery.getInstance().queryChannelNames(handle, -1, channelNames) == 0) {
                            ChannelManager.getInstance().resetChannels(device.getDeviceId(), channelNames.toArray(new String[channelNames.size()]));
                        }
                        ArrayList<Integer> list = new ArrayList<Integer>();
                        // Read after the possible reset, so the preview gets the ids
                        // ChannelManager holds now.
                        for (ChannelInfo info : ChannelManager.getInstance().getChannels(device.getDeviceId())) {
                            list.add(info.getId());
                        }
                        Bundle bundle = new Bundle();
                        bundle.putIntegerArrayList("gIds", list);
                        DeviceMainNavigator.navigate(DeviceMainNavigator.DeviceAction.preivew, bundle);
                    }
                    dismissProgressDialog();
                }
            }
        }).start();
    }

    /**
     * Only a Bundle payload opens the upgrade page, with the flag key added to it. Any other
     * object is ignored.
     */
    @Override
    public void onUpgradeResult(Object deviceVersionObj) {
        // 3.1 cloud device update.
        if (deviceVersionObj instanceof Bundle) {
            Bundle bundle = (Bundle) deviceVersionObj;
            bundle.putString("device_manager_3page_flag_key", "device_manager_cloud_device_upgrade_fragment_flag");
            new ActionEvent("device_manager_3page_action", bundle).post();
        }
    }

    @Override
    public void onDeviceStateResult(DeviceStateInfo deviceVersion) {
    }

    @Override
    public void onDeviceVersionResult(String softVersion, String dateTime, DeviceVersion deviceVersion) {
        if (this.isVisible()) {
            // A comparison result of zero or more means the running build is not behind the
            // upgrade build. For example, "1010" against "1002" shows the no-new text and "1002"
            // against "1010" shows the has-new text. Nothing is updated while the fragment is not
            // visible.
            if (deviceVersion.getSoftBuild().compareTo(deviceVersion.getUpgradeBuild()) >= 0) {
                this.cloudUpgradeValueView.setText(R.string.device_function_upgrade_no_new);
            } else {
                this.cloudUpgradeValueView.setText(R.string.device_function_upgrade_has_new);
            }
        }
    }

    /**
     * The wait dialog is dismissed even when the fragment is hidden; only the follow-up is
     * skipped. Style 0 is success: zero or negative dwDiskNum shows the no-disk toast, and
     * otherwise the disk page opens with the raw disk info.
     */
    @Override
    public void onQueryDiskResult(int style, SDK_HARDDISK_STATE diskInfo) {
        dismissProgressDialog();
        if (!this.isVisible()) {
            return;
        }
        if (style == 0) {
            if (diskInfo.dwDiskNum <= 0) {
                showToast(R.string.hdd_report_no_disk, 0);
            } else {
                if (((DeviceFunctionContract.IPresenter) mPresenter).getDevice() != null) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("deviceId", ((DeviceFunctionContract.IPresenter) mPresenter).getDevice().getDeviceId());
                    bundle.putSerializable("disk_info", diskInfo);
                    bundle.putString("device_manager_3page_flag_key", "device_manager_disk_info_fragment_flag");
                    new ActionEvent("device_manager_3page_action", bundle).post();
                } else {
                    LogHelper.d("blue", "presenter get device is null", null);
                }
            }
            return;
        }
        // One specific failure code gets its own message. Every other non-zero style shows the
        // message for 20003.
        if (style == -2147483623) {
            showToast(ErrorMessages.getErrorMessage(style, getActivity()), 0);
        } else {
            showToast(ErrorMessages.getErrorMessage(20003, getActivity()), 0);
        }
        return;
    }

    @Override
    public void onConfigResult(int style, boolean boot, boolean manager) {
    }

    /**
     * Style 0 with a null array is reported as a generic failure, and an empty array as having no
     * alarm outputs. Otherwise each entry's index and mode become an AlarmOutChannel; for example,
     * two entries give two channels in device order.
     */
    @Override
    public void onQueryAlarmOutModeResult(int style, TRIGGER_MODE_CONTROL[] trigger_modes_info) {
        dismissProgressDialog();
        if (!this.isVisible()) {
            return;
        }
        if (style == 0) {
            if (trigger_modes_info == null) {
                showToast(ErrorMessages.getErrorMessage(20003, getActivity()), 0);
            } else if (trigger_modes_info != null && trigger_modes_info.length <= 0) {
                showToast(getString(R.string.remote_no_alarm_out), 0);
            } else {
                if (((DeviceFunctionContract.IPresenter) mPresenter).getDevice() != null) {
                    List<AlarmOutChannel> states = null;
                    if (trigger_modes_info != null) {
                        states = new ArrayList<AlarmOutChannel>();
                        for (int i = 0; i < trigger_modes_info.length; i++) {
                            AlarmOutChannel state = new AlarmOutChannel();
                            state.setIndex(trigger_modes_info[i].index);
                            state.setState(trigger_modes_info[i].mode);
                            states.add(state);
                        }
                        // The list is saved under the device id and then read back, so the page
                        // receives what AlarmOutConfigManager holds for that id, not the list just
                        // built.
                        AlarmOutConfigManager.getInstance().save(((DeviceFunctionContract.IPresenter) mPresenter).getDevice()
                                .getDeviceId(), states, getString(R.string.remote_alarm_out));
                        states = AlarmOutConfigManager.getInstance()
                                .getAlarmOutChannels(((DeviceFunctionContract.IPresenter) mPresenter).getDevice().getDeviceId());
                    }
                    Bundle bundle = new Bundle();
                    bundle.putInt("deviceId", ((DeviceFunctionContract.IPresenter) mPresenter).getDevice().getDeviceId());
                    bundle.putSerializable("alarmout_channel",
                            (Serializable) states);
                    // "alarmmode" tells the shared alarm-out page that the states are trigger
                    // modes; the state callback below sends "alarmstate" instead.
                    bundle.putString("alarmstate", "alarmmode");
                    bundle.putString("device_manager_3page_flag_key", "device_manager_alarmout_fragment_flag");
                    new ActionEvent("device_manager_3page_action", bundle).post();
                } else {
                    LogHelper.d("blue", "presenter get device is null", null);
                }
            }
            return;
        }
        // This code adds a no-permission prefix in front of the generic 20003 message. Every other
        // code shows only the generic message.
        if (style == -2147483623) {
            showToast(getString(R.string.common_msg_no_permission) + ","
                    + ErrorMessages.getErrorMessage(20003, getActivity()), 0);
        } else {
            showToast(ErrorMessages.getErrorMessage(20003, getActivity()), 0);
        }
    }

    /**
     * Same flow as the mode callback, except that each channel's state comes from
     * ALARM_CONTROL.state and the page is told "alarmstate".
     */
    @Override
    public void onQueryAlarmOutStateResult(int style, ALARM_CONTROL[] alarm_control) {
        dismissProgressDialog();
        if (!this.isVisible()) {
            return;
        }
        if (style == 0) {
            if (alarm_control == null) {
                showToast(ErrorMessages.getErrorMessage(20003, getActivity()), 0);
            } else if (alarm_control != null && alarm_control.length <= 0) {
                showToast(getString(R.string.remote_no_alarm_out), 0);
            } else {
                // When the presenter has no device this branch does nothing at all, not even the
                // log line the mode callback writes.
                if (((DeviceFunctionContract.IPresenter) mPresenter).getDevice() != null) {
                    List<AlarmOutChannel> states = null;
                    if (alarm_control != null) {
                        states = new ArrayList<AlarmOutChannel>();
                        for (int i = 0; i < alarm_control.length; i++) {
                            AlarmOutChannel state = new AlarmOutChannel();
                            state.setIndex(alarm_control[i].index);
                            state.setState(alarm_control[i].state);
                            states.add(state);
                        }
                        AlarmOutConfigManager.getInstance().save(((DeviceFunctionContract.IPresenter) mPresenter).getDevice()
                                .getDeviceId(), states, getString(R.string.remote_alarm_out));
                        states = AlarmOutConfigManager.getInstance()
                                .getAlarmOutChannels(((DeviceFunctionContract.IPresenter) mPresenter).getDevice().getDeviceId());
                    }
                    Bundle bundle = new Bundle();
                    bundle.putInt("deviceId", ((DeviceFunctionContract.IPresenter) mPresenter).getDevice().getDeviceId());
                    bundle.putSerializable("alarmout_channel",
                            (Serializable) states);
                    bundle.putString("alarmstate", "alarmstate");
                    bundle.putString("device_manager_3page_flag_key", "device_manager_alarmout_fragment_flag");
                    new ActionEvent("device_manager_3page_action", bundle).post();
                }
            }
            return;
        }
        if (style == -2147483623) {
            showToast(getString(R.string.common_msg_no_permission) + ","
                    + ErrorMessages.getErrorMessage(20003, getActivity()), 0);
        } else {
            showToast(ErrorMessages.getErrorMessage(20003, getActivity()), 0);
        }
    }

    @Override
    public void onShareListResult(List<SharedAccountEntity> shareArray) {
        // A non-empty share list marks the device as shared by this account; an empty one clears
        // the label.
        if (shareArray.size() > 0) {
            this.shareValueView.setText(R.string.device_function_share_has_share);
        } else {
            this.shareValueView.setText("");
        }
    }

    @Override
    public void onGetAlarmboxTimeResult(int style, NET_CFG_ARMSCHEDULE_INFO info) {
        // Success needs both style 0 and a non-null schedule. Style 0 with a null schedule falls
        // to the toast, with the message for code 0.
        if (style == 0 && info != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("time", info);
            bundle.putSerializable("device", ((DeviceFunctionContract.IPresenter) mPresenter).getDevice());
            bundle.putString("device_manager_3page_flag_key",
                    "device_manager_local_device_alarmbox_config_fragment_flag");
            new ActionEvent("device_manager_3page_action", bundle).post();
        } else {
            showToast(ErrorMessages.getErrorMessage(style, getActivity()), 0);
        }
    }

    @Override
    public void onBeSharedResult(boolean isBeShared) {
        // Only a true result changes the label. A false result leaves whatever onShareListResult
        // or a share-count event set.
        if (isBeShared) {
            this.shareValueView.setText(R.string.device_function_share_be_shared);
        }
    }


    // Convert Alarmbox SoundSetInfo .
    @Override
    public void onGetAlarmboxSoundResult(int style, int index) {
        // The device level is 1-based and the three titles close, middle and high are 0-based. For
        // example, a reported index 1 selects close and 3 selects high. Event id 154 is what lets
        // onMessageEvent and onActivityResult recognize the reply, and the 0-based position is
        // what they pass to setAlarmboxSound.
        if (style == 0) {
            ArrayList<String> itemTitles = new ArrayList<String>();
            itemTitles.addAll(Arrays.asList(getString(R.string.alarmbox_config_sound_close), getString(R.string.alarmbox_config_sound_middle), getString(R.string.alarmbox_config_sound_high)));
            ArrayList<Integer> selectArray = new ArrayList<Integer>();
            selectArray.add(index - 1);
            Bundle bundle = new Bundle();
            bundle.putSerializable("Device", ((DeviceFunctionContract.IPresenter) mPresenter).getDevice());
            bundle.putString("title", getString(R.string.alarmbox_config_sound));
            bundle.putStringArrayList("item_titles", itemTitles);
            bundle.putIntegerArrayList("item_selected_ids", selectArray);
            bundle.putInt("eventId", 154);
            bundle.putString("device_manager_3page_flag_key", "device_manager_teleconfig_commonspinner_fragment_flag");
            ActionEvent event = new ActionEvent("device_manager_3page_action", bundle);
            event.post();
        } else {
            showToast(ErrorMessages.getErrorMessage(style, getActivity()), 0);
        }
    }

    // 1.Set Alarmbox Sound .
    @Override
    public void onSetAlarmboxSoundResult(int style) {
        LogHelper.d("blue", "onSetAlarmboxSoundInfoResult = " + style, null);
        // Success is silent; only a non-zero style shows the error message for that code.
        if (style != 0) {
            showToast(ErrorMessages.getErrorMessage(style, this.getActivity()), 0);
        }
    }
}
