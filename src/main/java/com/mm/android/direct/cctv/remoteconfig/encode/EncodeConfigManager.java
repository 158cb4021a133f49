package com.mm.android.direct.cctv.remoteconfig.encode;

import com.company.NetSDK.AV_CFG_ChannelName;
import com.company.NetSDK.CFG_ENCODE_INFO;
import com.company.NetSDK.CFG_VIDEO_FORMAT;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_IN_ENCODE_CFG_CAPS;
import com.company.NetSDK.NET_OUT_ENCODE_CFG_CAPS;
import com.company.NetSDK.NET_STREAM_CFG_CAPS;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.commonmodule.config.ConfigTask;
import com.mm.buss.config.DeviceConfigIo;
import com.mm.buss.remote.encode.EncodeNames;
import com.mm.buss.remote.encode.ResolutionUtil;
import com.mm.data.ChannelManager;
import com.mm.data.DeviceInfo;
import com.mm.encode.EncodeCapability;
import com.mm.encode.EncodeFormat;
import com.mm.model.ChannelEncodeOptions;
import com.mm.model.EncodeAbility;
import com.mm.model.EncodeStreamAbility;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The encode config of one device channel while it is edited: the config read from the device,
 * and what each stream may be set to (its ability, from the device's capabilities for the config
 * as it stands). Only stream 0 of the main and extra streams is edited. A change of encode mode,
 * resolution or frame rate asks the device again what the stream may be set to and keeps the
 * config within it: a size the stream does not offer becomes the first one offered, the frame
 * rate is kept within 1 and the maximum, and the bit rate within the range of the size. The
 * config reaches the device only on saveChannelConfig. Answers go to the registered callbacks on
 * the main thread.
 */
public class EncodeConfigManager {
    /** SDK caps type: the encode capabilities of a channel. */
    private static final int NET_ENCODE_CFG_CAPS = 1;
    private static final int COMPRESSION_H264 = 7;

    /**
     * The remote config list is told of the first read (onGetEncodeConfigWithChannelNames) and of
     * saves (onEncodeConfigSaved); the channel config page of the same read
     * (onEncodeConfigListLoaded), of reloads (onEncodeConfigLoaded) and saves (onSaveConfigResult).
     */
    public interface EncodeConfigCallback {
        default void onGetEncodeConfig(int errorID, CFG_ENCODE_INFO info, EncodeCapability capability,
                                       EncodeFormat format) {
        }

        default void onGetEncodeConfigWithChannelNames(int errorID, CFG_ENCODE_INFO info, EncodeCapability capability,
                                                       EncodeFormat format, ArrayList<String> channelNames) {
        }

        default void onEncodeConfigListLoaded(int result, CFG_ENCODE_INFO info, EncodeAbility ability,
                                              ChannelEncodeOptions options, ArrayList<String> channelNames) {
        }

        default void onEncodeConfigLoaded(int result, CFG_ENCODE_INFO info, EncodeAbility ability,
                                          ChannelEncodeOptions options) {
        }

        default void onSaveConfigResult(int result) {
        }

        default void onEncodeConfigSaved(int result) {
        }

        default void onConfigResult(int result) {
        }
    }

    private static EncodeConfigManager instance;
    private final List<EncodeConfigCallback> callbacks = new ArrayList<>();
    private CFG_ENCODE_INFO encodeInfo;
    private EncodeAbility encodeAbility;

    public static synchronized EncodeConfigManager getInstance() {
        if (instance == null) {
            instance = new EncodeConfigManager();
        }
        return instance;
    }

    public void addCallback(EncodeConfigCallback callback) {
        callbacks.retainAll(liveCallbacks());
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    private List<EncodeConfigCallback> liveCallbacks() {
        List<EncodeConfigCallback> live = new ArrayList<>();
        for (EncodeConfigCallback c : callbacks) {
            if (DeviceConfigIo.isLive(c)) {
                live.add(c);
            }
        }
        return live;
    }

    /** The config last read; edits through this manager change this object. */
    public CFG_ENCODE_INFO getEncodeInfo() {
        return encodeInfo;
    }

    public EncodeAbility getEncodeAbility() {
        return encodeAbility;
    }

    /** Forgets the config being edited. */
    public void release() {
        encodeInfo = null;
        encodeAbility = null;
    }

    /** Reads the channel's config and abilities, and the names of all the device's channels. */
    public void requestEncode(final DeviceInfo device, final int channel) {
        final CFG_ENCODE_INFO info = new CFG_ENCODE_INFO();
        final NET_OUT_ENCODE_CFG_CAPS caps = new NET_OUT_ENCODE_CFG_CAPS();
        final ArrayList<String> names = new ArrayList<>();
        new ConfigTask(device) {
            @Override
            protected boolean onDevice(LoginHandle handle) {
                if (!INetSDK.GetNewDevConfig(handle.handle, DeviceConfigIo.ENCODE, channel, info, null, 5000)
                        || !queryCaps(handle, channel, info, caps)) {
                    return false;
                }
                List<String> local = ChannelManager.getInstance().getChannelNames(device.getDeviceId());
                int count = handle.channelNumber > 0 ? handle.channelNumber : local.size();
                for (int i = 0; i < count; i++) {
                    AV_CFG_ChannelName title = new AV_CFG_ChannelName();
                    if (!INetSDK.GetNewDevConfig(handle.handle, DeviceConfigIo.CHANNEL_TITLE, i, title, null, 5000)) {
                        return false;
                    }
                    String name = text(title.szName);
                    names.add(!name.isEmpty() || i >= local.size() ? name : local.get(i));
                }
                return true;
            }

            @Override
            protected void onResult(int result, LoginHandle handle) {
                if (result == 0) {
                    keep(info, caps);
                }
                for (EncodeConfigCallback c : liveCallbacks()) {
                    c.onGetEncodeConfigWithChannelNames(result, encodeInfo, new EncodeCapability(), new EncodeFormat(),
                            names);
                    c.onEncodeConfigListLoaded(result, encodeInfo, encodeAbility, new ChannelEncodeOptions(), names);
                }
            }
        }.execute();
    }

    /** Reads another channel's config and abilities in place of the one being edited. */
    public void selectChannel(DeviceInfo device, final int channel) {
        final CFG_ENCODE_INFO info = new CFG_ENCODE_INFO();
        final NET_OUT_ENCODE_CFG_CAPS caps = new NET_OUT_ENCODE_CFG_CAPS();
        new ConfigTask(device) {
            @Override
            protected boolean onDevice(LoginHandle handle) {
                return INetSDK.GetNewDevConfig(handle.handle, DeviceConfigIo.ENCODE, channel, info, null, 5000)
                        && queryCaps(handle, channel, info, caps);
            }

            @Override
            protected void onResult(int result, LoginHandle handle) {
                if (result == 0) {
                    keep(info, caps);
                }
                notifyLoaded(result);
            }
        }.execute();
    }

    /** Mode names as in the abilities: a compression name, or an H.264 profile name. */
    public void setEncodeMode(DeviceInfo device, int channel, boolean mainStream, String mode) {
        CFG_VIDEO_FORMAT format = format(mainStream);
        if (format == null) {
            return;
        }
        int profile = indexOf(EncodeNames.PROFILE_NAMES, mode);
        if (profile >= 0) {
            format.emCompression = COMPRESSION_H264;
            format.abProfile = true;
            format.emProfile = profile + 1;
        } else if (indexOf(EncodeNames.COMPRESSION_NAMES, mode) >= 0) {
            format.emCompression = indexOf(EncodeNames.COMPRESSION_NAMES, mode);
        }
        reloadAbility(device, channel);
    }

    /** A resolution name as in the abilities, for example "720P". */
    public void setResolution(DeviceInfo device, int channel, boolean mainStream, String resolution) {
        CFG_VIDEO_FORMAT format = format(mainStream);
        int[] size = ResolutionUtil.getResolutionSize(resolution);
        if (format == null) {
            return;
        }
        if (size != null) {
            format.nWidth = size[0];
            format.nHeight = size[1];
        }
        reloadAbility(device, channel);
    }

    public void setFrameRate(DeviceInfo device, int channel, boolean mainStream, int frameRate) {
        CFG_VIDEO_FORMAT format = format(mainStream);
        if (format == null) {
            return;
        }
        format.nFrameRate = frameRate;
        reloadAbility(device, channel);
    }

    /** Index into the bit rate control names: 0 constant, 1 variable. */
    public void setBitRateControl(boolean mainStream, int index) {
        CFG_VIDEO_FORMAT format = format(mainStream);
        if (format != null) {
            format.emBitRateControl = index;
        }
    }

    /** Index into the image quality names; the SDK counts qualities from 1. */
    public void setQuality(boolean mainStream, int index) {
        CFG_VIDEO_FORMAT format = format(mainStream);
        if (format != null) {
            format.emImageQuality = index + 1;
        }
    }

    public void setBitRate(boolean mainStream, int bitRate) {
        CFG_VIDEO_FORMAT format = format(mainStream);
        if (format != null) {
            format.nBitRate = bitRate;
        }
    }

    public void setVideoEnable(boolean mainStream, boolean enable) {
        if (encodeInfo != null) {
            (mainStream ? encodeInfo.stuMainStream : encodeInfo.stuExtraStream)[0].bVideoEnable = enable;
        }
    }

    public void setAudioEnable(boolean mainStream, boolean enable) {
        if (encodeInfo != null) {
            (mainStream ? encodeInfo.stuMainStream : encodeInfo.stuExtraStream)[0].bAudioEnable = enable;
        }
    }

    /** Stores the config and the channel's name on the device. */
    public void saveChannelConfig(DeviceInfo device, final int channel, final String name, final CFG_ENCODE_INFO info) {
        new ConfigTask(device) {
            @Override
            protected boolean onDevice(LoginHandle handle) {
                AV_CFG_ChannelName title = new AV_CFG_ChannelName();
                byte[] b = name.getBytes(StandardCharsets.UTF_8);
                System.arraycopy(b, 0, title.szName, 0, Math.min(b.length, title.szName.length - 1));
                return INetSDK.SetNewDevConfig(handle.handle, DeviceConfigIo.ENCODE, channel, info, null, null, 5000)
                        && INetSDK.SetNewDevConfig(handle.handle, DeviceConfigIo.CHANNEL_TITLE, channel, title, null,
                        null, 5000);
            }

            @Override
            protected void onResult(int result, LoginHandle handle) {
                for (EncodeConfigCallback c : liveCallbacks()) {
                    c.onSaveConfigResult(result);
                    c.onEncodeConfigSaved(result);
                }
            }
        }.execute();
    }

    private CFG_VIDEO_FORMAT format(boolean mainStream) {
        if (encodeInfo == null) {
            return null;
        }
        return (mainStream ? encodeInfo.stuMainStream : encodeInfo.stuExtraStream)[0].stuVideoFormat;
    }

    /** Asks the device what the streams may be set to for the config as edited. */
    private void reloadAbility(DeviceInfo device, final int channel) {
        final CFG_ENCODE_INFO info = encodeInfo;
        final NET_OUT_ENCODE_CFG_CAPS caps = new NET_OUT_ENCODE_CFG_CAPS();
        new ConfigTask(device) {
            @Override
            protected boolean onDevice(LoginHandle handle) {
                return queryCaps(handle, channel, info, caps);
            }

            @Override
            protected void onResult(int result, LoginHandle handle) {
                if (result == 0 && info == encodeInfo) {
                    keep(info, caps);
                }
                notifyLoaded(result);
            }
        }.execute();
    }

    public static boolean queryCaps(LoginHandle handle, int channel, CFG_ENCODE_INFO info, NET_OUT_ENCODE_CFG_CAPS caps) {
        NET_IN_ENCODE_CFG_CAPS in = new NET_IN_ENCODE_CFG_CAPS();
        in.nChannelId = channel;
        in.stuEncode = info;
        return INetSDK.GetDevCaps(handle.handle, NET_ENCODE_CFG_CAPS, in, caps, 5000);
    }

    private void notifyLoaded(int result) {
        for (EncodeConfigCallback c : liveCallbacks()) {
            c.onEncodeConfigLoaded(result, encodeInfo, encodeAbility, new ChannelEncodeOptions());
        }
    }

    /** Takes info as the config being edited, within the abilities the caps give. */
    private void keep(CFG_ENCODE_INFO info, NET_OUT_ENCODE_CFG_CAPS caps) {
        EncodeAbility ability = new EncodeAbility();
        ability.mainStreamAbilities = new EncodeStreamAbility[]{toAbility(caps.stuMainFormatCaps)};
        ability.extraStreamAbilities = new EncodeStreamAbility[]{toAbility(caps.stuExtraFormatCaps)};
        keepWithin(info.stuMainStream[0].stuVideoFormat, ability.mainStreamAbilities[0]);
        keepWithin(info.stuExtraStream[0].stuVideoFormat, ability.extraStreamAbilities[0]);
        encodeInfo = info;
        encodeAbility = ability;
    }

    /** The stream ability the caps describe; H.264 is offered as one mode per profile. */
    public static EncodeStreamAbility toAbility(NET_STREAM_CFG_CAPS caps) {
        EncodeStreamAbility ability = new EncodeStreamAbility();
        for (int c = 0; c < EncodeNames.COMPRESSION_NAMES.length; c++) {
            if ((caps.dwEncodeModeMask & (1 << c)) == 0) {
                continue;
            }
            if (c == COMPRESSION_H264 && caps.nH264ProfileRankNum > 0) {
                for (int i = 0; i < caps.nH264ProfileRankNum; i++) {
                    int profile = caps.bH264ProfileRank[i];
                    if (profile >= 1 && profile <= EncodeNames.PROFILE_NAMES.length) {
                        ability.encodeModes.add(EncodeNames.PROFILE_NAMES[profile - 1]);
                    }
                }
            } else {
                ability.encodeModes.add(EncodeNames.COMPRESSION_NAMES[c]);
            }
        }
        for (int i = 0; i < caps.nResolutionTypeNum; i++) {
            ability.resolutions.add(ResolutionUtil.getResolutionName(caps.stuResolutionTypes[i].snWidth,
                    caps.stuResolutionTypes[i].snHight));
        }
        ability.maxFrameRate = caps.nFPSMax;
        ability.minBitRate = caps.nMinBitRateOptions;
        ability.maxBitRate = caps.nMaxBitRateOptions;
        return ability;
    }

    /** Moves the size, frame rate and bit rate of a stream into what its ability offers. */
    public static void keepWithin(CFG_VIDEO_FORMAT format, EncodeStreamAbility ability) {
        String size = ResolutionUtil.getResolutionName(format.nWidth, format.nHeight);
        if (!ability.resolutions.isEmpty() && !ability.resolutions.contains(size)) {
            int[] first = ResolutionUtil.getResolutionSize(ability.resolutions.get(0));
            format.nWidth = first[0];
            format.nHeight = first[1];
        }
        if (ability.maxFrameRate > 0 && format.nFrameRate > ability.maxFrameRate) {
            format.nFrameRate = ability.maxFrameRate;
        }
        if (format.nFrameRate < 1) {
            format.nFrameRate = 1;
        }
        if (ability.maxBitRate > 0) {
            format.nBitRate = Math.max(ability.minBitRate, Math.min(ability.maxBitRate, format.nBitRate));
        }
    }

    private static int indexOf(String[] names, String name) {
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(name)) {
                return i;
            }
        }
        return -1;
    }

    private static String text(byte[] b) {
        int n = 0;
        while (n < b.length && b[n] != 0) {
            n++;
        }
        return new String(b, 0, n, StandardCharsets.UTF_8).trim();
    }
}
