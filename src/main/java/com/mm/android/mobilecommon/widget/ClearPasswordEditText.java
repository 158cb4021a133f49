/*
 * Extends the clear field with an eye mode, a switch for copying, and a listener that is given the
 * field along with each text change. needEye decides which behaviour the inherited right-icon
 * hooks take. textShown is flipped by taps on the eye and decides which mask applyMask installs,
 * and every change ends in updateRightIcon so the icon always matches the text.
 */
package com.mm.android.mobilecommon.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.mm.android.direct.indonesiaacepadLite.R;

/**
 * The clear edit text that can also be a password field: with the eye on, the text is masked and
 * the right icon is an eye that shows or hides it.
 */
public class ClearPasswordEditText extends ClearEditText {

    public interface TextChangeListener {
        void beforeTextChanged(EditText editText, CharSequence s, int start, int before, int count);

        void onTextChanged(EditText editText, CharSequence s, int start, int before, int count);

        void afterTextChanged(EditText editText, Editable s);
    }

    /**
     * Refusing to create the action mode stops the selection menu with cut, copy and paste from
     * appearing.
     */
    private static final ActionMode.Callback NO_COPY = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
        }
    };

    /**
     * Both flags start false, so until setNeedEye is called the field behaves exactly like
     * ClearEditText.
     */
    private boolean needEye;
    private boolean textShown;
    private TextChangeListener textChangeListener;

    public ClearPasswordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The arguments are passed on in TextWatcher order, with this field added first; nothing
        // is forwarded while no listener is set.
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (textChangeListener != null) {
                    textChangeListener.beforeTextChanged(ClearPasswordEditText.this, s, start, count, after);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (textChangeListener != null) {
                    textChangeListener.onTextChanged(ClearPasswordEditText.this, s, start, before, count);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (textChangeListener != null) {
                    textChangeListener.afterTextChanged(ClearPasswordEditText.this, s);
                }
            }
        });
    }

    /** With the eye the text starts masked; without it, masked text is shown plainly. */
    public void setNeedEye(boolean needEye) {
        this.needEye = needEye;
        // With the eye the text starts hidden; without it textShown is true, so a masked field is
        // switched to plain text.
        this.textShown = !needEye;
        // A field that is neither in eye mode nor masked keeps its own transformation.
        if (needEye || getTransformationMethod() instanceof PasswordTransformationMethod) {
            applyMask();
        }
        updateRightIcon();
    }

    /** Whether the text may be selected for copy and paste. */
    public void setCopyAble(boolean copyAble) {
        setLongClickable(copyAble);
        // Turning copying off also blocks long presses, so a selection cannot start that way.
        setCustomSelectionActionModeCallback(copyAble ? null : NO_COPY);
    }

    public void setTextChangeListener(TextChangeListener listener) {
        this.textChangeListener = listener;
    }

    private void applyMask() {
        // The cursor is read before the transformation is swapped and put back afterwards, kept
        // within the text length; -1, meaning no selection, puts it at the end.
        int cursor = getSelectionStart();
        setTransformationMethod(textShown ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
        setSelection(cursor < 0 ? length() : Math.min(cursor, length()));
    }

    @Override
    protected int rightIconRes() {
        if (!needEye) {
            return super.rightIconRes();
        }
        // In eye mode the eye always shows, even with no text or focus: open while the text is
        // visible, closed while it is masked.
        return textShown ? R.drawable.mobile_common_eye_open : R.drawable.mobile_common_eye_close;
    }

    @Override
    protected void onRightIconClick() {
        if (!needEye) {
            super.onRightIconClick();
            return;
        }
        // Each tap flips visibility, then applies the mask again and redraws the icon.
        textShown = !textShown;
        applyMask();
        updateRightIcon();
    }
}
