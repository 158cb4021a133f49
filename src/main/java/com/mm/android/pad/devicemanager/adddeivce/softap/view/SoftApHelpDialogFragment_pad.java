/*
 * Shows a help layout as a dialog whose only way out is the tips_close button. onCreateView
 * inflates the layout, onViewCreated then wires the close button to dismiss, and every onResume
 * resizes the window to a fixed size in dp with a transparent background and turns off
 * cancel-by-back or outside touch.
 */
package com.mm.android.pad.devicemanager.adddeivce.softap.view;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.mobilecommon.base.BaseDialogFragment;

public class SoftApHelpDialogFragment_pad extends BaseDialogFragment implements View.OnClickListener {
    protected void initClickListener(View rootView) {
        rootView.findViewById(R.id.tips_close).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tips_close:
                dismiss();
                break;
            default:
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.softap_hlep_dialogfragment, container, false);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each onResume converts dp with the current density, e.g. 671 dp at density 1.5 gives
        // 1006.5 + 0.5 = 1007 px.
        int width = dpToPx(671);
        int height = dpToPx(550);
        getDialog().getWindow().setLayout(width, height);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        // Without cancel, the dismiss() in onClick is the only close path in this class.
        setCancelable(false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initClickListener(view);
    }

    public int dpToPx(float dp) {
        float density = getActivity().getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel instead of
        // truncating.
        return (int) (dp * density + 0.5f);
    }
}
