package com.mm.android.direct.cctv.devicemanager.presenter;

import android.content.Context;
import android.os.Bundle;

import com.mm.android.direct.cctv.devicemanager.contract.RingVolumeConfigContract;
import com.mm.android.direct.cloud.devicemanager.DeviceConfigCall;
import com.mm.android.direct.commonmodule.utility.ErrorMessages;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.mobilecommon.mvp.BasePresenter;

/** Reads a chime's volume from the cloud and saves the chosen one there. */
public class RingVolumeConfigPresenter<T extends RingVolumeConfigContract.IView> extends BasePresenter<T> implements RingVolumeConfigContract.Presenter {
    private String devSN;

    public RingVolumeConfigPresenter(T view) {
        super(view);
    }

    @Override
    public void dispatchIntentData(Bundle arguments) {
        devSN = arguments == null ? null : arguments.getString("devSN");
    }

    @Override
    public void loadRingVolume() {
        T view = mViewRef.get();
        if (view != null) {
            view.showProgressDialog(R.string.common_msg_wait, true);
        }
        DeviceConfigCall.send("ringVolume", DeviceConfigCall.params("sn", devSN), (code, data) -> {
            T page = mViewRef.get();
            Context context = page == null ? null : page.getContextInfo();
            if (context == null) {
                return;
            }
            page.cancelProgressDialog();
            if (code != 20000 || data == null) {
                page.showToastInfo(ErrorMessages.getErrorMessage(code, context), code);
                return;
            }
            page.showRingVolume(data.optInt("volume"));
        });
    }

    @Override
    public void setRingVolume(int volume) {
        T view = mViewRef.get();
        if (view != null) {
            view.showProgressDialog(R.string.common_msg_wait, false);
        }
        DeviceConfigCall.send("setRingVolume", DeviceConfigCall.params("sn", devSN, "volume", volume), (code, data) -> {
            T page = mViewRef.get();
            Context context = page == null ? null : page.getContextInfo();
            if (context == null) {
                return;
            }
            page.cancelProgressDialog();
            if (code != 20000) {
                page.showToastInfo(ErrorMessages.getErrorMessage(code, context), code);
                return;
            }
            page.showToastInfo(R.string.common_msg_save_cfg_success, 20000);
            page.goBack();
        });
    }
}
