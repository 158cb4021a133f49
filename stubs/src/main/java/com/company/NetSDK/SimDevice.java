// Stand-in part of the device SDK: one simulated device with its users, configs and records.
package com.company.NetSDK;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

// Part of the device SDK stand-in: a simulated device kept in memory, loaded from the settings
// file netsdk-devices.properties (class path, else stubs/src/main/resources/). Nothing is
// contacted; the devices answer from this state.
public class SimDevice {
    static final String FILE = "netsdk-devices.properties";
    private static List<SimDevice> devices;

    public String name, ip, user, password, serial, mac, version;
    public int port, devType, channels, alarmIn, alarmOut, disks, initStatus, failures;
    /** On the LAN (found by a search, reached at ip). A device that is not waits for a Wi-Fi
     * network, by SmartConfig or in its own hotspot, where it is reached at apIp. */
    public boolean online;
    public String apIp, wlanSsid;
    private static Map<String, String[]> networks;
    final Map<String, Serializable> configs = new LinkedHashMap<>();
    final List<NET_RECORDFILE_INFO> records = new ArrayList<>();
    /** PTZ commands received, oldest first: {channel, command, param1, param2, param3, stop 0/1}. */
    public final List<int[]> ptzLog = new ArrayList<>();
    /** Whether a talk to the device is open. */
    public boolean talking;
    /** Rights the device's user lacks ("deny" in the settings file, e.g. Replay_02). */
    final java.util.Set<String> deniedRights = new java.util.HashSet<>();
    /** The locks a door station was asked to open, oldest first (0 the first lock). */
    public final List<Integer> lockOpens = new ArrayList<>();
    final short[] alarmOutStates, triggerModes;
    /** Optional features ("caps", e.g. flashlight,pir,coaxiallight) and external alarm box ports. */
    final java.util.Set<String> caps = new java.util.HashSet<>();
    int exAlarmIn, exAlarmOut;

    private SimDevice(Properties p, String key) {
        name = p.getProperty(key + ".name", key);
        ip = p.getProperty(key + ".ip");
        port = Integer.parseInt(p.getProperty(key + ".port", "37777"));
        user = p.getProperty(key + ".user", "admin");
        password = p.getProperty(key + ".password");
        serial = p.getProperty(key + ".serial", "");
        mac = p.getProperty(key + ".mac", "");
        version = p.getProperty(key + ".version", "");
        devType = Integer.parseInt(p.getProperty(key + ".devType", "0"));
        channels = Integer.parseInt(p.getProperty(key + ".channels", "1"));
        alarmIn = Integer.parseInt(p.getProperty(key + ".alarmIn", "0"));
        alarmOut = Integer.parseInt(p.getProperty(key + ".alarmOut", "0"));
        disks = Integer.parseInt(p.getProperty(key + ".disks", "0"));
        initStatus = Integer.parseInt(p.getProperty(key + ".init", "2"));
        online = !"0".equals(p.getProperty(key + ".online", "1"));
        apIp = p.getProperty(key + ".apIp");
        for (String c : p.getProperty(key + ".caps", "").split(",")) if (!c.trim().isEmpty()) caps.add(c.trim());
        for (String r : p.getProperty(key + ".deny", "").split(",")) if (!r.trim().isEmpty()) deniedRights.add(r.trim());
        exAlarmIn = Integer.parseInt(p.getProperty(key + ".exAlarmIn", "0"));
        exAlarmOut = Integer.parseInt(p.getProperty(key + ".exAlarmOut", "0"));
        alarmOutStates = new short[alarmOut];
        triggerModes = new short[alarmOut];
        for (int i = 1; p.getProperty(key + ".record." + i) != null; i++) {
            String[] f = p.getProperty(key + ".record." + i).trim().split("\\s+");
            NET_RECORDFILE_INFO r = new NET_RECORDFILE_INFO();
            r.ch = Integer.parseInt(f[0]);
            r.nRecordFileType = Byte.parseByte(f[1]);
            r.starttime = time(f[2]);
            r.endtime = time(f[3]);
            byte[] n = (key + "_" + f[2] + ".dav").getBytes();
            System.arraycopy(n, 0, r.filename, 0, n.length);
            records.add(r);
        }
        SimAlarmBox.read(this, p, key);
    }

    static NET_TIME time(String s) {
        NET_TIME t = new NET_TIME();
        t.dwYear = Integer.parseInt(s.substring(0, 4));
        t.dwMonth = Integer.parseInt(s.substring(4, 6));
        t.dwDay = Integer.parseInt(s.substring(6, 8));
        t.dwHour = Integer.parseInt(s.substring(8, 10));
        t.dwMinute = Integer.parseInt(s.substring(10, 12));
        t.dwSecond = Integer.parseInt(s.substring(12, 14));
        return t;
    }

    public static synchronized List<SimDevice> all() {
        if (devices == null) {
            Properties p = new Properties();
            try (InputStream in = open()) {
                p.load(in);
            } catch (Exception e) {
                throw new IllegalStateException("device SDK stand-in: cannot read " + FILE, e);
            }
            devices = new ArrayList<>();
            for (String key : p.getProperty("devices", "").split(",")) {
                if (!key.trim().isEmpty()) devices.add(new SimDevice(p, key.trim()));
            }
            networks = new LinkedHashMap<>();
            for (String ssid : p.getProperty("wlan.networks", "").split(",")) {
                if (ssid.trim().isEmpty()) continue;
                String k = "wlan." + ssid.trim();
                networks.put(ssid.trim(), new String[]{p.getProperty(k + ".password", ""),
                        p.getProperty(k + ".auth", "0"), p.getProperty(k + ".encr", "0")});
            }
        }
        return devices;
    }

    /** Forgets the devices' state: the next call reads the settings file again. */
    public static synchronized void reset() {
        devices = null;
    }

    private static InputStream open() throws Exception {
        InputStream in = SimDevice.class.getClassLoader().getResourceAsStream(FILE);
        return in != null ? in : new FileInputStream(new File("stubs/src/main/resources", FILE));
    }

    /** The device answering at the address: on the LAN at its ip, or in its hotspot at apIp. */
    public static SimDevice byAddress(String ip, int port) {
        for (SimDevice d : all()) {
            if (d.port == port && (d.online ? d.ip.equals(ip) : ip != null && ip.equals(d.apIp))) return d;
        }
        return null;
    }

    /** The Wi-Fi networks in the devices' reach: SSID to {password, auth mode, encryption}. */
    public static synchronized Map<String, String[]> networks() {
        all();
        return networks;
    }

    /** The device joins the network when it is one in reach and the password is its own; it is
     * then on the LAN. False when the network or the password is wrong. */
    public synchronized boolean joinWifi(String ssid, String wifiPassword) {
        String[] net = networks().get(ssid);
        if (net == null || !net[0].equals(wifiPassword == null ? "" : wifiPassword)) return false;
        wlanSsid = ssid;
        online = true;
        return true;
    }

    public static SimDevice bySerial(String serial) {
        for (SimDevice d : all()) if (d.serial.equalsIgnoreCase(serial)) return d;
        return null;
    }

    static SimDevice byMac(String mac) {
        for (SimDevice d : all()) if (d.mac.equalsIgnoreCase(mac)) return d;
        return null;
    }
}
