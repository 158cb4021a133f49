/*
 * Backs the device function page with two kinds of queries. Cloud queries call request, the
 * cloud's REST API keyed by serial, on a plain thread and hand the answer to post, which runs it
 * on the main thread. Local device queries go through ConfigTask: onDevice makes the NetSDK call,
 * and onResult reports to the page. The released flag, set by release, is checked before every
 * report, so a closed page hears nothing. device is set by initArguments and reloadDevice, and
 * each query returns at once without it.
 */
package com.mm.android.direct.cctv.devicemanager.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.cloud.db.dao.DeviceDao;
import com.cloud.db.entity.DeviceEntity;
import com.cloud.db.entity.SharedAccountEntity;
import com.cloud.params.DeviceVersion;
import com.cloud.saas.saassdk.LCSDK_RestApi;
import com.company.NetSDK.ALARM_CONTROL;
import com.company.NetSDK.CFG_SOUND_INFO;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_CFG_ARMSCHEDULE_INFO;
import com.company.NetSDK.SDK_HARDDISK_STATE;
import com.company.NetSDK.TRIGGER_MODE_CONTROL;
import com.mm.Component.Login.LoginHandle;
import com.mm.android.direct.cctv.devicemanager.contract.DeviceFunctionContract;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.service.AppSession;
import com.mm.buss.commonmodule.config.ConfigTask;
import com.mm.buss.task.AlarmBoxSaveTask;
import com.mm.data.DeviceInfo;
import com.mm.data.DeviceManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Presenter of the device function page. The device is read by its id: local devices from the
 * device table, cloud devices (id 1000000 and up) from the signed-in account's cache. Device-side
 * queries log in on a worker thread and answer on the main thread; cloud queries ask the cloud
 * server. T is the presenter type the page is declared with.
 */
public class DeviceFunctionPresenter<T> implements DeviceFunctionContract.IPresenter {
    /** SDK query types of QueryDevState and QueryIOControlState. */
    private static final int QUERY_DISK = 2, IO_ALARM_OUT = 2, IO_TRIGGER_MODE = 3;
    /** The SDK's device type of a network camera, whose alarm outputs are plain on/off relays. */
    private static final int DEVICE_TYPE_IPC = 5;
    /** The device config that holds an alarm box's sound level. */
    private static final String ALARM_SOUND = "AlarmSound";

    /**
     * One handler for all instances; post wraps each runnable with the released check.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final DeviceFunctionContract.IView view;
    /**
     * -1 when the bundle is missing or has no "id".
     */
    private int deviceId = -1;
    private DeviceInfo device;
    /**
     * Written by release and read in posted runnables and ConfigTask results; it is only ever set
     * to true, so a released presenter stays silent for good.
     */
    private volatile boolean released;

    public DeviceFunctionPresenter(DeviceFunctionContract.IView view) {
        this.view = view;
    }

    @Override
    public void initArguments(Bundle arguments) {
        deviceId = arguments == null ? -1 : arguments.getInt("id", -1);
        // The device is read at once, so getDevice has a value as soon as the arguments are in.
        reloadDevice();
    }

    @Override
    public DeviceInfo getDevice() {
        return device;
    }

    @Override
    public void reloadDevice() {
        if (deviceId >= 1000000) {
            // Cloud ids are offset by 1000000: id 1000042 reads cache id 42, while id 42 reads the
            // local table.
            DeviceEntity entity = cloudDevices().getDeviceById(deviceId - 1000000);
            device = entity == null ? null : entity.toDevice();
        } else {
            device = DeviceManager.getInstance().getDeviceById(deviceId);
        }
    }

    private Context context() {
        // Falls back to the application context when the page has none, so cache lookups still
        // work without the page.
        return view.getContextInfo() != null ? view.getContextInfo() : AppSession.getAppProvider().getAppContext();
    }

    private DeviceDao cloudDevices() {
        return DeviceDao.getInstance(context(), AppSession.getAccountService().getUsername(3));
    }

    private boolean isCloud() {
        // Needs both the cloud id range and an entity; a device that fails either takes none of
        // the cloud paths.
        return device != null && device.getDeviceId() >= 1000000 && device.getEntity() != null;
    }

    /** A device shared to this account answers that; an owned one lists whom it is shared with. */
    @Override
    public void queryShareInfo() {
        if (!isCloud()) {
            return;
        }
        // A shared device (isShared 1) makes no cloud call; the page is only told it is shared.
        if (device.getEntity().getIsShared() == 1) {
            view.onBeSharedResult(true);
            return;
        }
        final String sn = device.getEntity().getSN();
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject reply = request("shareList", sn);
                final List<SharedAccountEntity> shares = new ArrayList<SharedAccountEntity>();
                JSONArray list = reply.optJSONArray("data");
                // The code and list checks sit in the loop condition, so a failed or empty reply
                // gives an empty list that is still reported.
                for (int i = 0; reply.optInt("code") == 20000 && list != null && i < list.length(); i++) {
                    SharedAccountEntity share = new SharedAccountEntity();
                    share.setAccount(list.optJSONObject(i).optString("account"));
                    shares.add(share);
                }
                post(new Runnable() {
                    @Override
                    public void run() {
                        view.onShareListResult(shares);
                    }
                });
            }
        }).start();
    }

    /** The installed and offered software of an owned cloud device (platform 0 has none). */
    @Override
    public void queryDeviceVersion() {
        // Local, shared and platform-0 devices get no callback at all.
        if (!isCloud() || device.getEntity().getIsShared() == 1 || device.getEntity().getDevPlatform() == 0) {
            return;
        }
        final String sn = device.getEntity().getSN();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final DeviceVersion version = version(sn);
                // A failed lookup posts nothing.
                if (version != null) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            view.onDeviceVersionResult(version.getSWVersion(), version.getSoftBuild(), version);
                        }
                    });
                }
            }
        }).start();
    }

    /** Hands the page the version and the running upgrade state for the upgrade page. */
    @Override
    public void upgradeDevice() {
        if (!isCloud()) {
            return;
        }
        final String sn = device.getEntity().getSN();
        // Closed in the posted result, whichever way it goes.
        view.showProgressDialog(R.string.common_msg_wait, false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final DeviceVersion version = version(sn);
                // A failed progress call leaves status and percent out of the bundle; only the
                // version lookup decides between the toast and the upgrade result.
                JSONObject progress = request("queryUpgradeProgress", sn).optJSONObject("data");
                final Bundle bundle = new Bundle();
                // These keys are read by name by whoever takes the bundle, so "deviecVersion" and
                // "devSN" must stay spelled as they are.
                bundle.putSerializable("deviecVersion", version);
                bundle.putString("devSN", sn);
                if (progress != null) {
                    bundle.putString("upgradeStatus", progress.optString("status"));
                    bundle.putString("upgradePercent", progress.optString("percent"));
                }
                post(new Runnable() {
                    @Override
                    public void run() {
                        view.cancelProgressDialog();
                        if (version == null) {
                            view.showToastInfo(R.string.device_function_upgrade_no_new, 0);
                        } else {
                            view.onUpgradeResult(bundle);
                        }
                    }
                });
            }
        }).start();
    }

    private static DeviceVersion version(String sn) {
        JSONObject reply = request("deviceVersion", sn);
        JSONObject data = reply.optJSONObject("data");
        // Any code but 20000, or no data, gives null, which the callers take as nothing to show or
        // upgrade.
        if (reply.optInt("code") != 20000 || data == null) {
            return null;
        }
        DeviceVersion version = new DeviceVersion();
        version.setSWVersion(data.optString("softVersion"));
        version.setSoftBuild(data.optString("softBuild"));
        version.setUpgradeVersion(data.optString("upgradeVersion"));
        version.setUpgradeBuild(data.optString("upgradeBuild"));
        version.setUpgradeUrl(data.optString("upgradeUrl"));
        version.setUpgradeDescription(data.optString("upgradeDescription"));
        return version;
    }

    private static JSONObject request(String method, String sn) {
        // An exception, from building the JSON or from the request, gives an empty object, whose
        // optInt("code") is 0 and so never 20000.
        try {
            return LCSDK_RestApi.getInstance().request(method, new JSONObject().put("sn", sn));
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    @Override
    public void release() {
        released = true;
    }

    private void post(final Runnable result) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                // Checked when the runnable runs, not when it is posted, so a release between the
                // two still drops the result.
                if (!released) {
                    result.run();
                }
            }
        });
    }

    /**
     * Reads the alarm outputs of a local device: cameras report on/off states, recorders the
     * trigger mode (auto, manual, off) of each output. A device without outputs answers an empty
     * list.
     */
    @Override
    public void queryAlarmOut() {
        if (device == null) {
            return;
        }
        view.showProgressDialog(R.string.common_msg_wait, false);
        // A one-slot holder lets onDevice hand the array it built to onResult; it stays null if
        // the first query fails.
        final Object[][] outputs = new Object[1][];
        new ConfigTask(device) {
            @Override
            protected boolean onDevice(LoginHandle handle) {
                // The device type picks both the query type and the element class; onResult tells
                // the two cases apart by the array's class.
                boolean relays = handle.dvrType == DEVICE_TYPE_IPC;
                int type = relays ? IO_ALARM_OUT : IO_TRIGGER_MODE;
                Integer count = new Integer(0);
                if (!INetSDK.QueryIOControlState(handle.handle, type, null, count, 5000)) {
                    return false;
                }
                Object[] states = relays ? new ALARM_CONTROL[count] : new TRIGGER_MODE_CONTROL[count];
                for (int i = 0; i < states.length; i++) {
                    states[i] = relays ? new ALARM_CONTROL() : new TRIGGER_MODE_CONTROL();
                }
                outputs[0] = states;
                return INetSDK.QueryIOControlState(handle.handle, type, states, new Integer(0), 5000);
            }

            @Override
            protected void onResult(int result, LoginHandle handle) {
                if (released) {
                    return;
                }
                // When the first query failed, outputs[0] is null, fails the instanceof test, and
                // the result goes to the mode callback with a null array.
                if (outputs[0] instanceof ALARM_CONTROL[]) {
                    view.onQueryAlarmOutStateResult(result, (ALARM_CONTROL[]) outputs[0]);
                } else {
                    view.onQueryAlarmOutModeResult(result, (TRIGGER_MODE_CONTROL[]) outputs[0]);
                }
            }
        }.execute();
    }

    @Override
    public void queryDiskInfo() {
        if (device == null) {
            return;
        }
        view.showProgressDialog(R.string.common_msg_wait, false);
        final SDK_HARDDISK_STATE state = new SDK_HARDDISK_STATE();
        new ConfigTask(device) {
            @Override
            protected boolean onDevice(LoginHandle handle) {
                return INetSDK.QueryDevState(handle.handle, QUERY_DISK, state, 5000);
            }

            @Override
            protected void onResult(int result, LoginHandle handle) {
                if (!released) {
                    // The state object is handed over whatever the result, so the page has to
                    // check result before reading it.
                    view.onQueryDiskResult(result, state);
                }
            }
        }.execute();
    }

    /** The alarm box's arming schedule, the one AlarmBoxSaveTask writes. */
    @Override
    public void queryAlarmboxTime() {
        if (device == null) {
            return;
        }
        view.showProgressDialog(R.string.common_msg_wait, false);
        final NET_CFG_ARMSCHEDULE_INFO info = new NET_CFG_ARMSCHEDULE_INFO();
        new ConfigTask(device) {
            @Override
            protected boolean onDevice(LoginHandle handle) {
                return INetSDK.GetNewDevConfig(handle.handle, AlarmBoxSaveTask.ARM_SCHEDULE, -1, info, null, 5000);
            }

            @Override
            protected void onResult(int result, LoginHandle handle) {
                if (!released) {
                    view.cancelProgressDialog();
                    // Only result 0 passes the schedule on; any other result passes null.
                    view.onGetAlarmboxTimeResult(result, result == 0 ? info : null);
                }
            }
        }.execute();
    }

    @Override
    public void queryAlarmboxSound() {
        if (device == null) {
            return;
        }
        view.showProgressDialog(R.string.common_msg_wait, false);
        final CFG_SOUND_INFO info = new CFG_SOUND_INFO();
        new ConfigTask(device) {
            @Override
            protected boolean onDevice(LoginHandle handle) {
                return INetSDK.GetNewDevConfig(handle.handle, ALARM_SOUND, -1, info, null, 5000);
            }

            @Override
            protected void onResult(int result, LoginHandle handle) {
                if (!released) {
                    view.cancelProgressDialog();
                    // The level is passed even when the read failed; it is then whatever a new
                    // CFG_SOUND_INFO holds.
                    view.onGetAlarmboxSoundResult(result, info.nLevel);
                }
            }
        }.execute();
    }

    @Override
    public void setAlarmboxSound(int index) {
        if (device == null) {
            return;
        }
        final CFG_SOUND_INFO info = new CFG_SOUND_INFO();
        // The page counts from 0 and the device from 1: index 0 is written as level 1, index 2 as
        // level 3. The read above passes nLevel back unchanged.
        info.nLevel = index + 1;
        new ConfigTask(device) {
            @Override
            protected boolean onDevice(LoginHandle handle) {
                return INetSDK.SetNewDevConfig(handle.handle, ALARM_SOUND, -1, info, null, null, 5000);
            }

            @Override
            protected void onResult(int result, LoginHandle handle) {
                if (!released) {
                    // Unlike the reads, the write shows no wait dialog.
                    view.onSetAlarmboxSoundResult(result);
                }
            }
        }.execute();
    }
}
