// Stand-in for the vendor SmartConfig library's second sender (com.mm.android.lc.smartConfig.SmartConfigHelper),
// which the real library sends as coded Wi-Fi frames. The simulated device of the serial (device
// SDK stand-in) hears the network and its password and joins it if it can.
package com.mm.android.lc.smartConfig;

import android.content.Context;
import android.os.Handler;

import com.company.NetSDK.SimDevice;

public class SmartConfigHelper {
    private volatile boolean sending;

    public void start(String ssid, String password, String capabilities, String serial, Context context, Handler handler) {
        sending = true;
        SimDevice device = serial == null ? null : SimDevice.bySerial(serial);
        if (device != null) {
            device.joinWifi(ssid, password);
        }
    }

    public void stop() {
        sending = false;
    }
}
