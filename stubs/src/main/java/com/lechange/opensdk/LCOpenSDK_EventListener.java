// Stand-in for the play SDK's window listener (com.lechange.opensdk.LCOpenSDK_EventListener): how a
// play window tells its owner what happened to its stream.
package com.lechange.opensdk;

public interface LCOpenSDK_EventListener {
    /**
     * A result of the window's stream: LCOpenSDK_PlayWindow.RESULT_PLAY_BEGAN (1000),
     * RESULT_OPEN_FAILED (1001, with the device SDK's error in errorCode) or RESULT_STOPPED (1004).
     */
    void onPlayerResult(int index, int code, int errorCode);

    /** The time a running playback has reached: seconds on its time line (see getPlayTime). */
    default void onPlayerTime(int index, long time) {
    }
}
