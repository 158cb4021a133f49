/*
 * Shows a title bar with a back button and a list of bells linked to a device, filled by
 * AboutDoorBellPresenter. initData gives the presenter the fragment arguments, creates the adapter
 * and then asks for the bells; the presenter answers through showBellList, which sets the data and
 * attaches the adapter to the list. The adapter must be created before loadBells is called,
 * because showBellList uses it.
 */
package com.mm.android.pad.devicemanager.function.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.direct.cctv.devicemanager.adapter.DoorBellAdapter;
import com.mm.android.direct.cctv.devicemanager.contract.AboutDoorBellContract;
import com.mm.android.direct.cctv.devicemanager.presenter.AboutDoorBellPresenter;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.mobilecommon.mvp.BaseMvpFragment;

import java.util.ArrayList;

public class CloudDeviceAboutDoorBellFragment_pad<T extends AboutDoorBellContract.Presenter> extends BaseMvpFragment<T> implements View.OnClickListener, AboutDoorBellContract.View {
    private DoorBellAdapter bellAdapter;
    private ListView bellListView;

    @Override
    protected void initView(View v) {
        ImageView image = (ImageView) v.findViewById(R.id.title_left_image);
        image.setBackgroundResource(R.drawable.title_btn_back);
        image.setOnClickListener(this);
        TextView view = (TextView) v.findViewById(R.id.title_center);
        view.setText(R.string.device_function_about_vto);
        this.bellListView = (ListView) v.findViewById(R.id.relative_bell_lv);
    }

    @Override
    public void showBellList(ArrayList<String> bells) {
        // The data is replaced on each call and the adapter is attached again, so each result
        // shows the latest list.
        this.bellAdapter.setData(bells);
        this.bellListView.setAdapter(this.bellAdapter);
    }

    @Override
    protected void initPresenter() {
        this.presenter = new AboutDoorBellPresenter<>(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_image:
                // Back leaves this page by popping the fragment back stack.
                this.getFragmentManager().popBackStack();
                break;
        }

    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.device_function_about_doorbell_pad, container, false);
    }

    @Override
    protected void initData() {
        ((AboutDoorBellContract.Presenter) this.presenter).initArguments(this.getArguments());
        // Created before loadBells so that the showBellList callback finds the adapter.
        this.bellAdapter = new DoorBellAdapter(this.getActivity(), R.layout.device_function_about_doorbell_item);
        ((AboutDoorBellContract.Presenter) this.presenter).loadBells();
    }
}
