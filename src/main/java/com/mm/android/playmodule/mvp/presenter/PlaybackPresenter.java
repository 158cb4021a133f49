package com.mm.android.playmodule.mvp.presenter;

import android.app.Activity;
import android.os.Bundle;

import com.android.dahua.dhplaycomponent.windowcomponent.window.PlayWindow;
import com.company.NetSDK.CB_fDownLoadPosCallBack;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_RECORDFILE_INFO;
import com.company.NetSDK.NET_TIME;
import com.lechange.opensdk.LCOpenSDK_PlayWindow;
import com.mm.android.base.devicemain.DeviceMainNavigator;
import com.mm.android.mobilecommon.eventbus.event.BaseEvent;
import com.mm.android.mobilecommon.utils.StorageUtils;
import com.mm.android.playmodule.R;
import com.mm.android.playmodule.bean.ChannelInfo;
import com.mm.android.playmodule.common.ActionSource;
import com.mm.android.playmodule.contract.TimeContract;
import com.mm.android.playmodule.helper.ActionDispatcher;
import com.mm.android.playmodule.model.PlayDataSourceImpl;
import com.mm.android.playmodule.model.PlayDeviceModel;
import com.mm.android.playmodule.playback.TimeBarInfo;
import com.mm.android.playmodule.playback.download.CompletionLock;
import com.mm.android.playmodule.preview.presenter.BasePreviewPresenter;
import com.mm.android.playmodule.views.timebar.ClipRect;
import com.mm.android.playmodule.views.timebar.DateSeekBar;
import com.mm.android.service.AppSession;
import com.mm.data.AlarmMessage;
import com.mm.logic.utility.DateUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Playback of a device's records by day: each window plays one channel's records of a day, and
 * the time bar shows the selected window's day with its recorded spans. Speed, frame step, pause,
 * seek, snapshot, record and the cut (a span of the records saved as a file) act on the selected
 * window. Times are seconds since the epoch; the bar counts seconds from the start of the day.
 */
public class PlaybackPresenter<T extends TimeContract.Presenter> extends BasePlaybackPresenter<T>
        implements TimeContract.View2 {
    /** The playback speeds are 2 to the power of a level, from 1/8 (-3) to 8 (3). */
    public static final int MIN_SPEED_LEVEL = -3;
    public static final int MAX_SPEED_LEVEL = 3;
    /** getSpeedState: both speed buttons work, the slowest or the fastest speed is reached. */
    public static final int SPEED_STATE_NORMAL = 0;
    public static final int SPEED_STATE_SLOWEST = -1;
    public static final int SPEED_STATE_FASTEST = 1;
    /** The states a window reports to the page: stopped, playing, paused. */
    public static final int STATE_STOPPED = 0;
    public static final int STATE_PLAYING = 1;
    public static final int STATE_PAUSED = 3;
    /** The most records a day's query returns. */
    static final int MAX_RECORDS = 256;
    /** A push plays from this many seconds before the alarm. */
    static final int PUSH_LEAD_SECONDS = 10;

    /** What one window plays: a channel's records of a day and the span asked for. */
    static class Window {
        ChannelInfo channel;
        long dayStart;
        long begin;
        long end;
        int recordType = -1;
        /** Recorded spans of the day, in seconds since the epoch, in order. */
        List<long[]> records = new ArrayList<long[]>();
        TimeBarInfo timeBar;
        int speedLevel;
        ActionDispatcher.LensMode lensMode = ActionDispatcher.LensMode.common;
    }

    private final PlayDeviceModel deviceModel = new PlayDeviceModel();
    private final PlayDataSourceImpl model = new PlayDataSourceImpl();
    private Window[] windows = new Window[0];
    private ActionDispatcher.PlaybackMode mode = ActionDispatcher.PlaybackMode.common;
    private ActionDispatcher.PlayModeConst playMode = ActionDispatcher.PlayModeConst.common;
    private boolean singleWindow;
    private boolean firstEnter;
    /** While the bar is held, time reports do not move it. */
    private boolean progressPaused;
    private long cutStart = -1;
    private long cutEnd = -1;
    private int cutWindow = -1;

    public PlaybackPresenter(T view) {
        super(view);
    }

    // ---------------------------------------------------------------- rules

    /** The local midnight that starts the day of a time. */
    public static long dayStartOf(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time * 1000);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis() / 1000;
    }

    /** The bar's progress of a time on the day that starts at dayStart, within the day. */
    public static float progressOf(long time, long dayStart) {
        return Math.max(0, Math.min(DateSeekBar.DAY_SECONDS, time - dayStart));
    }

    /**
     * The recorded spans of a day's query of a record type (-1 every type), cut to the day, in
     * order: {start, end} in seconds since the epoch.
     */
    public static List<long[]> daySpans(NET_RECORDFILE_INFO[] records, int count, long dayStart, int recordType) {
        List<long[]> spans = new ArrayList<long[]>();
        long dayEnd = dayStart + DateSeekBar.DAY_SECONDS;
        for (int i = 0; i < count && i < records.length; i++) {
            NET_RECORDFILE_INFO r = records[i];
            if (recordType >= 0 && r.nRecordFileType != recordType) {
                continue;
            }
            long start = Math.max(dayStart, DateUtils.toSeconds(r.starttime));
            long end = Math.min(dayEnd, DateUtils.toSeconds(r.endtime));
            if (end > start) {
                spans.add(new long[]{start, end});
            }
        }
        java.util.Collections.sort(spans, new java.util.Comparator<long[]>() {
            @Override
            public int compare(long[] a, long[] b) {
                return a[0] < b[0] ? -1 : a[0] == b[0] ? 0 : 1;
            }
        });
        return spans;
    }

    /** The spans as the time bar draws them: seconds from the start of the day. */
    public static List<ClipRect> clipRects(List<long[]> spans, long dayStart) {
        List<ClipRect> rects = new ArrayList<ClipRect>();
        for (long[] span : spans) {
            rects.add(new ClipRect(span[0] - dayStart, span[1] - dayStart));
        }
        return rects;
    }

    /**
     * Where playback asked from a time starts: that time when a record runs then, else the start
     * of the next record before to; -1 when no record runs in [from, to).
     */
    public static long firstPlayable(List<long[]> spans, long from, long to) {
        for (long[] span : spans) {
            if (span[0] <= from && from < span[1]) {
                return from;
            }
            if (span[0] > from && span[0] < to) {
                return span[0];
            }
        }
        return -1;
    }

    /** The speed of a level: 2 to its power (level 0 plays in real time). */
    public static float speedOf(int level) {
        return (float) Math.pow(2, level);
    }

    /** The level one step faster or slower, kept within the slowest and fastest. */
    public static int nextSpeedLevel(int level, boolean faster) {
        return Math.max(MIN_SPEED_LEVEL, Math.min(MAX_SPEED_LEVEL, level + (faster ? 1 : -1)));
    }

    /** What the speed buttons may do at a level: SPEED_STATE_SLOWEST, SPEED_STATE_FASTEST or normal. */
    public static int getSpeedState(int level) {
        return level <= MIN_SPEED_LEVEL ? SPEED_STATE_SLOWEST : level >= MAX_SPEED_LEVEL ? SPEED_STATE_FASTEST
                : SPEED_STATE_NORMAL;
    }

    /** A cut from two marks, in order; null when it is shorter than a second. */
    public static long[] cutRange(long mark1, long mark2) {
        long start = Math.min(mark1, mark2);
        long end = Math.max(mark1, mark2);
        return end - start < 1 ? null : new long[]{start, end};
    }

    static NET_TIME netTime(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time * 1000);
        NET_TIME t = new NET_TIME();
        t.dwYear = c.get(Calendar.YEAR);
        t.dwMonth = c.get(Calendar.MONTH) + 1;
        t.dwDay = c.get(Calendar.DAY_OF_MONTH);
        t.dwHour = c.get(Calendar.HOUR_OF_DAY);
        t.dwMinute = c.get(Calendar.MINUTE);
        t.dwSecond = c.get(Calendar.SECOND);
        return t;
    }

    // ---------------------------------------------------------------- windows

    /** count windows shown split at a time; a single-window page keeps its one window. */
    public void setWindowLayout(int count, int split, PlayWindow window) {
        if (singleWindow && playWindow != null) {
            return;
        }
        initWindow(count, split, window);
        if (windows.length != infos.length) {
            windows = new Window[infos.length];
        }
    }

    public void setSingleWindow(boolean singleWindow) {
        this.singleWindow = singleWindow;
    }

    public ActionDispatcher.PlaybackMode getMode() {
        return mode;
    }

    public void setMode(ActionDispatcher.PlaybackMode mode) {
        this.mode = mode;
    }

    /** What opened the page: the menu, a push, an alarm box push, the live view. */
    public ActionDispatcher.PlayModeConst getPlayMode() {
        return playMode;
    }

    public PlayInfo getWindowInfo(int windowIndex) {
        return getPlayInfo(windowIndex);
    }

    /** The record type each window shows (-1 all, 0 general, 1 alarm, 2 motion, 3 smart). */
    public int[] getRecordTypes() {
        int[] types = new int[windows.length];
        for (int i = 0; i < windows.length; i++) {
            types[i] = windows[i] == null ? -1 : windows[i].recordType;
        }
        return types;
    }

    public TimeBarInfo getTimeBarInfo(int windowIndex) {
        Window w = window(windowIndex);
        return w == null ? null : w.timeBar;
    }

    /** The bar's progress of a time, on the selected window's day. */
    public float getProgressByTime(long time) {
        Window w = window(getSelectedWindow());
        return w == null ? 0 : progressOf(time, w.dayStart);
    }

    /** The speed level of the selected window. */
    public int getSpeed() {
        Window w = window(getSelectedWindow());
        return w == null ? 0 : w.speedLevel;
    }

    public boolean isFirstEnter() {
        return firstEnter;
    }

    public void clearFirstEnter() {
        firstEnter = false;
    }

    /** Cutting needs the selected window to play its records. */
    public boolean isCutEnabled() {
        return !isStopped();
    }

    private Window window(int windowIndex) {
        return windowIndex >= 0 && windowIndex < windows.length ? windows[windowIndex] : null;
    }

    // ---------------------------------------------------------------- arguments and picks

    /**
     * The page's arguments: a push or message ("ChannelID", with the alarm's "Message") plays that
     * channel from just before the alarm; the live view ("data_form_param" preview_nav, "channelId")
     * plays the channel's day. The menu's page starts empty.
     */
    public void initData(Bundle arguments) {
        if (arguments == null || arguments.isEmpty()) {
            return;
        }
        T view = view();
        if (view != null) {
            view.registerService();
        }
        if (arguments.getBoolean("isAlarmBoxPushEvent")) {
            playMode = ActionDispatcher.PlayModeConst.alarmbox_push;
        } else if (arguments.getBoolean("isPushEvent") || arguments.getBoolean("push_mode")) {
            playMode = ActionDispatcher.PlayModeConst.common_push;
        } else if (ActionDispatcher.PlayModeConst.preview_nav.name().equalsIgnoreCase(arguments.getString("data_form_param"))) {
            playMode = ActionDispatcher.PlayModeConst.preview_nav;
        }
        int channelId = arguments.getInt("ChannelID", arguments.getInt("channelId", -1));
        if (channelId < 0) {
            return;
        }
        long now = System.currentTimeMillis() / 1000;
        long from = dayStartOf(now);
        if (arguments.getSerializable("Message") instanceof AlarmMessage) {
            long alarm = parseTime(((AlarmMessage) arguments.getSerializable("Message")).getTime());
            if (alarm > 0) {
                from = alarm - PUSH_LEAD_SECONDS;
            }
        } else if (arguments.getSerializable("startTime") instanceof Date) {
            from = ((Date) arguments.getSerializable("startTime")).getTime() / 1000;
        }
        firstEnter = true;
        if (view != null) {
            view.showProgressDialog(R.string.common_msg_wait, true);
        }
        query(0, channelId, from, dayStartOf(from) + DateSeekBar.DAY_SECONDS, arguments.getInt("playbackType", -1), true);
    }

    /** An alarm time: ms since the epoch, or "yyyy-MM-dd HH:mm:ss"; 0 when it is neither. */
    static long parseTime(String text) {
        if (text == null) {
            return 0;
        }
        if (text.matches("\\d+")) {
            long value = Long.parseLong(text);
            return value > 100000000000L ? value / 1000 : value;
        }
        Date date = DateUtils.parseDate(text, "yyyy-MM-dd HH:mm:ss");
        return date == null ? 0 : date.getTime() / 1000;
    }

    /**
     * Channels picked in the device list: several (result 1, "gIds", at most one a window) or one
     * for the selected window, each with the span ("startTime", "endTime") and record type.
     */
    @Override
    public void handleActivityResult(Bundle bundle, int resultCode) {
        if (playWindow == null) {
            return;
        }
        Date start = (Date) bundle.getSerializable("startTime");
        Date end = (Date) bundle.getSerializable("endTime");
        long from = start == null ? dayStartOf(System.currentTimeMillis() / 1000) : start.getTime() / 1000;
        long to = end == null ? from + DateSeekBar.DAY_SECONDS : end.getTime() / 1000;
        int type = bundle.getInt("playbackType", -1);
        if (resultCode == 1 && bundle.getIntegerArrayList("gIds") != null) {
            List<Integer> ids = bundle.getIntegerArrayList("gIds");
            int count = Math.min(ids.size(), singleWindow ? 1 : windows.length);
            for (int i = 0; i < windows.length; i++) {
                if (windows[i] != null) {
                    closeWindow(i);
                }
            }
            if (!singleWindow) {
                playWindow.setSplit(PlayWindow.fitSplit(count));
            }
            for (int i = 0; i < count; i++) {
                query(i, ids.get(i), from, to, type, false);
            }
            playWindow.selectWindow(0);
        } else if (resultCode == Activity.RESULT_OK && bundle.containsKey("channelId")) {
            query(getSelectedWindow(), bundle.getInt("channelId"), from, to, type, false);
        }
    }

    /** Opens the device list on the channels shown, to pick one ("singleopen") or several ("multiopen"). */
    public void openWindows(String type) {
        T view = view();
        if (view == null || playMode == ActionDispatcher.PlayModeConst.common_push
                || playMode == ActionDispatcher.PlayModeConst.alarmbox_push) {
            return;
        }
        List<Integer> open = new ArrayList<Integer>();
        for (Window w : windows) {
            if (w != null) {
                open.add(w.channel.getId());
            }
        }
        view.showChannelSelector(open, singleWindow ? "singleopen" : type);
    }

    /**
     * Puts a channel into a window and asks the device for its records of the day of from (on the
     * worker); the window then plays from the first record at or after from, before to. The first
     * query of the page posts "CODE_QUERY_OVER" and waits for the page to play it.
     */
    private void query(final int windowIndex, final int channelId, final long from, final long to,
                       final int recordType, final boolean first) {
        if (!validWindow(windowIndex)) {
            return;
        }
        stopPlay(windowIndex);
        final ChannelInfo channel = BasePreviewPresenter.resolveChannel(model, channelId);
        if (channel == null) {
            showToast(R.string.push_chn_not_exist);
            postQueryOver(first);
            return;
        }
        final Window w = new Window();
        w.channel = channel;
        w.dayStart = dayStartOf(from);
        w.begin = from;
        w.end = Math.max(from + 1, to);
        w.recordType = recordType;
        w.timeBar = new TimeBarInfo(windowIndex, new Date(w.dayStart * 1000), new ArrayList<ClipRect>());
        w.timeBar.setProgress(progressOf(from, w.dayStart));
        windows[windowIndex] = w;
        cell(windowIndex).hideAllBtn();
        cell(windowIndex).showWaitProgress();
        worker.execute(new Runnable() {
            @Override
            public void run() {
                long handle = deviceModel.login(channel.getDeviceId());
                final List<long[]> spans = new ArrayList<long[]>();
                final int error;
                if (handle == 0) {
                    error = deviceModel.getLastError();
                } else {
                    NET_RECORDFILE_INFO[] records = new NET_RECORDFILE_INFO[MAX_RECORDS];
                    for (int i = 0; i < records.length; i++) {
                        records[i] = new NET_RECORDFILE_INFO();
                    }
                    Integer count = new Integer(0);
                    boolean ok = INetSDK.QueryRecordFile(handle, channel.getNum(), 0, netTime(w.dayStart),
                            netTime(w.dayStart + DateSeekBar.DAY_SECONDS), null, records, count, 10000, false);
                    error = ok ? 0 : INetSDK.GetLastError();
                    if (ok) {
                        spans.addAll(daySpans(records, count.intValue(), w.dayStart, recordType));
                    }
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onQueried(windowIndex, w, spans, error, first);
                    }
                });
            }
        });
    }

    private void onQueried(int windowIndex, Window w, List<long[]> spans, int error, boolean first) {
        if (isReleased() || windows[windowIndex] != w) {
            return;
        }
        cell(windowIndex).hideWaitProgress();
        w.records = spans;
        w.timeBar.getClipRects().addAll(clipRects(spans, w.dayStart));
        T view = view();
        if (view != null && windowIndex == getSelectedWindow()) {
            view.updateWindowTimeBar(windowIndex);
        }
        if (error != 0 || spans.isEmpty()) {
            cell(windowIndex).showOpenBtn();
            if (error != 0 && view != null) {
                view.onWindowError(windowIndex, 0, error);
            } else {
                showToast(R.string.pb_no_record);
            }
        } else if (!first) {
            playRecord(windowIndex);
        }
        postQueryOver(first);
    }

    private void postQueryOver(boolean first) {
        if (first) {
            new BaseEvent("CODE_QUERY_OVER").post();
        }
    }

    // ---------------------------------------------------------------- playing

    /** Plays a window's records from the start of the span asked for. */
    public void playRecord(int windowIndex) {
        playWindow(windowIndex);
    }

    @Override
    protected boolean startPlayback(int windowIndex) {
        Window w = window(windowIndex);
        if (w == null) {
            return false;
        }
        long start = firstPlayable(w.records, w.begin, w.end);
        if (start < 0) {
            return false;
        }
        long handle = deviceModel.login(w.channel.getDeviceId());
        return handle != 0 && renderer(windowIndex).playBackByTime(handle, w.channel.getNum(), start,
                Math.max(w.end, w.dayStart + DateSeekBar.DAY_SECONDS)) == 0;
    }

    /** The selected window plays again from the start of its span. */
    public void replay() {
        playRecord(getSelectedWindow());
    }

    /** Plays a window again from where it is (or from its start). */
    public void refreshWindow(int windowIndex) {
        Window w = window(windowIndex);
        if (w == null) {
            return;
        }
        long now = renderer(windowIndex).getPlayTime();
        if (now > 0) {
            w.begin = now;
        }
        playWindow(windowIndex);
    }

    /** Empties a window: its playback stops and its channel goes. */
    public void closeWindow(int windowIndex) {
        if (!validWindow(windowIndex)) {
            return;
        }
        stopPlay(windowIndex);
        windows[windowIndex] = null;
        cell(windowIndex).hideAllBtn();
        cell(windowIndex).showOpenBtn();
        T view = view();
        if (view != null && windowIndex == getSelectedWindow()) {
            view.resetTimeBar(windowIndex);
            view.onPlayingChanged(false);
        }
    }

    /** The close button: the selected window is emptied. */
    public void close() {
        closeWindow(getSelectedWindow());
    }

    /** Time reports stop moving the bar until the next seek (the bar is held). */
    public void pauseProgress() {
        progressPaused = true;
    }

    /** Moves the selected window to a progress of its day's bar. */
    public void seekTo(float progress) {
        Window w = window(getSelectedWindow());
        if (w != null) {
            seekTime(w.dayStart + (long) progress);
        }
    }

    /** Moves the selected window to a time (ms since the epoch). */
    public void seekToTime(long millis) {
        seekTime(millis / 1000);
    }

    private void seekTime(long time) {
        progressPaused = false;
        int index = getSelectedWindow();
        Window w = window(index);
        if (w == null) {
            return;
        }
        LCOpenSDK_PlayWindow renderer = renderer(index);
        if (renderer.isPlayback() && renderer.seek(time)) {
            w.timeBar.setProgress(progressOf(time, w.dayStart));
            return;
        }
        // outside what plays now: play again from there (the next record when none runs then)
        w.begin = time;
        w.end = Math.max(w.end, w.dayStart + DateSeekBar.DAY_SECONDS);
        playWindow(index);
    }

    @Override
    protected void onPauseChanged(int windowIndex, boolean paused) {
        T view = view();
        if (view != null) {
            view.onWindowStateChanged(windowIndex, paused ? STATE_PLAYING : STATE_PAUSED, paused ? STATE_PAUSED : STATE_PLAYING);
        }
    }

    /** One step faster or slower for the selected window. */
    public void changeSpeed(boolean faster) {
        int index = getSelectedWindow();
        Window w = window(index);
        if (w == null || !renderer(index).isPlayback()) {
            showToast(R.string.play_select_playing_window);
            return;
        }
        int old = w.speedLevel;
        w.speedLevel = nextSpeedLevel(old, faster);
        renderer(index).setPlaySpeed(speedOf(w.speedLevel));
        T view = view();
        if (view != null) {
            view.onSpeedChanged(old, w.speedLevel);
            view.updateTimeBar(w.speedLevel);
        }
    }

    /** Pauses the selected window and shows its next frame. */
    public void playByFrame() {
        int index = getSelectedWindow();
        if (!validWindow(index) || !renderer(index).isPlayback()) {
            showToast(R.string.play_select_playing_window);
            return;
        }
        LCOpenSDK_PlayWindow renderer = renderer(index);
        if (!renderer.isPaused()) {
            renderer.pause(true);
            onPauseChanged(index, true);
        } else {
            renderer.playNextFrame();
        }
        T view = view();
        if (view != null) {
            view.onPlayingChanged(false);
        }
    }

    public ActionDispatcher.LensMode getDisplayMode() {
        Window w = window(getSelectedWindow());
        return w == null ? ActionDispatcher.LensMode.common : w.lensMode;
    }

    /** The fish-eye picture of the selected window on (install true) or off. */
    public void switchFisheye(ActionSource source, boolean install) {
        Window w = window(getSelectedWindow());
        if (w == null) {
            return;
        }
        w.lensMode = install ? ActionDispatcher.LensMode.fisheye : ActionDispatcher.LensMode.common;
        mode = install ? ActionDispatcher.PlaybackMode.fisheye : ActionDispatcher.PlaybackMode.common;
        showToast(install ? R.string.play_fisheye_on : R.string.play_fisheye_off);
    }

    // ---------------------------------------------------------------- cut

    /** The cut button: the cut bar shows for the selected window when it plays. */
    public void showCut() {
        if (isStopped()) {
            showToast(R.string.play_select_playing_window);
            return;
        }
        cutStart = -1;
        cutEnd = -1;
        cutWindow = getSelectedWindow();
        T view = view();
        if (view != null) {
            view.showCutControls();
        }
    }

    /** Marks where the cut begins: the selected window's play time. */
    public void startCut() {
        int index = getSelectedWindow();
        Window w = window(index);
        long now = validWindow(index) ? renderer(index).getPlayTime() : -1;
        if (w == null || now < 0) {
            showToast(R.string.play_select_playing_window);
            return;
        }
        cutWindow = index;
        cutStart = now;
        mode = ActionDispatcher.PlaybackMode.recordcut;
        T view = view();
        if (view != null) {
            view.setCutStart(progressOf(now, w.dayStart));
        }
    }

    /** Marks where the cut ends and asks whether to save it. */
    public void stopCut() {
        Window w = window(cutWindow);
        long now = w == null ? -1 : renderer(cutWindow).getPlayTime();
        long[] range = cutStart < 0 || now < 0 ? null : cutRange(cutStart, now);
        mode = ActionDispatcher.PlaybackMode.common;
        T view = view();
        if (range == null) {
            showToast(R.string.playback_cut_too_short);
            if (view != null) {
                view.exitCutMode();
            }
            return;
        }
        cutStart = range[0];
        cutEnd = range[1];
        if (view != null) {
            view.setCutStop(progressOf(now, w.dayStart));
            SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            SimpleDateFormat time = new SimpleDateFormat("HH:mm:ss", Locale.US);
            view.showSaveTip(day.format(new Date(cutStart * 1000)),
                    time.format(new Date(cutStart * 1000)) + "-" + time.format(new Date(cutEnd * 1000)));
        }
    }

    /** Saves the cut: the device writes that span of its records into a file of the video folder. */
    public void saveCut() {
        final Window w = window(cutWindow);
        if (w == null || cutStart < 0 || cutEnd <= cutStart) {
            return;
        }
        final long start = cutStart;
        final long end = cutEnd;
        cutStart = -1;
        cutEnd = -1;
        mode = ActionDispatcher.PlaybackMode.common;
        final String path = StorageUtils.getRootPath() + "/snapshot/video/"
                + new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date(start * 1000))
                + "_ch" + w.channel.getId() + ".dav";
        worker.execute(new Runnable() {
            @Override
            public void run() {
                final boolean saved = download(w, start, end, path);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showToast(saved ? R.string.play_record_saved : R.string.play_record_failed);
                    }
                });
            }
        });
    }

    /** Downloads [start, end) of the window's channel into path, waiting for the device to finish. */
    private boolean download(Window w, long start, long end, String path) {
        long handle = deviceModel.login(w.channel.getDeviceId());
        if (handle == 0) {
            return false;
        }
        final CompletionLock lock = new CompletionLock(false);
        final boolean[] ok = new boolean[1];
        final long[] progressAt = {System.currentTimeMillis()};
        long download = INetSDK.DownloadByTimeEx(handle, w.channel.getNum(), 0, netTime(start), netTime(end), path,
                new CB_fDownLoadPosCallBack() {
                    @Override
                    public void invoke(long playHandle, int total, int done) {
                        if (done < 0) {
                            synchronized (lock) {
                                ok[0] = done == -1;
                                lock.setDone();
                                lock.notifyAll();
                            }
                        } else {
                            synchronized (lock) {
                                progressAt[0] = System.currentTimeMillis();
                            }
                        }
                    }
                });
        if (download == 0) {
            return false;
        }
        synchronized (lock) {
            while (!lock.done && System.currentTimeMillis() < progressAt[0] + 30000) {
                try {
                    lock.wait(1000);
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
        INetSDK.StopDownload(download);
        return ok[0];
    }

    // ---------------------------------------------------------------- cloud

    /** A window's channel is a cloud channel, which may keep records in the cloud. */
    public boolean isCloudSupported(int windowIndex) {
        Window w = window(windowIndex);
        return w != null && w.channel.getId() >= 1000000;
    }

    /** Opens the cloud records of the selected window's channel, or offers storage when it has none. */
    public void goCloudStorage() {
        final Window w = window(getSelectedWindow());
        if (w == null || !isCloudSupported(getSelectedWindow())) {
            showToast(R.string.playback_cloud_unsupported);
            return;
        }
        worker.execute(new Runnable() {
            @Override
            public void run() {
                boolean paid;
                try {
                    com.mm.android.mobilecommon.entity.ChannelInfo info = AppSession.getDeviceService()
                            .getChannel(w.channel.getSn(), String.valueOf(w.channel.getNum()));
                    paid = info != null && info.getOpenStatus() == com.mm.android.mobilecommon.entity.ChannelInfo.OpenStatus.Open;
                } catch (Exception e) {
                    paid = false;
                }
                final boolean open = paid;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        T view = view();
                        if (open) {
                            Bundle bundle = new Bundle();
                            bundle.putString("deviceSN", w.channel.getSn());
                            bundle.putInt("channelNum", w.channel.getNum());
                            DeviceMainNavigator.navigate(DeviceMainNavigator.DeviceAction.cloud, bundle);
                        } else if (view != null) {
                            view.showCloudNoPackage(w.channel.getSn(), w.channel.getNum());
                        }
                    }
                });
            }
        });
    }

    // ---------------------------------------------------------------- reports

    @Override
    protected void onWindowResult(int windowIndex, int code, int errorCode) {
        T view = view();
        if (view == null) {
            return;
        }
        Window w = window(windowIndex);
        if (code == LCOpenSDK_PlayWindow.RESULT_PLAY_BEGAN) {
            if (w != null) {
                renderer(windowIndex).setPlaySpeed(speedOf(w.speedLevel));
            }
            view.onWindowStateChanged(windowIndex, STATE_STOPPED, STATE_PLAYING);
            if (windowIndex == getSelectedWindow()) {
                view.setSeekEnabled(true);
                view.onVisibilityChanged(true);
            }
        } else if (code == LCOpenSDK_PlayWindow.RESULT_OPEN_FAILED) {
            view.onWindowError(windowIndex, 0, errorCode);
        } else if (code == LCOpenSDK_PlayWindow.RESULT_STOPPED && getPlayInfo(windowIndex).isFinished()) {
            view.onPlayFinished(windowIndex);
            if (windowIndex == getSelectedWindow()) {
                view.setSeekEnabled(false);
            }
        }
    }

    @Override
    protected void onRendererTime(int windowIndex, long time) {
        Window w = window(windowIndex);
        if (w == null) {
            return;
        }
        w.timeBar.setProgress(progressOf(time, w.dayStart));
        if (!(progressPaused && windowIndex == getSelectedWindow())) {
            super.onRendererTime(windowIndex, time);
        }
    }

    @Override
    protected long getTotalTime(int windowIndex) {
        return DateSeekBar.DAY_SECONDS;
    }

    @Override
    public void onSelectWinIndexChange(int newIndex, int oldIndex) {
        T view = view();
        if (view != null) {
            view.onWindowFocusChanged(newIndex, oldIndex);
            view.onWindowChanged(oldIndex);
            view.onPlayingChanged(isPlaying());
            view.onRecordStateChanged(isRecording());
            view.setSoundEnabled(!isStopped());
        }
    }

    @Override
    public void onMoveWindowBegin(int windowIndex, float x, float y) {
        T view = view();
        if (view != null && window(windowIndex) != null && !singleWindow) {
            view.onPopupMove(0, x, y);
        }
    }

    @Override
    public void onMovingWindow(int windowIndex, float x, float y) {
        T view = view();
        if (view != null && window(windowIndex) != null && !singleWindow) {
            view.onPopupMove(1, x, y);
        }
    }

    @Override
    public boolean onMoveWindowEnd(int windowIndex, float x, float y) {
        T view = view();
        return view != null && window(windowIndex) != null && !singleWindow && view.onTouchPopup(windowIndex, x, y);
    }

    @Override
    protected String fileName(int windowIndex) {
        Window w = window(windowIndex);
        return super.fileName(windowIndex) + (w == null ? "" : "_ch" + w.channel.getId());
    }
}
