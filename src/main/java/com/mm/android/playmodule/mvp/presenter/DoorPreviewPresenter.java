package com.mm.android.playmodule.mvp.presenter;

import android.content.Context;
import android.os.Bundle;

import com.android.dahua.dhplaycomponent.windowcomponent.window.PlayWindow;
import com.cloud.db.entity.ChannelEntity;
import com.mm.android.direct.door.eventmassage.DoorEventManager;
import com.mm.android.playmodule.R;
import com.mm.android.playmodule.bean.ChannelInfo;
import com.mm.android.playmodule.event.PlayTarget;
import com.mm.android.playmodule.helper.ActionDispatcher;
import com.mm.android.playmodule.helper.ToggleType;
import com.mm.android.playmodule.model.PlayDataSource;
import com.mm.android.playmodule.model.PlayDataSourceImpl;
import com.mm.android.playmodule.mvp.contract.DoorCallingContract;
import com.mm.android.playmodule.preview.presenter.BasePreviewPresenter;
import com.mm.android.playmodule.preview.presenter.PreviewListener;
import com.mm.android.service.AppSession;
import com.mm.data.DeviceInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A door station's live view in one window: its video and sound, talk, snapshot, record, the
 * stream, opening its locks (a device call), and a call of the door, answered or hung up. The page
 * is opened on a door device ("gIds" or "deviceId", a cloud door by "deviceSN"), by a push, or by
 * the door's call ("source" 9 or 8; "NoAnswerCall" while it rings).
 */
public class DoorPreviewPresenter<T extends DoorCallingContract.Presenter> extends BasePreviewPresenter<T, PlayDataSource>
        implements PreviewListener {
    /** A door's window, as the page stops or closes it. */
    public class Player {
        private final int windowIndex;

        Player(int windowIndex) {
            this.windowIndex = windowIndex;
        }

        /** Stops the stream; the refresh button plays it again. */
        public void stop(boolean showRefresh) {
            stopPlay(windowIndex);
        }

        /** Empties the window. */
        public void close(boolean clear) {
            removeWindow(windowIndex);
        }
    }

    private final ExecutorService doorWorker = Executors.newSingleThreadExecutor();
    private boolean autoPlay = true;
    private boolean callMode;
    /** Talk as soon as the door plays (a call answered on another page). */
    private boolean talkOnPlay;
    protected int deviceId = -1;

    public DoorPreviewPresenter(T view) {
        super(view);
        this.model = new PlayDataSourceImpl();
    }

    /** Takes the page's play window: count windows, split at a time. */
    public void initWindows(int count, int split, PlayWindow playWindow) {
        attachWindow(playWindow, count, split);
    }

    /** Whether the door plays as soon as the arguments name it (the door pages do). */
    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    /** Reads what opened the page (null: the menu) and plays the door it names. */
    public void parseArguments(Bundle arguments) {
        if (arguments == null) {
            onPageSelected(ActionDispatcher.PlayModeConst.common);
            return;
        }
        int source = arguments.getInt("source", 0);
        if (arguments.getBoolean("isAlarmBoxPushEvent")) {
            onPageSelected(ActionDispatcher.PlayModeConst.alarmbox_push);
        } else if (arguments.getBoolean("isPushEvent")) {
            onPageSelected(ActionDispatcher.PlayModeConst.common_push);
        } else if (arguments.getBoolean("isPushAlarmBox")) {
            onPageSelected(ActionDispatcher.PlayModeConst.alarmbox);
        } else if (source == 9 || source == 8) {
            onPageSelected(ActionDispatcher.PlayModeConst.door_push);
        } else {
            onPageSelected(ActionDispatcher.PlayModeConst.common);
        }
        callMode = (source == 9 || source == 8) && arguments.getBoolean("NoAnswerCall", true)
                && !arguments.getBoolean("answered");
        talkOnPlay = arguments.getBoolean("answered");
        T view = viewRef.get();
        if (view != null) {
            view.setCallMode(callMode);
        }
        if (!autoPlay) {
            return;
        }
        int id = arguments.getInt("gIds", arguments.getInt("deviceId", arguments.getInt("DeviceID", -1)));
        if (id >= 0 && playDevice(id)) {
            return;
        }
        if ("cloud".equals(arguments.getString("previewType")) && arguments.getString("deviceSN") != null) {
            List<ChannelEntity> channels = model.getChannelListBySN(arguments.getString("deviceSN"));
            if (channels != null && !channels.isEmpty()) {
                playChannel(channels.get(0).getId() + 1000000);
            }
        }
    }

    /** Plays a channel (an app channel id) in the window; false when there is no such channel. */
    public boolean playChannel(int channelId) {
        ChannelInfo channel = resolveChannel(channelId);
        if (channel == null) {
            return false;
        }
        deviceId = channel.getDeviceId();
        onChannelChanged(0, channelId);
        T view = viewRef.get();
        if (view != null) {
            view.setTitle(channel.getName());
        }
        return true;
    }

    /** Plays a local door device's first channel; false when it has none. */
    public boolean playDevice(int deviceId) {
        com.mm.data.ChannelInfo channel = com.mm.data.ChannelManager.getInstance().getFirstChannel(deviceId);
        return channel != null && playChannel(channel.getId());
    }

    /** Opens the device list on the door channels, to pick the door to show. */
    public void requestOpenDoor(String type) {
        T view = viewRef.get();
        if (view == null) {
            return;
        }
        List<Integer> open = new ArrayList<Integer>();
        if (windowManager != null) {
            for (ChannelInfo camera : windowManager.getAllCameras()) {
                if (camera != null) {
                    open.add(camera.getId());
                }
            }
        }
        view.showChannelSelector(open, type);
    }

    /** Plays a window again. */
    public void refreshChannel(int windowIndex) {
        reload();
    }

    /** Empties a window. */
    public void closeChannel(int windowIndex) {
        removeWindow(windowIndex);
    }

    /** The window's player, or null when it holds no door. */
    public Player getPlayer(int windowIndex) {
        return windowManager == null || windowManager.getWindowCamera(windowIndex) == null ? null : new Player(windowIndex);
    }

    /** The buttons follow the window's state (a ringing call keeps its own). */
    public void refreshState(int windowIndex) {
        refreshPlayState();
    }

    @Override
    public void refreshPlayState() {
        super.refreshPlayState();
        T view = viewRef.get();
        if (view == null) {
            return;
        }
        if (!callMode) {
            view.setControlsEnabled(isPlaying());
        }
        view.setMuteSelected(isPlaying() && !isSoundOn());
        if (talkOnPlay && isPlaying()) {
            talkOnPlay = false;
            setSoundEnabled(true);
            toggleTalk();
        }
    }

    // ---------------------------------------------------------------- locks

    @Override
    public void onLockClicked() {
        if (!isPlaying()) {
            showMessage(R.string.play_select_playing_window);
            return;
        }
        T view = viewRef.get();
        if (view != null) {
            view.showLockDialog();
        }
    }

    /** A lock was picked: the user confirms before it opens. */
    @Override
    public void openLock(int lockIndex) {
        T view = viewRef.get();
        if (view != null) {
            view.showOpenConfirm(lockIndex);
        }
    }

    /** Opens a lock of the door shown (0 the first, 1 the second). */
    public void openDoor(final int lockIndex) {
        final int device = deviceId;
        if (device < 0) {
            showMessage(R.string.play_select_playing_window);
            return;
        }
        doorWorker.execute(new Runnable() {
            @Override
            public void run() {
                long handle = deviceModel.login(device);
                final boolean opened = handle != 0 && deviceModel.openLock(handle, lockIndex);
                DeviceInfo door = deviceModel.getDevice(device);
                if (opened && door != null) {
                    // the unlock is kept among the door's events
                    Context context = AppSession.getAppProvider().getAppContext();
                    DoorEventManager.getInstance().addEvent(context, device, 0, context.getString(R.string.door_open_success),
                            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()), door.getDeviceName());
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showMessage(opened ? R.string.door_open_success : R.string.door_open_failed);
                    }
                });
            }
        });
    }

    // ---------------------------------------------------------------- talk, sound, call

    @Override
    public void onTalkClicked() {
        toggleTalk();
    }

    @Override
    public void onMuteClicked() {
        toggleSound(ToggleType.TOGGLE);
        T view = viewRef.get();
        if (view != null) {
            view.setMuteSelected(!isSoundOn());
        }
    }

    /** Answers the call: the door's sound plays and the talk starts. */
    public void answer() {
        callMode = false;
        T view = viewRef.get();
        if (view != null) {
            view.setCallMode(false);
        }
        if (isPlaying()) {
            setSoundEnabled(true);
            if (!isTalking()) {
                toggleTalk();
            }
        } else {
            talkOnPlay = true;
        }
        refreshPlayState();
    }

    @Override
    public void onCallAnswerClicked() {
        answer();
    }

    /** Ends the call: the talk stops. */
    @Override
    public void onCallHangupClicked() {
        callMode = false;
        talkOnPlay = false;
        if (isTalking()) {
            toggleTalk();
        }
        T view = viewRef.get();
        if (view != null) {
            view.onCallStopped();
        }
        refreshPlayState();
    }

    @Override
    public boolean canSwitchStream() {
        return isPlaying();
    }

    @Override
    public void onRecordClicked(PlayTarget target) {
        toggleRecord(ToggleType.TOGGLE);
    }

    @Override
    public void onCaptureClicked(PlayTarget target) {
        toggleCapture(ToggleType.TOGGLE);
    }

    @Override
    public void release() {
        super.release();
        doorWorker.shutdown();
    }

    private void showMessage(int resId) {
        T view = viewRef.get();
        if (view != null) {
            view.showToast(resId, 0);
        }
    }
}
