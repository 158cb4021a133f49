package com.mm.android.playmodule.preview.presenter;

import com.lechange.opensdk.LCOpenSDK_PlayWindow;

/** The sound of the live view: at most one window plays its sound at a time. */
public class SoundPlayManager {
    private LCOpenSDK_PlayWindow renderer;
    private int playingWindow = -1;

    /** Plays a window's sound, stopping the window that played before; false when it has no stream. */
    public boolean startPlay(int windowIndex, LCOpenSDK_PlayWindow windowRenderer) {
        stopPlay();
        if (!windowRenderer.playAudio()) {
            return false;
        }
        renderer = windowRenderer;
        playingWindow = windowIndex;
        return true;
    }

    public boolean isPlaying() {
        return renderer != null && renderer.isAudioOn();
    }

    /** The window whose sound plays, or -1. */
    public int getPlayingWindow() {
        return isPlaying() ? playingWindow : -1;
    }

    public void stopPlay() {
        if (renderer != null) {
            renderer.stopAudio();
        }
        renderer = null;
        playingWindow = -1;
    }
}
