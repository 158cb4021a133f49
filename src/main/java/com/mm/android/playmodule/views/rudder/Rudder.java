package com.mm.android.playmodule.views.rudder;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.mm.android.playmodule.model.Ptz;

/**
 * The PTZ joystick: a round pad with a knob. Dragging the knob away from the centre turns the
 * camera in one of eight directions; letting go stops it. The listener hears each change of
 * direction once, and Ptz.Command.unknow when the knob is back in the middle.
 */
public class Rudder extends View {
    public interface RudderListener {
        /** index: 0 right, then anticlockwise in steps of 45 degrees up to 7 right-down; -1 none. */
        void onRudderChanged(int index, Ptz.Command command);
    }

    /** The directions by index, anticlockwise from right. */
    private static final Ptz.Command[] DIRECTIONS = {
            Ptz.Command.right, Ptz.Command.right_up, Ptz.Command.up, Ptz.Command.left_up,
            Ptz.Command.left, Ptz.Command.left_down, Ptz.Command.down, Ptz.Command.right_down};
    /** Inside this part of the radius the knob counts as centred. */
    private static final float DEAD_ZONE = 0.2f;

    private final Paint padPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint knobPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RudderListener listener;
    private float knobX, knobY;
    private int currentIndex = -1;

    public Rudder(Context context) {
        super(context);
        padPaint.setColor(Color.argb(96, 255, 255, 255));
        knobPaint.setColor(Color.argb(200, 255, 255, 255));
    }

    public void setRudderListener(RudderListener listener) {
        this.listener = listener;
    }

    /**
     * The direction index of a knob offset (dx right, dy down) on a pad of this radius, or -1 in
     * the middle. For example (10, -10) on a radius of 100 is 1, right-up.
     */
    public static int directionIndex(float dx, float dy, float radius) {
        if (Math.hypot(dx, dy) < radius * DEAD_ZONE) {
            return -1;
        }
        double angle = Math.toDegrees(Math.atan2(-dy, dx));
        if (angle < 0) {
            angle += 360;
        }
        return (int) (((angle + 22.5) % 360) / 45);
    }

    public static Ptz.Command commandOf(int index) {
        return index < 0 ? Ptz.Command.unknow : DIRECTIONS[index];
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - cx;
                float dy = event.getY() - cy;
                double length = Math.hypot(dx, dy);
                if (length > radius) {
                    dx *= radius / length;
                    dy *= radius / length;
                }
                knobX = dx;
                knobY = dy;
                setDirection(directionIndex(dx, dy, radius));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                knobX = 0;
                knobY = 0;
                setDirection(-1);
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    private void setDirection(int index) {
        if (index != currentIndex) {
            currentIndex = index;
            if (listener != null) {
                listener.onRudderChanged(index, commandOf(index));
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy);
        canvas.drawCircle(cx, cy, radius, padPaint);
        canvas.drawCircle(cx + knobX, cy + knobY, radius / 3, knobPaint);
    }
}
