package com.mm.android.direct.cctv.remoteconfig;

import com.company.NetSDK.CFG_FLASH_LIGHT;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_EXALARMCHANNELS;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.commonmodule.config.ConfigTask;
import com.mm.buss.config.DeviceConfigIo;
import com.mm.data.DeviceInfo;

import java.util.ArrayList;

/**
 * Asks a device which remote configs it has: its alarm input count, whether it has a flash light,
 * and the inputs and outputs of alarm boxes wired to it. The callback gets the answer on the main
 * thread, with 0 or the login or SDK error code.
 */
public class GetConfigTask extends ConfigTask {
    public interface GetConfigCallback {
        void onGetConfig(int errorID, int alarmInNum, boolean flashLight, int alarmBoxInNum, int alarmBoxOutNum,
                         ArrayList<Integer> alarmBoxIns, ArrayList<Integer> alarmBoxOuts);
    }

    private final GetConfigCallback callback;
    private boolean flashLight;
    private final ArrayList<Integer> alarmBoxIns = new ArrayList<>();
    private final ArrayList<Integer> alarmBoxOuts = new ArrayList<>();

    public GetConfigTask(DeviceInfo device, GetConfigCallback callback) {
        super(device);
        this.callback = callback;
    }

    /** Starts the query; the arguments are not used. */
    public void execute(String... params) {
        execute();
    }

    @Override
    protected boolean onDevice(LoginHandle handle) {
        flashLight = INetSDK.GetNewDevConfig(handle.handle, DeviceConfigIo.FLASH_LIGHT, 0, new CFG_FLASH_LIGHT(), null,
                5000);
        NET_EXALARMCHANNELS channels = new NET_EXALARMCHANNELS();
        if (INetSDK.QueryDevState(handle.handle, INetSDK.NET_DEVSTATE_EXALARMCHANNELS, channels, 5000)) {
            for (int i = 0; i < channels.nExAlarmInCount; i++) {
                alarmBoxIns.add(channels.nExAlarmInChannel[i]);
            }
            for (int i = 0; i < channels.nExAlarmOutCount; i++) {
                alarmBoxOuts.add(channels.nExAlarmOutChannel[i]);
            }
        }
        return true;
    }

    @Override
    protected void onResult(int result, LoginHandle handle) {
        if (DeviceConfigIo.isLive(callback)) {
            callback.onGetConfig(result, handle.alarmInNumber, flashLight, alarmBoxIns.size(), alarmBoxOuts.size(),
                    alarmBoxIns, alarmBoxOuts);
        }
    }
}
