package com.mm.buss.commonmodule.device;

import com.mm.buss.commonmodule.devicecard.DeviceCardManager;
import com.mm.data.DeviceInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Reads the text of a scanned device card (see DeviceCardManager) and imports its devices. The
 * answer maps: -99 an encrypted card, whose password is still to be asked; -11 a card with a
 * device of another kind than the scan was for; else 0 the types of the devices added and -1 the
 * types of those already listed, both empty when the text holds no device.
 */
public class DeviceQrCodeParser {
    public static final int ENCRYPTED = -99, WRONG_MODULE = -11;
    private static DeviceQrCodeParser instance;

    public static synchronized DeviceQrCodeParser getInstance() {
        if (instance == null) {
            instance = new DeviceQrCodeParser();
        }
        return instance;
    }

    /** moduleType: the device type the scan is for (0 CCTV, 1 door, 2 alarm box), -1 for any. */
    public HashMap<Integer, List<Integer>> parseSnStatus(String text, int moduleType) {
        DeviceCardManager cards = DeviceCardManager.getInstance();
        HashMap<Integer, List<Integer>> result = new HashMap<>();
        if (cards.isEncryptedCard(text)) {
            result.put(ENCRYPTED, new ArrayList<Integer>());
            return result;
        }
        List<DeviceInfo> devices = cards.isPlainCard(text) ? cards.readPlain(text) : null;
        if (devices == null) {
            result.put(DeviceCardManager.ADDED, new ArrayList<Integer>());
            result.put(DeviceCardManager.EXISTING, new ArrayList<Integer>());
            return result;
        }
        for (DeviceInfo d : devices) {
            if (moduleType != -1 && d.getStrategy() != moduleType) {
                result.put(WRONG_MODULE, new ArrayList<Integer>());
                return result;
            }
        }
        return cards.importDevices(devices);
    }
}
