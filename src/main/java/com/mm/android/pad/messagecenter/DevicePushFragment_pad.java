/*
 * Shows a pad list of cloud and local devices with their alarm push state, and lets the user
 * switch push on or off or open a device's push settings. refreshDeviceItems rebuilds the shared
 * deviceItems list. It holds section header rows with ids -1 and -2, cloud devices whose ids are
 * offset by 1000000, then local devices. DeviceAdapter draws each row from that list and stores
 * the row id in the description's hint for the click handler. Local devices and alarm boxes are
 * toggled on worker threads that log in through DeviceLoginManager, call PushManager.subscribe,
 * then refresh the list on the UI thread. Cloud devices go through a callback chain: token fetch
 * if needed, SendPushIdTask, onSendPushIdResult, updateMotionDetectAbility, then
 * setChannelAbilityStatusResult, which stores the new state in the DAOs.
 */
package com.mm.android.pad.messagecenter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cloud.buss.ability.DeviceAbilityTaskServer;
import com.cloud.buss.ability.SetChannelListAbilityStatusTask;
import com.cloud.buss.task.SendPushIdTask;
import com.cloud.db.dao.ChannelDao;
import com.cloud.db.dao.DeviceDao;
import com.cloud.db.entity.DeviceEntity;
import com.cloud.nosaas.oem.OEMMoudle;
import com.company.NetSDK.INetSDK;
import com.google.firebase.iid.FirebaseInstanceId;
import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginManager;
import com.mm.android.service.AppSession;
import com.mm.buss.commonmodule.login.DeviceLoginManager;
import com.mm.android.direct.alarm.boxmanager.AlarmBoxManager;
import com.mm.data.AlarmBoxSource;
import com.mm.data.CameraDevice;
import com.mm.data.DeviceInfo;
import com.mm.data.DeviceManager;
import com.mm.data.MessageManager;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.cctv.push.PushItem;
import com.mm.android.direct.cctv.push.PushManager;
import com.mm.android.direct.cloud.helper.CloudPushStatus;
import com.mm.android.direct.commonmodule.event.MessageEvent;
import com.mm.android.direct.commonmodule.utility.CommonUtility;
import com.mm.android.direct.commonmodule.utility.ErrorMessages;
import com.mm.android.direct.commonmodule.utility.RegionHelper;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.mobilecommon.dialog.ChooseAlertDialog;
import com.mm.android.mobilecommon.eventbus.event.BaseEvent;
import com.mm.android.mobilecommon.mvp.BaseMvpFragment;
import com.mm.android.mobilecommon.utils.AppInfoUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The "type" argument picks the section shown: 0 gives the local-device view, any other value the
 * cloud view. The class is also the listener for both the push-id task and the channel-ability
 * task, so the results of cloud toggles arrive in its own callbacks.
 */
@SuppressLint("UseValueOf")
public class DevicePushFragment_pad extends BaseMvpFragment implements SetChannelListAbilityStatusTask.SetChannelAbilityStatusListener, SendPushIdTask.SendPushIdListener {
    /**
     * Rows in display order, rebuilt in place by refreshDeviceItems and read by position from
     * DeviceAdapter, the click handler and the alarm-box switch; ids -1 and -2 mark header rows
     * rather than devices.
     */
    private List<PushItem> deviceItems;
    private DeviceAdapter deviceAdapter;
    /**
     * Set from the "type" argument in onCreate; it decides which sections and headers
     * refreshDeviceItems builds.
     */
    private int fragmentType;
    private String accountUid;
    private View rootView;
    /**
     * Cloud device chosen by the last cloud toggle; updateMotionDetectAbility and
     * setChannelAbilityStatusResult both read it, so it must be set before that callback chain
     * starts.
     */
    private DeviceEntity selectedDevice;
    private int pendingCount = 0;
    private ProgressDialog progressDialog;
    /**
     * Created along with the fragment, so it binds to the looper of the thread that built it;
     * worker threads post list refreshes and dialog dismissals through it.
     */
    private Handler handler = new Handler();
    /**
     * Which sections refreshDeviceItems fills; both are set from fragmentType in onCreate, and
     * showLocalDevices is forced on when no cloud account is needed.
     */
    private boolean showCloudDevices = true;
    private boolean showLocalDevices = true;
    /**
     * Firebase token read in onCreate; requestRegisterId fetches it again when it is still null or
     * empty, and a non-empty token is what sendPushIdToServer registers.
     */
    private String pushToken = null;
    /**
     * Kept so that a second showRepushDialog call can dismiss the open dialog before building a
     * new one.
     */
    private ChooseAlertDialog repushDialog;
    /**
     * Linear search by row id, with cloud ids compared including their offset; returns null when
     * no row matches, for example after the list was rebuilt without that device.
     */
    private PushItem findItemByDeviceId(int deviceID) {
        for (int i = 0; i < deviceItems.size(); i++) {
            if (deviceItems.get(i).getId() == deviceID) {
                return deviceItems.get(i);
            }
        }
        return null;
    }
    /**
     * Ids of 1000000 and above are cloud devices: the offset is removed to read the DAO row and
     * added back in the bundle, so 1000007 reads entity 7 and sends 1000007. pushState travels as
     * "alarmInCount", and the flag key tells the receiver whether the cloud or local config page
     * is wanted.
     */
    private void openPushConfig(long loginHandle, int pushState, int deviceId) {
        if (deviceId >= 1000000) {
            DeviceDao deviceDao = DeviceDao.getInstance(getActivity(), AppSession.getAccountService().getUsername(3));
            final DeviceEntity deviceEntity = deviceDao.getDeviceById(deviceId - 1000000);
            Bundle bundle = new Bundle();
            bundle.putBoolean("isDirectVTO", false);
            bundle.putString("name", deviceEntity.getDeviceName());
            bundle.putInt("deviceId", deviceEntity.getId() + 1000000);
            bundle.putString("uid", accountUid);
            bundle.putInt("alarmInCount", pushState);
            bundle.putString("message_3page_flag_key", "message_cloud_push_config_flag");
            // Settings are opened by posting a "message_3page_action" event rather than by
            // starting a screen from here.
            new MessageEvent("message_3page_action", bundle).post();
        } else {
            // Local ids are used unchanged with DeviceManager; isDirectVTO is worked out from the
            // device's VTO capability and preview type.
            final DeviceInfo device = DeviceManager.getInstance().getDeviceById(deviceId);
            Bundle bundle = new Bundle();
            bundle.putBoolean("isDirectVTO", isDirectVto(device.getDeviceId()));
            bundle.putString("name", device.getDeviceName());
            bundle.putInt("deviceId", device.getDeviceId());
            bundle.putString("uid", accountUid);
            bundle.putInt("alarmInCount", pushState);
            bundle.putString("message_3page_flag_key", "message_local_push_config_flag");
            new MessageEvent("message_3page_action", bundle).post();
        }
    }
    /**
     * Runs the login and push calls on a worker thread with a non-cancelable progress shown first.
     * position is a deviceItems index, taken from the alarm-box switch's tag. Toasts for the
     * outcome come from subscribeAlarmBox or unsubscribeAlarmBox.
     */
    private void toggleAlarmBoxPush(final boolean isEnabling, final int position, final View subItemView) {
        showProgress(R.string.common_msg_connecting, false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                AlarmBoxSource device = (AlarmBoxSource) deviceItems.get(position).getDevice();
                boolean result = false;
                LoginHandle loginHandle = DeviceLoginManager.getInstance().login(device);
                long handle = loginHandle.handle;
                // A zero handle means the login failed; its error code is turned into a readable
                // message for the toast.
                if (handle == 0L) {
                    String errorMsg = ErrorMessages.getErrorMessage(loginHandle.errorCode, getActivity());
                    showToast(errorMsg, 0);
                }

                // isEnabling is the opposite of the switch's current selected state, so a lit
                // switch leads to the unsubscribe path.
                if (isEnabling) {
                    result = subscribeAlarmBox(device, handle);
                } else {
                    result = unsubscribeAlarmBox(device, handle);
                }

                // Progress is hidden on both outcomes; only a success broadcasts
                // "subscribe_success_action" and rebuilds the list, and the rebuild runs on the UI
                // thread because the adapter reads the same list.
                hideProgress();
                if (result) {
                    new MessageEvent("subscribe_success_action").post();
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshDeviceItems();
                            deviceAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        }).start();
    }
    /**
     * Logs in, reads the push register id, subscribes the device and releases the login. It
     * returns false with a toast on a zero handle, a null register id or a failed subscribe call.
     * The argument is cast to CameraDevice, so it must be one.
     */
    private boolean subscribeLocalPush(final DeviceInfo deviceInfo) {
        boolean result = true;
        long handle = 0L;
        int errorCode = 0;
        LoginHandle loginHandle = DeviceLoginManager.getInstance().login(deviceInfo);
        handle = loginHandle.handle;
        if (handle == 0L) {
            errorCode = loginHandle.errorCode;
            String error = ErrorMessages.getErrorMessage(errorCode, getActivity());
            showToast(error, 0);
            result = false;
        } else {
            String registerId = PushManager.getInstance().getRegisterId(getActivity());
            if (registerId == null) {
                LogHelper.d("push", "获取RegisterID失败", null);
                showToast(R.string.push_subscribe_failed, 0);
                result = false;
            } else {
                String appId = getActivity().getPackageName();
                boolean ret = false;
                // A device with a non-empty uuid gets the push map kept for that uuid; any other
                // device gets the default subscribe map. The last argument is 1 for devices here
                // and 2 for alarm boxes.
                if (((CameraDevice) deviceInfo).getUuid() != null && !"".equals(((CameraDevice) deviceInfo).getUuid())) {
                    ret = PushManager.getInstance().subscribe(handle, registerId, appId, 500654080L, PushManager.getInstance().getPushMap(((CameraDevice) deviceInfo).getUuid()), deviceInfo.getSerialNumber(), deviceInfo.getDeviceName(), 1);
                } else {
                    ret = PushManager.getInstance().subscribe(handle, registerId, appId, 500654080L, PushManager.getInstance().getDefaultSubscribeMap(), deviceInfo.getSerialNumber(), deviceInfo.getDeviceName(), 1);
                }
                // The login is released as soon as the subscribe call returns, whatever its
                // result.
                LoginManager.instance().release(String.valueOf(deviceInfo.getDeviceId()));
                if (ret == false) {
                    showToast(R.string.push_push_failed, 0);
                    result = false;
                }
            }
        }
        return result;
    }
    /**
     * Returns the SDK login handle, or 0 on failure, and leaves releasing the login to the caller.
     * Failure is reported on the UI thread. With keepProgress the error text is stored on the
     * device's row for the adapter to show. Otherwise it is toasted and the progress dialog is
     * closed.
     */
    private long loginDevice(final int deviceId, final boolean keepProgress) {
        long handle = 0L;
        if (deviceId >= 1000000) {
            DeviceDao deviceDao = DeviceDao.getInstance(getActivity(), AppSession.getAccountService().getUsername(3));
            // The 1000000 offset is removed before reading the DAO, and cloud logins also need the
            // account uid.
            final DeviceEntity deviceEntity = deviceDao.getDeviceById(deviceId - 1000000);
            final LoginHandle loginHandle = DeviceLoginManager.getInstance().loginCloudDevice(deviceEntity, AppSession.getAccountService().getUid());
            handle = loginHandle.handle;
            if(handle == 0L){
                LogHelper.i("info", "login devcie failed:" + deviceId, null);
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(keepProgress){
                            PushItem item = findItemByDeviceId(deviceId);
                            if(item != null){
                                // With keepProgress the message comes from the SDK's last error,
                                // not from the login handle's code.
                                String errMsg = ErrorMessages.getErrorMessage(INetSDK.GetLastError(), getActivity());
                                item.setAlarmPromptText(errMsg);
                            }
                        }else{
                            String errMsg = ErrorMessages.getErrorMessage(loginHandle.errorCode, getActivity());
                            showToast(errMsg, 0);
                            dismissProgressDialog();
                        }
                    }
                });
            }
        } else {
            final DeviceInfo device = DeviceManager.getInstance().getDeviceById(deviceId);
            final LoginHandle loginHandle = DeviceLoginManager.getInstance().login(device);
            handle = loginHandle.handle;
            if(handle == 0L){
                LogHelper.d("DevicePushFragment", "login devcie failed:" + deviceId, null);
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(keepProgress){
                            PushItem item = findItemByDeviceId(deviceId);
                            if(item != null){
                                String errMsg = ErrorMessages.getErrorMessage(INetSDK.GetLastError(), getActivity());
                                item.setAlarmPromptText(errMsg);
                            }
                        }else{
                            String errMsg = ErrorMessages.getErrorMessage(loginHandle.errorCode, getActivity());
                            showToast(errMsg, 0);
                            dismissProgressDialog();
                        }
                    }
                });
            }
        }
        return handle;
    }
    /**
     * Cloud devices with ids above 1000000 ignore isEnabling; updateMotionDetectAbility derives
     * the new state from the stored subscription instead. Local devices are subscribed or
     * unsubscribed on a worker thread, and their pushState becomes 1 or 0 on success.
     */
    private void toggleDevicePush(boolean isEnabling, final int deviceId, final View subItemView) {
        if (deviceId > 1000000) {
            DeviceDao deviceDao = DeviceDao.getInstance(getActivity(), AppSession.getAccountService().getUsername(3));
            selectedDevice = deviceDao.getDeviceById(deviceId - 1000000);
            if (selectedDevice != null) {
                showProgress(getString(R.string.common_msg_wait), false);
                // With a token in hand, the push id is sent only while CloudPushStatus says it has
                // not been sent; after that, only the channel ability is changed. Without a token,
                // requestRegisterId fetches one and carries on the chain.
                if(pushToken != null && !pushToken.equals("")){
                    if(!CloudPushStatus.isPushIdSent()) {
                        sendPushIdToServer();
                    } else{
                        updateMotionDetectAbility();
                    }
                } else {
                    requestRegisterId();
                }
            }
        } else {
            // The id comes from the VTO switch's tag, and the device is cast to CameraDevice for
            // pushState.
            final CameraDevice cameraDevice = (CameraDevice) DeviceManager.getInstance().getDeviceById(deviceId);
            if(isEnabling){
                showProgress(R.string.common_msg_wait, false);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        boolean result = subscribeLocalPush(cameraDevice);
                        hideProgress();
                        if (result) {
                            new MessageEvent("subscribe_success_action").post();
                            // The new state is saved through DeviceManager so that getView, which
                            // reads pushState, shows the switch correctly after the refresh.
                            cameraDevice.setPushState(1);
                            DeviceManager.getInstance().updateDevice(cameraDevice);
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    refreshDeviceItems();
                                    deviceAdapter.notifyDataSetChanged();
                                    showToast(R.string.push_push_success, 20000);
                                }
                            });
                        }
                    }
                }).start();
            } else{
                showProgress(R.string.common_msg_wait, false);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        boolean result = unsubscribeLocalPush(cameraDevice);
                        hideProgress();
                        if (result) {
                            new MessageEvent("subscribe_success_action").post();
                            cameraDevice.setPushState(0);
                            DeviceManager.getInstance().updateDevice(cameraDevice);
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    refreshDeviceItems();
                                    deviceAdapter.notifyDataSetChanged();
                                    showToast(R.string.push_cancel_push, 20000);
                                }
                            });
                        }
                    }
                }).start();
            }
        }

    }
    /**
     * Cancels push by sending the same subscribe request with an empty event map and 1000L in
     * place of 500654080L. Login, register-id checks, release and failure toasts follow
     * subscribeLocalPush.
     */
    private boolean unsubscribeLocalPush(final DeviceInfo deviceInfo) {
        boolean result = true;
        LoginHandle loginHandle = DeviceLoginManager.getInstance().login(deviceInfo);
        long handle = loginHandle.handle;
        int errorCode = 0;
        if (handle == 0L) {
            errorCode = loginHandle.errorCode;
            String error = ErrorMessages.getErrorMessage(errorCode, getActivity());
            showToast(error, 0);
            result = false;
        } else {
            String registerId = PushManager.getInstance().getRegisterId(getActivity());
            if (registerId == null) {
                LogHelper.d("push", "获取RegisterID失败", null);
                showToast(R.string.push_subscribe_failed, 0);
                result = false;
            } else {
                String appId = getActivity().getPackageName();
                boolean ret = PushManager.getInstance().subscribe(handle, registerId, appId, 1000L, new HashMap<String, ArrayList<Integer>>(), deviceInfo.getSerialNumber(), deviceInfo.getDeviceName(), 1);
                LoginManager.instance().release(String.valueOf(deviceInfo.getDeviceId()));
                if(ret == false){
                    showToast(R.string.push_cancel_push_failed, 0);
                    result = false;
                }
            }

        }
        return result;
    }
    /**
     * Prompts about an unsupported region: confirm opens region settings, and cancel leaves this
     * screen by popping the back stack. The dialog is made non-cancelable, so one of the two
     * buttons has to be chosen.
     */
    private void showRepushDialog() {
        if(repushDialog != null && repushDialog.isShowing()){
            repushDialog.dismiss();
            repushDialog = null;
        }
        repushDialog = new ChooseAlertDialog.Builder(getActivity())
                .setCancelable(false)
                .setTitle(R.string.alarm_repush_content_other)
                .setPositiveButton(R.string.common_confirm, new ChooseAlertDialog.OnClickListener() {
                    @Override
                    public void onClick(ChooseAlertDialog dialog, int which) {
                        dialog.dismiss();
                        RegionHelper.openRegionSettings(getActivity());
                    }})
                .setNegativeButton(R.string.common_cancel, new ChooseAlertDialog.OnClickListener() {
                    @Override
                    public void onClick(ChooseAlertDialog dialog, int which) {
                        dialog.dismiss();
                        getFragmentManager().popBackStack();
                    }})
                .setMessage(R.string.alarm_repush_content_other)
                .setCheckBoxVisible(true)
                .setCheckBoxChecked(true)
                .setCheckBox(R.string.alarm_repush_tag,new ChooseAlertDialog.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(ChooseAlertDialog dialog, boolean isChecked) {

                    }
                })
                .show();
    }
    /**
     * True only for devices with VTO capability whose preview type is 1.
     */
    private boolean isDirectVto(int deviceId) {
        DeviceInfo info = DeviceManager.getInstance().getDeviceById(deviceId);
        return info.hasVTO() && info.getPreviewType() == 1;
    }
    /**
     * Rebuilds deviceItems in place so the adapter keeps reading the same list object. Callers
     * must then call notifyDataSetChanged; the callers here run it on the UI thread or post it
     * there.
     */
    private void refreshDeviceItems() {
        if (deviceItems == null) {
            deviceItems = new ArrayList();
        } else {
            deviceItems.clear();
        }
        ArrayList tmpList = new ArrayList();
        long curTime = System.currentTimeMillis();
        if (MessageManager.getInstance().isWithinQuietTime(curTime)) {

        }
        // The cloud header row (id -1) is added only when a cloud account is needed and this is
        // not the local view.
        if (OEMMoudle.instance().isNeedCloudAccount() && fragmentType != 0) {
            PushItem title = new PushItem();
            title.setId(-1);
            deviceItems.add(title);
        }
        // Cloud devices are listed only for a logged-in account with a non-empty uid, and only
        // those on platform 2 that are not shared to this account.
        if (!TextUtils.isEmpty(AppSession.getAccountService().getUid())  && showCloudDevices) {
            DeviceDao deviceDao = DeviceDao.getInstance(getActivity(), AppSession.getAccountService().getUsername(3));
            List<DeviceEntity> cameraDeviceList = deviceDao.getALLPreviewDeviceList();
            for (DeviceEntity entity : cameraDeviceList) {
                if(entity.getDevPlatform() == 2 && entity.getIsShared() != 1) {
                    PushItem item = new PushItem();
                    // Cloud device ids are offset by 1000000 to keep them apart from local ids
                    if("1".equals(entity.getAlarmSunscription())){
                        tmpList.add(Integer.valueOf(entity.getId()+1000000));
                        item.setSubscribed(true);
                    }else{
                        item.setSubscribed(false);
                    }
                    // Example: entity id 7 becomes row id 1000007, which the click and toggle code
                    // map back to entity 7.
                    item.setId(entity.getId() + 1000000);
                    item.setName(entity.getDeviceName());
                    item.setStrategy(entity.toDevice().getStrategy());
                    item.setChecked(false);
                    item.setDevice(entity.toDevice());
                    deviceItems.add(item);
                }

            }
        }
        // In the local view with cloud accounts, the local header row (id -2) goes here. Without
        // cloud accounts the local section is shown for either type.
        if (OEMMoudle.instance().isNeedCloudAccount()) {
            if (fragmentType == 0) {
                PushItem title = new PushItem();
                title.setId(-2);
                deviceItems.add(title);
            }
        } else {
            showLocalDevices = true;
        }
        if (showLocalDevices) {
            List<DeviceInfo> localDeviceList = new ArrayList();
            // The two literals differ, so type-0 devices are always included along with types 1
            // and 2.
            if(!"Pad".equals("PadLite")) {
                localDeviceList.addAll(DeviceManager.getInstance().getDevicesByType(0));
            }
            localDeviceList.addAll(DeviceManager.getInstance().getDevicesByType(1));
            localDeviceList.addAll(DeviceManager.getInstance().getDevicesByType(2));
            for (DeviceInfo entity : localDeviceList) {
                PushItem item = new PushItem();
                // Local subscription state comes from MessageManager rather than from the device
                // object.
                if(MessageManager.getInstance().isPushEnabled(entity.getDeviceId())){
                    tmpList.add(Integer.valueOf(entity.getDeviceId()));
                    item.setSubscribed(true);
                }else{
                    item.setSubscribed(false);
                }
                item.setId(entity.getDeviceId());
                item.setName(entity.getDeviceName());
                item.setStrategy(entity.getStrategy());
                item.setChecked(false);
                item.setDevice(entity);
                deviceItems.add(item);
            }
        }
    }
    /**
     * The field is cleared so that a later ProgressDialog.show can replace it; a dialog that
     * exists but is already hidden is left alone.
     */
    protected void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
    /**
     * The task's result comes back through onSendPushIdResult, which continues the cloud toggle.
     */
    private void sendPushIdToServer() {
        new SendPushIdTask(OEMMoudle.instance().getSenderID(),pushToken, AppSession.getAccountService().getToken(), AppInfoUtils.getTerminalId(), this).execute("");
    }
    /**
     * Asks for the opposite of the stored subscription on channel 0: alarm subscription "1" sends
     * motionDetect false, and any other value sends true. Only platform-2 devices are sent, and
     * the answer arrives in setChannelAbilityStatusResult.
     */
    private void updateMotionDetectAbility() {
        if (selectedDevice != null && selectedDevice.getDevPlatform() == 2) {
            HashMap<Integer, HashMap<String, Boolean>> channelAbilityMap = new HashMap<Integer, HashMap<String, Boolean>>();
            HashMap<String, Boolean> abilityMap = new HashMap<String, Boolean>();
            abilityMap.put("motionDetect", !selectedDevice.getAlarmSunscription().equals("1"));
            channelAbilityMap.put(0, abilityMap);
            DeviceAbilityTaskServer.instance().setChannelListAblityStatus(this,selectedDevice.getSN(),channelAbilityMap);
        }
    }

    /**
     * Fetches the Firebase token off the UI thread, and only when none is held. An empty result
     * ends the toggle with a toast and hides the progress; a token goes straight on to
     * sendPushIdToServer.
     */
    private void requestRegisterId() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if(pushToken == null || pushToken.equals("")) {
                    pushToken = FirebaseInstanceId.getInstance().getToken();
                    if(pushToken == null || pushToken.equals("")) {
                        showToast(R.string.push_subscribe_failed, 0);
                        hideProgress();
                    } else {
                        sendPushIdToServer();
                    }
                }
            }
        }).start();
    }
    @Override
    protected void initView(View view) {
        ImageView back = (ImageView) view.findViewById(R.id.title_left_image);
        back.setBackgroundResource(R.drawable.title_btn_back);
        back.setVisibility(View.GONE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });

        View configBtn = view.findViewById(R.id.title_right_image);
        configBtn.setVisibility(View.INVISIBLE);
        TextView title = (TextView) view.findViewById(R.id.title_center);
        title.setText(R.string.alarmbox_alarm_check);
        View searchIcon = view.findViewById(R.id.title_rightex_image2);
        searchIcon.setVisibility(View.GONE);
        // The adapter's own ArrayAdapter storage stays empty; getCount and getView read
        // deviceItems instead.
        deviceAdapter = new DeviceAdapter(getActivity(), R.layout.device_push_item_pad);
        PullToRefreshListView pullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.device_listview);
        pullToRefreshListView.setAdapter(deviceAdapter);
        pullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item's device id is kept in the description's hint
                TextView tv = (TextView) view.findViewById(R.id.device_push_desc);
                // Header rows carry -1 or -2 in the hint and are skipped by the check below.
                final int deviceId = Integer.parseInt(tv.getHint().toString());
                if (deviceId >= 0) {
                    // List positions run one ahead of deviceItems indexes, so position 1 maps to
                    // row 0.
                    final int devicePosition = position - 1;
                    if (deviceId >= 1000000) {
                        DeviceDao deviceDao = DeviceDao.getInstance(getActivity(), AppSession.getAccountService().getUsername(3));
                        DeviceEntity deviceEntity = deviceDao.getDeviceById(deviceId - 1000000);
                        // Platform-2 cloud devices open their settings at once, with no login.
                        // Other cloud devices follow the same login path as local ones.
                        if(deviceEntity.getDevPlatform() == 2) {
                            openPushConfig(0L, 0, deviceId);
                        } else {
                            // Only strategy-0 rows open settings on click; VTO and alarm-box rows
                            // are changed through their switch instead.
                            if (deviceItems.get(devicePosition).getStrategy() == 0) {
                                progressDialog = ProgressDialog.show(getActivity(), getString(R.string.common_msg_wait), getString(R.string.common_msg_connecting));
                                progressDialog.setCancelable(false);

                                new Thread() {
                                    @Override
                                    public void run() {
                                        long loginHandle = loginDevice(deviceId, false);
                                        if (loginHandle != 0L) {
                                            // The alarm input count is queried with a 5000 timeout
                                            // and set to 0 when the query fails; it is passed on
                                            // as alarmInCount.
                                            Integer nAlarmInCount = new Integer(0);
                                            boolean ret = INetSDK.QueryIOControlState(loginHandle, 1, null, nAlarmInCount, 5000);
                                            if (!ret) {
                                                nAlarmInCount = 0;
                                            }
                                            openPushConfig(loginHandle, nAlarmInCount, deviceId);
                                        }
                                        // The login is released whether or not it succeeded, and
                                        // the dialog is closed on the UI thread through the
                                        // handler.
                                        LoginManager.instance().release(String.valueOf(deviceId));
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                dismissProgressDialog();
                                            }
                                        });
                                    }
                                }.start();
                            }
                        }
                    } else {
                        if (deviceItems.get(devicePosition).getStrategy() == 0) {
                            progressDialog = ProgressDialog.show(getActivity(), getString(R.string.common_msg_wait), getString(R.string.common_msg_connecting));
                            progressDialog.setCancelable(false);

                            new Thread() {
                                @Override
                                public void run() {
                                    long loginHandle = loginDevice(deviceId, false);
                                    if (loginHandle != 0L) {
                                        Integer nAlarmInCount = new Integer(0);
                                        boolean ret = INetSDK.QueryIOControlState(loginHandle, 1, null, nAlarmInCount, 5000);
                                        if (!ret) {
                                            nAlarmInCount = 0;
                                        }
                                        openPushConfig(loginHandle, nAlarmInCount, deviceId);
                                    }
                                    LoginManager.instance().release(String.valueOf(deviceId));
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            dismissProgressDialog();
                                        }
                                    });
                                }
                            }.start();
                        }
                    }
                }
            }
        });
        // The search bar and swipe refresh are turned off, so the list changes only through
        // refreshDeviceItems.
        view.findViewById(R.id.alarm_device_search_layout).setVisibility(View.GONE);
        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.devicemanager_refresh_layout);
        swipeRefreshLayout.setEnabled(false);
    }
    /**
     * Uses the handle from the caller's login. The app id is the package name with dots swapped
     * for underscores plus "_alarmbox", so a.b.c becomes a_b_c_alarmbox. The box's alarmEnabled
     * flag is saved as true or false to match the subscribe result.
     */
    public boolean subscribeAlarmBox(final AlarmBoxSource deviceInfo,long handle){
        boolean result = true;
        String registerId = PushManager.getInstance().getRegisterId(getActivity());
        if (registerId == null) {
            showToast(R.string.push_subscribe_failed, 0);
            result = false;
        }else{
            HashMap eventMap = AlarmBoxManager.getPushTags();
            String appId = getActivity().getPackageName();
            boolean isUpdateSuccess = PushManager.getInstance().subscribe(handle, registerId,appId.replace(".", "_") + "_alarmbox", 500654080L, eventMap, deviceInfo.getSerialNumber(), deviceInfo.getDeviceName(), 2);
            if (isUpdateSuccess) {
                deviceInfo.setAlarmEnabled(true);
                DeviceManager.getInstance().updateDevice(deviceInfo);
                showToast(R.string.push_push_success,20000);
                result = true;
            } else {
                deviceInfo.setAlarmEnabled(false);
                DeviceManager.getInstance().updateDevice(deviceInfo);
                showToast(R.string.push_push_failed, 0);
                result = false;
            }
        }
        return result;
    }
    /**
     * Cancels by subscribing with an empty event map and 1000L, then releases the box's login;
     * alarmEnabled is cleared only when the call succeeds.
     */
    public boolean unsubscribeAlarmBox(final AlarmBoxSource deviceInfo,long handle){
        boolean result = false;
        String registerId = PushManager.getInstance().getRegisterId(getActivity());
        if (registerId == null) {
            showToast(R.string.push_subscribe_failed, 0);
            result = false;
        }else {
            String appId = getActivity().getPackageName();
            boolean ret = PushManager.getInstance().subscribe(handle, registerId,appId.replace(".", "_") + "_alarmbox", 1000L,new HashMap<String, ArrayList<Integer>>(),deviceInfo.getSerialNumber(),deviceInfo.getDeviceName(),2);
            LoginManager.instance().release(String.valueOf(deviceInfo.getDeviceId()));
            if (ret == false) {
                showToast(R.string.push_cancel_push_failed, 0);
                result = false;
            } else {
                deviceInfo.setAlarmEnabled(false);
                DeviceManager.getInstance().updateDevice(deviceInfo);
                showToast(R.string.push_cancel_push, 20000);
                result = true;
            }
        }
        return result;
    }
    @Override
    protected void initPresenter() {

    }

    /**
     * Result codes 130, 129 and RESULT_OK are handled. The list is rebuilt only when a "deviceId"
     * extra came back, but it is redrawn in each of those cases.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        System.gc();
        if (resultCode == 130 || resultCode == 129 || resultCode == Activity.RESULT_OK) {
            int addDeviceId = data.getIntExtra("deviceId", -1);
            if (addDeviceId != -1) {
                refreshDeviceItems();
            }
            deviceAdapter.notifyDataSetChanged();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * initEnvironment runs before super.onCreate. fragmentType stays 0 when there are no arguments
     * or no "type" key, which gives the local view.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        CommonUtility.initEnvironment(getActivity());
        super.onCreate(savedInstanceState);
        pushToken = FirebaseInstanceId.getInstance().getToken();
        Bundle extras = getArguments();
        if(extras != null) {
            fragmentType = extras.getInt("type", 0);
        }
        if(fragmentType == 0){
            showCloudDevices = false;
            showLocalDevices = true;
        }else{
            showCloudDevices = true;
            showLocalDevices = false;
        }

        // The list is built here, before any view exists, so the adapter already has rows on its
        // first draw.
        refreshDeviceItems();
        // Users in an unsupported region with at least one device get the repush dialog, posted
        // 200 ms later.
        if(!RegionHelper.isSupportedRegion(getActivity()) && DeviceManager.getInstance().getDeviceCount() != 0) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    showRepushDialog();
                }
            }, 200);

        }
    }

    /**
     * The view is inflated and set up only once. On later calls it is detached from its old
     * parent, since a view can have only one parent, and returned without running initView again.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        isPrepared = false;
        if(rootView != null){
            ViewGroup parent = (ViewGroup)rootView.getParent();
            if (null != parent) {
                parent.removeView(rootView);
            }
        } else {
            rootView = inflater.inflate(R.layout.device_manager_single_pad, container, false);
            initView(rootView);
            initData();
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        dismissProgressDialog();
        super.onDestroy();
    }
    /**
     * Changes made on the push-config pages trigger a rebuild when they carry a device id; the
     * list is redrawn in either case.
     */
    @Override
    public void onMessageEvent(BaseEvent event) {
        super.onMessageEvent(event);
        if (event instanceof MessageEvent) {
            if ("modify_cloud_push_config_action".equals(event.getAction()) || "modify_local_push_config_action".equals(event.getAction())) {
                Bundle bundle = ((MessageEvent)event).getBundle();
                int deviceID = bundle.getInt("deviceId", -1);
                if(deviceID != -1){
                    this.refreshDeviceItems();
                }
                deviceAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Continues the cloud toggle. Result 1 marks the push id as sent, so later toggles skip
     * sending it, and then sets the channel ability. Any other result ends the toggle with a toast
     * and hides the progress.
     */
    @Override
    public void onSendPushIdResult(int result) {
        LogHelper.i("info", "onSendPushIdResult="+result, null);
        if(result == 1) {
            CloudPushStatus.setPushIdSent(true);
            updateMotionDetectAbility();
        }else{
            hideProgress();
            showToast(R.string.push_push_failed, 0);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    }

    @Override
    protected void initData() {

    }

    /**
     * errorCode 20000 counts as success. The returned map is written to the DAOs on a worker
     * thread: each channel's abilities that are true become its alarm list. The device's alarm
     * subscription becomes "1" if any ability was true, else "0", and the list is then rebuilt
     * through the handler.
     */
    @Override
    public void setChannelAbilityStatusResult(int errorCode, String errorMsg, final HashMap<Integer, HashMap<String, Boolean>> channelAbilityMap) {
        LogHelper.i("info", "setChannelAbilityStatusResult="+errorCode, null);
        hideProgress();
        if (errorCode == 20000) {
            showToast(R.string.push_push_success,20000);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    boolean isSubscribed = false;
                    Iterator channelIter = channelAbilityMap.entrySet().iterator();
                    while (channelIter.hasNext()) {
                        Map.Entry channel = (Map.Entry) channelIter.next();
                        HashMap<String, Boolean> value = (HashMap<String, Boolean>)channel.getValue();
                        List<String> selConnChannelList = new ArrayList<String>();
                        Iterator iterator = value.entrySet().iterator();
                        while (iterator.hasNext()) {
                            Map.Entry entry = (Map.Entry) iterator.next();
                            Boolean b = (Boolean)entry.getValue();
                            // For example, {0: {motionDetect: true}} stores ["motionDetect"] for
                            // channel 0 and sets "1"; with false, channel 0 gets an empty list and
                            // the device gets "0".
                            if(b){
                                selConnChannelList.add((String)entry.getKey());
                                isSubscribed = true;
                            }
                        }
                        ChannelDao.getInstance(getActivity(), AppSession.getAccountService().getUsername(3)).updateChannelAlarm(selectedDevice.getSN(), (Integer)channel.getKey(), selConnChannelList);
                    }
                    selectedDevice.setAlarmSunscription(isSubscribed?"1":"0");
                    DeviceDao.getInstance(getActivity(), AppSession.getAccountService().getUsername(3)).updateDevice(selectedDevice);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            refreshDeviceItems();
                            deviceAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }).start();
        }else{
            showToast(R.string.push_push_failed, 0);
        }
    }

    /**
     * getCount follows deviceItems and returns 0 while it is null, so the adapter is safe to
     * attach before the first rebuild.
     */
    private class DeviceAdapter extends ArrayAdapter<Object> {
        private LayoutInflater inflater;
        private int layoutResId;

        public DeviceAdapter(Context context, int layoutResId) {
            super(context, layoutResId);
            inflater = LayoutInflater.from(context);
            this.layoutResId = layoutResId;
        }

        @Override
        public int getCount() {
            return deviceItems == null ? 0 : deviceItems.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemViewHolder holder;
            // Each inflated row keeps its holder in the view tag so that recycled rows skip the
            // lookups.
            if (convertView == null) {
                holder = new ItemViewHolder();
                convertView = inflater.inflate(layoutResId, null);
                holder.logoView = (ImageView)convertView.findViewById(R.id.device_push_logo);
                holder.descriptionText = (TextView)convertView.findViewById(R.id.device_push_desc);
                holder.descriptionText.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
                holder.promptText = (TextView)convertView.findViewById(R.id.device_push_prompt);
                holder.stateText = (TextView)convertView.findViewById(R.id.device_push_state);
                holder.iconView = (ImageView)convertView.findViewById(R.id.device_push_icon);
                holder.switchView = (ImageView)convertView.findViewById(R.id.device_push_switch);
                holder.dividerView = convertView.findViewById(R.id.line);
                holder.mainLayout = convertView.findViewById(R.id.main);
                convertView.setTag(holder);
            } else {
                holder = (ItemViewHolder) convertView.getTag();
            }
            // Visibility is reset on each bind because a recycled row keeps whatever state it had
            // for the row it last showed.
            holder.switchView.setVisibility(View.GONE);
            holder.promptText.setVisibility(View.GONE);
            holder.stateText.setVisibility(View.VISIBLE);
            PushItem item = deviceItems.get(position);
            int id = item.getId();
            // Header rows hide everything but the section title; their id still goes into the hint
            // so that clicks can skip them.
            if(id == -1){
                holder.stateText.setVisibility(View.GONE);
                holder.logoView.setVisibility(View.GONE);
                holder.descriptionText.setHint(String.valueOf(id));
                holder.descriptionText.setText(R.string.cloud_device);
                holder.descriptionText.setTextSize(14);
                holder.iconView.setVisibility(View.GONE);
                holder.descriptionText.setTextColor(getResources().getColor(R.color.common_seclist_text24_lightgray));
                holder.dividerView.setVisibility(View.GONE);
            }else if (id == -2){
                holder.stateText.setVisibility(View.GONE);
                holder.logoView.setVisibility(View.GONE);
                holder.descriptionText.setHint(String.valueOf(id));
                holder.descriptionText.setText(R.string.local_device);
                holder.descriptionText.setTextSize(14);
                holder.iconView.setVisibility(View.GONE);
                holder.descriptionText.setTextColor(getResources().getColor(R.color.common_seclist_text24_lightgray));
                holder.dividerView.setVisibility(View.GONE);
            }else{
                holder.dividerView.setVisibility(View.VISIBLE);
            	holder.logoView.setVisibility(View.VISIBLE);
                String name = item.getName();
                // The hint carries the row id that the click handler parses.
                holder.descriptionText.setHint(String.valueOf(id));
                holder.descriptionText.setTextSize(18);
                holder.descriptionText.setText(name);
                // Strategy 0 shows an arrow row that opens settings on click; strategy 1 shows a
                // switch tagged with the device id; strategy 2 shows a switch tagged with the list
                // position.
                if(item.getStrategy() == 0){
                    holder.logoView.setImageResource(R.drawable.hd_common_list_livepreview_n);
                    holder.iconView.setImageResource(R.drawable.devicemanager_arrow_select);
                	holder.iconView.setVisibility(View.VISIBLE);
                    if(item.isSubscribed() == false){
                        holder.stateText.setText(R.string.push_closed);
                    }else{
                        holder.stateText.setVisibility(View.GONE);
                        if (item.isAlarmPromptShown()) {
                            holder.promptText.setText(item.getAlarmPromptText());
                        } else {
                            holder.promptText.setVisibility(View.GONE);
                        }
                    }
                }else if(item.getStrategy() == 1){
                    holder.logoView.setImageResource(R.drawable.hd_common_list_vto_n);
                    holder.iconView.setVisibility(View.GONE);
                    holder.stateText.setVisibility(View.GONE);
                    holder.switchView.setVisibility(View.VISIBLE);
                    holder.switchView.setTag(Integer.valueOf(item.getId()));
                    holder.switchView.setOnClickListener(new DeviceSwitchListener());
                    DeviceInfo deviceInfo = item.getDevice();
                    if(deviceInfo instanceof CameraDevice) {
                        // Cameras show pushState 1 as on; other device types use their
                        // alarm-enabled flag.
                        if (((CameraDevice)deviceInfo).getPushState() == 1) {
                            holder.switchView.setSelected(true);
                        } else {
                            holder.switchView.setSelected(false);
                        }
                    } else {
                        if (deviceInfo.isAlarmEnabled()) {
                            holder.switchView.setSelected(true);
                        } else {
                            holder.switchView.setSelected(false);
                        }
                    }
                }else if(item.getStrategy() == 2){
                    holder.logoView.setImageResource(R.drawable.hd_common_list_alrambox_n);
                    holder.iconView.setVisibility(View.GONE);
                    holder.stateText.setVisibility(View.GONE);
                    holder.switchView.setVisibility(View.VISIBLE);
                    holder.switchView.setOnClickListener(new AlarmBoxSwitchListener());
                    // The position is the deviceItems index that toggleAlarmBoxPush uses to fetch
                    // the box.
                    holder.switchView.setTag(Integer.valueOf(position));
                    DeviceInfo deviceInfo = item.getDevice();
                    if(deviceInfo instanceof AlarmBoxSource) {
                        if (((AlarmBoxSource)deviceInfo).isAlarmEnabled()) {
                            holder.switchView.setSelected(true);
                        } else {
                            holder.switchView.setSelected(false);
                        }
                    }
                }
            }
            return convertView;
        }

        class ItemViewHolder {
            ImageView logoView;
            TextView descriptionText;
        	TextView promptText;
        	TextView stateText;
        	ImageView iconView;
        	ImageView switchView;
            View dividerView;
        	View mainLayout;
        }

    }
    /**
     * The switch's selected state is the current setting, so a click asks for the opposite; the
     * tag holds the device id, including any cloud offset.
     */
    class DeviceSwitchListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v) {
            boolean isEnabling = !v.isSelected();
            int currentClicked = ((Integer)v.getTag()).intValue();
            toggleDevicePush(isEnabling, currentClicked, v);
        }
    }
    /**
     * Works like DeviceSwitchListener, but the tag holds the row position rather than a device id.
     */
    class AlarmBoxSwitchListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v) {
            boolean isEnabling = !v.isSelected();
            int currentClicked =((Integer)v.getTag()).intValue();
            toggleAlarmBoxPush(isEnabling, currentClicked, v);
        }
    }



}
