/*
 * Checks the add-device wizard's rules through static helpers, with no screen: serial parsing from
 * scanned labels, device card encoding, parsing and decoding with and without a card password, and
 * device password checks. Cards are built by encoding DeviceInfo objects from the device helper.
 * They are read back through the QR parser or the card manager, which put the devices they import
 * into DeviceManager, where the tests look them up by address.
 */
package com.mm.android.pad.devicemanager.adddeivce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mm.android.direct.alarm.boxmanager.AlarmBoxManager;
import com.mm.android.direct.commonmodule.utility.PasswordUtility;
import com.mm.buss.commonmodule.device.DeviceQrCodeParser;
import com.mm.buss.commonmodule.devicecard.DeviceCardManager;
import com.mm.data.DeviceInfo;
import com.mm.data.DeviceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/** The rules of the add-device wizard: serials from scans, device cards and device passwords. */
@RunWith(RobolectricTestRunner.class)
public class AddDeviceRulesTest {

    @Before
    public void setUp() {
        // the Application opens the device table
        RuntimeEnvironment.getApplication();
    }

    /**
     * Every device shares port 37777, user admin and three channels; only name, address, password
     * and strategy differ.
     */
    static DeviceInfo device(String name, String ip, String password, int type) {
        DeviceInfo d = new DeviceInfo();
        d.setDeviceName(name);
        d.setIp(ip);
        d.setPort("37777");
        d.setUsername("admin");
        d.setPassword(password);
        d.setChannelNo(3);
        d.setStrategy(type);
        return d;
    }

    @Test
    public void serialIsTheSnFieldOfTheLabelInUpperCase() {
        // The SN field is taken from a comma-separated label and upper-cased; a bare serial is
        // trimmed and upper-cased.
        assertEquals("6A0000IPC0002", AlarmBoxManager.parseSerial("SN:6a0000ipc0002,DT:IPC"));
        assertEquals("6A0000NVR0001", AlarmBoxManager.parseSerial(" 6a0000nvr0001 "));
    }

    @Test
    public void plainCardImportsItsDevicesOnce() {
        // An empty card password gives a plain card.
        String card = DeviceCardManager.getInstance().encodeCard(
                Collections.singletonList(device("Card NVR", "192.0.2.50", "admin123", 0)), "");
        // With 2 as the second argument, the parse returns key -11.
        assertTrue(DeviceQrCodeParser.getInstance().parseSnStatus(card, 2).containsKey(-11));

        // With -1, the one device is imported: key 0 lists its index 0 and its password is stored.
        HashMap<Integer, List<Integer>> first = DeviceQrCodeParser.getInstance().parseSnStatus(card, -1);
        assertEquals(Collections.singletonList(0), first.get(0));
        assertEquals("admin123", DeviceManager.getInstance().getDeviceByIp("192.0.2.50").getPassword());
        // On a second parse the device is already present, so key 0 is empty and its index appears
        // under -1.
        HashMap<Integer, List<Integer>> again = DeviceQrCodeParser.getInstance().parseSnStatus(card, 0);
        assertEquals(Collections.emptyList(), again.get(0));
        assertEquals(Collections.singletonList(0), again.get(-1));

        // A plain serial is not a card, so both lists come back empty.
        HashMap<Integer, List<Integer>> notACard = DeviceQrCodeParser.getInstance().parseSnStatus("6A0000IPC0002", -1);
        assertTrue(notACard.get(0).isEmpty() && notACard.get(-1).isEmpty());
    }

    @Test
    public void encryptedCardOpensOnlyWithItsPassword() {
        String card = DeviceCardManager.getInstance().encodeCard(Arrays.asList(
                device("Card door", "192.0.2.51", "vto12345", 1), device("Card box", "192.0.2.52", "box12345", 2)), "card2024");
        // An encrypted card gives key -99 from the parser, and decodeCard gives -66 for a wrong
        // password; only the right one yields the list under key 0 and stores the devices.
        assertTrue(DeviceQrCodeParser.getInstance().parseSnStatus(card, -1).containsKey(-99));
        assertTrue(DeviceCardManager.getInstance().decodeCard(card, "wrong").containsKey(-66));
        assertEquals(Arrays.asList(1, 2), DeviceCardManager.getInstance().decodeCard(card, "card2024").get(0));
        assertEquals("box12345", DeviceManager.getInstance().getDeviceByIp("192.0.2.52").getPassword());
    }

    @Test
    public void devicePasswordNeedsEightToThirtyTwoCharactersOfTwoKinds() {
        // 60001 when the two entries differ, 60003 for a four-character password, 60002 for
        // letters only and also for a colon even with letters and digits, and 0 when the password
        // passes.
        assertEquals(60001, PasswordUtility.checkPassword("abcd1234", "abcd1235"));
        assertEquals(60003, PasswordUtility.checkPassword("ab12", "ab12"));
        assertEquals(60002, PasswordUtility.checkPassword("abcdefgh", "abcdefgh"));
        assertEquals(60002, PasswordUtility.checkPassword("abcd:1234", "abcd:1234"));
        assertEquals(0, PasswordUtility.checkPassword("abcd1234", "abcd1234"));
    }
}
