package com.mm.android.pad.devicemanager.adddeivce.smartconfig.view;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.mobilecommon.base.BaseDialogFragment;

/**
 * Shows the smart config help as a fixed-size dialog with a transparent background that only its
 * close button dismisses. onViewCreated hands the inflated view to initView, which wires
 * tips_close to onClick.
 */
public class SmartConfigHelpDialogFragment_pad extends BaseDialogFragment implements View.OnClickListener{

    public int dpToPx(float dp) {
        float scale = getActivity().getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel: 671 dp at density 1.5 gives
        // 1006.5, plus 0.5 is 1007.
        return (int) (dp * scale + 0.5f);
    }

    protected void initView(View fragmentRootView) {
        View okButton = fragmentRootView.findViewById(R.id.tips_close);
        okButton.setOnClickListener(this);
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
        View rootView = inflater.inflate(R.layout.smartconfig_hlep_dialogfragment, container, false);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        int width = dpToPx(671.f);
        int height = dpToPx(550.f);
        // Size is set in onResume, when getDialog() has a window, and is reapplied on every
        // resume; setCancelable(false) stops back presses and outside touches from closing the
        // dialog.
        getDialog().getWindow().setLayout(width, height);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCancelable(false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }
}
