/*
 * Only inflates its layout; it keeps no state, sets no listeners and loads no data, so nothing has
 * to be called on it after creation.
 */
package com.mm.android.pad.devicemanager.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.mobilecommon.mvp.BaseMvpFragment;

/** The right side of the device manager while no device is selected. */
public class DeviceManager3PageEmptyFragment_pad extends BaseMvpFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.device_manager_3page_empty_pad, container, false);
    }
}
