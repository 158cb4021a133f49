package com.mm.android.playmodule.encode;

import static org.junit.Assert.assertEquals;

import com.company.NetSDK.CFG_ENCODE_INFO;
import com.mm.android.playmodule.encode.config.EncodeConfigManager;
import com.mm.android.service.TestSession;
import com.mm.buss.commonmodule.login.DeviceLoginManager;
import com.mm.data.ChannelIdManager;
import com.mm.data.DeviceInfo;
import com.mm.data.DeviceManager;
import com.mm.encode.EncodeCapability;
import com.mm.encode.EncodeFormat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The live view's encode settings reach the device only within what the device offers for the
 * stream: a size the stream does not offer becomes the first offered, and a bit rate goes into
 * the range of the size.
 */
@RunWith(RobolectricTestRunner.class)
public class EncodeConfigManagerTest {
    /** The last answer: its id (-1 none yet), config and capability; saved and failed ids. */
    private static class Answers implements EncodeConfigManager.EncodeConfigListener {
        int updated = -1;
        int selected = -1;
        int errors;
        CFG_ENCODE_INFO info;
        EncodeCapability capability;

        @Override
        public void onSelected(int selectedId) {
            selected = selectedId;
        }

        @Override
        public void onUpdated(int selectedId, CFG_ENCODE_INFO encodeInfo, EncodeCapability playCallback, EncodeFormat streamCallback) {
            updated = selectedId;
            info = encodeInfo;
            capability = playCallback;
        }

        @Override
        public void onUpdated(int selectedId, CFG_ENCODE_INFO encodeInfo, EncodeCapability playCallback, EncodeFormat streamCallback, ArrayList<String> exData) {
            onUpdated(selectedId, encodeInfo, playCallback, streamCallback);
        }

        @Override
        public void onError(int selectedId) {
            errors++;
        }
    }

    @Before
    public void openDatabase() {
        if (ChannelIdManager.getInstance().getDatabase() != null) {
            ChannelIdManager.getInstance().getDatabase().close();
        }
        ChannelIdManager.init(RuntimeEnvironment.getApplication());
        TestSession.init(RuntimeEnvironment.getApplication());
        DeviceLoginManager.getInstance();
    }

    @Test
    public void settingsAreKeptWithinWhatTheDeviceOffers() throws Exception {
        DeviceInfo device = new DeviceInfo();
        device.setDeviceName("Recorder");
        device.setIp("192.0.2.10");
        device.setPort("37777");
        device.setUsername("admin");
        device.setPassword("admin123");
        device.setChannelNo(3);
        DeviceManager.getInstance().addDevice(device);
        device = DeviceManager.getInstance().getDeviceById(ChannelIdManager.getInstance().allocateId("devices"));

        final Answers answers = new Answers();
        EncodeConfigManager manager = EncodeConfigManager.getInstance();
        manager.setListener(answers);
        manager.refresh(device, 1);
        TestSession.until(() -> answers.updated == 0);
        assertEquals(Arrays.asList("D1", "CIF"), answers.capability.extraStreamAbilities[0].resolutions);
        assertEquals(8192, answers.capability.mainStreamAbilities[0].maxBitRate);

        // the extra stream does not offer 1080P: the first size it offers is applied
        manager.setResolution(device, 1, false, "1080P");
        TestSession.until(() -> answers.updated == 1);
        assertEquals(704, answers.info.stuExtraStream[0].stuVideoFormat.nWidth);
        assertEquals(576, answers.info.stuExtraStream[0].stuVideoFormat.nHeight);

        // a bit rate above the range of 1080P is saved as its maximum
        manager.setBitRate(true, 20000);
        manager.save(device, 1, answers.info);
        TestSession.until(() -> answers.selected == 2);

        answers.updated = -1;
        manager.refresh(device, 1);
        TestSession.until(() -> answers.updated == 0);
        assertEquals(0, answers.errors);
        assertEquals(8192, answers.info.stuMainStream[0].stuVideoFormat.nBitRate);
        assertEquals(704, answers.info.stuExtraStream[0].stuVideoFormat.nWidth);
    }
}
