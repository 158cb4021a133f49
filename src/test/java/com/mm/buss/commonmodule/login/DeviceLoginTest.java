/*
 * Logs in through DeviceLoginManager with devices built by address, password and mode, checking
 * the returned handle, error code, channel count and remaining attempts, and checks that
 * queryDevicePort gives the port for a serial-number device but 0 for a domain.
 */
package com.mm.buss.commonmodule.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.SDKDEV_VERSION_INFO;
import com.mm.Component.Login.LoginHandle;
import com.mm.data.DeviceInfo;
import com.mm.logic.utility.DeviceTypeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Logins through DeviceLoginManager to the simulated devices of the device SDK stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DeviceLoginTest {

    /**
     * Every device uses port 37777 and user admin; the mode goes in through setChannelNo, and
     * these tests pass 3 for address and port, 0 for a serial number and 1 for a domain.
     */
    private static DeviceInfo device(int id, String address, int mode, String password) {
        DeviceInfo d = new DeviceInfo();
        d.setDeviceId(id);
        d.setIp(address);
        d.setPort("37777");
        d.setUsername("admin");
        d.setPassword(password);
        d.setChannelNo(mode);
        return d;
    }

    @Test
    public void loginWithRightPasswordGivesHandleAndChannels() {
        LoginHandle h = DeviceLoginManager.getInstance().login(device(7001, "192.0.2.10", 3, "admin123"));
        assertNotEquals(0, h.handle);
        assertEquals(0, h.errorCode);
        assertEquals(4, h.channelNumber);
        assertEquals("7001", h.deviceId);
        SDKDEV_VERSION_INFO version = new SDKDEV_VERSION_INFO();
        // QueryDevState fills the version struct for this handle, and its type bytes are read back
        // as text.
        INetSDK.QueryDevState(h.handle, 15, version, 5000);
        assertEquals("NVR-4CH", DeviceTypeUtils.bytesToString(version.szDevType));
    }

    @Test
    public void loginWithWrongPasswordFailsWithSdkError() {
        LoginHandle h = DeviceLoginManager.getInstance().login(device(7002, "192.0.2.11", 3, "wrong"));
        assertEquals(0, h.handle);
        // The expected code is the SDK's error high bit OR'd with 100, the code that goes with a
        // wrong password.
        assertEquals(0x80000000 | 100, h.errorCode);
        // login retries once, so one failed login uses two of the device's five attempts
        assertEquals(3, h.leftLogTimes);
    }

    @Test
    public void loginToUnknownAddressFailsToConnect() {
        LoginHandle h = DeviceLoginManager.getInstance().login(device(7003, "192.0.2.99", 3, "admin123"));
        assertEquals(0, h.handle);
        // Here the high bit is OR'd with 107, the code given when no device answers at the
        // address.
        assertEquals(0x80000000 | 107, h.errorCode);
    }

    @Test
    public void serialDevicePortIsResolvedThroughNameSolution() {
        DeviceInfo d = device(7004, "6A0000VTO0003", 0, "vto12345");
        d.setPort("35000");
        // Serial-number mode gives back the stored port, 35000 here, while domain mode gives 0
        // even though a port is set.
        assertEquals(35000, DeviceLoginManager.getInstance().queryDevicePort(d));
        DeviceInfo byDomain = device(7005, "cam.ddns.example", 1, "x");
        byDomain.setPort("35000");
        assertEquals(0, DeviceLoginManager.getInstance().queryDevicePort(byDomain));
    }
}
