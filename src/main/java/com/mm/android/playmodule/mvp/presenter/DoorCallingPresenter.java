package com.mm.android.playmodule.mvp.presenter;

import android.os.Bundle;

import com.mm.android.playmodule.mvp.contract.DoorCallingContract;

/**
 * The call screen of a door station: the door's video while it rings. Answering hands the call to
 * the door page of the main screen (getAnswerParams), which plays the door and talks at once;
 * hanging up just leaves.
 */
public class DoorCallingPresenter<T extends DoorCallingContract.Presenter> extends DoorPreviewPresenter<T> {
    /** The main screen's door page (an ordinal of its pages, as "Position" names it). */
    static final String DOOR_POSITION = "5";

    public DoorCallingPresenter(T view) {
        super(view);
    }

    /**
     * What the main screen opens when the call is answered: its door page on this door, the call
     * answered.
     */
    public Bundle getAnswerParams() {
        Bundle bundle = new Bundle();
        bundle.putString("Position", DOOR_POSITION);
        bundle.putInt("gIds", deviceId);
        bundle.putInt("source", 9);
        bundle.putBoolean("NoAnswerCall", false);
        bundle.putBoolean("answered", true);
        return bundle;
    }

    /** The call goes to the main screen's door page: this screen lets the door go. */
    @Override
    public void answer() {
        release();
    }
}
