/*
 * The chosen item is an index into items. While the finger moves, its travel builds up in
 * dragOffset, which onDraw uses to draw the column shifted. On lift the offset is rounded to whole
 * item heights, the index moves by that many items within the list's bounds, and the offset is
 * cleared. The listener is called only on that lift, and only when the index changed;
 * setCurrentItem stays silent. Row height is the view height divided by visibleItems, so the
 * visible count sets both the layout and how far one step of dragging is.
 */
package com.mm.android.playmodule.views.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A picker wheel: a column of text items, a few of them visible, the middle one chosen. Dragging
 * turns the wheel; when the finger lifts it settles on the nearest item and tells its listener.
 */
public class WheelView extends View {
    public interface OnWheelChangedListener {
        void onChanged(WheelView wheel, int oldValue, int newValue);
    }

    private final List<String> items = new ArrayList<String>();
    private final Paint itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnWheelChangedListener listener;
    /**
     * setVisibleItems keeps this at least 1, so itemHeight never divides by zero.
     */
    private int visibleItems = 5;
    private int currentItem;
    /**
     * Pixels moved since the last lift, positive downward; dragging down brings earlier items to
     * the middle.
     */
    private float dragOffset;
    private float lastY;

    public WheelView(Context context) {
        super(context);
        init();
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        float size = 16 * getResources().getDisplayMetrics().scaledDensity;
        itemPaint.setTextSize(size);
        itemPaint.setTextAlign(Paint.Align.CENTER);
        itemPaint.setColor(Color.GRAY);
        valuePaint.setTextSize(size);
        valuePaint.setTextAlign(Paint.Align.CENTER);
        valuePaint.setColor(Color.BLACK);
    }

    public void setVisibleItems(int count) {
        visibleItems = Math.max(1, count);
        invalidate();
    }

    /** The colour of the chosen item. */
    public void setValuePaintColor(int color) {
        valuePaint.setColor(color);
        invalidate();
    }

    /** The colour of the other items. */
    public void setItemPaintColor(int color) {
        itemPaint.setColor(color);
        invalidate();
    }

    public void setItems(List<String> values) {
        items.clear();
        items.addAll(values);
        // Keeps the index inside the new list: index 10 with four new items becomes 3, and an
        // empty list gives 0.
        currentItem = Math.min(currentItem, Math.max(0, items.size() - 1));
        invalidate();
    }

    public int getItemCount() {
        return items.size();
    }

    public String getItem(int index) {
        return items.get(index);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** Chooses an item without telling the listener. */
    public void setCurrentItem(int index) {
        if (index >= 0 && index < items.size()) {
            currentItem = index;
            invalidate();
        }
    }

    public void setOnWheelChangedListener(OnWheelChangedListener listener) {
        this.listener = listener;
    }

    private float itemHeight() {
        // Before layout, when the height is still 0, twice the text size stands in as the row
        // height.
        return getHeight() > 0 ? (float) getHeight() / visibleItems : itemPaint.getTextSize() * 2;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                // Stops a scrolling parent from taking over the vertical drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                dragOffset += event.getY() - lastY;
                lastY = event.getY();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Example: rows 40 px high and a 90 px drag down give round(-2.25) = -2, so item
                // 10 becomes 8.
                int steps = Math.round(-dragOffset / itemHeight());
                dragOffset = 0;
                int old = currentItem;
                // On an empty list the upper bound is -1 and the outer max still yields 0.
                currentItem = Math.max(0, Math.min(items.size() - 1, currentItem + steps));
                invalidate();
                if (old != currentItem && listener != null) {
                    listener.onChanged(this, old, currentItem);
                }
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = itemHeight();
        float centreY = getHeight() / 2f;
        // The part of the drag short of a whole row; Java's % keeps the offset's sign. With rows
        // of 40 and an offset of 90, shift is 10 and middle is currentItem - 2, drawn 10 px lower.
        float shift = dragOffset % h;
        int middle = currentItem - Math.round((dragOffset - shift) / h);
        // One extra row above and below fills the edges while the column is shifted part of a row.
        for (int i = -visibleItems / 2 - 1; i <= visibleItems / 2 + 1; i++) {
            int index = middle + i;
            if (index < 0 || index >= items.size()) {
                continue;
            }
            // Subtracting half of ascent plus descent centres the text on the row's middle.
            float y = centreY + i * h + shift - (itemPaint.descent() + itemPaint.ascent()) / 2;
            canvas.drawText(items.get(index), getWidth() / 2f, y, i == 0 ? valuePaint : itemPaint);
        }
    }
}
