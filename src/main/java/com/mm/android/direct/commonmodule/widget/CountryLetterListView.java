/*
 * A view that draws A to Z in equal cells down its height and maps a touch's y position to a cell.
 * While a finger moves it calls the listener only when the cell changes, so the list it drives
 * scrolls once per letter rather than on every move event.
 */
package com.mm.android.direct.commonmodule.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/** A vertical strip of the letters A to Z; touching or dragging over it reports the letter under the finger. */
public class CountryLetterListView extends View {

    public interface OnTouchingLetterChangedListener {
        void scrollToCity(String letter);
    }

    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnTouchingLetterChangedListener listener;
    /**
     * Index of the last reported cell; -1 means none, so the first touch always reports.
     */
    private int touched = -1;

    public CountryLetterListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        // Text size is 12 scaled pixels, so it follows the user's font-size setting.
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = getHeight() / (float) LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            // The baseline sits half a cell plus half the text size below the cell's top, which
            // roughly centres the glyph vertically.
            canvas.drawText(LETTERS[i], getWidth() / 2f, cell * i + (cell + paint.getTextSize()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // Clearing touched on release means the next touch on the same letter is reported again.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            touched = -1;
            return true;
        }
        // The cell is the y position's fraction of the height times 26, truncated; for example y
        // 130 in a 520-pixel view gives 6.5, so 6, "G". A y below the bottom gives 26 or more and
        // is ignored.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        if (index >= 0 && index < LETTERS.length && index != touched) {
            touched = index;
            if (listener != null) {
                listener.scrollToCity(LETTERS[index]);
            }
        }
        // Returning true for every event keeps the move events coming after the down event.
        return true;
    }
}
