/*
 * Mirrors resource ids of R in static constants grouped by resource type: layouts, view ids,
 * strings, drawables, colors and animations. The message pages refer to them as
 * MessageModuleResource.IdRes.title_back and the like. Each constant keeps the name of its R entry
 * and takes its value when its holder class is loaded. Adding a constant therefore needs a
 * resource of the same kind and name in R, or the code does not compile.
 */
package com.mm.android.messagemodule;

/** The resources the message pages name through this holder instead of R. */
public final class MessageModuleResource {
    /**
     * Only the nested holders are used, so the outer class is never instantiated.
     */
    private MessageModuleResource() {
    }

    /**
     * Layout ids, each under the same name it has in R.layout.
     */
    public static final class LayoutRes {
        public static final int message_module_activity_alarm_message_pad = R.layout.message_module_activity_alarm_message_pad;
        public static final int message_module_alarm_message_layout_pad = R.layout.message_module_alarm_message_layout_pad;
        public static final int message_module_common_progressdialog_layout = R.layout.message_module_common_progressdialog_layout;
        public static final int message_module_listitem_alarm_msg_pad = R.layout.message_module_listitem_alarm_msg_pad;
    }

    /**
     * View ids looked up in those layouts, with the names kept exactly as they stand in R.id.
     */
    public static final class IdRes {
        public static final int alarm_message_date_view = R.id.alarm_message_date_view;
        public static final int alarm_message_viewpager = R.id.alarm_message_viewpager;
        public static final int delete_checkbox = R.id.delete_checkbox;
        public static final int dissmiss = R.id.dissmiss;
        public static final int include_menu = R.id.include_menu;
        public static final int layout_center = R.id.layout_center;
        public static final int menu_delete_btn = R.id.menu_delete_btn;
        public static final int menu_mark_btn = R.id.menu_mark_btn;
        public static final int title_back = R.id.title_back;
        public static final int title_center = R.id.title_center;
        public static final int title_right_txt = R.id.title_right_txt;
        public static final int unknow_message_num = R.id.unknow_message_num;
        public static final int unknow_new_layout = R.id.unknow_new_layout;
    }

    /**
     * Text ids for the message pages, including the shared cancel and confirm labels.
     */
    public static final class StringRes {
        public static final int message_message_deletefailed = R.string.message_message_deletefailed;
        public static final int message_message_initfailed = R.string.message_message_initfailed;
        public static final int message_message_list_newmsgandclickedupdate = R.string.message_message_list_newmsgandclickedupdate;
        public static final int message_module_common_cancel = R.string.message_module_common_cancel;
        public static final int message_msg_del_confirm = R.string.message_msg_del_confirm;
        public static final int mobile_common_cancel = R.string.mobile_common_cancel;
        public static final int mobile_common_confirm = R.string.mobile_common_confirm;
        public static final int message_message_nomore = R.string.message_message_nomore;
        public static final int message_message_loadfailed = R.string.message_message_loadfailed;
    }

    /**
     * Drawable ids, held under the same names as in R.drawable.
     */
    public static final class DrawableRes {
        public static final int message_module_common_title_check_all = R.drawable.message_module_common_title_check_all;
        public static final int message_module_common_title_edit = R.drawable.message_module_common_title_edit;
    }

    /**
     * Color ids, held under the same names as in R.color.
     */
    public static final class ColorRes {
        public static final int transparent = R.color.transparent;
    }

    /**
     * Animation ids, held as in R like the other groups.
     */
    public static final class AnimRes {
        public static final int abc_slide_in_bottom = R.anim.abc_slide_in_bottom;
        public static final int abc_slide_out_bottom = R.anim.abc_slide_out_bottom;
        public static final int message_module_date_view_slide_in = R.anim.message_module_date_view_slide_in;
        public static final int message_module_date_view_slide_out = R.anim.message_module_date_view_slide_out;
    }
}
