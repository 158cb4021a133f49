package com.mm.android.playmodule.contract;

import android.graphics.Bitmap;
import android.util.Pair;

import com.company.NetSDK.NET_TIME;
import com.mm.android.mobilecommon.mvp.IBasePresenter;
import com.mm.android.mobilecommon.mvp.IBaseView;

import java.util.ArrayList;

/**
 * Playback of a device's pictures of a time range (named the other way round, as the pages use
 * it): Presenter is the picture page, View2 its presenter.
 */
public class SearchContract {
    public interface View2 extends IBasePresenter {
    }

    public interface Presenter extends IBaseView {
        void showToast(int resId, int code);

        /** Lays out a gesture window (0 .. 2) or the main window (-1) for the full-screen state. */
        void layoutWindow(int id);

        /**
         * A state of the playback: 0 a text, 1 no picture, 2 the download failed, 3 the login
         * failed (channel), 4 no such channel, 5 offline, 6 the placeholder, 7 no right.
         */
        void handleStatus(int status, int channel, String errorInfo);

        /** The picture shown now, while it is shown. */
        void setPlaybackTime(NET_TIME time);

        /** The range asked for, with the span of each picture found. */
        void setPlaybackRange(NET_TIME beginTime, NET_TIME endTime, ArrayList<Pair<NET_TIME, NET_TIME>> timeQuantumList);

        void setControlViewVisible(boolean visible);

        /** Shows a picture (from any thread); a thumbnail only in the main window. */
        void displayBitmap(Bitmap bitmap, boolean thumbnail);

        /** Shows a picture in the main window (on the main thread). */
        void showBitmap(Bitmap bitmap);

        void setGestureLoading(boolean start, int index);

        /** Clears the pictures for the placeholder of the play state (offline: the add image). */
        void showOfflineState(boolean offline);
    }
}
