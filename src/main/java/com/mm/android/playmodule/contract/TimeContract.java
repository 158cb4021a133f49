package com.mm.android.playmodule.contract;

import java.util.Date;

/**
 * Adds a timeline to playback. Times are passed in as strings.
 */
public class TimeContract {
    public interface View2 extends PlaybackContract.View2 {
    }

    public interface Presenter extends PlaybackContract.Presenter {
        void setDateRange(String startTime, String endTime);

        void setCurrentTime(String time, int windowIndex);

        void setProgress(float progress);

        float getProgress();

        void setProgressValue(float progressValue);

        void setZoomLevel(float zoomLevel);

        void setWindowIndex(int windowIndex);

        void seekTo(String time, int windowIndex);

        void reset();

        void refresh();

        /**
         * Converts a timeline progress value to the matching date.
         */
        Date getDateAt(float progress);
    }
}
