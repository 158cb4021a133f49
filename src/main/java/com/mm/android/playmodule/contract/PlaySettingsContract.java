/*
 * Widens the live-view contract with a presenter that edits stream encoding and saves it; the view
 * interface adds nothing.
 */
package com.mm.android.playmodule.contract;

public class PlaySettingsContract {
    public interface View2 extends LiveContract.View2 {
    }

    public interface Presenter extends LiveContract.Presenter {
        void save();

        void setResolution(String resolution);

        void setAudio(boolean isAudioEnabled);

        void setFrameRate(int frameRate);

        void setBitRate(int bitRate);

        void setHighQuality(boolean isHQ);
    }
}
