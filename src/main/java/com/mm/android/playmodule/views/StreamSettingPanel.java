package com.mm.android.playmodule.views;

import android.view.View;

import com.company.NetSDK.CFG_ENCODE_INFO;
import com.company.NetSDK.CFG_VIDEO_FORMAT;
import com.mm.android.playmodule.R;
import com.mm.android.playmodule.encode.config.EncodeConfigManager;
import com.mm.android.playmodule.views.wheel.WheelView;
import com.mm.buss.remote.encode.ResolutionUtil;
import com.mm.data.DeviceInfo;
import com.mm.encode.EncodeCapability;
import com.mm.encode.EncodeFormat;
import com.mm.model.EncodeStreamAbility;

import java.util.ArrayList;
import java.util.List;

/**
 * The encode settings of one channel inside the stream popup: three wheels (resolution, frame
 * rate, bit rate) for the main (HD) or extra (SD) stream, offering what the device offers for that
 * stream. The config is read and written through EncodeConfigManager: a turn of the resolution or
 * frame rate wheel applies the config, after which the panel reads again what the device has and
 * offers (both depend on the size); a turn of the bit rate wheel saves it.
 */
public class StreamSettingPanel implements EncodeConfigManager.EncodeConfigListener {
    public interface Listener {
        /** True when a change reached the device, false when the device refused a read or write. */
        void onEncodeResult(boolean saved);
    }

    /** Bit rates offered, where the stream's range allows them (kb/s). */
    public static final int[] BIT_RATES = {64, 128, 256, 512, 1024, 2048, 3072, 4096, 6144, 8192, 12288, 16384};

    private final View configView;
    private final WheelView resolutionWheel;
    private final WheelView frameRateWheel;
    private final WheelView bitRateWheel;
    private final DeviceInfo device;
    private final int channel;
    private final Listener listener;
    private CFG_ENCODE_INFO info;
    private EncodeCapability capability;
    private boolean mainStream;

    public StreamSettingPanel(View root, DeviceInfo device, int channel, boolean mainStream, Listener listener) {
        this.device = device;
        this.channel = channel;
        this.listener = listener;
        this.mainStream = mainStream;
        configView = root.findViewById(R.id.stream_config);
        resolutionWheel = (WheelView) root.findViewById(R.id.wheel_resolution);
        frameRateWheel = (WheelView) root.findViewById(R.id.wheel_fream_rate);
        bitRateWheel = (WheelView) root.findViewById(R.id.wheel_bit_rate);
        WheelView.OnWheelChangedListener changed = new WheelView.OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                apply(wheel, wheel.getItem(newValue));
            }
        };
        resolutionWheel.setOnWheelChangedListener(changed);
        frameRateWheel.setOnWheelChangedListener(changed);
        bitRateWheel.setOnWheelChangedListener(changed);
        configView.setVisibility(View.VISIBLE);
        EncodeConfigManager.getInstance().setListener(this);
        EncodeConfigManager.getInstance().refresh(device, channel);
    }

    /** Shows (and from then on edits) the main stream for true, the extra stream for false. */
    public void setStreamConfigVisible(boolean mainStream) {
        this.mainStream = mainStream;
        configView.setVisibility(View.VISIBLE);
        show();
    }

    @Override
    public void onSelected(int selectedId) {
        listener.onEncodeResult(true);
    }

    @Override
    public void onUpdated(int selectedId, CFG_ENCODE_INFO encodeInfo, EncodeCapability playCallback, EncodeFormat streamCallback) {
        info = encodeInfo;
        capability = playCallback;
        show();
        if (selectedId != 0) {
            listener.onEncodeResult(true);
            EncodeConfigManager.getInstance().refresh(device, channel);
        }
    }

    @Override
    public void onUpdated(int selectedId, CFG_ENCODE_INFO encodeInfo, EncodeCapability playCallback, EncodeFormat streamCallback, ArrayList<String> exData) {
        onUpdated(selectedId, encodeInfo, playCallback, streamCallback);
    }

    @Override
    public void onError(int selectedId) {
        listener.onEncodeResult(false);
        if (selectedId != 0) {
            EncodeConfigManager.getInstance().refresh(device, channel);
        }
    }

    private CFG_VIDEO_FORMAT format() {
        return (mainStream ? info.stuMainStream : info.stuExtraStream)[0].stuVideoFormat;
    }

    private void show() {
        if (info == null || capability == null) {
            return;
        }
        EncodeStreamAbility ability = (mainStream ? capability.mainStreamAbilities : capability.extraStreamAbilities)[0];
        CFG_VIDEO_FORMAT format = format();
        select(resolutionWheel, ability.resolutions, ResolutionUtil.getResolutionName(format.nWidth, format.nHeight));
        select(frameRateWheel, frameRates(ability), String.valueOf(Math.round(format.nFrameRate)));
        select(bitRateWheel, bitRates(ability), String.valueOf(format.nBitRate));
    }

    /** Fills a wheel and turns it to value, or to the first item when value is not offered. */
    private static void select(WheelView wheel, List<String> items, String value) {
        wheel.setItems(items);
        wheel.setCurrentItem(Math.max(0, items.indexOf(value)));
    }

    /** 1 up to the stream's maximum frame rate. */
    public static List<String> frameRates(EncodeStreamAbility ability) {
        List<String> values = new ArrayList<String>();
        for (int i = 1; i <= ability.maxFrameRate; i++) {
            values.add(String.valueOf(i));
        }
        return values;
    }

    /** The bit rates within the stream's range. */
    public static List<String> bitRates(EncodeStreamAbility ability) {
        List<String> values = new ArrayList<String>();
        for (int b : BIT_RATES) {
            if (b >= ability.minBitRate && b <= ability.maxBitRate) {
                values.add(String.valueOf(b));
            }
        }
        return values;
    }

    private void apply(WheelView wheel, String value) {
        if (info == null) {
            return;
        }
        EncodeConfigManager manager = EncodeConfigManager.getInstance();
        if (wheel == resolutionWheel) {
            manager.setResolution(device, channel, mainStream, value);
        } else if (wheel == frameRateWheel) {
            manager.setFrameRate(device, channel, mainStream, Integer.parseInt(value));
        } else {
            manager.setBitRate(mainStream, Integer.parseInt(value));
            manager.save(device, channel, info);
        }
    }
}
