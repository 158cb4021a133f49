package com.mm.android.mobilecommon;

import com.mm.android.direct.indonesiaacepadLite.R;

/** The resources the common base pages use: toast layouts and their views, the success icon, the dialog style. */
public final class MobileCommonResource {
    private MobileCommonResource() {
    }

    public static final class LayoutRes {
        public static final int toast_layout = R.layout.toast_layout;
        public static final int toast_layout_with_error = R.layout.toast_layout_with_error;
    }

    public static final class IdRes {
        public static final int toast_text = R.id.toast_text;
        public static final int toast_img = R.id.toast_img;
    }

    public static final class DrawableRes {
        public static final int common_body_prompt_successful_n = R.drawable.common_body_prompt_successful_n;
    }

    public static final class StyleRes {
        public static final int mobile_common_custom_dialog = R.style.mobile_common_custom_dialog;
    }
}
