/*
 * An EditText whose right compound drawable is worked out again on every focus change and every
 * text change, and where a tap over that drawable runs a hook. Subclasses pick the icon by
 * overriding rightIconRes and the tap action by overriding onRightIconClick, and updateRightIcon
 * joins the two together.
 */
package com.mm.android.mobilecommon.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.mm.android.direct.indonesiaacepadLite.R;

/** An EditText with a clear icon at its right end while it has focus and text; a tap on the icon empties it. */
public class ClearEditText extends EditText {

    /**
     * Focus callback for callers, because the view uses the standard focus listener for itself.
     */
    public interface OnFocusChangeEXListener {
        void onFocusChange(View v, boolean hasFocus);
    }

    private OnFocusChangeEXListener focusChangeEXListener;

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Setting another standard focus listener later would replace this one, and the icon would
        // stop following focus.
        setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                updateRightIcon();
                if (focusChangeEXListener != null) {
                    focusChangeEXListener.onFocusChange(v, hasFocus);
                }
            }
        });
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateRightIcon();
            }
        });
        // This runs during construction, before a subclass has set its fields, so an overridden
        // rightIconRes sees their default values here.
        updateRightIcon();
    }

    /** Focus changes still update the clear icon; this listener is told as well. */
    public void setOnFocusChangeEXListener(OnFocusChangeEXListener listener) {
        this.focusChangeEXListener = listener;
    }

    /** The icon at the right end: here the clear icon, shown with focus and text. */
    protected int rightIconRes() {
        // 0 means no icon; the clear icon needs focus, text and an enabled field all at once.
        return hasFocus() && length() > 0 && isEnabled() ? R.drawable.mobile_common_clear : 0;
    }

    protected void onRightIconClick() {
        setText("");
    }

    protected void updateRightIcon() {
        Drawable[] icons = getCompoundDrawables();
        int res = rightIconRes();
        // A res of 0 removes the right drawable; the bounds must be set here because
        // setCompoundDrawables does not size drawables.
        Drawable right = res == 0 ? null : getResources().getDrawable(res);
        if (right != null) {
            right.setBounds(0, 0, right.getIntrinsicWidth(), right.getIntrinsicHeight());
        }
        // The left, top and bottom drawables stay as they were.
        setCompoundDrawables(icons[0], icons[1], right, icons[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Drawable right = getCompoundDrawables()[2];
        if (right != null && event.getAction() == MotionEvent.ACTION_UP
                && event.getX() >= getWidth() - getPaddingRight() - right.getBounds().width()) {
            onRightIconClick();
            return true;
        }
        return super.onTouchEvent(event);
    }
}
