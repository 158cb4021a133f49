package com.mm.android.playmodule.views.wheel;

import android.content.Context;
import android.view.View;

import com.mm.android.playmodule.R;

import java.util.ArrayList;
import java.util.List;

/** The preset picker of the PTZ bar: the wheel of a layout, filled with the preset numbers 1..MAX_PRESET. */
public class WheelController {
    public static final int MAX_PRESET = 255;
    private final WheelView wheel;

    public WheelController(Context context, View wheelLayout) {
        wheel = (WheelView) wheelLayout.findViewById(R.id.ptz_preset_wheel);
        List<String> presets = new ArrayList<String>();
        for (int i = 1; i <= MAX_PRESET; i++) {
            presets.add(String.valueOf(i));
        }
        wheel.setItems(presets);
        wheel.setVisibleItems(3);
        wheel.setValuePaintColor(context.getResources().getColor(R.color.common_blue_bg));
    }

    /** The preset chosen (from 1). */
    public int getCurrentItem() {
        return wheel.getCurrentItem() + 1;
    }
}
