/*
 * Shows one alarm box's arming state and its detector list on a pad screen, and lets the user
 * change the arm or scene mode, switch to another alarm box, add a device, or open a part's detail
 * in a companion pane. A load runs in two steps. First, loadAlarmBox starts a CommGlobalTask, and
 * onCommGlobalResult stores commGlobalInfo and the current scene through updateStateView. Then a
 * worker thread logs in, builds part items into AlarmDataManager and calls loadParts, whose
 * AlarmPartLoadTask reports to onDevicesResult. That method merges the cached parts with the live
 * wireless device states into partList, which both adapters share. Other panes are driven only by
 * posting AlarmBoxEvent objects with the "alarmbox_3page_action" action and a flag key, and this
 * fragment reacts to part edits through its EventBus subscriber.
 */
package com.mm.android.pad.alarmboxcontrol;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.company.NetSDK.CFG_COMMGLOBAL_INFO;
import com.company.NetSDK.CFG_SCENE_INFO;
import com.company.NetSDK.CTRL_ARM_DISARM_PARAM_EX;
import com.company.NetSDK.CTRL_ARM_DISARM_PARAM_EX_IN;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_WIRELESS_DEVICE_INFO;
import com.mm.Component.Login.LoginHandle;
import com.mm.data.AlarmBoxSource;
import com.mm.data.AlarmDataManager;
import com.mm.data.AlarmItem;
import com.mm.data.DeviceInfo;
import com.mm.data.DeviceManager;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.alarm.box.FullyGridLayoutManager;
import com.mm.android.direct.alarm.box.FullyLinearLayoutManager;
import com.mm.android.direct.alarm.boxmanager.AlarmBoxDetailActivity;
import com.mm.android.direct.alarm.boxmanager.AlarmBoxManager;
import com.mm.android.direct.alarm.boxmanager.AlarmBoxManager.SceneMode;
import com.mm.android.direct.commonmodule.event.AlarmBoxEvent;
import com.mm.android.direct.commonmodule.utility.CommonUtility;
import com.mm.android.direct.commonmodule.utility.ErrorMessages;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.mobilecommon.eventbus.event.BaseEvent;
import com.mm.android.pad.devicemanager.adddeivce.view.AddDeviceActivity_pad;
import com.mm.buss.alarmbox.AlarmPartLoadTask;
import com.mm.buss.commonmodule.config.CommGlobalTask;
import com.mm.buss.commonmodule.login.DeviceLoginManager;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The fragment is its own click, pull-to-refresh and task listener, so every button, both
 * background tasks and the refresh gesture report back to the methods below.
 */
public class AlarmBoxFragment_pad extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, AlarmPartLoadTask.AlarmPartLoadListener, CommGlobalTask.CommGlobalListener {

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView gridRecyclerView;
    private RecyclerView listRecyclerView;

    private AlarmPartAdapter_pad gridAdapter;
    private AlarmPartAdapter_pad listAdapter;

    /**
     * 0 shows the grid recycler and 1 shows the list recycler. It starts at 0 to match the grid
     * tab that initViews marks as selected.
     */
    private int displayMode;
    /**
     * Rebuilt on each onDevicesResult and handed to both adapters, so a change to one of its items
     * shows in both views after a notify.
     */
    private List<AlarmItem> partList = new ArrayList<>();
    private List<Boolean> partCheckedList = new ArrayList<>();
    /**
     * Maps a part serial number to the checked flag from the last built items. onDevicesResult
     * copies these flags onto the live device items.
     */
    private HashMap<String,Boolean> partCheckedMap = new HashMap<>();

    private View noPartView;
    private View usernameErrorView;

    private View rootView;

    private View gridModeView;
    private View listModeView;
    private View gridModeLine;
    private View listModeLine;
    private View stateAnchorView;

    private View modeOneView;
    private View modeTwoView;
    private View addDeviceLayout;

    private View changeModeLayout;

    /**
     * Size of partList after the last merge. showFirstPart uses it to choose between opening the
     * first part and showing the empty pane.
     */
    private int partCount;

    private PopupWindow modePopup;

    private View changeLeftView;
    private View changeRightView;

    private TextView titleView;

    /**
     * The alarm box currently shown. It is null when no box is passed in and none is registered,
     * and every load path checks for that.
     */
    private DeviceInfo alarmBoxInfo;
    /**
     * Last configuration read from the box. updateStateView, onDevicesResult and the mode-setting
     * button all read it.
     */
    private CFG_COMMGLOBAL_INFO commGlobalInfo;
    /**
     * Scene entry for the current armed mode, taken from commGlobalInfo.stuScense. It is null when
     * the box is disarmed.
     */
    private CFG_SCENE_INFO currentScene;

    /**
     * Binds every view once per created view and wires both recyclers to the same part-selection
     * behaviour. The grid view is the initial display mode.
     */
    private void initViews(View rootView) {
        titleView = (TextView) rootView.findViewById(R.id.title_center);
        rootView.findViewById(R.id.title_left_image).setVisibility(View.GONE);

        // The title's right image acts as the add button. onClick opens AddDeviceActivity_pad for
        // it.
        ImageView addView = (ImageView) rootView.findViewById(R.id.title_right_image);
        addView.setBackgroundResource(R.drawable.hd_common_nav_add_selector);
        addView.setVisibility(View.VISIBLE);
        addView.setOnClickListener(this);

        changeModeLayout = rootView.findViewById(R.id.change_mode_layout);
        rootView.findViewById(R.id.device_playback_select_text).bringToFront();

        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setProgressBackgroundColorSchemeResource(android.R.color.holo_blue_light);
        refreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
        refreshLayout.setColorSchemeResources(android.R.color.holo_red_light, android.R.color.holo_orange_light);

        gridRecyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView_grid);
        gridAdapter = new AlarmPartAdapter_pad(getActivity());
        // Selecting a part posts the part in a Bundle so the detail pane can open it. isRapidTap
        // drops repeated taps so one tap does not post several events.
        gridAdapter.setItemListener(new AlarmPartAdapter_pad.OnPartSelectListener() {
            @Override
            public void onPartSelected(AlarmItem part) {
                if (CommonUtility.isRapidTap()) {
                    return;
                }
                Bundle args = new Bundle();
                args.putSerializable("alarmPartInfo", part);
                args.putString("alarmbox_3page_flag_key", "alarmbox_part_detail_flag");
                new AlarmBoxEvent("alarmbox_3page_action", args).post();
            }
        });
        gridRecyclerView.setAdapter(gridAdapter);
        // Two columns per row in grid mode.
        FullyGridLayoutManager gridLayoutManager = new FullyGridLayoutManager(getActivity(), 2);
        gridRecyclerView.setLayoutManager(gridLayoutManager);


        listRecyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView_list);
        listAdapter = new AlarmPartAdapter_pad(getActivity());
        // The list adapter switches to view mode 1. The grid adapter keeps its default mode.
        listAdapter.setViewMode(1);
        listAdapter.setItemListener(new AlarmPartAdapter_pad.OnPartSelectListener() {
            @Override
            public void onPartSelected(AlarmItem part) {
                if (CommonUtility.isRapidTap()) {
                    return;
                }
                Bundle args = new Bundle();
                args.putSerializable("alarmPartInfo", part);
                args.putString("alarmbox_3page_flag_key", "alarmbox_part_detail_flag");
                new AlarmBoxEvent("alarmbox_3page_action", args).post();
            }
        });
        listRecyclerView.setAdapter(listAdapter);
        FullyLinearLayoutManager listLayoutManager = new FullyLinearLayoutManager(getActivity());
        listRecyclerView.setLayoutManager(listLayoutManager);

        gridModeView = rootView.findViewById(R.id.gird_mode);
        gridModeView.setOnClickListener(this);
        listModeView = rootView.findViewById(R.id.list_mode);
        listModeView.setOnClickListener(this);
        gridModeView.setSelected(true);
        gridModeLine = rootView.findViewById(R.id.gird_mode_line);
        listModeLine = rootView.findViewById(R.id.list_mode_line);
        // The coloured underline marks the active tab. The other tab's line is made transparent.
        gridModeLine.setBackgroundColor(getActivity().getResources().getColor(R.color.country_select_recommend));
        listModeLine.setBackgroundColor(getActivity().getResources().getColor(R.color.transparent));

        View stateImage = rootView.findViewById(R.id.state_img);
        // The state image and the state text further down both open the mode popup in onClick.
        stateImage.setOnClickListener(this);
        modeOneView = rootView.findViewById(R.id.mode1);
        modeTwoView = rootView.findViewById(R.id.mode2);

        // The icon stays cleared and tagged -1 until a state arrives. updateStateView sets the tag
        // to 0, and a failed read sets it back to -1.
        ImageView stateImageView = (ImageView) rootView.findViewById(R.id.state_img);
        stateImageView.setImageResource(-1);
        stateImageView.setTag(-1);

        noPartView = rootView.findViewById(R.id.no_part);
        usernameErrorView = rootView.findViewById(R.id.username_error);
        rootView.findViewById(R.id.change_pwd).setOnClickListener(this);
        addDeviceLayout = rootView.findViewById(R.id.alarmbox_add_layout);
        rootView.findViewById(R.id.alarmbox_add_img).setOnClickListener(this);

        // The state text also serves as the anchor the popup is positioned against.
        stateAnchorView = rootView.findViewById(R.id.state_text);
        stateAnchorView.setOnClickListener(this);

        // The popup is built once here and reused for every later open.
        initModePopup();

        changeLeftView = rootView.findViewById(R.id.alarmbox_change_left);
        changeLeftView.setOnClickListener(this);
        changeRightView = rootView.findViewById(R.id.alarmbox_change_right);
        changeRightView.setOnClickListener(this);
    }

    /**
     * Shared entry point for every reload (first show, refresh, box switch, arm change, events).
     * It reads the configuration only; parts load after the result arrives. With a null box it
     * just stops the loading indicator and the spinner.
     */
    private void loadAlarmBox(DeviceInfo alarmBoxInfo) {
        if (alarmBoxInfo == null) {
            hideLoading();
            // The spinner change is posted to the view's queue, so it runs on the UI thread after
            // pending layout work. This also lets the method be reached from armMode's worker
            // thread.
            refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(false);
                }
            });
            return;
        }
        // The arrows are re-evaluated on every load because the number of registered boxes can
        // change between loads.
        updateSwitchArrows();
        CFG_COMMGLOBAL_INFO commglobal = new CFG_COMMGLOBAL_INFO(50);
        // The result arrives in onCommGlobalResult with request id -1.
        new CommGlobalTask(alarmBoxInfo, -1, "CommGlobal", commglobal, this).execute();
    }

    /**
     * Maps emCurrentScene to an icon, a label and a stuScense entry. Values 1 and 5 use entry 1,
     * value 8 uses entry 2, and 2 or any other value uses entry 0. For example, an enabled config
     * with emCurrentScene 8 shows the custom icon and sets currentScene to stuScense[2].
     */
    private void updateStateView() {
        // Nothing is drawn until a config has been read, or once the fragment has lost its
        // activity.
        if (commGlobalInfo == null || getActivity() == null) {
            return;
        }
        ImageView stateIcon = (ImageView) rootView.findViewById(R.id.state_img);
        ViewGroup.LayoutParams params = stateIcon.getLayoutParams();
        // The icon is resized to a 100 dp square, the same size the failure branch of
        // onCommGlobalResult uses.
        params.height = CommonUtility.dipToPx(getActivity(), 100.0F);
        params.width = CommonUtility.dipToPx(getActivity(), 100.0F);
        stateIcon.setLayoutParams(params);
        TextView stateText = (TextView) rootView.findViewById(R.id.state_text);
        stateText.setVisibility(View.VISIBLE);
        stateIcon.setTag(0);
        if (commGlobalInfo.bEnable) {
            switch (commGlobalInfo.emCurrentScene) {
                case 1:
                    //外出
                    stateIcon.setImageResource(R.drawable.alarmbox_body_model_goout_h);
                    stateText.setText(R.string.alarmbox_state_outdoor);
                    currentScene = commGlobalInfo.stuScense[1];
                    break;
                case 2:
                    //在家
                    stateIcon.setImageResource(R.drawable.alarmbox_body_model_home_h);
                    stateText.setText(R.string.alarmbox_state_indoor);
                    currentScene = commGlobalInfo.stuScense[0];
                    break;
                case 8:
                    //自定义模式
                    stateIcon.setImageResource(R.drawable.alarmbox_body_model_custom_h);
                    stateText.setText(R.string.alarmbox_state_mystyle);
                    currentScene = commGlobalInfo.stuScense[2];
                    break;
                case 5:
                    //外出模式
                    stateIcon.setImageResource(R.drawable.alarmbox_body_model_goout_h);
                    stateText.setText(R.string.alarmbox_state_outdoor);
                    currentScene = commGlobalInfo.stuScense[1];
                    break;
                default:
                    //在家
                    stateIcon.setImageResource(R.drawable.alarmbox_body_model_home_h);
                    stateText.setText(R.string.alarmbox_state_indoor);
                    currentScene = commGlobalInfo.stuScense[0];
                    break;
            }
        } else {
            //设防状态（撤防）
            stateIcon.setImageResource(R.drawable.alarmbox_body_model_disarm_h);
            stateText.setText(R.string.alarmbox_state_disarm);
            // With no scene, onDevicesResult derives an empty alarm-in channel array.
            currentScene = null;
        }
    }

    /**
     * AlarmPartLoadTask reports back to onDevicesResult. This is called from the worker thread in
     * onCommGlobalResult, and the posted runnable lets the spinner be stopped from there.
     */
    private void loadParts() {
        if (alarmBoxInfo != null) {
            new AlarmPartLoadTask(alarmBoxInfo, this).execute("");
        } else {
            refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(false);
                }
            });
        }
    }


    /**
     * Opens the box detail page from the credentials-error view. The box's IP goes under the key
     * "sn" and its channel number under "type", with action 0.
     */
    private void openDetail() {
        Intent intent = new Intent(getActivity(), AlarmBoxDetailActivity.class);
        intent.putExtra("name", alarmBoxInfo.getDeviceName());
        intent.putExtra("sn", alarmBoxInfo.getIp());
        intent.putExtra("id", alarmBoxInfo.getDeviceId());
        intent.putExtra("type", alarmBoxInfo.getChannelNo());
        intent.putExtra("action", 0);
        startActivity(intent);
    }

    /**
     * Does nothing while the fragment is not visible, so a load that finishes off-screen does not
     * drive the companion pane.
     */
    protected void showFirstPart() {
        if(!isVisible()){
            return;
        }
        if (partCount > 0) {
            //选中第一个探头，显示详情页面
            Bundle args = new Bundle();
            // Posts the same event a user tap would post, so the detail pane opens the first part.
            args.putSerializable("alarmPartInfo", partList.get(0));
            args.putString("alarmbox_3page_flag_key", "alarmbox_part_detail_flag");
            new AlarmBoxEvent("alarmbox_3page_action", args).post();

            // Only the grid adapter marks the selection. The adapter call is moved onto the UI
            // thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    gridAdapter.setSelectedPart(partList.get(0));
                }
            });
        } else {
            // With no parts, the companion pane is told to show its empty page instead.
            Bundle args = new Bundle();
            args.putString("alarmbox_3page_flag_key", "alarmbox_empty_fragment_flag");
            new AlarmBoxEvent("alarmbox_3page_action", args).post();
        }
    }

    /**
     * Moves to the previous (type -1) or next (type 1) registered box, wrapping at both ends. For
     * example, with three boxes and the current one at index 0, type -1 picks index 2, and from
     * index 2 type 1 picks index 0. With fewer than two boxes it does nothing.
     */
    protected void switchAlarmBox(int type) {
        List<DeviceInfo> alarmBoxDeviceList = DeviceManager.getInstance().getDevicesByType(2);
        if (alarmBoxDeviceList == null || alarmBoxDeviceList.size() <= 1) {
            return;
        }
        int currentIndex = 0;
        //获取当前布撤防主机的位置
        for (int i = 0; i < alarmBoxDeviceList.size(); i++) {
            // Boxes are matched by IP. If none matches, currentIndex stays 0, so the move is
            // measured from the first box.
            if (alarmBoxDeviceList.get(i).getIp().equals(
                    alarmBoxInfo.getIp())) {
                currentIndex = i;
                break;
            }
        }
        if (type == -1) {
            if (currentIndex == 0) {
                alarmBoxInfo = alarmBoxDeviceList.get(alarmBoxDeviceList.size() - 1);
            } else {
                alarmBoxInfo = alarmBoxDeviceList.get(currentIndex - 1);
            }
        } else if (type == 1) {
            if (currentIndex == alarmBoxDeviceList.size() - 1) {
                alarmBoxInfo = alarmBoxDeviceList.get(0);
            } else {
                alarmBoxInfo = alarmBoxDeviceList.get(currentIndex + 1);
            }
        }

        // Before the reload, the spinner is shown and every state and part view is hidden, so the
        // new box's data replaces the old one and is never mixed with it.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        });

        ((TextView) this.rootView.findViewById(R.id.state_text)).setVisibility(View.GONE);
        ((ImageView) this.rootView.findViewById(R.id.state_img)).setImageResource(-1);
        this.noPartView.setVisibility(View.GONE);
        this.modeOneView.setVisibility(View.GONE);
        this.modeTwoView.setVisibility(View.GONE);
        this.gridRecyclerView.setVisibility(View.GONE);
        this.listRecyclerView.setVisibility(View.GONE);
        this.changeModeLayout.setVisibility(View.GONE);
        loadAlarmBox(alarmBoxInfo);
        titleView.setText(alarmBoxInfo.getDeviceName());
    }

    /**
     * Result of the configuration read. Whatever the outcome, it hides the loading dialog, stops
     * the spinner and re-enables pull-to-refresh, which undoes the disable from an earlier
     * credentials error.
     */
    @Override
    public void onCommGlobalResult(int err, int requestId, Object result) {
        LogHelper.i("info", "result2:" + err, null);
        hideLoading();
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(false);
            }
        });
        refreshLayout.setEnabled(true);
        // Any error shows the offline label, the outline icon and the empty companion pane.
        if (err != 0) {
            TextView stateText = (TextView) rootView.findViewById(R.id.state_text);
            stateText.setVisibility(View.VISIBLE);
            stateText.setText(R.string.alarmbox_state_offline);
            showEmptyPage();
            ImageView stateIcon = (ImageView) rootView.findViewById(R.id.state_img);
            stateIcon.setImageResource(R.drawable.hd_alarmbox_body_body_outline_h);
            stateIcon.setTag(-1);
            ViewGroup.LayoutParams params = stateIcon.getLayoutParams();
            params.height = CommonUtility.dipToPx(getActivity(), 100.0F);
            params.width = CommonUtility.dipToPx(getActivity(), 100.0F);
            stateIcon.setLayoutParams(params);
            // These two codes select the credentials-error view, which offers the detail page
            // through change_pwd. Pull-to-refresh is also disabled until a later result re-enables
            // it.
            if (err == -2147483548 || err == -2147483547) {
                //用户名密码错误
                noPartView.setVisibility(View.GONE);
                modeOneView.setVisibility(View.GONE);
                modeTwoView.setVisibility(View.GONE);
                gridRecyclerView.setVisibility(View.GONE);
                listRecyclerView.setVisibility(View.GONE);
                usernameErrorView.setVisibility(View.VISIBLE);
                changeModeLayout.setVisibility(View.GONE);
                refreshLayout.setEnabled(false);
            } else {
                //设备不在线
                noPartView.setVisibility(View.GONE);
                modeOneView.setVisibility(View.GONE);
                modeTwoView.setVisibility(View.GONE);
                gridRecyclerView.setVisibility(View.GONE);
                listRecyclerView.setVisibility(View.GONE);
                changeModeLayout.setVisibility(View.GONE);
            }
        } else {
            // A success code without a config object is treated like a failed connection.
            if (!(result instanceof CFG_COMMGLOBAL_INFO)) {
                showToast(R.string.common_connect_failed, 0);
                TextView stateText = (TextView) rootView.findViewById(R.id.state_text);
                stateText.setVisibility(View.VISIBLE);
                stateText.setText(R.string.alarmbox_state_offline);
                showEmptyPage();
                return;
            }
            //获取主机通用信息配置
            commGlobalInfo = (CFG_COMMGLOBAL_INFO) result;
            // Caches the config per box. The cast requires alarmBoxInfo to be an AlarmBoxSource.
            AlarmBoxManager.saveCommGlobalInfo(commGlobalInfo, (AlarmBoxSource) alarmBoxInfo);
            // The state is drawn before the parts load because onDevicesResult reads
            // commGlobalInfo and currentScene.
            updateStateView();
            refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(true);
                }
            });
            // Login and item building block, so they run off the UI thread. loadParts runs even
            // when no items were built, so the part list still refreshes.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    //获取探头，并刷新UI
                    LoginHandle loginHandle = DeviceLoginManager.getInstance().login(alarmBoxInfo);
                    // The page's view keeps its context when the page is left while this runs
                    // (getContext() is then null).
                    ArrayList<AlarmItem> alarmParts = AlarmBoxManager.buildAlarmItems(rootView.getContext(), loginHandle, (AlarmBoxSource) alarmBoxInfo);
                    if (alarmParts != null && alarmParts.size() > 0) {
                        // The checked flags are captured before the items go into
                        // AlarmDataManager. onDevicesResult later restores them onto the live
                        // items by serial number.
                        partCheckedList.clear();
                        for (AlarmItem part : alarmParts) {
                            partCheckedList.add(part.isChecked());
                        }
                        partCheckedMap.clear();
                        for (AlarmItem part1 : alarmParts) {
                            partCheckedMap.put(part1.getSerialNumber(), part1.isChecked());
                        }
                        AlarmDataManager.getInstance().addParts(alarmParts);
                    }
                    loadParts();
                }
            }).start();
        }
    }

    /**
     * Merges the cached parts of the current box with the live wireless device states into
     * partList, prunes cached parts the box no longer reports, and refreshes both views. It
     * returns early when the fragment is detached.
     */
    @Override
    public void onDevicesResult(int err, int requestId, List<NET_WIRELESS_DEVICE_INFO> result) {
        if (getActivity() == null) {
            return;
        }
        LogHelper.i("info", "result=" + err, null);
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(false);
            }
        });
        // A null result leaves the current list untouched, after the spinner has been stopped.
        if (result == null) {
            return;
        }

        if (err != 0) {
            showErrorToast(ErrorMessages.getErrorMessage(err, getActivity()), 0);
        } else {
            // Cached parts keyed by serial number. Both loops below take their items from this
            // map, so partList holds the map's objects.
            Map<String, AlarmItem> partLists = AlarmDataManager.getInstance().getPartMap(alarmBoxInfo.getIp());
            for (Map.Entry<String, AlarmItem> entry : partLists.entrySet()) {
                LogHelper.i("info", "1:" + entry.getKey(), null);
            }

            partList.clear();

            // The current scene's alarm-in channels, cut to the count the device returned. It
            // stays empty when disarmed.
            int[] alarmInChannels = new int[0];
            if (currentScene != null) {
                alarmInChannels = ArrayUtils.subarray(currentScene.pnAlarmInChannels, 0, currentScene.nRetAlarmInChannelsCount);
            }

            LogHelper.i("info", ArrayUtils.toString(alarmInChannels), null);

            LogHelper.i("info", "a=" + partCheckedList.size() + ",b=" + result.size(), null);

            List<AlarmItem> alarmParts = AlarmDataManager.getInstance().getParts(alarmBoxInfo.getIp());

            // Type 9 parts come only from the cache, not from the live device result. Their online
            // flag means "in the current scene" when armed and false when disarmed, and they are
            // always checked.
            for (int i = 0; i < alarmParts.size(); i++) {
                AlarmItem alarmItem = alarmParts.get(i);
                if (alarmParts.get(i).getType() == 9) {

                    AlarmItem item = partLists.get(alarmItem.getSerialNumber());
                    // Scene values other than 1, 2 and 8 keep HOME here.
                    SceneMode mode = SceneMode.HOME;
                    if (commGlobalInfo.bEnable) {
                        switch (commGlobalInfo.emCurrentScene) {
                            case 1:
                                //外出模式
                                mode = SceneMode.OUTSIDE;
                                break;
                            case 2:
                                //在家模式
                                mode = SceneMode.HOME;
                                break;
                            case 8:
                                //自定义模式
                                mode = SceneMode.CUSTOM;
                                break;
                        }
                        item.setOnline(AlarmBoxManager.isPartInScene(mode, alarmParts.get(i)));
                    } else {
                        item.setOnline(false);
                    }

                    item.setChecked(true);
                    partList.add(item);
                }
            }

            // Each live device is matched to a cached part by its serial bytes, decoded as UTF-8.
            // Devices with no cached entry are skipped.
            for (int i = 0; i < result.size(); i++) {
                NET_WIRELESS_DEVICE_INFO info = result.get(i);
                String code;
                try {
                    code = new String(info.szSerialNumber, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    code = "";
                }

                LogHelper.i("info", "2:" + code, null);

                AlarmItem item = partLists.get(code);

                if (item == null) {
                    continue;
                }

                // A state value of 2 sets online and a power value of 2 sets low power. The
                // checked flag is restored only when the last build recorded one.
                item.setOnline(info.emOnlineState == 2);
                if (partCheckedMap.containsKey(item.getSerialNumber())) {
                    item.setChecked(partCheckedMap.get(item.getSerialNumber()));
                }
                item.setLowPower(info.emPowerState == 2);
                partList.add(item);
            }

            // Any cached part that did not reach partList is removed from AlarmDataManager. For
            // example, if the cache holds A, B and C (none type 9) and the box reports A and B,
            // then C is removed.
            for (AlarmItem item : partLists.values()) {
                if (!partList.contains(item)) {
                    AlarmDataManager.getInstance().removePart(item.getSerialNumber(), item.getDeviceSn());
                }
            }
            // All part views are hidden first. Then only the recycler matching displayMode is
            // shown again.
            partCount = partList.size();
            this.usernameErrorView.setVisibility(View.GONE);
            this.noPartView.setVisibility(View.GONE);
            this.modeOneView.setVisibility(View.GONE);
            this.modeTwoView.setVisibility(View.GONE);
            this.gridRecyclerView.setVisibility(View.GONE);
            this.listRecyclerView.setVisibility(View.GONE);
            if (displayMode == 0) {
                this.gridRecyclerView.setVisibility(View.VISIBLE);
            } else {
                this.listRecyclerView.setVisibility(View.VISIBLE);
            }
            // Both adapters get the same list, so switching tabs needs no reload.
            gridAdapter.setParts(partList);
            listAdapter.setParts(partList);
            if (partCount > 0) {
                LogHelper.i("info", "mPartCount=" + partCount, null);
                noPartView.setVisibility(View.GONE);
                changeModeLayout.setVisibility(View.VISIBLE);
            } else {
                //无探头显示空白页面
                noPartView.setVisibility(View.VISIBLE);
                changeModeLayout.setVisibility(View.GONE);
            }
            // The companion pane follows the new list: the first part's detail, or the empty page.
            showFirstPart();
        }
    }

    /**
     * The caller supplies the box and state in args. Only the flag key is added here before
     * posting.
     */
    public void openModeSetting(Bundle args) {
        args.putString("alarmbox_3page_flag_key", "alarmbox_mode_setting_action");
        new AlarmBoxEvent("alarmbox_3page_action", args).post();
    }

    @Override
    public void handleMessage(Message msg) {

    }

    /**
     * Same visibility guard as showFirstPart. It tells the companion pane to show its empty page.
     */
    protected void showEmptyPage() {
        if(!isVisible()){
            return;
        }
        Bundle args = new Bundle();
        args.putString("alarmbox_3page_flag_key", "alarmbox_empty_fragment_flag");
        new AlarmBoxEvent("alarmbox_3page_action", args).post();
    }

    /**
     * Arms or disarms the box on a worker thread. Type 0 sends state 0 with scene 2, type 1 sends
     * state 1 with scene 2, type 2 sends state 1 with scene 1, and type 3 sends state 1 with scene
     * 6. On success it reloads through loadAlarmBox, whose callback hides the loading dialog.
     */
    public void armMode(int type) {
        showLoading(R.string.alarmbox_state_changing, false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                LoginHandle loginHandle= DeviceLoginManager.getInstance().login(alarmBoxInfo);
                // A zero handle means login failed, so no control command is sent.
                if (loginHandle.handle == 0L) {
                    hideLoading();
                    showToast(R.string.common_login_failed, 0);
                } else {
                    CTRL_ARM_DISARM_PARAM_EX param = new CTRL_ARM_DISARM_PARAM_EX();
                    param.stuIn = new CTRL_ARM_DISARM_PARAM_EX_IN();
                    param.stuIn.szDevID = alarmBoxInfo.getIp();
                    param.stuIn.szDevPwd = alarmBoxInfo.getPassword();
                    switch (type) {
                        case 1:
                            //在家模式
                            param.stuIn.emState = 1;
                            param.stuIn.emSceneMode = 2;
                            break;
                        case 2:
                            //外出模式
                            param.stuIn.emState = 1;
                            param.stuIn.emSceneMode = 1;
                            break;
                        case 0:
                            //撤防模式
                            param.stuIn.emState = 0;
                            param.stuIn.emSceneMode = 2;
                            break;
                        case 3:
                            //自定义模式
                            param.stuIn.emState = 1;
                            param.stuIn.emSceneMode = 6;
                            break;
                    }

                    //布撤防
                    boolean result = INetSDK.ControlDevice(loginHandle.handle, 265, param, 5000);
                    if (result) {
                        loadAlarmBox(alarmBoxInfo);
                    } else {
                        hideLoading();
                        showToast(R.string.alarmbox_state_change_failed, 0);
                    }
                }
            }
        }).start();
    }

    /**
     * Reads the registered type 2 devices on every call, so the arrows follow the current count.
     */
    protected void updateSwitchArrows() {
        List<DeviceInfo> alarmBoxDeviceList = DeviceManager.getInstance().getDevicesByType(2);
        if (alarmBoxDeviceList == null || alarmBoxDeviceList.size() <= 1) {
            //如果布撤防主机数量小于等于一，则不显示切换按钮
            changeLeftView.setVisibility(View.GONE);
            changeRightView.setVisibility(View.GONE);
            return;
        }

        //如果布撤防主机数量大于一，则显示切换按钮
        changeLeftView.setVisibility(View.VISIBLE);
        changeRightView.setVisibility(View.VISIBLE);
    }

    protected void initModePopup() {
        // The popup is 154 by 182 dp. A transparent background plus setOutsideTouchable lets a tap
        // outside it dismiss it.
        modePopup = new PopupWindow(CommonUtility.dipToPx(this.getActivity(), 154.0F), CommonUtility.dipToPx(this.getActivity(), 182.0F));
        View popView = LayoutInflater.from(getActivity()).inflate(R.layout.alarmbox_mode_type_pop, null);
        modePopup.setContentView(popView);
        modePopup.setBackgroundDrawable(new ColorDrawable(0));
        modePopup.setOutsideTouchable(true);
        // Each option is handled in onClick, which dismisses the popup before acting.
        popView.findViewById(R.id.alarmbox_mode_type_home).setOnClickListener(this);
        popView.findViewById(R.id.alarmbox_mode_type_goout).setOnClickListener(this);
        popView.findViewById(R.id.alarmbox_mode_type_disarm).setOnClickListener(this);
        popView.findViewById(R.id.alarmbox_mode_type_custom).setOnClickListener(this);
        popView.findViewById(R.id.alarmbox_mode_type_setting).setOnClickListener(this);
    }

    /**
     * Chooses the box to show in this order: the "alarmBoxInfo" argument, then the first
     * registered type 2 device, then the add-device prompt. The views already exist because
     * onCreateView runs first.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The add prompt is hidden first and shown again only when no box can be found.
        this.addDeviceLayout.setVisibility(View.GONE);

        // The companion pane shows its empty page until a load selects a part.
        showEmptyPage();
        // getArguments must be non-null. The box itself may be missing.
        alarmBoxInfo = (DeviceInfo) getArguments().getSerializable("alarmBoxInfo");
        if (alarmBoxInfo != null) {
            refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(true);
                }
            });
            loadAlarmBox(alarmBoxInfo);
            titleView.setText(alarmBoxInfo.getDeviceName());
        } else {
            List<DeviceInfo> alarmBoxDeviceList = DeviceManager.getInstance().getDevicesByType(2);
            if (alarmBoxDeviceList != null && alarmBoxDeviceList.size() > 0) {
                this.alarmBoxInfo = alarmBoxDeviceList.get(0);
                refreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(true);
                    }
                });
                loadAlarmBox(alarmBoxInfo);
                titleView.setText(alarmBoxInfo.getDeviceName());
            } else {
                titleView.setText(getString(R.string.main_menu_alarm_all));
                this.addDeviceLayout.setVisibility(View.VISIBLE);
                updateSwitchArrows();
                // partCount is still 0 here, so this posts the empty-page event.
                showFirstPart();
            }
        }
    }

    /**
     * Returns from a launched screen. A result with request code 110 and RESULT_OK replaces the
     * box with the returned "device". Otherwise the current box is reloaded, or the first
     * registered one is picked, or the add prompt is shown.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        addDeviceLayout.setVisibility(View.GONE);

        if (requestCode == 110 && resultCode == Activity.RESULT_OK) {
            this.alarmBoxInfo = (DeviceInfo) data.getSerializableExtra("device");
            LogHelper.d("blue", alarmBoxInfo.getDeviceName(), null);
            titleView.setText(alarmBoxInfo.getDeviceName());
            Bundle arg = new Bundle();
            arg.putSerializable("alarmBoxInfo", alarmBoxInfo);
            refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(true);
                }
            });
            loadAlarmBox(alarmBoxInfo);
        } else if (alarmBoxInfo != null) {
            titleView.setText(alarmBoxInfo.getDeviceName());
            refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(true);
                }
            });
            loadAlarmBox(alarmBoxInfo);
        } else {
            List<DeviceInfo> alarmBoxDeviceList = DeviceManager.getInstance().getDevicesByType(2);
            if (alarmBoxDeviceList != null && alarmBoxDeviceList.size() > 0) {
                this.alarmBoxInfo = alarmBoxDeviceList.get(0);
                titleView.setText(alarmBoxInfo.getDeviceName());
                refreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(true);
                    }
                });
                loadAlarmBox(alarmBoxInfo);
            } else {
                this.addDeviceLayout.setVisibility(View.VISIBLE);
                updateSwitchArrows();
                showFirstPart();
            }
        }
    }

    /**
     * Dispatches every click the fragment registered for: display tabs, box switching, add, popup
     * options and the state views that open the popup.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gird_mode:
                // Each tab acts only when it is not already the current mode. It moves the
                // selection, the underline and the visible recycler together.
                if (displayMode != 0) {
                    gridModeView.setSelected(true);
                    listModeView.setSelected(false);
                    gridModeLine.setBackgroundColor(getActivity().getResources().getColor(R.color.country_select_recommend));
                    listModeLine.setBackgroundColor(getActivity().getResources().getColor(R.color.transparent));
                    displayMode = 0;
                    gridRecyclerView.setVisibility(View.VISIBLE);
                    listRecyclerView.setVisibility(View.GONE);
                }
                break;
            case R.id.list_mode:
                if (displayMode != 1) {
                    gridModeView.setSelected(false);
                    listModeView.setSelected(true);
                    gridModeLine.setBackgroundColor(getActivity().getResources().getColor(R.color.transparent));
                    listModeLine.setBackgroundColor(getActivity().getResources().getColor(R.color.country_select_recommend));
                    displayMode = 1;
                    listRecyclerView.setVisibility(View.VISIBLE);
                    gridRecyclerView.setVisibility(View.GONE);
                    // List mode also hides the two mode views.
                    modeOneView.setVisibility(View.GONE);
                    modeTwoView.setVisibility(View.GONE);
                }
                break;
            case R.id.change_pwd:
                openDetail();
                break;
            case R.id.alarmbox_change_left:
                switchAlarmBox(-1);
                break;
            case R.id.alarmbox_change_right:
                switchAlarmBox(1);
                break;
            case R.id.title_right_image:
                Intent addIntent = new Intent(getActivity(), AddDeviceActivity_pad.class);
                addIntent.putExtra("module", "alarm");
                getActivity().startActivity(addIntent);
                break;

            case R.id.alarmbox_mode_type_setting:
                modePopup.dismiss();
                Bundle arg = new Bundle();
                // The mode-setting pane receives HOME as its starting mode, the box and the last
                // read config.
                arg.putSerializable("mode", SceneMode.HOME);
                arg.putSerializable("alarmBoxInfo", (AlarmBoxSource) alarmBoxInfo);
                arg.putSerializable("alarmBoxStateInfo", commGlobalInfo);
                openModeSetting(arg);
                break;
            case R.id.alarmbox_mode_type_home:
                modePopup.dismiss();
                armMode(1);
                break;
            case R.id.alarmbox_mode_type_goout:
                modePopup.dismiss();
                armMode(2);
                break;
            case R.id.alarmbox_mode_type_disarm:
                modePopup.dismiss();
                armMode(0);
                break;
            case R.id.alarmbox_mode_type_custom:
                modePopup.dismiss();
                armMode(3);
                break;
            // The popup opens just right of the state text and 20 px above its top. It uses
            // gravity 0 with the absolute screen coordinates from getLocationOnScreen.
            case R.id.state_img:
                int[] location = new int[2];
                stateAnchorView.getLocationOnScreen(location);
                modePopup.showAtLocation(stateAnchorView, 0,
                        location[0] + stateAnchorView.getWidth(), location[1] - 20);
                break;
            case R.id.state_text:
                location = new int[2];
                stateAnchorView.getLocationOnScreen(location);
                modePopup.showAtLocation(stateAnchorView, 0,
                        location[0] + stateAnchorView.getWidth(), location[1] - 20);
                break;
        }
    }

    /**
     * Inflates the layout without a parent and binds the views here, before onActivityCreated
     * reads them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.alarm_box_pad, null);
        initViews(rootView);
        return rootView;
    }


    /**
     * Runs on the main thread, so views can be changed directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BaseEvent event) {
        if (event instanceof AlarmBoxEvent) {
            // A change in mode settings reloads the whole state, because the scene membership of
            // parts may have changed.
            if ("alarmbox_part_mode_setting_action".equals(event.getAction())) {
                loadAlarmBox(alarmBoxInfo);
            }
            if ("alarmbox_part_edit_delete_action".endsWith(event.getAction())) {
                refreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(false);
                    }
                });
                loadAlarmBox(alarmBoxInfo);
            }
            //编辑保存后，实时更新列表中的数据
            if ("alarmbox_part_edit_save_action".equals(event.getAction())) {
                // After a part edit is saved, only its name is copied onto the first item with the
                // same serial number, and both adapters redraw. Nothing happens when the list is
                // empty.
                Bundle args = ((AlarmBoxEvent) event).getBundle();
                if (args != null) {
                    AlarmItem part = (AlarmItem) args.getSerializable("alarmPart");
                    if (partList == null || partList.size() <= 0) {
                        return;
                    }
                    for (int i = 0; i < partList.size(); i++) {
                        if (partList.get(i).getSerialNumber().equals(part.getSerialNumber())) {
                            partList.get(i).setName(part.getName());
                            if (gridAdapter != null) {
                                gridAdapter.notifyDataSetChanged();
                            }
                            if (listAdapter != null) {
                                listAdapter.notifyDataSetChanged();
                            }
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Pull-to-refresh reloads the configuration and then the parts. With no box it only stops the
     * spinner.
     */
    @Override
    public void onRefresh() {
        if (alarmBoxInfo != null) {
            loadAlarmBox(alarmBoxInfo);
        } else {
            refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(false);
                }
            });
        }
    }



    @Override
    public void onResume() {
        super.onResume();
    }
}
