/*
 * Saves configs to devices through the remote config managers, waits with TestSession.until for
 * each callback, then reads the config back and compares fields. Before each test openDatabase
 * closes and reopens the channel-id database and the test session, and devices are stored through
 * DeviceManager. Callbacks land in final arrays or small recorder classes, with -1 or 1 meaning no
 * answer yet, so each wait ends only on a real answer. The encode tests also check that changing
 * resolution or encode mode pulls size, frame rate and bit rate within the device's abilities, and
 * the password test checks the old password is verified and later logins use the new one.
 */
package com.mm.buss.config;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.company.NetSDK.CFG_ENCODE_INFO;
import com.company.NetSDK.CFG_EXALARMINPUT_INFO;
import com.company.NetSDK.CFG_MOTION_INFO;
import com.company.NetSDK.CFG_NETALARMIN_INFO;
import com.company.NetSDK.CFG_NET_MONITOR_ABORT_INFO;
import com.company.NetSDK.CFG_RECORD_INFO;
import com.company.NetSDK.CFG_SHELTER_INFO;
import com.company.NetSDK.CFG_TIME_SECTION;
import com.company.NetSDK.NET_CFG_COAXIAL_LIGHT_INFO;
import com.company.NetSDK.NET_OUT_GET_COAXIAL_CONTROL_IO_CAPS;
import com.company.NetSDK.NET_OUT_GET_PIR_ALARM_PARAM;
import com.mm.Component.Login.LoginHandle;
import com.mm.android.direct.cctv.remoteconfig.blinddetect.BlindDetectConfigManager;
import com.mm.android.direct.cctv.remoteconfig.encode.EncodeConfigManager;
import com.mm.android.direct.cctv.remoteconfig.motiondetect.MotionDetectConfigManager;
import com.mm.android.service.TestSession;
import com.mm.buss.commonmodule.login.DeviceLoginManager;
import com.mm.buss.config.alarmnet.AlarmNetConfigManager;
import com.mm.buss.config.blinddetect.BlindDetectGetListener;
import com.mm.buss.config.blinddetect.BlindDetectSetListener;
import com.mm.buss.config.light.LightConfigManager;
import com.mm.buss.config.record.GetConfigContract;
import com.mm.buss.config.record.RecordConfigManager;
import com.mm.buss.config.record.SaveConfigContract;
import com.mm.buss.device.account.ModifyPasswordModule;
import com.mm.buss.module.light.ConfigSaver;
import com.mm.buss.module.motion.GetMotionInfoTask;
import com.mm.buss.module.motion.SetMotionInfoTask;
import com.mm.buss.remote.config.ConfigManager;
import com.mm.data.ChannelIdManager;
import com.mm.data.DeviceInfo;
import com.mm.data.DeviceManager;
import com.mm.model.ChannelEncodeOptions;
import com.mm.model.EncodeAbility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Configs saved through the remote config managers are what a later read returns from the
 * simulated devices of the device SDK stand-in; the encode manager keeps a stream within what the
 * device offers; the device checks the old password before it takes a new one.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteConfigRoundTripTest {
    /**
     * The SDK's error high bit OR'd with 100; as an int it is negative.
     */
    private static final int NET_PASSWORD_ERROR = 0x80000000 | 100;

    @Before
    public void openDatabase() {
        // The manager is a singleton that outlives each test, so the previous test's database is
        // closed before init opens it again.
        if (ChannelIdManager.getInstance().getDatabase() != null) {
            ChannelIdManager.getInstance().getDatabase().close();
        }
        ChannelIdManager.init(RuntimeEnvironment.getApplication());
        TestSession.init(RuntimeEnvironment.getApplication());
        // Creates the login manager's singleton before any test logs in.
        DeviceLoginManager.getInstance();
    }

    /** A device reached by address and port (mode 3), as the add page stores it. */
    private static DeviceInfo save(String name, String ip, String password) {
        DeviceInfo device = new DeviceInfo();
        device.setDeviceName(name);
        device.setIp(ip);
        device.setPort("37777");
        device.setUsername("admin");
        device.setPassword(password);
        device.setChannelNo(3);
        DeviceManager.getInstance().addDevice(device);
        return DeviceManager.getInstance().getDeviceById(ChannelIdManager.getInstance().allocateId("devices"));
    }

    private static DeviceInfo nvr() {
        // The recorder most tests use: address and password the device accepts, reached in mode 3.
        return save("Recorder", "192.0.2.10", "admin123");
    }

    /**
     * Only the mask and the hours vary; the end time is hh:59:59 and the begin minutes and seconds
     * stay as constructed, so section(5, 8, 17) ends at 17:59:59.
     */
    private static CFG_TIME_SECTION section(int mask, int beginHour, int endHour) {
        CFG_TIME_SECTION s = new CFG_TIME_SECTION();
        s.dwRecordMask = mask;
        s.nBeginHour = beginHour;
        s.nEndHour = endHour;
        s.nEndMin = 59;
        s.nEndSec = 59;
        return s;
    }

    @Test
    public void recordPlanSavedIsReadBack() throws Exception {
        DeviceInfo nvr = nvr();
        CFG_RECORD_INFO plan = new CFG_RECORD_INFO();
        // Mask 0x4 | 0x1 = 5, the value the read must return; the second section uses another day
        // and slot to show sections are kept apart.
        plan.stuTimeSection[1][0] = section(0x4 | 0x1, 8, 17);
        plan.stuTimeSection[6][5] = section(0x2, 20, 23);
        // -1 marks no answer because 0 means success; the one-element array lets the anonymous
        // callback write it.
        final int[] saved = {-1};
        RecordConfigManager.getInstance().setRecordConfig(nvr, 2, plan, new SaveConfigContract.SaveConfigCallback() {
            @Override
            public void onSaveResult(int result) {
                saved[0] = result;
            }
        });
        TestSession.until(() -> saved[0] != -1);
        assertEquals(0, saved[0]);

        final CFG_RECORD_INFO[] read = new CFG_RECORD_INFO[1];
        RecordConfigManager.getInstance().getRecordConfig(nvr, 2, new GetConfigContract.RecordInfoCallback() {
            @Override
            public void onRecordInfoResult(int result, CFG_RECORD_INFO info) {
                // A failed read leaves null, so only a successful read ends the wait below.
                read[0] = result == 0 ? info : null;
            }
        });
        TestSession.until(() -> read[0] != null);
        assertEquals(5, read[0].stuTimeSection[1][0].dwRecordMask);
        assertEquals(17, read[0].stuTimeSection[1][0].nEndHour);
        assertEquals(2, read[0].stuTimeSection[6][5].dwRecordMask);
        // An untouched section comes back with mask 0, so the save did not spill into other slots.
        assertEquals(0, read[0].stuTimeSection[0][0].dwRecordMask);
        // The channel id in the answer is the channel asked for.
        assertEquals(2, read[0].nChannelID);
    }

    @Test
    public void motionConfigEditedThroughTheManagerIsReadBack() throws Exception {
        DeviceInfo nvr = nvr();
        final CFG_MOTION_INFO[] read = new CFG_MOTION_INFO[2];
        final int[] alarmOuts = new int[1];
        MotionDetectConfigManager.getInstance().loadConfig(nvr, 1, new GetMotionInfoTask.ConfigListener() {
            @Override
            public void onGetResult(int result, LoginHandle handle, int alarmOutCount, CFG_MOTION_INFO info) {
                // alarmOutCount is the device's number of alarm outputs, 2 on this recorder.
                alarmOuts[0] = alarmOutCount;
                read[0] = info;
            }
        });
        TestSession.until(() -> read[0] != null);
        assertEquals(2, alarmOuts[0]);
        CFG_MOTION_INFO motion = read[0];
        MotionDetectConfigManager m = MotionDetectConfigManager.getInstance();
        m.setMotionEnabled(motion, true);
        m.setSenseLevel(motion, 5);
        // Channels 0 and 3 become mask bits 0 and 3, 0x1 | 0x8 = 0x9, and alarm-out channel 1
        // becomes 0x2, as read back below.
        m.setRecordChannels(motion, new int[]{0, 3});
        m.setAlarmOutChannels(motion, new int[]{1});
        // Record delay comes back as nRecordLatch and dejitter time as nEventLatch.
        m.setRecordDelay(motion, 30);
        m.setDejitterTime(motion, 12);
        final int[] saved = {-1};
        m.saveConfig(nvr, 1, motion, new SetMotionInfoTask.SaveListener() {
            @Override
            public void onSaveResult(int result) {
                saved[0] = result;
            }
        });
        TestSession.until(() -> saved[0] != -1);
        assertEquals(0, saved[0]);

        // The second load writes read[1], so the wait cannot end on the first answer.
        m.loadConfig(nvr, 1, new GetMotionInfoTask.ConfigListener() {
            @Override
            public void onGetResult(int result, LoginHandle handle, int alarmOutCount, CFG_MOTION_INFO info) {
                read[1] = info;
            }
        });
        TestSession.until(() -> read[1] != null);
        assertTrue(read[1].bEnable);
        assertEquals(5, read[1].nSenseLevel);
        assertEquals(0x9, read[1].stuEventHandler.dwRecordMask[0]);
        assertEquals(0x2, read[1].stuEventHandler.dwAlarmOutMask[0]);
        assertEquals(30, read[1].stuEventHandler.nRecordLatch);
        assertEquals(12, read[1].stuEventHandler.nEventLatch);
    }

    @Test
    public void blindConfigSavedIsReadBackPerChannel() throws Exception {
        DeviceInfo nvr = nvr();
        CFG_SHELTER_INFO shelter = new CFG_SHELTER_INFO();
        BlindDetectConfigManager b = BlindDetectConfigManager.getInstance();
        b.setEnable(shelter, true);
        b.setAlarmOutEnable(shelter, true);
        b.setAlarmOutLatch(shelter, 60);
        CFG_TIME_SECTION[][] times = new CFG_TIME_SECTION[7][6];
        // Only day 3 slot 2 is set; the other entries of the 7 by 6 array stay null.
        times[3][2] = section(1, 9, 10);
        b.setTimeSection(shelter, times);
        final int[] saved = {-1};
        // Saved to channel 3 only.
        b.saveConfig(nvr, 3, shelter, new BlindDetectSetListener.Callback() {
            @Override
            public void onSetResult(int result) {
                saved[0] = result;
            }
        });
        TestSession.until(() -> saved[0] != -1);
        assertEquals(0, saved[0]);

        final CFG_SHELTER_INFO[] read = new CFG_SHELTER_INFO[2];
        // Both reads start before the wait; each callback files its answer by channel, 3 into slot
        // 0 and 0 into slot 1, so the order of answers does not matter.
        for (final int channel : new int[]{3, 0}) {
            b.getConfig(nvr, channel, new BlindDetectGetListener.Callback() {
                @Override
                public void onGetResult(int result, LoginHandle handle, int outputNum, CFG_SHELTER_INFO info) {
                    read[channel == 3 ? 0 : 1] = info;
                }
            });
        }
        TestSession.until(() -> read[0] != null && read[1] != null);
        assertTrue(read[0].bEnable);
        assertEquals(60, read[0].stuEventHandler.nAlarmOutLatch);
        assertEquals(9, read[0].stuTimeSection[3][2].nBeginHour);
        assertEquals(1, read[0].stuTimeSection[3][2].dwRecordMask);
        // Channel 0 was never saved, so its blind detection stays off, showing the save is per
        // channel.
        assertFalse(read[1].bEnable);
    }

    @Test
    public void alarmInputConfigsSavedAreReadBack() throws Exception {
        DeviceInfo nvr = nvr();
        final Object[] got = new Object[3];
        final int[] saved = {-1, -1, -1};
        // Each manager reports both saves and reads only through its listener, so all three are
        // set before any request.
        AlarmNetConfigManager.getInstance().setListener(new AlarmNetConfigManager.AlarmNetConfigListener() {
            @Override
            public void onGetAlarmNetConfig(int result, LoginHandle handle, Integer alarmIn, Integer alarmOut,
                                            CFG_NETALARMIN_INFO info) {
                got[0] = info;
            }

            @Override
            public void onSetAlarmNetConfig(int result) {
                saved[0] = result;
            }
        });
        ConfigManager.getInstance().setListener(new ConfigManager.ConfigListener() {
            @Override
            public void onGetAlarmInConfig(int result, LoginHandle handle, Integer alarmIn, Integer alarmOut,
                                           CFG_EXALARMINPUT_INFO info) {
                got[1] = info;
            }

            @Override
            public void onSetAlarmInConfig(int result) {
                saved[1] = result;
            }
        });
        ConfigManager.getInstance().setCallback(new ConfigManager.ConfigCallback() {
            @Override
            public void onConfigReceived(int result, LoginHandle handle, Integer alarmIn, Integer alarmOut,
                                         CFG_NET_MONITOR_ABORT_INFO info) {
                got[2] = info;
            }

            @Override
            public void onSaveResult(int result) {
                saved[2] = result;
            }
        });
        // Three configs of different kinds on channels 1, 2 and 3, saved together; each result
        // lands in its own slot of saved.
        CFG_NETALARMIN_INFO net = new CFG_NETALARMIN_INFO();
        net.bEnable = true;
        net.nAlarmType = 1;
        net.stuEventHandler.nRecordLatch = 45;
        AlarmNetConfigManager.getInstance().setConfig(nvr, 1, net);
        CFG_EXALARMINPUT_INFO external = new CFG_EXALARMINPUT_INFO();
        external.stuAlarmIn.bEnable = true;
        external.stuAlarmIn.stuEventHandler.bSnapshotEn = true;
        ConfigManager.getInstance().setAlarmInConfig(nvr, 2, external);
        CFG_NET_MONITOR_ABORT_INFO abort = new CFG_NET_MONITOR_ABORT_INFO();
        abort.bEnable = true;
        abort.stuEventHandler.nAlarmOutLatch = 20;
        ConfigManager.getInstance().saveConfig(nvr, 3, abort);
        // The wait needs every save to answer, and the array compare then needs every result to be
        // 0.
        TestSession.until(() -> saved[0] != -1 && saved[1] != -1 && saved[2] != -1);
        assertArrayEquals(new int[]{0, 0, 0}, saved);

        // Reads answer through the same listeners into got, in any order.
        AlarmNetConfigManager.getInstance().getConfig(nvr, 1);
        ConfigManager.getInstance().getAlarmInConfig(nvr, 2);
        ConfigManager.getInstance().requestConfig(nvr, 3);
        TestSession.until(() -> got[0] != null && got[1] != null && got[2] != null);
        CFG_NETALARMIN_INFO netRead = (CFG_NETALARMIN_INFO) got[0];
        assertTrue(netRead.bEnable);
        assertEquals(1, netRead.nAlarmType);
        assertEquals(45, netRead.stuEventHandler.nRecordLatch);
        // The net alarm config comes back with the channel it was saved to.
        assertEquals(1, netRead.nChannelID);
        CFG_EXALARMINPUT_INFO externalRead = (CFG_EXALARMINPUT_INFO) got[1];
        assertTrue(externalRead.stuAlarmIn.bEnable);
        assertTrue(externalRead.stuAlarmIn.stuEventHandler.bSnapshotEn);
        CFG_NET_MONITOR_ABORT_INFO abortRead = (CFG_NET_MONITOR_ABORT_INFO) got[2];
        assertTrue(abortRead.bEnable);
        assertEquals(20, abortRead.stuEventHandler.nAlarmOutLatch);
    }

    /** Records what the light list is told. */
    private static class LightAnswers implements LightConfigManager.LightConfigCallback {
        /**
         * Each get callback stores its answer and overwrites error, so error is that of the latest
         * answer.
         */
        NET_OUT_GET_PIR_ALARM_PARAM pir;
        NET_OUT_GET_COAXIAL_CONTROL_IO_CAPS caps;
        NET_CFG_COAXIAL_LIGHT_INFO coaxial;
        /**
         * -1 until any get callback answers.
         */
        int error = -1;

        @Override
        public void onGetPirAlarmParam(int errorID, NET_OUT_GET_PIR_ALARM_PARAM param) {
            error = errorID;
            pir = param;
        }

        @Override
        public void onGetCoaxialControlCaps(int errorID, NET_OUT_GET_COAXIAL_CONTROL_IO_CAPS caps) {
            error = errorID;
            this.caps = caps;
        }

        @Override
        public void onGetCoaxialLightInfo(int errorID, NET_CFG_COAXIAL_LIGHT_INFO info) {
            error = errorID;
            coaxial = info;
        }

        /**
         * Control and save results are not used by these tests.
         */
        @Override
        public void onControlResult(int errorID, int saveResult) {
        }

        @Override
        public void onLightConfigSaved(int errorCode) {
        }
    }

    /** Records what a light page is told of its saves. */
    private static class SaveAnswers implements ConfigSaver.ConfigSaveCallback {
        /**
         * -1 until the save answers.
         */
        int saved = -1;

        @Override
        public void onSaveLightConfigResult(int result) {
            saved = result;
        }

        @Override
        public void onGetCoaxialLightInfo(int result, NET_CFG_COAXIAL_LIGHT_INFO info) {
        }

        @Override
        public void onGetPirAlarmParam(int result, NET_OUT_GET_PIR_ALARM_PARAM param) {
        }

        @Override
        public void onGetCoaxialControlIoCaps(int result, NET_OUT_GET_COAXIAL_CONTROL_IO_CAPS caps) {
        }

        @Override
        public void onConfigResult(int requestSeq, int errorCode) {
        }
    }

    @Test
    public void pirCameraAnswersWithPirSettingsAndKeepsThemSaved() throws Exception {
        DeviceInfo ipc = save("Camera", "192.0.2.11", "ipc12345");
        LightAnswers list = new LightAnswers();
        LightConfigManager.getInstance().addCallback(list);
        // For this camera the request answers with PIR settings, so the wait is on pir.
        LightConfigManager.getInstance().requestConfig(ipc, 0);
        TestSession.until(() -> list.pir != null);
        assertEquals(0, list.error);
        NET_OUT_GET_PIR_ALARM_PARAM pir = list.pir;
        // The received struct is edited and saved whole, so fields not touched keep the device's
        // values.
        pir.stPirAlarmInfo.bEnable = true;
        pir.stPirAlarmInfo.stPirLink.stLightingLink.emLightLinkType = 2;
        pir.stPirAlarmInfo.stDetectWindow[0].nSensitive = 70;
        SaveAnswers page = new SaveAnswers();
        ConfigSaver.getInstance().setCallback(page);
        ConfigSaver.getInstance().setPirAlarmParam(ipc, 0, pir);
        TestSession.until(() -> page.saved != -1);
        assertEquals(0, page.saved);

        // Cleared before the second request so the wait ends only on the new answer.
        list.pir = null;
        LightConfigManager.getInstance().requestConfig(ipc, 0);
        TestSession.until(() -> list.pir != null);
        assertTrue(list.pir.stPirAlarmInfo.bEnable);
        assertEquals(2, list.pir.stPirAlarmInfo.stPirLink.stLightingLink.emLightLinkType);
        assertEquals(70, list.pir.stPirAlarmInfo.stDetectWindow[0].nSensitive);
    }

    @Test
    public void recorderWithoutPirAnswersWithCoaxialLightAndKeepsItSaved() throws Exception {
        DeviceInfo nvr = nvr();
        LightAnswers list = new LightAnswers();
        LightConfigManager.getInstance().addCallback(list);
        LightConfigManager.getInstance().requestConfig(nvr, 1);
        // The recorder answers with coaxial control caps instead of PIR settings, so the wait is
        // on caps.
        TestSession.until(() -> list.caps != null);
        assertEquals(0, list.error);
        assertTrue(list.caps.bSupportControlLight);

        // A fresh light config rather than the device's, saved to channel 1.
        NET_CFG_COAXIAL_LIGHT_INFO light = new NET_CFG_COAXIAL_LIGHT_INFO();
        light.bEnable = true;
        // The time section's enable is an int, 1 for on.
        light.stuTimeSection[2][0].bEnable = 1;
        light.stuTimeSection[2][0].iEndHour = 6;
        SaveAnswers page = new SaveAnswers();
        ConfigSaver.getInstance().setCallback(page);
        ConfigSaver.getInstance().setCoaxialLightInfo(nvr, 1, light);
        TestSession.until(() -> page.saved != -1);
        assertEquals(0, page.saved);

        // Coaxial light info comes only from this separate request.
        LightConfigManager.getInstance().getCoaxialInfo(nvr, 1);
        TestSession.until(() -> list.coaxial != null);
        assertTrue(list.coaxial.bEnable);
        assertEquals(6, list.coaxial.stuTimeSection[2][0].iEndHour);
    }

    /** Records what the encode page is told. */
    private static class EncodeAnswers implements EncodeConfigManager.EncodeConfigCallback {
        /**
         * Counts every load answer, list or single, so waitLoad can wait for the next one.
         */
        int loads;
        int result = -1;
        int saved = -1;
        ArrayList<String> names;

        @Override
        public void onEncodeConfigListLoaded(int result, CFG_ENCODE_INFO info, EncodeAbility ability,
                                             ChannelEncodeOptions options, ArrayList<String> channelNames) {
            this.result = result;
            // Only the list load carries channel names.
            names = channelNames;
            loads++;
        }

        @Override
        public void onEncodeConfigLoaded(int result, CFG_ENCODE_INFO info, EncodeAbility ability,
                                         ChannelEncodeOptions options) {
            this.result = result;
            loads++;
        }

        @Override
        public void onSaveConfigResult(int result) {
            saved = result;
        }
    }

    /**
     * The count is taken before waiting, so it must be called right after the call that starts a
     * load; the load must also end with result 0.
     */
    private static void waitLoad(EncodeAnswers answers) throws InterruptedException {
        final int before = answers.loads;
        TestSession.until(() -> answers.loads > before);
        assertEquals(0, answers.result);
    }

    @Test
    public void encodeStreamIsKeptWithinWhatTheDeviceOffers() throws Exception {
        DeviceInfo nvr = nvr();
        EncodeConfigManager encode = EncodeConfigManager.getInstance();
        EncodeAnswers page = new EncodeAnswers();
        encode.addCallback(page);
        encode.requestEncode(nvr, 0);
        waitLoad(page);
        // Ability and info are read from the manager after the load has answered.
        EncodeAbility ability = encode.getEncodeAbility();
        assertEquals(Arrays.asList("1080P", "720P", "D1"), ability.mainStreamAbilities[0].resolutions);
        assertEquals(Arrays.asList("H.264B", "H.264", "H.264H", "H.265"), ability.mainStreamAbilities[0].encodeModes);
        assertEquals(8192, ability.mainStreamAbilities[0].maxBitRate);
        // The manager edits this same struct in place on later set calls, which is why the asserts
        // below read it again without fetching it.
        CFG_ENCODE_INFO info = encode.getEncodeInfo();
        assertEquals(4096, info.stuMainStream[0].stuVideoFormat.nBitRate);

        // a smaller size narrows the bit rate range and the bit rate follows it
        encode.setResolution(nvr, 0, true, "D1");
        // Each set call starts a load, which must answer before the struct is checked.
        waitLoad(page);
        // D1 sets width 704; its top bit rate of 2048 is below the earlier 4096, so the rate drops
        // from 4096 to 2048.
        assertEquals(704, info.stuMainStream[0].stuVideoFormat.nWidth);
        assertEquals(2048, encode.getEncodeAbility().mainStreamAbilities[0].maxBitRate);
        assertEquals(2048, info.stuMainStream[0].stuVideoFormat.nBitRate);

        // MJPEG on the sub stream offers CIF only, at 15 frames at most
        encode.setFrameRate(nvr, 0, false, 25);
        // Frame rate 25 is set first so the switch to MJPEG must bring it down.
        waitLoad(page);
        encode.setEncodeMode(nvr, 0, false, "MJPEG");
        waitLoad(page);
        assertEquals(5, info.stuExtraStream[0].stuVideoFormat.emCompression);
        assertEquals(Arrays.asList("CIF"), encode.getEncodeAbility().extraStreamAbilities[0].resolutions);
        // Under MJPEG the sub stream takes CIF width 352, frame rate 25 is cut to 15 and the bit
        // rate becomes 512.
        assertEquals(352, info.stuExtraStream[0].stuVideoFormat.nWidth);
        assertEquals(15, (int) info.stuExtraStream[0].stuVideoFormat.nFrameRate);
        assertEquals(512, info.stuExtraStream[0].stuVideoFormat.nBitRate);

        // an H.264 profile name sets the compression and the profile
        encode.setEncodeMode(nvr, 0, true, "H.264H");
        waitLoad(page);
        // The one name H.264H sets two fields, compression 7 and profile 4.
        assertEquals(7, info.stuMainStream[0].stuVideoFormat.emCompression);
        assertEquals(4, info.stuMainStream[0].stuVideoFormat.emProfile);
    }

    @Test
    public void encodeConfigAndChannelNameSavedAreReadBack() throws Exception {
        DeviceInfo nvr = nvr();
        EncodeConfigManager encode = EncodeConfigManager.getInstance();
        EncodeAnswers page = new EncodeAnswers();
        encode.addCallback(page);
        encode.requestEncode(nvr, 2);
        waitLoad(page);
        // The list load brings names for all four channels.
        assertEquals(4, page.names.size());
        CFG_ENCODE_INFO info = encode.getEncodeInfo();
        // The first argument picks the stream, true main and false sub, as the reads below show.
        encode.setBitRate(true, 3000);
        encode.setQuality(true, 5);
        encode.setAudioEnable(false, true);
        // Saves the manager's current info together with the name Gate for channel 2.
        encode.saveChannelConfig(nvr, 2, "Gate", info);
        TestSession.until(() -> page.saved != -1);
        assertEquals(0, page.saved);

        encode.release();
        encode.requestEncode(nvr, 2);
        waitLoad(page);
        // Index 2 of the names is channel 2, now Gate.
        assertEquals("Gate", page.names.get(2));
        CFG_ENCODE_INFO read = encode.getEncodeInfo();
        assertEquals(3000, read.stuMainStream[0].stuVideoFormat.nBitRate);
        // Quality 5 is read back as emImageQuality 6, one above the value set.
        assertEquals(6, read.stuMainStream[0].stuVideoFormat.emImageQuality);
        assertTrue(read.stuExtraStream[0].bAudioEnable);
    }

    @Test
    public void passwordChangeNeedsTheOldPasswordAndIsUsedByLaterLogins() throws Exception {
        DeviceInfo vto = save("Door", "192.0.2.12", "vto12345");
        // 1 marks no answer because success is 0 and the password error is negative.
        final int[] result = {1};
        ModifyPasswordModule.getInstance().setListener(new ModifyPasswordModule.OnModifyPasswordListener() {
            @Override
            public void onModifyPasswordResult(int ret) {
                result[0] = ret;
            }
        });
        // A wrong old password must be refused with the password error and leave the password
        // unchanged, which the next call relies on.
        ModifyPasswordModule.getInstance().modifyPassword(vto, "not-it-1", "Door2024x");
        TestSession.until(() -> result[0] != 1);
        assertEquals(NET_PASSWORD_ERROR, result[0]);

        result[0] = 1;
        ModifyPasswordModule.getInstance().modifyPassword(vto, "vto12345", "Door2024x");
        TestSession.until(() -> result[0] != 1);
        assertEquals(0, result[0]);
        // The stored device still holds the old password, so it is updated before logging in with
        // the new one.
        vto.setPassword("Door2024x");
        assertNotNull(vto);
        // A nonzero handle means the login with the new password worked.
        assertTrue(DeviceLoginManager.getInstance().login(vto).handle != 0);

        // put the device's password back for the other tests
        result[0] = 1;
        ModifyPasswordModule.getInstance().modifyPassword(vto, "Door2024x", "vto12345");
        TestSession.until(() -> result[0] != 1);
        // Success here also shows the device now verifies the new password as the old one.
        assertEquals(0, result[0]);
    }
}
