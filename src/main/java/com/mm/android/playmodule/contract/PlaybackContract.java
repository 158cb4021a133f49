package com.mm.android.playmodule.contract;

import android.os.Bundle;

/**
 * Adds pausing, seeking and speed control on top of the preview contract.
 */
public class PlaybackContract {
    public interface View2 extends PreviewContract.View2 {
        void showPlaybackData(Bundle bundle, int windowIndex);
    }

    public interface Presenter extends PreviewContract.Presenter {
        void seekWindow(int windowIndex);

        void setPaused(boolean isPaused);

        void seek(int windowIndex, int progress, int length);

        void setSpeed(int speed, int value);
    }
}
