/*
 * Draws a weekly schedule grid. Column 0 holds the hour labels and each map entry gets its own
 * column after it; row 0 is the header with the day names, and the twelve rows below it span 24
 * hours. Each time range fills its day's column in proportion to its start and end seconds within
 * 86400. setTimes replaces the map and triggers a redraw.
 */
package com.mm.android.direct.gdmssphone;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.mm.android.direct.cctv.remoteconfig.model.TimeRange;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Draws the periods of a week: one column per day (headed by its name, in the map's order) and
 * one row per two hours, with each period filled over the part of its day it covers.
 */
public class DetectView extends View {
    private static final int HOURS_PER_ROW = 2;
    /**
     * 12 rows of two hours each cover the day.
     */
    private static final int ROWS = 24 / HOURS_PER_ROW;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Map<String, List<TimeRange>> times = new LinkedHashMap<>();

    public DetectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.rgb(184, 199, 217));
    }

    /** Days are drawn in the map's order; a day with an empty list stays blank. */
    public void setTimes(LinkedHashMap<String, List<TimeRange>> times) {
        // A null map is replaced by an empty one, so onDraw never sees null.
        this.times = times == null ? new LinkedHashMap<String, List<TimeRange>>() : times;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // One extra column holds the hour labels, and at least one day column is laid out even
        // with no days; for example 7 days give 8 columns.
        int columns = Math.max(times.size(), 1) + 1;
        float columnWidth = getWidth() / (float) columns;
        // The height is split into 13 rows, the header plus 12; for example 1300 px gives 100 px
        // rows and 1200 px for the day.
        float rowHeight = getHeight() / (float) (ROWS + 1);
        float dayHeight = getHeight() - rowHeight;

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.rgb(67, 82, 100));
        canvas.drawRect(0, 0, getWidth(), rowHeight, paint);
        paint.setColor(Color.rgb(155, 173, 194));
        canvas.drawRect(0, rowHeight, columnWidth, getHeight(), paint);

        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(rowHeight / 3);
        int column = 1;
        for (Map.Entry<String, List<TimeRange>> day : times.entrySet()) {
            float left = column * columnWidth;
            // The colour is set again for each day because drawing the day name below leaves it
            // white.
            paint.setColor(Color.rgb(255, 140, 21));
            if (day.getValue() != null) {
                for (TimeRange range : day.getValue()) {
                    // The seconds of the day scale into the area below the header; for example
                    // 06:00–12:00 with 1200 px maps to 400–700 px from the top.
                    float top = rowHeight + range.start.toSeconds() * dayHeight / 86400f;
                    float bottom = rowHeight + range.end.toSeconds() * dayHeight / 86400f;
                    canvas.drawRect(left + 1, top, left + columnWidth - 1, bottom, paint);
                }
            }
            paint.setColor(Color.WHITE);
            canvas.drawText(day.getKey(), left + columnWidth / 2, rowHeight * 2 / 3, paint);
            column++;
        }

        paint.setColor(Color.rgb(82, 82, 70));
        for (int row = 0; row <= ROWS; row++) {
            // Labels run from "00:00" to "24:00"; each baseline sits on the grid line at that
            // hour, so "24:00" sits at the bottom edge.
            float y = rowHeight + row * rowHeight;
            canvas.drawText(String.format(Locale.US, "%02d:00", row * HOURS_PER_ROW), columnWidth / 2, y, paint);
        }
        paint.setColor(Color.rgb(177, 177, 148));
        paint.setStrokeWidth(1);
        for (int i = 1; i < columns; i++) {
            canvas.drawLine(i * columnWidth, 0, i * columnWidth, getHeight(), paint);
        }
        // Horizontal lines start after the label column; the line for row 13 would be the bottom
        // edge, so it isn't drawn.
        for (int row = 1; row <= ROWS; row++) {
            canvas.drawLine(columnWidth, row * rowHeight, getWidth(), row * rowHeight, paint);
        }
    }
}
