/*
 * Plays back a channel's recordings as a slide show of still images. It logs in to the device,
 * checks the user's replay authority, queries the record files between two times, then downloads
 * each record in turn as a .jpg under savePath. The download loop (downloadRecords) moves index
 * forward, while a one-second FrameTicker shows each frame once its path is in frameMap and then
 * moves currentIndex on; syncLock guards the index changes they share. Each download waits on
 * completionLock until the SDK callback (invoke) releases it. Results and errors go to the
 * PlaybackDownloadListener, and setSavePath must run before starting because every path is built
 * from savePath.
 */
package com.mm.android.playmodule.playback.download;

import android.util.Pair;

import com.company.NetSDK.CB_fDownLoadPosCallBack;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_RECORDFILE_INFO;
import com.company.NetSDK.NET_TIME;
import com.dahua.mobile.utility.media.SnapshotHelper;
import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginManager;
import com.mm.android.mobilecommon.utils.FileUtils;
import com.mm.android.direct.commonmodule.utility.CommonUtility;
import com.mm.android.mobilecommon.utils.StorageUtils;
import com.mm.android.service.AppSession;
import com.mm.buss.commonmodule.auth.AuthorityManager;
import com.mm.buss.commonmodule.login.DeviceLoginManager;
import com.mm.buss.commonmodule.login.LoginListener;
import com.mm.entity.QueryResult;
import com.mm.entity.ReplayRequest;
import com.mm.data.DeviceInfo;
import com.mm.easy4IpApi.Easy4IpComponentApi;
import com.mm.logic.RecordMode;
import com.mm.logic.utility.DateUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class PlaybackDownloader implements CB_fDownLoadPosCallBack, LoginListener {
    private PlaybackDownloadListener listener;
    private String savePath;
    /**
     * Query buffer with one slot per second of the requested span; only the first recordCount
     * entries hold query results.
     */
    private NET_RECORDFILE_INFO[] records;
    /**
     * Next record the download loop fetches; seek and resume change it under syncLock.
     */
    private int index;
    /**
     * Next record the ticker shows; the ticker moves it on only after that record's entry is in
     * frameMap.
     */
    private int currentIndex;
    private Timer timer;
    private TimerTask timerTask;
    private long downloadHandle;
    /**
     * Carries the end of one download from invoke to the thread waiting in downloadRecord; it is
     * reset after each completed file.
     */
    private CompletionLock completionLock = new CompletionLock(false);
    private boolean playing = false;
    private boolean stopped;
    /**
     * False while a download loop runs; downloadRecords returns at once if called while it is
     * false.
     */
    private boolean idle = true;
    private DeviceInfo device;
    private int channel;
    private byte[] syncLock = new byte[0];
    private String userTag = "";
    /**
     * Set by seek so the loop does not step index past the record the seek chose, and so a
     * download finishing meanwhile is not filed as a frame.
     */
    private boolean seeking;
    private int recordCount = 0;
    private boolean timerStarted;
    /**
     * Maps a record index to its image path, or to the string "null" when that record could not be
     * fetched; the ticker shows either value and moves on.
     */
    private HashMap<Integer, String> frameMap = new HashMap<>();
    SnapshotHelper snapshotHelper;

    /**
     * Registers for device disconnects; release2 undoes this and frees the snapshot helper.
     */
    public PlaybackDownloader() {
        DeviceLoginManager.getInstance().addDisconnectListener(this);
        snapshotHelper = new SnapshotHelper(AppSession.getAppProvider().getAppContext(), false, RecordMode.CaptureType.capture);
    }

    /**
     * Runs login, authority check, record query and the whole download loop on the calling thread,
     * so the call blocks until every record is tried or the loop is stopped. A failed login
     * reports 3 together with the login's error code.
     */
    public void startPlayback(final DeviceInfo deviceInfo, int channel, NET_TIME beginTime, NET_TIME endTime) {
        // The stored password is encrypted; decrypt it before logging in.
        String secureCode = AppSession.getAccountService().getKey();
        String decryPwd = Easy4IpComponentApi.instance().AesDecrypt256(secureCode, deviceInfo.getPassword());
        // The decrypted password is set back on deviceInfo, which becomes device and is used for
        // every later login in downloadRecord.
        deviceInfo.setPassword(decryPwd);

        device = deviceInfo;
        this.channel = channel;
        LoginHandle loginHandle = DeviceLoginManager.getInstance().login(deviceInfo);
        long loginHandleInt = loginHandle.handle;

        if (loginHandleInt == 0L) {
            if (listener != null) {
                listener.onError(3, loginHandle.errorCode);
                return;
            }
            return;
        }

        ReplayRequest replayRequest = new ReplayRequest();
        replayRequest.userName = deviceInfo.getUsername();
        // The authority name uses the one-based channel, zero-padded: channel 0 gives "Replay_01"
        // and channel 11 gives "Replay_12".
        replayRequest.authority = "Replay_" + String.format(Locale.US, "%02d", channel + 1);

        QueryResult queryResult = new QueryResult();
        boolean result = AuthorityManager.getInstance().checkAuthority(loginHandleInt, replayRequest, queryResult);

        // An error code of -7777 from the check is reported as 2, before the plain result is
        // looked at; both denial paths release the login first.
        if (queryResult.errorCode == -7777) {
            LoginManager.instance().release(String.valueOf(deviceInfo.getDeviceId()));
            listener.onError(2, 0);
            return;
        }

        if (!result) {
            LoginManager.instance().release(String.valueOf(deviceInfo.getDeviceId()));
            listener.onError(7, 0);
            return;
        }

        INetSDK.SetDeviceMode(loginHandleInt, 8, 0);
        INetSDK.SetDeviceMode(loginHandleInt, 6, 1);
        // Span in seconds; for example, a one-minute span gives 60 slots. An end before the begin
        // makes len negative, and the array allocation then throws.
        int len = (int) (DateUtils.toSeconds(endTime) - DateUtils.toSeconds(beginTime));

        setPlaying(true);
        records = new NET_RECORDFILE_INFO[len];
        for (int i = 0; i < len; i++) {
            records[i] = new NET_RECORDFILE_INFO();
        }

        Integer count = new Integer(-1);
        // The number of records found comes back through count, which is read after the call.
        boolean queryResult1 = INetSDK.QueryRecordFile(loginHandleInt, channel, 9, beginTime, endTime, null, records, count, 20000, false);
        // The login is released as soon as the query returns, and each record download logs in
        // again.
        LoginManager.instance().release(String.valueOf(deviceInfo.getDeviceId()));

        // A successful query that finds nothing reports 1, and a failed query reports 2.
        if (queryResult1) {
            if (count.intValue() > 0) {
                recordCount = count;
                // The time ranges go out before downloading starts, so the listener has the whole
                // timeline before any frame arrives.
                notifyTimeRanges();
                downloadRecords(deviceInfo, count.intValue());
            } else {
                recordCount = 0;
                if (listener != null) {
                    listener.onError(1, 0);
                }
            }
        } else {
            recordCount = 0;
            if (listener != null) {
                listener.onError(2, 0);
            }
        }
    }

    public void setCallback(PlaybackDownloadListener callback) {
        listener = callback;
    }

    public void setTag(String tag) {
        userTag = tag;
    }

    @Override
    public void onDisconnect(String devSN, int loginState, String userData) {
        if (device != null && Integer.valueOf(userData) == device.getDeviceId()) {
            if (listener != null) {
                listener.onError(5, 0);
            }
        }
    }

    /**
     * Same flow as startPlayback, but it uses deviceInfo's password as it stands and checks the
     * listener for null on every error path.
     */
    public void startPlaybackFromDevice(DeviceInfo deviceInfo, int channel, NET_TIME beginTime, NET_TIME endTime) {
        device = deviceInfo;
        this.channel = channel;
        LoginHandle loginHandle = DeviceLoginManager.getInstance().login(deviceInfo);
        long loginHandleInt = loginHandle.handle;

        if (loginHandleInt == 0L) {
            if (listener != null) {
                listener.onError(3, loginHandle.errorCode);
            }

            return;
        }

        ReplayRequest replayRequest = new ReplayRequest();
        replayRequest.userName = deviceInfo.getUsername();
        replayRequest.authority = "Replay_" + String.format(Locale.US, "%02d", channel + 1);

        QueryResult queryResult = new QueryResult();
        boolean result = AuthorityManager.getInstance().checkAuthority(loginHandleInt, replayRequest, queryResult);

        if (queryResult.errorCode == -7777) {
            LoginManager.instance().release(String.valueOf(deviceInfo.getDeviceId()));
            if (listener != null) {
                listener.onError(2, 0);
            }

            return;
        }

        if (!result) {
            LoginManager.instance().release(String.valueOf(deviceInfo.getDeviceId()));
            if (listener != null) {
                listener.onError(7, 0);
            }

            return;
        }

        INetSDK.SetDeviceMode(loginHandleInt, 8, 0);
        INetSDK.SetDeviceMode(loginHandleInt, 6, 1);
        int len = (int) (DateUtils.toSeconds(endTime) - DateUtils.toSeconds(beginTime));

        setPlaying(true);
        records = new NET_RECORDFILE_INFO[len];
        for (int i = 0; i < len; i++) {
            records[i] = new NET_RECORDFILE_INFO();
        }

        Integer count = new Integer(-1);
        boolean queryResult1 = INetSDK.QueryRecordFile(loginHandleInt, channel, 9, beginTime, endTime, null, records, count, 20000, false);
        LoginManager.instance().release(String.valueOf(deviceInfo.getDeviceId()));

        if (queryResult1) {
            if (count.intValue() > 0) {
                recordCount = count;
                notifyTimeRanges();
                downloadRecords(deviceInfo, count.intValue());
            } else {
                recordCount = 0;
                if (listener != null) {
                    listener.onError(1, 0);
                }
            }
        } else {
            recordCount = 0;
            if (listener != null) {
                listener.onError(2, 0);
            }
        }
    }

    /**
     * File names are appended straight onto savePath with no separator, so the path must end with
     * its own separator.
     */
    public void setSavePath(String path) {
        savePath = path;
        File file = new File(savePath);
        if (!file.exists()) {
            CommonUtility.createDirectories(null, savePath);
        }
    }

    /**
     * Copies the image of the record at currentIndex from savePath into snapshot/<tag> under the
     * storage root. Returns false before any query, when that image is not on disk, or when the
     * copy fails; it returns true only when the copy reports more than zero bytes.
     */
    public boolean saveSnapshot() {
        if (records == null) {
            return false;
        }
        boolean result = false;
        String saveDir = StorageUtils.getRootPath() + "/snapshot/" + userTag;
        File file = new File(saveDir);

        if (file.exists() || file.mkdir()) {
            // The name is rebuilt from the record's start time, which matches the name the
            // download gave the file.
            String fileName = fileNameFor(records[currentIndex]);
            StringBuilder srcPath = new StringBuilder();
            srcPath.append(savePath).append(fileName);
            File src = new File(srcPath.toString());
            if (src.exists()) {
                StringBuilder dstPath = new StringBuilder();
                dstPath.append(saveDir).append(File.separator).append(fileName);
                File dst = new File(dstPath.toString());
                try {
                    long result1 = FileUtils.copyFile(src, dst);
                    result = result1 > 0L;
                } catch (Exception e) {
                    e.printStackTrace();
                    result = false;
                }
                snapshotHelper.notifyCapture(false);
            }
        }
        return result;
    }

    public void resume() {
        // Does nothing until a query has found at least one record.
        if (recordCount == 0) {
            return;
        }
        // Toggles pause. If no timer task exists and no loop is running, downloading restarts from
        // the first record on a new thread.
        setPlaying(!playing);
        if (timerTask == null && idle) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    synchronized (syncLock) {
                        // Both indexes go back to zero together, so the restarted loop and the
                        // ticker begin at the first record.
                        index = 0;
                        currentIndex = 0;
                    }
                    stopped = false;
                    downloadRecords(device, recordCount);
                }
            }).start();
        }
    }

    /**
     * time is in the same seconds that DateUtils.toSeconds gives for a record's start; the loop
     * and the ticker both jump to the record that findIndexByTime picks.
     */
    public void seek(int time) {
        if (recordCount == 0) {
            return;
        }
        seeking = true;
        stopped = true;
        synchronized (syncLock) {
            index = findIndexByTime(time);
            currentIndex = index;
        }
        stopped = false;
        // A new loop and ticker start on a thread when no ticker exists or no loop is running;
        // startTimer itself does nothing while the ticker is already on.
        if (timerTask == null || idle) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    startTimer();
                    downloadRecords(device, recordCount);
                }
            }).start();
        }
        setPlaying(true);
    }

    /**
     * Undoes the constructor's registration and frees the snapshot helper; it does not stop the
     * download loop or the ticker, which stop does.
     */
    public void release2() {
        DeviceLoginManager.getInstance().removeDisconnectListener(this);
        snapshotHelper.release();
    }

    /**
     * Makes the loop break at its next check and cancels the ticker, but keeps records, indexes
     * and frameMap; resume can then restart from the first record.
     */
    public void stop() {
        stopped = true;
        timerStarted = false;
        playing = false;
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void invoke(long iFileHandle, int iType, int iValue) { // 下载录像
        // Only an iValue of -1 counts as completion: it sets the done flag and wakes the waiting
        // thread, and every other value is ignored.
        if (iValue == -1) {
            synchronized (completionLock) {
                completionLock.setDone();
                completionLock.notify();
            }
        }
    }

    /**
     * Year, month, day, hour, minute and second of the start time, zero-padded into 14 digits
     * followed by .jpg.
     */
    private String fileNameFor(NET_RECORDFILE_INFO record) {
        return String.format(Locale.US, "%04d%02d%02d%02d%02d%02d.jpg",
                record.starttime.dwYear, record.starttime.dwMonth, record.starttime.dwDay, record.starttime.dwHour,
                record.starttime.dwMinute, record.starttime.dwSecond);
    }

    /**
     * Fetches one record per pass, pausing about 100 ms before and after each, until index reaches
     * count or stopped is seen. With five or fewer records the ticker starts at once; otherwise it
     * starts when index reaches 5, so records 0 to 4 are fetched before the first frame shows.
     */
    private void downloadRecords(DeviceInfo device, int count) {
        if (!idle) {
            return;
        }

        idle = false;
        if (count <= 5) {
            startTimer();
        }
        while (true) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            synchronized (syncLock) {
                // Checked on every pass; once the ticker runs, timerStarted makes later calls
                // return at once.
                if (index == 5) {
                    startTimer();
                }
                if (stopped) {
                    break;
                }
                String fileName = String.format(Locale.US, "%04d%02d%02d%02d%02d%02d.jpg",
                        records[index].starttime.dwYear, records[index].starttime.dwMonth, records[index].starttime.dwDay,
                        records[index].starttime.dwHour, records[index].starttime.dwMinute, records[index].starttime.dwSecond);

                StringBuilder sb = new StringBuilder();
                sb.append(savePath).append(fileName);
                // A failed login or a download that never started still gets a "null" entry, so
                // the ticker does not wait on that record forever.
                if (!downloadRecord(device, sb.toString(), records[index], index)) {
                    frameMap.put(index, "null");
                }
                // Releases the login that downloadRecord took, once for each record.
                LoginManager.instance().release(String.valueOf(device.getDeviceId()));
                // After a seek, index is left as the seek set it, so that record is fetched on the
                // next pass instead of being skipped.
                if (!seeking) {
                    ++index;
                } else {
                    seeking = false;
                }
                // For example, with count 3 the loop fetches records 0, 1 and 2, then leaves when
                // index becomes 3.
                if (index >= count) {
                    break;
                }
            }

            try {
                Thread.yield();
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Lets resume or seek start a new loop.
        idle = true;
    }

    /**
     * Every change of the playing flag is reported to the listener, even when the value did not
     * change.
     */
    private void setPlaying(boolean isPlaying) {
        playing = isPlaying;
        if (listener != null) {
            listener.onPlayStateChanged(playing);
        }
    }

    /**
     * Logs in and, when the image is not already on disk, starts an SDK download and waits up to
     * 10 s for invoke. Returns true once a download started or the file already existed, even if
     * the wait timed out; a timed-out file is deleted and its frame set to "null".
     */
    private boolean downloadRecord(DeviceInfo device, String fileName, NET_RECORDFILE_INFO record, int index) {
        boolean result = false;
        LoginHandle loginHandle = DeviceLoginManager.getInstance().login(device);
        if (loginHandle != null) {
            long loginHandleInt = loginHandle.handle;
            if (loginHandleInt != 0) {
                if (!new File(fileName).exists()) {
                    downloadHandle = INetSDK.DownloadByRecordFile(loginHandleInt, record,
                            fileName, this);

                    // A zero handle means the SDK did not start the download; result stays false,
                    // and the caller marks the frame as well.
                    if (0 == downloadHandle) {
                        frameMap.put(index, "null");
                    } else {
                        try {
                            synchronized (completionLock) {
                                // Capped at 10 s. The done flag is checked before the wait and again
                                // after it, so a notify that arrives first is neither lost nor
                                // waited for.
                                if (!completionLock.done) {
                                    completionLock.wait(10000);
                                }
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        synchronized (completionLock) {
                            if (completionLock.done) {
                                if (!seeking) {
                                    frameMap.put(index, fileName);
                                }
                                // Clearing the flag makes the next record's wait start fresh.
                                completionLock.reset();
                            } else {
                                File file = new File(fileName);
                                if (file.exists()) {
                                    boolean success = file.delete();
                                    if (!success) {
                                    }
                                }
                                frameMap.put(index, "null");
                            }
                            // The SDK download is stopped in both cases, after completion or after
                            // a timeout.
                            INetSDK.StopDownload(downloadHandle);
                        }
                        result = true;
                    }
                } else {
                    // An image already on disk is used as it is, so fetching the same record again
                    // after a seek or restart needs no download.
                    frameMap.put(index, fileName);
                    result = true;
                }
            }
        }

        return result;
    }

    /**
     * Scans the records in order by start time in seconds. For starts 100, 110 and 120: time 110
     * returns 1 as an exact match; time 115 passes 100 and 110, meets 120 and returns 1; time 50
     * returns 0; time 130 runs off the end and also returns 0.
     */
    private int findIndexByTime(int element) {
        int start = 0;
        while (start < recordCount) {
            long startTime = DateUtils.toSeconds(records[start].starttime);
            if (startTime == element) {
                return start;
            }
            if (startTime <= element) {
                start++;
            } else {
                if (start > 0) {
                    --start;
                }
                return start;
            }
        }
        return 0;
    }

    /**
     * Passes the path, which may be "null", and the record's start time to the listener. After the
     * last record it stops playing, zeroes both indexes, clears frameMap, cancels the ticker, sets
     * stopped so the loop exits, and reports onPlayFinished.
     */
    private void showFrame(String path) {
        if (listener != null) {
            listener.onFrame(path);
            listener.onFrameTime(currentIndex, records[currentIndex].starttime);
            synchronized (syncLock) {
                // For example, with recordCount 4, showing index 3 ends playback.
                if (currentIndex + 1 >= recordCount) {
                    setPlaying(false);
                    index = 0;
                    currentIndex = 0;
                    frameMap.clear();
                    if (timerTask != null) {
                        timerTask.cancel();
                        timerTask = null;
                    }

                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }

                    stopped = true;
                    seeking = false;
                    timerStarted = false;
                    listener.onPlayFinished();
                }
            }
        }
    }

    /**
     * Sends each found record's start and end to the listener as a pair, in query order.
     */
    private void notifyTimeRanges() {
        ArrayList<Pair<NET_TIME, NET_TIME>> timeRanges = new ArrayList<>();
        // Covers every record, the last one included.
        for (int i = 0; i < recordCount; i++) {
            timeRanges.add(new Pair<>(records[i].starttime, records[i].endtime));
        }
        if (listener != null) {
            listener.onTimeRanges(timeRanges);
        }
    }

    /**
     * Starts the one-second fixed-rate ticker once per play, and timerStarted blocks repeats until
     * stop or the end of playback clears it. The listener hears that playback started before the
     * first tick, which runs right away.
     */
    private void startTimer() {
        if (timerStarted) {
            return;
        }
        if (listener != null) {
            listener.onPlaybackStart(device, channel);
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        timer = new Timer();
        timerTask = new FrameTicker();

        timer.scheduleAtFixedRate(timerTask, 0L, 1000L);
        timerStarted = true;
    }

    /**
     * On each tick while playing, shows the frame at currentIndex if that record has an entry, and
     * otherwise waits for the next tick. Frames therefore appear at most one per second, and a
     * slow download holds the picture on the previous frame.
     */
    private class FrameTicker extends TimerTask {
        @Override
        public void run() {
            if (playing && currentIndex < records.length) {
                if (frameMap.containsKey(currentIndex)) {
                    showFrame(frameMap.get(currentIndex));
                    ++currentIndex;
                }
            }
        }
    }
}
