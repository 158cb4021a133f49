package com.mm.android.playmodule.playback.download;

import android.util.Pair;

import com.company.NetSDK.NET_TIME;
import com.mm.data.DeviceInfo;

import java.util.ArrayList;

/** What PlaybackDownloader tells its page, from its own threads. */
public interface PlaybackDownloadListener {
    /**
     * A failure: 1 no picture in the range, 2 the query failed, 3 the login failed (errorCode is
     * the device SDK's), 5 the device went offline, 7 the user lacks the playback right.
     */
    void onError(int type, int errorCode);

    void onPlayStateChanged(boolean playing);

    /** The file of the picture to show now, or "null" when its download failed. */
    void onFrame(String path);

    /** The picture shown now: its index and start time. */
    void onFrameTime(int index, NET_TIME time);

    /** The last picture was shown. */
    void onPlayFinished();

    /** The span of each picture found, in order. */
    void onTimeRanges(ArrayList<Pair<NET_TIME, NET_TIME>> timeRanges);

    /** The pictures start to be shown. */
    void onPlaybackStart(DeviceInfo device, int channel);
}
