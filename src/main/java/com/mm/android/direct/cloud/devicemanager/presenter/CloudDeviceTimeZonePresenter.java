/*
 * Drives the time zone page of one cloud device. The constructor builds a CloudTimeZone from the
 * device's area index and the saved defaults, and show() pushes it into the view. setType or
 * applyType then picks the starting values, the pickers report back through onActivityResult, and
 * save() sends it all to the cloud. The device entity's area index is the state that show(), the
 * pickers and save() share. Clicks do nothing until setEnabled(true), and save() turns them off
 * while its request runs.
 */
package com.mm.android.direct.cloud.devicemanager.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.cloud.db.dao.DeviceDao;
import com.cloud.db.entity.DeviceEntity;
import com.mm.android.direct.cloud.devicemanager.DeviceConfigCall;
import com.mm.android.direct.cloud.devicemanager.view.CloudDeviceTimeZoneView;
import com.mm.android.direct.cloud.helper.TimeZoneHelper;
import com.mm.android.direct.cloud.model.CloudTimeZone;
import com.mm.android.direct.commonmodule.utility.ErrorMessages;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.service.AppSession;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * The time zone page of a cloud device. Type 0 (a device being added) starts from the saved
 * default setting, type 1 (an added device) from what the cloud keeps for it. Saving sends the
 * area index (the device entity's, which the zone picker changes), summer time and its span to the
 * cloud; with "default" on, the setting also becomes the default for devices added later.
 */
public class CloudDeviceTimeZonePresenter implements View.OnClickListener {
    /**
     * Result code the callbacks treat as success; any other code becomes an error toast.
     */
    private static final int OK = 20000;
    private final Context context;
    private final CloudDeviceTimeZoneView view;
    private final DeviceEntity device;
    private final CloudTimeZone zone;
    private int type;
    /**
     * Starts false, so onClick ignores every click until the page calls setEnabled(true).
     */
    private boolean enabled;

    public CloudDeviceTimeZonePresenter(Context context, CloudDeviceTimeZoneView view, DeviceEntity device) {
        this.context = context;
        this.view = view;
        this.device = device;
        SharedPreferences prefs = prefs();
        // Summer time and its span come from the saved defaults whatever the type; with nothing
        // saved, summer time is off and the span is 03-01 02:00 to 11-01 02:00.
        zone = new CloudTimeZone(device.getAreaIndex(), prefs.getBoolean("summerTime", false),
                prefs.getString("begin", "03-01 02:00"), prefs.getString("end", "11-01 02:00"));
        show();
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("cloud_time_zone_default", Context.MODE_PRIVATE);
    }

    /** A device being added (type 0) takes the default zone, when one was saved. */
    public void setType(int type) {
        this.type = type;
        // The contains check matters: without it getInt would fall back to 0 and move the device
        // to the first zone.
        if (type == 0 && prefs().contains("areaIndex")) {
            device.setAreaIndex(prefs().getInt("areaIndex", 0));
            show();
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** Type 1 shows the device's own setting, read from the cloud. */
    public void applyType(int type) {
        this.type = type;
        // Other types keep what the constructor loaded and send no request.
        if (type != 1) return;
        view.showWaiting();
        // On success the cloud's summer flag, span and area index replace the current ones; on
        // failure the earlier values stay.
        DeviceConfigCall.send("deviceTimeZone", params(), (code, data) -> {
            view.hideLoading();
            if (code != OK) {
                view.showToast(ErrorMessages.getErrorMessage(code, context), code);
                return;
            }
            zone.setSummerTime(data.optBoolean("summerTime"));
            zone.setSumTime(data.optString("beginSumTime"), data.optString("endSumTime"));
            device.setAreaIndex(data.optInt("areaIndex"));
            show();
        });
    }

    private void show() {
        List<CloudTimeZone.Item> zones = TimeZoneHelper.getInstance().getTimeZoneList(context);
        // An index outside the list, such as 5 with 5 zones, leaves the zone text unchanged but
        // still refreshes the summer-time part.
        if (device.getAreaIndex() >= 0 && device.getAreaIndex() < zones.size()) {
            CloudTimeZone.Item item = zones.get(device.getAreaIndex());
            view.setUtcText("(" + item.getTimeZone() + ")" + item.getCityName());
        }
        view.setSummerTimeSelected(zone.isSummerTime());
        view.setSummerTimeSelectVisibility(zone.isSummerTime() ? View.VISIBLE : View.GONE);
        view.setDateFromText(zone.getBeginSumTime());
        view.setDateToText(zone.getEndSumTime());
    }

    public void setSummerTime(String beginSumTime, String endSumTime) {
        zone.setSumTime(beginSumTime, endSumTime);
    }

    /** The answers of the phone's zone and summer-time pickers. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode is not checked: the extras decide what changed, so one result can carry a
        // city, a span or both.
        if (resultCode != Activity.RESULT_OK || data == null) return;
        CloudTimeZone.Item city = (CloudTimeZone.Item) data.getSerializableExtra("city");
        if (city != null) device.setAreaIndex(city.getAreaIndex());
        if (data.hasExtra("beginSumTime")) setSummerTime(data.getStringExtra("beginSumTime"), data.getStringExtra("endSumTime"));
        show();
    }

    @Override
    public void onClick(View v) {
        if (!enabled) return;
        int id = v.getId();
        if (id == R.id.title_left_image) {
            view.closeFragment();
        } else if (id == R.id.add_device_time_zone) {
            view.openTimeZoneSelect(device.getAreaIndex());
        } else if (id == R.id.add_device_summer_time_switch) {
            // The switch changes only the view; zone keeps its old flag until save() reads the
            // view.
            boolean on = !view.isSummerTimeSelected();
            view.setSummerTimeSelected(on);
            view.setSummerTimeSelectVisibility(on ? View.VISIBLE : View.GONE);
        } else if (id == R.id.add_device_summer_time_select) {
            view.openSummerTimePage(zone.getBeginSumTime(), zone.getEndSumTime());
        } else if (id == R.id.add_device_def_switch) {
            v.setSelected(!v.isSelected());
        } else if (id == R.id.add_device_tiem_zone_preview) {
            save();
        }
    }

    private JSONObject params() {
        try {
            // Every request carries the device serial under sn; put's checked JSONException is
            // rethrown unchecked.
            return new JSONObject().put("sn", device.getSN());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private void save() {
        // The zone is brought up to date from the device entity and the view first, so the
        // pickers' latest answers are what gets sent.
        zone.setAreaIndex(device.getAreaIndex());
        zone.setSummerTime(view.isSummerTimeSelected());
        // Fixed at click time: only a device being added (type 0) with the default switch on
        // stores the setting as the default.
        final boolean asDefault = type == 0 && view.isDefaultSelected();
        JSONObject p = params();
        try {
            p.put("areaIndex", zone.getAreaIndex()).put("summerTime", zone.isSummerTime())
                    .put("beginSumTime", zone.getBeginSumTime()).put("endSumTime", zone.getEndSumTime());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        // Blocks further clicks, such as a second save, until the callback re-enables them
        // whatever the result.
        enabled = false;
        view.showWaiting();
        DeviceConfigCall.send("setDeviceTimeZone", p, (code, data) -> {
            enabled = true;
            view.hideLoading();
            if (code != OK) {
                view.showToast(ErrorMessages.getErrorMessage(code, context), code);
                return;
            }
            // Defaults are written only after the cloud accepted them, under the keys the
            // constructor and setType read.
            if (asDefault) {
                prefs().edit().putInt("areaIndex", zone.getAreaIndex()).putBoolean("summerTime", zone.isSummerTime())
                        .putString("begin", zone.getBeginSumTime()).putString("end", zone.getEndSumTime()).apply();
            }
            DeviceDao dao = DeviceDao.getInstance(context, AppSession.getAccountService().getUsername(3));
            // Only the cached device's area index is updated; with no cached device nothing is
            // written, yet success is still shown.
            DeviceEntity cached = dao.getDeviceBySN(device.getSN());
            if (cached != null) {
                cached.setAreaIndex(zone.getAreaIndex());
                dao.updateDevice(cached);
            }
            view.showToast(context.getString(R.string.common_msg_save_cfg_success), OK);
            view.closeFragment();
        });
    }
}
