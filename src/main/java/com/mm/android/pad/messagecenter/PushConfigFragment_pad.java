/*
 * Lets the user switch push notifications on or off for one device and choose which alarm types
 * and channels push. onCreate resolves the device and feature flags from the arguments, and
 * onCreateView inflates and wires the views only once. loadPushData logs in on a worker thread and
 * fills the per-type channel lists, then on the UI thread builds itemList and marks stored
 * selections. Picker results come back through onMessageEvent or onActivityResult, routed by
 * eventPicker. Saving turns the selections into a type-to-channel map, subscribes through
 * PushManager on a worker thread and rewrites the local alarm records.
 */
package com.mm.android.pad.messagecenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cloud.db.dao.ChannelDao;
import com.cloud.db.dao.DeviceDao;
import com.cloud.db.entity.ChannelEntity;
import com.cloud.db.entity.DeviceEntity;
import com.google.firebase.iid.FirebaseInstanceId;
import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginManager;
import com.mm.android.service.AppSession;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.cctv.push.ItemSelectionState;
import com.mm.android.direct.cctv.push.PushManager;
import com.mm.android.direct.cctv.push.PushItem;
import com.mm.android.direct.commonmodule.commonSpinner.SpinnerItem;
import com.mm.android.direct.commonmodule.event.MessageEvent;
import com.mm.android.direct.commonmodule.event.CommonSpinnerEvent;
import com.mm.android.direct.commonmodule.utility.CommonUtility;
import com.mm.android.direct.commonmodule.utility.ErrorMessages;
import com.mm.android.direct.commonmodule.utility.PushPreferenceHelper;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.mobilecommon.dialog.CommonAlertDialog;
import com.mm.android.mobilecommon.eventbus.event.BaseEvent;
import com.mm.android.mobilecommon.mvp.BaseMvpFragment;
import com.mm.buss.commonmodule.login.DeviceLoginManager;
import com.mm.buss.task.push.PushConfigTask;
import com.mm.data.AlarmRecord;
import com.mm.data.ChannelInfo;
import com.mm.data.ChannelManager;
import com.mm.data.DeviceInfo;
import com.mm.data.DeviceManager;
import com.mm.data.MessageManager;
import com.mm.easy4IpApi.Easy4IpComponentApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class PushConfigFragment_pad extends BaseMvpFragment implements PushConfigTask.PushConfigListener {
    /**
     * Loaded from R.array.push_type; buildPushItems and initAlarmLocalItems index it at 0, 1, 3,
     * 4, 8 and 9, so the array needs at least ten entries.
     */
    private String[] pushTypeNames; // 推送类型名称
    /**
     * Position in displayTypes and pushTypeOptions, where 0 is the preview entry; toPushTypeIndex
     * converts it before it is stored in a record, and loadAlarmStates sets it back with
     * toDisplayIndex.
     */
    private int pushTypeIndex; // 推送类型
    private View rootView;
    private TextView deviceNameText; // 设备名称
    private ImageView saveButton; // 保存
    private ImageView enableImage; // 是否开启
    private View switchOpenLayout; // 开启时的布局
    private View pushTypeLayout; // 推送动作选择
    private TextView pushTypeText; // 推送动作选择文本
    private ListView listView;
    private DeviceInfo device; // 设备
    /**
     * Top-level rows of the list. Each row's children are either per-channel items or groups that
     * hold per-channel items of their own, and eventPicker positions index into this list.
     */
    private ArrayList<PushItem> itemList;
    private String pushToken = null;
    /**
     * Read from the arguments with -1 as the default. Values at or above 1000000 are looked up
     * through DeviceDao and ChannelDao after 1000000 is subtracted, and lower values through
     * DeviceManager and ChannelManager.
     */
    private int deviceId; // deviceid

    /**
     * Created in initView; the click handlers and applySelection call notifyDataSetChanged on it
     * after they change selections.
     */
    private PushConfigFragment_pad.PushConfigAdapter adapter = null;
    private String packageName; // 本应用
    private ArrayList<PushItem> leheadItems;
    private ArrayList<PushItem> alarmLocalItems; // 报警
    private ArrayList<PushItem> noAnswerItems;
    private ArrayList<PushItem> diskAlarmItems;
    /**
     * The order matters: initStorageItems pairs storageErrors[i] with the i-th entry of
     * R.array.push_storage_type, and loadAlarmStates selects diskAlarmItems[j] when a record's
     * type equals storageErrors[j].
     */
    private static final String[] storageErrors = {"StorageNotExist", "StorageLowSpace", "StorageFailure"};
    private List<ChannelInfo> channels;
    private ArrayList<PushItem> videoBlindItems;
    private ArrayList<SpinnerItem> pushTypeOptions; // 推送类型
    /**
     * When true, enabling push subscribes with PushManager's default map and a single
     * CallNoAnswered record, instead of the per-channel selections in itemList.
     */
    private boolean isDirectVto;
    /**
     * Holds the kind and row of the last opened picker: type 0 is the push display type, and type
     * 1 with a position is a row of itemList. The result handlers read it to decide what to
     * update.
     */
    private ItemSelectionState eventPicker;
    /**
     * Entry 0 is the preview string and entries 1..n are R.array.push_display_type shifted up by
     * one.
     */
    private String[] displayTypes;
    private ArrayList<PushItem> faceItems;
    private ArrayList<PushItem> netAlarmItems;
    private ArrayList<PushItem> sensorItems;
    /**
     * Keys of the SparseArray given to onResult, passed on to the message selector together with
     * alarmBoxChannelCounts at the same positions.
     */
    private ArrayList<Integer> alarmBoxChannels;
    private ArrayList<Integer> alarmBoxChannelCounts;
    private ArrayList<AlarmRecord> alarmRecords;
    private ArrayList<PushItem> heatImagingItems;
    private ArrayList<PushItem> fireWarningItems;
    private ArrayList<PushItem> videoUnFocusItems;
    private ArrayList<PushItem> audioAnomalyItems;
    private ArrayList<PushItem> voltageItems;
    private ArrayList<PushItem> crossLineItems;
    private ArrayList<PushItem> thermalItems;
    /**
     * Per-box slot counts loaded from preferences the first time a selected AlarmBoxAlarm item is
     * expanded in collectSelectedChannels, and kept for later saves.
     */
    private ArrayList<Integer> alarmBoxSlots;
    /**
     * Set from device.hasVTO() in readArguments; the call-message row is added only when this is
     * true.
     */
    private boolean hasNoAnswerCall = false;
    /**
     * Boxed count read from the arguments with a default of 0. It is unboxed in each comparison,
     * and it sets how many AlarmLocal and AlarmNet items are created.
     */
    private Integer alarmInCount; // 报警输入个数
    /**
     * Feature string from CommonUtility. Each check is a substring test with contains, so a name
     * such as "IVS" matches anywhere in the string.
     */
    private String supportedTypes;
    /**
     * Set after a cloud device's password has been decrypted once, so that later taps on the
     * sensor row do not decrypt the already decrypted value again.
     */
    private boolean passwordDecrypted = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        viewDestroyed = false;
        // A fragment returning from the back stack keeps its old view. Detaching that view from
        // its previous parent is needed before it can be returned again, and skipping initView
        // keeps the loaded selections.
        if (null != rootView) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (null != parent) {
                parent.removeView(rootView);
            }
        } else {
            // initView reads device, which readArguments has already set in onCreate, so this
            // first inflate depends on onCreate having run.
            rootView = inflater.inflate(R.layout.push_config_layout_pad, container, false);
            initView(rootView);
            initData();
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before onCreateView because initView and initTitleBar dereference device,
        // eventPicker and pushTypeOptions.
        readArguments();
    }

    @Override
    public void onDestroy() {
        // Only the save thread is tracked. Joining it lets its subscribe and record updates finish
        // before the progress dialog is dismissed and the fragment is torn down.
        if (pushThread != null && pushThread.isAlive()) {
            try {
                pushThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        dismissProgressDialog();
        super.onDestroy();
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initPresenter() {
    }

    @Override
    protected void initView(View contentView) {
        // initTitleBar has to run first because it assigns saveButton, which the push-enabled
        // branch below shows for direct VTO devices.
        initTitleBar(contentView);
        switchOpenLayout = contentView.findViewById(R.id.switch_open_layout);
        deviceNameText = (TextView) contentView.findViewById(R.id.push_config_device_name);
        deviceNameText.setText(device.getDeviceName());
        enableImage = (ImageView) contentView.findViewById(R.id.push_config_enable_img);

        // When push is already on, a direct VTO device just shows the switch as on with the save
        // button. Any other device reloads its channels and stored selections, and loadPushData
        // turns the switch on once the load succeeds.
        if (MessageManager.getInstance().isPushEnabled(deviceId)) {
            if (isDirectVto) {
                enableImage.setSelected(true);
                saveButton.setVisibility(View.VISIBLE);
            } else {
                loadPushData();
            }
        }
        // The switch handles three cases. If it is on and a subscription is stored, the user
        // confirms and the device is unsubscribed. If it is on with nothing stored, only the local
        // selections are cleared. If it is off, it is turned on, after a data load for devices
        // that are not direct VTO.
        enableImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isRapidTap filters double taps so that two dialogs or two worker threads are not
                // started.
                if (!CommonUtility.isRapidTap()) {
                    if (enableImage.isSelected()) {
                        if (MessageManager.getInstance().isPushEnabled(deviceId)) {
                            // setCancelable(false) forces a choice between confirm, which
                            // unsubscribes, and cancel, which only closes the dialog.
                            new CommonAlertDialog.Builder(getActivity()).setMessage(R.string.push_delete_push).setCancelable(false).setPositiveButton(R.string.common_confirm, new CommonAlertDialog.DialogClickListener() {
                                @Override
                                public void onClick(CommonAlertDialog dialog, int whichButton) {
                                    // The progress dialog stays up until the worker thread's UI
                                    // runnable dismisses it, or until the failed-login branch
                                    // below does.
                                    showProgressDialog(getString(R.string.common_msg_connecting), false);
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // loginDevice blocks on the network, so it runs on
                                            // this worker thread; on failure it has already posted
                                            // an error toast.
                                            LoginHandle loginHandle = loginDevice();
                                            // A handle of 0 means the login failed. Only the
                                            // dialog is dismissed on this path, and no login is
                                            // released.
                                            if (loginHandle.handle == 0) {
                                                dismissProgressDialog();
                                            } else {
                                                final boolean success;
                                                // Unsubscribing is done by subscribing again with an
                                                // empty type map; direct VTO devices use the
                                                // overload that takes the package name.
                                                if (isDirectVto) {
                                                    success = PushManager.getInstance().subscribe(loginHandle.handle, pushToken, packageName, 1000, new HashMap<String, ArrayList<Integer>>(), device.getUuid(), device.getDeviceName(), 1);
                                                } else {
                                                    success = PushManager.getInstance().subscribe(loginHandle.handle, pushToken, 500654080, new HashMap<String, ArrayList<Integer>>(), device.getUuid(), device.getDeviceName());
                                                }
                                                // The result is applied on the UI thread because the
                                                // code below touches views, the adapter and dialogs.
                                                getActivity().runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (success) {
                                                            ArrayList<Integer> ids = new ArrayList<Integer>();
                                                            ids.add(deviceId);
                                                            // Empties every row's children. MessageManager's
                                                            // stored records and the saved AlarmLocal selection
                                                            // are cleared next, so none of these sources brings
                                                            // the old selection back.
                                                            clearSelections();
                                                            MessageManager.getInstance().clearRecords(deviceId);
                                                            // An empty list replaces the saved AlarmLocal
                                                            // selection, which applyAlarmState would otherwise
                                                            // use to reselect those items later.
                                                            PushPreferenceHelper.saveAlarmLocalSelection(getActivity(), device.getDeviceName(), new ArrayList<Integer>());
                                                            enableImage.setSelected(false);
                                                            switchOpenLayout.setVisibility(View.GONE);
                                                            saveButton.setVisibility(View.INVISIBLE);
                                                            adapter.notifyDataSetChanged();
                                                            showToast(R.string.push_cancel_push, 20000);
                                                            Bundle bundle = new Bundle();
                                                            bundle.putInt("deviceId", deviceId);
                                                            // Other screens listen for this action with the
                                                            // device id in the bundle to refresh their push
                                                            // state.
                                                            new MessageEvent("modify_local_push_config_action", bundle).post();
                                                            goBack();
                                                        } else {
                                                            showToast(R.string.push_cancel_push_failed, 0);
                                                        }

                                                        dismissProgressDialog();
                                                    }
                                                });

                                                // Released after every successful login on this
                                                // path, whether the subscribe call returned true or
                                                // false.
                                                LoginManager.instance().release(String.valueOf(deviceId));
                                            }
                                        }
                                    }).start();
                                }
                            }).setNegativeButton(R.string.common_cancel, new CommonAlertDialog.DialogClickListener() {
                                @Override
                                public void onClick(CommonAlertDialog dialog, int whichButton) {
                                    dialog.dismiss();
                                }
                            }).show();

                        } else {
                            // No subscription is stored, so there is nothing to unsubscribe on the
                            // device; only the on-screen selections are reset.
                            clearSelections();
                            enableImage.setSelected(false);
                            switchOpenLayout.setVisibility(View.GONE);
                            saveButton.setVisibility(View.INVISIBLE);
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        // A direct VTO device has no per-channel choices, so turning it on only
                        // shows the save button; saving then uses PushManager's default map.
                        if (isDirectVto) {
                            enableImage.setSelected(true);
                            switchOpenLayout.setVisibility(View.GONE);
                            saveButton.setVisibility(View.VISIBLE);
                        } else {
                            // loadPushData dismisses this dialog after its worker thread finishes,
                            // whether the login succeeded or not.
                            showProgressDialog(getString(R.string.common_msg_wait), false);
                            loadPushData();
                        }
                    }
                }
            }
        });

        pushTypeLayout = contentView.findViewById(R.id.push_config_pushtype_layout);

        pushTypeText = (TextView) contentView.findViewById(R.id.push_config_pushtype_text);
        pushTypeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 0 tells the result handlers that the next selection is a push display type;
                // eventId 9 goes with this single-select picker.
                eventPicker.set(0, 0);
                // The picker result returns as a CommonSpinnerEvent handled in onMessageEvent,
                // which writes pushTypeIndex and the label text.
                openOptionPicker(pushTypeOptions, false, getResources().getString(R.string.push_type), 9);
            }
        });
        listView = (ListView) contentView.findViewById(R.id.common_list);
        // The adapter reads itemList directly and shows nothing until loadPushData builds the
        // rows.
        adapter = new PushConfigFragment_pad.PushConfigAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Records the tapped row so that a later picker or selector result updates that
                // row's children.
                eventPicker.set(1, position);
                // Rows whose item reports sub groups open the message selector. The sensor row, id
                // 14, first queries the device through PushConfigTask, which answers in onResult.
                if (itemList.get(position).hasSubGroups()) {
                    if (itemList.get(position).getId() == 14) {
                        showProgressDialog(R.string.common_msg_wait, false);
                        // For cloud devices (id at or above 1000000), the stored password is
                        // decrypted with the account key once, before PushConfigTask logs in with
                        // the device.
                        if (device.getDeviceId() >= 1000000 && !passwordDecrypted) {
                            String pwd = Easy4IpComponentApi.instance().AesDecrypt256(AppSession.getAccountService().getKey(), device.getPassword());
                            device.setPassword(pwd);
                            passwordDecrypted = true;
                            new PushConfigTask(device, PushConfigFragment_pad.this).execute();
                        } else {
                            new PushConfigTask(device, PushConfigFragment_pad.this).execute();
                        }
                    } else {
                        // Sends the row's group list so the user can tick channels inside each
                        // group.
                        openMessageSelector(itemList.get(position).getChildren(), itemList.get(position).getName(), 0);
                    }
                } else {
                    // Flat rows open a multi-select picker with eventId 10, prefilled with each
                    // child's selected flag through toOptions.
                    openOptionPicker(toOptions(itemList.get(position).getChildren()), true, itemList.get(position).getName(), 10);
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning false leaves the long press unconsumed, so it has no effect of its
                // own.
                return false;
            }
        });
    }

    private void openMessageSelector(ArrayList<PushItem> pushItemList, String pushItemTitle, int i) {
        // eventId 0 and the alarm box lists go with the data. The lists are null until onResult
        // has filled them for the sensor row.
        Bundle bundle = buildSelectorArgs(pushItemList, pushItemTitle, i);
        // These lists are filled only by onResult, so for rows other than the sensor row they are
        // whatever an earlier sensor query left, or null.
        bundle.putIntegerArrayList("AlarmBoxChannels", alarmBoxChannels);
        bundle.putIntegerArrayList("AlarmBoxChannelCount", alarmBoxChannelCounts);
        bundle.putString("message_3page_flag_key", "message_push_select_flag");
        new MessageEvent("message_3page_action", bundle).post();
    }

    protected void goBack() {
        // Pops this fragment from the back stack; called after a successful save or unsubscribe
        // and from the title bar back button.
        getFragmentManager().popBackStack();
    }

    /**
     * Shows one line per top-level row in itemList, with the names of its selected children as the
     * state text.
     */
    private class PushConfigAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public PushConfigAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        /**
         * Reads the outer itemList directly, so getCount and getView must see the same list that
         * buildPushItems assigned.
         */
        public PushItem getItemAt(int position) {
            return itemList.get(position);
        }

        @Override
        public int getCount() {
            // A null itemList gives an empty list instead of an exception.
            return null == itemList ? 0 : itemList.size();
        }

        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PushConfigFragment_pad.PushConfigAdapter.ViewHolder viewHolder;
            // Recycled views keep their ViewHolder in the tag, so findViewById runs only when a
            // view is first inflated.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.device_item_pad, null);
                viewHolder = new PushConfigFragment_pad.PushConfigAdapter.ViewHolder();
                viewHolder.icon = (ImageView) convertView.findViewById(R.id.device_icon);
                viewHolder.descText = (TextView) convertView.findViewById(R.id.device_item_desc);
                viewHolder.stateText = (TextView) convertView.findViewById(R.id.device_state);
                viewHolder.arrowIcon = (ImageView) convertView.findViewById(R.id.device_arrow);
                viewHolder.divider = convertView.findViewById(R.id.line);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (PushConfigFragment_pad.PushConfigAdapter.ViewHolder) convertView.getTag();
            }
            // Each reused view has all its fields reset below, so no icon, divider or text from an
            // earlier row shows through.
            PushItem pushItem = itemList.get(position);
            viewHolder.divider.setVisibility(View.GONE);
            viewHolder.icon.setVisibility(View.GONE);
            viewHolder.stateText.setVisibility(View.VISIBLE);
            viewHolder.stateText.setText("");
            viewHolder.arrowIcon.setVisibility(View.VISIBLE);
            viewHolder.arrowIcon.setImageResource(R.drawable.devicemanager_arrow_select);
            viewHolder.descText.setText(pushItem.getName());
            // For rows made of groups, this reads the groups' own selected flags, not those of the
            // channels inside them.
            ArrayList<String> selectedName = new ArrayList<String>();
            ArrayList<PushItem> items = pushItem.getChildren();
            for (PushItem item : items) {
                if (item.isSelected()) {
                    selectedName.add(item.getName());
                }
            }
            // Joins the selected names with two spaces and no trailing separator; for example,
            // selected A and C out of A, B, C give "A  C".
            if (selectedName.size() > 0) {
                StringBuffer text = new StringBuffer();
                for (int i = 0; i < selectedName.size(); i++) {
                    text = text.append(selectedName.get(i));
                    // Leaving the loop at the last name keeps the separator off the end of the
                    // text.
                    if (i == selectedName.size() - 1) {
                        break;
                    }
                    text = text.append("  ");
                }
                viewHolder.stateText.setText(text.toString());
            }
            return convertView;
        }

        /**
         * Caches the row's views so getView does not look them up again on every bind.
         */
        class ViewHolder {
            ImageView icon;
            TextView descText;
            TextView stateText;
            ImageView arrowIcon;
            View divider;
        }

    }

    private void clearSelections() {
        // Deselects every child and then empties each row's child list; the rows stay, but they
        // show no selections until the lists are rebuilt.
        for (PushItem item : itemList) {
            List<PushItem> children = item.getChildren();
            for (PushItem child : children) {
                child.setSelected(false);
            }
            // Clearing the list after deselecting means collectSelectedChannels finds nothing for
            // this row afterwards.
            children.clear();
        }
    }

    private void buildPushItems() {
        // Row order here is the order on screen. The ids set below are what
        // collectSelectedChannels (5), loadAlarmStates (5) and the click and onResult code (14)
        // test.
        itemList = new ArrayList<>();
        // The intelligent row holds crossLineItems groups, which initCrossLineItems fills only
        // when the same feature is present.
        if (supportedTypes.contains("IVS")) {
            // 智能通道
            PushItem crosslineItem = new PushItem();
            crosslineItem.setName(getResources().getString(R.string.push_type_intelligent));
            crosslineItem.setId(10);
            crosslineItem.setChildren(crossLineItems);
            itemList.add(crosslineItem);
        }

        // The thermal row uses thermalItems, which loadPushData fills by calling initDiskItems
        // under the same ThermalImage check.
        if (supportedTypes.contains("ThermalImage")) {
            // 热成像
            PushItem thermaImagingItem = new PushItem();
            thermaImagingItem.setName(getResources().getString(R.string.push_type_thermal_imaging));
            thermaImagingItem.setId(11);
            thermaImagingItem.setChildren(thermalItems);
            itemList.add(thermaImagingItem);
        }

        // leHeadItem
        PushItem vehicleItem = new PushItem();
        // Added for every device, because loadPushData calls initVehicleItems without a feature
        // check.
        vehicleItem.setName(pushTypeNames[0]);
        vehicleItem.setId(0);
        vehicleItem.setChildren(leheadItems);
        itemList.add(vehicleItem);

        // 视频遮挡
        if (supportedTypes.contains("CamMasking")) {
            // A flat row whose type "VideoBlind" becomes the map key in collectSelectedChannels,
            // with the selected channel numbers as the value.
            PushItem videoBlindItem = new PushItem();
            videoBlindItem.setName(pushTypeNames[1]);
            videoBlindItem.setType("VideoBlind");
            videoBlindItem.setId(1);
            videoBlindItem.setChildren(videoBlindItems);
            itemList.add(videoBlindItem);
        }

        // 视频焦点虚化
        if (supportedTypes.contains("Defocus")) {
            // Id 8 and pushTypeNames[8] go together; this is a flat row keyed by "VideoUnFocus".
            PushItem videoUnFocusItem = new PushItem();
            videoUnFocusItem.setName(pushTypeNames[8]);
            videoUnFocusItem.setType("VideoUnFocus");
            videoUnFocusItem.setId(8);
            videoUnFocusItem.setChildren(videoUnFocusItems);
            itemList.add(videoUnFocusItem);
        }

        // 人脸检测
        if (supportedTypes.contains("FaceDetect")) {
            // Face row with id 2, holding the face detection and face comparison groups made by
            // initFaceItems.
            PushItem netAlarmItem = new PushItem();
            netAlarmItem.setName(getResources().getString(R.string.push_type_face_alarm));
            netAlarmItem.setId(2);
            netAlarmItem.setChildren(faceItems);
            itemList.add(netAlarmItem);
        }

        // 音频异常检测
        if (supportedTypes.contains("AudioDetect")) {
            // Flat row keyed by "AudioAnomaly", with id 9 and the name at pushTypeNames[9].
            PushItem audioAnomalyItem = new PushItem();
            audioAnomalyItem.setName(pushTypeNames[9]);
            audioAnomalyItem.setType("AudioAnomaly");
            audioAnomalyItem.setId(9);
            audioAnomalyItem.setChildren(audioAnomalyItems);
            itemList.add(audioAnomalyItem);
        }

        // 报警事件
        if (alarmInCount > 0) {
            // Shown only when the device has alarm inputs. Its type "AlarmLocal" makes
            // applySelection save the choice to preferences and applyAlarmState restore it from
            // there.
            PushItem alarmLocalItem = new PushItem();
            alarmLocalItem.setName(pushTypeNames[3]);
            alarmLocalItem.setType("AlarmLocal");
            alarmLocalItem.setId(3);
            alarmLocalItem.setChildren(alarmLocalItems);
            itemList.add(alarmLocalItem);
        }

        // 呼叫消息
        if (hasNoAnswerCall) {
            // Call-message row; noAnswerItems holds only the channels whose isCallChannel is true,
            // so it can be empty even when this row is shown.
            PushItem noAnwserItem = new PushItem();
            noAnwserItem.setName(pushTypeNames[4]);
            noAnwserItem.setType("NoAnswerCall");
            noAnwserItem.setId(4);
            noAnwserItem.setChildren(noAnswerItems);
            itemList.add(noAnwserItem);
        }

        // 磁盘报警
        if (supportedTypes.contains("HddAlarm")) {
            // Id 5 is handled apart: collectSelectedChannels maps each selected child's storage
            // type to null instead of to a channel list.
            PushItem diskAlarmItem = new PushItem();
            diskAlarmItem.setName(getResources().getString(R.string.push_type_disk_alarm));
            diskAlarmItem.setType("HDD Alarm");
            diskAlarmItem.setId(5);
            diskAlarmItem.setChildren(diskAlarmItems);
            itemList.add(diskAlarmItem);
        }

        // 电压检测
        if (supportedTypes.contains("VoltageTest")) {
            // Voltage row holding the under-voltage and over-voltage groups, each with one child
            // per channel.
            PushItem vtgItem = new PushItem();
            vtgItem.setName(getString(R.string.push_type_voltage_detection));
            vtgItem.setId(12);
            vtgItem.setChildren(voltageItems);
            itemList.add(vtgItem);
        }

        // 网络报警
        if (supportedTypes.contains("NetworkAlarm")) {
            // Network alarm row; the remote alarm-in group exists only when alarmInCount is above
            // zero.
            PushItem netAlarmItem = new PushItem();
            netAlarmItem.setName(getString(R.string.push_type_net_alarm_kind));
            netAlarmItem.setId(13);
            netAlarmItem.setChildren(netAlarmItems);
            itemList.add(netAlarmItem);
        }

        // 传感器报警
        if (supportedTypes.contains("SensorAlarm")) {
            // Added last, so when present it is always the final row; onResult relies on this by
            // reading itemList's last element and checking for id 14.
            PushItem sensor = new PushItem();
            sensor.setName(getString(R.string.push_type_sensor_alarm_kind));
            sensor.setId(14);
            sensor.setChildren(sensorItems);
            itemList.add(sensor);
        }
    }

    /**
     * 初始化车辆检测数据
     */
    private void initVehicleItems() {
        // Builds two groups, one per detection type, each with one child per channel; channels
        // must already be loaded.
        leheadItems = new ArrayList<>();
        ArrayList<String> names = new ArrayList<>();
        ArrayList<String> types = new ArrayList<>();
        //LEHEAD_DETECT
        names.add(getString(R.string.push_type_lehead_detection));
        types.add("LeHeadDetection");

        names.add(getString(R.string.push_type_vedio_motion));
        types.add("VideoMotion");

        addChannelItems(leheadItems, names, types);
    }

    private void initFaceItems() {
        // Two groups, face detection and face comparison, each holding one child per channel.
        faceItems = new ArrayList<>();
        ArrayList<String> names = new ArrayList<>();
        ArrayList<String> types = new ArrayList<>();
        names.add(getString(R.string.push_type_face_detection));
        types.add("FaceDetection");

        names.add(getString(R.string.push_type_face_comparison));
        types.add("FaceComparision");

        addChannelItems(faceItems, names, types);
    }

    private void initNetItems() {
        // The AlarmNet group is created only for devices with alarm inputs; addChannelItems gives
        // it alarmInCount children in place of per-channel ones.
        netAlarmItems = new ArrayList<>();
        ArrayList<String> names = new ArrayList<>();
        ArrayList<String> types = new ArrayList<>();
        //remoteALarmIn
        if (alarmInCount > 0) {
            names.add(getString(R.string.push_type_net_alarm));
            types.add("AlarmNet");
        }

        //deviceException
        names.add(getString(R.string.push_type_pic_outline));
        types.add("NetMonitorAbort");

        addChannelItems(netAlarmItems, names, types);
    }

    private void initSensorItems() {
        // The alarm box group can later be removed again by onResult when the device reports no
        // alarm boxes.
        sensorItems = new ArrayList<>();
        ArrayList<String> names = new ArrayList<>();
        ArrayList<String> types = new ArrayList<>();

        //alarmBox
        names.add(getString(R.string.push_type_alarm_box));
        types.add("AlarmBoxAlarm");

        //remoteIpc
        names.add(getString(R.string.push_type_pic_outside));
        types.add("AlarmIPC");

        addChannelItems(sensorItems, names, types);

    }

    /**
     * 初始化视频遮挡推送数据
     */
    private void initVideoBlindItems() {
        // One flat item per channel, with the channel number as the index that
        // collectSelectedChannels sends.
        videoBlindItems = new ArrayList<>();
        for (int i = 0; i < channels.size(); i++) {
            ChannelInfo channelInfo = channels.get(i);
            PushItem videoBlindItem = new PushItem(channelInfo.getId(), channelInfo.getName(), "VideoBlind", channelInfo.getNum());
            videoBlindItems.add(videoBlindItem);
        }
    }

    /**
     * 初始化本地报警源数据
     */
    private void initAlarmLocalItems() {
        // One item per alarm input. Inputs beyond the channel count reuse the last channel's id,
        // so with 2 channels and 4 inputs, inputs 3 and 4 both carry channel 2's id.
        alarmLocalItems = new ArrayList<>();
        for (int i = 0; i < alarmInCount; i++) {
            ChannelInfo channelInfo;
            // This reaches for the last channel, so channels must hold at least one entry whenever
            // alarmInCount is above zero.
            if (i >= channels.size()) {
                channelInfo = channels.get(channels.size() - 1);
            } else {
                channelInfo = channels.get(i);
            }

            // The name gets a two-digit, one-based number (input index 0 becomes "... 01"), and
            // the index stored with it is the zero-based i.
            String name = pushTypeNames[3] + " " + String.format(Locale.US, "%02d", i + 1);
            PushItem alarmLocalItem = new PushItem(channelInfo.getId(), name, "AlarmLocal", i);
            alarmLocalItems.add(alarmLocalItem);
        }
    }

    private void initNoAnswerItems() {
        // Only call channels become items; with none, the list is empty while the row may still be
        // shown.
        noAnswerItems = new ArrayList<>();

        for (int i = 0; i < channels.size(); i++) {
            ChannelInfo channelInfo = channels.get(i);
            // Channels that fail isCallChannel are skipped, so positions in this list can differ
            // from channel positions.
            if (channelInfo.isCallChannel()) {
                PushItem noAnswerItem = new PushItem(channelInfo.getId(), channelInfo.getName(), "NoAnswerCall", channelInfo.getNum());
                noAnswerItems.add(noAnswerItem);
            }
        }
    }

    private void readArguments() {
        // A missing bundle leaves deviceId at 0 and alarmInCount null; device is then looked up
        // with id 0.
        Bundle bundle = getArguments();
        if (null != bundle) {
            // -1 marks an absent id and skips the device lookup below.
            deviceId = bundle.getInt("deviceId", -1);
            isDirectVto = bundle.getBoolean("isDirectVTO", false);
            alarmInCount = bundle.getInt("alarmInCount", 0);
        }

        // With no id, device stays null and the hasVTO call below would fail, so callers must pass
        // a deviceId.
        if (deviceId != -1) {
            // Cloud devices come from DeviceDao under the account's user name, using the id minus
            // 1000000 and converted with toDevice.
            if (deviceId >= 1000000) {
                device = DeviceDao.getInstance(getActivity(), AppSession.getAccountService().getUsername(3)).getDeviceById(deviceId - 1000000).toDevice();
            } else {
                device = DeviceManager.getInstance().getDeviceById(deviceId);
            }
        }
        // Decides whether buildPushItems adds the call-message row.
        hasNoAnswerCall = device.hasVTO();
        eventPicker = new ItemSelectionState(0, 0);
        pushTypeNames = getResources().getStringArray(R.array.push_type);
        packageName = getActivity().getPackageName();
        // A token read here may be empty; the save thread asks for it again before subscribing and
        // stops with a toast if it is still missing.
        pushToken = FirebaseInstanceId.getInstance().getToken();

        itemList = new ArrayList<>();
        initDisplayTypes();
        // Every later feature check runs contains against this string, so the string must be
        // loaded before loadPushData runs.
        supportedTypes = CommonUtility.getAlarmFeatureList();
    }

    private void initDisplayTypes() {
        // The display list is the localized titles with the preview entry put in front of them.
        String[] titles = getResources().getStringArray(R.array.push_display_type);
        displayTypes = new String[titles.length + 1];
        pushTypeOptions = new ArrayList<>();
        // With two titles, displayTypes becomes [preview, title0, title1], and pushTypeOptions
        // gets ids 1, 2 and 3.
        displayTypes[0] = getString(R.string.fun_preview);
        for (int i = 0; i < titles.length; i++) {
            displayTypes[i + 1] = titles[i];
        }

        for (int i = 0; i < displayTypes.length; i++) {
            // The spinner id is the position plus one, while the result handlers index
            // pushTypeOptions and displayTypes with the first returned id as it stands.
            SpinnerItem item = new SpinnerItem(displayTypes[i], i + 1);
            pushTypeOptions.add(item);
        }
    }

    private ArrayList<SpinnerItem> toOptions(ArrayList<PushItem> items) {
        // Turns a row's children into spinner options, keeping each child's id and current
        // selection.
        ArrayList<SpinnerItem> list = new ArrayList<>();
        for (PushItem pushItem : items) {
            SpinnerItem item = new SpinnerItem(pushItem.getName(), pushItem.getId());
            // Prefills the picker so the user sees what is already selected.
            item.selected = pushItem.isSelected();
            list.add(item);
        }
        return list;
    }

    private Bundle buildPickerArgs(ArrayList<SpinnerItem> items, String title, boolean isMultiSelect, int eventCode) {
        // Keys are read by the common spinner page; "isMutSelect" is spelled as the receiver
        // expects.
        Bundle bundle = new Bundle();
        bundle.putSerializable("items", items);
        bundle.putBoolean("isMutSelect", isMultiSelect);
        bundle.putInt("eventId", eventCode);
        bundle.putString("title", title);
        return bundle;
    }

    private Bundle buildSelectorArgs(ArrayList<PushItem> items, String title, int eventCode) {
        // Same as buildPickerArgs, except that the PushItem list goes under "data" and there is no
        // multi-select flag.
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", items);
        bundle.putInt("eventId", eventCode);
        bundle.putString("title", title);
        return bundle;
    }

    private void openOptionPicker(ArrayList<SpinnerItem> items, boolean isMultiSelect, String title, int eventCode) {
        // The flag key tells the page listening for message_3page_action to open the common
        // spinner instead of the push selector.
        Bundle bundle = buildPickerArgs(items, title, isMultiSelect, eventCode);
        bundle.putString("message_3page_flag_key", "message_commonspinner_flag");
        new MessageEvent("message_3page_action", bundle).post();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both result paths below index itemList through eventPicker, so the rows are rebuilt
        // first if the list is empty.
        super.onActivityResult(requestCode, resultCode, data);
        // buildPushItems works only after loadPushData has filled the per-type lists; before that,
        // rows may get null children.
        if (itemList == null || itemList.size() == 0) {
            buildPushItems();
        }

        // Request 118 carries picker ids and request 148 a replacement list of child items.
        if (requestCode == 118 && resultCode == Activity.RESULT_OK) {
            ArrayList<Integer> selectItem = data.getIntegerArrayListExtra("item_selected_ids");
            // Compares the row type against "FaceDetection" before the new selection is applied,
            // to warn when face selections are being dropped.
            if ("FaceDetection".equals(itemList.get(eventPicker.getPosition()).getType())) {
                ArrayList<PushItem> items = itemList.get(eventPicker.getPosition()).getChildren();
                // Collects the positions of children selected before this result, for comparison
                // with the new ids.
                ArrayList<Integer> selects = new ArrayList<Integer>();
                for (int i = 0; i < items.size(); i++) {
                    if (items.get(i).isSelected()) {
                        selects.add(i);
                    }
                }
                // Warns when something was selected and the new selection is empty, or when a
                // previously selected position is missing; for example, old {0, 2} and new {0}
                // warn once at 2.
                if (selects.size() <= 0 || selectItem.size() != 0) {
                    for (int i = 0; i < selects.size(); i++) {
                        if (!selectItem.contains(i)) {
                            new CommonAlertDialog.Builder(getActivity()).setMessage(R.string.push_cancel_face_fever_prompt).setPositiveButton(R.string.common_confirm, null).show();
                            break;
                        }
                    }
                } else {
                    new CommonAlertDialog.Builder(getActivity()).setMessage(R.string.push_cancel_face_fever_prompt).setPositiveButton(R.string.common_confirm, null).show();
                }
            }
            // The warning is only informational: the new selection is still applied.
            switch (eventPicker.getType()) {
                case 1:
                    applySelection(itemList.get(eventPicker.getPosition()).getChildren(), selectItem);
                    break;
                case 0:
                    // Single choice: the first returned id is used as the position in
                    // pushTypeOptions and displayTypes.
                    int selectedIndex = selectItem.get(0);
                    for (SpinnerItem item : pushTypeOptions) {
                        item.selected = false;
                    }
                    pushTypeOptions.get(selectedIndex).selected = true;
                    pushTypeText.setText(displayTypes[selectedIndex]);
                    pushTypeIndex = selectedIndex;
                    break;
            }
        } else if (requestCode == 148 && resultCode == Activity.RESULT_OK) {
            // The cast assumes the extra was written as an ArrayList of PushItem.
            ArrayList<PushItem> items = (ArrayList<PushItem>) data.getSerializableExtra("data");
            itemList.get(eventPicker.getPosition()).setChildren(items);
        }
    }

    @Override
    public void onMessageEvent(BaseEvent event) {
        // Only eventIds 9 (push display type) and 10 (row channels) are handled; other spinner
        // events are ignored here.
        super.onMessageEvent(event);
        if (event instanceof CommonSpinnerEvent) {
            Bundle data = ((CommonSpinnerEvent) event).getBundle();
            // Mirrors the 118 branch of onActivityResult, for pickers opened as a page in place of
            // an activity.
            if (9 == data.getInt("eventId") || 10 == data.getInt("eventId")) {
                ArrayList<Integer> selectItem = data.getIntegerArrayList("item_selected_ids");
                // Same face warning rule: it fires when a previously selected position is missing
                // from the new ids, or when everything was deselected.
                if ("FaceDetection".equals(itemList.get(eventPicker.getPosition()).getType())) {
                    ArrayList<PushItem> items = itemList.get(eventPicker.getPosition()).getChildren();
                    ArrayList<Integer> selects = new ArrayList<Integer>();
                    for (int i = 0; i < items.size(); i++) {
                        if (items.get(i).isSelected()) {
                            selects.add(i);
                        }
                    }
                    // An empty previous selection with an empty new selection shows nothing, since
                    // the loop has no positions to check.
                    if (selects.size() <= 0 || selectItem.size() != 0) {
                        for (int i = 0; i < selects.size(); i++) {
                            if (!selectItem.contains(i)) {
                                new CommonAlertDialog.Builder(getActivity()).setMessage(R.string.push_cancel_face_fever_prompt).setPositiveButton(R.string.common_confirm, null).show();
                                break;
                            }
                        }
                    } else {
                        new CommonAlertDialog.Builder(getActivity()).setMessage(R.string.push_cancel_face_fever_prompt).setPositiveButton(R.string.common_confirm, null).show();
                    }
                }
                // Type 1 updates the row's children through applySelection; type 0 sets the push
                // display type.
                switch (eventPicker.getType()) {
                    case 1:
                        applySelection(itemList.get(eventPicker.getPosition()).getChildren(), selectItem);
                        break;
                    case 0:
                        int selectedIndex = selectItem.get(0);
                        for (SpinnerItem item : pushTypeOptions) {
                            item.selected = false;
                        }
                        pushTypeOptions.get(selectedIndex).selected = true;
                        pushTypeText.setText(displayTypes[selectedIndex]);
                        pushTypeIndex = selectedIndex;
                        break;
                }
            }
        } else if (event instanceof MessageEvent && "modify_local_push_select_config_action".equals(event.getAction())) {
            // The selector page sends back the edited child list, which replaces the children of
            // the row stored in eventPicker.
            MessageEvent messageEvent = (MessageEvent) event;
            ArrayList<PushItem> items = (ArrayList<PushItem>) messageEvent.getBundle().getSerializable("data");
            itemList.get(eventPicker.getPosition()).setChildren(items);
        }
    }

    /**
     * Kept in a field so that onDestroy can wait for a running save.
     */
    private Thread pushThread;

    private void initTitleBar(View rootView) {
        // The title shows the device name; the right image works as the save button.
        View layout = rootView.findViewById(R.id.title_layout);
        TextView titleText = (TextView) layout.findViewById(R.id.title_center);
        titleText.setText(device.getDeviceName());
        ImageView backImage = (ImageView) layout.findViewById(R.id.title_left_image);
        backImage.setVisibility(View.VISIBLE);
        backImage.setBackgroundResource(R.drawable.title_btn_back);
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        saveButton = (ImageView) layout.findViewById(R.id.title_right_image);
        // Hidden until loadPushData succeeds or a direct VTO device is switched on.
        saveButton.setVisibility(View.INVISIBLE);
        saveButton.setBackgroundResource(R.drawable.title_save_btn);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores rapid repeat taps so that two subscribe threads are not started.
                if (!CommonUtility.isRapidTap()) {
                    // Built on the UI thread from itemList before the worker starts, so the thread
                    // works from this snapshot of the map.
                    final HashMap<String, ArrayList<Integer>> result = collectSelectedChannels();

                    for (Map.Entry<String, ArrayList<Integer>> entry : result.entrySet()) {
                        LogHelper.i("info", entry.getKey() + "-" + entry.getValue(), null);
                    }

                    // A direct VTO device may save with nothing selected because its subscription
                    // uses PushManager's default map.
                    if (result.size() == 0 && !isDirectVto) {
                        showToast(R.string.push_no_data, 0);
                    } else {
                        showProgressDialog(getString(R.string.common_msg_wait), false);
                        // The subscription runs on a worker thread; pushThread keeps the reference
                        // that onDestroy joins.
                        pushThread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // A missing Firebase token is requested once more here; if it is
                                // still empty the save stops before any login.
                                if (pushToken == null || pushToken.equals("")) {
                                    pushToken = FirebaseInstanceId.getInstance().getToken();
                                    if (pushToken == null || pushToken.equals("")) {
                                        //订阅失败
                                        showToast(R.string.push_subscribe_failed, 0);
                                        dismissProgressDialog();
                                        return;
                                    }
                                }
                                // On a failed login loginDevice has already posted the error
                                // toast, so only the dialog is dismissed.
                                LoginHandle loginHandle = loginDevice();
                                if (loginHandle.handle == 0) {
                                    dismissProgressDialog();
                                } else {
                                    // subscribe and the new records need a device UUID; a random
                                    // one is generated and written back through DeviceManager when
                                    // none is stored.
                                    if (device.getUuid() == null || "".equals(device.getUuid())) {
                                        String randomUUIDString = UUID.randomUUID().toString().trim();
                                        device.setUuid(randomUUIDString);
                                        DeviceManager.getInstance().updateDevice(device);
                                    }
                                    boolean r;
                                    // Direct VTO devices use the default map; other devices send
                                    // the map collected from the user's selections.
                                    if (isDirectVto) {
                                        r = PushManager.getInstance().subscribe(loginHandle.handle, pushToken, packageName, 500654080, PushManager.getInstance().getDefaultSubscribeMap(), device.getUuid(), device.getDeviceName(), 1);
                                    } else {
                                        r = PushManager.getInstance().subscribe(loginHandle.handle, pushToken, 500654080, result, device.getUuid(), device.getDeviceName());
                                    }
                                    // On success, the stored records for this device are replaced
                                    // with records that match the new subscription.
                                    if (r) {
                                        new MessageEvent("subscribe_success_action").post();
                                        ArrayList<Integer> ids = new ArrayList<>();
                                        ids.add(deviceId);
                                        //更新数据库
                                        MessageManager.getInstance().clearRecords(deviceId);
                                        // A direct VTO device gets one CallNoAnswered record on
                                        // its first channel with push type 2, so it needs at least
                                        // one channel.
                                        if (isDirectVto) {
                                            long time = 500654080 + System.currentTimeMillis();
                                            int channelId = ((ChannelInfo) ChannelManager.getInstance().getChannels(deviceId).get(0)).getId();
                                            AlarmRecord messageItem = new AlarmRecord(channelId, deviceId, device.getUuid(), "CallNoAnswered", 2, time);
                                            MessageManager.getInstance().addRecord(messageItem);
                                        } else {
                                            // Walks rows, then children; a child that is a group
                                            // contributes its selected grandchildren, and a plain
                                            // child contributes itself if selected.
                                            for (PushItem item : itemList) {
                                                List<PushItem> selects = item.getChildren();
                                                for (PushItem sub : selects) {
                                                    if (sub.isGroup()) {
                                                        for (PushItem subSub : sub.getChildren()) {
                                                            if (subSub.isSelected()) {
                                                                long time = 500654080 + System.currentTimeMillis();
                                                                // The record keeps the channel id, the item's type
                                                                // and the stored form of the chosen push type from
                                                                // toPushTypeIndex.
                                                                AlarmRecord messageItem = new AlarmRecord(subSub.getId(), deviceId, device.getUuid(), subSub.getType(), toPushTypeIndex(pushTypeIndex), time);
                                                                MessageManager.getInstance().addRecord(messageItem);
                                                            }
                                                        }
                                                    } else {
                                                        if (sub.isSelected()) {
                                                            long time = 500654080 + System.currentTimeMillis();
                                                            AlarmRecord messageItem = new AlarmRecord(sub.getId(), deviceId, device.getUuid(), sub.getType(), toPushTypeIndex(pushTypeIndex), time);
                                                            MessageManager.getInstance().addRecord(messageItem);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        // The toast, event and back navigation happen only after
                                        // every record has been written.
                                        showToast(R.string.push_push_success, 20000);

                                        Bundle bundle = new Bundle();
                                        bundle.putInt("deviceId", deviceId);
                                        new MessageEvent("modify_local_push_config_action", bundle).post();
                                        // Pops this fragment after a successful save.
                                        goBack();
                                    } else {
                                        showToast(R.string.push_push_failed, 0);
                                    }
                                    // Released after every successful login on this path, whatever
                                    // subscribe returned, before the dialog is closed.
                                    LoginManager.instance().release(String.valueOf(deviceId));
                                    dismissProgressDialog();
                                }

                            }
                        });
                        pushThread.start();
                    }
                }
            }
        });
    }

    private void applySelection(ArrayList<PushItem> items, ArrayList<Integer> selectIds) {
        // Clears all flags first so that ids missing from selectIds end up deselected.
        for (PushItem item : items) {
            item.setSelected(false);
        }

        // The ids are used as positions in items, not as item ids.
        for (int i : selectIds) {
            items.get(i).setSelected(true);
        }

        // Only the first child's type is checked to decide whether this is the AlarmLocal list, so
        // items must not be empty.
        if ("AlarmLocal".equals(items.get(0).getType())) {
            PushPreferenceHelper.saveAlarmLocalSelection(getActivity(), device.getDeviceName(), selectIds);
        }

        adapter.notifyDataSetChanged();
    }

    private HashMap<String, ArrayList<Integer>> collectSelectedChannels() {
        // Builds a map from event type to channel numbers, for example {"VideoBlind": [0, 2],
        // "VideoMotion": [1]}; types with nothing selected get no key.
        HashMap<String, ArrayList<Integer>> result = new HashMap<>();
        for (PushItem item : itemList) {
            List<PushItem> children = item.getChildren();
            // Disk alarm children map their storage type to null, since those alarms carry no
            // channel list.
            if (5 == item.getId()) {
                for (PushItem subItem : children) {
                    if (subItem.isSelected()) {
                        result.put(subItem.getType(), null);
                    }
                }
            } else if (item.hasSubGroups()) {
                // For group rows, each group becomes its own key, with the indices of its selected
                // children as the value.
                for (PushItem subItem : children) {
                    ArrayList<Integer> channels = new ArrayList<Integer>();
                    ArrayList<PushItem> grandChildren = subItem.getChildren();
                    // Alarm box items stand for a range of channels instead of a single channel.
                    if (subItem.getType().equals("AlarmBoxAlarm")) {
                        for (PushItem pushItem : grandChildren) {
                            if (pushItem.isSelected()) {
                                // Slot counts come from what onResult saved earlier; if none were
                                // saved, selected boxes add no channels.
                                if (null == alarmBoxSlots) {
                                    alarmBoxSlots = PushPreferenceHelper.getAlarmBoxChannelCounts(device.getDeviceName(), getActivity());
                                }
                                if (null != alarmBoxSlots) {
                                    // Box k covers k*slots[k] up to (k+1)*slots[k] - 1; with slots
                                    // [4, 8], box 1 gives channels 8 to 15.
                                    for (int i = pushItem.getIndex() * alarmBoxSlots.get(pushItem.getIndex()); i < (pushItem.getIndex() + 1) * alarmBoxSlots.get(pushItem.getIndex()); i++) {
                                        channels.add(i);
                                    }
                                }
                            }
                        }
                        // An alarm box group with no expanded channels is left out of the map.
                        if (channels.size() > 0) {
                            result.put(subItem.getType(), channels);
                        }
                    } else {
                        for (PushItem pushItem : grandChildren) {
                            if (pushItem.isSelected()) {
                                channels.add(pushItem.getIndex());
                            }
                        }
                        if (channels.size() > 0) {
                            result.put(subItem.getType(), channels);
                        }
                    }
                }
            } else {
                // A flat row produces one key, its own type, listing the indices of its selected
                // children.
                ArrayList<Integer> channels = new ArrayList<Integer>();
                for (PushItem subItem : children) {
                    if (subItem.isSelected()) {
                        channels.add(subItem.getIndex());
                    }
                }
                // If two rows produce the same type, the later row overwrites the earlier one in
                // the map.
                if (channels.size() > 0) {
                    result.put(item.getType(), channels);
                }
            }
        }
        return result;
    }

    private LoginHandle loginDevice() {
        // Called from worker threads only, because both login paths block.
        LogHelper.d("blue", "Push Device Name:" + device.getDeviceName(), null);
        LoginHandle loginHandle;
        // Cloud devices log in from their DAO entity, found by serial number, together with the
        // account key.
        if (device.getDeviceId() >= 1000000) {
            loginHandle = DeviceLoginManager.getInstance().loginCloudDevice(DeviceDao.getInstance(getActivity(), AppSession.getAccountService().getUsername(3)).getDeviceBySN(device.getSerialNumber()), AppSession.getAccountService().getKey());
            // A handle of 0 is failure; the error code becomes a message and the toast is posted
            // to the UI thread.
            if (loginHandle.handle == 0) {
                final LoginHandle tmp = loginHandle;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast(ErrorMessages.getErrorMessage(tmp.errorCode, getActivity()), 0);
                    }
                });
            }
        } else {
            LogHelper.d("blue", "Push Device Pwd2: ******", null);
            // Other devices log in with the DeviceInfo held by this fragment.
            loginHandle = DeviceLoginManager.getInstance().login(device);
            if (loginHandle.handle == 0) {
                final LoginHandle tmp = loginHandle;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast(ErrorMessages.getErrorMessage(tmp.errorCode, getActivity()), 0);
                    }
                });

            }
        }
        return loginHandle;
    }

    private void loadPushData() {
        // Loads everything off the UI thread; the per-type lists are written here and then read on
        // the UI thread by buildPushItems.
        new Thread(new Runnable() {
            @Override
            public void run() {
                LoginHandle loginHandle = loginDevice();
                // If login fails, nothing is built and the switch stays off, but the dialog is
                // still dismissed and the login released below.
                if (loginHandle.handle != 0) {
                    //init channel data
                    if (deviceId >= 1000000) {
                        // Cloud channels are read from ChannelDao by the device's serial number
                        // and converted one by one to ChannelInfo.
                        String userName = AppSession.getAccountService().getUsername(3);
                        DeviceEntity nativeDeviceBean = DeviceDao.getInstance(getActivity(), userName).getDeviceById(deviceId - 1000000);
                        List<ChannelEntity> channelEntities = ChannelDao.getInstance(getActivity(), userName).getChannelListBySN(nativeDeviceBean.getSN());
                        channels = new ArrayList<ChannelInfo>();
                        for (ChannelEntity channelEntity : channelEntities) {
                            channels.add(channelEntity.toChannel());
                        }
                    } else {
                        // For other devices, ChannelManager supplies the channel list for this
                        // deviceId.
                        channels = ChannelManager.getInstance().getChannels(deviceId);
                    }

                    //初始化推送
                    initVehicleItems();
                    // Each init call reads channels, so all of them run after the channel list is
                    // assigned above.
                    if (supportedTypes.contains("NetworkAlarm")) {
                        initNetItems();
                    }

                    if (supportedTypes.contains("SensorAlarm")) {
                        initSensorItems();
                    }

                    if (supportedTypes.contains("CamMasking")) {
                        initVideoBlindItems();
                    }

                    if (supportedTypes.contains("FaceDetect")) {
                        initFaceItems();
                    }

                    // The alarm-local and call lists are built for every device; buildPushItems
                    // decides whether their rows appear.
                    initAlarmLocalItems();
                    initNoAnswerItems();

                    if (supportedTypes.contains("HddAlarm")) {
                        initStorageItems();
                    }

                    // The heat imaging and fire lists are filled for every device but are not
                    // attached to any row in buildPushItems.
                    initHeatImagingItems();
                    initFireItems();

                    if (supportedTypes.contains("Defocus")) {
                        initUnFocusItems();
                    }

                    if (supportedTypes.contains("AudioDetect")) {
                        initAudioItems();
                    }

                    if (supportedTypes.contains("VoltageTest")) {
                        initVoltageItems();
                    }

                    if (supportedTypes.contains("IVS")) {
                        initCrossLineItems();
                    }

                    if (supportedTypes.contains("ThermalImage")) {
                        // Thermal groups come from initDiskItems, which fills thermalItems.
                        initDiskItems();
                    }

                    // buildPushItems reads the per-type lists filled above, and loadAlarmStates
                    // reads itemList and sets pushTypeIndex. That is why both run after the init
                    // calls, on the UI thread before the views are updated.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            buildPushItems();
                            loadAlarmStates();
                            // pushTypeIndex has just been set by loadAlarmStates, so the label and
                            // the selected option show the stored push type.
                            pushTypeText.setText(displayTypes[pushTypeIndex]);
                            pushTypeOptions.get(pushTypeIndex).selected = true;
                            enableImage.setSelected(true);
                            switchOpenLayout.setVisibility(View.VISIBLE);
                            saveButton.setVisibility(View.VISIBLE);
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
                // Runs on both the success and failure paths, so the progress dialog from the
                // switch tap is always closed.
                dismissProgressDialog();

                // Releases the login whatever the outcome, including after a failed login.
                LoginManager.instance().release(String.valueOf(deviceId));
            }
        }).start();

    }

    private void loadAlarmStates() {
        // Records are read fresh for this device each time selections are restored.
        alarmRecords = new ArrayList<AlarmRecord>();
        alarmRecords = (ArrayList<AlarmRecord>) MessageManager.getInstance().getRecords(deviceId);

        for (int i = 0; i < itemList.size(); i++) {
            PushItem item = itemList.get(i);
            // Most rows go through applyAlarmState; only the disk row, id 5, is matched by storage
            // type.
            switch (item.getId()) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 8:
                case 9:
                    applyAlarmState(item);
                    break;
                // Disk items follow storageErrors' order, so a record of type "StorageLowSpace"
                // selects diskAlarmItems[1].
                case 5:
                    for (AlarmRecord record : alarmRecords) {
                        for (int j = 0; j < storageErrors.length; j++) {
                            if (record.getType().equals(storageErrors[j])) {
                                List<PushItem> pushItems = diskAlarmItems;
                                pushItems.get(j).setSelected(true);
                            }
                        }
                    }
                    break;
                default:
                    applyAlarmState(item);
                    break;
            }
        }
        //动作
        if (alarmRecords.size() == 0) {
            // With no records, the preview entry at display position 0 is chosen.
            pushTypeIndex = 0;
        } else {
            // Only the first record's push type is used, since a save writes the same push type on
            // every record.
            pushTypeIndex = toDisplayIndex(alarmRecords.get(0).getPushType());
        }
    }

    private int toDisplayIndex(int type) {
        // Turns a stored push type back into a display position: 0 gives 1, 1 gives 2, anything
        // else gives 0.
        switch (type) {
            case 0:
                return 1;
            case 1:
                return 2;
            default:
                return 0;
        }
    }

    private int toPushTypeIndex(int type) {
        // Turns a display position into the stored push type: 0 gives 2, 2 gives 1, anything else
        // gives 0. Positions 0, 1 and 2 survive a round trip with toDisplayIndex, while positions
        // above 2 come back as 1.
        switch (type) {
            case 0:
                return 2;
            case 2:
                return 1;
            default:
                return 0;
        }
    }

    private void applyAlarmState(PushItem item) {
        // Rows with no type set have a null type here; such rows reach only the group branch or
        // match no record.
        String type = item.getType();
        // For group rows, a record selects a child when its channel id and its type both match
        // that group.
        if (item.hasSubGroups()) {
            List<PushItem> children = item.getChildren();
            for (PushItem child : children) {
                for (int i = 0; i < channels.size(); i++) {
                    ChannelInfo channel = channels.get(i);
                    for (AlarmRecord record : alarmRecords) {
                        // Matching checks every channel against every record, so the work grows
                        // with channels times records for each group.
                        if (channel.getId() == record.getChannelId() && record.getType().equals(child.getType())) {
                            PushItem tmp = child.findChildByChannel(channel.getId());
                            if (tmp != null) {
                                tmp.setSelected(true);
                            }
                        }
                    }
                }
            }
        } else if ("AlarmLocal".equals(item.getType())) {
            // AlarmLocal selections come from preferences, stored as index strings, not from
            // records; each index marks the child with that index.
            for (int i = 0; i < alarmInCount; i++) {
                // The same preference set is read on every pass of this loop, so it is read
                // alarmInCount times.
                HashSet<String> alarmLocalSelect = PushPreferenceHelper.getAlarmLocalSelection(getActivity(), device.getDeviceName());
                if (alarmLocalSelect.size() > 0) {
                    Iterator<String> iterator = alarmLocalSelect.iterator();
                    while (iterator.hasNext()) {
                        String sub = iterator.next();
                        // Entries that are not numbers would throw here; indices with no matching
                        // child are skipped.
                        PushItem tmp = item.findChildByIndex(Integer.valueOf(sub));
                        if (null != tmp) {
                            tmp.setSelected(true);
                        }
                    }
                }
            }
        } else {
            // Flat rows match records on channel id and on the row's own type.
            for (int i = 0; i < channels.size(); i++) {
                ChannelInfo channel = channels.get(i);
                for (AlarmRecord record : alarmRecords) {
                    if (channel.getId() == record.getChannelId() && record.getType().equals(type)) {
                        PushItem tmp = item.findChildByChannel(channel.getId());
                        if (tmp != null) {
                            tmp.setSelected(true);
                        }
                    }
                }
            }
        }
    }


    private void initStorageItems() {
        // All disk items sit on the first channel with index 0, so channels must not be empty.
        diskAlarmItems = new ArrayList<PushItem>();
        String[] storageTypes = getResources().getStringArray(R.array.push_storage_type);
        for (int i = 0; i < storageTypes.length; i++) {
            // Pairs each localized name with the storage type at the same position, so the string
            // array must not be longer than storageErrors.
            PushItem item = new PushItem(channels.get(0).getId(), storageTypes[i], storageErrors[i], 0);
            diskAlarmItems.add(item);
        }
    }

    private void initDiskItems() {
        // Six thermal groups, each with one child per channel.
        thermalItems = new ArrayList<PushItem>();
        ArrayList<String> types = new ArrayList<String>();
        ArrayList<String> names = new ArrayList<String>();

        names.add(getString(R.string.push_type_temperature));
        types.add("HeatImagingTemper");

        names.add(getString(R.string.push_type_difference_in_temperature));
        types.add("BetweenRulesTemperDiffAlarm");

        names.add(getString(R.string.push_type_firewaring));
        types.add("FireWarning");

        names.add(getString(R.string.push_type_hotspot_warning));
        types.add("HotSpotWarning");

        names.add(getString(R.string.push_type_coldspot_warning));
        types.add("ColdSpotWarning");

        names.add(getString(R.string.push_type_fever_warning));
        types.add("FaceOverHeating");


        addChannelItems(thermalItems, names, types);
    }

    private void initHeatImagingItems() {
        // One item per channel, typed "HeatImagingTemper".
        heatImagingItems = new ArrayList<PushItem>();
        for (int i = 0; i < channels.size(); i++) {
            ChannelInfo channel = channels.get(i);
            PushItem item = new PushItem(channel.getId(), channel.getName(), "HeatImagingTemper", channel.getNum());
            heatImagingItems.add(item);
        }
    }

    private void initFireItems() {
        // One item per channel, typed "FireWarning".
        fireWarningItems = new ArrayList<PushItem>();
        for (int i = 0; i < channels.size(); i++) {
            ChannelInfo channel = channels.get(i);
            PushItem item = new PushItem(channel.getId(), channel.getName(), "FireWarning", channel.getNum());
            fireWarningItems.add(item);
        }
    }

    private void initUnFocusItems() {
        // One item per channel for the defocus row, with the channel number as the index.
        videoUnFocusItems = new ArrayList<PushItem>();
        for (int i = 0; i < channels.size(); i++) {
            ChannelInfo channel = channels.get(i);
            PushItem item = new PushItem(channel.getId(), channel.getName(), "VideoUnFocus", channel.getNum());
            videoUnFocusItems.add(item);
        }
    }

    private void initAudioItems() {
        // One item per channel for the audio row, with the channel number as the index.
        audioAnomalyItems = new ArrayList<PushItem>();
        for (int i = 0; i < channels.size(); i++) {
            ChannelInfo channel = channels.get(i);
            PushItem item = new PushItem(channel.getId(), channel.getName(), "AudioAnomaly", channel.getNum());
            audioAnomalyItems.add(item);
        }
    }

    private void initVoltageItems() {
        // Two groups, under-voltage and over-voltage, each with one child per channel.
        voltageItems = new ArrayList<PushItem>();
        ArrayList<String> types = new ArrayList<String>();
        ArrayList<String> names = new ArrayList<String>();

        names.add(getString(R.string.push_type_under_voltage));
        types.add("UnderVoltage");

        names.add(getString(R.string.push_type_over_voltage));
        types.add("OverVoltage");

        addChannelItems(voltageItems, names, types);
    }

    private void initCrossLineItems() {
        // Five intelligent analysis groups; each type string becomes a map key in
        // collectSelectedChannels.
        crossLineItems = new ArrayList<PushItem>();
        ArrayList<String> types = new ArrayList<String>();
        ArrayList<String> names = new ArrayList<String>();

        names.add(getString(R.string.push_type_crossLine_detection));
        types.add("CrossLineDetection");

        names.add(getString(R.string.push_type_crossregion_detection));
        types.add("CrossRegionDetection");

        names.add(getString(R.string.push_type_left_detection));
        types.add("LeftDetection");

        names.add(getString(R.string.push_type_takenaway_detection));
        types.add("TakenAwayDetection");

        names.add(getString(R.string.push_type_scenechange));
        // This type string includes the "&" and is sent exactly as written.
        types.add("VideoAbnormalDetection&SceneChange");

        addChannelItems(crossLineItems, names, types);
    }

    private void addChannelItems(ArrayList<PushItem> data, ArrayList<String> names, ArrayList<String> types) {
        // names and types are paired by position, so both lists must have the same length.
        int size = names.size();
        for (int i = 0; i < size; i++) {
            PushItem item = new PushItem();
            item.setName(names.get(i));
            item.setType(types.get(i));
            ArrayList<PushItem> subData = new ArrayList<PushItem>();
            // The AlarmNet group gets one child per alarm input instead of one per channel.
            if (types.get(i).equals("AlarmNet")) {
                for (int j = 0; j < alarmInCount; j++) {
                    ChannelInfo channelInfo;
                    // Inputs past the channel count reuse the last channel's id, as in
                    // initAlarmLocalItems.
                    if (j >= channels.size()) {
                        channelInfo = channels.get(channels.size() - 1);
                    } else {
                        channelInfo = channels.get(j);
                    }
                    // The label is the remote alarm-in string with a two-digit, one-based number,
                    // while the stored index stays zero-based.
                    String tmpName = getString(R.string.remote_alarm_in) + " " + String.format(Locale.US, "%02d", j + 1);
                    PushItem subItem = new PushItem(channelInfo.getId(), tmpName, "AlarmNet", j);
                    subData.add(subItem);
                }
            } else {
                // Every other type gets one child per channel, with the channel number as the
                // index.
                for (int j = 0; j < channels.size(); j++) {
                    ChannelInfo channelInfo = channels.get(j);
                    PushItem subItem = new PushItem(channelInfo.getId(), channelInfo.getName(), types.get(i), channelInfo.getNum());
                    subData.add(subItem);
                }
            }

            item.setChildren(subData);
            data.add(item);
        }
    }

    /**
     * The result type from PushConfigTask that carries the alarm box map; any other type is
     * handled as a failed or empty query.
     */
    private static final int CHANNEL_SELECTOR_RESULT = 0;

    @Override
    public void onResult(int type, SparseArray<Integer> data) {
        // Called from PushConfigTask after the sensor row tap, which opened this dialog.
        dismissProgressDialog();
        // The sensor row is added last by buildPushItems, so the last row is the row that was
        // tapped.
        PushItem alarmItem = itemList.get(itemList.size() - 1);
        // Both branches end by opening the selector for the sensor row; they differ in whether the
        // alarm box group stays.
        if (type == CHANNEL_SELECTOR_RESULT) {
            alarmBoxChannels = new ArrayList<>();
            alarmBoxChannelCounts = new ArrayList<>();
            // Keys become box channels and values their slot counts, kept in matching order.
            for (int i = 0; i < data.size(); i++) {
                alarmBoxChannels.add(data.keyAt(i));
                alarmBoxChannelCounts.add(data.valueAt(i));
            }
            // With no boxes reported, the alarm box group is taken out of the sensor row so it
            // cannot be selected.
            if (alarmBoxChannels.size() == 0) {
                if (alarmItem.getId() == 14) {
                    //去掉报警框实体
                    int alarmBoxIndex = -1;
                    // The last child whose type is AlarmBoxAlarm is the one removed.
                    for (int i = 0; i < alarmItem.getChildren().size(); i++) {
                        if ("AlarmBoxAlarm".equals(alarmItem.getChildren().get(i).getType())) {
                            alarmBoxIndex = i;
                        }
                    }
                    // -1 means the group was already removed on an earlier query, so nothing is
                    // removed again.
                    if (alarmBoxIndex != -1) {
                        alarmItem.getChildren().remove(alarmBoxIndex);
                    }
                }
            } else {
                // The saved counts are what collectSelectedChannels later reads to expand selected
                // boxes into channel ranges.
                PushPreferenceHelper.saveAlarmBoxChannelCounts(device.getDeviceName(), getActivity(), alarmBoxChannelCounts);
            }
            // The alarm box lists filled above travel with the selector bundle.
            openMessageSelector(alarmItem.getChildren(), alarmItem.getName(), 0);
        } else {
            // When the query fails, the alarm box group is removed, as in the empty case, before
            // the selector opens.
            if (alarmItem.getId() == 14) {
                //去掉报警框实体
                int alarmBoxIndex = -1;
                for (int i = 0; i < alarmItem.getChildren().size(); i++) {
                    if ("AlarmBoxAlarm".equals(alarmItem.getChildren().get(i).getType())) {
                        alarmBoxIndex = i;
                    }
                }
                if (alarmBoxIndex != -1) {
                    alarmItem.getChildren().remove(alarmBoxIndex);
                }
            }
            openMessageSelector(alarmItem.getChildren(), alarmItem.getName(), 0);
        }
    }
}
