/*
 * Two detectors share each touch: the scale detector changes the zoom, and the gesture detector
 * handles taps and moves; both only change fields and invalidate. onDraw turns zoom and offset
 * into one matrix that fits the bitmap inside the view, scales it by the zoom and centres it. The
 * offset is clamped there, so the clamp follows the current size and zoom. The loading arc
 * animates by redrawing itself every 100 ms while loading stays true.
 */
package com.mm.android.playmodule.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * A picture that fingers zoom (pinch, up to 4 times) and move; a double tap fits it again and a
 * tap is reported to the gesture click listener. While loading it shows a running mark over the
 * picture.
 */
public class GestureImageView extends View {
    public interface OnGestureClickListener {
        void onClick(View v);
    }

    private static final float MAX_ZOOM = 4f;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Matrix matrix = new Matrix();
    private Bitmap bitmap;
    /**
     * 1 is the fitted size; onScale keeps it in 1..MAX_ZOOM, so a pinch cannot shrink the picture
     * below fit.
     */
    private float zoom = 1f;
    /**
     * Pixel shift of the picture's centre from the view's centre; it is clamped only when drawn.
     */
    private float offsetX;
    private float offsetY;
    private boolean loading;
    private int loadingAngle;
    private OnGestureClickListener listener;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public GestureImageView(Context context) {
        this(context, null);
    }

    public GestureImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Multiplied by each event's factor: zoom 2 with factor 1.5 gives 3, and a further
                // 1.5 stops at 4.
                zoom = Math.max(1f, Math.min(MAX_ZOOM, zoom * detector.getScaleFactor()));
                invalidate();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true claims the gesture; otherwise, unless the view is clickable, the
                // later events of the tap or scroll would not arrive.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (listener != null) {
                    listener.onClick(GestureImageView.this);
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                zoom = 1f;
                offsetX = 0;
                offsetY = 0;
                invalidate();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // At fit size the picture is already centred, so scrolling is ignored. dx is the
                // finger's travel reversed, hence the subtraction.
                if (zoom > 1f) {
                    offsetX -= dx;
                    offsetY -= dy;
                    invalidate();
                }
                return true;
            }
        });
    }

    public void setOnGestureClickListener(OnGestureClickListener listener) {
        this.listener = listener;
    }

    /** The picture to show (null for none); the zoom stays. */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        invalidate();
    }

    public void startLoading() {
        loading = true;
        invalidate();
    }

    public void stopLoading() {
        loading = false;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        if (bitmap != null && !bitmap.isRecycled() && w > 0 && h > 0) {
            // The fit scale keeps the whole picture inside the view: a 1920x1080 bitmap in 960x720
            // gives min(0.5, 0.667) = 0.5, which is then multiplied by the zoom.
            float fit = Math.min(w / (float) bitmap.getWidth(), h / (float) bitmap.getHeight()) * zoom;
            float bw = bitmap.getWidth() * fit;
            float bh = bitmap.getHeight() * fit;
            // the moved picture may not leave a gap at an edge it covers
            float maxX = Math.max(0, (bw - w) / 2);
            float maxY = Math.max(0, (bh - h) / 2);
            // With that bitmap at zoom 2, 1920x1080 in 960x720 allows offsets of ±480 and ±180; a
            // side no larger than the view gets 0 and stays centred.
            offsetX = Math.max(-maxX, Math.min(maxX, offsetX));
            offsetY = Math.max(-maxY, Math.min(maxY, offsetY));
            matrix.reset();
            matrix.postScale(fit, fit);
            // Scale first, then translate, so the offset stays in view pixels and is not scaled by
            // fit.
            matrix.postTranslate((w - bw) / 2 + offsetX, (h - bh) / 2 + offsetY);
            canvas.drawBitmap(bitmap, matrix, paint);
        }
        if (loading) {
            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(4);
            float r = Math.min(w, h) / 10f;
            canvas.drawArc(new RectF(w / 2f - r, h / 2f - r, w / 2f + r, h / 2f + r), loadingAngle, 270, false, paint);
            paint.setStyle(Paint.Style.FILL);
            // Each frame turns the 270° arc by 30°, a full turn every 12 frames, so at least 1.2 s
            // at the 100 ms delay.
            loadingAngle = (loadingAngle + 30) % 360;
            // Stops by itself: once stopLoading clears the flag, the next draw posts no further
            // frame.
            postInvalidateDelayed(100);
        }
    }
}
