/*
 * Host screen for the detection-area editor. initData unpacks the motion config, the region and
 * the channel extras from the launching Intent. It builds a DetectAreaFragment from them and puts
 * it in the content container of the common fragment layout.
 */
package com.mm.android.playmodule.p_areadetect;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.company.NetSDK.CFG_MOTION_INFO;
import com.mm.android.mobilecommon.mvp.BaseMvpFragmentActivity;
import com.mm.android.playmodule.R;

public class DetectAreaActivity extends BaseMvpFragmentActivity {


    @Override
    protected void initLayout() {
        setContentView(R.layout.common_fragment_activity);
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initData() {
        Intent intent = getIntent();

        CFG_MOTION_INFO info = (CFG_MOTION_INFO) intent.getSerializableExtra("motionDetect");
        DetectAreaRegion region = (DetectAreaRegion) intent.getSerializableExtra("regionInfo");
        // A missing channel_id extra becomes -1. A null motion config puts the fragment into
        // region mode.
        DetectAreaFragment fragment = DetectAreaFragment.newInstance(info, getIntent().getIntExtra("channel_id", -1), region);
        showFragment(fragment);
    }

    public void showFragment(Fragment fragment){
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.content, fragment);
        // commitAllowingStateLoss lets the replace go through after the activity state is saved,
        // instead of throwing.
        ft.commitAllowingStateLoss();
    }
}
