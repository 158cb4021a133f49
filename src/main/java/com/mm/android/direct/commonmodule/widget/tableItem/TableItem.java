/*
 * Builds a horizontal, vertically centred row in code from an image view and a text view. The icon
 * and the title are filled later through the two setters, which take resource ids.
 */
package com.mm.android.direct.commonmodule.widget.tableItem;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A settings row: an icon followed by a title. */
public class TableItem extends LinearLayout {
    private final ImageView icon;
    private final TextView title;

    public TableItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // The 12 dp padding is converted to pixels and used around the row and between the icon
        // and the title.
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        icon = new ImageView(context);
        title = new TextView(context);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        title.setPadding(pad, 0, 0, 0);
        // Children are added in order, so the icon sits left of the title; both get the layout's
        // default wrap-content size.
        addView(icon);
        addView(title);
    }

    public void setIconBackgroundRes(int resId) {
        icon.setBackgroundResource(resId);
    }

    public void setTitleText(int resId) {
        title.setText(resId);
    }
}
