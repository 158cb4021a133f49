/*
 * Collects the view ids used by the help and about pages as constants copied from the R class of
 * this build. The private constructors leave only the static fields to use.
 */
package com.mm.android.direct.gdmssphone;

import com.mm.android.direct.indonesiaacepadLite.R;

/**
 * The view ids that the help and about pages look their views up by, gathered in one holder.
 */
public final class ResourceIds {
    private ResourceIds() {
    }

    /**
     * The nested holder groups the ids under IdResources, so callers write
     * ResourceIds.IdResources.version.
     */
    public static final class IdResources {
        public static final int title_center = R.id.title_center;
        public static final int title_left_image = R.id.title_left_image;
        public static final int title_right_image = R.id.title_right_image;
        public static final int list = R.id.list;
        public static final int declare = R.id.declare;
        public static final int user_experience = R.id.user_experience;
        public static final int user_protect_guide = R.id.user_protect_guide;
        public static final int version = R.id.version;
        public static final int log_enter = R.id.log_enter;
        public static final int new_fun_introduction = R.id.new_fun_introduction;

        private IdResources() {
        }
    }
}
