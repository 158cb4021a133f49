// Stand-in for the play SDK's video window (com.lechange.opensdk.LCOpenSDK_PlayWindow): instead of
// decoding, the window shows one colour for the stream it plays (from the device, channel and
// stream), and reports the play results a real window reports. A snapshot writes a picture of the
// window as it is shown; a record writes a file with what was recorded. Besides live streams it
// plays a device's records by time, a record file and a cloud record: the play time runs on the
// clock at the chosen speed, can be paused, stepped a frame, and moved; the listener hears the time
// while it runs and RESULT_STOPPED when the end is reached.
package com.lechange.opensdk;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.SDKDEV_VERSION_INFO;

import java.awt.image.BufferedImage;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

public class LCOpenSDK_PlayWindow {
    public static final int RESULT_PLAY_BEGAN = 1000;
    public static final int RESULT_OPEN_FAILED = 1001;
    public static final int RESULT_STOPPED = 1004;
    /** The colour of a window that plays nothing. */
    public static final int IDLE_COLOR = Color.BLACK;

    private final Handler main = new Handler(Looper.getMainLooper());
    private ColorSurface view;
    private int index;
    private LCOpenSDK_EventListener listener;
    private volatile long realPlayHandle;
    private volatile int color = IDLE_COLOR;
    private volatile boolean audio;
    private String recordPath;
    private long recordStart;
    private int recordColor;

    /** Makes the window's view and puts it into the parent, filling it. */
    public void initPlayWindow(Context context, ViewGroup parent, int index) {
        this.index = index;
        view = new ColorSurface(context);
        parent.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public View getWindowView() {
        return view;
    }

    public void setWindowListener(LCOpenSDK_EventListener listener) {
        this.listener = listener;
    }

    /**
     * Plays a channel of a device the caller is logged in to (streamType 0 main, 1 extra) through
     * the device SDK. Returns 0 when the stream opened, else the device SDK's error; the listener
     * hears RESULT_PLAY_BEGAN or RESULT_OPEN_FAILED on the main thread.
     */
    public int playRealStream(long loginHandle, int channel, int streamType) {
        stopStream();
        long handle = INetSDK.RealPlayEx(loginHandle, channel, streamType);
        if (handle == 0) {
            int error = INetSDK.GetLastError();
            report(RESULT_OPEN_FAILED, error);
            return error;
        }
        SDKDEV_VERSION_INFO version = new SDKDEV_VERSION_INFO();
        INetSDK.QueryDevState(loginHandle, 15, version, 3000);
        float hue = Math.abs((new String(version.szDevType).trim() + "#" + channel).hashCode() % 360);
        realPlayHandle = handle;
        color = Color.HSVToColor(new float[]{hue, 0.7f, streamType == 0 ? 0.9f : 0.55f});
        showColor(color);
        report(RESULT_PLAY_BEGAN, 0);
        return 0;
    }

    /** Stops the stream (and its sound and record); the listener hears RESULT_STOPPED. */
    public boolean stopStream() {
        if (stopPlayback()) {
            return true;
        }
        long handle = realPlayHandle;
        if (handle == 0) {
            return false;
        }
        stopRecord();
        audio = false;
        realPlayHandle = 0;
        INetSDK.StopRealPlayEx(handle);
        color = IDLE_COLOR;
        showColor(IDLE_COLOR);
        report(RESULT_STOPPED, 0);
        return true;
    }

    public boolean isPlaying() {
        return realPlayHandle != 0 || playback != null;
    }

    /** The colour the window shows now. */
    public int getColor() {
        return color;
    }

    public boolean playAudio() {
        audio = isPlaying();
        return audio;
    }

    public boolean stopAudio() {
        audio = false;
        return true;
    }

    public boolean isAudioOn() {
        return audio;
    }

    /** Writes a JPEG picture of the window (its size and colour) to path; false when not playing. */
    public boolean snapShot(String path) {
        if (!isPlaying()) {
            return false;
        }
        int w = view.getWidth() > 0 ? view.getWidth() : 352;
        int h = view.getHeight() > 0 ? view.getHeight() : 288;
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = image.getGraphics();
        g.setColor(new java.awt.Color(color & 0xffffff));
        g.fillRect(0, 0, w, h);
        try {
            File file = new File(path);
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            return ImageIO.write(image, "jpg", file);
        } catch (IOException e) {
            return false;
        }
    }

    /** Starts recording the stream into path; the file is written when the record stops. */
    public synchronized boolean startRecord(String path) {
        if (!isPlaying() || recordPath != null) {
            return false;
        }
        recordPath = path;
        recordStart = System.currentTimeMillis();
        recordColor = color;
        return true;
    }

    public synchronized boolean isRecording() {
        return recordPath != null;
    }

    /**
     * Writes the record: a header ("REC1"), the colour recorded, the length in milliseconds and a
     * frame of three colour bytes per 40 ms recorded.
     */
    public synchronized boolean stopRecord() {
        if (recordPath == null) {
            return false;
        }
        String path = recordPath;
        recordPath = null;
        long length = Math.max(40, System.currentTimeMillis() - recordStart);
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.writeBytes("REC1");
            out.writeInt(recordColor);
            out.writeLong(length);
            for (long t = 0; t < length; t += 40) {
                out.writeByte(Color.red(recordColor));
                out.writeByte(Color.green(recordColor));
                out.writeByte(Color.blue(recordColor));
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    // ------------------------------------------------------------------ playback

    /** One frame of a record: 40 ms (25 frames a second). */
    public static final int FRAME_MILLIS = 40;
    /** How often a running playback reports its time (wall milliseconds). */
    static final int TICK_MILLIS = 250;

    /** A playback: its span (ms on its own time line), where it is and how fast it runs. */
    private static class Playback {
        long handle, startMs, endMs, positionMs, wallBase;
        float speed = 1f;
        boolean paused;
    }

    private volatile Playback playback;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            Playback p = playback;
            if (p == null) {
                return;
            }
            long now = position(p);
            if (now >= p.endMs) {
                stopPlayback();
                return;
            }
            if (listener != null && !p.paused) {
                listener.onPlayerTime(index, now / 1000);
            }
            main.postDelayed(this, TICK_MILLIS);
        }
    };

    /**
     * Plays the records of a channel of a device the caller is logged in to, from start to end
     * (seconds since the epoch, local time), through the device SDK. Returns 0 when it started,
     * else the device SDK's error (no record in the span, a bad handle).
     */
    public int playBackByTime(long loginHandle, int channel, long start, long end) {
        stopStream();
        long handle = INetSDK.PlayBackByTimeEx(loginHandle, channel, netTime(start), netTime(end), null);
        if (handle == 0) {
            int error = INetSDK.GetLastError();
            report(RESULT_OPEN_FAILED, error);
            return error;
        }
        SDKDEV_VERSION_INFO version = new SDKDEV_VERSION_INFO();
        INetSDK.QueryDevState(loginHandle, 15, version, 3000);
        float hue = Math.abs((new String(version.szDevType).trim() + "#" + channel).hashCode() % 360);
        return startPlayback(handle, start * 1000, end * 1000, Color.HSVToColor(new float[]{hue, 0.5f, 0.8f}));
    }

    /**
     * Plays a record file as stopRecord or a device download writes it ("REC1", colour, length in
     * ms, frames); its time line runs from 0. Returns 0, or -1 when the file is no such record.
     */
    public int playFile(String path) {
        stopStream();
        try (java.io.DataInputStream in = new java.io.DataInputStream(new java.io.FileInputStream(path))) {
            byte[] magic = new byte[4];
            in.readFully(magic);
            if (!"REC1".equals(new String(magic, "US-ASCII"))) {
                throw new IOException("not a record");
            }
            int fileColor = in.readInt();
            long length = in.readLong();
            return startPlayback(-1, 0, length, fileColor);
        } catch (IOException e) {
            report(RESULT_OPEN_FAILED, -1);
            return -1;
        }
    }

    /**
     * Plays a record kept by the cloud, asked of the cloud server by its id with the session of
     * the cloud client; its time line runs from 0 to the record's length. Returns 0, else the
     * server's code.
     */
    public int playCloudRecord(long recordId) {
        stopStream();
        org.json.JSONObject reply;
        try {
            reply = com.cloud.saas.saassdk.LCSDK_RestApi.getInstance().request("recordInfo",
                    new org.json.JSONObject().put("id", recordId));
        } catch (org.json.JSONException e) {
            reply = new org.json.JSONObject();
        }
        org.json.JSONObject record = reply.optJSONObject("data");
        if (reply.optInt("code") != 20000 || record == null) {
            int code = reply.optInt("code", -1);
            report(RESULT_OPEN_FAILED, code);
            return code;
        }
        long length = record.optLong("end") - record.optLong("start");
        float hue = Math.abs((record.optString("sn") + "#" + record.optInt("channel")).hashCode() % 360);
        return startPlayback(-1, 0, length, Color.HSVToColor(new float[]{hue, 0.4f, 0.85f}));
    }

    /** A time in seconds since the epoch as the device SDK's local time. */
    private static com.company.NetSDK.NET_TIME netTime(long seconds) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.setTimeInMillis(seconds * 1000);
        com.company.NetSDK.NET_TIME t = new com.company.NetSDK.NET_TIME();
        t.dwYear = c.get(java.util.Calendar.YEAR);
        t.dwMonth = c.get(java.util.Calendar.MONTH) + 1;
        t.dwDay = c.get(java.util.Calendar.DAY_OF_MONTH);
        t.dwHour = c.get(java.util.Calendar.HOUR_OF_DAY);
        t.dwMinute = c.get(java.util.Calendar.MINUTE);
        t.dwSecond = c.get(java.util.Calendar.SECOND);
        return t;
    }

    private int startPlayback(long handle, long startMs, long endMs, int playColor) {
        Playback p = new Playback();
        p.handle = handle;
        p.startMs = startMs;
        p.endMs = endMs;
        p.positionMs = startMs;
        p.wallBase = android.os.SystemClock.uptimeMillis();
        playback = p;
        color = playColor;
        showColor(color);
        report(RESULT_PLAY_BEGAN, 0);
        main.postDelayed(tick, TICK_MILLIS);
        return 0;
    }

    private boolean stopPlayback() {
        Playback p = playback;
        if (p == null) {
            return false;
        }
        stopRecord();
        audio = false;
        playback = null;
        main.removeCallbacks(tick);
        if (p.handle > 0) {
            INetSDK.StopPlayBack(p.handle);
        }
        color = IDLE_COLOR;
        showColor(IDLE_COLOR);
        report(RESULT_STOPPED, 0);
        return true;
    }

    /** Where a playback is now on its time line (ms), by the clock since its last change. */
    private static long position(Playback p) {
        if (p.paused) {
            return p.positionMs;
        }
        long run = (long) ((android.os.SystemClock.uptimeMillis() - p.wallBase) * p.speed);
        return Math.min(p.endMs, p.positionMs + run);
    }

    /** Fixes the position so far, before the speed, pause or position changes. */
    private static void settle(Playback p) {
        p.positionMs = position(p);
        p.wallBase = android.os.SystemClock.uptimeMillis();
    }

    public boolean isPlayback() {
        return playback != null;
    }

    /** The length of what plays back (ms), 0 when nothing does. */
    public long getPlayLength() {
        Playback p = playback;
        return p == null ? 0 : p.endMs - p.startMs;
    }

    /** The play time in seconds: since the epoch for a device's records, from 0 for a file or cloud record; -1 when nothing plays back. */
    public long getPlayTime() {
        Playback p = playback;
        return p == null ? -1 : position(p) / 1000;
    }

    public synchronized boolean pause(boolean pause) {
        Playback p = playback;
        if (p == null) {
            return false;
        }
        settle(p);
        p.paused = pause;
        return true;
    }

    public boolean isPaused() {
        Playback p = playback;
        return p != null && p.paused;
    }

    /** The play speed, 1 for real time (1/8 .. 8). */
    public synchronized boolean setPlaySpeed(float speed) {
        Playback p = playback;
        if (p == null || speed <= 0) {
            return false;
        }
        settle(p);
        p.speed = speed;
        return true;
    }

    public float getPlaySpeed() {
        Playback p = playback;
        return p == null ? 1f : p.speed;
    }

    /** Moves the playback to a time (seconds on its time line), kept within its span. */
    public synchronized boolean seek(long time) {
        Playback p = playback;
        if (p == null || time * 1000 < p.startMs || time * 1000 >= p.endMs) {
            return false;
        }
        p.positionMs = time * 1000;
        p.wallBase = android.os.SystemClock.uptimeMillis();
        return true;
    }

    /** Shows the next frame of a paused playback. */
    public synchronized boolean playNextFrame() {
        Playback p = playback;
        if (p == null || !p.paused || p.positionMs + FRAME_MILLIS >= p.endMs) {
            return false;
        }
        p.positionMs += FRAME_MILLIS;
        return true;
    }

    private void showColor(final int c) {
        main.post(new Runnable() {
            @Override
            public void run() {
                view.shown = c;
                view.invalidate();
            }
        });
    }

    /** The window's view: a surface that paints one colour over itself. */
    private static class ColorSurface extends SurfaceView {
        int shown = IDLE_COLOR;

        ColorSurface(Context context) {
            super(context);
            setWillNotDraw(false);
        }

        @Override
        protected void onDraw(android.graphics.Canvas canvas) {
            canvas.drawColor(shown);
        }
    }

    private void report(final int code, final int error) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onPlayerResult(index, code, error);
                }
            }
        });
    }
}
