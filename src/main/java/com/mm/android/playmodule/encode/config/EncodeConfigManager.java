/*
 * Caches one channel's encode configuration between the encode module and a single listener. A
 * lazily created singleton registers itself as the module's callback, keeps two copies of the
 * configuration, and passes on selection, update and error events. An update with selectedId 0
 * replaces both copies and the stored capability and format; any other id resets the main copy
 * from the extra copy. setFrameRate and setResolution edit the extra copy and send it to be
 * applied, so a later nonzero update reports those edits. Updates are cached only while a listener
 * is set.
 */
package com.mm.android.playmodule.encode.config;

import com.company.NetSDK.CFG_ENCODE_INFO;
import com.company.NetSDK.CFG_VIDEO_FORMAT;
import com.mm.android.direct.commonmodule.utility.NetSdkCopyUtil;
import com.mm.buss.config.encode.EncodeConfigModule;
import com.mm.buss.remote.encode.ResolutionUtil;
import com.mm.encode.EncodeCapability;
import com.mm.encode.EncodeFormat;
import com.mm.data.DeviceInfo;

import java.util.ArrayList;

public class EncodeConfigManager implements EncodeConfigModule.Callback {
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static EncodeConfigManager instance;
    /**
     * The copy handed to the listener on each update.
     */
    private CFG_ENCODE_INFO mainEncodeInfo;
    /**
     * The working copy: setters edit it in place, and it is what applyEncodeConfig receives.
     */
    private CFG_ENCODE_INFO extraEncodeInfo;
    private EncodeCapability playCallback;
    private EncodeFormat streamCallback;
    private EncodeConfigListener listener;

    /**
     * Registers as the module's callback at construction, so events reach this object from the
     * first getInstance call.
     */
    private EncodeConfigManager() {
        EncodeConfigModule.getInstance().setCallback(this);
    }

    /**
     * Picks the first entry of the main or extra stream array. Both copies stay null until an id-0
     * update arrives while a listener is set, and calling this before then throws
     * NullPointerException.
     */
    private CFG_VIDEO_FORMAT getVideoFormat(boolean isMainStream, CFG_ENCODE_INFO encodeInfo) {
        return isMainStream ? encodeInfo.stuMainStream[0].stuVideoFormat : encodeInfo.stuExtraStream[0].stuVideoFormat;
    }

    /**
     * Synchronized so that two first calls on different threads still create only one instance.
     */
    public static synchronized EncodeConfigManager getInstance() {
        if (instance == null) {
            instance = new EncodeConfigManager();
        }

        return instance;
    }

    @Override
    public void onSelected(int selectedId) {
        if (listener != null) {
            listener.onSelected(selectedId);
        }
    }

    @Override
    public void onUpdated(int selectedId, CFG_ENCODE_INFO encodeInfo, EncodeCapability playCallback, EncodeFormat streamCallback) {
        if (listener != null) {
            // Example: onUpdated(0, cfg, cap, fmt) leaves both copies equal to cfg; setFrameRate
            // then changes the extra copy; a later onUpdated(1, ...) copies the extra copy into
            // main, so the listener sees the new frame rate together with cap and fmt from the
            // id-0 update.
            if (selectedId == 0) {
                mainEncodeInfo = NetSdkCopyUtil.copy(encodeInfo);
                extraEncodeInfo = NetSdkCopyUtil.copy(encodeInfo);
                this.playCallback = playCallback;
                this.streamCallback = streamCallback;
            } else {
                // The encodeInfo, capability and format passed in are ignored on this path.
                mainEncodeInfo = NetSdkCopyUtil.copy(extraEncodeInfo);
            }
            // The listener always gets the capability and format stored by the last id-0 update.
            listener.onUpdated(selectedId, mainEncodeInfo, this.playCallback, this.streamCallback);
        }
    }

    @Override
    public void onUpdated(int selectedId, CFG_ENCODE_INFO encodeInfo, EncodeCapability playCallback, EncodeFormat streamCallback, ArrayList<String> exData) {
        if (listener != null) {
            if (selectedId == 0) {
                mainEncodeInfo = NetSdkCopyUtil.copy(encodeInfo);
                extraEncodeInfo = NetSdkCopyUtil.copy(encodeInfo);
                this.playCallback = playCallback;
                this.streamCallback = streamCallback;
            } else {
                mainEncodeInfo = NetSdkCopyUtil.copy(extraEncodeInfo);
            }
            // Same caching as the other overload; exData goes to the listener unchanged.
            listener.onUpdated(selectedId, mainEncodeInfo, this.playCallback, this.streamCallback, exData);
        }
    }

    public void refresh(DeviceInfo deviceInfo, int channelNo) {
        EncodeConfigModule.getInstance().queryEncodeConfig(deviceInfo, channelNo);
    }

    public void save(DeviceInfo deviceInfo, int channelNo, CFG_ENCODE_INFO encodeInfo) {
        EncodeConfigModule.getInstance().saveEncodeConfig(deviceInfo, channelNo, encodeInfo);
    }

    /**
     * Changes the extra copy in place and sends all of it; mainEncodeInfo keeps the old frame rate
     * until the next nonzero update.
     */
    public void setFrameRate(DeviceInfo deviceInfo, int channelNo, boolean isMainStream, int frameRate) {
        CFG_VIDEO_FORMAT videoFormat = getVideoFormat(isMainStream, extraEncodeInfo);
        videoFormat.nFrameRate = frameRate;
        EncodeConfigModule.getInstance().applyEncodeConfig(deviceInfo, channelNo, extraEncodeInfo);
    }

    public void setResolution(DeviceInfo deviceInfo, int channelNo, boolean isMainStream, String resolution) {
        CFG_VIDEO_FORMAT videoFormat = getVideoFormat(isMainStream, extraEncodeInfo);
        // The resolution string becomes a width and height pair: entry 0 is the width, entry 1 the
        // height.
        int[] wh = ResolutionUtil.getResolutionSize(resolution);
        videoFormat.nWidth = wh[0];
        videoFormat.nHeight = wh[1];
        EncodeConfigModule.getInstance().applyEncodeConfig(deviceInfo, channelNo, extraEncodeInfo);
    }

    /**
     * Only one listener is kept; setting null stops both the relaying and the caching of updates.
     */
    public void setListener(EncodeConfigListener listener) {
        this.listener = listener;
    }

    /**
     * Only changes the two cached copies and sends nothing. The new bit rate goes out with the
     * next setFrameRate or setResolution call, since those send the extra copy.
     */
    public void setBitRate(boolean isMainStream, int bitRate) {
        CFG_VIDEO_FORMAT afterMain = getVideoFormat(isMainStream, mainEncodeInfo);
        CFG_VIDEO_FORMAT afterExtra = getVideoFormat(isMainStream, extraEncodeInfo);
        afterMain.nBitRate = bitRate;
        afterExtra.nBitRate = bitRate;
    }

    @Override
    public void onError(int selectedId) {
        if (listener != null) {
            listener.onError(selectedId);
        }
    }

    public interface EncodeConfigListener {
        void onSelected(int selectedId);

        void onUpdated(int selectedId, CFG_ENCODE_INFO encodeInfo, EncodeCapability playCallback, EncodeFormat streamCallback);

        void onUpdated(int selectedId, CFG_ENCODE_INFO encodeInfo, EncodeCapability playCallback, EncodeFormat streamCallback, ArrayList<String> exData);

        void onError(int selectedId);
    }
}
