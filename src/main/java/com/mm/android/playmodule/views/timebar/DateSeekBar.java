package com.mm.android.playmodule.views.timebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The playback time bar of one day. Progress counts seconds from the start date (0 .. 86400);
 * the bar shows 86400 / scale seconds around the progress, which stands under the middle line.
 * The recorded spans (clip rects, in seconds from the start) are filled, and a cut range is shaded.
 * Dragging moves the day under the middle line and, on release, reports the time there; a tap
 * seeks to the time tapped.
 */
public class DateSeekBar extends View {
    public static final int DAY_SECONDS = 24 * 3600;

    public interface OnSeekBarChangeListener {
        /** A tap chose a progress to play from. */
        void onProgressChanged(DateSeekBar seekBar, float progress);

        /** The cut range changed (both ends are set). */
        void onSeekRangeChanged(DateSeekBar seekBar, float startProgress, float endProgress);

        /** A drag ended: the time under the middle line (ms since the epoch) and the bar's window. */
        void onSeekBarReleased(DateSeekBar seekBar, long startDate, int index);

        /** A touch began on the bar at progress currentDate, disFirstDate seconds from the start. */
        void onSeekStart(DateSeekBar seekBar, float currentDate, float disFirstDate);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnSeekBarChangeListener listener;
    private Date startDate = new Date();
    private List<ClipRect> clipRects = new ArrayList<ClipRect>();
    private int fillColor = Color.GREEN;
    private int winIndex;
    private float progress;
    private float scale = 1f;
    private float cutStart = -1;
    private float cutStop = -1;
    private boolean canTouch = true;
    private float downX;
    private float downProgress;
    private boolean dragged;

    public DateSeekBar(Context context) {
        super(context);
    }

    public DateSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        this.listener = listener;
    }

    public void setWinIndex(int winIndex) {
        this.winIndex = winIndex;
    }

    public void setStartDate(Date startDate) {
        this.startDate = new Date(startDate.getTime());
        invalidate();
    }

    public void setClipRects(List<ClipRect> clipRects) {
        this.clipRects = new ArrayList<ClipRect>(clipRects);
        invalidate();
    }

    /** The colour of the recorded spans (it tells the record type shown). */
    public void setFillColoe(int color) {
        fillColor = color;
        invalidate();
    }

    /** The zoom: 1 shows the whole day, 2 half of it ... */
    public void setScale(float scale) {
        this.scale = Math.max(1f, scale);
        invalidate();
    }

    public void setProgress(float progress) {
        this.progress = clamp(progress);
        invalidate();
    }

    public float getProgress() {
        return progress;
    }

    /** The time at a progress. */
    public Date getDateByProgress(float progress) {
        return new Date(startDate.getTime() + (long) (progress * 1000));
    }

    public void setCanTouch(boolean canTouch) {
        this.canTouch = canTouch;
    }

    public void setCutStartProgress(float start) {
        cutStart = clamp(start);
        cutStop = -1;
        invalidate();
    }

    public void setCutStopProgress(float stop) {
        cutStop = clamp(stop);
        if (listener != null && cutStart >= 0) {
            listener.onSeekRangeChanged(this, Math.min(cutStart, cutStop), Math.max(cutStart, cutStop));
        }
        invalidate();
    }

    public void clearCut() {
        cutStart = -1;
        cutStop = -1;
        invalidate();
    }

    /** Back to an empty bar at the start of its day, unzoomed. */
    public void reset() {
        clipRects = new ArrayList<ClipRect>();
        progress = 0;
        scale = 1f;
        clearCut();
    }

    /** Seconds of the bar per pixel. */
    private float secondsPerPixel() {
        return getWidth() == 0 ? 0 : DAY_SECONDS / scale / getWidth();
    }

    private static float clamp(float p) {
        return Math.max(0, Math.min(DAY_SECONDS, p));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!canTouch || !isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setPressed(true);
                downX = event.getX();
                downProgress = progress;
                dragged = false;
                if (listener != null) {
                    listener.onSeekStart(this, progress, progress);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(event.getX() - downX) > 8) {
                    dragged = true;
                }
                if (dragged) {
                    setProgress(downProgress - (event.getX() - downX) * secondsPerPixel());
                }
                return true;
            case MotionEvent.ACTION_UP:
                setPressed(false);
                if (dragged) {
                    if (listener != null) {
                        listener.onSeekBarReleased(this, getDateByProgress(progress).getTime(), winIndex);
                    }
                } else {
                    setProgress(progress + (event.getX() - getWidth() / 2f) * secondsPerPixel());
                    if (listener != null) {
                        listener.onProgressChanged(this, progress);
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        float spp = secondsPerPixel();
        if (w == 0 || spp == 0) {
            return;
        }
        float left = progress - w / 2f * spp;
        canvas.drawColor(0xff202020);
        paint.setColor(fillColor);
        for (ClipRect r : clipRects) {
            canvas.drawRect((r.getStart() - left) / spp, h / 3f, (r.getEnd() - left) / spp, h, paint);
        }
        if (cutStart >= 0) {
            float stop = cutStop >= 0 ? cutStop : progress;
            paint.setColor(0x660099ff);
            canvas.drawRect((Math.min(cutStart, stop) - left) / spp, 0, (Math.max(cutStart, stop) - left) / spp, h, paint);
        }
        paint.setColor(Color.LTGRAY);
        paint.setTextSize(h / 4f);
        SimpleDateFormat hour = new SimpleDateFormat("HH:mm", Locale.US);
        int step = scale >= 8 ? 900 : scale >= 3 ? 3600 : 3 * 3600;
        for (int t = 0; t <= DAY_SECONDS; t += step) {
            float x = (t - left) / spp;
            if (x >= 0 && x <= w) {
                canvas.drawLine(x, 0, x, h / 4f, paint);
                canvas.drawText(hour.format(getDateByProgress(t)), x + 2, h / 3f, paint);
            }
        }
        paint.setColor(Color.RED);
        canvas.drawLine(w / 2f, 0, w / 2f, h, paint);
    }
}
