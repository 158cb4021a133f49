package com.mm.buss.config.encode;

import android.os.Handler;
import android.os.Looper;

import com.company.NetSDK.CFG_ENCODE_INFO;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_OUT_ENCODE_CFG_CAPS;
import com.mm.Component.Login.LoginHandle;
import com.mm.android.direct.cctv.remoteconfig.encode.EncodeConfigManager;
import com.mm.android.direct.commonmodule.utility.NetSdkCopyUtil;
import com.mm.android.service.AppSession;
import com.mm.buss.commonmodule.login.DeviceLoginManager;
import com.mm.buss.config.DeviceConfigIo;
import com.mm.data.DeviceInfo;
import com.mm.encode.EncodeCapability;
import com.mm.encode.EncodeFormat;
import com.mm.model.EncodeStreamAbility;

import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The encode config of a channel seen in the live view, on the device: read with what its streams
 * may be set to, and written kept within that (a size the stream does not offer becomes the first
 * one offered, the frame rate and bit rate go into their ranges). The calls run one at a time off
 * the main thread on the device's kept login, which the live view shares, so it is not released.
 * Answers go to the one callback on the main thread with the request's id: onUpdated(QUERY) with
 * a read, onUpdated(APPLY) after a changed config was written (with the written values in the
 * config given), onSelected(SAVE) after a save, and onError(id) when the device refused.
 */
public class EncodeConfigModule {
    public static final int QUERY = 0;
    public static final int APPLY = 1;
    public static final int SAVE = 2;
    private static final int WAIT = 5000;

    public interface Callback {
        void onSelected(int selectedId);

        void onUpdated(int selectedId, CFG_ENCODE_INFO encodeInfo, EncodeCapability playCallback, EncodeFormat streamCallback);

        void onUpdated(int selectedId, CFG_ENCODE_INFO encodeInfo, EncodeCapability playCallback, EncodeFormat streamCallback, ArrayList<String> exData);

        void onError(int selectedId);
    }

    private static EncodeConfigModule instance;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Executor worker = Executors.newSingleThreadExecutor();
    private Callback callback;

    /** Made on the main thread: the login manager binds its handler to the thread that makes it. */
    private EncodeConfigModule() {
        DeviceLoginManager.getInstance();
    }

    public static synchronized EncodeConfigModule getInstance() {
        if (instance == null) {
            instance = new EncodeConfigModule();
        }
        return instance;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void queryEncodeConfig(DeviceInfo device, final int channel) {
        final CFG_ENCODE_INFO info = new CFG_ENCODE_INFO();
        run(device, QUERY, info, new Call() {
            @Override
            EncodeCapability run(long handle) {
                return INetSDK.GetNewDevConfig(handle, DeviceConfigIo.ENCODE, channel, info, null, WAIT)
                        ? capability(handle, channel, info) : null;
            }
        });
    }

    /** Writes info kept within what the device offers; info then holds the values written. */
    public void applyEncodeConfig(DeviceInfo device, int channel, CFG_ENCODE_INFO info) {
        write(device, APPLY, channel, info);
    }

    public void saveEncodeConfig(DeviceInfo device, int channel, CFG_ENCODE_INFO info) {
        write(device, SAVE, channel, info);
    }

    private void write(DeviceInfo device, int id, final int channel, final CFG_ENCODE_INFO info) {
        final CFG_ENCODE_INFO kept = NetSdkCopyUtil.copy(info);
        run(device, id, info, new Call() {
            @Override
            EncodeCapability run(long handle) {
                EncodeCapability capability = capability(handle, channel, kept);
                if (capability == null) {
                    return null;
                }
                EncodeConfigManager.keepWithin(kept.stuMainStream[0].stuVideoFormat, capability.mainStreamAbilities[0]);
                EncodeConfigManager.keepWithin(kept.stuExtraStream[0].stuVideoFormat, capability.extraStreamAbilities[0]);
                if (!INetSDK.SetNewDevConfig(handle, DeviceConfigIo.ENCODE, channel, kept, null, null, WAIT)) {
                    return null;
                }
                // Taken over on the main thread, where the config is edited.
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        info.stuMainStream = kept.stuMainStream;
                        info.stuExtraStream = kept.stuExtraStream;
                    }
                });
                return capability;
            }
        });
    }

    /** What each stream may be set to for the config info, or null when the device refused. */
    private static EncodeCapability capability(long handle, int channel, CFG_ENCODE_INFO info) {
        LoginHandle login = new LoginHandle();
        login.handle = handle;
        NET_OUT_ENCODE_CFG_CAPS caps = new NET_OUT_ENCODE_CFG_CAPS();
        if (!EncodeConfigManager.queryCaps(login, channel, info, caps)) {
            return null;
        }
        EncodeCapability capability = new EncodeCapability();
        capability.mainStreamAbilities = new EncodeStreamAbility[]{EncodeConfigManager.toAbility(caps.stuMainFormatCaps)};
        capability.extraStreamAbilities = new EncodeStreamAbility[]{EncodeConfigManager.toAbility(caps.stuExtraFormatCaps)};
        return capability;
    }

    private abstract static class Call {
        /** The stream capabilities, or null when the device refused. */
        abstract EncodeCapability run(long handle);
    }

    private void run(final DeviceInfo device, final int id, final CFG_ENCODE_INFO info, final Call call) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                long handle = login(device);
                final EncodeCapability capability = handle == 0 ? null : call.run(handle);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback == null) {
                            return;
                        }
                        if (capability == null) {
                            callback.onError(id);
                        } else if (id == SAVE) {
                            callback.onSelected(id);
                        } else {
                            callback.onUpdated(id, info, capability, new EncodeFormat());
                        }
                    }
                });
            }
        });
    }

    /** The device's kept login (a cloud device's password is stored encrypted); 0 when it failed. */
    private static long login(DeviceInfo device) {
        if (device == null) {
            return 0;
        }
        if (device.getEntity() != null) {
            return DeviceLoginManager.getInstance().loginCloudDevice(device.getEntity(),
                    AppSession.getAccountService().getKey()).handle;
        }
        return DeviceLoginManager.getInstance().login(device).handle;
    }
}
