// Stand-in for the vendor SmartConfig library's multicast sender (com.mm.android.lc.smartConfig.LinkIPC,
// native in the real library). The packet it "sends" is read as the device would read it:
// 0x10, security, SSID length and SSID, password length and password, serial length and serial.
// The simulated device of that serial (device SDK stand-in) then joins the network if it can,
// and is found by a later LAN search.
package com.mm.android.lc.smartConfig;

import com.company.NetSDK.SimDevice;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public class LinkIPC {
    private volatile boolean sending;

    /** Starts sending the packet; 0 when it was read, -1 when it is not a Wi-Fi set-up packet. */
    public int native_multi_start(byte[] packet) {
        String[] fields = parse(packet);
        if (fields == null) {
            return -1;
        }
        sending = true;
        SimDevice device = SimDevice.bySerial(fields[2]);
        if (device != null) {
            device.joinWifi(fields[0], fields[1]);
        }
        return 0;
    }

    public int native_multi_stop() {
        sending = false;
        return 0;
    }

    /** SSID, password and serial of the packet, or null. */
    static String[] parse(byte[] packet) {
        try {
            ByteBuffer buf = ByteBuffer.wrap(packet);
            if (buf.get() != 0x10) {
                return null;
            }
            buf.get(); // security code
            String[] fields = new String[3];
            for (int i = 0; i < 3; i++) {
                byte[] b = new byte[buf.get() & 0xff];
                buf.get(b);
                fields[i] = new String(b, StandardCharsets.UTF_8);
            }
            return fields;
        } catch (RuntimeException e) {
            return null;
        }
    }
}
