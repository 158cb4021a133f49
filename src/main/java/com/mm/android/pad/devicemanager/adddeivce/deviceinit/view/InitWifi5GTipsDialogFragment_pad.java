/*
 * Fixed-size modal dialog showing Wi-Fi tips from a layout, with one close button as its only way
 * out. Its size and transparent background are applied in onResume.
 */
package com.mm.android.pad.devicemanager.adddeivce.deviceinit.view;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.mobilecommon.base.BaseDialogFragment;

public class InitWifi5GTipsDialogFragment_pad extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Converts dp to pixels with the screen density, rounding to the nearest pixel. For example,
     * 671 dp at density 1.5 gives 1006.5 + 0.5 = 1007 px. It needs an attached activity.
     */
    public int dpToPx(float dp) {
        return (int) (dp * getActivity().getResources().getDisplayMetrics().density + 0.5f);
    }

    protected void bindViews(View rootView) {
        rootView.findViewById(R.id.tips_close).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tips_close:
                dismiss();
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.init_wifi_5g_tips_dialogfragment_pad, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The size is set here, where the dialog window exists, and is reapplied on every resume.
        // It stays 671 by 550 dp regardless of content.
        int dialogWidth = dpToPx(671);
        int dialogHeight = dpToPx(550);
        getDialog().getWindow().setLayout(dialogWidth, dialogHeight);
        // The transparent window background lets only the layout's own drawing show around the
        // content.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Back presses and outside touches no longer dismiss the dialog, so the tips_close button
        // is the only exit.
        setCancelable(false);
    }

}
