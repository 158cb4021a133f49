/*
 * Calls DeviceFunctionPresenter directly, without the app's screens, and records its answers in
 * Page. Page is a view that keeps the last status code in style and the last payload in answer.
 * Each test registers a device with open, fires a query and polls until style is set. A test that
 * queries again first resets style to null, so the wait is for the new answer. Answers come from
 * the simulated device at each address, so results depend on what that address holds: a recorder,
 * a camera or an alarm box.
 */
package com.mm.android.pad.devicemanager.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.os.Bundle;

import com.cloud.db.entity.SharedAccountEntity;
import com.cloud.params.DeviceVersion;
import com.company.NetSDK.ALARM_CONTROL;
import com.company.NetSDK.NET_CFG_ARMSCHEDULE_INFO;
import com.company.NetSDK.SDK_HARDDISK_STATE;
import com.company.NetSDK.TRIGGER_MODE_CONTROL;
import com.mm.android.direct.cctv.devicemanager.contract.DeviceFunctionContract;
import com.mm.android.direct.cctv.devicemanager.presenter.DeviceFunctionPresenter;
import com.mm.android.service.TestSession;
import com.mm.buss.commonmodule.login.DeviceLoginManager;
import com.mm.buss.module.device.DeviceStateInfo;
import com.mm.data.AlarmBoxSource;
import com.mm.data.ChannelIdManager;
import com.mm.data.DeviceInfo;
import com.mm.data.DeviceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** What the function page's entries ask a local device, answered by the simulated devices. */
@RunWith(RobolectricTestRunner.class)
public class DeviceFunctionQueriesTest {

    /** Records the answers the presenter gives the page. */
    static class Page implements DeviceFunctionContract.IView {
        /**
         * Null until a result callback with a status arrives; the tests wait for it to become
         * non-null.
         */
        Integer style;
        /**
         * The last payload of any callback, cast by each test to the type it expects.
         */
        Object answer;

        @Override public void onUpgradeResult(Object o) { answer = o; }
        /**
         * Callbacks the tests here never wait for are left empty.
         */
        @Override public void onDeviceStateResult(DeviceStateInfo s) { }
        @Override public void onDeviceVersionResult(String v, String d, DeviceVersion version) { answer = version; }
        @Override public void onQueryDiskResult(int s, SDK_HARDDISK_STATE d) { style = s; answer = d; }
        @Override public void onConfigResult(int s, boolean boot, boolean manager) { }
        @Override public void onQueryAlarmOutModeResult(int s, TRIGGER_MODE_CONTROL[] m) { style = s; answer = m; }
        @Override public void onQueryAlarmOutStateResult(int s, ALARM_CONTROL[] c) { style = s; answer = c; }
        @Override public void onShareListResult(List<SharedAccountEntity> l) { answer = l; }
        @Override public void onGetAlarmboxTimeResult(int s, NET_CFG_ARMSCHEDULE_INFO i) { style = s; answer = i; }
        @Override public void onBeSharedResult(boolean b) { answer = b; }
        @Override public void onGetAlarmboxSoundResult(int s, int i) { style = s; answer = i; }
        @Override public void onSetAlarmboxSoundResult(int s) { style = s; }
        /**
         * The presenter gets the application context whenever it asks the view for one.
         */
        @Override public Context getContextInfo() { return RuntimeEnvironment.getApplication(); }
        @Override public void showToastInfo(int resId, int code) { }
        @Override public void showToastInfo(String msg, int code) { }
        @Override public void showProgressDialog(int resId, boolean cancelable) { }
        @Override public void cancelProgressDialog() { }
    }

    @Before
    public void setUp() {
        // Closes a database left open by a previous test before init opens a new one.
        if (ChannelIdManager.getInstance().getDatabase() != null) {
            ChannelIdManager.getInstance().getDatabase().close();
        }
        ChannelIdManager.init(RuntimeEnvironment.getApplication());
        TestSession.init(RuntimeEnvironment.getApplication());
        // Touches the login manager's singleton so it exists before a presenter asks for a login.
        DeviceLoginManager.getInstance();
    }

    /**
     * Fills in a device on port 37777 as admin with three channels and adds it to DeviceManager.
     * The presenter is handed back through the one-slot array, since the method returns the page.
     */
    private static Page open(DeviceInfo device, String ip, String password, int strategy, Page page,
                             DeviceFunctionContract.IPresenter[] presenter) {
        device.setDeviceName("Device " + ip);
        device.setIp(ip);
        device.setPort("37777");
        device.setUsername("admin");
        device.setPassword(password);
        device.setChannelNo(3);
        device.setStrategy(strategy);
        DeviceManager.getInstance().addDevice(device);
        Bundle args = new Bundle();
        // The presenter's id argument is the value allocateId hands out right after the add.
        args.putInt("id", ChannelIdManager.getInstance().allocateId("devices"));
        presenter[0] = new DeviceFunctionPresenter<DeviceFunctionContract.IPresenter>(page);
        presenter[0].initArguments(args);
        return page;
    }

    @Test
    public void recorderReportsTriggerModesOfItsTwoOutputs() throws Exception {
        DeviceFunctionContract.IPresenter[] presenter = new DeviceFunctionContract.IPresenter[1];
        Page page = open(new DeviceInfo(), "192.0.2.10", "admin123", 0, new Page(), presenter);
        presenter[0].queryAlarmOut();
        TestSession.until(() -> page.style != null);
        assertEquals(Integer.valueOf(0), page.style);
        // A recorder answers status 0, with one trigger mode per alarm output, two here.
        assertEquals(2, ((TRIGGER_MODE_CONTROL[]) page.answer).length);
    }

    @Test
    public void cameraReportsOnOffStatesAndNoDisk() throws Exception {
        DeviceFunctionContract.IPresenter[] presenter = new DeviceFunctionContract.IPresenter[1];
        Page page = open(new DeviceInfo(), "192.0.2.11", "ipc12345", 0, new Page(), presenter);
        presenter[0].queryAlarmOut();
        TestSession.until(() -> page.style != null);
        // A camera answers with on/off states for its single output.
        assertEquals(1, ((ALARM_CONTROL[]) page.answer).length);
        // Reset so the wait below is for the disk answer and not the alarm one.
        page.style = null;
        presenter[0].queryDiskInfo();
        TestSession.until(() -> page.style != null);
        // The camera holds no disk, so the count is 0.
        assertEquals(0, ((SDK_HARDDISK_STATE) page.answer).dwDiskNum);
    }

    @Test
    public void wrongPasswordAnswersTheLoginError() throws Exception {
        DeviceFunctionContract.IPresenter[] presenter = new DeviceFunctionContract.IPresenter[1];
        Page page = open(new DeviceInfo(), "192.0.2.10", "not-the-password", 0, new Page(), presenter);
        presenter[0].queryDiskInfo();
        TestSession.until(() -> page.style != null);
        // The expected status sets the top bit over 100: 0x80000000 | 100 is 0x80000064, which as
        // an int is -2147483548.
        assertEquals(Integer.valueOf(0x80000000 | 100), page.style);
    }

    @Test
    public void alarmBoxSoundLevelIsKeptByTheBox() throws Exception {
        DeviceFunctionContract.IPresenter[] presenter = new DeviceFunctionContract.IPresenter[1];
        // The box uses AlarmBoxSource and strategy 2, instead of a plain DeviceInfo and 0.
        Page page = open(new AlarmBoxSource(), "192.0.2.13", "box12345", 2, new Page(), presenter);
        presenter[0].setAlarmboxSound(1);
        TestSession.until(() -> page.style != null);
        // Setting the sound level answers status 0.
        assertEquals(Integer.valueOf(0), page.style);
        page.style = null;
        presenter[0].queryAlarmboxSound();
        TestSession.until(() -> page.style != null);
        // After setting 1, the level read back is expected to be 2.
        assertEquals(2, page.answer);
        page.style = null;
        presenter[0].queryAlarmboxTime();
        TestSession.until(() -> page.style != null);
        assertNotNull(page.answer);
        // The schedule must come back with its time sections present.
        assertNotEquals(null, ((NET_CFG_ARMSCHEDULE_INFO) page.answer).stuTimeSection);
    }
}
