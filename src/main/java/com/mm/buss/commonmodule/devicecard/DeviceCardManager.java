package com.mm.buss.commonmodule.devicecard;

import android.content.Context;
import android.util.Base64;

import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.service.AppSession;
import com.mm.data.DeviceInfo;
import com.mm.data.DeviceManager;
import com.mm.logic.utility.CryptoUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Device cards: a list of local devices as the text of a QR code, so another tablet can import
 * them. A card is "DEVCARD:P:" with the Base64 of the list, or "DEVCARD:E:" with the list
 * encrypted under the card password (CryptoUtils). The list is JSON: {"devices":[{"name", "ip",
 * "port", "user", "password", "mode" (login mode), "type" (0 CCTV, 1 door, 2 alarm box),
 * "sn"}]}.
 *
 * Importing answers a map: key 0 lists the types of the devices added, key -1 the types of those
 * already in the list (same address and port, or same name); -66 alone means a wrong password.
 */
public class DeviceCardManager {
    public static final String PLAIN = "DEVCARD:P:";
    public static final String ENCRYPTED = "DEVCARD:E:";
    public static final int ADDED = 0, EXISTING = -1, WRONG_PASSWORD = -66;
    private static DeviceCardManager instance;

    public static synchronized DeviceCardManager getInstance() {
        if (instance == null) {
            instance = new DeviceCardManager();
        }
        return instance;
    }

    /** The card of the devices; encrypted under the password unless it is empty. */
    public String encodeCard(List<DeviceInfo> devices, String password) {
        JSONArray list = new JSONArray();
        try {
            for (DeviceInfo d : devices) {
                JSONObject o = new JSONObject();
                o.put("name", d.getDeviceName());
                o.put("ip", d.getIp());
                o.put("port", d.getPort());
                o.put("user", d.getUsername());
                o.put("password", d.getPassword());
                o.put("mode", d.getChannelNo());
                o.put("type", d.getStrategy());
                o.put("sn", d.getSerialNumber());
                list.put(o);
            }
            String json = new JSONObject().put("devices", list).toString();
            if (password == null || password.isEmpty()) {
                return PLAIN + Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
            }
            return ENCRYPTED + CryptoUtils.encrypt(password, json);
        } catch (Exception e) {
            throw new IllegalStateException("device card not encoded", e);
        }
    }

    /** Opens an encrypted card with its password and imports its devices; -66 for a wrong password. */
    public HashMap<Integer, List<Integer>> decodeCard(String card, String password) {
        List<DeviceInfo> devices = null;
        if (card != null && card.startsWith(ENCRYPTED)) {
            try {
                devices = parse(CryptoUtils.decrypt(password, card.substring(ENCRYPTED.length())));
            } catch (Exception e) {
                devices = null;
            }
        } else if (isPlainCard(card)) {
            devices = readPlain(card);
        }
        if (devices == null) {
            HashMap<Integer, List<Integer>> result = new HashMap<>();
            result.put(WRONG_PASSWORD, new ArrayList<Integer>());
            return result;
        }
        return importDevices(devices);
    }

    public boolean isEncryptedCard(String text) {
        return text != null && text.startsWith(ENCRYPTED);
    }

    public boolean isPlainCard(String text) {
        return text != null && text.startsWith(PLAIN);
    }

    /** The devices of a plain card, or null when it cannot be read. */
    public List<DeviceInfo> readPlain(String card) {
        try {
            byte[] json = Base64.decode(card.substring(PLAIN.length()), Base64.NO_WRAP);
            return parse(new String(json, StandardCharsets.UTF_8));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** Adds the devices that are not in the list yet, each with its channel and alarm outputs. */
    public HashMap<Integer, List<Integer>> importDevices(List<DeviceInfo> devices) {
        Context context = AppSession.getAppProvider().getAppContext();
        HashMap<Integer, List<Integer>> result = new HashMap<>();
        result.put(ADDED, new ArrayList<Integer>());
        result.put(EXISTING, new ArrayList<Integer>());
        DeviceManager manager = DeviceManager.getInstance();
        for (DeviceInfo d : devices) {
            int type = d.getStrategy();
            if (manager.isDeviceExists(d.getIp(), d.getPort(), type) || manager.isNameExists(d.getDeviceName(), type)) {
                result.get(EXISTING).add(type);
            } else {
                manager.addDevice(d, context.getString(R.string.remote_chn_num), context.getString(R.string.fun_alarm_out));
                result.get(ADDED).add(type);
            }
        }
        return result;
    }

    private static List<DeviceInfo> parse(String json) {
        try {
            JSONArray list = new JSONObject(json).getJSONArray("devices");
            List<DeviceInfo> devices = new ArrayList<>();
            for (int i = 0; i < list.length(); i++) {
                JSONObject o = list.getJSONObject(i);
                DeviceInfo d = new DeviceInfo();
                d.setDeviceName(o.optString("name"));
                d.setIp(o.optString("ip"));
                d.setPort(o.optString("port", "37777"));
                d.setUsername(o.optString("user"));
                d.setPassword(o.optString("password"));
                d.setChannelNo(o.optInt("mode"));
                d.setStrategy(o.optInt("type"));
                d.setSerialNumber(o.optString("sn"));
                devices.add(d);
            }
            return devices;
        } catch (JSONException e) {
            return null;
        }
    }
}
