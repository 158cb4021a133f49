package com.mm.android.playmodule.mvp.presenter;

import android.os.Bundle;

import com.android.dahua.dhplaycomponent.windowcomponent.window.PlayWindow;
import com.lechange.opensdk.LCOpenSDK_PlayWindow;
import com.mm.android.mobilecommon.entity.RecordEntity;
import com.mm.android.playmodule.mvp.contract.CloudPlaybackContract;

import java.io.File;

/**
 * Plays one clip in one window: a record kept by the cloud ("record_param", a RecordEntity) or a
 * record file of the phone ("file_path"). The clip's time line runs from 0 to its length; the
 * page's seek bar and times count seconds on it.
 */
public class CloudPlaybackPresenter<T extends CloudPlaybackContract.View> extends BasePlaybackPresenter<T> {
    private RecordEntity record;
    private String filePath;
    private boolean autoPlay;
    /** The clip's length in ms, once known. */
    private long length;

    public CloudPlaybackPresenter(T view) {
        super(view);
    }

    public void setupPlayWindow(int count, int split, PlayWindow window) {
        initWindow(count, split, window);
    }

    /** Whether the clip plays as soon as the arguments name it. */
    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    /** Reads the clip to play; its span goes to the page, and it plays when autoPlay is set. */
    public void parseArguments(Bundle arguments) {
        if (arguments.getSerializable("record_param") instanceof RecordEntity) {
            record = (RecordEntity) arguments.getSerializable("record_param");
            length = Math.max(0, record.getEndTime() - record.getBeginTime());
        }
        filePath = arguments.getString("file_path");
        T view = view();
        if (view != null) {
            view.onTimeChanged(0, length);
            view.setSeekbarTouchable(false);
        }
        if (autoPlay && (record != null || filePath != null)) {
            playWindow(0);
        }
    }

    @Override
    protected boolean startPlayback(int windowIndex) {
        LCOpenSDK_PlayWindow renderer = renderer(windowIndex);
        if (filePath != null) {
            return new File(filePath).exists() && renderer.playFile(filePath) == 0;
        }
        return record != null && renderer.playCloudRecord(record.getRecordId()) == 0;
    }

    @Override
    protected void onWindowResult(int windowIndex, int code, int errorCode) {
        T view = view();
        if (code == LCOpenSDK_PlayWindow.RESULT_PLAY_BEGAN && view != null) {
            long played = renderer(windowIndex).getPlayLength();
            if (played != length) {
                length = played;
                view.onTimeChanged(0, length);
            }
        } else if (code == LCOpenSDK_PlayWindow.RESULT_OPEN_FAILED) {
            showToast(com.mm.android.playmodule.R.string.play_open_failed);
        }
    }

    @Override
    protected long getTotalTime(int windowIndex) {
        return length / 1000;
    }

    /** Where the clip's time line starts (seconds): the bar counts from here. */
    public long getStartTime() {
        return 0;
    }

    /** Moves a window's clip to a time (seconds from its start). */
    public void seekTo(int windowIndex, long time) {
        if (!validWindow(windowIndex)) {
            return;
        }
        boolean moved = renderer(windowIndex).seek(getStartTime() + time);
        T view = view();
        if (view != null) {
            view.onSeekCompleted(windowIndex, moved ? 0 : -1);
        }
    }

    /** Plays the clip again from its start. */
    public void refresh(String reason) {
        playWindow(0);
    }

    /** A window that finished: the replay button shows and the bar waits for the replay. */
    public void resetWindow(int windowIndex) {
        if (!validWindow(windowIndex)) {
            return;
        }
        cell(windowIndex).showReplayBtn();
        T view = view();
        if (view != null) {
            view.setSeekbarTouchable(false);
        }
    }

    /** The state the selected window shows: 0 playing (the bar may be moved), 1 failed, 2 finished. */
    public void setWindowState(int state) {
        int index = getSelectedWindow();
        if (!validWindow(index)) {
            return;
        }
        if (state == 0) {
            cell(index).hideAllBtn();
        } else if (state == 1) {
            cell(index).showRefreshBtn();
        } else {
            cell(index).showReplayBtn();
        }
        T view = view();
        if (view != null) {
            view.setSeekbarTouchable(state == 0);
        }
    }
}
