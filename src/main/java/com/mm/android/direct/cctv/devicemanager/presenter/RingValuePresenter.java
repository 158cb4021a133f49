package com.mm.android.direct.cctv.devicemanager.presenter;

import android.content.Context;
import android.os.Bundle;

import com.mm.android.direct.cloud.devicemanager.DeviceConfigCall;
import com.mm.android.direct.commonmodule.utility.ErrorMessages;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.mobilecommon.mvp.BasePresenter;
import com.mm.android.mobilecommon.mvp.IBaseView;

import java.util.function.BiConsumer;
import java.util.function.Consumer;

/** One value of a chime kept by the cloud (volume, tone): read it for the page, save the chosen one. */
abstract class RingValuePresenter<T extends IBaseView> extends BasePresenter<T> {
    private String devSN;

    RingValuePresenter(T view) {
        super(view);
    }

    public void dispatchIntentData(Bundle arguments) {
        devSN = arguments == null ? null : arguments.getString("devSN");
    }

    /** Reads the value under key with the cloud call and shows it. */
    void load(String call, final String key, final BiConsumer<T, Integer> show) {
        T view = mViewRef.get();
        if (view != null) {
            view.showProgressDialog(R.string.common_msg_wait, true);
        }
        DeviceConfigCall.send(call, DeviceConfigCall.params("sn", devSN), (code, data) -> {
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
            show.accept(page, data.optInt(key));
        });
    }

    /** Saves the value under key with the cloud call; the page goes back when the cloud took it. */
    void save(String call, String key, int value, final Consumer<T> goBack) {
        T view = mViewRef.get();
        if (view != null) {
            view.showProgressDialog(R.string.common_msg_wait, false);
        }
        DeviceConfigCall.send(call, DeviceConfigCall.params("sn", devSN, key, value), (code, data) -> {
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
            goBack.accept(page);
        });
    }
}
