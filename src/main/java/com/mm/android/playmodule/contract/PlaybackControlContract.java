package com.mm.android.playmodule.contract;

public class PlaybackControlContract {
    /**
     * Extends the live contract, not the playback one, so seekWindow is declared here again.
     */
    public interface View2 extends LiveContract.View2 {
    }

    public interface Presenter extends LiveContract.Presenter {
        void setLooping(boolean looping);

        void stopPlayback();

        void clear();

        void seekWindow(int windowIndex);
    }
}
