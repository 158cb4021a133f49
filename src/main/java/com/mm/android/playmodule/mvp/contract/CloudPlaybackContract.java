package com.mm.android.playmodule.mvp.contract;

import com.mm.android.playmodule.contract.PlaybackContract;

import java.util.List;

/** The page that plays one clip (a cloud record or a local record file), as its presenter drives it. */
public class CloudPlaybackContract {
    public interface View extends PlaybackContract.Presenter {
        /** The clip's span on its time line, in ms (from 0). */
        void onTimeChanged(long start, long end);

        /** The records a query found (their ids), or the error. */
        void onListResult(List<Integer> files, String errInfo);

        void setSeekbarTouchable(boolean enable);

        /** A seek of a window finished (result 0 on success). */
        void onSeekCompleted(int windowID, int result);

        void onIntEvent(int e);

        void onTripleEvent(int channelID, int playWindow, int what);

        void onEmptyEvent();
    }
}
