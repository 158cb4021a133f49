package com.mm.android.playmodule.contract;

import android.content.Context;
import android.os.Bundle;

import com.mm.android.mobilecommon.mvp.IBasePresenter;
import com.mm.android.mobilecommon.mvp.IBaseView;
import com.mm.android.playmodule.base.PlayListener;

import java.util.List;

/**
 * Playback of records in play windows (named the other way round, as the pages use it): View2
 * is the presenter the playback page's base drives, Presenter is the page its presenter tells of
 * the windows' playing.
 */
public class PlaybackContract {
    public interface View2 extends IBasePresenter {
        /** Channels and times picked in the device list (request 120), with the list's result code. */
        void handleActivityResult(Bundle bundle, int resultCode);

        /** Stops every playback; the presenter is not used after this. */
        void release();
    }

    public interface Presenter extends IBaseView, PlayListener {
        Context getContext();

        void showToast(int resId, int code);

        /** A window's stream began (1000), failed to open (1001) or ended (1004). */
        void onPlayWindowEvent(int windowIndex, int eventId);

        /** A window's play time (seconds) of totalTime. */
        void onPlaybackTime(int windowIndex, long time, long totalTime);

        void onPlayingChanged(boolean playing);

        void onRecordStateChanged(boolean recording);

        /** Opens the device list to pick channels (type "singleopen", "multiopen", ...) with those shown marked. */
        void showChannelSelector(List<Integer> channelIds, String type);
    }
}
