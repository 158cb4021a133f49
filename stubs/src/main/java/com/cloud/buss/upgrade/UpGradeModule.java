// Stand-in for the cloud SDK's device upgrade module: upgrade by URL (platform 2) or by build
// time with progress told to an IAppListener, both carried out by the cloud server.
package com.cloud.buss.upgrade;

import com.cloud.db.entity.DeviceEntity;
import com.cloud.saas.saassdk.LCSDK_RestApi;
import com.mm.easy4IpApi.IAppListener;

import org.json.JSONObject;

import java.util.Date;

public class UpGradeModule {
    private static final UpGradeModule instance = new UpGradeModule();

    public static UpGradeModule instance() {
        return instance;
    }

    public void upgradeDevice(UpgradeDeviceTask.UpgradeDeviceListener listener, String sn, String url) {
        new UpgradeDeviceTask(listener).execute(sn, url);
    }

    public void queryUpgradeProgress(QueryUpgradeProgressTask.QueryProgressListener listener, String sn) {
        QueryUpgradeProgressTask.query(listener, sn);
    }

    /** Operations told: 1 downloading, 2 upgrading, 4 complete; errors carry the server code. */
    public void startUpgrade(final DeviceEntity device, final Date build, final IAppListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    LCSDK_RestApi api = LCSDK_RestApi.getInstance();
                    JSONObject sn = new JSONObject().put("sn", device.getSN()).put("build", build == null ? 0 : build.getTime());
                    int code = api.request("upgradeDevice", sn).optInt("code");
                    while (code == 20000) {
                        JSONObject reply = api.request("queryUpgradeProgress", sn);
                        code = reply.optInt("code");
                        JSONObject data = reply.optJSONObject("data");
                        if (code != 20000 || data == null) break;
                        int percent = Integer.parseInt(data.optString("percent", "0"));
                        String status = data.optString("status");
                        if ("idle".equals(status)) {
                            listener.onPrgress(4, percent);
                            listener.onUpgradeFinshed();
                            return;
                        }
                        listener.onPrgress("downloading".equals(status) ? 1 : 2, percent);
                    }
                    listener.onError(0, code);
                } catch (Exception e) {
                    listener.onError(0, -1);
                }
            }
        }).start();
    }
}
