package com.mm.android.direct.alarm.boxmanager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.company.NetSDK.CFG_ALARMIN_INFO;
import com.company.NetSDK.CFG_COMMGLOBAL_INFO;
import com.company.NetSDK.CFG_SCENE_INFO;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_OUT_WIRELESS_DEVICE_LIST;
import com.company.NetSDK.NET_WIRELESS_DEVICE_INFO;
import com.mm.Component.Login.LoginHandle;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.data.AlarmBoxSource;
import com.mm.data.AlarmItem;
import com.mm.data.DeviceInfo;
import com.mm.data.DeviceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Helpers of the alarm boxes (local devices of strategy 2): the events a box pushes, its parts
 * read from the box, the boxes of the device table and the serial in a scanned box label.
 */
public class AlarmBoxManager {
    /** The alarm input config of the box, one per input channel. */
    private static final String ALARM_IN = "Alarm";
    private static final List<AlarmBoxSource> boxes = new ArrayList<AlarmBoxSource>();
    /** The last CommGlobal config read from each box, by the box's address. */
    private static final Map<String, CFG_COMMGLOBAL_INFO> commGlobals = new HashMap<String, CFG_COMMGLOBAL_INFO>();

    /**
     * The scenes a box arms: scene is the name of the scene in the box's CommGlobal config, bit
     * the flag of the scene in a part's mode (the scenes the part is armed in).
     */
    public enum SceneMode {
        HOME(2, 1), OUTSIDE(1, 2), CUSTOM(8, 4);

        public final int scene;
        public final int bit;

        SceneMode(int scene, int bit) {
            this.scene = scene;
            this.bit = bit;
        }
    }

    /** The events a box pushes to the phone; an empty channel list stands for every channel. */
    public static HashMap<String, ArrayList<Integer>> getPushTags() {
        HashMap<String, ArrayList<Integer>> tags = new HashMap<String, ArrayList<Integer>>();
        tags.put("AlarmLocal", new ArrayList<Integer>());
        tags.put("ArmModeChange", new ArrayList<Integer>());
        tags.put("BatteryLowPower", new ArrayList<Integer>());
        return tags;
    }

    /**
     * The parts of the logged-in box: one per alarm input the login reported, read from the box's
     * alarm input config. A part is named after its input and carries the box's serial (its
     * address field) and id. Null when the login failed or the box refused a read.
     */
    public static ArrayList<AlarmItem> buildAlarmItems(Context context, LoginHandle handle, AlarmBoxSource box) {
        if (handle == null || handle.handle == 0 || box == null) {
            return null;
        }
        ArrayList<AlarmItem> parts = new ArrayList<AlarmItem>();
        for (int channel = 0; channel < handle.alarmInNumber; channel++) {
            CFG_ALARMIN_INFO info = new CFG_ALARMIN_INFO();
            info.nChannelID = channel;
            if (!INetSDK.GetNewDevConfig(handle.handle, ALARM_IN, channel, info, null, 5000)) {
                return null;
            }
            AlarmItem part = new AlarmItem();
            part.setName(String.format(Locale.US, "%s %d", context.getString(R.string.alarmbox_part_name), channel + 1));
            part.setSerialNumber(String.format(Locale.US, "%s_%d", box.getIp(), channel + 1));
            part.setDeviceSn(box.getIp());
            part.setDeviceId(box.getDeviceId());
            part.setAlarmChannel(channel);
            part.setType(info.nAlarmType);
            part.setEnabled(info.bEnable);
            part.setAlarmEnable(info.stuEventHandler.bAlarmBellEn);
            part.setChecked(true);
            parts.add(part);
        }
        applyWirelessSerials(handle.handle, parts);
        return parts;
    }

    /**
     * A part with a wireless device on its alarm input takes that device's serial, which the
     * box's wireless list reports it by; each part's id is its serial.
     */
    private static void applyWirelessSerials(long handle, List<AlarmItem> parts) {
        NET_OUT_WIRELESS_DEVICE_LIST wireless = new NET_OUT_WIRELESS_DEVICE_LIST();
        if (INetSDK.GetWirelessDevices(handle, wireless, 5000)) {
            for (int i = 0; i < wireless.nRetCount; i++) {
                NET_WIRELESS_DEVICE_INFO device = wireless.stuDevices[i];
                for (AlarmItem part : parts) {
                    if (part.getAlarmChannel() == device.nAlarmInChannel) {
                        part.setSerialNumber(new String(device.szSerialNumber).trim());
                    }
                }
            }
        }
        for (AlarmItem part : parts) {
            part.setId(part.getSerialNumber());
        }
    }

    /** Keeps the CommGlobal config just read from the box, for the scene checks below. */
    public static void saveCommGlobalInfo(CFG_COMMGLOBAL_INFO info, AlarmBoxSource box) {
        synchronized (commGlobals) {
            commGlobals.put(box.getIp(), info);
        }
    }

    /** Whether the scene of the part's box arms the part's alarm input, by the config last read. */
    public static boolean isPartInScene(SceneMode mode, AlarmItem part) {
        CFG_COMMGLOBAL_INFO info;
        synchronized (commGlobals) {
            info = commGlobals.get(part.getDeviceSn());
        }
        if (info == null || info.stuScense == null) {
            return false;
        }
        for (CFG_SCENE_INFO scene : info.stuScense) {
            if (scene.emName == mode.scene) {
                for (int i = 0; i < scene.nRetAlarmInChannelsCount; i++) {
                    if (scene.pnAlarmInChannels[i] == part.getAlarmChannel()) {
                        return true;
                    }
                }
                return false;
            }
        }
        return false;
    }

    /** Whether a part's mode (null when unknown) includes the scene. */
    public static boolean isInMode(SceneMode mode, Integer partMode) {
        return partMode != null && (partMode & mode.bit) != 0;
    }

    /**
     * Sets each part's mode: the scenes whose channels hold its alarm input in the box's config
     * last read, else the mode saved here before (home and outside when none was).
     */
    public static void loadPartModes(SharedPreferences preferences, AlarmBoxSource box) {
        boolean read;
        synchronized (commGlobals) {
            read = commGlobals.containsKey(box.getIp());
        }
        for (AlarmItem part : box.getParts()) {
            int mode = 0;
            if (read) {
                for (SceneMode scene : SceneMode.values()) {
                    if (isPartInScene(scene, part)) {
                        mode |= scene.bit;
                    }
                }
            } else {
                mode = preferences.getInt(modeKey(box, part), SceneMode.HOME.bit | SceneMode.OUTSIDE.bit);
            }
            part.setMode(mode);
        }
    }

    /** Saves each part's mode, after the box took them. */
    public static void savePartModes(SharedPreferences preferences, AlarmBoxSource box) {
        SharedPreferences.Editor editor = preferences.edit();
        for (AlarmItem part : box.getParts()) {
            editor.putInt(modeKey(box, part), part.getMode());
        }
        editor.apply();
    }

    private static String modeKey(AlarmBoxSource box, AlarmItem part) {
        return "alarmbox_part_mode_" + box.getIp() + "_" + part.getId();
    }

    /** Reads the alarm boxes of the device table again, after one was added or changed. */
    public static void refreshAlarmBoxes(Context context) {
        synchronized (boxes) {
            boxes.clear();
            for (DeviceInfo device : DeviceManager.getInstance().getDevicesByType(2)) {
                if (device instanceof AlarmBoxSource) {
                    boxes.add((AlarmBoxSource) device);
                }
            }
        }
    }

    /**
     * The serial in a scanned box label: the value of its "SN:" field when it has one (fields end
     * at ',', ';', '}' or a line end), else the whole text; trimmed and upper case.
     */
    public static String parseSerial(String scanResult) {
        if (TextUtils.isEmpty(scanResult)) {
            return "";
        }
        String text = scanResult.trim();
        int at = text.toUpperCase(Locale.US).indexOf("SN:");
        if (at >= 0) {
            text = text.substring(at + 3);
            for (String end : new String[]{",", ";", "}", "\n", "\r"}) {
                int cut = text.indexOf(end);
                if (cut >= 0) {
                    text = text.substring(0, cut);
                }
            }
            text = text.replace("\"", "");
        }
        return text.trim().toUpperCase(Locale.US);
    }
}
