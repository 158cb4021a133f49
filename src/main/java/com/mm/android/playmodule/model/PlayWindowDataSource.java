package com.mm.android.playmodule.model;

import android.os.Handler;

import com.mm.android.playmodule.bean.ChannelInfo;
import com.mm.android.playmodule.common.grid.PlayGrid;
import com.mm.android.playmodule.encode.StreamConfig;
import com.mm.data.FavoriteGroup;

import java.util.List;

/**
 * Adds starting playback and managing favorites to the data source. The favorite calls return
 * void, so a Handler is the only channel given for results.
 */
public interface PlayWindowDataSource extends PlayDataSource {
    void startPlay(int mainStream, byte data, byte data1, ChannelInfo mInfo);

    void startPlayByConfig(PlayGrid grid, boolean isTransmit, ChannelInfo channelInfo, boolean isVoice);

    void startPlayWithConfig(int mainStream, StreamConfig config, int data, Handler handler);

    /**
     * mainStream is a boolean here but an int in startPlay and startPlayWithConfig.
     */
    void startPlayWithStream(int windowIndex, boolean mainStream, byte data, byte data1, ChannelInfo channelInfo);

    void addFavorite(ChannelInfo mInfo, Handler handler);

    void queryFavorite(ChannelInfo info, Handler handler);

    void setFavorite(ChannelInfo info, boolean isFavorite, Handler handler);

    void removeFavorite(ChannelInfo channelInfo, Handler handler);

    void deleteFavorite(ChannelInfo mInfo, boolean enabled, Handler handler);

    List<FavoriteGroup> getFavoriteGroups();

    FavoriteGroup getFavoriteGroup(int switchId);

    void playInWindow(ChannelInfo mInfo, int selectedIndex, Handler handler);
}
