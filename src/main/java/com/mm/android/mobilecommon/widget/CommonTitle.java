/*
 * A title bar built in code inside a RelativeLayout from a left icon, a centred text and a right
 * icon; each part reports its fixed index to a single listener when clicked. initView sets all
 * three parts at once, and the other setters change one part at a time later.
 */
package com.mm.android.mobilecommon.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/** A title bar: a left icon (index 0), a centred title (index 1) and a right icon (index 2); a click reports its index. */
public class CommonTitle extends RelativeLayout {

    public interface OnTitleClickListener {
        void onCommonTitleClick(int id);
    }

    /**
     * The three parts are fixed and created once, in the constructor.
     */
    private final ImageView left;
    private final TextView center;
    private final ImageView right;
    private OnTitleClickListener listener;

    public CommonTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        left = new ImageView(context);
        center = new TextView(context);
        right = new ImageView(context);
        center.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        center.setGravity(Gravity.CENTER);
        // The indexes given here are the ids that onCommonTitleClick receives.
        addPart(left, RelativeLayout.ALIGN_PARENT_LEFT, 0);
        addPart(center, RelativeLayout.CENTER_IN_PARENT, 1);
        addPart(right, RelativeLayout.ALIGN_PARENT_RIGHT, 2);
    }

    private void addPart(View part, int rule, final int index) {
        // Full height, so each part's tap area spans the whole bar.
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        params.addRule(rule);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        // 12 dp of padding on each side widens the tap area; at density 2 that is 24 px.
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        part.setPadding(pad, 0, pad, 0);
        // The listener is read when the click happens, so one set later still gets clicks; with no
        // listener, clicks do nothing.
        part.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCommonTitleClick(index);
                }
            }
        });
        addView(part, params);
    }

    /** Icons of 0 are hidden; the title is a string resource. */
    public void initView(int leftIcon, int rightIcon, int titleId) {
        setIconLeft(leftIcon);
        // Apart from this call, the right icon can only be changed through setVisibleRight.
        setIcon(right, rightIcon);
        center.setText(titleId);
    }

    public void setOnTitleClickListener(OnTitleClickListener listener) {
        this.listener = listener;
    }

    public void setTitleTextCenter(String title) {
        center.setText(title);
    }

    public void setIconLeft(int iconId) {
        setIcon(left, iconId);
    }

    public void setVisibleRight(int visibility) {
        right.setVisibility(visibility);
    }

    private static void setIcon(ImageView view, int iconId) {
        view.setImageResource(iconId);
        // Resource 0 hides the icon with GONE, which also takes it out of the layout.
        view.setVisibility(iconId == 0 ? GONE : VISIBLE);
    }
}
