/*
 * Runs a door preview screen with one play window, a title bar and a bottom control bar, all
 * driven by a DoorPreviewPresenter. The presenter also serves as the listener for the bottom bar
 * and the lock dialog, and it calls back into this fragment to set the title, switch call mode,
 * enable controls, or show the open-door confirmation. Open and refresh play events, and the
 * title's index-2 click, are forwarded to the presenter. Dragging a window up onto the popup and
 * releasing it there closes that channel. Choosing from the device list comes back through
 * onActivityResult, which tries a channel, then a device, then a cloud device found by serial
 * number.
 */
package com.mm.android.playpad.preview.door;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cloud.db.dao.DeviceDao;
import com.cloud.db.entity.DeviceEntity;
import com.mm.android.mobilecommon.dialog.CommonAlertDialog;
import com.mm.android.mobilecommon.eventbus.event.BaseEvent;
import com.mm.android.mobilecommon.widget.CommonTitle;
import com.mm.android.playmodule.R;
import com.mm.android.playmodule.helper.ActionDispatcher;
import com.mm.android.playmodule.event.ActionCodes;
import com.mm.android.playmodule.base.PlayListener;
import com.mm.android.playmodule.mvp.contract.DoorCallingContract;
import com.mm.android.playmodule.mvp.presenter.DoorPreviewPresenter;
import com.mm.android.playmodule.preview.BasePreviewFragment;
import com.mm.android.playpad.preview.door.controlviews.PlayBottomControlView;
import com.mm.android.playpad.views.DoorLockDialogFragment;
import com.mm.android.service.AppSession;
import com.mm.data.DeviceManager;

import java.util.List;

/**
 * titleBar and bottomControlView are set in onInitViews, and most view callbacks below use them,
 * so they need the views to be initialised first.
 */
public class DoorPreviewFragment<T extends DoorPreviewPresenter> extends BasePreviewFragment<T> implements CommonTitle.OnTitleClickListener, DoorCallingContract.Presenter {

    CommonTitle titleBar;
    PlayBottomControlView bottomControlView;
    DoorLockDialogFragment lockDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.play_door_fragment,container,false);
    }

    @Override
    protected void loadArguments() {
        presenter.parseArguments(getArguments());
    }

    @Override
    protected void createPresenter() {
        presenter = (T) new DoorPreviewPresenter<>(this);
    }

    @Override
    public void setTalkEnabled(boolean enabled) {
        super.setTalkEnabled(enabled);
        // The bottom bar's talk button follows the talk state that the base class applies.
        bottomControlView.setTalkSelected(enabled);
    }

    @Override
    public void onStateUpdate(int winIndex) {
        super.onStateUpdate(winIndex);
        // Controls are refreshed only when the play mode is neither of the two push modes and the
        // view mode is common.
        if ((presenter.getPlayMode() != ActionDispatcher.PlayModeConst.alarmbox_push && presenter.getPlayMode() != ActionDispatcher.PlayModeConst.common_push) && presenter.getViewMode() == ActionDispatcher.ViewMode.common) {
            refreshControls();
        }
    }

    @Override
    public void onPlayAction(int channelId, PlayListener.Event status) {
        super.onPlayAction(channelId, status);
        // An open event passes the presenter the same "singleopen_door" request that a title click
        // with id 2 sends.
        if (status == PlayListener.Event.open){
            presenter.requestOpenDoor("singleopen_door");
        } else if (status == PlayListener.Event.refresh) {
            presenter.refreshChannel(channelId);
        }
    }

    @Override
    public void onErrorCode(int errorCode) {

    }

    @Override
    public void setMuteSelected(boolean selected) {
        bottomControlView.setMuteBtnSelected(selected);
    }

    @Override
    public void onCallStopped() {

    }

    @Override
    public void setCallMode(boolean callMode) {
        // true selects the bottom bar's call layout and false the common one.
        PlayBottomControlView.PlayMode mode = callMode ? PlayBottomControlView.PlayMode.call : PlayBottomControlView.PlayMode.common;
        bottomControlView.setMode(mode);

    }

    @Override
    protected void applyPushArguments() {
        Bundle arguments = getArguments();
        // With no arguments, neither the title changes nor the base push handling run.
        if (arguments != null) {
            boolean isPushAlarmBox = arguments.getBoolean("isPushAlarmBox", false);
            boolean isAlarmBoxPushEvent = arguments.getBoolean("isAlarmBoxPushEvent", false);
            // If both flags are set, the alarm box event wins and the whole title bar is hidden. A
            // push from an alarm box alone only hides the right button and swaps in a back icon on
            // the left.
            if (isPushAlarmBox || isAlarmBoxPushEvent) {
                if (isAlarmBoxPushEvent){
                    titleBar.setVisibility(View.GONE);
                } else {
                    titleBar.setVisibleRight(View.GONE);
                    titleBar.setIconLeft(R.drawable.common_nav_back_n);
                }
            }
            // The base push handling runs after the title adjustments above.
            super.applyPushArguments();
        }
    }


    @Override
    protected void onInitViews(View contentView) {
        super.onInitViews(contentView);
        // The title must come before anything that calls setTitle or touches titleBar.
        initTitle(contentView);
        initBottomControl(contentView);
    }

    private void initTitle(View contentView){
        titleBar = (CommonTitle) contentView.findViewById(R.id.title);
        // alarm boxes hide the device list button
        int visi = presenter.getPlayMode() == ActionDispatcher.PlayModeConst.alarmbox ? View.GONE : View.VISIBLE;
        titleBar.initView(0, R.drawable.title_dev_list_btn, R.string.mian_menu_door);
        // visi already holds GONE or VISIBLE, so this conditional passes it through unchanged.
        titleBar.setVisibleRight(visi == View.GONE ? View.GONE : View.VISIBLE);
        titleBar.setOnTitleClickListener(this);
    }

    private void initBottomControl(View contentView){
        bottomControlView = (PlayBottomControlView) contentView.findViewById(R.id.bottom_control_view);
        // The presenter is cast to DoorPreviewPresenter so it can receive the bottom bar's events.
        // The bar always starts in common mode.
        bottomControlView.setListener((DoorPreviewPresenter)presenter);
        bottomControlView.setMode(PlayBottomControlView.PlayMode.common);
    }

    @Override
    public void onCommonTitleClick(int id) {
        switch (id) {
            case 0:
                // alarm boxes use a different page position
                String value = presenter.getPlayMode() == ActionDispatcher.PlayModeConst.alarmbox ? "6" : "4";
                Bundle bundle = new Bundle();
                bundle.putString("Position", value);
                AppSession.getHomeService().openHome(getActivity(), bundle);
                break;
            case 2:
                // The same request an open play event sends.
                presenter.requestOpenDoor("singleopen_door");
                break;
            default:
                break;
        }
    }

    @Override
    protected void initData(View contentView){
        presenter.initWindows(1,1,playWindow);
    }

    @Override
    public boolean onTouchUp(int chnId, float x, float y) {
        boolean handled = false;
        // While the activity is finishing, the touch is swallowed without any other action.
        if (getActivity().isFinishing()) {
            handled = true;
        } else {
            // Releasing over a selected popup, which onTouchMoved marks, closes that channel, ends
            // dragging, dismisses the popup and puts back the door title.
            if (currentPopup != null && currentPopup.getContentView().isSelected()) {
                presenter.closeChannel(chnId);
                setDragging(false);
                currentPopup.dismiss();
                setTitle(getString(R.string.mian_menu_door));
                handled = true;
            } else {
                // Any popup that is showing but not selected is dismissed, and the base class
                // decides whether the touch was handled.
                if (currentPopup != null) {
                    currentPopup.dismiss();
                }
                handled = super.onTouchUp(chnId, x, y);
            }
        }
        return handled;
    }

    @Override
    public void onTouchMoved(int winIndex, float x, float y) {
        super.onTouchMoved(winIndex, x, y);
        if (currentPopup.isShowing()) {

            // The popup is selected while y is at or above the window's top on screen plus the
            // popup's height. For example, with the top at 200 and a popup 80 high, y 250 selects
            // it and y 300 clears it.
            int[] location = new int[2];
            playWindow.getLocationOnScreen(location);
            if (y <= location[1] + currentPopup.getContentView().getHeight()) {
                currentPopup.getContentView().setSelected(true);
            } else {
                currentPopup.getContentView().setSelected(false);
            }
        }
    }

    /**
     * 接收设备变化消息
     */
    @Override
    public void onPlayWindowEvent(final int channelId, final int msgCode) {
        super.onPlayWindowEvent(channelId,msgCode);
        // Posting to handler runs the work on that handler's thread. Each case checks that the
        // player exists before stopping or closing it. Code 1001 stops before refreshing state,
        // while 1004 refreshes state first and then closes.
        handler.post(new Runnable() {
            @Override
            public void run() {
                switch (msgCode) {
                    case -2147483269:
                        if (presenter.getPlayer(channelId) != null){
                            presenter.getPlayer(channelId).stop(true);
                        }
                        break;
                    case 1003:
                        presenter.refreshState(channelId);
                        break;
                    case 1001:
                        if (presenter.getPlayer(channelId) != null) {
                            presenter.getPlayer(channelId).stop(true);
                        }
                        presenter.refreshState(channelId);
                        break;
                    case 1004:
                        presenter.refreshState(channelId);
                        if (presenter.getPlayer(channelId) != null) {
                            presenter.getPlayer(channelId).close(true);
                        }
                        break;
                    case 1006:
                        if (presenter.getPlayer(channelId) != null) {
                            presenter.getPlayer(channelId).stop(true);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void setTitle(String title) {
        titleBar.setTitleTextCenter(title);
    }

    @Override
    public void showChannelSelector(List<Integer> channelIds, String title) {
        // The device list is shown from this fragment for the given channel ids and title.
        AppSession.getDeviceListService().showDeviceList(this, channelIds, title);
    }

    @Override
    public void setControlsEnabled(boolean enabled) {
        // Enabling also leaves call mode. Disabling keeps whichever mode is current.
        if (enabled) {
            setCallMode(false);
        }
        bottomControlView.setPlayEnabled(enabled);
        bottomControlView.setButtonsEnabled(enabled);
    }


    @Override
    public void showOpenConfirm(final int channelId) {
        // The dialog cannot be cancelled from outside. Confirming opens the door for the captured
        // channelId, and cancelling only dismisses the dialog.
        new CommonAlertDialog.Builder(getActivity()).setMessage(R.string.door_open_makesure).setCancelable(false).setPositiveButton(R.string.common_confirm, new CommonAlertDialog.DialogClickListener() {
            @Override
            public void onClick(CommonAlertDialog dialog, int which) {
                presenter.openDoor(channelId);
            }
        }).setNegativeButton(R.string.common_cancel, new CommonAlertDialog.DialogClickListener() {
            @Override
            public void onClick(CommonAlertDialog dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    @Override
    public void showLockDialog() {
        // The lock dialog is created and given its listener only once, then reused on every later
        // call. It is shown with an empty tag.
        if (lockDialog == null) {
            lockDialog = new DoorLockDialogFragment();
            lockDialog.setListener((DoorPreviewPresenter)presenter);
        }
        lockDialog.show(getFragmentManager(), "");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        presenter.release();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 120 with data is handled. The first match wins: the chosen channel,
        // then the "gIds" device if DeviceManager knows it and playDevice succeeds, then, for a
        // "cloud" previewType, the device found by "deviceSN" in the current account's DeviceDao.
        if (requestCode == 120 && data != null) {
            int channelId = data.getExtras().getInt("channelId");
            if (!presenter.playChannel(channelId)) {
                int gId = data.getExtras().getInt("gIds");
                if (DeviceManager.getInstance().getDeviceById(gId) != null && presenter.playDevice(gId)) {
                    // Empty on purpose: when the device plays, the cloud lookup is skipped.
                    ;
                } else {
                    String previewType = data.getStringExtra("previewType");
                    if (previewType != null && previewType.equals("cloud")) {

                        String deviceSn = data.getStringExtra("deviceSN");
                        DeviceEntity deviceEntity = DeviceDao.getInstance(getActivity(), AppSession.getAccountService().getUsername(3)).getDeviceBySN(deviceSn);
                        if (deviceEntity != null) {
                            presenter.playDevice(deviceEntity.toDevice().getDeviceId());
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onMessageEvent(BaseEvent event) {
        super.onMessageEvent(event);
        // Only ActionCodes events whose action matches TITLE_RIGHT_VISIBLE, ignoring case, toggle
        // the right title button. A missing "bool_param" reads as false and hides the button.
        if (event instanceof ActionCodes) {
            String action = event.getAction();
            if (ActionCodes.TITLE_RIGHT_VISIBLE.equalsIgnoreCase(action)) {
                Bundle bundle = ((ActionCodes) event).getBundle();
                boolean showPopMenu = bundle.getBoolean("bool_param");
                titleBar.setVisibleRight(showPopMenu ? View.VISIBLE : View.GONE);
            }
        }
    }

    public static DoorPreviewFragment newInstance(Bundle params) {
        DoorPreviewFragment fragment = new DoorPreviewFragment();
        // As in the calling fragment, null params leave no arguments set.
        if (params != null) {
            fragment.setArguments(params);
        }
        return fragment;
    }
}
