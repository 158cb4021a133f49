package com.mm.android.playmodule.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The detection grid drawn over the video: rows x columns of cells, each on (1) or off (0). In
 * edit mode (0) the cells a finger passes over are turned on, in delete mode (1) off; in drag mode
 * (2) touches go to the scroll views around it, which move the picture.
 */
public class MotionAreaView extends View {
    public static final int MODE_EDIT = 0;
    public static final int MODE_DELETE = 1;
    public static final int MODE_DRAG = 2;

    private final Paint paint = new Paint();
    private int cols = 22;
    private int rows = 18;
    private byte[][] areas = new byte[rows][cols];
    private int mode = MODE_EDIT;
    private CustomScrollView vScroll;
    private CustomHScrollView hScroll;
    private View playView;

    public MotionAreaView(Context context) {
        super(context);
    }

    public MotionAreaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollViews(CustomScrollView vScroll, CustomHScrollView hScroll) {
        this.vScroll = vScroll;
        this.hScroll = hScroll;
    }

    /** The video the grid lies over (the grid keeps its size). */
    public void setPlayView(View playView) {
        this.playView = playView;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /** The grid's columns and rows; the cells start off. */
    public void setSize(int cols, int rows) {
        this.cols = Math.max(1, cols);
        this.rows = Math.max(1, rows);
        areas = new byte[this.rows][this.cols];
        invalidate();
    }

    /** Takes the cells of the grid from areas (indexed [row][column], larger arrays allowed). */
    public void setAreas(byte[][] source) {
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                areas[r][c] = source != null && r < source.length && source[r] != null && c < source[r].length
                        && source[r][c] != 0 ? (byte) 1 : 0;
            }
        }
        invalidate();
    }

    /** A copy of the cells, rows x columns. */
    public byte[][] getAreas() {
        byte[][] copy = new byte[rows][];
        for (int r = 0; r < rows; r++) {
            copy[r] = areas[r].clone();
        }
        return copy;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mode == MODE_DRAG || getWidth() == 0 || getHeight() == 0) {
            return false;
        }
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            int c = (int) (event.getX() * cols / getWidth());
            int r = (int) (event.getY() * rows / getHeight());
            if (r >= 0 && r < rows && c >= 0 && c < cols) {
                byte value = mode == MODE_EDIT ? (byte) 1 : 0;
                if (areas[r][c] != value) {
                    areas[r][c] = value;
                    invalidate();
                }
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cw = getWidth() / (float) cols;
        float ch = getHeight() / (float) rows;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x66ff3030);
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                if (areas[r][c] != 0) {
                    canvas.drawRect(c * cw, r * ch, (c + 1) * cw, (r + 1) * ch, paint);
                }
            }
        }
        paint.setColor(Color.argb(120, 255, 255, 255));
        for (int c = 0; c <= cols; c++) {
            canvas.drawLine(c * cw, 0, c * cw, getHeight(), paint);
        }
        for (int r = 0; r <= rows; r++) {
            canvas.drawLine(0, r * ch, getWidth(), r * ch, paint);
        }
    }
}
