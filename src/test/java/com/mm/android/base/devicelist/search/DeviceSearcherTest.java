/*
 * Starts a LAN search, advances the main looper's clock past the search's end and checks the
 * result code and the serial numbers of the devices reported.
 */
package com.mm.android.base.devicelist.search;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.mm.android.direct.cctv.devicemanager.CctvDeviceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The ten-second LAN search reports the devices of the device SDK stand-in's settings file. */
@RunWith(RobolectricTestRunner.class)
public class DeviceSearcherTest {

    @Test
    public void searchFindsConfiguredDevices() {
        // 99 marks that no result has been reported yet.
        final int[] result = {99};
        final List<CctvDeviceInfo> found = new ArrayList<>();
        DeviceSearcher searcher = new DeviceSearcher();
        searcher.setListener(new DeviceSearcher.SearchListener() {
            @Override
            public void onSearchResult(int r, ArrayList<CctvDeviceInfo> devices) {
                result[0] = r;
                found.addAll(devices);
            }
        });
        // After nine seconds the search must still be silent; two more seconds pass its end and
        // deliver result 0 with the devices.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertEquals(99, result[0]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertEquals(0, result[0]);
        List<String> serials = new ArrayList<>();
        for (CctvDeviceInfo d : found) {
            serials.add(d.getSerialNumber());
            // Each device found has its serial number as its name.
            assertEquals(d.getSerialNumber(), d.getName());
        }
        // Sorting makes the check independent of the order the devices are reported in.
        Collections.sort(serials);
        assertEquals(List.of("6A0000ARC0004", "6A0000IPC0002", "6A0000IPC0005", "6A0000NVR0001", "6A0000VTO0003"),
                serials);
        assertEquals("192.0.2.10", found.get(indexOf(found, "6A0000NVR0001")).getIpAddress());
    }

    private static int indexOf(List<CctvDeviceInfo> list, String serial) {
        // Returns -1 when no device has the serial, so the get that uses it would throw.
        for (int i = 0; i < list.size(); i++) if (serial.equals(list.get(i).getSerialNumber())) return i;
        return -1;
    }
}
