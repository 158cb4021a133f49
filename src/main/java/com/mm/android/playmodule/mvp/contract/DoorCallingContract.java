package com.mm.android.playmodule.mvp.contract;

import com.mm.android.playmodule.contract.PlaybackControlContract;

import java.util.List;

/**
 * A door station's pages (the live door view and the call screen), as their presenter drives
 * them; named Presenter as the pages use it.
 */
public class DoorCallingContract {
    public interface Presenter extends PlaybackControlContract.View2 {
        void setTitle(String title);

        void closeActivity();

        /** Opens the device list on the door channels (the ids already shown marked). */
        void showChannelSelector(List<Integer> channelIds, String title);

        void setControlsEnabled(boolean enabled);

        /** Asks whether to open the door of the channel. */
        void showOpenConfirm(int channelId);

        /** Lets the user pick the lock to open. */
        void showLockDialog();

        void onErrorCode(int errorCode);

        void setMuteSelected(boolean selected);

        void setTalkEnabled(boolean enabled);

        /** A call ended (hung up here or at the door). */
        void onCallStopped();

        /** Shows the answer and hang-up buttons (a call rings) or the common ones. */
        void setCallMode(boolean callMode);

        /** A window's play state changed. */
        void onStateUpdate(int winIndex);
    }
}
