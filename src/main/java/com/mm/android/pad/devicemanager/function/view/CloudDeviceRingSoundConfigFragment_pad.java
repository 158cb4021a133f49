/*
 * Fills a single-choice list with the tone names from a string array. The presenter then reads the
 * arguments and fetches the current tone, which comes back through showRingSound. The list
 * position is the tone number both ways: a received number checks that row, and a checked row is
 * sent as the number. savedSound holds the last received value, so the back button can tell
 * whether the checked row differs from it. goBack, part of the view contract, only pops this page.
 */
package com.mm.android.pad.devicemanager.function.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.direct.cctv.devicemanager.contract.RingSoundConfigContract;
import com.mm.android.direct.cctv.devicemanager.presenter.RingSoundConfigPresenter;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.mobilecommon.dialog.CommonAlertDialog;
import com.mm.android.mobilecommon.mvp.BaseMvpFragment;

/**
 * Chooses the tone that a doorbell's ("devSN") chimes play. The choice is sent only by the save
 * button; leaving with an unsaved choice asks whether to save it first.
 */
public class CloudDeviceRingSoundConfigFragment_pad<T extends RingSoundConfigContract.Presenter> extends BaseMvpFragment<T>
        implements View.OnClickListener, RingSoundConfigContract.IView {
    private ListView soundList;
    /** The tone the cloud gave, -1 before it answered. */
    private int savedSound = -1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.device_function_ring_sound_config_pad, container, false);
    }

    @Override
    protected void initView(View view) {
        ImageView backIv = (ImageView) view.findViewById(R.id.title_left_image);
        backIv.setBackgroundResource(R.drawable.title_btn_back);
        backIv.setOnClickListener(this);
        ((TextView) view.findViewById(R.id.title_center)).setText(R.string.cloud_device_ring_sound_title);
        ImageView saveIv = (ImageView) view.findViewById(R.id.title_right_image);
        saveIv.setBackgroundResource(R.drawable.common_nav_keep_selector);
        saveIv.setVisibility(View.VISIBLE);
        saveIv.setOnClickListener(this);
        soundList = (ListView) view.findViewById(R.id.device_function_ring_sound_list);
        // In single-choice mode the list itself tracks the checked row, which
        // getCheckedItemPosition reads later; no separate field keeps the choice.
        soundList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        soundList.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_single_choice,
                getResources().getStringArray(R.array.cloud_device_ring_sounds)));
    }

    @Override
    protected void initData() {
        mPresenter.dispatchIntentData(getArguments());
        mPresenter.loadRingSound();
    }

    @Override
    protected void initPresenter() {
        mPresenter = (T) new RingSoundConfigPresenter<>(this);
    }

    @Override
    public void showRingSound(int sound) {
        // The value is kept even when no row matches it. With 5 names and a tone of 7, no row is
        // checked, yet any row the user picks still differs from 7 and leads to the save prompt.
        savedSound = sound;
        // Values outside the list, including -1, are skipped rather than passed to setItemChecked.
        if (sound >= 0 && sound < soundList.getCount()) {
            soundList.setItemChecked(sound, true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_image:
                confirmSaveAndExit();
                break;
            case R.id.title_right_image:
                // With nothing checked the save button does nothing; otherwise the checked row is
                // sent even if it equals the tone already saved.
                if (soundList.getCheckedItemPosition() != ListView.INVALID_POSITION) {
                    mPresenter.setRingSound(soundList.getCheckedItemPosition());
                }
                break;
        }
    }

    private void confirmSaveAndExit() {
        // Kept final, so the dialog's save button sends the row that was checked when back was
        // pressed.
        final int chosen = soundList.getCheckedItemPosition();
        // Leaves at once when nothing is checked or the checked row equals the last received tone.
        // For example, with a saved tone of 1, a checked 1 goes back and a checked 3 asks.
        if (chosen == ListView.INVALID_POSITION || chosen == savedSound) {
            goBack();
            return;
        }
        // Save dismisses the dialog and sends the choice without popping this page here; Cancel
        // drops the choice and leaves.
        new CommonAlertDialog.Builder(getActivity()).setMessage(R.string.device_function_ring_sound_config_tips)
                .setPositiveButton(R.string.device_force_change_pwd_save, new CommonAlertDialog.DialogClickListener() {
                    @Override
                    public void onClick(CommonAlertDialog dialog, int which) {
                        dialog.dismiss();
                        mPresenter.setRingSound(chosen);
                    }
                }).setNegativeButton(R.string.common_cancel, new CommonAlertDialog.DialogClickListener() {
                    @Override
                    public void onClick(CommonAlertDialog dialog, int which) {
                        dialog.dismiss();
                        goBack();
                    }
                }).show();
    }

    @Override
    public void goBack() {
        getFragmentManager().popBackStack();
    }
}
