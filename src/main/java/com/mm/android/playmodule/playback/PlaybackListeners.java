/*
 * Keeps one process-wide finish listener and one data listener in static fields. Callers can set
 * them through the setters or assign the public fields directly.
 */
package com.mm.android.playmodule.playback;

public class PlaybackListeners {
    public static PlaybackListeners.OnFinishListener finishListener = null;
    public static PlaybackListeners.OnDataListener dataListener = null;

    public interface OnFinishListener {
        void onFinish();
    }

    public interface OnDataListener {
        void onData(int type, String path);

        void onMessage(android.os.Message message);
    }

    /**
     * Resets only the data listener, so the finish listener keeps whatever was last set.
     */
    public static void clearListeners() {
        dataListener = null;
    }

    public static void setFinishListener(OnFinishListener finishListener) {
        PlaybackListeners.finishListener = finishListener;
    }

    public static void setDataListener(OnDataListener dataListener) {
        PlaybackListeners.dataListener = dataListener;
    }
}
