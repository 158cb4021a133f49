package com.mm.android.direct.cctv.devicemanager.presenter;

import com.mm.android.direct.cctv.devicemanager.contract.RingSoundConfigContract;

/** Reads the tone a doorbell's chimes play from the cloud and saves the chosen one there. */
public class RingSoundConfigPresenter<T extends RingSoundConfigContract.IView> extends RingValuePresenter<T> implements RingSoundConfigContract.Presenter {
    public RingSoundConfigPresenter(T view) {
        super(view);
    }

    @Override
    public void loadRingSound() {
        load("ringSound", "sound", (page, sound) -> page.showRingSound(sound));
    }

    @Override
    public void setRingSound(int sound) {
        save("setRingSound", "sound", sound, page -> page.goBack());
    }
}
