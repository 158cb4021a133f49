package com.mm.android.direct.commonmodule.utility;

import android.content.Context;

import com.mm.android.direct.indonesiaacepadLite.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Device channel bit masks (32 channels per int, 0-based) and the alarm type names of pushes.
 */
public class ChannelMaskUtils {
    private static final Map<String, Integer> TYPE_NAMES = new HashMap<>();

    static {
        TYPE_NAMES.put("VideoMotion", R.string.push_type_vedio_motion);
        TYPE_NAMES.put("FaceDetection", R.string.push_type_face_detection);
        TYPE_NAMES.put("CrossRegionDetection", R.string.push_type_crossregion_detection);
        TYPE_NAMES.put("LeftDetection", R.string.push_type_left_detection);
        TYPE_NAMES.put("TakenAwayDetection", R.string.push_type_takenaway_detection);
        TYPE_NAMES.put("SceneChange", R.string.push_type_scenechange);
        TYPE_NAMES.put("AlarmLocal", R.string.push_type_alarmbox_invade);
        TYPE_NAMES.put("VideoBlind", R.string.push_type_video_blind);
        TYPE_NAMES.put("VideoLoss", R.string.push_type_video_loss);
        TYPE_NAMES.put("CrossLineDetection", R.string.push_type_crossline_detection);
        TYPE_NAMES.put("StorageFailure", R.string.push_type_disk_alarm);
        TYPE_NAMES.put("StorageNotExist", R.string.push_type_disk_alarm);
        TYPE_NAMES.put("StorageLowSpace", R.string.push_type_disk_alarm);
    }

    public static int[] maskToChannels(int[] mask) {
        List<Integer> channels = new ArrayList<>();
        for (int i = 0; mask != null && i < mask.length; i++) {
            for (int bit = 0; bit < 32; bit++) {
                if ((mask[i] & (1 << bit)) != 0) {
                    channels.add(i * 32 + bit);
                }
            }
        }
        int[] result = new int[channels.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = channels.get(i);
        }
        return result;
    }

    /** A mask as long as the old one with only the given channels set. */
    public static int[] channelsToMask(int[] channels, int[] oldMask) {
        int[] mask = new int[oldMask.length];
        for (int channel : channels) {
            if (channel / 32 < mask.length) {
                mask[channel / 32] |= 1 << (channel % 32);
            }
        }
        return mask;
    }

    /** The 8 bits of a status byte, most significant first: the last entry is bit 0. */
    public static byte[] toBitArray(byte value) {
        byte[] bits = new byte[8];
        for (int i = 0; i < 8; i++) {
            bits[7 - i] = (byte) ((value >> i) & 1);
        }
        return bits;
    }

    /** The display name of an alarm event code; an unknown code is shown as it is. */
    public static String getAlarmTypeName(Context context, String type) {
        Integer res = TYPE_NAMES.get(type);
        return res == null ? type : context.getString(res);
    }

    /** "1,3" (0-based channels) gives " (CH2, CH4)". */
    public static String getChannelMaskText(Context context, String channelMask) {
        StringBuilder sb = new StringBuilder();
        for (String channel : channelMask.split(",")) {
            if (channel.trim().matches("\\d+")) {
                sb.append(sb.length() == 0 ? "" : ", ")
                        .append(context.getString(R.string.push_channel_format, Integer.parseInt(channel.trim()) + 1));
            }
        }
        return sb.length() == 0 ? "" : " (" + sb + ")";
    }
}
