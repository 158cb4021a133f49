// Stand-in for the play SDK's video window (com.lechange.opensdk.LCOpenSDK_PlayWindow): instead of
// decoding, the window shows one colour for the stream it plays (from the device, channel and
// stream), and reports the play results a real window reports. A snapshot writes a picture of the
// window as it is shown; a record writes a file with what was recorded.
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
        return realPlayHandle != 0;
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
