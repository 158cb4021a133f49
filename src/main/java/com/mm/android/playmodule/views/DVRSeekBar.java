/*
 * Touch x is mapped to seconds by width over max, then clamped, stored and redrawn, and the
 * thumb's pixel x is reported back. Drawing maps each clip's start and end by the same scale, so
 * clips, thumb and touches share one coordinate system. Progress is a float, so a drag is not
 * snapped to whole seconds.
 */
package com.mm.android.playmodule.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.mm.android.playmodule.views.timebar.ClipRect;

import java.util.ArrayList;
import java.util.List;

/**
 * A seek bar over 0 .. max (seconds of a record): the spans given as clip rects are filled (the
 * time played, or the pictures found) and a thumb marks the progress. The listener follows a drag
 * with the thumb's x and y in the bar. In DVR mode the thumb cannot pass the last clip's end.
 */
public class DVRSeekBar extends View {
    public interface OnSeekBarChangeListener {
        void onStartTrackingTouch(DVRSeekBar seekBar, float x, float y);

        void onStopTrackingTouch(DVRSeekBar seekBar);

        void onSeekProgressChanged(DVRSeekBar seekBar, float x, float y);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnSeekBarChangeListener listener;
    /**
     * Replaced by a copy in setClipRects and by a new list in reset, so later changes to the
     * caller's list do not reach the bar.
     */
    private List<ClipRect> clipRects = new ArrayList<ClipRect>();
    private int max = 100;
    private float progress;
    private boolean dvr;
    private boolean canTouch = true;

    public DVRSeekBar(Context context) {
        super(context);
    }

    public DVRSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        this.listener = listener;
    }

    public void setClipRects(List<ClipRect> clipRects) {
        this.clipRects = new ArrayList<ClipRect>(clipRects);
        invalidate();
    }

    public void setMax(int max) {
        // Kept at least 1 because thumbX and onDraw divide by it; setMax(0) gives 1.
        this.max = Math.max(1, max);
        invalidate();
    }

    public int getMax() {
        return max;
    }

    public void setProgress(float progress) {
        // Clamped to 0..max: with max 100, 130 stores 100 and -5 stores 0. A later setMax does not
        // clamp the stored progress again.
        this.progress = Math.max(0, Math.min(max, progress));
        invalidate();
    }

    public float getProgress() {
        return progress;
    }

    /** DVR mode: the thumb stops at the end of the last clip (what is recorded so far). */
    public void setDVR(boolean dvr) {
        this.dvr = dvr;
    }

    public void setCanTouch(boolean canTouch) {
        this.canTouch = canTouch;
    }

    /** No clips and the thumb at 0. */
    public void reset() {
        clipRects = new ArrayList<ClipRect>();
        progress = 0;
        invalidate();
    }

    private float progressAt(float x) {
        // A width of 0 before layout gives 0 instead of a division by zero. For example, x 150 on
        // a 300 px bar with max 600 gives 300.
        float p = getWidth() == 0 ? 0 : x / getWidth() * max;
        if (dvr && !clipRects.isEmpty()) {
            // Only the last clip's end caps it, so the clips are taken to be in time order, and
            // gaps before that end can still be reached.
            p = Math.min(p, clipRects.get(clipRects.size() - 1).getEnd());
        }
        return Math.max(0, Math.min(max, p));
    }

    private float thumbX() {
        return progress / max * getWidth();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false on the down means the later move and up of that gesture do not reach
        // this view.
        if (!canTouch || !isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setPressed(true);
                // The listener gets the clamped thumb x, not the raw touch x, so in DVR mode a
                // finger past the recorded end reports the end.
                setProgress(progressAt(event.getX()));
                if (listener != null) {
                    listener.onStartTrackingTouch(this, thumbX(), event.getY());
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                setProgress(progressAt(event.getX()));
                if (listener != null) {
                    listener.onSeekProgressChanged(this, thumbX(), event.getY());
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        paint.setColor(Color.DKGRAY);
        // The track is the middle fifth of the height. Clips fill the same band, and the thumb is
        // drawn last, on top, with a radius of a quarter of the height.
        canvas.drawRect(0, h * 0.4f, w, h * 0.6f, paint);
        paint.setColor(0xff2f9bff);
        for (ClipRect r : clipRects) {
            canvas.drawRect(r.getStart() * w / (float) max, h * 0.4f, r.getEnd() * w / (float) max, h * 0.6f, paint);
        }
        paint.setColor(Color.WHITE);
        canvas.drawCircle(thumbX(), h / 2f, h / 4f, paint);
    }
}
