package com.mm.android.pad.devicemanager.deviceremoteconfig;

import static org.junit.Assert.assertNotNull;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.pad.devicelist.BundleEvent;
import com.mm.android.pad.devicemanager.common.view.*;
import com.mm.android.pad.devicemanager.deviceremoteconfig.account.ModifyPasswordFragment_pad;
import com.mm.android.pad.devicemanager.deviceremoteconfig.alarmmotion.AlarmMotionFragment_pad;
import com.mm.android.pad.devicemanager.deviceremoteconfig.alarmnet.AlarmNetFragment_pad;
import com.mm.android.pad.devicemanager.deviceremoteconfig.alarmoutline.AlarmIpcOutlineFragment_pad;
import com.mm.android.pad.devicemanager.deviceremoteconfig.alarmoutside.AlarmIpcOutsideFragment_pad;
import com.mm.android.pad.devicemanager.deviceremoteconfig.blinddetect.BlindDetectConfigFragment_pad;
import com.mm.android.pad.devicemanager.deviceremoteconfig.encode.ChannelConfigFragment_pad;
import com.mm.android.pad.devicemanager.deviceremoteconfig.flashlight.FlashlightConfigFragment_pad;
import com.mm.android.pad.devicemanager.deviceremoteconfig.motiondetect.MotionDetectConfigFragment_pad;
import com.mm.android.pad.devicemanager.deviceremoteconfig.pir.LightConfigFragment_pad;
import com.mm.android.pad.devicemanager.deviceremoteconfig.recordplan.RecordPlanConfigFragment_pad;
import com.mm.android.pad.devicemanager.deviceremoteconfig.recordplan.RecordPlanSettingFragment_pad;
import com.mm.android.pad.devicemanager.deviceremoteconfig.view.TeleConfigListFragment_pad;
import com.mm.android.service.TestSession;
import com.mm.buss.commonmodule.login.DeviceLoginManager;
import com.mm.data.*;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class RcScratchTest {
    static Fragment pageFor(String flag) {
        switch (flag) {
            case "device_manager_teleconfig_modifypwd_fragment_flag": return new ModifyPasswordFragment_pad();
            case "device_manager_teleconfig_channelconfig_fragment_flag": return new ChannelConfigFragment_pad();
            case "device_manager_teleconfig_alarmnet_fragment_flag": return new AlarmNetFragment_pad();
            case "device_manager_teleconfig_alarmipc_outline_fragment_flag": return new AlarmIpcOutlineFragment_pad();
            case "device_manager_teleconfig_alarmipc_outside_fragment_flag": return new AlarmIpcOutsideFragment_pad();
            case "device_manager_teleconfig_alarmmotion_fragment_flag": return new AlarmMotionFragment_pad();
            case "device_manager_teleconfig_motiondetect_fragment_flag": return new MotionDetectConfigFragment_pad();
            case "device_manager_teleconfig_blinddetect_fragment_flag": return new BlindDetectConfigFragment_pad();
            case "device_manager_teleconfig_recordplan_fragment_flag": return new RecordPlanConfigFragment_pad();
            case "device_manager_teleconfig_channelchoose_fragment_flag": return new ChannelChooseFragment_pad();
            case "device_manager_teleconfig_lightconfig_fragment_flag": return new LightConfigFragment_pad();
            case "device_manager_teleconfig_detectshow_fragment_flag": return new DetectShowFragment_pad();
            case "device_manager_teleconfig_delaysetting_fragment_flag": return new DelaySettingFragment_pad();
            case "device_manager_teleconfig_recordplan_setting_fragment_flag": return new RecordPlanSettingFragment_pad();
            case "device_manager_teleconfig_weekday_choose_fragment_flag": return new WeekdayChooseFragment_pad();
            case "device_manager_teleconfig_date_setting_fragment_flag": return new DateSettingFragment_pad();
            case "device_manager_teleconfig_detect_setting_fragment_flag": return new DetectSettingFragment_pad();
            case "device_manager_teleconfig_flashlight_fragment_flag": return new FlashlightConfigFragment_pad();
        }
        return null;
    }

    public static class Router {
        final FragmentActivity a;
        final List<String> opened = new ArrayList<>();
        Router(FragmentActivity a) { this.a = a; }
        @org.greenrobot.eventbus.Subscribe
        public void on(com.mm.android.mobilecommon.eventbus.event.BaseEvent e) {
            if (e instanceof com.mm.android.direct.commonmodule.event.ActionEvent && "device_manager_3page_action".equals(e.getAction())) {
                String flag = e.getBundle().getString("device_manager_3page_flag_key");
                Fragment f = pageFor(flag);
                opened.add(flag);
                System.out.println("OPEN " + flag);
                f.setArguments(e.getBundle());
                a.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, f).addToBackStack(null).commitAllowingStateLoss();
            }
        }
    }

    static void sleep() { try { Thread.sleep(550);} catch (Exception e) {} }

    @Test
    public void walk() throws Exception {
        ChannelIdManager.init(RuntimeEnvironment.getApplication());
        TestSession.init(RuntimeEnvironment.getApplication());
        DeviceLoginManager.getInstance();
        FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Router r = new Router(a);
        EventBus.getDefault().register(r);
        for (String[] dev : new String[][]{{"192.0.2.10","admin123","4"},{"192.0.2.11","ipc12345","1"}}) {
            DeviceInfo d = new DeviceInfo(); d.setDeviceName("D"); d.setIp(dev[0]); d.setPort("37777"); d.setUsername("admin"); d.setPassword(dev[1]); d.setChannelNo(3);
            DeviceManager.getInstance().addDevice(d);
            DeviceInfo saved = DeviceManager.getInstance().getDeviceById(ChannelIdManager.getInstance().allocateId("devices"));
            ChannelManager.getInstance().addChannel(saved.getDeviceId(), Integer.parseInt(dev[2]), "Channel");
            for (int item : new int[]{61,11,12,23,24,25,26,27,31,41,51}) {
                a.getSupportFragmentManager().popBackStackImmediate(null, android.support.v4.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
                Bundle args = new Bundle(); args.putInt("id", saved.getDeviceId());
                TeleConfigListFragment_pad list = new TeleConfigListFragment_pad(); list.setArguments(args);
                a.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, list).commitNow();
                ListView lv = (ListView) list.getView().findViewById(R.id.list);
                TestSession.until(() -> lv.getAdapter().getCount() < 6);
                // expand all groups
                for (int g = lv.getAdapter().getCount() - 1; g >= 0; g--) { sleep(); lv.performItemClick(null, g, g); }
                // find item position by id via reflection
                java.lang.reflect.Field f = TeleConfigListFragment_pad.class.getDeclaredField("visibleItems"); f.setAccessible(true);
                List<?> vis = (List<?>) f.get(list);
                int pos = -1;
                for (int i = 0; i < vis.size(); i++) if (((com.mm.android.direct.gdmssphone.TreeNode) vis.get(i)).getId() == item) pos = i;
                System.out.println("DEV " + dev[0] + " item " + item + " pos " + pos);
                if (pos < 0) continue;
                int before = r.opened.size();
                sleep(); lv.performItemClick(null, pos, pos);
                TestSession.until(() -> r.opened.size() > before);
                shadowIdle();
                if (r.opened.size() > before && r.opened.get(r.opened.size()-1).contains("channelchoose")) {
                    Fragment top = a.getSupportFragmentManager().findFragmentById(android.R.id.content);
                    View v = top.getView();
                    ListView ch = (ListView) v.findViewById(R.id.list);
                    int n = ch.getAdapter().getCount() - 1;
                    ch.performItemClick(ch.getAdapter().getView(n, null, ch), n, n);
                    View save = v.findViewById(R.id.title_right_image);
                    if (save.getVisibility() == View.VISIBLE) save.performClick();
                    int b2 = r.opened.size();
                    TestSession.until(() -> r.opened.size() > b2);
                }
                shadowIdle();
                Fragment top = a.getSupportFragmentManager().findFragmentById(android.R.id.content);
                System.out.println("TOP " + (top == null ? null : top.getClass().getSimpleName()) + " view " + (top != null && top.getView() != null));
                // click every clickable view of the page once
                if (top != null && top.getView() != null && !(top instanceof TeleConfigListFragment_pad)) {
                    clickAll(top.getView(), a);
                }
            }
        }
    }
    static void shadowIdle() { org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle(); }
    static void clickAll(View v, FragmentActivity a) {
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) clickAll(((android.view.ViewGroup) v).getChildAt(i), a);
        }
        if (v.hasOnClickListeners() && v.getId() != R.id.title_left_image && v.getId() != R.id.title_right_image) {
            try { v.performClick(); } catch (Throwable t) { System.out.println("CLICK FAIL " + a.getResources().getResourceEntryName(v.getId()) + " " + t); }
            shadowIdle();
        }
    }
}
