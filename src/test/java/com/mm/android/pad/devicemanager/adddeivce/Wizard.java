package com.mm.android.pad.devicemanager.adddeivce;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import com.mm.android.direct.commonmodule.event.ActionEvent;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.mobilecommon.eventbus.event.BaseEvent;
import com.mm.android.pad.devicemanager.adddeivce.view.AddDeviceActivity_pad;
import com.mm.data.DeviceManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Drives the add-device wizard as a user would, on the host's Wi-Fi and camera shadows. */
public final class Wizard {
    final List<ActionEvent> pageRequests = new ArrayList<>();
    AddDeviceActivity_pad activity;
    ActivityController<AddDeviceActivity_pad> controller;

    /** The wizard started as the device list starts it, on the app the Application set up. */
    static Wizard start(String module) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
        Wizard w = new Wizard();
        EventBus.getDefault().register(w);
        Intent intent = new Intent(app, AddDeviceActivity_pad.class);
        if (module != null) {
            intent.putExtra("module", module);
        }
        w.controller = Robolectric.buildActivity(AddDeviceActivity_pad.class, intent).setup();
        w.activity = w.controller.get();
        idle();
        return w;
    }

    /** Records the requests the pages send to the main activity. */
    @Subscribe
    public void onEvent(BaseEvent event) {
        if (event instanceof ActionEvent && "device_manager_3page_action".equals(event.getAction())) {
            pageRequests.add((ActionEvent) event);
        }
    }

    void finish() {
        EventBus.getDefault().unregister(this);
        controller.pause().stop().destroy();
    }

    Fragment page() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.add_device_framelayout);
    }

    /** The page of the overlay, where detail and import pages open. */
    Fragment overlay() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.right_content);
    }

    void click(int id) {
        clickIn(page(), id);
    }

    static void clickIn(Fragment f, int id) {
        // pages reject taps closer than half a second
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        f.getView().findViewById(id).performClick();
        idle();
    }

    static void type(Fragment f, int id, String text) {
        ((EditText) f.getView().findViewById(id)).setText(text);
    }

    /** The title bar's right-hand text: next or confirm of the step shown. */
    void next() {
        activity.findViewById(R.id.title_right_text).performClick();
        idle();
    }

    /** The tablet is on the Wi-Fi network ssid, whose gateway is the address given. */
    static void joinWifi(String ssid, String gateway) {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("\"" + ssid + "\"");
        shadowOf(wm).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        String[] p = gateway.split("\\.");
        dhcp.gateway = Integer.parseInt(p[0]) | Integer.parseInt(p[1]) << 8 | Integer.parseInt(p[2]) << 16 | Integer.parseInt(p[3]) << 24;
        shadowOf(wm).setDhcpInfo(dhcp);
    }

    /** Removes the local devices at these addresses, so a test adds them afresh. */
    static void forget(String... addresses) {
        for (String address : addresses) {
            while (DeviceManager.getInstance().getDeviceByIp(address) != null) {
                DeviceManager.getInstance().removeDevice(DeviceManager.getInstance().getDeviceByIp(address).getDeviceId());
            }
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Runs the main looper until done, for 10 s of waiting at most. */
    static void until(BooleanSupplier done) {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            idle();
        }
    }

    static View view(Fragment f, int id) {
        return f.getView().findViewById(id);
    }
}
