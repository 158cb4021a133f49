// Stand-in for the cloud SDK task that fetches the account's device list from the cloud server
// and syncs it into the local cache (DeviceDao/ChannelDao of that user).
package com.cloud.buss.task;

import android.content.Context;
import android.os.AsyncTask;

import com.cloud.db.dao.ChannelDao;
import com.cloud.db.dao.DeviceDao;
import com.cloud.db.entity.ChannelEntity;
import com.cloud.db.entity.DeviceEntity;
import com.cloud.saas.saassdk.LCSDK_RestApi;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class DeviceListTask extends AsyncTask<String, Integer, Integer> {
    public interface DeviceListCallBack {
        void deviceListResult(int result);
    }

    private final Context context;
    private final String user;
    private final String token;
    private final DeviceListCallBack callBack;

    public DeviceListTask(Context context, String user, String token, DeviceListCallBack callBack) {
        this.context = context;
        this.user = user;
        this.token = token;
        this.callBack = callBack;
    }

    @Override
    protected Integer doInBackground(String... params) {
        JSONObject reply = LCSDK_RestApi.getInstance().request(token, "deviceList", null);
        int code = reply.optInt("code");
        if (code == 20000) {
            sync(reply.optJSONArray("data"));
        }
        return code;
    }

    private void sync(JSONArray list) {
        DeviceDao devices = DeviceDao.getInstance(context, user);
        ChannelDao channels = ChannelDao.getInstance(context, user);
        Set<String> listed = new HashSet<>();
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject d = list.optJSONObject(i);
            String sn = d.optString("sn");
            listed.add(sn);
            DeviceEntity e = devices.getDeviceBySN(sn);
            boolean isNew = e == null;
            if (isNew) {
                e = new DeviceEntity();
                e.setSN(sn);
            }
            e.setDeviceName(d.optString("name"));
            e.setDeviceType(d.optInt("deviceType"));
            e.setStrategy(d.optInt("strategy"));
            e.setDevPlatform(d.optInt("platform"));
            e.setIsShared(d.optBoolean("shared") ? 1 : 0);
            e.setAbility(d.optString("ability"));
            e.setUserName(d.optString("user"));
            e.setPassWord(d.optString("password"));
            JSONObject alarm = d.optJSONObject("alarm");
            boolean subscribed = false;
            channels.deleteBySn(sn);
            for (int n = 0; n < d.optInt("channels"); n++) {
                ChannelEntity c = new ChannelEntity();
                c.setDeviceSN(sn);
                c.setNum(n);
                c.setName(String.format(Locale.US, "%s-%02d", e.getDeviceName(), n + 1));
                c.setAbility(e.getAbility());
                List<String> types = new ArrayList<>();
                JSONObject t = alarm == null ? null : alarm.optJSONObject(String.valueOf(n));
                for (Iterator<String> it = t == null ? null : t.keys(); it != null && it.hasNext(); ) {
                    String type = it.next();
                    if (t.optBoolean(type)) types.add(type);
                }
                subscribed |= !types.isEmpty();
                c.setAlarmTypeString(android.text.TextUtils.join(",", types));
                channels.addChannel(c);
            }
            e.setAlarmSunscription(subscribed ? "1" : "0");
            if (isNew) devices.addDevice(e); else devices.updateDevice(e);
        }
        for (DeviceEntity e : devices.getDeviceList()) {
            if (!listed.contains(e.getSN())) {
                devices.deleteById(e.getId());
                channels.deleteBySn(e.getSN());
            }
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (callBack != null) {
            callBack.deviceListResult(result);
        }
    }
}
