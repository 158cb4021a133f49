/*
 * Lets the user choose one of four ring volume levels (0, 60, 80 or 100) for a device and save it
 * through the presenter. The chosen level is held only as which of the four check images is
 * visible. showRingVolume makes exactly one of them visible, and getVolumeLevel reads that back
 * when the save button is tapped. initData hands the fragment arguments to the presenter before
 * asking it to load the current level, and that level comes back through showRingVolume.
 */
package com.mm.android.pad.devicemanager.function.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mm.android.direct.cctv.devicemanager.contract.RingVolumeConfigContract;
import com.mm.android.direct.cctv.devicemanager.presenter.RingVolumeConfigPresenter;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.mobilecommon.mvp.BaseMvpFragment;

/**
 * T is bound to RingVolumeConfigContract.Presenter; initPresenter builds a
 * RingVolumeConfigPresenter and casts it to T without a check.
 */
public class CloudDeviceRingVolumeConfigFragment_pad<T extends RingVolumeConfigContract.Presenter> extends BaseMvpFragment<T> implements View.OnClickListener, RingVolumeConfigContract.IView {
    /**
     * The four check images double as the selection state; no separate field stores the chosen
     * level, so their visibility must stay consistent with exactly one shown.
     */
    private ImageView silentImage;
    private ImageView lowImage;
    private ImageView middleImage;
    private ImageView highImage;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.device_function_ring_volume_config_pad, container, false);
    }

    @Override
    protected void initView(View view) {
        ImageView backIv = (ImageView) view.findViewById(R.id.title_left_image);
        backIv.setBackgroundResource(R.drawable.title_btn_back);
        backIv.setOnClickListener(this);
        ImageView sureIv = (ImageView) view.findViewById(R.id.title_right_image);
        sureIv.setBackgroundResource(R.drawable.common_nav_keep_selector);
        sureIv.setOnClickListener(this);
        sureIv.setVisibility(View.VISIBLE);
        silentImage = (ImageView) view.findViewById(R.id.device_function_ring_volume_silent_img);
        View silentView = view.findViewById(R.id.device_function_ring_volume_silent);
        silentView.setOnClickListener(this);

        lowImage = (ImageView) view.findViewById(R.id.device_function_ring_volume_low_img);
        View lowView = view.findViewById(R.id.device_function_ring_volume_low);
        lowView.setOnClickListener(this);

        middleImage = (ImageView) view.findViewById(R.id.device_function_ring_volume_middle_img);
        View middleView = view.findViewById(R.id.device_function_ring_volume_middle);
        middleView.setOnClickListener(this);

        highImage = (ImageView) view.findViewById(R.id.device_function_ring_volume_high_img);
        View highView = view.findViewById(R.id.device_function_ring_volume_high);
        highView.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // The arguments are dispatched first so the presenter already holds them when
        // loadRingVolume runs.
        mPresenter.dispatchIntentData(getArguments());
        mPresenter.loadRingVolume();
    }

    @Override
    public void showRingVolume(int alarmVolume) {
        // Values other than 0, 60, 80 and 100 match no case and leave every image as it was, so
        // the previous selection stays on screen.
        switch (alarmVolume) {
            case 0:
                //静音
                silentImage.setVisibility(View.VISIBLE);
                lowImage.setVisibility(View.GONE);
                middleImage.setVisibility(View.GONE);
                highImage.setVisibility(View.GONE);
                break;
            case 60:
                //小声
                silentImage.setVisibility(View.GONE);
                lowImage.setVisibility(View.VISIBLE);
                middleImage.setVisibility(View.GONE);
                highImage.setVisibility(View.GONE);
                break;
            case 80:
                //普通
                silentImage.setVisibility(View.GONE);
                lowImage.setVisibility(View.GONE);
                middleImage.setVisibility(View.VISIBLE);
                highImage.setVisibility(View.GONE);
                break;
            case 100:
                //大声
                silentImage.setVisibility(View.GONE);
                lowImage.setVisibility(View.GONE);
                middleImage.setVisibility(View.GONE);
                highImage.setVisibility(View.VISIBLE);
                break;
        }
    }

    public int getVolumeLevel() {
        int volumeLevel = 0;
        // Silent is checked first and wins; if no image is visible at all the result stays 0. For
        // example, after a tap on the low row only lowImage is visible, so this returns 60.
        if (silentImage.getVisibility() != View.VISIBLE) {
            if (lowImage.getVisibility() == View.VISIBLE) {
                volumeLevel = 60;
            } else if (middleImage.getVisibility() == View.VISIBLE) {
                volumeLevel = 80;
            } else if (highImage.getVisibility() == View.VISIBLE) {
                volumeLevel = 100;
            }
        }
        return volumeLevel;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_image:
                goBack();
                break;
            case R.id.title_right_image:
                // The saved level is whichever check image is visible at tap time, whether it came
                // from the loaded value or from a row tap.
                mPresenter.setRingVolume(getVolumeLevel());
                break;
            // Row taps only move the check mark on screen; nothing is sent until the title save
            // button is pressed.
            case R.id.device_function_ring_volume_silent:
                //静音
                showRingVolume(0);
                break;
            case R.id.device_function_ring_volume_low:
                //小声
                showRingVolume(60);
                break;
            case R.id.device_function_ring_volume_middle:
                //普通
                showRingVolume(80);
                break;
            case R.id.device_function_ring_volume_high:
                //大声
                showRingVolume(100);
                break;
        }
    }

    @Override
    public void goBack() {
        // Pops this fragment off the back stack, so row selections that were not saved are
        // dropped.
        getFragmentManager().popBackStack();
    }

    @Override
    protected void initPresenter() {
        mPresenter = (T) new RingVolumeConfigPresenter<>(this);
    }
}
