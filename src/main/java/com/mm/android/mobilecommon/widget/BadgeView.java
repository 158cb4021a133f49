/*
 * A rounded red badge with white centred text; a position index chooses its corner, and that
 * corner is only applied when the badge is shown.
 */
package com.mm.android.mobilecommon.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/** A small red count badge; its position (1 top left, 2 top right, 3 bottom left, 4 bottom right, 5 centre) applies inside a FrameLayout. */
public class BadgeView extends TextView {
    /**
     * Index 0 repeats top right as the fallback, which lets positions 1 to 5 map straight to their
     * slots.
     */
    private static final int[] GRAVITIES = {Gravity.TOP | Gravity.RIGHT, Gravity.TOP | Gravity.LEFT, Gravity.TOP | Gravity.RIGHT,
            Gravity.BOTTOM | Gravity.LEFT, Gravity.BOTTOM | Gravity.RIGHT, Gravity.CENTER};
    private int position;

    public BadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.RED);
        background.setCornerRadius(100f);
        setBackground(background);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
    }

    public void setBadgePosition(int position) {
        // Any value outside 0..5 falls back to 0; for example, 7 gives top right.
        this.position = position >= 0 && position < GRAVITIES.length ? position : 0;
    }

    public void show() {
        ViewGroup.LayoutParams params = getLayoutParams();
        // Inside any other kind of layout no gravity is set, and the badge only becomes visible.
        if (params instanceof FrameLayout.LayoutParams) {
            ((FrameLayout.LayoutParams) params).gravity = GRAVITIES[position];
            setLayoutParams(params);
        }
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
