/*
 * Lets the page pick chimes to tie to a doorbell. initArguments takes the doorbell's serial and
 * the serials it already rings; getDeviceList filters the signed-in account's cached devices down
 * to the candidates; saveRelatedRings sends the chosen serials to the cloud's relateRings call and
 * sends the page back on success.
 */
package com.mm.android.direct.cctv.devicemanager.presenter;

import android.content.Context;
import android.os.Bundle;

import com.cloud.db.dao.DeviceDao;
import com.cloud.db.entity.DeviceEntity;
import com.mm.android.direct.cctv.devicemanager.contract.AddRingContract;
import com.mm.android.direct.cloud.devicemanager.DeviceConfigCall;
import com.mm.android.direct.commonmodule.utility.ErrorMessages;
import com.mm.android.mobilecommon.mvp.BasePresenter;
import com.mm.android.service.AppSession;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Offers the account's own chimes (cloud platform 2, device type 6) that the doorbell does not ring
 * yet, and ties the chosen ones to it on the cloud.
 */
public class AddRingPresenter<T extends AddRingContract.View> extends BasePresenter<T> implements AddRingContract.Presenter {
    private static final int CLOUD_PLATFORM = 2, CHIME = 6;
    private String devSN;
    /**
     * Serials the doorbell already rings. It stays an empty list, never null, when the bundle has
     * none, so getDeviceList can call contains without a check.
     */
    private List<String> related = new ArrayList<>();

    public AddRingPresenter(T view) {
        super(view);
    }

    @Override
    public void initArguments(Bundle arguments) {
        if (arguments == null) {
            return;
        }
        devSN = arguments.getString("devSN");
        // Only a list that is present replaces the empty default.
        if (arguments.getStringArrayList("aboutedRingList") != null) {
            related = arguments.getStringArrayList("aboutedRingList");
        }
    }

    @Override
    public List<DeviceEntity> getDeviceList() {
        List<DeviceEntity> chimes = new ArrayList<>();
        T view = mViewRef.get();
        // Without a page there is no context to open the cache with, so the list comes back empty.
        if (view == null) {
            return chimes;
        }
        for (DeviceEntity e : DeviceDao.getInstance(view.getContextInfo(), AppSession.getAccountService().getUsername(3)).getDeviceList()) {
            // Only devices with isShared 0 pass, and the doorbell itself and the chimes it already
            // rings are dropped: with related ["C1"], owned chimes C1 and C2 give only C2.
            if (e.getIsShared() == 0 && e.getDevPlatform() == CLOUD_PLATFORM && e.getDeviceType() == CHIME
                    && !e.getSN().equals(devSN) && !related.contains(e.getSN())) {
                chimes.add(e);
            }
        }
        return chimes;
    }

    @Override
    public void saveRelatedRings(List<String> rings) {
        DeviceConfigCall.send("relateRings", DeviceConfigCall.params("sn", devSN, "rings", new JSONArray(rings)), (code, data) -> {
            T view = mViewRef.get();
            Context context = view == null ? null : view.getContextInfo();
            if (context == null) {
                return;
            }
            view.cancelProgressDialog();
            // Any code but 20000 keeps the page open with the error text, so the same choice can
            // be sent again.
            if (code != 20000) {
                view.showToastInfo(ErrorMessages.getErrorMessage(code, context), code);
                return;
            }
            view.goBack();
        });
    }
}
