/*
 * Declares the live-view pair of MVP interfaces, each widening its PreviewContract counterpart:
 * the view adds device, channel and settings-panel display calls, and the presenter adds loading a
 * device into a window plus per-window play rate, playing and recording state.
 */
package com.mm.android.playmodule.contract;

import android.content.Context;
import android.view.View;

import com.mm.android.mobilecommon.entity.device.DeviceAbility;
import com.mm.android.playmodule.views.StreamSettingPanel;
import com.mm.data.DeviceInfo;

import java.util.List;

public class LiveContract {
    public interface View2 extends PreviewContract.View2 {
        void showDeviceInfo(DeviceAbility deviceAbility);

        void showChannels(List<Integer> channels);

        void dismissPanel();

        void setChannelState(int state, int index);

        /**
         * The view builds the stream settings panel itself from the device, channel type, channel
         * number and the given view, and returns it to the caller.
         */
        StreamSettingPanel createSettingPanel(Context context, DeviceInfo deviceInfo, int channelType, int channelNo, View view);

        void selectWindow(int windowIndex);

        List<Integer> getChannelsBySn(String sn);

        void notifyWindow(int windowIndex);
    }

    public interface Presenter extends PreviewContract.Presenter {
        void loadDevice(DeviceInfo deviceInfo, int channelType, int windowIndex);

        void setPlayRate(int windowIndex, int rate);

        void setPlaying(boolean isPlaying);

        void setRecording(boolean isRecording);
    }
}
