/*
 * Placeholder screen for when there is no alarm box to show: it inflates the empty layout, hides
 * the title bar's left image, and has no presenter or data to load.
 */
package com.mm.android.pad.alarmboxcontrol;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.mobilecommon.mvp.BaseMvpFragment;

public class AlarmboxEmptyFragment_pad extends BaseMvpFragment {
    @Override
    @Nullable
    public View onCreateView(LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
        return layoutInflater.inflate(R.layout.alarmbox_empty_fragment_pad, viewGroup, false);
    }

    @Override
    protected void initPresenter() {
    }

    @Override
    protected void initView(View view) {
        // Relies on the inflated layout containing title_left_image; if it were absent,
        // findViewById would return null and this call would throw.
        view.findViewById(R.id.title_left_image).setVisibility(View.GONE);
    }

    @Override
    protected void initData() {
    }
}
