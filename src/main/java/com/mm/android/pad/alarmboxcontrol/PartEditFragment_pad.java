/*
 * Lets the user edit one alarm-box part on a tablet: rename it, toggle its alarm bell, choose a
 * linked video channel, open that channel's preview, manage smart-lock keys, or delete it from the
 * device. onCreate must run first; it reads the part from the fragment arguments and resolves its
 * device, and every later step relies on both. onCreateView inflates and initialises the layout
 * only once and reuses it on later calls. Device work runs through async tasks whose callbacks
 * come back to the listener methods here, and each callback except the alarm-in config one ignores
 * its result once the fragment is no longer visible. Saving, deleting and link changes are shared
 * with other screens through posted AlarmBoxEvent and received ActionEvent messages.
 */
package com.mm.android.pad.alarmboxcontrol;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.company.NetSDK.CFG_ALARMIN_INFO;
import com.company.NetSDK.NET_OUT_GET_SMART_LOCK_REGISTER_INFO;
import com.mm.data.AlarmDataManager;
import com.mm.data.AlarmItem;
import com.mm.data.MessageManager;
import com.mm.data.ChannelInfo;
import com.mm.data.ChannelManager;
import com.mm.data.DeviceInfo;
import com.mm.data.DeviceManager;
import com.mm.android.base.devicemain.DeviceMainNavigator;
import com.mm.android.direct.alarm.box.PartDetailActivity;
import com.mm.android.direct.alarm.part.KeyManagerActivity;
import com.mm.android.direct.commonmodule.event.ActionEvent;
import com.mm.android.direct.commonmodule.event.AlarmBoxEvent;
import com.mm.android.direct.commonmodule.utility.CommonUtility;
import com.mm.android.direct.commonmodule.utility.ErrorMessages;
import com.mm.android.direct.gdmssphone.MyApplication;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.mobilecommon.dialog.CommonAlertDialog;
import com.mm.android.mobilecommon.eventbus.event.BaseEvent;
import com.mm.android.mobilecommon.mvp.BaseMvpFragment;
import com.mm.android.mobilecommon.widget.ClearPasswordEditText;
import com.mm.buss.alarmbox.DeletePartTask;
import com.mm.buss.alarmbox.GetAlarmInConfigTask;
import com.mm.buss.alarmbox.GetSmartLockRegisterInfoTask;
import com.mm.buss.commonmodule.config.CommGlobalTask;
import com.mm.buss.commonmodule.config.SetCommGlobalTask;

public class PartEditFragment_pad extends BaseMvpFragment implements View.OnClickListener,
        DeletePartTask.OnDeletePartListener, GetSmartLockRegisterInfoTask.OnGetSmartLockRegisterInfoListener,
        GetAlarmInConfigTask.OnGetAlarmInConfigListener, CommGlobalTask.CommGlobalListener,
        SetCommGlobalTask.SetCommGlobalListener {
    private ImageView alarmEnableImage;
    private LinearLayout setLinkLayout;
    private ClearPasswordEditText nameEdit;
    private TextView snText;
    private TextView linkDeviceValue;
    private TextView linkDevicePreview;
    private TextView deleteText;
    private RelativeLayout linkDeviceRow;
    private LinearLayout setKeyManagerLayout;
    private View snRow;

    /**
     * Bell state shown on the toggle at the moment it was tapped; the config callbacks flip this
     * value to get the state to write and display.
     */
    private boolean alarmEnabled;
    /**
     * Part being edited, taken from the "alarmPartInfo" argument in onCreate; its name and link
     * channel change only on save.
     */
    private AlarmItem partInfo;
    private DeviceInfo deviceInfo;
    /**
     * Link channel picked on this screen, where 0 means no link; it reaches partInfo only when the
     * save button is pressed.
     */
    private int channelId = 0;
    /**
     * Cached inflated layout, so rotating or returning to this fragment keeps the same views
     * without initialising them again.
     */
    private View rootView;

    /**
     * Binds the views and fills them from partInfo, so partInfo must already be set by onCreate.
     */
    private void initViews(View parent) {
        initTitleBar(parent);

        alarmEnableImage = (ImageView) parent.findViewById(R.id.part_edit_alarm_enable);
        setLinkLayout = (LinearLayout) parent.findViewById(R.id.set_link_layout);
        nameEdit = (ClearPasswordEditText) parent.findViewById(R.id.part_edit_name);
        nameEdit.setNeedEye(false);
        snText = (TextView) parent.findViewById(R.id.part_edit_sn);
        linkDeviceValue = (TextView) parent.findViewById(R.id.part_edit_link_device_value);
        linkDevicePreview = (TextView) parent.findViewById(R.id.part_edit_link_device_preview);
        deleteText = (TextView) parent.findViewById(R.id.part_edit_delete);
        linkDeviceRow = (RelativeLayout) parent.findViewById(R.id.link_device_row);
        setKeyManagerLayout = (LinearLayout) parent.findViewById(R.id.set_key_manager_layout);
        snRow = parent.findViewById(R.id.sn_row);

        nameEdit.setText(partInfo.getName());
        snText.setText(partInfo.getSerialNumber());
        alarmEnableImage.setSelected(partInfo.isAlarmEnable());

        // Type 5 has no channel link or preview, and its delete label names an alarm instead of a
        // detector.
        if (partInfo.getType() == 5) {
            setLinkLayout.setVisibility(View.GONE);
            linkDevicePreview.setVisibility(View.GONE);
            deleteText.setText(getResources().getString(R.string.common_title_del) +
                    getResources().getString(R.string.part_detail_alarm));
        } else {
            setLinkLayout.setVisibility(View.VISIBLE);
            linkDevicePreview.setVisibility(View.VISIBLE);
            deleteText.setText(getResources().getString(R.string.common_title_del) +
                    getResources().getString(R.string.part_detail_detector));

            // Every type other than 5 asks the device for its alarm-in config, and
            // onGetAlarmInConfigResult then corrects the bell toggle from the stored flag.
            CFG_ALARMIN_INFO cfg = new CFG_ALARMIN_INFO();
            GetAlarmInConfigTask getAlarmInTask = new GetAlarmInConfigTask(deviceInfo, partInfo.getAlarmChannel(), cfg, this);
            getAlarmInTask.execute();
        }

        // Only type 8 shows the key manager row.
        if (partInfo.getType() == 8) {
            setKeyManagerLayout.setVisibility(View.VISIBLE);
        } else {
            setKeyManagerLayout.setVisibility(View.GONE);
        }

        // Type 9 hides both the serial number row and the delete action, so it cannot be deleted
        // from this screen.
        if (partInfo.getType() == 9) {
            snRow.setVisibility(View.GONE);
            deleteText.setVisibility(View.GONE);
        } else {
            snRow.setVisibility(View.VISIBLE);
            deleteText.setVisibility(View.VISIBLE);
        }

        // A stored link id whose channel is no longer known shows the same "no link" text as a
        // zero id, but channelId still keeps that id.
        if (partInfo.getLinkChannelId() != 0) {
            channelId = partInfo.getLinkChannelId();
            ChannelInfo channel = ChannelManager.getInstance().getChannelById(channelId);
            if (channel != null) {
                linkDeviceValue.setText(channel.getName());
            } else {
                linkDeviceValue.setText(getResources().getString(R.string.part_detail_link_device_no));
            }
        } else {
            linkDeviceValue.setText(getResources().getString(R.string.part_detail_link_device_no));
        }

        // Puts the cursor at the length of the trimmed name; this is the end of the text only when
        // the name has no leading or trailing spaces.
        nameEdit.setSelection(nameEdit.getText().toString().trim().length());
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clears the error set by checkNameValid as soon as the field holds any non-blank
                // text.
                if (nameEdit.getText().toString().trim().length() > 0) {
                    nameEdit.setError(null);
                }
            }
        });

        setKeyManagerLayout.setOnClickListener(this);
        linkDeviceRow.setOnClickListener(this);
        alarmEnableImage.setOnClickListener(this);
        linkDevicePreview.setOnClickListener(this);
        deleteText.setOnClickListener(this);

    }

    /**
     * Maps a numeric part type to its display name; any type not listed here, such as 1, 2 or 7,
     * yields an empty title.
     */
    private String getPartTypeName(int type) {
        String partName = "";

        Resources resource = MyApplication.getInstance().getResources();
        switch (type) {
            case 0:
                partName = resource.getString(R.string.part_detail_red);
                break;
            case 3:
                partName = resource.getString(R.string.part_detail_remotecontrol);
                break;
            case 4:
                partName = resource.getString(R.string.part_detail_magnetomer);
                break;
            case 5:
                partName = resource.getString(R.string.part_detail_alarm);
                break;
            case 6:
                partName = resource.getString(R.string.part_detail_curtain_sensor);
                break;
            case 8:
                partName = resource.getString(R.string.part_detail_smartlock);
                break;
            case 9:
                partName = resource.getString(R.string.part_detail_detect_area);
                break;
            case 10:
                partName = resource.getString(R.string.part_detail_smoke_detector);
                break;
            case 11:
                partName = resource.getString(R.string.part_detail_flood_detector);
                break;
            case 12:
                partName = resource.getString(R.string.part_detail_triple_tech_pir_detector);
                break;
            case 13:
                partName = resource.getString(R.string.part_detail_wireless_repeater);
                break;
            case 14:
                partName = resource.getString(R.string.part_detail_mobile_sensor);
                break;
        }

        return partName;
    }

    /**
     * The back arrow is wired to goBack but hidden, so the right-side save image is the only
     * visible title action.
     */
    private void initTitleBar(View parent) {
        ImageView leftImage = (ImageView) parent.findViewById(R.id.title_left_image);
        leftImage.setBackgroundResource(R.drawable.title_manage_back_btn);
        leftImage.setVisibility(View.GONE);
        leftImage.setOnClickListener(this);

        TextView title = (TextView) parent.findViewById(R.id.title_center);
        title.setText(getPartTypeName(partInfo.getType()));

        ImageView saveTxt = (ImageView) parent.findViewById(R.id.title_right_image);
        saveTxt.setBackgroundResource(R.drawable.title_save_btn);
        saveTxt.setVisibility(View.VISIBLE);
        saveTxt.setOnClickListener(this);
    }

    /**
     * Checks the trimmed name: blank gives the "name null" error, a name rejected by
     * CommonUtility.isNameValid gives the "invalid" error, and both move focus to the field.
     */
    private boolean checkNameValid() {
        boolean txtIsOk = false;

        if (nameEdit.getText().toString().trim().length() == 0) {
            nameEdit.setError(getString(R.string.dev_msg_name_null));
            nameEdit.requestFocus();
        } else if (!CommonUtility.isNameValid(nameEdit.getText().toString().trim())) {
            nameEdit.setError(getString(R.string.common_name_invalid));
            nameEdit.requestFocus();
        } else {
            txtIsOk = true;
        }

        return txtIsOk;
    }

    @Override
    public void onClick(View v) {
        // Drops taps that come too close together, so a double tap cannot start two tasks or post
        // two events.
        if (CommonUtility.isFastClick()) {
            return;
        }

        switch (v.getId()) {
            case R.id.title_left_image:
                goBack();
                break;
            case R.id.title_right_image:
                if (checkNameValid()) {

                    hideSoftKeyboard();

                    // Save stores the name and link locally through AlarmDataManager and posts the
                    // edited part to listeners; it does not run a device task.
                    partInfo.setName(nameEdit.getText().toString().trim());
                    // Type 5 parts never take a link channel, so their stored link id is left
                    // unchanged.
                    if (partInfo.getType() != 5) {
                        partInfo.setLinkChannelId(channelId);
                    }
                    AlarmDataManager.getInstance().updatePart(partInfo);
                    showToast(getResources().getString(R.string.emap_save_success), 20000);

                    Bundle bundle = new Bundle();
                    bundle.putSerializable("alarmPart", partInfo);
                    AlarmBoxEvent event = new AlarmBoxEvent("alarmbox_part_edit_save_action", bundle);
                    event.post();
                }
                break;
            case R.id.part_edit_alarm_enable:
                // Records the state shown before the tap; the task below only reads the current
                // config, and onCommGlobalResult decides whether a write is needed.
                alarmEnabled = v.isSelected();
                showProgressDialog(R.string.common_msg_connecting, false);
                CFG_ALARMIN_INFO cfg_alarmin_info = new CFG_ALARMIN_INFO();
                CommGlobalTask setAlarmInTask = new CommGlobalTask(deviceInfo, partInfo.getAlarmChannel(),
                        "Alarm", cfg_alarmin_info, this);
                setAlarmInTask.execute();
                break;
            // Asks the host, through an event, to show the link device list with the current
            // channel preselected; the choice comes back through onMessageEvent or
            // onActivityResult.
            case R.id.link_device_row: {
                Bundle bundle = new Bundle();
                bundle.putInt("channelID", channelId);
                bundle.putString("alarmbox_3page_flag_key", "alarmbox_link_device_list_flag");
                AlarmBoxEvent event = new AlarmBoxEvent("alarmbox_3page_action", bundle);
                event.post();
            }
            break;
            case R.id.set_key_manager_layout:
                showProgressDialog(R.string.common_msg_get_cfg, false);
                GetSmartLockRegisterInfoTask getKeyManagerTask = new GetSmartLockRegisterInfoTask(deviceInfo, this, partInfo.getSerialNumber());
                getKeyManagerTask.execute();
                break;
            case R.id.part_edit_link_device_preview:
                // Preview needs a chosen link, so a zero id only shows a hint.
                if (channelId == 0) {
                    showToast(getResources().getString(R.string.part_detail_select_link_device), 0);
                    return;
                }

                DeviceInfo device = DeviceManager.getInstance().getDeviceByChannelId(channelId);
                // Strategy 0 opens the live preview by channel id, and strategy 1 opens the door
                // page by device id; an unknown device or any other strategy does nothing.
                if (device != null && device.getStrategy() == 0) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("channel_id", channelId);
                    bundle.putBoolean("isPushAlarmBox", true);
                    bundle.putBoolean("bool_param", true);
                    DeviceMainNavigator.navigate(DeviceMainNavigator.Page.preivew, bundle);
                } else if (device != null && device.getStrategy() == 1) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("deviceId", device.getDeviceId());
                    bundle.putBoolean("isPushAlarmBox", true);
                    bundle.putBoolean("bool_param", true);
                    DeviceMainNavigator.navigate(DeviceMainNavigator.Page.door, bundle);
                }
                break;
            case R.id.part_edit_delete:
                // Deletion asks for confirmation first, and only the positive button starts
                // DeletePartTask on the part's serial number.
                CommonAlertDialog.Builder builder = new CommonAlertDialog.Builder(getActivity());
                builder.setMessage(R.string.dev_msg_delete);
                builder.setPositiveButton(R.string.common_confirm, new CommonAlertDialog.DialogClickListener() {
                    @Override
                    public void onClick(CommonAlertDialog dialog, int button) {
                        showProgressDialog(getResources().getString(R.string.common_msg_wait), false);
                        DeletePartTask getAlarmOutTask = new DeletePartTask(deviceInfo,
                                partInfo.getSerialNumber(), PartEditFragment_pad.this);
                        getAlarmOutTask.execute();
                    }
                }).setNegativeButton(R.string.common_cancel, new CommonAlertDialog.DialogClickListener() {
                    @Override
                    public void onClick(CommonAlertDialog dialog, int button) {
                        dialog.dismiss();
                    }
                }).show();
                break;
        }
    }

    private void goBack() {
        getFragmentManager().popBackStack();
    }

    @Override
    public void onSetCommGlobalResult(int result) {
        if (!isVisible()) {
            return;
        }
        dismissProgressDialog();
        // A non-zero code is turned into a readable message, and both the toggle and the stored
        // part keep their old state.
        if (result != 0) {
            showToast(ErrorMessages.getErrorMessage(result, getActivity()), 0);
        } else {
            alarmEnableImage.setSelected(!alarmEnabled);
            partInfo.setAlarmEnable(!alarmEnabled);
            AlarmDataManager.getInstance().updatePart(partInfo);
            showToast(R.string.common_msg_save_cfg_success, 20000);
        }
    }

    @Override
    public void onDeletePartResult(int result) {
        if (!isVisible()) {
            return;
        }
        dismissProgressDialog();
        // On success, the part and its stored messages are removed locally, keyed by the trimmed
        // serial numbers, before the screen closes.
        if (result == 0) {
            AlarmDataManager.getInstance().removePart(partInfo.getSerialNumber().trim(), partInfo.getDeviceSn().trim());
            MessageManager.getInstance().deleteMessages(partInfo.getDeviceSn().trim(), partInfo.getAlarmChannel());
            AlarmBoxEvent event = new AlarmBoxEvent("alarmbox_part_edit_delete_action");
            event.post();

            // Result code 152 tells the host activity that the part was deleted.
            getActivity().setResult(152);
            goBack();
        } else {
            showToast(getResources().getString(R.string.part_detail_del_part_failed), 0);
        }
    }

    @Override
    public void onCommGlobalResult(int result, int type, Object object) {
        if (!isVisible()) {
            return;
        }

        if (result != 0) {
            dismissProgressDialog();
            showToast(ErrorMessages.getErrorMessage(result, getActivity()), 0);
        } else {
            // A successful call that returns no CFG_ALARMIN_INFO is treated as a connection
            // failure.
            if (!(object instanceof CFG_ALARMIN_INFO)) {
                dismissProgressDialog();
                showToast(R.string.common_connect_failed, 0);
                return;
            }

            CFG_ALARMIN_INFO cfg = (CFG_ALARMIN_INFO) object;
            // If the device flag still equals the tapped state, it is flipped and written back;
            // for example, a selected toggle with the device at true writes false and waits for
            // onSetCommGlobalResult.
            if (alarmEnabled == cfg.stuEventHandler.bAlarmBellEn) {
                cfg.stuEventHandler.bAlarmBellEn = !alarmEnabled;
                SetCommGlobalTask setAlarmInTask = new SetCommGlobalTask(
                        deviceInfo, partInfo.getAlarmChannel(),
                        "Alarm", cfg, this);
                setAlarmInTask.execute();
            } else {
                dismissProgressDialog();
                alarmEnableImage.setSelected(!alarmEnabled);
                partInfo.setAlarmEnable(!alarmEnabled);
                AlarmDataManager.getInstance().updatePart(partInfo);
                showToast(R.string.common_msg_save_cfg_success, 20000);
            }
        }
    }

    @Override
    public void onGetAlarmInConfigResult(int result, Object object) {
        if (isVisible() && result == 0 && object instanceof CFG_ALARMIN_INFO) {
            CFG_ALARMIN_INFO cfg = (CFG_ALARMIN_INFO) object;
            alarmEnableImage.setSelected(cfg.stuEventHandler.bAlarmBellEn);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Activity fragmentActivity = getActivity();
        if (resultCode == fragmentActivity.RESULT_OK && data != null) {
            // Also mirrors the chosen channel name into the hosting PartDetailActivity when that
            // is the host.
            if (getActivity() instanceof PartDetailActivity) {
                ((PartDetailActivity) getActivity()).linkChannelName = data.getStringExtra("channelName");
            }
            linkDeviceValue.setText(data.getStringExtra("channelName"));
            channelId = data.getIntExtra("channelID", 0);
        } else {
            linkDeviceValue.setText(getResources().getString(R.string.part_detail_link_device_no));
            channelId = 0;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Setting the current error again shows it once more after the configuration change.
        nameEdit.setError(nameEdit.getError());
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void initPresenter() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView(View contentView) {
        initViews(contentView);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Argument "alarmPartInfo" is required; without it partInfo stays null and every later
        // step that reads it fails.
        partInfo = (AlarmItem) getArguments().getSerializable("alarmPartInfo");
        // The part's device serial is used as the key for the device lookup, and the resulting
        // deviceInfo is passed to every device task here.
        deviceInfo = DeviceManager.getInstance().getDeviceByIp(partInfo.getDeviceSn());
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Clears a flag inherited from BaseMvpFragment before the cached view is returned.
        isReSetContentView = false;
        // Reuse the already inflated view, detaching it from its old parent
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            // Only the first call inflates and initialises the layout, so initViews and its
            // alarm-in config request run once for each fragment instance.
            rootView = inflater.inflate(R.layout.part_edit_layout_pad, container, false);
            initView(rootView);
            initData();
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

    }

    @Override
    public void onGetSmartLockRegisterInfoResult(int result, NET_OUT_GET_SMART_LOCK_REGISTER_INFO outGetParam) {
        if (!isVisible()) {
            return;
        }
        dismissProgressDialog();
        Intent intent = new Intent();
        intent.setClass(getActivity(), KeyManagerActivity.class);
        intent.putExtra("outGetParam", outGetParam);
        intent.putExtra("device", deviceInfo);
        intent.putExtra("partSN", partInfo.getSerialNumber());
        startActivity(intent);
    }

    @Override
    public void onMessageEvent(final BaseEvent event) {
        super.onMessageEvent(event);
        // Applies a link choice made on the link device list page, switching to the UI thread
        // because the event may arrive on another thread.
        if (event instanceof ActionEvent && "modify_alarmbox_link_device_action".equals(event.getAction())) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Bundle bundle = ((ActionEvent) (event)).getBundle();
                    // A missing bundle or a channel name of "-1" means no link, which resets
                    // channelId to 0.
                    if (bundle != null && !"-1".equals(bundle.getString("channelName"))) {
                        linkDeviceValue.setText(bundle.getString("channelName"));
                        channelId = bundle.getInt("channelID", 0);
                    } else {
                        linkDeviceValue.setText(getResources().getString(R.string.part_detail_link_device_no));
                        channelId = 0;
                    }
                }
            });
        }
    }
}
