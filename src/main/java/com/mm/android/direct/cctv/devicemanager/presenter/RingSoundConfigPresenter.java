package com.mm.android.direct.cctv.devicemanager.presenter;

import android.content.Context;
import android.os.Bundle;

import com.mm.android.direct.cctv.devicemanager.contract.RingSoundConfigContract;
import com.mm.android.direct.cloud.devicemanager.DeviceConfigCall;
import com.mm.android.direct.commonmodule.utility.ErrorMessages;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.mobilecommon.mvp.BasePresenter;

/** Reads the tone a doorbell's chimes play from the cloud and saves the chosen one there. */
public class RingSoundConfigPresenter<T extends RingSoundConfigContract.IView> extends BasePresenter<T> implements RingSoundConfigContract.Presenter {
    private String devSN;

    public RingSoundConfigPresenter(T view) {
        super(view);
    }

    @Override
    public void dispatchIntentData(Bundle arguments) {
        devSN = arguments == null ? null : arguments.getString("devSN");
    }

    @Override
    public void loadRingSound() {
        T view = mViewRef.get();
        if (view != null) {
            view.showProgressDialog(R.string.common_msg_wait, true);
        }
        DeviceConfigCall.send("ringSound", DeviceConfigCall.params("sn", devSN), (code, data) -> {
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
            page.showRingSound(data.optInt("sound"));
        });
    }

    @Override
    public void setRingSound(int sound) {
        T view = mViewRef.get();
        if (view != null) {
            view.showProgressDialog(R.string.common_msg_wait, false);
        }
        DeviceConfigCall.send("setRingSound", DeviceConfigCall.params("sn", devSN, "sound", sound), (code, data) -> {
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
