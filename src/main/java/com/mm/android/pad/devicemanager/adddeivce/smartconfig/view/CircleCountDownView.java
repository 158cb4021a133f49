/*
 * Draws a ring whose sweep follows the seconds left, and drives it with a main-looper Handler that
 * reposts one tick a second. startCountDown resets the count, tells the listener and schedules the
 * first tick; each tick lowers the count, redraws, and either schedules the next tick or, at zero,
 * tells the listener. Detaching from the window removes the pending tick.
 */
package com.mm.android.pad.devicemanager.adddeivce.smartconfig.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

/**
 * The countdown of a Wi-Fi set-up: a ring that empties over 120 seconds with the seconds left in
 * its middle. The listener hears when a countdown starts and when it runs out; starting again
 * begins a fresh one.
 */
public class CircleCountDownView extends View {

    public interface CountDownListener {
        void onCountDownStart();

        void onCountDownFinished();
    }

    private static final int SECONDS = 120;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private CountDownListener listener;
    private int secondsLeft;

    /**
     * Runs 120 times after a start: the count goes 119, 118, and so on down to 0, and only the
     * tick that reaches 0 calls onCountDownFinished instead of posting again.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            secondsLeft--;
            invalidate();
            if (secondsLeft > 0) {
                handler.postDelayed(this, 1000);
            } else if (listener != null) {
                listener.onCountDownFinished();
            }
        }
    };

    public CircleCountDownView(Context context) {
        this(context, null);
    }

    public CircleCountDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(6 * getResources().getDisplayMetrics().density);
        ringPaint.setColor(Color.rgb(0x1e, 0x90, 0xff));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(24 * getResources().getDisplayMetrics().scaledDensity);
        textPaint.setColor(Color.DKGRAY);
    }

    public void setCountDownListener(CountDownListener listener) {
        this.listener = listener;
    }

    public void startCountDown() {
        // Removing the pending tick first keeps a restart from running two tick chains at once,
        // which would count down twice as fast.
        handler.removeCallbacks(tick);
        secondsLeft = SECONDS;
        invalidate();
        if (listener != null) {
            listener.onCountDownStart();
        }
        handler.postDelayed(tick, 1000);
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(tick);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Insetting by the stroke width keeps the outer edge of the ring inside the view.
        float inset = ringPaint.getStrokeWidth();
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        // Starts at 12 o'clock; with 30 seconds left the sweep is 360 * 30 / 120 = 90 degrees.
        canvas.drawArc(bounds, -90, 360f * secondsLeft / SECONDS, false, ringPaint);
        // Shifts the baseline by half of ascent plus descent so the text is centred vertically
        // instead of resting on the middle line.
        float y = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(secondsLeft + "s", getWidth() / 2f, y, textPaint);
    }
}
