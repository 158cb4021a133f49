package com.mm.android.playmodule.preview.presenter;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.android.dahua.dhplaycomponent.windowcomponent.entity.ControlType;
import com.android.dahua.dhplaycomponent.windowcomponent.listener.IMessage;
import com.android.dahua.dhplaycomponent.windowcomponent.window.CellPlayWindow;
import com.android.dahua.dhplaycomponent.windowcomponent.window.CellWindow;
import com.android.dahua.dhplaycomponent.windowcomponent.window.PlayWindow;
import com.cloud.db.entity.ChannelEntity;
import com.cloud.db.entity.DeviceEntity;
import com.lechange.opensdk.LCOpenSDK_EventListener;
import com.lechange.opensdk.LCOpenSDK_PlayWindow;
import com.mm.android.direct.manager.config.LocalConfigManager;
import com.mm.android.mobilecommon.mvp.BasePresenter;
import com.mm.android.mobilecommon.utils.StorageUtils;
import com.mm.android.playmodule.R;
import com.mm.android.playmodule.base.BaseCustomView;
import com.mm.android.playmodule.base.PlayListener;
import com.mm.android.playmodule.bean.ChannelInfo;
import com.mm.android.playmodule.constant.StreamType;
import com.mm.android.playmodule.contract.PlaybackControlContract;
import com.mm.android.playmodule.event.ActionCodes;
import com.mm.android.playmodule.helper.ActionDispatcher;
import com.mm.android.playmodule.helper.ToggleType;
import com.mm.android.playmodule.model.PlayDataSource;
import com.mm.android.playmodule.model.PlayDeviceModel;
import com.mm.android.playmodule.model.Ptz;
import com.mm.android.playmodule.views.PlayWindowResource;
import com.mm.android.playmodule.views.StreamSettingPanel;
import com.mm.data.DeviceInfo;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The live view's presenter: it puts channels into the play windows, plays the windows of the
 * page on screen (logging in to each device through the device model) and carries out the live
 * controls on the selected window's channel. Device calls run in order on one worker thread; what
 * they change on screen is posted back to the main thread.
 */
public class BasePreviewPresenter<T extends PlaybackControlContract.View2, M extends PlayDataSource>
        extends BasePresenter<T> implements IMessage {
    protected M model;
    protected WeakReference<T> viewRef;
    protected PlayWindowManager windowManager;
    protected SoundPlayManager playManager = new SoundPlayManager();
    protected final Handler handler = new Handler(Looper.getMainLooper());
    /** How long argument handling waits before it changes channels, so the page is laid out first. */
    protected long delayMillis = 300;
    protected ActionDispatcher.PlayModeConst currentPlayMode = ActionDispatcher.PlayModeConst.common;
    protected final PlayDeviceModel deviceModel = new PlayDeviceModel();

    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private ActionDispatcher.ViewMode viewMode = ActionDispatcher.ViewMode.common;
    private BaseCustomView[] windowViews = new BaseCustomView[0];
    private boolean[] expectedStops = new boolean[0];
    private boolean[] fisheye = new boolean[0];
    private boolean pushMode;
    private long talkHandle;
    private boolean talkStarting;
    private Ptz.Command lastDirection = Ptz.Command.unknow;
    private boolean presetShown;
    /** Set while several window changes are made at once; the page is played once at the end. */
    private boolean batching;

    public BasePreviewPresenter(T view) {
        super(view);
        viewRef = mViewRef;
    }

    // ---------------------------------------------------------------- windows

    /**
     * Puts the play window into the container the first time (later calls keep it): windowCount
     * windows (0 takes the count of the play settings) shown split at a time.
     */
    public void openWindow(int windowCount, int split, View container) {
        if (windowManager != null || !(container instanceof ViewGroup)) {
            return;
        }
        int count = windowCount > 0 ? windowCount : model.getWindowCount();
        PlayWindow playWindow = new PlayWindow(container.getContext());
        ((ViewGroup) container).addView(playWindow, 0, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        attachWindow(playWindow, count, split);
    }

    /** Takes a play window that is in the page already (the first time; later calls keep it). */
    public void attachWindow(PlayWindow playWindow, int count, int split) {
        if (windowManager != null || playWindow == null) {
            return;
        }
        playWindow.init(count, split, new PlayWindowResource(), this);
        windowManager = new PlayWindowManager(playWindow);
        windowViews = new BaseCustomView[count];
        expectedStops = new boolean[count];
        fisheye = new boolean[count];
        for (int i = 0; i < count; i++) {
            windowViews[i] = new BaseCustomView(playWindow.getContext());
            CellPlayWindow cell = playWindow.getCellPlayWindow(i);
            cell.setCustomView(windowViews[i]);
            final int index = i;
            cell.getLCPlayWindow().setWindowListener(new LCOpenSDK_EventListener() {
                @Override
                public void onPlayerResult(int windowIndex, int code, int errorCode) {
                    onRendererResult(index, code, errorCode);
                }
            });
        }
    }

    public PlayWindow getPlayWindow() {
        return windowManager == null ? null : windowManager.getPlayWindow();
    }

    public CellWindow getWindow(int windowIndex) {
        return windowManager == null ? null : windowManager.getPlayWindow().getCellWindow(windowIndex);
    }

    public BaseCustomView getWindowView(int windowIndex) {
        return windowIndex >= 0 && windowIndex < windowViews.length ? windowViews[windowIndex] : null;
    }

    /** Opens the device list to pick channels ("singleopen" for the selected window, "multiopen" for several). */
    public void openByType(String type) {
        T view = viewRef.get();
        if (view == null || pushMode) {
            return;
        }
        List<Integer> open = new ArrayList<Integer>();
        if (windowManager != null) {
            for (ChannelInfo camera : windowManager.getAllCameras()) {
                if (camera != null) {
                    open.add(camera.getId());
                }
            }
        }
        view.sendDeviceList(open, type);
    }

    /** A play mode chosen by the page's arguments (push, alarm box, cloud device, common). */
    public void onPageSelected(ActionDispatcher.PlayModeConst playMode) {
        currentPlayMode = playMode;
    }

    /** A split chosen by its index in ActionDispatcher.SplitMode (0 one window ... 3 sixteen). */
    public void onPageSelected(int splitIndex) {
        ActionDispatcher.SplitMode[] modes = ActionDispatcher.SplitMode.values();
        setSplitMode(modes[Math.max(0, Math.min(modes.length - 1, splitIndex))].getSplit());
    }

    public ActionDispatcher.PlayModeConst getPlayMode() {
        return currentPlayMode;
    }

    public void setArguments(Bundle arguments) {
        onArgumentsChanged(arguments);
    }

    /** The page's arguments changed; subclasses read the keys they know. */
    public void onArgumentsChanged(Bundle arguments) {
    }

    public void setPushMode(boolean pushMode) {
        this.pushMode = pushMode;
    }

    /**
     * Puts channels into the windows from the first on, and plays those on screen. A list of only
     * empty entries (-1) sets the split to its length; otherwise the split stays unless the list
     * does not fit, then it grows to the smallest split that fits.
     */
    public void onChannelsChanged(List<Integer> channelIds) {
        if (windowManager == null || channelIds == null) {
            return;
        }
        PlayWindow playWindow = windowManager.getPlayWindow();
        for (int i = 0; i < windowManager.getWindowCount(); i++) {
            if (windowManager.getWindowCamera(i) != null) {
                stopWindow(i);
                releasePage(i);
            }
            windowManager.clearWindow(i);
        }
        boolean emptyOnly = true;
        int window = 0;
        for (Integer id : channelIds) {
            if (window >= windowManager.getWindowCount()) {
                break;
            }
            if (id != null && id >= 0) {
                emptyOnly = false;
                setCamera(window, resolveChannel(id));
            }
            window++;
        }
        int fit = PlayWindow.fitSplit(channelIds.size());
        batching = true;
        playWindow.setSplit(emptyOnly ? fit : Math.max(playWindow.getSplit(), fit));
        playWindow.selectWindow(0);
        batching = false;
        playPage();
        refreshView();
    }

    /** Puts one channel into a window and plays it when the window is on screen. */
    public void onChannelChanged(int windowIndex, int id) {
        if (windowManager == null || windowIndex < 0 || windowIndex >= windowManager.getWindowCount()) {
            return;
        }
        ChannelInfo camera = resolveChannel(id);
        T view = viewRef.get();
        if (camera == null) {
            if (view != null) {
                view.showToast(R.string.push_chn_not_exist, 0);
            }
            return;
        }
        if (windowManager.getWindowCamera(windowIndex) != null) {
            stopWindow(windowIndex);
        }
        setCamera(windowIndex, camera);
        windowManager.getPlayWindow().selectWindow(windowIndex);
        startWindow(windowIndex);
        refreshView();
    }

    /** Gives up a window's channel. */
    protected void releasePage(int windowIndex) {
        windowManager.clearWindow(windowIndex);
        fisheye[windowIndex] = false;
        windowViews[windowIndex].release();
    }

    /** Closes a window: its stream stops and it is emptied. */
    public void removeWindow(int windowIndex) {
        if (windowManager == null || windowManager.getWindowCamera(windowIndex) == null) {
            return;
        }
        stopWindow(windowIndex);
        releasePage(windowIndex);
        CellPlayWindow cell = windowManager.getPlayWindow().getCellPlayWindow(windowIndex);
        cell.hideAllBtn();
        cell.showOpenBtn();
        refreshView();
    }

    /** Stops a window's stream; its channel stays, and its refresh button plays it again. */
    public void stopPlay(int windowIndex) {
        if (windowManager == null || windowManager.getWindowCamera(windowIndex) == null) {
            return;
        }
        stopWindow(windowIndex);
        windowManager.getPlayWindow().getCellPlayWindow(windowIndex).showRefreshBtn();
        refreshPlayState();
    }

    /** Stops the windows on screen (the page goes to the background); reload plays them again. */
    public void stopPage() {
        if (windowManager == null) {
            return;
        }
        for (int index : windowManager.getPlayWindow().getPageWindows()) {
            stopWindow(index);
        }
    }

    /** Plays again every window on screen that holds a channel and is not playing. */
    public void reload() {
        playPage();
        refreshView();
    }

    /** Back to the plain live view: PTZ, config and the other bars let go of the window. */
    public void resetWindows() {
        leaveViewMode();
    }

    public void resetPreview() {
        leaveViewMode();
    }

    private void leaveViewMode() {
        if (lastDirection != Ptz.Command.unknow) {
            controlDirection(Ptz.Command.unknow, 1, false);
        }
        presetShown = false;
        viewMode = ActionDispatcher.ViewMode.common;
    }

    /** Stops everything the page plays; the presenter is not used after this. */
    public void release() {
        if (windowManager != null) {
            for (int i = 0; i < windowManager.getWindowCount(); i++) {
                stopWindow(i);
            }
        }
        stopTalk();
        worker.shutdown();
    }

    public boolean isFavoritable(int windowIndex) {
        ChannelInfo camera = windowManager == null ? null : windowManager.getWindowCamera(windowIndex);
        return camera != null && camera.getId() < 1000000;
    }

    public int getCurrentDeviceId() {
        ChannelInfo camera = selectedCamera();
        return camera == null ? -1 : camera.getDeviceId();
    }

    // ---------------------------------------------------------------- split and pages

    public ActionDispatcher.SplitMode getSplitMode() {
        return ActionDispatcher.SplitMode.of(windowManager == null ? 1 : windowManager.getSelectedSplit());
    }

    /** The index of the split the split button goes to next (one, four, nine, sixteen, one ...). */
    public int getSplitModeIndex() {
        return getSplitMode().next().ordinal();
    }

    /** Shows split windows at a time (1, 4, 9 or 16). */
    public void setSplitMode(int split) {
        if (windowManager != null) {
            windowManager.getPlayWindow().setSplit(split);
            playPage();
        }
    }

    public void changeSplitMode(ActionDispatcher.SplitMode mode) {
        onPageSelected(mode.ordinal());
    }

    public int getCurrentPage() {
        return windowManager == null ? 0 : windowManager.getPlayWindow().getCurrentPage();
    }

    public int getPageIndex() {
        return getCurrentPage();
    }

    /** Shows a page and plays its windows; the page on screen may be given again to replay it. */
    public void setPageIndex(int page) {
        if (windowManager != null) {
            windowManager.getPlayWindow().setCurrentPage(page);
            playPage();
        }
    }

    /** The number of pages the windows take at the present split. */
    public int getChannelCount() {
        return windowManager == null ? 1 : windowManager.getPlayWindow().getPageCount();
    }

    public ActionDispatcher.ScreenOrientation getOrientation() {
        T view = viewRef.get();
        Context context = view == null ? null : view.getContext();
        if (context != null && context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return ActionDispatcher.ScreenOrientation.land;
        }
        return ActionDispatcher.ScreenOrientation.port;
    }

    public ActionDispatcher.ViewMode getViewMode() {
        return viewMode;
    }

    /** Tells the page the selected window's state, so its buttons follow it. */
    public void refreshPlayState() {
        T view = viewRef.get();
        if (view != null) {
            view.refreshControls(isPlaying());
            view.setPlayBarEnabled(isRecording());
        }
    }

    // ---------------------------------------------------------------- play window events

    @Override
    public void onControlClick(int windowIndex, ControlType type) {
        T view = viewRef.get();
        if (view == null) {
            return;
        }
        if (type == ControlType.Control_Open) {
            view.onPlayAction(windowIndex, PlayListener.Event.open);
        } else if (type == ControlType.Control_Reflash) {
            view.onPlayAction(windowIndex, PlayListener.Event.refresh);
        } else {
            startWindow(windowIndex);
            view.onPlayAction(windowIndex, PlayListener.Event.replay);
        }
    }

    @Override
    public void onSelectWinIndexChange(int newIndex, int oldIndex) {
        if (lastDirection != Ptz.Command.unknow) {
            final int code = lastDirection.getCode();
            lastDirection = Ptz.Command.unknow;
            if (windowManager.getState(oldIndex) == PlayWindowManager.STATE_PLAYING) {
                final long handle = windowManager.getLoginHandle(oldIndex);
                final int channel = windowManager.getWindowCamera(oldIndex).getNum();
                final int speed = ptzSpeed();
                worker.execute(new Runnable() {
                    @Override
                    public void run() {
                        deviceModel.ptz(handle, channel, code, 0, speed, 0, true);
                    }
                });
            }
        }
        refreshPlayState();
    }

    @Override
    public void onPageChange(int newPage, int oldPage) {
        if (!batching) {
            playPage();
        }
        T view = viewRef.get();
        if (view != null) {
            view.refreshPageTips();
        }
    }

    /** Windows whose stream follows the split switch stream when the split changes. */
    @Override
    public void onSplitChange(int windowIndex, int newSplit, int oldSplit, int reason) {
        for (int i = 0; i < windowManager.getWindowCount(); i++) {
            int state = windowManager.getState(i);
            if ((state == PlayWindowManager.STATE_PLAYING || state == PlayWindowManager.STATE_OPENING)
                    && StreamType.choose(windowManager.getStreamChoice(i), newSplit) != windowManager.getPlayingStream(i)) {
                stopWindow(i);
            }
        }
        T view = viewRef.get();
        if (view != null) {
            view.onWindowChanged(windowIndex, newSplit, oldSplit, reason);
        }
    }

    @Override
    public void onMoveWindowBegin(int windowIndex, float x, float y) {
        T view = viewRef.get();
        if (view != null && windowManager.getWindowCamera(windowIndex) != null) {
            view.onTouchMoved(windowIndex, x, y);
        }
    }

    @Override
    public void onMovingWindow(int windowIndex, float x, float y) {
        onMoveWindowBegin(windowIndex, x, y);
    }

    @Override
    public boolean onMoveWindowEnd(int windowIndex, float x, float y) {
        T view = viewRef.get();
        return view != null && windowManager.getWindowCamera(windowIndex) != null && view.onTouchUp(windowIndex, x, y);
    }

    /** A window's renderer reports on its stream (on the main thread). */
    private void onRendererResult(int windowIndex, int code, int errorCode) {
        if (windowManager == null) {
            return;
        }
        T view = viewRef.get();
        CellPlayWindow cell = windowManager.getPlayWindow().getCellPlayWindow(windowIndex);
        if (code == LCOpenSDK_PlayWindow.RESULT_PLAY_BEGAN) {
            if (windowManager.getState(windowIndex) != PlayWindowManager.STATE_OPENING) {
                expectedStops[windowIndex] = true;
                cell.getLCPlayWindow().stopStream();
                return;
            }
            changeState(windowIndex, PlayWindowManager.STATE_PLAYING);
            cell.hideAllBtn();
            cell.playVideo();
            if (view != null) {
                view.onPlayStateNormal(windowIndex);
                view.onPlayWindowEvent(windowIndex, code);
            }
            refreshPlayState();
        } else if (code == LCOpenSDK_PlayWindow.RESULT_OPEN_FAILED) {
            onOpenFailed(windowIndex, errorCode);
        } else if (code == LCOpenSDK_PlayWindow.RESULT_STOPPED) {
            if (expectedStops[windowIndex]) {
                expectedStops[windowIndex] = false;
                return;
            }
            if (windowManager.getRecordPath(windowIndex) != null) {
                stopRecord(windowIndex);
            }
            if (playManager.getPlayingWindow() == windowIndex) {
                playManager.stopPlay();
            }
            changeState(windowIndex, PlayWindowManager.STATE_STOPPED);
            cell.stopVideo();
            refreshPlayState();
            if (view != null) {
                view.onPlayWindowEvent(windowIndex, code);
            }
        }
    }

    private void onOpenFailed(int windowIndex, int errorCode) {
        if (windowManager.getWindowCamera(windowIndex) == null) {
            return;
        }
        ChannelInfo camera = windowManager.getWindowCamera(windowIndex);
        deviceModel.forget(camera.getDeviceId());
        changeState(windowIndex, PlayWindowManager.STATE_STOPPED);
        CellPlayWindow cell = windowManager.getPlayWindow().getCellPlayWindow(windowIndex);
        cell.hideWaitProgress();
        cell.showRefreshBtn();
        T view = viewRef.get();
        if (view != null) {
            view.showMessage(windowIndex, errorCode, view.getContext().getString(R.string.play_open_failed));
            view.onPlayWindowEvent(windowIndex, LCOpenSDK_PlayWindow.RESULT_OPEN_FAILED);
        }
    }

    // ---------------------------------------------------------------- playing

    /** Whether the selected window plays. */
    public boolean isPlaying() {
        return windowManager != null
                && windowManager.getState(windowManager.getSelectedWindowIndex()) == PlayWindowManager.STATE_PLAYING;
    }

    /** Plays or stops the selected window; an empty one asks for a channel. */
    public void togglePlay() {
        if (windowManager == null) {
            return;
        }
        int index = windowManager.getSelectedWindowIndex();
        int state = windowManager.getState(index);
        if (state == PlayWindowManager.STATE_PLAYING || state == PlayWindowManager.STATE_OPENING) {
            stopPlay(index);
        } else if (windowManager.getWindowCamera(index) != null) {
            startWindow(index);
        } else {
            openByType("singleopen");
        }
    }

    public void togglePlayback() {
        T view = viewRef.get();
        if (view != null) {
            view.openRecordList();
        }
    }

    private void playPage() {
        if (windowManager == null) {
            return;
        }
        PlayWindow playWindow = windowManager.getPlayWindow();
        for (int i = 0; i < windowManager.getWindowCount(); i++) {
            if (playWindow.isOnCurrentPage(i)) {
                startWindow(i);
            } else {
                stopWindow(i);
            }
        }
    }

    /** Logs in to the window's device and opens its stream, unless it plays or opens already or the page was released. */
    protected void startWindow(final int windowIndex) {
        final ChannelInfo camera = windowManager.getWindowCamera(windowIndex);
        int state = windowManager.getState(windowIndex);
        if (worker.isShutdown() || camera == null || state == PlayWindowManager.STATE_PLAYING || state == PlayWindowManager.STATE_OPENING
                || !windowManager.getPlayWindow().isOnCurrentPage(windowIndex)) {
            return;
        }
        final int stream = StreamType.choose(windowManager.getStreamChoice(windowIndex), windowManager.getSelectedSplit());
        windowManager.setPlayingStream(windowIndex, stream);
        changeState(windowIndex, PlayWindowManager.STATE_OPENING);
        final CellPlayWindow cell = windowManager.getPlayWindow().getCellPlayWindow(windowIndex);
        cell.hideAllBtn();
        cell.showWaitProgress();
        worker.execute(new Runnable() {
            @Override
            public void run() {
                final long handle = deviceModel.login(camera.getDeviceId());
                if (windowManager.getState(windowIndex) != PlayWindowManager.STATE_OPENING
                        || windowManager.getWindowCamera(windowIndex) != camera) {
                    return;
                }
                if (handle == 0) {
                    final int error = deviceModel.getLastError();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onOpenFailed(windowIndex, error);
                        }
                    });
                    return;
                }
                windowManager.setLoginHandle(windowIndex, handle);
                cell.getLCPlayWindow().playRealStream(handle, camera.getNum(), stream);
            }
        });
    }

    /** Stops a window's stream, record, sound and talk; the renderer's own stop report is expected. */
    protected void stopWindow(int windowIndex) {
        int state = windowManager.getState(windowIndex);
        if (state != PlayWindowManager.STATE_PLAYING && state != PlayWindowManager.STATE_OPENING) {
            return;
        }
        if (windowManager.getRecordPath(windowIndex) != null) {
            stopRecord(windowIndex);
        }
        if (playManager.getPlayingWindow() == windowIndex) {
            playManager.stopPlay();
        }
        CellPlayWindow cell = windowManager.getPlayWindow().getCellPlayWindow(windowIndex);
        LCOpenSDK_PlayWindow renderer = cell.getLCPlayWindow();
        if (renderer.isPlaying()) {
            expectedStops[windowIndex] = true;
            renderer.stopStream();
        }
        changeState(windowIndex, windowManager.getWindowCamera(windowIndex) == null
                ? PlayWindowManager.STATE_IDLE : PlayWindowManager.STATE_STOPPED);
        cell.hideWaitProgress();
        cell.stopVideo();
    }

    private void changeState(int windowIndex, int state) {
        int old = windowManager.setState(windowIndex, state);
        T view = viewRef.get();
        if (old != state && view != null) {
            view.onPlayStateChanged(windowIndex, old, state);
        }
    }

    private void setCamera(int windowIndex, ChannelInfo camera) {
        windowManager.setWindowCamera(windowIndex, camera);
        fisheye[windowIndex] = false;
        BaseCustomView label = windowViews[windowIndex];
        if (camera == null) {
            label.release();
        } else {
            label.setTitle(camera.getName());
        }
    }

    /**
     * The channel of an app channel id with its device, or null when there is none: local ids from
     * the local channel list, ids from 1000000 up from the cloud cache.
     */
    protected ChannelInfo resolveChannel(int channelId) {
        return resolveChannel(model, channelId);
    }

    /** The channel of an app channel id, found through a data source (see resolveChannel(int)). */
    public static ChannelInfo resolveChannel(PlayDataSource model, int channelId) {
        if (channelId >= 1000000) {
            ChannelEntity channel = model.getChannelById(channelId - 1000000);
            DeviceEntity device = channel == null ? null : model.getDeviceBySN(channel.getDeviceSN());
            if (device == null) {
                return null;
            }
            return new ChannelInfo(channelId, channel.getNum(), channel.getName(), device.getId() + 1000000, device.getSN());
        }
        com.mm.data.ChannelInfo channel = model.getChannelInfoById(channelId);
        DeviceInfo device = channel == null ? null : model.getDeviceInfo(channel.getDeviceId());
        if (device == null) {
            return null;
        }
        String sn = device.getSerialNumber() != null && !device.getSerialNumber().isEmpty()
                ? device.getSerialNumber() : device.getIp();
        return new ChannelInfo(channelId, channel.getNum(), channel.getName(), device.getDeviceId(), sn);
    }

    private ChannelInfo selectedCamera() {
        return windowManager == null ? null : windowManager.getWindowCamera(windowManager.getSelectedWindowIndex());
    }

    private void refreshView() {
        T view = viewRef.get();
        if (view != null) {
            view.refreshPageTips();
        }
        refreshPlayState();
    }

    // ---------------------------------------------------------------- sound, talk, snapshot, record

    public boolean isSoundOn() {
        return windowManager != null && playManager.isPlaying()
                && playManager.getPlayingWindow() == windowManager.getSelectedWindowIndex();
    }

    public void toggleSound(ToggleType type) {
        setSoundEnabled(type.apply(isSoundOn()));
    }

    /** Plays the selected window's sound, or stops the sound. */
    public void setSoundEnabled(boolean enabled) {
        if (!enabled) {
            playManager.stopPlay();
        } else if (isPlaying()) {
            int index = windowManager.getSelectedWindowIndex();
            playManager.startPlay(index, windowManager.getPlayWindow().getCellPlayWindow(index).getLCPlayWindow());
        }
    }

    public boolean isTalking() {
        return talkHandle != 0;
    }

    /** Starts talking to the selected window's device (its sound stops), or ends the talk. */
    public void toggleTalk() {
        if (isTalking()) {
            stopTalk();
            return;
        }
        if (talkStarting) {
            return;
        }
        if (!isPlaying()) {
            showToast(R.string.play_select_playing_window);
            return;
        }
        final long handle = windowManager.getLoginHandle(windowManager.getSelectedWindowIndex());
        talkStarting = true;
        worker.execute(new Runnable() {
            @Override
            public void run() {
                final long talk = deviceModel.startTalk(handle);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        talkStarting = false;
                        if (talk == 0) {
                            showToast(R.string.play_talk_failed);
                            return;
                        }
                        talkHandle = talk;
                        playManager.stopPlay();
                        T view = viewRef.get();
                        if (view != null) {
                            view.setBottomVisible(true);
                        }
                    }
                });
            }
        });
    }

    private void stopTalk() {
        if (talkHandle == 0) {
            return;
        }
        final long talk = talkHandle;
        talkHandle = 0;
        worker.execute(new Runnable() {
            @Override
            public void run() {
                deviceModel.stopTalk(talk);
            }
        });
        T view = viewRef.get();
        if (view != null) {
            view.setBottomVisible(false);
        }
    }

    /** Takes a picture of the selected window into the snapshot folder. */
    public void toggleCapture(ToggleType type) {
        if (!isPlaying()) {
            showToast(R.string.play_select_playing_window);
            return;
        }
        final LCOpenSDK_PlayWindow renderer = selectedRenderer();
        final String path = StorageUtils.getRootPath() + "/snapshot/" + fileName(selectedCamera()) + ".jpg";
        worker.execute(new Runnable() {
            @Override
            public void run() {
                final boolean ok = renderer.snapShot(path);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showToast(ok ? R.string.play_capture_success : R.string.play_capture_failed);
                    }
                });
            }
        });
    }

    public boolean isRecording() {
        return windowManager != null && windowManager.getRecordPath(windowManager.getSelectedWindowIndex()) != null;
    }

    /**
     * Starts or stops recording the selected window into the video folder: the record (.dav) with
     * a picture of the same name (.jpg) that the local file list shows for it.
     */
    public void toggleRecord(ToggleType type) {
        if (windowManager == null) {
            return;
        }
        int index = windowManager.getSelectedWindowIndex();
        boolean recording = windowManager.getRecordPath(index) != null;
        if (!type.apply(recording)) {
            if (recording) {
                stopRecord(index);
                showToast(R.string.play_record_saved);
            }
        } else if (!recording) {
            if (!isPlaying()) {
                showToast(R.string.play_select_playing_window);
                return;
            }
            String base = StorageUtils.getRootPath() + "/snapshot/video/" + fileName(selectedCamera());
            LCOpenSDK_PlayWindow renderer = selectedRenderer();
            renderer.snapShot(base + ".jpg");
            if (renderer.startRecord(base + ".dav")) {
                windowManager.setRecordPath(index, base + ".dav");
                windowViews[index].setRecording(true);
            } else {
                showToast(R.string.play_record_failed);
            }
        }
        refreshPlayState();
    }

    private void stopRecord(int windowIndex) {
        windowManager.getPlayWindow().getCellPlayWindow(windowIndex).getLCPlayWindow().stopRecord();
        windowManager.setRecordPath(windowIndex, null);
        windowViews[windowIndex].setRecording(false);
    }

    private LCOpenSDK_PlayWindow selectedRenderer() {
        return windowManager.getPlayWindow().getCellPlayWindow(windowManager.getSelectedWindowIndex()).getLCPlayWindow();
    }

    /** A file name of the time and channel, for example 20240501080000_ch12. */
    private static String fileName(ChannelInfo camera) {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()) + "_ch" + camera.getId();
    }

    // ---------------------------------------------------------------- stream

    /** The stream the selected window plays (or would play at this split). */
    public int getStreamType() {
        if (windowManager == null) {
            return StreamType.choose(StreamType.AUTO, 1);
        }
        return windowManager.getPlayingStream(windowManager.getSelectedWindowIndex());
    }

    /** Chooses the selected window's stream (StreamType.AUTO lets the split decide) and replays it on a change. */
    public void setStreamType(int streamType) {
        if (windowManager == null) {
            return;
        }
        int index = windowManager.getSelectedWindowIndex();
        int old = getStreamType();
        windowManager.setStreamChoice(index, streamType);
        int now = StreamType.choose(streamType, windowManager.getSelectedSplit());
        int state = windowManager.getState(index);
        if (now != old && (state == PlayWindowManager.STATE_PLAYING || state == PlayWindowManager.STATE_OPENING)) {
            stopWindow(index);
            startWindow(index);
        } else {
            windowManager.setPlayingStream(index, now);
        }
        T view = viewRef.get();
        if (view != null && now != old) {
            view.onStreamChanged(old, now);
        }
    }

    public void changeStreamType(int streamType) {
        setStreamType(streamType);
    }

    /** Opens the stream popup on a stream's settings. */
    public void editStreamConfig(int streamType) {
        setStreamType(streamType);
        showStreamMenu();
    }

    /** Network adapting: 0 lets the split choose the stream, 1 keeps SD, 2 keeps HD. */
    public void setNetadapt(int mode) {
        setStreamType(mode == 1 ? StreamType.SD : mode == 2 ? StreamType.HD : StreamType.AUTO);
    }

    /** Shows the stream popup for the selected window's channel. */
    public void showStreamMenu() {
        ChannelInfo camera = selectedCamera();
        T view = viewRef.get();
        if (camera == null || view == null) {
            showToast(R.string.play_select_playing_window);
            return;
        }
        view.showStreamMenu(deviceModel.getDevice(camera.getDeviceId()), camera.getNum(), getStreamType());
    }

    /**
     * The encode settings panel of a channel inside the stream popup's view. The panel reads and
     * writes the channel's config through EncodeConfigManager; each result is told in a toast.
     */
    public StreamSettingPanel createStreamSettingPanel(Context context, DeviceInfo deviceInfo, int channel,
                                                       int streamType, View contentView) {
        return new StreamSettingPanel(contentView, deviceInfo, channel, streamType == StreamType.HD,
                new StreamSettingPanel.Listener() {
                    @Override
                    public void onEncodeResult(boolean saved) {
                        showToast(saved ? R.string.play_config_saved : R.string.play_config_failed);
                    }
                });
    }

    // ---------------------------------------------------------------- PTZ and image

    private void setViewMode(ActionDispatcher.ViewMode mode) {
        ActionDispatcher.ViewMode old = viewMode;
        T view = viewRef.get();
        if (view != null) {
            view.onModeChanged(mode.ordinal(), old.ordinal());
        }
        viewMode = mode;
    }

    /** Shows a bar for the selected window when it plays; a toast otherwise. */
    private boolean enterViewMode(ActionDispatcher.ViewMode mode, String event) {
        if (!isPlaying()) {
            showToast(R.string.play_select_playing_window);
            return false;
        }
        setViewMode(mode);
        ActionDispatcher.dispatch(event);
        return true;
    }

    public void togglePtz() {
        if (viewMode == ActionDispatcher.ViewMode.ptz) {
            ActionDispatcher.dispatch(ActionCodes.EVENT_RESET_PREVIEW);
        } else {
            enterViewMode(ActionDispatcher.ViewMode.ptz, ActionCodes.EVENT_SHOW_RUDDER);
        }
    }

    public void showControl() {
        enterViewMode(ActionDispatcher.ViewMode.config, ActionCodes.EVENT_SHOW_CONFIG);
    }

    public void toggleRainbrush() {
        enterViewMode(ActionDispatcher.ViewMode.rainbrush, ActionCodes.EVENT_SHOW_RAIN_BRUSH);
    }

    public void togglePir() {
        enterViewMode(ActionDispatcher.ViewMode.pir, ActionCodes.EVENT_SHOW_PIR);
    }

    /**
     * Turns the camera (stop 0) or stops it (stop 1). A new direction stops the one before;
     * Ptz.Command.unknow stops the last direction sent.
     */
    public void controlDirection(Ptz.Command command, int stop, boolean continuous) {
        if (command == Ptz.Command.unknow) {
            if (lastDirection != Ptz.Command.unknow) {
                sendPtz(lastDirection.getCode(), 0, ptzSpeed(), 0, true);
                lastDirection = Ptz.Command.unknow;
            }
            return;
        }
        if (lastDirection != Ptz.Command.unknow && lastDirection != command) {
            sendPtz(lastDirection.getCode(), 0, ptzSpeed(), 0, true);
        }
        sendPtz(command.getCode(), 0, ptzSpeed(), 0, stop == 1);
        lastDirection = stop == 1 ? Ptz.Command.unknow : command;
    }

    /** Zoom, focus or iris: starts on press (stop false) and stops on release. */
    public void controlPtz(Ptz.Command command, boolean stop, boolean continuous) {
        if (command != Ptz.Command.unknow) {
            sendPtz(command.getCode(), 0, ptzSpeed(), 0, stop);
        }
    }

    /** The speed sent with the moves: the PTZ step of the local settings (1..8). */
    private int ptzSpeed() {
        return LocalConfigManager.getInstance(viewRef.get().getContext()).getPtzStep();
    }

    /** A PTZ command with its parameters as given, for example Ptz.GOTO_PRESET with the preset second. */
    public void sendPtzCommand(int command, byte param1, byte param2) {
        sendPtz(command, param1, param2, 0, false);
    }

    /**
     * The preset button: when the preset picker is shown it is hidden and true is returned (the
     * tap is handled); otherwise false, and the bar shows it.
     */
    public boolean handleToggle(ToggleType type, boolean isPreset) {
        boolean shown = presetShown;
        presetShown = type.apply(presetShown);
        if (shown && !presetShown) {
            Bundle bundle = new Bundle();
            bundle.putInt("integer_param", 17);
            ActionDispatcher.dispatch(ActionCodes.EVENT_HIDE_CONTROL, bundle);
            return true;
        }
        return false;
    }

    private void sendPtz(final int command, final int param1, final int param2, final int param3, final boolean stop) {
        onDevice(new DeviceCall() {
            @Override
            public Object run(long handle, int channel) {
                return deviceModel.ptz(handle, channel, command, param1, param2, param3, stop) ? Boolean.TRUE : null;
            }
        }, 0);
    }

    /** Brightness (4), contrast (5), hue (6) or saturation (7) a step up or down. */
    public void adjustColor(final int type, final boolean up) {
        onDevice(new DeviceCall() {
            @Override
            public Object run(long handle, int channel) {
                int value = deviceModel.adjustColor(handle, channel, type, up);
                return value < 0 ? null : value;
            }
        }, 0);
    }

    /** Option 8 puts the colours back to the device defaults. */
    public void setOption(int option, boolean enable) {
        if (option == 8 && enable) {
            onDevice(new DeviceCall() {
                @Override
                public Object run(long handle, int channel) {
                    return deviceModel.resetColor(handle, channel) ? Boolean.TRUE : null;
                }
            }, R.string.play_config_saved);
        }
    }

    /** 9 mirror, 10/14 half turn, 12 quarter clockwise, 13 quarter anticlockwise. */
    public void setRotation(final int code) {
        onDevice(new DeviceCall() {
            @Override
            public Object run(long handle, int channel) {
                return deviceModel.rotate(handle, channel, code) ? Boolean.TRUE : null;
            }
        }, 0);
    }

    /** The wiper: 429 start, 430 stop, 428 once, with the wiper bar's value. */
    public void setValue(final int code, final int value) {
        onDevice(new DeviceCall() {
            @Override
            public Object run(long handle, int channel) {
                return deviceModel.ptz(handle, channel, code, 0, value, 0, false) ? Boolean.TRUE : null;
            }
        }, 0);
    }

    /** The PIR bar: option 1 the siren, 0 the light; toggle switches it, else it goes off. */
    public void setPirOption(final int option, final boolean toggle) {
        onDevice(new DeviceCall() {
            @Override
            public Object run(long handle, int channel) {
                return deviceModel.setLightSound(handle, channel, option, toggle);
            }

            @Override
            public void done(Object result) {
                boolean on = (Boolean) result;
                showToast(option == 1 ? (on ? R.string.play_siren_on : R.string.play_siren_off)
                        : (on ? R.string.play_light_on : R.string.play_light_off));
            }
        }, 0);
    }

    public void toggleAutotrack() {
        onDevice(new DeviceCall() {
            @Override
            public Object run(long handle, int channel) {
                return deviceModel.toggleSmartTrack(handle, channel);
            }

            @Override
            public void done(Object result) {
                showToast((Boolean) result ? R.string.play_autotrack_on : R.string.play_autotrack_off);
            }
        }, 0);
    }

    public ActionDispatcher.LensMode getLensMode() {
        if (windowManager == null) {
            return ActionDispatcher.LensMode.common;
        }
        return fisheye[windowManager.getSelectedWindowIndex()] ? ActionDispatcher.LensMode.fisheye
                : ActionDispatcher.LensMode.common;
    }

    /** Switches the selected fish-eye channel's dewarped picture on or off. */
    public void setFisheye(ToggleType type, final boolean enable) {
        if (windowManager == null) {
            return;
        }
        final int index = windowManager.getSelectedWindowIndex();
        onDevice(new DeviceCall() {
            @Override
            public Object run(long handle, int channel) {
                return deviceModel.setFishEye(handle, channel, enable) ? Boolean.TRUE : null;
            }

            @Override
            public void done(Object result) {
                fisheye[index] = enable;
                showToast(enable ? R.string.play_fisheye_on : R.string.play_fisheye_off);
            }
        }, 0);
    }

    /** A device call on the selected window's channel; null from run means the device refused. */
    private abstract class DeviceCall {
        abstract Object run(long handle, int channel);

        void done(Object result) {
        }
    }

    /**
     * Runs a device call for the selected window when it plays, on the worker; a refusal shows a
     * toast, a success the toast okRes (none for 0) or what done shows.
     */
    private void onDevice(final DeviceCall call, final int okRes) {
        if (!isPlaying()) {
            showToast(R.string.play_select_playing_window);
            return;
        }
        int index = windowManager.getSelectedWindowIndex();
        final long handle = windowManager.getLoginHandle(index);
        final int channel = windowManager.getWindowCamera(index).getNum();
        worker.execute(new Runnable() {
            @Override
            public void run() {
                final Object result = call.run(handle, channel);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result == null) {
                            showToast(R.string.play_config_failed);
                        } else {
                            call.done(result);
                            if (okRes != 0) {
                                showToast(okRes);
                            }
                        }
                    }
                });
            }
        });
    }

    private void showToast(int resId) {
        T view = viewRef.get();
        if (view != null) {
            view.showToast(resId, 0);
        }
    }
}
