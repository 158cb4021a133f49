/*
 * Shows the saved record type as a checked radio button and, on save, turns the checked button
 * back into a type, posts it and closes. Types and buttons are tied by their position in
 * TYPE_BUTTONS, offset by one.
 */
package com.mm.android.pad.devicelist;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RadioGroup;

import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.mobilecommon.base.BaseDialogFragment;

/**
 * Dialog for choosing the record type of a playback: -1 all, 0 normal, 1 alarm, 2 motion,
 * 3 smart. The choice is posted as "close_record_type_select" with "playbackType" when save is
 * pressed.
 */
public class RecordTypeDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Order matters: position i stands for type i - 1, so all sits at position 0 and smart at
     * position 4.
     */
    private static final int[] TYPE_BUTTONS = {
            R.id.record_type_all, R.id.record_type_normal, R.id.record_type_alarm,
            R.id.record_type_motion, R.id.record_type_smart
    };

    private RadioGroup typeGroup;
    /**
     * Starts at -1 (all) and stays there when no argument is given.
     */
    private int playbackType = -1;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            playbackType = bundle.getInt("playbackType", -1);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View parent = inflater.inflate(R.layout.dialog_record_type, container, false);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.common_bg_shape);
        return parent;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        typeGroup = view.findViewById(R.id.record_type_group);
        // Index 0 is "all" (-1), so a type maps to the button at type + 1.
        int index = playbackType + 1;
        // An unknown type such as 7 gives index 8, which falls back to the all button at index 0.
        if (index < 0 || index >= TYPE_BUTTONS.length) {
            index = 0;
        }
        typeGroup.check(TYPE_BUTTONS[index]);
        view.findViewById(R.id.record_type_save).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.record_type_save) {
            int checked = typeGroup.getCheckedRadioButtonId();
            // Reverses the mapping above: a checked motion button at index 3 gives type 2. If no
            // entry matches the checked id, the type passed in is posted unchanged.
            for (int i = 0; i < TYPE_BUTTONS.length; i++) {
                if (TYPE_BUTTONS[i] == checked) {
                    playbackType = i - 1;
                }
            }
            Bundle bundle = new Bundle();
            bundle.putInt("playbackType", playbackType);
            // The choice is posted before dismiss, so listeners for this action receive it as the
            // dialog closes.
            new BundleEvent("close_record_type_select", bundle).post();
            dismiss();
        }
    }
}
