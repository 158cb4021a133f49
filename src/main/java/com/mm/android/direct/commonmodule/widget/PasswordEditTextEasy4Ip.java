package com.mm.android.direct.commonmodule.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.mm.android.mobilecommon.widget.ClearPasswordEditText;

/** The password field of the Easy4Ip pages: a clear password edit text that starts masked, with the eye. */
public class PasswordEditTextEasy4Ip extends ClearPasswordEditText {
    public PasswordEditTextEasy4Ip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNeedEye(true);
    }
}
