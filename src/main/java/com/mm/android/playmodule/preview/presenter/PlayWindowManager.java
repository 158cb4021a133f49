package com.mm.android.playmodule.preview.presenter;

import com.android.dahua.dhplaycomponent.windowcomponent.window.PlayWindow;
import com.mm.android.playmodule.bean.ChannelInfo;
import com.mm.android.playmodule.constant.StreamType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * What each play window holds: its channel (camera), play state, chosen stream, and the device
 * handles of its stream and recording; selection, split and pages come from the play window.
 */
public class PlayWindowManager {
    public static final int STATE_IDLE = 0;
    public static final int STATE_PLAYING = 1;
    public static final int STATE_STOPPED = 2;
    public static final int STATE_OPENING = 3;

    private final PlayWindow playWindow;
    private final ChannelInfo[] cameras;
    private final int[] states;
    private final int[] streamChoices;
    private final int[] playingStreams;
    private final long[] loginHandles;
    private final String[] recordPaths;

    public PlayWindowManager(PlayWindow playWindow) {
        this.playWindow = playWindow;
        int count = playWindow.getWindowCount();
        cameras = new ChannelInfo[count];
        states = new int[count];
        streamChoices = new int[count];
        playingStreams = new int[count];
        loginHandles = new long[count];
        recordPaths = new String[count];
        Arrays.fill(streamChoices, StreamType.AUTO);
        Arrays.fill(playingStreams, StreamType.AUTO);
    }

    public PlayWindow getPlayWindow() {
        return playWindow;
    }

    public int getWindowCount() {
        return cameras.length;
    }

    public int getSelectedWindowIndex() {
        return playWindow.getSelectedWindowIndex();
    }

    /** The number of windows the screen shows at once. */
    public int getSelectedSplit() {
        return playWindow.getSplit();
    }

    /** The channel of every window in order, null for an empty one. */
    public List<ChannelInfo> getAllCameras() {
        return new ArrayList<ChannelInfo>(Arrays.asList(cameras));
    }

    public ChannelInfo getWindowCamera(int windowIndex) {
        return valid(windowIndex) ? cameras[windowIndex] : null;
    }

    /** Puts a channel into a window, which starts stopped with no stream chosen. */
    public void setWindowCamera(int windowIndex, ChannelInfo camera) {
        cameras[windowIndex] = camera;
        states[windowIndex] = camera == null ? STATE_IDLE : STATE_STOPPED;
        streamChoices[windowIndex] = StreamType.AUTO;
        playingStreams[windowIndex] = StreamType.AUTO;
    }

    /** Empties a window. */
    public void clearWindow(int windowIndex) {
        if (valid(windowIndex)) {
            setWindowCamera(windowIndex, null);
            loginHandles[windowIndex] = 0;
            recordPaths[windowIndex] = null;
        }
    }

    /** The first empty window from a window on, going round; -1 when all hold a channel. */
    public int findEmptyWindow(int from) {
        for (int i = 0; i < cameras.length; i++) {
            int index = (from + i) % cameras.length;
            if (cameras[index] == null) {
                return index;
            }
        }
        return -1;
    }

    public int getState(int windowIndex) {
        return valid(windowIndex) ? states[windowIndex] : STATE_IDLE;
    }

    /** Sets a window's state and gives the state it had. */
    public int setState(int windowIndex, int state) {
        int old = states[windowIndex];
        states[windowIndex] = state;
        return old;
    }

    public int getStreamChoice(int windowIndex) {
        return streamChoices[windowIndex];
    }

    public void setStreamChoice(int windowIndex, int streamType) {
        streamChoices[windowIndex] = streamType;
    }

    /** The stream the window plays (or will play at the present split). */
    public int getPlayingStream(int windowIndex) {
        return playingStreams[windowIndex] != StreamType.AUTO ? playingStreams[windowIndex]
                : StreamType.choose(streamChoices[windowIndex], getSelectedSplit());
    }

    public void setPlayingStream(int windowIndex, int streamType) {
        playingStreams[windowIndex] = streamType;
    }

    public long getLoginHandle(int windowIndex) {
        return loginHandles[windowIndex];
    }

    public void setLoginHandle(int windowIndex, long handle) {
        loginHandles[windowIndex] = handle;
    }

    public String getRecordPath(int windowIndex) {
        return recordPaths[windowIndex];
    }

    public void setRecordPath(int windowIndex, String path) {
        recordPaths[windowIndex] = path;
    }

    private boolean valid(int windowIndex) {
        return windowIndex >= 0 && windowIndex < cameras.length;
    }
}
