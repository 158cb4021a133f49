/*
 * Lets the user pick devices from the presenter's device list and save them as rings related to
 * the current device. Saving shows a progress dialog, collects the serial of each selected
 * DeviceEntity and passes the list to saveRelatedRings. The back button asks first whether to
 * save, but only when something is selected. goBack pops the back stack and belongs to the View
 * contract, so the presenter can also call it.
 */
package com.mm.android.pad.devicemanager.function.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.cloud.db.entity.DeviceEntity;
import com.mm.android.direct.cctv.devicemanager.adapter.AddRingAdapter;
import com.mm.android.direct.cctv.devicemanager.contract.AddRingContract;
import com.mm.android.direct.cctv.devicemanager.presenter.AddRingPresenter;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.mobilecommon.dialog.CommonAlertDialog;
import com.mm.android.mobilecommon.mvp.BaseMvpFragment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CloudDeviceAddRingFragment_pad<T extends AddRingContract.Presenter> extends BaseMvpFragment<T> implements View.OnClickListener, AddRingContract.View {
    private AddRingAdapter ringAdapter;
    private ListView ringListView;

    @Override
    protected void initView(View v) {
        v.findViewById(R.id.title_left_image).setOnClickListener(this);
        v.findViewById(R.id.title_right_text).setOnClickListener(this);
        this.ringListView = (ListView) v.findViewById(R.id.device_function_add_ring_list);
    }

    /**
     * With no selection it leaves at once. Otherwise a dialog offers to save (and stay until
     * goBack is called) or to leave without saving.
     */
    protected void confirmSaveAndExit() {
        if (this.ringAdapter.getSelectedDevices().size() == 0) {
            this.goBack();
        } else {
            CommonAlertDialog.Builder dialog = new CommonAlertDialog.Builder(this.getActivity());
            dialog.setMessage(R.string.device_function_ring_sound_config_tips).setPositiveButton(R.string.device_force_change_pwd_save, new CommonAlertDialog.DialogClickListener() {
                @Override
                public void onClick(CommonAlertDialog dialog, int which) {
                    dialog.dismiss();
                    // Checks the selection again when the button is pressed, and leaves if it is
                    // now empty.
                    if (CloudDeviceAddRingFragment_pad.this.ringAdapter.getSelectedDevices().size() == 0) {
                        CloudDeviceAddRingFragment_pad.this.goBack();
                    } else {
                        CloudDeviceAddRingFragment_pad.this.showProgressDialog(R.string.common_msg_wait, false);
                        List<String> rings = new ArrayList<>();
                        // Raw iterator, so each element is cast to DeviceEntity and only its
                        // serial is kept.
                        Iterator iterator = CloudDeviceAddRingFragment_pad.this.ringAdapter.getSelectedDevices().iterator();

                        while (iterator.hasNext()) {
                            DeviceEntity entity = (DeviceEntity) iterator.next();
                            rings.add(entity.getSN());
                        }

                        ((AddRingContract.Presenter) CloudDeviceAddRingFragment_pad.this.presenter).saveRelatedRings(rings);
                    }

                }
            }).setNegativeButton(R.string.common_cancel, new CommonAlertDialog.DialogClickListener() {
                @Override
                public void onClick(CommonAlertDialog dialog, int which) {
                    dialog.dismiss();
                    // Cancel drops the selection and leaves without saving.
                    CloudDeviceAddRingFragment_pad.this.goBack();
                }
            }).show();
        }

    }

    @Override
    public void goBack() {
        this.getFragmentManager().popBackStack();
    }

    @Override
    protected void initPresenter() {
        this.presenter = new AddRingPresenter<>(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_image:
                this.confirmSaveAndExit();
                break;
            case R.id.title_right_text:
                // Does nothing when nothing is selected. The page stays open after a save and
                // waits for goBack.
                if (this.ringAdapter.getSelectedDevices().size() != 0) {
                    this.showProgressDialog(R.string.common_msg_wait, false);
                    List<String> rings = new ArrayList<>();
                    Iterator iterator = this.ringAdapter.getSelectedDevices().iterator();

                    while (iterator.hasNext()) {
                        DeviceEntity entity = (DeviceEntity) iterator.next();
                        rings.add(entity.getSN());
                    }

                    ((AddRingContract.Presenter) this.presenter).saveRelatedRings(rings);
                }
        }

    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.device_function_add_ring_pad, container, false);
    }

    @Override
    protected void initData() {
        ((AddRingContract.Presenter) this.presenter).initArguments(this.getArguments());
        this.ringAdapter = new AddRingAdapter(this.getActivity(), R.layout.device_function_add_ring_item);
        this.ringAdapter.setDevices(((AddRingContract.Presenter) this.presenter).getDeviceList());
        this.ringListView.setAdapter(this.ringAdapter);
    }
}
