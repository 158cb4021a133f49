/*
 * Keeps the list of chimes a doorbell rings and lets the page untie some of them. loadRings asks
 * the cloud's relatedRings call about the doorbell's serial and replaces the kept list with the
 * reply. cancelRelation sends the chosen serials to cancelRingRelation and, on success, calls
 * loadRings, so the page shows the list the cloud now holds. Both calls read the device's serial,
 * so initArguments must have set the device first.
 */
package com.mm.android.direct.cctv.devicemanager.presenter;

import android.content.Context;
import android.os.Bundle;

import com.cloud.db.entity.DeviceEntity;
import com.mm.android.direct.cctv.devicemanager.contract.AboutRingContract;
import com.mm.android.direct.cloud.devicemanager.DeviceConfigCall;
import com.mm.android.direct.commonmodule.utility.ErrorMessages;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.mobilecommon.mvp.BasePresenter;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/** The chimes a doorbell rings: listed by the cloud, and untied there. */
public class AboutRingPresenter<T extends AboutRingContract.View> extends BasePresenter<T> implements AboutRingContract.Presenter {
    private DeviceEntity device;
    /**
     * Serials from the last successful load; it is cleared and refilled only in loadRings.
     */
    private final ArrayList<String> rings = new ArrayList<>();

    public AboutRingPresenter(T view) {
        super(view);
    }

    @Override
    public void initArguments(Bundle arguments) {
        device = arguments == null ? null : (DeviceEntity) arguments.getSerializable("deviceEntity");
    }

    @Override
    public DeviceEntity getDevice() {
        return device;
    }

    @Override
    public ArrayList<String> getRelatedRingList() {
        // A copy, so the page can keep or change what it gets without touching what the next load
        // clears.
        return new ArrayList<>(rings);
    }

    @Override
    public void loadRings() {
        DeviceConfigCall.sendForList("relatedRings", DeviceConfigCall.params("sn", device.getSN()), (code, data) -> {
            T view = mViewRef.get();
            Context context = view == null ? null : view.getContextInfo();
            if (context == null) {
                return;
            }
            if (code != 20000 || data == null) {
                view.showToastInfo(ErrorMessages.getErrorMessage(code, context), code);
                return;
            }
            // Cleared only after a successful reply, so a failed load keeps the previous list.
            rings.clear();
            for (int i = 0; i < data.length(); i++) {
                rings.add(data.optString(i));
            }
            view.showRingList(getRelatedRingList());
        });
    }

    @Override
    public void cancelRelation(List<String> cancelled) {
        T view = mViewRef.get();
        if (view != null) {
            view.showProgressDialog(R.string.common_msg_wait, false);
        }
        // The cancelled serials go as a JSON array; the wait dialog shown above is closed in the
        // callback whenever the page still has a context.
        DeviceConfigCall.send("cancelRingRelation", DeviceConfigCall.params("sn", device.getSN(), "rings", new JSONArray(cancelled)), (code, data) -> {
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
            // A fresh load instead of a local removal, so the shown list matches what the cloud
            // holds after the change.
            loadRings();
        });
    }
}
