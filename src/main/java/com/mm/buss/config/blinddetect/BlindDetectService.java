/*
 * Static wrappers over DeviceConfigIo for the blind (shelter) detection config of a channel.
 * getShelterConfig reads into a fresh CFG_SHELTER_INFO, and setShelterConfig writes the one given.
 * Each answers only the single callback passed in, and only while it is live, so no registration
 * list or other state is kept here.
 */
package com.mm.buss.config.blinddetect;

import com.company.NetSDK.CFG_SHELTER_INFO;
import com.mm.Component.Login.LoginHandle;
import com.mm.buss.config.DeviceConfigIo;
import com.mm.data.DeviceInfo;

/**
 * Reads and stores the video blind (shelter) detection config of a device channel. A read also
 * gives the device's alarm output count; answers come on the main thread.
 */
public class BlindDetectService {
    public interface BlindDetectCallback {
        void onGetShelterConfig(int errorID, LoginHandle handle, int alarmOutCount, CFG_SHELTER_INFO info);
    }

    public static void getShelterConfig(DeviceInfo device, final int channel, final BlindDetectCallback callback) {
        // A new config object for each read means overlapping reads never share one instance.
        DeviceConfigIo.read(device, DeviceConfigIo.BLIND_DETECT, channel, new CFG_SHELTER_INFO(),
                new DeviceConfigIo.ReadCallback<CFG_SHELTER_INFO>() {
                    @Override
                    public void onRead(int result, LoginHandle handle, int alarmIn, int alarmOut, CFG_SHELTER_INFO info) {
                        // Sets the requested channel into the config, so the page gets back
                        // nChannelID equal to the channel it asked for.
                        info.nChannelID = channel;
                        if (DeviceConfigIo.isLive(callback)) {
                            // Only the alarm output count is passed on; the alarm input count from
                            // the read is dropped.
                            callback.onGetShelterConfig(result, handle, alarmOut, info);
                        }
                    }
                });
    }

    public static void setShelterConfig(DeviceInfo device, int channel, CFG_SHELTER_INFO info,
                                        final BlindDetectSetListener.Callback callback) {
        // The info given is written as is; the callback gets 0 or the SDK error code, and nothing
        // at all once its fragment is detached.
        DeviceConfigIo.write(device, DeviceConfigIo.BLIND_DETECT, channel, info, new DeviceConfigIo.WriteCallback() {
            @Override
            public void onWritten(int result) {
                if (DeviceConfigIo.isLive(callback)) {
                    callback.onSetResult(result);
                }
            }
        });
    }
}
