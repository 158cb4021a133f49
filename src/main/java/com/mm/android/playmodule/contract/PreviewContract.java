/*
 * Declares the multi-window preview contract that LiveContract and, through it,
 * PlaySettingsContract build on. The view shows, hides, stops, refreshes and queries play windows,
 * and the presenter drives playback, audio, layout, scaling, labels, rates and time ranges for
 * them. Most calls name a window by its index; setWindow also ties a window index to a layout
 * position and a PlayWindow.
 */
package com.mm.android.playmodule.contract;

import com.android.dahua.dhplaycomponent.windowcomponent.window.PlayWindow;
import com.mm.android.mobilecommon.mvp.IBasePresenter;
import com.mm.android.mobilecommon.mvp.IBaseView;
import com.mm.android.playmodule.base.BaseCustomView;
import com.mm.android.playmodule.bean.ChannelInfo;
import com.mm.android.playmodule.bean.WindowInfo;
import com.mm.android.playmodule.common.listener.WindowListener;

import java.util.List;

public class PreviewContract {
    public interface View2 extends IBaseView {
        void closeWindow(int windowIndex);

        void hideWindow(int windowIndex);

        void showWindowValue(int value, int windowIndex);

        void setWindowInfo(int windowIndex, WindowInfo windowInfo);

        void setVisible(boolean visible);

        /**
         * Position and window index are separate arguments, so a window's place in the layout can
         * differ from its index.
         */
        void setWindow(int position, int windowIndex, PlayWindow playWindow);

        void stopWindow(int windowIndex);

        void refreshWindow(int windowIndex);

        void showChannel(ChannelInfo channelInfo, String sn, boolean isPlaying);

        void showMessage(String msg);

        void refresh();

        void clearAll();

        void stopAll();

        void hideAll();

        void showWindow(int windowIndex);

        boolean isPlaying();

        int getWindowCount();

        /**
         * Returns the custom view that draws the window at this index.
         */
        BaseCustomView getWindowView(int windowIndex);

        ChannelInfo getChannelInfo(int windowIndex);

        int getSelectedIndex();
    }

    public interface Presenter extends IBasePresenter {
        void setListener(int windowIndex, WindowListener listener);

        void start();

        void stop();

        void setMuted(boolean mute);

        void setFullScreen(boolean isFullScreen);

        /**
         * Tests a point given as xPos and yPos against the window with this id.
         */
        boolean isHit(int windowId, float xPos, float yPos);

        void setPosition(int windowIndex, int position);

        void setSize(int windowIndex, int width, int height);

        void setScale(int windowIndex, float startX, float endX);

        void setLabel(int windowIndex, int layerId, String text);

        void setRate(int windowIndex, int rate);

        void setBitrate(int windowIndex, int bitrate);

        void setRegion(int windowIndex, int left, int top, int bottom);

        void setEnabled(boolean enabled);

        void removeWindow(int windowIndex);

        void selectWindow(int windowIndex);

        /**
         * Takes a list of channel numbers together with a device serial, the same pairing that
         * LiveContract.View2.getChannelsBySn returns.
         */
        void setChannels(List<Integer> list, String sn);

        void setTime(int windowIndex, long time);

        void setPlaybackRange(int windowIndex, long start, long end);

        /**
         * Takes the same start and end arguments as setPlaybackRange, both as long values.
         */
        void setTimeRange(int windowIndex, long start, long end);
    }
}
