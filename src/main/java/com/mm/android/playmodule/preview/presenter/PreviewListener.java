package com.mm.android.playmodule.preview.presenter;

import com.mm.android.playmodule.event.PlayTarget;

/** What the door preview's controls ask of their page. */
public interface PreviewListener {
    /** Opens one of the door's locks (0 the first, 1 the second). */
    void openLock(int lockIndex);

    /** The lock button: the locks to open are offered. */
    void onLockClicked();

    /** Starts or ends talking to the door. */
    void onTalkClicked();

    /** Answers the door's call. */
    void onCallAnswerClicked();

    /** Ends the door's call. */
    void onCallHangupClicked();

    /** Switches the door's sound off or on. */
    void onMuteClicked();

    /** Whether the stream (SD or HD) can be switched now. */
    boolean canSwitchStream();

    int getStreamType();

    void setStreamType(int streamType);

    void onRecordClicked(PlayTarget target);

    void onCaptureClicked(PlayTarget target);
}
