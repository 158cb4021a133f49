/*
 * Lets the user choose a whole-number delay between a minimum and a maximum on a seek bar, and
 * returns it as a "delay_setting_action" BundleEvent. initView reads the range, starting value,
 * flag and title from the arguments. Because a SeekBar always starts at 0, the bar works in
 * offsets from min, and the listener adds min back to keep delay and its label up to date. The
 * value goes back only when the back button is tapped, which posts the current delay and closes
 * the page.
 */
package com.mm.android.pad.devicemanager.common.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mm.android.pad.devicelist.BundleEvent;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.mobilecommon.mvp.BaseMvpFragment;

public class DelaySettingFragment_pad extends BaseMvpFragment {
    private SeekBar delaySeekBar;
    private TextView progressText;
    /**
     * Always kept between min and max by the offset conversion, so long as the starting "delay"
     * argument lies in that range.
     */
    private int delay = 0;
    private int minValue = 0;
    private int maxValue = 0;
    private int actionFlag;
    private String configTitle = null;

    /**
     * Sends the current delay with the integer "action_flag" the page was opened with, then
     * leaves.
     */
    private void returnDelayResult() {
        Bundle bundle = new Bundle();
        bundle.putInt("delay", this.delay);
        bundle.putInt("action_flag", this.actionFlag);
        BundleEvent event = new BundleEvent("delay_setting_action", bundle);
        event.post();
        // The event is posted before the page is popped.
        getFragmentManager().popBackStack();
    }

    @Override
    protected void initView(View view) {
        // Arguments are read here, not in onCreate, so they are in place before the widgets below
        // use them.
        this.actionFlag = getArguments().getInt("action_flag");
        this.minValue = getArguments().getInt("min", 0);
        this.maxValue = getArguments().getInt("max", 0);
        this.delay = getArguments().getInt("delay", 0);
        this.configTitle = getArguments().getString("configTitle");

        ImageView left = (ImageView) view.findViewById(R.id.title_left_image);
        left.setBackgroundResource(R.drawable.title_btn_back);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back is the only way out that reports a value, so leaving always sends the delay
                // shown, changed or not.
                returnDelayResult();
            }
        });

        TextView textView = (TextView) view.findViewById(R.id.title_center);
        textView.setText(this.configTitle);
        this.progressText = (TextView) view.findViewById(R.id.progress);
        this.progressText.setText(String.valueOf(this.delay));
        this.delaySeekBar = (SeekBar) view.findViewById(R.id.seek);
        // With min 10 and max 300 the bar runs from 0 to 290.
        this.delaySeekBar.setMax(this.maxValue - this.minValue);
        // Continuing that example, a starting delay of 60 sets the bar to 50.
        this.delaySeekBar.setProgress(this.delay - this.minValue);
        this.delaySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Turns the offset back into a delay: with min 10, progress 100 gives a delay of
                // 110.
                delay = minValue + progress;
                progressText.setText(String.valueOf(delay));

            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.setting_layout_ptz_pad, container, false);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initPresenter() {

    }
}
