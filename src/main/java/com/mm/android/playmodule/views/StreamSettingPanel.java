package com.mm.android.playmodule.views;

import android.view.View;

import com.company.NetSDK.CFG_ENCODE_INFO;
import com.company.NetSDK.CFG_VIDEO_FORMAT;
import com.mm.android.playmodule.R;
import com.mm.android.playmodule.views.wheel.WheelView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The encode settings of one channel inside the stream popup: three wheels (resolution, frame
 * rate, bit rate) for the main (HD) or extra (SD) stream. Each turn of a wheel writes the value
 * into the config and hands the config to the listener, which applies it to the device.
 */
public class StreamSettingPanel {
    public interface Listener {
        void onEncodeChanged(CFG_ENCODE_INFO info);
    }

    /** The resolutions offered, as width x height. */
    public static final int[][] RESOLUTIONS = {{1920, 1080}, {1280, 720}, {704, 576}, {352, 288}};
    public static final int[] BIT_RATES = {256, 512, 1024, 2048, 4096};
    public static final int MAX_FRAME_RATE = 25;

    private final View configView;
    private final WheelView resolutionWheel;
    private final WheelView frameRateWheel;
    private final WheelView bitRateWheel;
    private final Listener listener;
    private CFG_ENCODE_INFO info;
    private boolean mainStream;

    public StreamSettingPanel(View root, boolean mainStream, Listener listener) {
        this.listener = listener;
        this.mainStream = mainStream;
        configView = root.findViewById(R.id.stream_config);
        resolutionWheel = (WheelView) root.findViewById(R.id.wheel_resolution);
        frameRateWheel = (WheelView) root.findViewById(R.id.wheel_fream_rate);
        bitRateWheel = (WheelView) root.findViewById(R.id.wheel_bit_rate);
        List<String> values = new ArrayList<String>();
        for (int[] r : RESOLUTIONS) {
            values.add(r[0] + "x" + r[1]);
        }
        resolutionWheel.setItems(values);
        values = new ArrayList<String>();
        for (int i = 1; i <= MAX_FRAME_RATE; i++) {
            values.add(String.valueOf(i));
        }
        frameRateWheel.setItems(values);
        values = new ArrayList<String>();
        for (int b : BIT_RATES) {
            values.add(String.valueOf(b));
        }
        bitRateWheel.setItems(values);
        WheelView.OnWheelChangedListener changed = new WheelView.OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                apply();
            }
        };
        resolutionWheel.setOnWheelChangedListener(changed);
        frameRateWheel.setOnWheelChangedListener(changed);
        bitRateWheel.setOnWheelChangedListener(changed);
        configView.setVisibility(View.VISIBLE);
    }

    /** The channel's config as the device has it. */
    public void setEncodeInfo(CFG_ENCODE_INFO info) {
        this.info = info;
        show();
    }

    /** Shows (and from then on edits) the main stream for true, the extra stream for false. */
    public void setStreamConfigVisible(boolean mainStream) {
        this.mainStream = mainStream;
        configView.setVisibility(View.VISIBLE);
        show();
    }

    private CFG_VIDEO_FORMAT format() {
        return (mainStream ? info.stuMainStream : info.stuExtraStream)[0].stuVideoFormat;
    }

    private void show() {
        if (info == null) {
            return;
        }
        CFG_VIDEO_FORMAT format = format();
        resolutionWheel.setCurrentItem(nearestResolution(format.nWidth, format.nHeight));
        frameRateWheel.setCurrentItem(Math.max(1, Math.min(MAX_FRAME_RATE, Math.round(format.nFrameRate))) - 1);
        int bit = Arrays.binarySearch(BIT_RATES, format.nBitRate);
        bitRateWheel.setCurrentItem(bit >= 0 ? bit : 0);
    }

    /** The offered resolution closest in pixel count; 0x0 (nothing known) gives the first. */
    public static int nearestResolution(int width, int height) {
        int best = 0;
        long bestDiff = Long.MAX_VALUE;
        for (int i = 0; i < RESOLUTIONS.length; i++) {
            long diff = Math.abs((long) RESOLUTIONS[i][0] * RESOLUTIONS[i][1] - (long) width * height);
            if (diff < bestDiff) {
                bestDiff = diff;
                best = i;
            }
        }
        return width == 0 && height == 0 ? 0 : best;
    }

    private void apply() {
        if (info == null) {
            return;
        }
        CFG_VIDEO_FORMAT format = format();
        int[] resolution = RESOLUTIONS[resolutionWheel.getCurrentItem()];
        format.nWidth = resolution[0];
        format.nHeight = resolution[1];
        format.nFrameRate = frameRateWheel.getCurrentItem() + 1;
        format.nBitRate = BIT_RATES[bitRateWheel.getCurrentItem()];
        listener.onEncodeChanged(info);
    }
}
