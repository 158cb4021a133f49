package com.mm.android.playmodule.preview.presenter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import com.company.NetSDK.NET_TIME;
import com.mm.android.mobilecommon.mvp.BasePresenter;
import com.mm.android.playmodule.R;
import com.mm.android.playmodule.contract.SearchContract;
import com.mm.android.playmodule.helper.ActionDispatcher;
import com.mm.android.playmodule.playback.download.PlaybackDownloadListener;
import com.mm.android.playmodule.playback.download.PlaybackDownloader;
import com.mm.android.service.AppSession;
import com.mm.data.ChannelInfo;
import com.mm.data.ChannelManager;
import com.mm.data.DeviceInfo;
import com.mm.data.DeviceManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Picture playback: the device's pictures of a channel over a time range (10 minutes at most) are
 * downloaded into files, one after the other, and shown one a second in the main window and the
 * three gesture windows. The downloader works on its own threads; what it reports reaches the page
 * on the main thread.
 */
public class PlaybackPicturePresenter<T extends SearchContract.Presenter> extends BasePresenter<T>
        implements SearchContract.View2, PlaybackDownloadListener {
    /** The longest range of pictures played at once (seconds). */
    public static final int MAX_RANGE_SECONDS = 600;

    /** Where the playback is: nothing open, playing, paused, finished (replay), or failed (refresh). */
    public enum PlayState {
        notOpen,
        playing,
        pause,
        playFinish,
        refresh
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private PlaybackDownloader downloader;
    private ActionDispatcher.PlayModeConst playMode = ActionDispatcher.PlayModeConst.common;
    private PlayState playState = PlayState.notOpen;
    private Bundle arguments;
    private ChannelInfo channel;
    private NET_TIME begin;
    private NET_TIME end;
    private Bitmap bitmap;
    private boolean windowEnabled = true;
    private boolean fullScreen;
    private boolean playing;
    /** The selected gesture window, 1 .. 3, or 0 for none. */
    private int selectedWindow;

    public PlaybackPicturePresenter(T view) {
        super(view);
    }

    // ---------------------------------------------------------------- rules

    /** Whether a range of pictures may be played: it starts before it ends and spans 10 minutes at most. */
    public static boolean isRangeValid(Date start, Date end) {
        return start != null && end != null && start.before(end)
                && (end.getTime() - start.getTime()) / 1000 <= MAX_RANGE_SECONDS;
    }

    /** A time as the device SDK's local time. */
    public static NET_TIME toNetTime(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        NET_TIME t = new NET_TIME();
        t.dwYear = c.get(Calendar.YEAR);
        t.dwMonth = c.get(Calendar.MONTH) + 1;
        t.dwDay = c.get(Calendar.DAY_OF_MONTH);
        t.dwHour = c.get(Calendar.HOUR_OF_DAY);
        t.dwMinute = c.get(Calendar.MINUTE);
        t.dwSecond = c.get(Calendar.SECOND);
        return t;
    }

    // ---------------------------------------------------------------- state

    public ActionDispatcher.PlayModeConst getPlayMode() {
        return playMode;
    }

    public PlayState getPlayState() {
        return playState;
    }

    /** Whether a channel and range are open. */
    public boolean isOpened() {
        return channel != null;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    /** The main window covers the gesture windows, or gives them room again. */
    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
        T view = mViewRef.get();
        if (view != null) {
            view.layoutWindow(-1);
        }
    }

    public int getSelectedWindow() {
        return selectedWindow;
    }

    public void setSelectedWindow(int window) {
        selectedWindow = window;
    }

    /** While disabled (the page's views are gone, or nothing can play) no picture reaches the page. */
    public void setWindowEnabled(boolean enabled) {
        windowEnabled = enabled;
    }

    public boolean isPlaying() {
        return playing;
    }

    // ---------------------------------------------------------------- opening

    /**
     * The channel ("channelId") and range ("startTime", "endTime", dates) to play, with the push
     * flags ("isPushEvent", "isAlarmBoxPushEvent") that say what opened the page.
     */
    public void setArguments(Bundle bundle) {
        arguments = bundle;
        if (bundle.getBoolean("isAlarmBoxPushEvent")) {
            playMode = ActionDispatcher.PlayModeConst.alarmbox_push;
        } else if (bundle.getBoolean("isPushEvent")) {
            playMode = ActionDispatcher.PlayModeConst.common_push;
        }
        int channelId = bundle.getInt("channelId", -1);
        Date start = (Date) bundle.getSerializable("startTime");
        Date stop = (Date) bundle.getSerializable("endTime");
        if (channelId < 0 || start == null || stop == null) {
            return;
        }
        T view = mViewRef.get();
        if (!isRangeValid(start, stop)) {
            if (view != null) {
                view.showToast(R.string.pb_picture_time_invalid, 0);
            }
            return;
        }
        ChannelInfo found = ChannelManager.getInstance().getChannelById(channelId);
        if (found == null) {
            channel = null;
            playState = PlayState.notOpen;
            if (view != null) {
                view.handleStatus(4, channelId, "");
            }
            return;
        }
        channel = found;
        begin = toNetTime(start);
        end = toNetTime(stop);
        start();
    }

    /** Downloads and shows the range from its beginning (on the worker; the download blocks it). */
    private void start() {
        stopDownloader();
        final DeviceInfo device = DeviceManager.getInstance().getDeviceById(channel.getDeviceId());
        final ChannelInfo playing = channel;
        final NET_TIME from = begin;
        final NET_TIME to = end;
        T view = mViewRef.get();
        if (device == null) {
            if (view != null) {
                view.handleStatus(4, channel.getId(), "");
            }
            return;
        }
        windowEnabled = true;
        playState = PlayState.playing;
        bitmap = null;
        if (view != null) {
            view.handleStatus(0, playing.getId(), "");
            view.setPlaybackRange(from, to, new ArrayList<Pair<NET_TIME, NET_TIME>>());
        }
        final PlaybackDownloader loader = new PlaybackDownloader();
        loader.setCallback(this);
        File dir = new File(AppSession.getAppProvider().getAppContext().getCacheDir(),
                "playback_pic/" + device.getDeviceId() + "_" + playing.getNum());
        loader.setSavePath(dir.getAbsolutePath() + "/");
        downloader = loader;
        worker.execute(new Runnable() {
            @Override
            public void run() {
                loader.startPlaybackFromDevice(device, playing.getNum(), from, to);
            }
        });
    }

    private void stopDownloader() {
        if (downloader != null) {
            downloader.stop();
            downloader.release2();
            downloader = null;
        }
    }

    // ---------------------------------------------------------------- controls

    /** Pauses the pictures, or goes on with them. */
    public void playOrPause() {
        if (downloader == null) {
            return;
        }
        if (playState == PlayState.playFinish) {
            replay();
            return;
        }
        downloader.resume();
    }

    public void pause() {
        if (downloader != null && playing) {
            downloader.resume();
        }
    }

    /** Shows the pictures again from the first (the files are kept, so nothing is downloaded again). */
    public void replay() {
        if (channel == null) {
            return;
        }
        playState = PlayState.playing;
        if (downloader != null) {
            downloader.resume();
        } else {
            start();
        }
    }

    /** Opens the range again after a failure. */
    public void refresh() {
        if (arguments != null) {
            setArguments(arguments);
        }
    }

    /** Goes to the picture at a time (seconds since the epoch). */
    public void seek(long time) {
        if (downloader != null) {
            downloader.seek((int) time);
        }
    }

    /** Copies the picture shown into the snapshot folder. */
    public void saveSnapshot() {
        final PlaybackDownloader loader = downloader;
        if (loader == null || playState == PlayState.notOpen) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean ok = loader.saveSnapshot();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        T view = mViewRef.get();
                        if (view != null) {
                            view.showToast(ok ? R.string.play_capture_success : R.string.play_capture_failed, 0);
                        }
                    }
                });
            }
        }).start();
    }

    public void release() {
        stopDownloader();
        worker.shutdownNow();
        windowEnabled = false;
    }

    // ---------------------------------------------------------------- downloader reports

    @Override
    public void onError(final int type, final int errorCode) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                playing = false;
                playState = type == 1 || type == 7 ? PlayState.notOpen : PlayState.refresh;
                T view = mViewRef.get();
                if (view != null && channel != null) {
                    view.handleStatus(type, channel.getId(), "");
                    view.showOfflineState(type == 5);
                }
            }
        });
    }

    @Override
    public void onPlayStateChanged(final boolean isPlaying) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                playing = isPlaying;
                if (playState == PlayState.playing || playState == PlayState.pause) {
                    playState = isPlaying ? PlayState.playing : PlayState.pause;
                }
            }
        });
    }

    @Override
    public void onFrame(String path) {
        if (!windowEnabled || path == null || "null".equals(path) || !new File(path).exists()) {
            return;
        }
        Bitmap frame = BitmapFactory.decodeFile(path);
        if (frame == null) {
            return;
        }
        bitmap = frame;
        T view = mViewRef.get();
        if (view != null) {
            view.displayBitmap(frame, false);
        }
    }

    @Override
    public void onFrameTime(int index, final NET_TIME time) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                T view = mViewRef.get();
                if (view != null && windowEnabled) {
                    view.setPlaybackTime(time);
                }
            }
        });
    }

    @Override
    public void onPlayFinished() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                playing = false;
                playState = PlayState.playFinish;
                T view = mViewRef.get();
                if (view != null && windowEnabled) {
                    view.showOfflineState(false);
                }
            }
        });
    }

    @Override
    public void onTimeRanges(final ArrayList<Pair<NET_TIME, NET_TIME>> timeRanges) {
        final NET_TIME from = begin;
        final NET_TIME to = end;
        handler.post(new Runnable() {
            @Override
            public void run() {
                T view = mViewRef.get();
                if (view != null && windowEnabled) {
                    view.setPlaybackRange(from, to, timeRanges);
                }
            }
        });
    }

    @Override
    public void onPlaybackStart(DeviceInfo device, int channel) {
        T view = mViewRef.get();
        if (view != null) {
            view.setControlViewVisible(true);
        }
    }
}
