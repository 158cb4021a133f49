package com.mm.android.playmodule.mvp.presenter;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.android.dahua.dhplaycomponent.windowcomponent.entity.ControlType;
import com.android.dahua.dhplaycomponent.windowcomponent.listener.IMessage;
import com.android.dahua.dhplaycomponent.windowcomponent.window.CellPlayWindow;
import com.android.dahua.dhplaycomponent.windowcomponent.window.PlayWindow;
import com.lechange.opensdk.LCOpenSDK_EventListener;
import com.lechange.opensdk.LCOpenSDK_PlayWindow;
import com.mm.android.mobilecommon.mvp.BasePresenter;
import com.mm.android.mobilecommon.utils.StorageUtils;
import com.mm.android.playmodule.R;
import com.mm.android.playmodule.base.PlayListener;
import com.mm.android.playmodule.common.ActionSource;
import com.mm.android.playmodule.contract.PlaybackContract;
import com.mm.android.playmodule.helper.ActionDispatcher;
import com.mm.android.playmodule.views.PlayWindowResource;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * What the playback presenters share: the play window and the playback of each of its windows,
 * with pause, sound, snapshot and record of the selected one. Subclasses say what a window plays.
 * Device calls run in order on one worker thread; the renderers report on the main thread.
 */
public abstract class BasePlaybackPresenter<T extends PlaybackContract.Presenter> extends BasePresenter<T>
        implements PlaybackContract.View2, IMessage {
    /** What the page knows of a window's playback. */
    public static class PlayInfo {
        private boolean stopped = true;
        private boolean finished;
        /** A stop the presenter asked for: the renderer's stop report is not news. */
        boolean expectedStop;
        String recordPath;

        public void setStopped(boolean stopped) {
            this.stopped = stopped;
        }

        public boolean isStopped() {
            return stopped;
        }

        public void setFinished(boolean finished) {
            this.finished = finished;
        }

        public boolean isFinished() {
            return finished;
        }
    }

    protected final Handler handler = new Handler(Looper.getMainLooper());
    protected final ExecutorService worker = Executors.newSingleThreadExecutor();
    protected PlayWindow playWindow;
    protected PlayInfo[] infos = new PlayInfo[0];
    private boolean released;

    public BasePlaybackPresenter(T view) {
        super(view);
    }

    protected T view() {
        return mViewRef.get();
    }

    /** Takes the page's play window (the first time) with count windows shown split at a time. */
    protected void initWindow(int count, int split, PlayWindow window) {
        if (window == null) {
            return;
        }
        if (playWindow != null) {
            playWindow.setSplit(split);
            return;
        }
        playWindow = window;
        window.init(count, split, new PlayWindowResource(), this);
        infos = new PlayInfo[window.getWindowCount()];
        for (int i = 0; i < infos.length; i++) {
            infos[i] = new PlayInfo();
            final int index = i;
            renderer(i).setWindowListener(new LCOpenSDK_EventListener() {
                @Override
                public void onPlayerResult(int windowIndex, int code, int errorCode) {
                    onRendererResult(index, code, errorCode);
                }

                @Override
                public void onPlayerTime(int windowIndex, long time) {
                    onRendererTime(index, time);
                }
            });
        }
    }

    protected LCOpenSDK_PlayWindow renderer(int windowIndex) {
        return playWindow.getCellPlayWindow(windowIndex).getLCPlayWindow();
    }

    protected CellPlayWindow cell(int windowIndex) {
        return playWindow.getCellPlayWindow(windowIndex);
    }

    protected boolean validWindow(int windowIndex) {
        return playWindow != null && windowIndex >= 0 && windowIndex < infos.length;
    }

    public int getSelectedWindow() {
        return playWindow == null ? 0 : playWindow.getSelectedWindowIndex();
    }

    public PlayInfo getPlayInfo(int windowIndex) {
        return validWindow(windowIndex) ? infos[windowIndex] : null;
    }

    /** Whether the selected window plays back and is not paused. */
    public boolean isPlaying() {
        int index = getSelectedWindow();
        return validWindow(index) && renderer(index).isPlayback() && !renderer(index).isPaused();
    }

    /** Whether the selected window plays nothing (stopped, finished or empty). */
    public boolean isStopped() {
        int index = getSelectedWindow();
        return !validWindow(index) || !renderer(index).isPlayback();
    }

    /** Starts a window's playback (on the worker); false when it has nothing to play. */
    protected abstract boolean startPlayback(int windowIndex);

    /** Plays a window from where its playback starts, showing the wait mark. */
    protected void playWindow(final int windowIndex) {
        if (!validWindow(windowIndex)) {
            return;
        }
        stopPlay(windowIndex);
        infos[windowIndex].setFinished(false);
        final CellPlayWindow cell = cell(windowIndex);
        cell.hideAllBtn();
        cell.showWaitProgress();
        worker.execute(new Runnable() {
            @Override
            public void run() {
                if (!startPlayback(windowIndex)) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            cell.hideWaitProgress();
                            cell.showOpenBtn();
                        }
                    });
                }
            }
        });
    }

    /** Stops a window's playback; its renderer's stop report is expected. */
    public void stopPlay(int windowIndex) {
        if (!validWindow(windowIndex)) {
            return;
        }
        PlayInfo info = infos[windowIndex];
        LCOpenSDK_PlayWindow renderer = renderer(windowIndex);
        if (info.recordPath != null) {
            stopRecord(windowIndex);
        }
        if (renderer.isPlaying()) {
            info.expectedStop = true;
            renderer.stopStream();
        }
        info.setStopped(true);
        CellPlayWindow cell = cell(windowIndex);
        cell.hideWaitProgress();
        cell.stopVideo();
    }

    /** Pauses or resumes the selected window; a window that plays nothing plays again. */
    public void playOrPause() {
        int index = getSelectedWindow();
        if (!validWindow(index)) {
            return;
        }
        LCOpenSDK_PlayWindow renderer = renderer(index);
        if (renderer.isPlayback()) {
            renderer.pause(!renderer.isPaused());
            onPauseChanged(index, renderer.isPaused());
        } else {
            playWindow(index);
        }
        T view = view();
        if (view != null) {
            view.onPlayingChanged(isPlaying());
        }
    }

    /** A window was paused or resumed. */
    protected void onPauseChanged(int windowIndex, boolean paused) {
    }

    /** Plays the selected window's sound (only one at a time), or stops it. */
    public void switchSound(ActionSource source) {
        int index = getSelectedWindow();
        if (!validWindow(index)) {
            return;
        }
        boolean on = isSoundOn();
        for (int i = 0; i < infos.length; i++) {
            renderer(i).stopAudio();
        }
        if (!on && !renderer(index).playAudio()) {
            showToast(R.string.play_select_playing_window);
        }
    }

    public boolean isSoundOn() {
        int index = getSelectedWindow();
        return validWindow(index) && renderer(index).isAudioOn();
    }

    /** A picture of the selected window into the snapshot folder. */
    public void capture(ActionSource source) {
        int index = getSelectedWindow();
        if (!validWindow(index) || !renderer(index).isPlayback()) {
            showToast(R.string.play_select_playing_window);
            return;
        }
        final LCOpenSDK_PlayWindow renderer = renderer(index);
        final String path = StorageUtils.getRootPath() + "/snapshot/" + fileName(index) + ".jpg";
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
        int index = getSelectedWindow();
        return validWindow(index) && infos[index].recordPath != null;
    }

    /**
     * Starts or stops recording the selected window into the video folder: the record (.dav) with
     * a picture of the same name (.jpg) that the local file list shows for it.
     */
    public void switchRecord(ActionSource source) {
        int index = getSelectedWindow();
        if (!validWindow(index)) {
            return;
        }
        if (infos[index].recordPath != null) {
            stopRecord(index);
            showToast(R.string.play_record_saved);
        } else if (!renderer(index).isPlayback()) {
            showToast(R.string.play_select_playing_window);
        } else {
            String base = StorageUtils.getRootPath() + "/snapshot/video/" + fileName(index);
            renderer(index).snapShot(base + ".jpg");
            if (renderer(index).startRecord(base + ".dav")) {
                infos[index].recordPath = base + ".dav";
            } else {
                showToast(R.string.play_record_failed);
            }
        }
        T view = view();
        if (view != null) {
            view.onRecordStateChanged(isRecording());
        }
    }

    private void stopRecord(int windowIndex) {
        renderer(windowIndex).stopRecord();
        infos[windowIndex].recordPath = null;
        T view = view();
        if (view != null && windowIndex == getSelectedWindow()) {
            view.onRecordStateChanged(false);
        }
    }

    /** A file name of the time and the window's source, for example 20240501080000_w0. */
    protected String fileName(int windowIndex) {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()) + "_w" + windowIndex;
    }

    public ActionDispatcher.ScreenOrientation getOrientation() {
        T view = view();
        Context context = view == null ? null : view.getContext();
        if (context != null && context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return ActionDispatcher.ScreenOrientation.land;
        }
        return ActionDispatcher.ScreenOrientation.port;
    }

    // ---------------------------------------------------------------- renderer reports

    /** A window's renderer began (1000), failed (1001) or ended or stopped (1004). */
    protected void onRendererResult(int windowIndex, int code, int errorCode) {
        if (!validWindow(windowIndex)) {
            return;
        }
        PlayInfo info = infos[windowIndex];
        CellPlayWindow cell = cell(windowIndex);
        T view = view();
        if (code == LCOpenSDK_PlayWindow.RESULT_PLAY_BEGAN) {
            info.setStopped(false);
            cell.hideAllBtn();
            cell.hideWaitProgress();
            cell.playVideo();
        } else if (code == LCOpenSDK_PlayWindow.RESULT_OPEN_FAILED) {
            info.setStopped(true);
            cell.hideWaitProgress();
            cell.showRefreshBtn();
        } else if (code == LCOpenSDK_PlayWindow.RESULT_STOPPED) {
            if (info.expectedStop) {
                info.expectedStop = false;
                return;
            }
            info.setStopped(true);
            info.setFinished(true);
            cell.stopVideo();
            cell.showReplayBtn();
        }
        if (view != null) {
            view.onPlayWindowEvent(windowIndex, code);
            if (windowIndex == getSelectedWindow()) {
                view.onPlayingChanged(isPlaying());
            }
        }
        onWindowResult(windowIndex, code, errorCode);
    }

    /** What a subclass does after a renderer's report has been shown. */
    protected void onWindowResult(int windowIndex, int code, int errorCode) {
    }

    /** A window's playback reached time (seconds on its time line). */
    protected void onRendererTime(int windowIndex, long time) {
        T view = view();
        if (view != null) {
            view.onPlaybackTime(windowIndex, time, getTotalTime(windowIndex));
        }
    }

    /** The length of what a window plays (seconds), for the time reports. */
    protected long getTotalTime(int windowIndex) {
        return 0;
    }

    // ---------------------------------------------------------------- play window events

    @Override
    public void onControlClick(int windowIndex, ControlType type) {
        T view = view();
        if (view == null) {
            return;
        }
        // the window's button acts on that window: it is selected first
        if (playWindow != null) {
            playWindow.selectWindow(windowIndex);
        }
        if (type == ControlType.Control_Open) {
            view.onPlayAction(windowIndex, PlayListener.Event.open);
        } else if (type == ControlType.Control_Reflash) {
            view.onPlayAction(windowIndex, PlayListener.Event.refresh);
        } else {
            view.onPlayAction(windowIndex, PlayListener.Event.replay);
        }
    }

    @Override
    public void onSelectWinIndexChange(int newIndex, int oldIndex) {
    }

    @Override
    public void onPageChange(int newPage, int oldPage) {
    }

    @Override
    public void onSplitChange(int windowIndex, int newSplit, int oldSplit, int reason) {
    }

    @Override
    public void onMoveWindowBegin(int windowIndex, float x, float y) {
    }

    @Override
    public void onMovingWindow(int windowIndex, float x, float y) {
    }

    @Override
    public boolean onMoveWindowEnd(int windowIndex, float x, float y) {
        return false;
    }

    // ---------------------------------------------------------------- page

    @Override
    public void handleActivityResult(Bundle bundle, int resultCode) {
    }

    /** Stops every window; the presenter is not used after this (later calls do nothing). */
    @Override
    public void release() {
        if (released) {
            return;
        }
        released = true;
        for (int i = 0; i < infos.length; i++) {
            stopPlay(i);
        }
        worker.shutdown();
    }

    protected boolean isReleased() {
        return released;
    }

    protected void showToast(int resId) {
        T view = view();
        if (view != null) {
            view.showToast(resId, 0);
        }
    }
}
