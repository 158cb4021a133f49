/*
 * Shows the pad alarm-message screen for one channel. A date strip picks a day, and a pager that
 * cannot be swiped shows that day's page from AlarmMessageFragmentPagerAdapter_pad. The title-bar
 * buttons switch an edit mode: the back button becomes a select-all toggle, and a delete/mark menu
 * takes the place of the date strip. The child pages and this fragment talk through EventBus
 * MessageEvents. This fragment posts select-all, delete, mark and edit-mode events, and it reacts
 * to selection-count, edit-permission and refresh events. The pager adapter is built in onCreate,
 * so it exists before initView attaches it.
 */
package com.mm.android.messagemodulepad.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.mm.android.messagemodule.MessageModuleResource;
import com.mm.android.messagemodule.ui.activity.AlarmMessageFragment;
import com.mm.android.messagemodule.ui.widget.MessageDateView;
import com.mm.android.messagemodule.ui.widget.ViewPagerNoCache;
import com.mm.android.messagemodulepad.adapter.AlarmMessageFragmentPagerAdapter_pad;
import com.mm.android.mobilecommon.base.BaseFragment;
import com.mm.android.mobilecommon.dialog.CommonAlertDialog;
import com.mm.android.mobilecommon.eventbus.event.BaseEvent;
import com.mm.android.direct.commonmodule.event.MessageEvent;
import com.mm.android.mobilecommon.mvp.BaseMvpFragment;
import com.mm.android.mobilecommon.utils.ClickUtils;

import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class AlarmMessageFragment_pad extends BaseMvpFragment implements View.OnClickListener, MessageDateView.OnDayChangeListener {
    private Button backButton;
    private TextView titleCenter;
    private View layoutCenter;
    private Button rightButton;
    /**
     * True between enterEditMode and exitEditMode. It decides whether a back-button click selects
     * all or navigates back, and whether setSelectAllChecked changes the button at all.
     */
    private boolean editMode = false;
    private View menuView;
    private View deleteButton;
    private View markButton;
    private String channelName;
    private ViewPagerNoCache viewPager;
    private MessageDateView dateView;
    private AlarmMessageFragmentPagerAdapter_pad pagerAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the arguments bundle, so the fragment must be created with one. The channel name
        // is kept for the title bar, and the other values go straight to the pager adapter.
        this.channelName = this.getArguments().getString("CHANNEL_NAME");
        String deviceSn = this.getArguments().getString(AlarmMessageFragment.KEY_DEVICE_SN);
        String channelId = this.getArguments().getString(AlarmMessageFragment.KEY_CHANNEL_ID);
        String deviceType = this.getArguments().getString("deviceType");
        this.pagerAdapter = new AlarmMessageFragmentPagerAdapter_pad(this.getChildFragmentManager(), deviceSn, this.channelName, channelId, deviceType);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(MessageModuleResource.LayoutRes.message_module_activity_alarm_message_pad, container, false);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initView(View mRootView) {
        this.initTitleBar(mRootView);
        this.initMenu(mRootView);
        this.viewPager = mRootView.findViewById(MessageModuleResource.IdRes.alarm_message_viewpager);
        this.dateView = mRootView.findViewById(MessageModuleResource.IdRes.alarm_message_date_view);
        this.dateView.setDayChangeListener(this);
        this.dateView.setNeedMouthView(false);
        // With swiping turned off, the page changes only through selectDate, which keeps the pager
        // and the date strip on the same index.
        this.viewPager.setScrollEnabled(false);
        // The adapter must be attached before selectDate moves the pager. The value returned by
        // refresh() is used as the index of the day to open.
        this.viewPager.setAdapter(this.pagerAdapter);
        this.selectDate(this.dateView.refresh());
    }

    /**
     * Gives the adapter the chosen date and moves the pager to the same index, so a date-list
     * index and a page index match one to one. A null list or an index past the end is ignored:
     * with seven dates, day 6 opens the last page and day 7 does nothing.
     */
    private void selectDate(int day) {
        List<Date> list = this.dateView.getDateList();
        if (list != null && day < list.size()) {
            Date date = list.get(day);
            this.pagerAdapter.setSelectedDate(date);
            this.viewPager.setCurrentItem(day, true);
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == MessageModuleResource.IdRes.menu_delete_btn) {
            this.showDeleteConfirm();
        } else if (id == MessageModuleResource.IdRes.menu_mark_btn) {
            this.postMarkEvent();
        } else if (id == MessageModuleResource.IdRes.title_back) {
            // In edit mode the back button acts as the select-all toggle
            if (this.editMode) {
                this.onSelectAllClick(v);
            } else {
                // Clears the check-all selection before leaving, so the shared back button is not
                // left in its selected state.
                v.setSelected(false);
                this.getFragmentManager().popBackStack();
            }
        } else if (id == MessageModuleResource.IdRes.title_right_txt) {
            // Edit mode only toggles when the current page has messages; toggleEditMode checks
            // this.
            this.toggleEditMode();
        }

    }

    @Override
    public void onDayChange(int which, Date date) {
        // which is the index in the date view's list. The date argument is not needed, because
        // selectDate looks the date up from that index.
        this.selectDate(which);
    }

    @Override
    protected void initPresenter() {
    }

    @Override
    public void onMessageEvent(BaseEvent event) {
        super.onMessageEvent(event);
        if (event instanceof MessageEvent) {
            boolean enable;
            switch(event.getAction()) {
                case "event_message_sweep_enable":
                    Bundle bundle = ((MessageEvent) event).getBundle();
                    if (this.rightButton != null && bundle != null) {
                        enable = bundle.getBoolean("enable");
                        // INVISIBLE hides the edit button but keeps its space in the title bar.
                        this.rightButton.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
                    }
                    break;
                case "event_message_new_alarm_message_refresh":
                    if (this.dateView != null) {
                        // Unlike initView, this ignores the index that refresh returns, so the
                        // pager stays on its current page.
                        this.dateView.refresh();
                    }
                    break;
                case "event_message_selectcount_change":
                    // Worked cases: 3 of 5 selected gives enable true and isAllSelected false, so
                    // the check-all mark is cleared and delete/mark are enabled. 0 of 5 disables
                    // both buttons. 5 of 5 enables them and leaves the check-all mark as it is.
                    enable = ((MessageEvent) event).getSelectCount() > 0;
                    boolean isAllSelected = ((MessageEvent) event).getSelectCount() >= ((MessageEvent) event).getTotalCount();
                    if (!isAllSelected) {
                        this.setSelectAllChecked(false);
                    }

                    ClickUtils.setViewsEnabled(enable, this.deleteButton, this.markButton);
                    break;
                case "event_message_allow_editmode":
                    this.rightButton.setEnabled(true);
                    break;
                case "event_message_forbid_editmode":
                    this.rightButton.setEnabled(false);
                    break;
                case "event_message_exit_editmode":
                    // Passing false stops exitEditMode from posting an edit-mode event back to the
                    // pages that asked for the exit.
                    this.exitEditMode(false);
            }
        }

    }

    private void initMenu(View rootView) {
        this.menuView = rootView.findViewById(MessageModuleResource.IdRes.include_menu);
        this.deleteButton = rootView.findViewById(MessageModuleResource.IdRes.menu_delete_btn);
        this.deleteButton.setOnClickListener(this);
        this.markButton = rootView.findViewById(MessageModuleResource.IdRes.menu_mark_btn);
        this.markButton.setOnClickListener(this);
        // The menu buttons start disabled. They are enabled only by a nonzero selection count or
        // by select-all.
        ClickUtils.setViewsEnabled(false, this.deleteButton, this.markButton);
    }

    private void initTitleBar(View rootView) {
        this.backButton = rootView.findViewById(MessageModuleResource.IdRes.title_back);
        // Outside edit mode the back button has no background. updateBackButton puts in the
        // check-all drawable on entering edit mode and clears it again on leaving.
        this.backButton.setBackgroundResource(0);
        this.rightButton = rootView.findViewById(MessageModuleResource.IdRes.title_right_txt);
        this.backButton.setOnClickListener(this);
        this.rightButton.setOnClickListener(this);
        this.titleCenter = rootView.findViewById(MessageModuleResource.IdRes.title_center);
        this.titleCenter.setText(this.channelName);
        this.layoutCenter = rootView.findViewById(MessageModuleResource.IdRes.layout_center);
        this.layoutCenter.setOnClickListener(this);
    }

    private void showDeleteConfirm() {
        (new CommonAlertDialog.Builder(this.getActivity())).setMessage(MessageModuleResource.StringRes.message_msg_del_confirm).setPositiveButton(MessageModuleResource.StringRes.mobile_common_confirm, new CommonAlertDialog.DialogClickListener() {
            @Override
            public void onClick(CommonAlertDialog dialog, int which) {
                dialog.dismiss();
                EventBus.getDefault().post(new MessageEvent("event_message_delete"));
            }
        }).setNegativeButton(MessageModuleResource.StringRes.mobile_common_cancel, null).setCancelable(false).show();
    }

    /**
     * v is the back button, and its selected state is the current select-all state, so the posted
     * "selectAll" flag is the inverse of that state. Example: from unselected, this posts true,
     * setSelectAllChecked(true) selects the button through updateBackButton, and delete/mark are
     * enabled. A second click posts false and disables them.
     */
    private void onSelectAllClick(View v) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("selectAll", !v.isSelected());
        EventBus.getDefault().post(new MessageEvent("event_message_select_all", bundle));
        this.setSelectAllChecked(!v.isSelected());
        v.setSelected(v.isSelected());
        ClickUtils.setViewsEnabled(v.isSelected(), this.deleteButton, this.markButton);
    }

    /**
     * Does nothing outside edit mode, where the back button is a plain back button.
     */
    private void setSelectAllChecked(boolean selectAllChecked) {
        if (this.editMode) {
            this.updateBackButton(true, selectAllChecked);
        }

    }

    /**
     * Does nothing when not in edit mode, so repeated exit events are harmless. Otherwise it
     * restores the title buttons, slides the menu out and the date strip back in. With sendEvent
     * true, it also posts "edit" false to the pages.
     */
    private void exitEditMode(boolean sendEvent) {
        if (this.editMode) {
            this.editMode = false;
            this.updateBackButton(this.editMode, false);
            this.updateRightButton(this.editMode);
            this.menuView.startAnimation(AnimationUtils.loadAnimation(this.getActivity(), MessageModuleResource.AnimRes.abc_slide_out_bottom));
            this.menuView.setVisibility(View.GONE);
            this.dateView.setVisibility(View.VISIBLE);
            this.dateView.startAnimation(AnimationUtils.loadAnimation(this.getActivity(), MessageModuleResource.AnimRes.message_module_date_view_slide_in));
            if (sendEvent) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("edit", this.editMode);
                EventBus.getDefault().post(new MessageEvent("event_message_editmode", bundle));
            }
        }

    }

    /**
     * Mirrors exitEditMode: it shows the menu and hides the date strip. The delete and mark
     * buttons start disabled because nothing is selected on entry. With sendEvent true, it posts
     * "edit" true.
     */
    private void enterEditMode(boolean sendEvent) {
        if (!this.editMode) {
            this.editMode = true;
            this.updateBackButton(this.editMode, false);
            this.updateRightButton(this.editMode);
            this.menuView.setVisibility(View.VISIBLE);
            this.menuView.startAnimation(AnimationUtils.loadAnimation(this.getActivity(), MessageModuleResource.AnimRes.abc_slide_in_bottom));
            ClickUtils.setViewsEnabled(false, this.deleteButton, this.markButton);
            this.dateView.setVisibility(View.GONE);
            this.dateView.startAnimation(AnimationUtils.loadAnimation(this.getActivity(), MessageModuleResource.AnimRes.message_module_date_view_slide_out));
            if (sendEvent) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("edit", this.editMode);
                EventBus.getDefault().post(new MessageEvent("event_message_editmode", bundle));
            }
        }

    }

    /**
     * In edit mode the right button shows cancel text on a transparent background. Outside it, the
     * button shows the edit icon with no text.
     */
    private void updateRightButton(boolean editMode) {
        if (this.rightButton != null) {
            if (editMode) {
                this.rightButton.setBackgroundResource(MessageModuleResource.ColorRes.transparent);
                this.rightButton.setText(MessageModuleResource.StringRes.message_module_common_cancel);
            } else {
                this.rightButton.setBackgroundResource(MessageModuleResource.DrawableRes.message_module_common_title_edit);
                this.rightButton.setText("");
            }
        }

    }

    /**
     * selectAll only matters in edit mode. On leaving edit mode, the background is cleared and the
     * selected state is left for the caller to reset.
     */
    private void updateBackButton(boolean editMode, boolean selectAll) {
        if (this.backButton != null) {
            if (editMode) {
                this.backButton.setBackgroundResource(MessageModuleResource.DrawableRes.message_module_common_title_check_all);
                if (selectAll) {
                    this.backButton.setSelected(true);
                } else {
                    this.backButton.setSelected(false);
                }
            } else {
                this.backButton.setBackgroundResource(0);
            }
        }

    }

    private void toggleEditMode() {
        // The current page may be null or of another type. Edit mode is only toggled for an
        // AlarmMessageFragmentChild_pad that reports messages.
        BaseFragment fragment = (BaseFragment) this.pagerAdapter.getCurrentFragment();
        if (fragment != null && fragment instanceof AlarmMessageFragmentChild_pad && ((AlarmMessageFragmentChild_pad) fragment).hasMessages()) {
            if (this.editMode) {
                this.exitEditMode(true);
            } else {
                this.enterEditMode(true);
            }
        }

    }

    private void postMarkEvent() {
        BaseFragment fragment = (BaseFragment) this.pagerAdapter.getCurrentFragment();
        if (fragment != null && fragment instanceof AlarmMessageFragmentChild_pad && ((AlarmMessageFragmentChild_pad) fragment).hasMessages()) {
            // Posted only when the current page has messages, by the same check that
            // toggleEditMode uses.
            EventBus.getDefault().post(new MessageEvent("event_message_mark"));
        }

    }

    @Override
    public void onDestroy() {
        // Tells the other subscribers that the alarm-message screen is closing. It is posted
        // before super.onDestroy runs the base teardown.
        EventBus.getDefault().post(new MessageEvent("event_message_alarm_message_result"));
        super.onDestroy();
    }
}
