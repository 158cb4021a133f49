/*
 * Builds on RingValuePresenter: loadRingVolume reads the "volume" value of the "ringVolume" cloud
 * answer for the page, and setRingVolume sends the chosen volume with "setRingVolume".
 */
package com.mm.android.direct.cctv.devicemanager.presenter;

import com.mm.android.direct.cctv.devicemanager.contract.RingVolumeConfigContract;

/** Reads a chime's volume from the cloud and saves the chosen one there. */
public class RingVolumeConfigPresenter<T extends RingVolumeConfigContract.IView> extends RingValuePresenter<T> implements RingVolumeConfigContract.Presenter {
    public RingVolumeConfigPresenter(T view) {
        super(view);
    }

    @Override
    public void loadRingVolume() {
        load("ringVolume", "volume", (page, volume) -> page.showRingVolume(volume));
    }

    @Override
    public void setRingVolume(int volume) {
        // The page only goes back after the cloud answers 20000; on any other code it stays and
        // shows the error toast.
        save("setRingVolume", "volume", volume, page -> page.goBack());
    }
}
