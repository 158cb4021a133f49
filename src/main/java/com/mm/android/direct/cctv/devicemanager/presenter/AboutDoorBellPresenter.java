/*
 * Lists the doorbells that ring a chime. initArguments keeps the chime's serial, and loadBells
 * sends it to the cloud's relatedBells call, then turns each serial in the reply into a name taken
 * from the signed-in account's device cache.
 */
package com.mm.android.direct.cctv.devicemanager.presenter;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.cloud.db.dao.DeviceDao;
import com.cloud.db.entity.DeviceEntity;
import com.mm.android.direct.cctv.devicemanager.contract.AboutDoorBellContract;
import com.mm.android.direct.cloud.devicemanager.DeviceConfigCall;
import com.mm.android.direct.commonmodule.utility.ErrorMessages;
import com.mm.android.mobilecommon.mvp.BasePresenter;
import com.mm.android.service.AppSession;

import java.util.ArrayList;

/** Asks the cloud which doorbells ring the chime and names them from the account's device cache. */
public class AboutDoorBellPresenter<T extends AboutDoorBellContract.View> extends BasePresenter<T> implements AboutDoorBellContract.Presenter {
    private String devSN;

    public AboutDoorBellPresenter(T view) {
        super(view);
    }

    @Override
    public void initArguments(Bundle arguments) {
        // A null bundle leaves devSN null.
        devSN = arguments == null ? null : arguments.getString("devSN");
    }

    @Override
    public void loadBells() {
        DeviceConfigCall.sendForList("relatedBells", DeviceConfigCall.params("sn", devSN), (code, data) -> {
            // The page may be gone when the reply arrives; without a context neither error text
            // nor the cache can be read, so the reply is dropped.
            T view = mViewRef.get();
            Context context = view == null ? null : view.getContextInfo();
            if (context == null) {
                return;
            }
            // Success needs both code 20000 and a list; any other code, or a missing list, shows
            // the error text for that code.
            if (code != 20000 || data == null) {
                view.showToastInfo(ErrorMessages.getErrorMessage(code, context), code);
                return;
            }
            DeviceDao dao = DeviceDao.getInstance(context, AppSession.getAccountService().getUsername(3));
            ArrayList<String> bells = new ArrayList<>();
            for (int i = 0; i < data.length(); i++) {
                DeviceEntity bell = dao.getDeviceBySN(data.optString(i));
                // A serial with no cached device, or with an empty name, is shown as the serial
                // itself: reply ["A1","B2"] with only A1 cached as "Front" gives ["Front","B2"].
                bells.add(bell == null || TextUtils.isEmpty(bell.getDeviceName()) ? data.optString(i) : bell.getDeviceName());
            }
            view.showBellList(bells);
        });
    }
}
