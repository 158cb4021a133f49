/*
 * Drives the camera live-preview screen by wiring the bottom control bars and overlay views to one
 * presenter. It reacts to play-window callbacks and EventBus action events by choosing which
 * bottom bar is visible and which overlays sit in the play window container. setPreviewMode hides
 * all five bars and then shows the one that matches the mode. showControl and hideControl add and
 * remove overlays, using each overlay's view tag as its shown flag. onCreateView must run first:
 * it creates the presenter, then calls onInitViews and onPrepareData. resetPreview and real mode
 * changes return to the original bar and remove all overlays.
 */
package com.mm.android.playpad.preview.camera;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.mm.android.mobilecommon.eventbus.event.BaseEvent;
import com.mm.android.direct.commonmodule.utility.CommonUtility;
import com.mm.android.mobilecommon.widget.CommonTitle;
import com.mm.android.playmodule.R;
import com.mm.android.playmodule.base.PlayConstants;
import com.mm.android.playmodule.base.PlayListener;
import com.mm.android.playmodule.event.ActionCodes;
import com.mm.android.playmodule.helper.ActionDispatcher;
import com.mm.android.playmodule.contract.PlaybackControlContract;
import com.mm.android.playmodule.preview.presenter.PreviewPresenter;
import com.mm.android.playmodule.preview.BasePreviewFragment;
import com.mm.android.playmodule.views.popup.FavoritePopup;
import com.mm.android.playmodule.views.popup.PopupManager;
import com.mm.android.playmodule.views.popup.StreamPopup;
import com.mm.android.playmodule.views.pageTips.PageTips;
import com.mm.android.playpad.preview.camera.controlviews.PlayBottomConfigView;
import com.mm.android.playpad.preview.camera.controlviews.PlayBottomControlView;
import com.mm.android.playpad.preview.camera.controlviews.PlayBottomPIRView;
import com.mm.android.playpad.preview.camera.controlviews.PlayBottomPtzView;
import com.mm.android.playpad.preview.camera.controlviews.PlayBottomRainBrushView;
import com.mm.android.playpad.preview.camera.controlviews.PlayChildControlView;
import com.mm.android.playpad.preview.camera.controlviews.PlayColorChildControlView;
import com.mm.android.playpad.preview.camera.controlviews.PlayFloatView;
import com.mm.android.playpad.preview.camera.controlviews.PlayPtzChildControlView;
import com.mm.android.playpad.preview.camera.controlviews.PlayPtzPresetChildView;
import com.mm.android.playpad.preview.camera.controlviews.RudderView;
import com.mm.android.playpad.views.SeekbarView;
import com.mm.android.service.AppSession;
import com.mm.data.DeviceInfo;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * The class is generic over the presenter, but createPresenter builds a plain PreviewPresenter and
 * casts it to T, so a subclass that needs a narrower T has to override createPresenter.
 */
public class PreviewFragment<T extends PreviewPresenter> extends BasePreviewFragment<T> implements
        CommonTitle.OnTitleClickListener, PlaybackControlContract.View2 {
    CommonTitle titleBar;
    PlayBottomControlView bottomControlView;
    RelativeLayout playWindowContainer;
    PageTips pageTips;
    RudderView rudderView;
    PlayBottomPtzView bottomPtzView;
    /**
     * Holds the child overlay last picked by showControl for codes 1 to 7, either the ptz child or
     * the color child. hideControl(5) removes whichever one this is. It stays null until the first
     * such call.
     */
    PlayChildControlView currentChildView;
    PlayChildControlView ptzChildView;
    PlayChildControlView colorChildView;
    PlayPtzPresetChildView presetChildView;
    PlayBottomConfigView bottomConfigView;
    PlayBottomRainBrushView bottomRainBrushView;
    SeekbarView seekbarView;
    PlayBottomPIRView bottomPirView;
    PlayFloatView floatView;
    /**
     * Cached across onCreateView calls, so the layout is inflated and the presenter built only
     * once per fragment instance.
     */
    View rootView;

    /**
     * A null bundle leaves the arguments unset, which makes onPrepareData return early and skip
     * both push-mode setup and the base preparation.
     */
    public static PreviewFragment newInstance(Bundle bundle) {
        PreviewFragment fragment = new PreviewFragment();
        if (bundle != null) {
            fragment.setArguments(bundle);
        }

        return fragment;
    }

    /**
     * Because every bar is hidden first, at most one bar is visible afterwards. Original mode also
     * resets the config tabs and has the presenter reset its windows. Ptz mode clears the previous
     * selection in the ptz bar.
     */
    private void setPreviewMode(PreviewFragment.PreviewMode pre_mode) {
        bottomPtzView.setVisibility(View.GONE);
        bottomControlView.setVisibility(View.GONE);
        bottomConfigView.setVisibility(View.GONE);
        bottomRainBrushView.setVisibility(View.GONE);
        bottomPirView.setVisibility(View.GONE);

        switch (pre_mode) {
            case orginal:
                bottomControlView.setVisibility(View.VISIBLE);
                bottomConfigView.resetTab();
                presenter.resetWindows();
                break;
            case ptz:
                bottomPtzView.setVisibility(View.VISIBLE);
                bottomPtzView.clearSelection();
                break;
            case config:
                bottomConfigView.setVisibility(View.VISIBLE);
                break;
            case rainbrush:
                bottomRainBrushView.setVisibility(View.VISIBLE);
                break;
            case pir:
                bottomPirView.setVisibility(View.VISIBLE);
                break;
        }

    }

    /**
     * The presenter's page index is zero-based, so it is shifted by one for display: page 0 of 4
     * channels shows current 1, total 4. The tips are hidden only when the total is exactly 1.
     * Many callbacks below call this, so it also drives presenter.refreshPlayState for them.
     */
    @Override
    public void refreshPageTips() {
        int current = presenter.getCurrentPage() + 1;
        int total = presenter.getChannelCount();
        pageTips.setPageInfo(total, current, presenter.getOrientation() == ActionDispatcher.ScreenOrientation.port);
        if (total == 1) {
            pageTips.setVisibility(View.GONE);
        } else {
            pageTips.setVisibility(View.VISIBLE);
        }
        presenter.refreshPlayState();
    }

    private void initTitle(View rootView) {
        titleBar = (CommonTitle) rootView.findViewById(R.id.title);
        // The device list button is hidden in alarm box mode
        int visibleRight = presenter.getPlayMode() == ActionDispatcher.PlayModeConst.alarmbox ? View.GONE : View.VISIBLE;
        titleBar.initView(0, R.drawable.title_dev_list_btn, R.string.fun_preview);
        titleBar.setVisibleRight(visibleRight);
        titleBar.setOnTitleClickListener(this);
    }

    /**
     * Bars found in the layout are wired with setListener and overlays built in code with
     * setPresenter, all pointing at the same presenter. The rudder, ptz child, color child, preset
     * and seekbar overlays are not added to the container here; showControl attaches them later.
     */
    private void initViews(View rootView) {
        playWindowContainer = (RelativeLayout) rootView.findViewById(R.id.play_window_container);
        bottomControlView = (PlayBottomControlView) rootView.findViewById(R.id.bottom_control_view);
        bottomControlView.setPresenter(presenter);

        rudderView = new RudderView(getActivity());
        rudderView.setPresenter(presenter);
        bottomPtzView = (PlayBottomPtzView) rootView.findViewById(R.id.bottom_ptz_control_view);
        bottomPtzView.setListener(presenter);

        ptzChildView = new PlayPtzChildControlView(getActivity());
        ptzChildView.setPresenter(presenter);
        colorChildView = new PlayColorChildControlView(getActivity());
        colorChildView.setPresenter(presenter);

        presetChildView = new PlayPtzPresetChildView(getActivity());
        presetChildView.setPresenter(presenter);

        bottomConfigView = (PlayBottomConfigView) rootView.findViewById(R.id.bottom_config_control_view);
        bottomConfigView.setListener(presenter);

        bottomRainBrushView = (PlayBottomRainBrushView) rootView.findViewById(R.id.bottom_rain_control_view);
        bottomRainBrushView.setListener(presenter);
        seekbarView = new SeekbarView(getActivity());
        bottomRainBrushView.setSeekbar(seekbarView);

        bottomPirView = (PlayBottomPIRView) rootView.findViewById(R.id.bottom_pir_control_view);
        bottomPirView.setListener(presenter);
        floatView = (PlayFloatView) rootView.findViewById(R.id.float_container);
        floatView.setPresenter(presenter);
        // isLand is true when the presenter reports portrait orientation, and updateWindowSize
        // then sizes the container from the display width.
        boolean isLand = presenter.getOrientation() == ActionDispatcher.ScreenOrientation.port ? true : false;
        updateWindowSize(isLand);
    }

    // Adds the overlay that belongs to the given control code to the play window container
    private void showControl(int code) {
        // Codes 1 to 3 use the ptz child, 4 to 7 the color child, 16 the rudder, 17 the preset
        // list and 18 the rain seekbar; any other code does nothing. Each (boolean) tag cast needs
        // the tag to hold a Boolean, since unboxing a null tag throws.
        switch (code) {
            case 1:
            case 2:
            case 3:
                // If the overlay is already shown, only its control type is updated. Showing the
                // ptz child first removes the preset overlay, and showing the preset removes the
                // ptz child, so those two never share the container.
                if (!(boolean)ptzChildView.getTag()) {
                    hideControl(17);
                    // Removing first keeps addView from failing when the view is still a child of
                    // this container.
                    playWindowContainer.removeView(ptzChildView);
                    playWindowContainer.addView(ptzChildView, ptzChildView.getViewParams());
                    ptzChildView.setTag(true);
                }
                currentChildView = ptzChildView;
                // One child view serves several codes, so the code is passed on to tell it which
                // one is active.
                currentChildView.setControlType(code);
                break;
            case 4:
            case 5:
            case 6:
            case 7:
                if (!(boolean)colorChildView.getTag()) {
                    playWindowContainer.removeView(colorChildView);
                    playWindowContainer.addView(colorChildView, colorChildView.getViewParams());
                    colorChildView.setTag(true);
                }
                currentChildView = colorChildView;
                currentChildView.setControlType(code);
                break;
            case 16:

                if (!(boolean)rudderView.getTag()) {
                    // Showing the rudder also switches the bottom area to the ptz bar, which
                    // clears that bar's selection.
                    setPreviewMode(PreviewFragment.PreviewMode.ptz);
                    playWindowContainer.removeView(rudderView);
                    playWindowContainer.addView(rudderView, rudderView.getViewParams());
                    rudderView.setTag(true);
                }
                break;
            case 17:
                if (!(boolean)presetChildView.getTag()) {
                    hideControl(1);
                    playWindowContainer.removeView(presetChildView);
                    playWindowContainer.addView(presetChildView, presetChildView.getViewParams());
                    presetChildView.setTag(true);
                }
                break;
            case 18:
                if (!(boolean)seekbarView.getTag()) {
                    // The seekbar comes with the rain-brush bottom bar and is put into custom_rain
                    // mode each time it is added.
                    setPreviewMode(PreviewFragment.PreviewMode.rainbrush);
                    playWindowContainer.removeView(seekbarView);
                    playWindowContainer.addView(seekbarView, seekbarView.getViewParams());
                    seekbarView.setSeekBarMode(SeekbarView.SeekMode.custom_rain);
                    seekbarView.setTag(true);
                }

                break;
        }
    }

    /**
     * bringToFront keeps the tips drawn above siblings added earlier. The closing refreshPageTips
     * needs the presenter, which onCreateView creates before onInitViews runs.
     */
    private void initPageTips(View rootView) {
        pageTips = (PageTips) rootView.findViewById(R.id.preview_pageTips);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) pageTips.getLayoutParams();
        pageTips.setLayoutParams(params);
        pageTips.setTextBackground(R.drawable.livepreview_body_turn_page_bg);
        pageTips.setTextColor(getResources().getColor(R.color.white));
        pageTips.bringToFront();
        refreshPageTips();
    }

    /**
     * Only codes 16, 1, 3, 17, 5 and 18 have an effect; codes 2, 4, 6 and 7 fall through all
     * branches. Code 5 removes whatever currentChildView holds, which can be the ptz child as well
     * as the color child. Hiding the rudder also clears the ptz highlight that the show-rudder
     * event sets on the bottom bar.
     */
    private void hideControl(int code) {
        if (code == 16) {
            playWindowContainer.removeView(rudderView);
            rudderView.setTag(false);
            bottomControlView.setPtzSelected(false);
        } else if (code == 3 || code == 1) {
            playWindowContainer.removeView(ptzChildView);
            ptzChildView.setTag(false);
        } else if (code == 17) {
            playWindowContainer.removeView(presetChildView);
            presetChildView.setTag(false);
        } else if (code == 5) {
            if (currentChildView != null) {
                playWindowContainer.removeView(currentChildView);
                currentChildView.setTag(false);
            }
        } else if (code == 18) {
            playWindowContainer.removeView(seekbarView);
            seekbarView.setTag(false);
        }
    }

    /**
     * On small displays (under 480 by 800 in either orientation) 45 is taken from the height. In
     * the sized branch the container height is derived from its width. For example, a 400 by 700
     * display gives 400 by 355, and a 1080 by 1920 display gives 1080 by 1080. The other branch
     * makes the container fill its parent.
     */
    private void updateWindowSize(boolean isLand) {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();
        int topBarSize = 0;
        if (width < 480 && height < 800 || width < 800 && height < 480) {
            topBarSize = 45;
        }
        RelativeLayout.LayoutParams params = null;
        if (isLand) {
            params = (RelativeLayout.LayoutParams) playWindowContainer.getLayoutParams();
            params.width = width;
            params.height = params.width - topBarSize;
        } else {
            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        }
        playWindowContainer.setLayoutParams(params);
    }

    /**
     * Goes through codes 16, 1, 17, 5 and 18, so the rudder, ptz child, preset list, current child
     * and seekbar are all detached and their tags cleared.
     */
    private void hideAllControls() {
        hideControl(16);
        hideControl(1);
        hideControl(17);
        hideControl(5);
        hideControl(18);
    }

    @Override
    public void onCommonTitleClick(int index) {
        switch (index) {
            case 0:
                presenter.finishPreview();
                break;
            case 2:
                presenter.openByType("multiopen");
                break;
        }
    }

    /**
     * While a popup is showing, a drag whose y is no more than the popup height below the anchor's
     * top on screen marks the popup content selected. For example, with the anchor top at 200 and
     * a popup 120 high, any y up to 320 selects it. onTouchUp then reads that flag.
     */
    @Override
    public void onTouchMoved(int wnd, float x, float y) {
        super.onTouchMoved(wnd, x, y);
        if (currentPopup.isShowing()) {
            int[] locations = new int[2];
            anchorView.getLocationOnScreen(locations);
            if (y <= locations[1] + currentPopup.getContentView().getHeight()) {
                currentPopup.getContentView().setSelected(true);
            } else {
                currentPopup.getContentView().setSelected(false);
            }
        }

    }

    /**
     * The work is posted to hostView so the window changes run on its UI thread; windowId and
     * eventId are final so the Runnable can capture them. Events 1001, 1003 and 1004 stop play in
     * that window. 1004 then marks the window active, while 1001, 1006 and the first listed id
     * mark it selected. Unlisted ids do nothing.
     */
    @Override
    public void onPlayWindowEvent(int wnd, final int eventId) {
        super.onPlayWindowEvent(wnd, eventId);
        final int windowId = wnd;
        hostView.post(new Runnable() {
            @Override
            public void run() {
                switch (eventId) {
                    case -2147483269:
                        if (presenter.getWindow(windowId) != null) {
                            presenter.getWindow(windowId).setSelected(true);
                        }
                        break;
                    case 1000:
                        if (presenter.getViewMode() == ActionDispatcher.ViewMode.ptz) {
                        }
                        break;
                    case 1001:
                        if (presenter.getWindow(windowId) != null) {
                            presenter.getWindow(windowId).setSelected(true);
                        }
                        presenter.stopPlay(windowId);
                        break;
                    case 1003:
                        presenter.stopPlay(windowId);
                        break;
                    case 1004:
                        presenter.stopPlay(windowId);
                        if (presenter.getWindow(windowId) != null) {
                            presenter.getWindow(windowId).setActive(true);
                        }
                        break;
                    case 1006:
                        if (presenter.getWindow(windowId) != null) {
                            presenter.getWindow(windowId).setSelected(true);
                        }
                        break;
                }
            }
        });
    }

    /**
     * When a window enters state 2 while the view mode is anything but common, the whole preview
     * is reset on the UI thread. Page tips are refreshed for every state change, whatever the
     * state.
     */
    @Override
    public void onPlayStateChanged(int wnd, int oldState, int newState) {
        super.onPlayStateChanged(wnd, oldState, newState);
        if (newState == 2) {
            if (presenter.getViewMode() != ActionDispatcher.ViewMode.common) {
                hostView.post(new Runnable() {
                    @Override
                    public void run() {
                        resetPreview();
                    }
                });
            }
        }
        refreshPageTips();
    }

    @Override
    public void onWindowChanged(int wnd, int newMode, int oldMode, int changeReason) {
        super.onWindowChanged(wnd, newMode, oldMode, changeReason);
        refreshPageTips();
    }

    /**
     * Open requests a single-channel open through the presenter, and refresh reloads; other events
     * get only the base handling.
     */
    @Override
    public void onPlayAction(int windowId, PlayListener.Event event) {
        super.onPlayAction(windowId, event);
        if (PlayListener.Event.open == event) {
            presenter.openByType("singleopen");
        } else if (PlayListener.Event.refresh == event) {
            presenter.reload();
        }
    }

    /**
     * The order matters. initTitle and initViews set titleBar, playWindowContainer and
     * bottomControlView, which initPageTips and the later onPrepareData use.
     */
    @Override
    protected void onInitViews(View rootView) {
        super.onInitViews(rootView);
        initTitle(rootView);
        initViews(rootView);
        initPageTips(rootView);
    }

    /**
     * setup runs only when the manager returns a StreamPopup. The popup is shown with no gravity
     * at the stream button's x from getStreamBtnLoction and y 0, and onInit runs after it is
     * shown. Dismissing it restores the window alpha through the manager.
     */
    @Override
    public void showStreamMenu(DeviceInfo deviceInfo, int x, int y) {
        popup = popupManager.showPopup(getActivity(),
                PopupManager.PopupType.stream, false, presenter);
        if (popup instanceof StreamPopup) {
            ((StreamPopup) popup).setup(deviceInfo, x, y, presenter);
        }
        int[] locations = bottomControlView.getStreamBtnLoction();
        popup.showAtLocation(bottomControlView.getStreamBtn(), Gravity.NO_GRAVITY,   locations[0], 0);
        popup.onInit(getActivity());
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                popupManager.restoreWindowAlpha(getActivity());
            }
        });
    }

    @Override
    public void sendDeviceList(List<Integer> channels, String deviceName) {
        AppSession.getInstance().sendDeviceList(this, channels, deviceName);
    }

    /**
     * Turning talk on also turns the sound button off. Turning it off leaves the sound button as
     * it was.
     */
    @Override
    public void setBottomVisible(boolean isVisible) {
        bottomControlView.setTalkSelected(isVisible);
        if (isVisible) {
            bottomControlView.setSoundSelected(false);
        }
    }

    @Override
    public void openDevice(int windowId) {
        AppSession.getInstance().openDevice(getActivity(), windowId);
    }

    /**
     * Opens windows through the presenter with the arguments 0 and 4 on anchorView; push events in
     * onPrepareData use 1 and 1 instead.
     */
    @Override
    protected void loadPlayView(View windowAnchor) {
        presenter.openWindow(0, 4, anchorView);
    }

    /**
     * After the base refresh, copies the presenter's sound and talk state onto the bottom bar, and
     * enables sound only while something is playing.
     */
    @Override
    public void refreshControls(boolean isBottomShow) {
        super.refreshControls(isBottomShow);
        bottomControlView.setPlaySelected(isBottomShow);
        bottomControlView.setSoundSelected(presenter.isSoundOn());
        setSoundEnabled(presenter.isPlaying());
        bottomControlView.setTalkSelected(presenter.isTalking());
    }

    /**
     * A touch during activity finishing is consumed and nothing else happens. A release while the
     * popup content is selected, as set in onTouchMoved, removes that window, turns sound off,
     * dismisses the popup and consumes the touch. Any other release dismisses an open popup and
     * falls through to the base handling.
     */
    @Override
    public boolean onTouchUp(int wnd, float x, float y) {
        if (getActivity().isFinishing()) {
            return true;
        }

        if (null!= currentPopup && currentPopup.getContentView().isSelected()) {
            presenter.removeWindow(wnd);
            presenter.setSoundEnabled(false);
            currentPopup.dismiss();
            return true;
        } else {
            if (null != currentPopup) {
                currentPopup.dismiss();
            }
        }
        return super.onTouchUp(wnd, x, y);
    }

    @Override
    public void openRecordList() {
        AppSession.getInstance().openRecordList(getActivity());
    }

    /**
     * Only a real change of mode resets the bottom bar and removes overlays; reporting the same
     * mode again leaves them as they are.
     */
    @Override
    public void onModeChanged(int mode, int perMode) {
        super.onModeChanged(mode, perMode);
        if (mode != perMode) {
            setPreviewMode(PreviewFragment.PreviewMode.orginal);
            hideAllControls();
        }
    }

    @Override
    public void setPlayBarEnabled(boolean isEnable) {
        super.setPlayBarEnabled(isEnable);
        bottomControlView.setRecordSelected(isEnable);
    }

    /**
     * Passes the fragment arguments to the presenter unchanged, including when none were set.
     */
    @Override
    protected void loadArguments() {
       presenter.setArguments(getArguments());
    }

    /**
     * Push playback modes never trigger onPreviewStarted. Other modes trigger it only while the
     * view mode is common.
     */
    @Override
    public void onPlayStateNormal(int wnd) {
        super.onPlayStateNormal(wnd);
        ActionDispatcher.PlayModeConst type = presenter.getPlayMode();
        if (type != ActionDispatcher.PlayModeConst.alarmbox_push && type != ActionDispatcher.PlayModeConst.common_push) {
            ActionDispatcher.ViewMode mode = presenter.getViewMode();
            if (mode == ActionDispatcher.ViewMode.common) {
                onPreviewStarted();
            }
        }
    }

    @Override
    public void onStreamChanged(int oldStream, int newStream) {
        super.onStreamChanged(oldStream, newStream);
        refreshPageTips();
    }

    /**
     * After the base handling, mirrors the flag onto the bar's fisheye toggle. refreshControls and
     * resetPreview both go through here.
     */
    @Override
    public void setSoundEnabled(boolean isOpen) {
        super.setSoundEnabled(isOpen);
        bottomControlView.setFisheyeSelected(isOpen);
    }

    @Override
    public void setAudioEnabled(boolean isMemory) {
        bottomControlView.setMemorySelected(isMemory);
    }

    /**
     * Resets base state, then the page tips, the bottom bar and all overlays. It then hands the
     * presenter its own current page index back and turns sound off.
     */
    @Override
    public void resetPreview() {
        super.resetPreview();
        refreshPageTips();
        setPreviewMode(PreviewFragment.PreviewMode.orginal);
        hideAllControls();
        presenter.setPageIndex(presenter.getPageIndex());
        setSoundEnabled(false);
    }

    @Override
    public void openDeviceSettings() {
        AppSession.getInstance().openDeviceSettings(this);
    }

    /**
     * The cast is unchecked. onCreateView calls this before onInitViews, so the init steps find
     * presenter already set.
     */
    @Override
    protected void createPresenter() {
        presenter = (T) new PreviewPresenter(this);
    }

    /**
     * Result code 1 refreshes the page tips. Request 5 with any non-zero result reloads the
     * favorite popup items from the presenter's memory channels; the cast requires favoritePopup
     * to be a FavoritePopup.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1) {
            refreshPageTips();
        }
        if (requestCode == 5 && resultCode != 0) {
            FavoritePopup favoritePopup = (FavoritePopup) this.favoritePopup;
            favoritePopup.updateItems(presenter.getMemoryChannels());
        }
    }

    /**
     * needRefresh is cleared on every call. When the view is re-created, the cached rootView is
     * detached from its old parent before being returned, because a view can have only one parent.
     * Creating the presenter, initializing views and preparing data happen only on the first
     * inflate.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        needRefresh = false;
        if (rootView != null) {
            ViewGroup group = (ViewGroup) rootView.getParent();
            if (group != null) {
                group.removeView(rootView);
            }
        } else {
            rootView = inflater.inflate(R.layout.play_preview_fragment, container, false);
            createPresenter();
            onInitViews(rootView);
            onPrepareData();
        }
        return rootView;
    }

    @Override
    public void onMessageEvent(BaseEvent event) {
        super.onMessageEvent(event);
        // Only ActionCodes events are handled here, and their codes are matched
        // case-insensitively. A preview page kept on the back stack stays registered; only the
        // page on show acts on them.
        if (event instanceof ActionCodes && isVisible()) {
            String tag = event.getAction();
            // A split-mode event is dropped when CommonUtility reports a fast repeated click;
            // otherwise the default split mode is applied.
            if (ActionCodes.EVENT_SPLIT_MODE.equalsIgnoreCase(tag)) {
                boolean isFastClick = CommonUtility.isFastClick();
                if (!isFastClick) {
                    presenter.setSplitMode(PlayConstants.SPLIT_MODE_DEFAULT);
                }
            } else if (ActionCodes.EVENT_REFRESH.equalsIgnoreCase(tag)) {
                onRefreshEvent();
            } else if (ActionCodes.EVENT_RELOAD.equalsIgnoreCase(tag)) {
                presenter.reload();
            } else if (ActionCodes.EVENT_ADD_FAVORITE.equalsIgnoreCase(tag)) {
                // Events carrying an int read it from the bundle key integer_param. A missing key
                // gives 0, which both showControl and hideControl ignore.
                int channel = ((ActionCodes) event).getBundle().getInt("integer_param");
                presenter.addFavorite(channel);
                FavoritePopup favoritePopup = (FavoritePopup) this.favoritePopup;
                favoritePopup.updateItems(presenter.getMemoryChannels());
            } else if (ActionCodes.EVENT_SHOW_RUDDER.equalsIgnoreCase(tag)) {
                showControl(16);
                bottomControlView.setPtzSelected(true);
            } else if (ActionCodes.EVENT_HIDE_CONTROL.equalsIgnoreCase(tag)) {
                Bundle bundle = ((ActionCodes) event).getBundle();
                int code = bundle.getInt("integer_param");
                hideControl(code);
            } else if (ActionCodes.EVENT_RESET_PREVIEW.equalsIgnoreCase(tag)) {
                resetPreview();
            } else if (ActionCodes.EVENT_SHOW_CONTROL.equalsIgnoreCase(tag)) {
                int code = ((ActionCodes)event).getBundle().getInt("integer_param");
                showControl(code);
            } else if (ActionCodes.EVENT_SHOW_CONFIG.equalsIgnoreCase(tag)) {
                setPreviewMode(PreviewFragment.PreviewMode.config);
            } else if (ActionCodes.EVENT_SHOW_RAIN_BRUSH.equalsIgnoreCase(tag)) {
                showControl(18);
            } else if (ActionCodes.EVENT_SHOW_PIR.equalsIgnoreCase(tag)) {
                setPreviewMode(PreviewFragment.PreviewMode.pir);
            } else if (ActionCodes.EVENT_OPEN_DEVICE_DETAIL.equalsIgnoreCase(tag)) {
                AppSession.getInstance().openDeviceDetail(getActivity(), presenter.getCurrentDeviceId());
            }
        }
    }

    /**
     * The guard matters because the cached root view lets this run again for the same fragment,
     * and EventBus throws when the same subscriber registers twice.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Any of the three push flags opens a single window with 1 and 1, turns on push mode and
     * disables the bar buttons. A push event or an alarm-box push event hides the whole title. A
     * pushed alarm box on its own keeps the title but hides its right button. A pushed alarm box
     * also gets the back icon on the left. Without arguments, the base preparation is skipped too.
     */
    @Override
    protected void onPrepareData() {
        Bundle bundle = getArguments();
        if (null == bundle) {
            return;
        }
        boolean isPushEvent = bundle.getBoolean("isPushEvent", false);
        boolean isAlarmBoxPushEvent = bundle.getBoolean("isAlarmBoxPushEvent", false);
        boolean isPushAlarmBox = bundle.getBoolean("isPushAlarmBox", false);
        if (isPushEvent || isPushAlarmBox || isAlarmBoxPushEvent) {
            presenter.openWindow(1, 1, anchorView);
            presenter.setPushMode(true);
            bottomControlView.disableButtons();
            if (isPushEvent || isAlarmBoxPushEvent) {
                titleBar.setVisibility(View.GONE);
            } else {
                titleBar.setVisibleRight(View.GONE);
            }

            if (isPushAlarmBox) {
                titleBar.setIconLeft(R.drawable.common_nav_back_n);
            }
        }
        super.onPrepareData();
    }

    /**
     * Selects which bottom bar setPreviewMode shows: orginal is the default control bar, and each
     * other value shows its matching bar.
     */
    public enum PreviewMode {
        orginal,
        ptz,
        config,
        rainbrush,
        pir;
    }

}
