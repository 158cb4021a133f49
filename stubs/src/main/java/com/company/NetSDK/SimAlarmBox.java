// Part of the device SDK stand-in (com.company.NetSDK): what a simulated alarm box holds beyond
// the configs every device has - its wireless parts (detectors, sirens, remote controls, locks)
// and wired zones on its alarm inputs, from the settings file, and the scenes it arms.
package com.company.NetSDK;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

final class SimAlarmBox {
    /** Alarm box device type (byDevType) and the part type of a wired zone. */
    static final int DEV_TYPE = 46, ZONE = 9;
    /** emOnlineState and emPowerState values of NET_WIRELESS_DEVICE_INFO. */
    static final int OFFLINE = 1, ONLINE = 2, POWER_NORMAL = 1, POWER_LOW = 2;
    /** Scene names of the CommGlobal config, in the order the box keeps its scenes. */
    static final int SCENE_HOME = 2, SCENE_OUTSIDE = 1, SCENE_CUSTOM = 8;
    /** The arming call's scene mode for the custom scene (home and outside have the same codes). */
    static final int ARM_CUSTOM = 6;

    /** A wireless part paired with the box, on one of its alarm inputs. */
    static final class Part {
        int channel, type;
        String serial;
        boolean online, lowPower;
        /** Registered users of a smart lock: {user id, key type}. */
        final List<String[]> keys = new ArrayList<>();
    }

    private static final Map<SimDevice, List<Part>> parts = new IdentityHashMap<>();
    private static final Map<SimDevice, List<Integer>> zones = new IdentityHashMap<>();

    private SimAlarmBox() {
    }

    /**
     * Reads "KEY.part.N=channel type serial online power" (online 1/0, power 1 normal/0 low),
     * "KEY.part.N.keys=user:type,..." for a lock and "KEY.zones=channel,..." for the wired zones.
     */
    static synchronized void read(SimDevice d, Properties p, String key) {
        List<Part> list = new ArrayList<>();
        for (int i = 1; p.getProperty(key + ".part." + i) != null; i++) {
            String[] f = p.getProperty(key + ".part." + i).trim().split("\\s+");
            Part part = new Part();
            part.channel = Integer.parseInt(f[0]);
            part.type = Integer.parseInt(f[1]);
            part.serial = f[2];
            part.online = f.length < 4 || !"0".equals(f[3]);
            part.lowPower = f.length >= 5 && "0".equals(f[4]);
            for (String k : p.getProperty(key + ".part." + i + ".keys", "").split(",")) {
                if (k.contains(":")) part.keys.add(k.trim().split(":"));
            }
            list.add(part);
        }
        List<Integer> wired = new ArrayList<>();
        for (String z : p.getProperty(key + ".zones", "").split(",")) {
            if (!z.trim().isEmpty()) wired.add(Integer.parseInt(z.trim()));
        }
        parts.put(d, list);
        zones.put(d, wired);
    }

    private static synchronized Part part(SimDevice d, int channel) {
        for (Part part : parts.get(d)) if (part.channel == channel) return part;
        return null;
    }

    /**
     * What an alarm box reports for a config nobody has set yet: an alarm input carries the type of
     * the part on it (a wired zone, or disabled when free); CommGlobal is disarmed at home with the home,
     * outside and custom scenes, home and outside arming every input in use.
     */
    static synchronized void fill(SimDevice d, String command, int channel, Object out) {
        if (d.devType != DEV_TYPE) return;
        if ("Alarm".equals(command) && out instanceof CFG_ALARMIN_INFO) {
            CFG_ALARMIN_INFO info = (CFG_ALARMIN_INFO) out;
            Part part = part(d, channel);
            info.nChannelID = channel;
            boolean zone = zones.get(d).contains(channel);
            info.nAlarmType = part != null ? part.type : zone ? ZONE : 0;
            info.bEnable = part != null || zone;
        } else if ("CommGlobal".equals(command) && out instanceof CFG_COMMGLOBAL_INFO) {
            CFG_COMMGLOBAL_INFO info = (CFG_COMMGLOBAL_INFO) out;
            List<Integer> inUse = new ArrayList<>(zones.get(d));
            for (Part part : parts.get(d)) inUse.add(part.channel);
            info.bEnable = false;
            info.emCurrentScene = SCENE_HOME;
            info.stuScense = new CFG_SCENE_INFO[]{scene(SCENE_HOME, inUse), scene(SCENE_OUTSIDE, inUse),
                    scene(SCENE_CUSTOM, new ArrayList<Integer>())};
        }
    }

    private static CFG_SCENE_INFO scene(int name, List<Integer> channels) {
        CFG_SCENE_INFO scene = new CFG_SCENE_INFO();
        scene.emName = name;
        for (int channel : channels) scene.pnAlarmInChannels[scene.nAlarmInChannelsCount++] = channel;
        return scene;
    }

    /** A CommGlobal read returns as many channels per scene as the last write gave. */
    static void returned(Object out) {
        if (out instanceof CFG_COMMGLOBAL_INFO && ((CFG_COMMGLOBAL_INFO) out).stuScense != null) {
            for (CFG_SCENE_INFO scene : ((CFG_COMMGLOBAL_INFO) out).stuScense) {
                scene.nRetAlarmInChannelsCount = scene.nAlarmInChannelsCount;
            }
        }
    }

    /** The CommGlobal scene that an arming call's scene mode selects. */
    static int sceneOf(int armSceneMode) {
        return armSceneMode == ARM_CUSTOM ? SCENE_CUSTOM : armSceneMode;
    }

    static synchronized boolean wirelessDevices(SimDevice d, NET_OUT_WIRELESS_DEVICE_LIST out) {
        if (d.devType != DEV_TYPE) return false;
        out.nRetCount = 0;
        for (Part part : parts.get(d)) {
            if (out.nRetCount == out.stuDevices.length) break;
            NET_WIRELESS_DEVICE_INFO info = new NET_WIRELESS_DEVICE_INFO();
            info.szSerialNumber = part.serial.getBytes();
            info.nAlarmInChannel = part.channel;
            info.emOnlineState = part.online ? ONLINE : OFFLINE;
            info.emPowerState = part.lowPower ? POWER_LOW : POWER_NORMAL;
            out.stuDevices[out.nRetCount++] = info;
        }
        return true;
    }

    /** Unpairs the wireless part; false when the box has no part with that serial. */
    static synchronized boolean remove(SimDevice d, String serial) {
        if (d.devType != DEV_TYPE) return false;
        for (Part part : parts.get(d)) {
            if (part.serial.equals(serial)) {
                parts.get(d).remove(part);
                d.configs.remove("Alarm#" + part.channel);
                return true;
            }
        }
        return false;
    }

    /** The users registered on the smart lock with that serial; false when it is no lock of the box. */
    static synchronized boolean lockUsers(SimDevice d, String serial, NET_OUT_GET_SMART_LOCK_REGISTER_INFO out) {
        if (d.devType != DEV_TYPE) return false;
        for (Part part : parts.get(d)) {
            if (part.serial.equals(serial) && part.type == 8) {
                out.nRetCount = 0;
                for (String[] key : part.keys) {
                    if (out.nRetCount == out.stuRegisterInfo.length) break;
                    NET_SMART_LOCK_REGISTER_INFO user = new NET_SMART_LOCK_REGISTER_INFO();
                    user.szUserID = key[0];
                    user.emType = Integer.parseInt(key[1]);
                    out.stuRegisterInfo[out.nRetCount++] = user;
                }
                return true;
            }
        }
        return false;
    }
}
