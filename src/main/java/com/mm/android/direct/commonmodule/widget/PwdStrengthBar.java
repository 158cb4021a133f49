/*
 * Draws a password-strength bar as three equal segments with a 4 dp gap between them. Setting the
 * strength clamps it to 0..3 and redraws. The lit segments all share the colour of the current
 * strength, and the unlit ones are grey.
 */
package com.mm.android.direct.commonmodule.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** Three segments showing a password's strength (0 none, 1 weak, 2 medium, 3 strong): that many are lit, in the strength's colour. */
public class PwdStrengthBar extends View {
    private static final int[] COLORS = {Color.LTGRAY, 0xFFE53935, 0xFFFB8C00, 0xFF43A047};
    private final Paint paint = new Paint();
    private int strength;

    public PwdStrengthBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStrength(int strength) {
        // Out-of-range values are clamped; for example 5 becomes 3 and -1 becomes 0.
        this.strength = Math.max(0, Math.min(3, strength));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float gap = 4 * getResources().getDisplayMetrics().density;
        // The width of a segment is the width left after the two gaps, divided by three; for
        // example 300 px at density 1 gives 97.3 px per segment.
        float width = (getWidth() - 2 * gap) / 3;
        for (int i = 0; i < 3; i++) {
            // With strength 2, segments 0 and 1 take COLORS[2] and segment 2 stays COLORS[0].
            paint.setColor(i < strength ? COLORS[strength] : COLORS[0]);
            float left = i * (width + gap);
            canvas.drawRect(left, 0, left + width, getHeight(), paint);
        }
    }
}
