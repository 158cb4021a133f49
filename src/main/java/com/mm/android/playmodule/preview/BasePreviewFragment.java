package com.mm.android.playmodule.preview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.mm.android.mobilecommon.eventbus.event.BaseEvent;
import com.mm.android.playmodule.R;
import com.mm.android.playmodule.base.BasePlayFragment;
import com.mm.android.playmodule.base.PlayListener;
import com.mm.android.playmodule.event.ActionCodes;
import com.mm.android.playmodule.preview.presenter.BasePreviewPresenter;
import com.mm.android.playmodule.views.popup.BasePopup;
import com.mm.android.playmodule.views.popup.PopupManager;
import com.mm.android.service.AppSession;
import com.mm.data.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the live pages (camera and door preview). It puts the presenter's play window into the
 * page's window container (R.id.play_window_container), stops the streams while the page is not
 * seen and plays them again when it comes back, shows the favorite and window-close popups, and
 * hands device-list picks (request 120) to the presenter. The window and control hooks here do
 * nothing; pages override those they show.
 */
public abstract class BasePreviewFragment<T extends BasePreviewPresenter> extends BasePlayFragment<T>
        implements PlayListener {
    /** The request of the device list that picks channels. */
    public static final int REQUEST_CHANNELS = 120;
    /** The request of the page that makes a favorite group. */
    public static final int REQUEST_FAVORITE_GROUP = 5;

    protected PopupManager popupManager;
    /** The popup shown last from the bottom bar (stream). */
    protected BasePopup popup;
    protected BasePopup favoritePopup;
    /** The bar over the windows that closes a window dropped on it, while one is dragged. */
    protected BasePopup currentPopup;
    /** The container the play window is put into. */
    protected View anchorView;
    /** The page's root view, whose queue runs posted view work. */
    protected View hostView;

    /** Runs the page's view work of window events on the main thread. */
    protected final Handler handler = new Handler(Looper.getMainLooper());
    /** Set while a window is dragged towards the close bar. */
    protected boolean dragging;

    /**
     * A page that did not set itself up in onCreateView (the door pages, whose layout holds their
     * play window) does it here, once its presenter is made: its views, its window, its arguments.
     */
    @Override
    protected void setupWindow(View view) {
        if (hostView == null) {
            onInitViews(view);
            initData(view);
            loadArguments();
            applyPushArguments();
        }
    }

    /** Sets up the play window of a page that holds its own (playWindow). */
    protected void initData(View contentView) {
    }

    /** A push (or an alarm box push) opened the page: its window shows the pushed channel only. */
    protected void applyPushArguments() {
        Bundle arguments = getArguments();
        presenter.setPushMode(arguments != null
                && (arguments.getBoolean("isPushEvent") || arguments.getBoolean("isAlarmBoxPushEvent")));
    }

    protected void setDragging(boolean dragging) {
        this.dragging = dragging;
    }

    /** The buttons follow the selected window's play state again. */
    protected void refreshControls() {
        presenter.refreshPlayState();
    }

    public void setTalkEnabled(boolean enabled) {
    }

    /** A window's play state changed. */
    public void onStateUpdate(int winIndex) {
    }

    /** Leaves the page (a page of its own activity closes it). */
    public void closeActivity() {
        finishPage();
    }

    public void showStreamMenu(DeviceInfo deviceInfo, int x, int y) {
    }

    /** Opens the device list to pick channels ("singleopen", "multiopen", "singleopen_door"). */
    public void sendDeviceList(List<Integer> channels, String type) {
        AppSession.getInstance().sendDeviceList(this, channels, type);
    }

    public void setBottomVisible(boolean isVisible) {
    }

    public void openDevice(int windowId) {
        AppSession.getInstance().openDevice(getActivity(), windowId);
    }

    public void openRecordList() {
        AppSession.getInstance().openRecordList(getActivity());
    }

    public void openDeviceSettings() {
        AppSession.getInstance().openDeviceSettings(this);
    }

    /** Finds the window container; subclasses find their own views after this. */
    protected void onInitViews(View rootView) {
        hostView = rootView;
        anchorView = rootView.findViewById(R.id.play_window_container);
        popupManager = new PopupManager();
    }

    /** Puts the play window into its container and reads the page's arguments. */
    protected void onPrepareData() {
        loadPlayView(anchorView);
        playWindow = presenter.getPlayWindow();
        loadArguments();
    }

    /** The play window of a single window; pages with a grid override it. */
    protected void loadPlayView(View windowAnchor) {
        presenter.openWindow(1, 1, windowAnchor);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (presenter != null && anchorView != null && playWindow == null) {
            loadPlayView(anchorView);
            playWindow = presenter.getPlayWindow();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (needRefresh && presenter != null) {
            needRefresh = false;
            presenter.reload();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (presenter != null) {
            presenter.stopPage();
            needRefresh = true;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (presenter == null) {
            return;
        }
        if (hidden) {
            presenter.stopPage();
        } else {
            presenter.reload();
        }
    }

    @Override
    protected void releaseResources() {
        presenter.release();
    }

    /** Channels picked in the device list: several (result 1, "gIds") or one for the selected window. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CHANNELS || data == null || presenter == null) {
            return;
        }
        if (resultCode == 1) {
            ArrayList<Integer> ids = data.getIntegerArrayListExtra("gIds");
            if (ids != null && !ids.isEmpty()) {
                presenter.onChannelsChanged(ids);
            }
        } else if (resultCode == Activity.RESULT_OK && data.hasExtra("channelId")) {
            int window = playWindow == null ? 0 : playWindow.getSelectedWindowIndex();
            presenter.onChannelChanged(window, data.getIntExtra("channelId", -1));
        }
    }

    @Override
    public void onMessageEvent(BaseEvent event) {
        super.onMessageEvent(event);
        if (!(event instanceof ActionCodes) || presenter == null || getActivity() == null || !isVisible()) {
            return;
        }
        String code = event.getAction();
        if (ActionCodes.ADD_FAVORITE.equals(code)) {
            favoritePopup = popupManager.showPopup(getActivity(), PopupManager.PopupType.fav, false, presenter);
            favoritePopup.show(getActivity(), true);
        } else if (ActionCodes.FAVORITE_ADD.equals(code)) {
            Intent intent = new Intent(getActivity(), AppSession.getFragmentProvider().getFavoriteAddActivityClass());
            intent.putExtra("type", REQUEST_FAVORITE_GROUP);
            startActivityForResult(intent, REQUEST_FAVORITE_GROUP);
        } else if (ActionCodes.SHOW_STREAM_VIEW.equals(code)) {
            presenter.showStreamMenu();
        }
    }

    /** Back to the plain live view. */
    public void resetPreview() {
        presenter.resetPreview();
    }

    /** The layout of the windows changed (from outside the grid). */
    protected void onRefreshEvent() {
        refreshWindowsLayout();
    }

    /** A window started playing in the plain live view. */
    protected void onPreviewStarted() {
        presenter.refreshPlayState();
    }

    /** While a window is dragged, the close bar lies over the top of the windows. */
    public void onTouchMoved(int wnd, float x, float y) {
        dragging = true;
        if (currentPopup == null || !currentPopup.isShowing()) {
            currentPopup = popupManager.showPopup(getActivity(), PopupManager.PopupType.delete, false, presenter);
            currentPopup.onInit(getActivity());
            int[] location = new int[2];
            anchorView.getLocationOnScreen(location);
            currentPopup.setWidth(anchorView.getWidth());
            currentPopup.showAtLocation(anchorView, Gravity.NO_GRAVITY, location[0], location[1]);
        }
    }

    /** A dragged window was dropped; true when the page used the drop. */
    public boolean onTouchUp(int wnd, float x, float y) {
        return false;
    }

    @Override
    public void onPlayAction(int windowId, PlayListener.Event event) {
    }

    public void onWindowChanged(int wnd, int newMode, int oldMode, int changeReason) {
    }

    public void onModeChanged(int mode, int perMode) {
    }

    public void onPlayWindowEvent(int wnd, int eventId) {
    }

    public void onPlayStateChanged(int wnd, int oldState, int newState) {
        onStateUpdate(wnd);
    }

    public void onPlayStateNormal(int wnd) {
    }

    public void onStreamChanged(int oldStream, int newStream) {
    }

    public void refreshControls(boolean isBottomShow) {
    }

    public void setPlayBarEnabled(boolean isEnable) {
    }

    public void setSoundEnabled(boolean isOpen) {
    }

    public void refreshPageTips() {
    }

    /** Marks whether the windows' layout is saved (the memory button). */
    public void setAudioEnabled(boolean isMemory) {
    }

    public void setPreviewVisible(boolean visible) {
        setAudioEnabled(visible);
    }

    public void notifyPreviewChanged() {
        refreshPageTips();
    }

    public void refreshWindowsLayout() {
        if (playWindow != null) {
            playWindow.requestLayout();
        }
        refreshPageTips();
    }

    /** The channel number of the selected window; pages that show it override this. */
    public void setChannelNum(int num) {
    }

    /** A message about a window (code is the device SDK's error), shown as a toast. */
    public void showMessage(int windowIndex, int code, String msg) {
        if (getActivity() != null) {
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
        }
    }

    /** Leaves the page. */
    public void finishPage() {
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    /** Leaves the alarm box's preview, back to the alarm box page it came from. */
    public void finishAlarmBox() {
        if (getFragmentManager() != null && getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
        } else {
            finishPage();
        }
    }
}
