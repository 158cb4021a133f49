/*
 * Adds two text views to the window layer in its constructor, each with its own layout params: a
 * white single-line title pinned bottom-left and a red "REC" mark pinned top-right. The mark
 * starts hidden, and setRecording shows or hides it. setTitle and getTitle read and write the
 * title's text directly. release empties the title and hides the mark, so getTitle then returns
 * empty text.
 */
package com.mm.android.playmodule.base;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.dahua.dhplaycomponent.windowcomponent.utils.CustomBaseView;

/**
 * The layer over one play window's video: the name of the channel the window shows, and a mark
 * while the window records.
 */
public class BaseCustomView extends CustomBaseView {
    private final TextView label;
    private final TextView recordMark;

    public BaseCustomView(Context context) {
        super(context);
        label = new TextView(context);
        label.setTextColor(Color.WHITE);
        // A black shadow keeps the white title readable over light parts of the video.
        label.setShadowLayer(2, 1, 1, Color.BLACK);
        label.setSingleLine(true);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        addView(label, params);
        recordMark = new TextView(context);
        recordMark.setText("REC");
        recordMark.setTextColor(Color.RED);
        recordMark.setGravity(Gravity.CENTER);
        recordMark.setVisibility(GONE);
        // The mark needs a fresh params object, because the first one now belongs to the title;
        // changing its rules would also move the title to the top-right.
        params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        addView(recordMark, params);
    }

    public void setTitle(String title) {
        label.setText(title);
    }

    public CharSequence getTitle() {
        return label.getText();
    }

    public void setRecording(boolean recording) {
        recordMark.setVisibility(recording ? VISIBLE : GONE);
    }

    /** The window gave up its channel: nothing is shown any more. */
    public void release() {
        // Empty text is used rather than removing the view, so a later setTitle shows the label
        // again.
        label.setText("");
        recordMark.setVisibility(GONE);
    }
}
