/*
 * Edits a detection grid and plays the channel live underneath it. loadArguments reads the grid
 * from the bundle into rows, cols and a 0/1 byte array, taken either from a motion config or from
 * a region. getAreas hands out copies of that array. buildResultIntent writes the edited cells
 * back into the same kind of object that was received. For the video, bindWindow sends every
 * cell's player results to onRendererResult, and refresh logs in on a single worker thread before
 * starting the SD stream. The active and released flags decide whether a stream that starts gets
 * shown or is stopped at once.
 */
package com.mm.android.playmodule.preview.presenter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.android.dahua.dhplaycomponent.windowcomponent.entity.ControlType;
import com.android.dahua.dhplaycomponent.windowcomponent.listener.IMessage;
import com.android.dahua.dhplaycomponent.windowcomponent.window.CellPlayWindow;
import com.android.dahua.dhplaycomponent.windowcomponent.window.PlayWindow;
import com.company.NetSDK.CFG_MOTION_INFO;
import com.company.NetSDK.CFG_MOTION_REGION;
import com.lechange.opensdk.LCOpenSDK_EventListener;
import com.lechange.opensdk.LCOpenSDK_PlayWindow;
import com.mm.android.mobilecommon.mvp.BasePresenter;
import com.mm.android.playmodule.base.PlayListener;
import com.mm.android.playmodule.bean.ChannelInfo;
import com.mm.android.playmodule.constant.StreamType;
import com.mm.android.playmodule.helper.ParamType;
import com.mm.android.playmodule.model.PlayDataSourceImpl;
import com.mm.android.playmodule.model.PlayDeviceModel;
import com.mm.android.playmodule.p_areadetect.DetectAreaRegion;
import com.mm.android.playmodule.preview.contract.DetectAreaContract;
import com.mm.android.playmodule.views.PlayWindowResource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The detect-area editor's presenter: it holds the grid being edited (a channel's motion detection
 * config, or a PIR or light region) and plays the channel live under it. The edited cells go back
 * to the page that asked, in the form it sent.
 */
public class DetectAreaPresenterImpl<T extends DetectAreaContract.DetectAreaView> extends BasePresenter<T>
        implements DetectAreaContract.DetectAreaPresenter, IMessage {
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * There is one thread, so logins and play calls run one at a time in the order they were
     * requested. release shuts it down, and refresh checks released before it submits anything.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final PlayDeviceModel deviceModel = new PlayDeviceModel();
    private PlayWindow playWindow;
    /**
     * Stays -1 until loadArguments reads "channel_id".
     */
    private int channelId = -1;
    private ParamType type = ParamType.REGION;
    private CFG_MOTION_INFO motionInfo;
    private DetectAreaRegion region;
    private int cols;
    private int rows;
    /**
     * Stays empty until a grid is loaded, so getDefaultSize gives {0, 0} and getAreas gives an
     * empty grid.
     */
    private byte[][] areas = new byte[0][0];
    private boolean active;
    private boolean released;

    public DetectAreaPresenterImpl(T view) {
        super(view);
    }

    // ---------------------------------------------------------------- the grid

    /**
     * "channel_id", the grid to edit under "integer_param" (ParamType) and the grid itself: a motion
     * config ("motionDetect"; its first region when it detects by regions) or a region ("regionInfo").
     */
    @Override
    public void loadArguments(Bundle arguments) {
        // With a null bundle every field keeps its default and the view is not told anything.
        if (arguments == null) {
            return;
        }
        channelId = arguments.getInt("channel_id", -1);
        // Anything other than ParamType.MOTION, including a missing value, is treated as REGION.
        type = arguments.getSerializable("integer_param") == ParamType.MOTION ? ParamType.MOTION : ParamType.REGION;
        // If MOTION is asked for but "motionDetect" holds no CFG_MOTION_INFO, the region branch is
        // tried instead. If that fails too, type stays MOTION while motionInfo stays null.
        if (type == ParamType.MOTION && arguments.getSerializable("motionDetect") instanceof CFG_MOTION_INFO) {
            motionInfo = (CFG_MOTION_INFO) arguments.getSerializable("motionDetect");
            if (motionInfo.abDetectRegion) {
                CFG_MOTION_REGION first = motionInfo.stuRegion[0];
                // The region's own size is used when it is positive, otherwise the config's. For
                // example, a region with 0 columns in a config with 22 columns gives cols = 22.
                cols = first.nMotionCol > 0 ? first.nMotionCol : motionInfo.nMotionCol;
                rows = first.nMotionRow > 0 ? first.nMotionRow : motionInfo.nMotionRow;
                areas = copy(first.byRegion, rows, cols);
            } else {
                cols = motionInfo.nMotionCol;
                rows = motionInfo.nMotionRow;
                areas = copy(motionInfo.byRegion, rows, cols);
            }
        } else if (arguments.getSerializable("regionInfo") instanceof DetectAreaRegion) {
            type = ParamType.REGION;
            region = (DetectAreaRegion) arguments.getSerializable("regionInfo");
            cols = region.colCount;
            rows = region.rowCount;
            areas = copy(region.regionData, rows, cols);
        }
        T view = mViewRef.get();
        if (view != null) {
            List<Integer> channels = new ArrayList<Integer>();
            channels.add(channelId);
            // The view gets a list holding only this channel, plus the type name, such as
            // "MOTION".
            view.onDataLoaded(channels, type.name());
        }
        // If playback was already switched on before the arguments arrived, window 0 is restarted
        // with the new channel.
        if (active) {
            refresh(0);
        }
    }

    /** The rows x cols cells of a grid (missing cells off; any value but 0 on). */
    static byte[][] copy(byte[][] source, int rows, int cols) {
        // Negative sizes give an empty grid. A source with fewer rows or columns than asked is
        // padded with off cells, so a 2x3 source copied at 3x4 leaves row 2 and column 3 off, and
        // a stored 5 becomes 1.
        byte[][] grid = new byte[Math.max(0, rows)][Math.max(0, cols)];
        for (int r = 0; r < grid.length; r++) {
            for (int c = 0; c < cols; c++) {
                grid[r][c] = source != null && r < source.length && source[r] != null && c < source[r].length
                        && source[r][c] != 0 ? (byte) 1 : 0;
            }
        }
        return grid;
    }

    /**
     * Writes the cells of edited into a grid array of the config's size: the cells of the grid
     * take the edit, the cells outside it stay as they were.
     */
    static void apply(byte[][] edited, byte[][] target, int rows, int cols) {
        // Stops at the smallest of the stated size and the two arrays, so target cells beyond the
        // edit keep their old values.
        for (int r = 0; r < rows && r < target.length && r < edited.length; r++) {
            for (int c = 0; c < cols && c < target[r].length && c < edited[r].length; c++) {
                target[r][c] = edited[r][c] != 0 ? (byte) 1 : 0;
            }
        }
    }

    @Override
    public int[] getDefaultSize() {
        // Columns come first, then rows.
        return new int[]{cols, rows};
    }

    @Override
    public byte[][] getAreas() {
        // Hands out a fresh copy so the caller cannot change the stored grid.
        return copy(areas, rows, cols);
    }

    /**
     * The motion config with its grid edited ("motionDetect": the first region's grid when it
     * detects by regions, else its own), or the region with the edited cells ("regionInfo").
     */
    @Override
    public Intent buildResultIntent(byte[][] edited) {
        Intent intent = new Intent();
        // Saves the normalized edit so a later getAreas returns it.
        areas = copy(edited, rows, cols);
        if (type == ParamType.MOTION && motionInfo != null) {
            // Writes into the config's own array in place, so the motionInfo put into the intent
            // carries the edit. When it detects by regions, only stuRegion[0] changes.
            byte[][] target = motionInfo.abDetectRegion ? motionInfo.stuRegion[0].byRegion : motionInfo.byRegion;
            apply(areas, target, rows, cols);
            intent.putExtra("motionDetect", motionInfo);
        } else {
            // Without a loaded region, a new one is built from the grid alone.
            DetectAreaRegion result = region != null ? region : new DetectAreaRegion();
            result.colCount = cols;
            result.rowCount = rows;
            result.regionData = copy(areas, rows, cols);
            intent.putExtra("regionInfo", result);
        }
        intent.putExtra("channel_id", channelId);
        return intent;
    }

    // ---------------------------------------------------------------- the video

    @Override
    public void bindWindow(int windowCount, int split, PlayWindow window) {
        // The window can be bound only once; later calls are ignored even if they pass a different
        // window.
        if (playWindow != null || window == null) {
            return;
        }
        playWindow = window;
        window.init(windowCount, split, new PlayWindowResource(), this);
        for (int i = 0; i < window.getWindowCount(); i++) {
            final int index = i;
            // Each listener reports the index it was created for, not the windowIndex the SDK
            // passes in.
            renderer(i).setWindowListener(new LCOpenSDK_EventListener() {
                @Override
                public void onPlayerResult(int windowIndex, int code, int errorCode) {
                    onRendererResult(index, code);
                }
            });
        }
    }

    private LCOpenSDK_PlayWindow renderer(int windowIndex) {
        return playWindow.getCellPlayWindow(windowIndex).getLCPlayWindow();
    }

    @Override
    public void setActive(boolean active) {
        this.active = active;
        if (active) {
            // Becoming active plays window 0 only.
            refresh(0);
        } else {
            stop();
        }
    }

    @Override
    public void start() {
        setActive(true);
    }

    @Override
    public void stop() {
        // Nothing can be stopped before bindWindow.
        if (playWindow == null) {
            return;
        }
        for (int i = 0; i < playWindow.getWindowCount(); i++) {
            renderer(i).stopStream();
            playWindow.getCellPlayWindow(i).stopVideo();
        }
    }

    /** Plays the channel (its extra stream) in a window, logging in to its device on the worker. */
    @Override
    public void refresh(final int windowIndex) {
        if (playWindow == null || released || windowIndex < 0 || windowIndex >= playWindow.getWindowCount()) {
            return;
        }
        // The channel is looked up again on every refresh. If it cannot be found, the cell shows
        // its refresh button instead of waiting.
        final ChannelInfo channel = BasePreviewPresenter.resolveChannel(new PlayDataSourceImpl(), channelId);
        final CellPlayWindow cell = playWindow.getCellPlayWindow(windowIndex);
        if (channel == null) {
            cell.showRefreshBtn();
            return;
        }
        cell.hideAllBtn();
        cell.showWaitProgress();
        worker.execute(new Runnable() {
            @Override
            public void run() {
                // The login blocks the worker. A handle of 0 counts as a failure and is reported
                // on the main thread as RESULT_OPEN_FAILED.
                final long handle = deviceModel.login(channel.getDeviceId());
                if (handle == 0) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onRendererResult(windowIndex, LCOpenSDK_PlayWindow.RESULT_OPEN_FAILED);
                        }
                    });
                    return;
                }
                // The player reports whether this succeeded through the listener set in
                // bindWindow, not here.
                renderer(windowIndex).playRealStream(handle, channel.getNum(), StreamType.SD);
            }
        });
    }

    private void onRendererResult(int windowIndex, int code) {
        if (playWindow == null) {
            return;
        }
        CellPlayWindow cell = playWindow.getCellPlayWindow(windowIndex);
        cell.hideWaitProgress();
        if (code == LCOpenSDK_PlayWindow.RESULT_PLAY_BEGAN) {
            // A stream can begin after deactivation or release because the worker ran late. In
            // that case it is stopped instead of shown.
            if (!active || released) {
                renderer(windowIndex).stopStream();
                return;
            }
            cell.hideAllBtn();
            cell.playVideo();
        } else if (code == LCOpenSDK_PlayWindow.RESULT_OPEN_FAILED) {
            // A failed open shows the refresh button and also asks the view to hide.
            cell.showRefreshBtn();
            T view = mViewRef.get();
            if (view != null) {
                view.onHide();
            }
        } else if (code == LCOpenSDK_PlayWindow.RESULT_STOPPED) {
            cell.stopVideo();
            // The refresh button is offered only while the page still wants video.
            if (active && !released) {
                cell.showRefreshBtn();
            }
        }
    }

    @Override
    public void release() {
        // Running release a second time does nothing. active is cleared first so that a stream
        // reported as started afterwards gets stopped.
        if (released) {
            return;
        }
        active = false;
        stop();
        released = true;
        // shutdown lets a queued login finish. Its stream is then stopped in onRendererResult
        // because released is already true.
        worker.shutdown();
    }

    // ---------------------------------------------------------------- play window events

    @Override
    public void onControlClick(int windowIndex, ControlType type) {
        T view = mViewRef.get();
        if (view != null) {
            // Control_Open maps to open, Control_Reflash maps to refresh, and every other control
            // maps to replay.
            view.onPlayAction(windowIndex, type == ControlType.Control_Open ? PlayListener.Event.open
                    : type == ControlType.Control_Reflash ? PlayListener.Event.refresh : PlayListener.Event.replay);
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
        // Only changes to the split reach the view; the other window events are ignored.
        T view = mViewRef.get();
        if (view != null) {
            view.onWindowSizeChanged(windowIndex, newSplit);
        }
    }

    @Override
    public void onMoveWindowBegin(int windowIndex, float x, float y) {
    }

    @Override
    public void onMovingWindow(int windowIndex, float x, float y) {
    }

    @Override
    public boolean onMoveWindowEnd(int windowIndex, float x, float y) {
        // Returns false for every drag.
        return false;
    }
}
