/*
 * Lists one device's cloud alarm records for a selected day on a tablet, using the grid, refresh
 * view, bottom bar, adapter, selected date and edit mode inherited from
 * BaseRecordQueryFragment_pad. readArguments fixes the query type and source after the base class
 * reads its arguments, and createContentView builds the view and puts the device's name in the
 * title. Clicks move the date by a day, open a calendar page or dialog, or delete the selected
 * records, and a day change also leaves edit mode. Event bus subscribers react to cloud storage
 * being opened, to a login elsewhere and to calendar sync, and onResume reloads the adapter's
 * items.
 */
package com.mm.android.pad.cloudstorage;

import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cloud.db.dao.DeviceDao;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.mm.android.direct.cloud.storage.adapter.CloudRecordQueryAdapter;
import com.mm.android.direct.cloud.storage.event.CalendarSyncEventArgs;
import com.mm.android.direct.cloud.storage.event.CloudOpenedEvent;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.mobilecommon.exception.CloudStatusException;
import com.mm.android.mobilecommon.entity.ChannelInfo;
import com.mm.android.mobilecommon.entity.RecordEntity;
import com.mm.android.mobilecommon.eventbus.event.BaseEvent;
import com.mm.android.mobilecommon.eventbus.event.CalendarSyncEvent;
import com.mm.android.mobilecommon.eventbus.event.LoginByOtherEvent;
import com.mm.android.mobilecommon.utils.ClickUtils;
import com.mm.android.service.AppSession;

import java.util.Calendar;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CloudRecordQueryFragment_pad extends BaseRecordQueryFragment_pad
        implements CCTVMainActivity.KeyDownListener {

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container) {
        View contentView = inflater.inflate(R.layout.play_module_fragment_cloud_record_query_pad, container,false);
        initTitleBar(contentView);
        return contentView;
    }


    /**
     * The back image calls goBack. The title is the name DeviceDao returns for deviceSnCode and is
     * also kept in stringParam; the lookup result is dereferenced directly, so the device must
     * exist for that serial number.
     */
    private void initTitleBar(View view) {
        ImageView leftImageView = (ImageView) view.findViewById(R.id.title_left_image);
        leftImageView.setBackgroundResource(R.drawable.title_back_btn_s);
        leftImageView.setVisibility(View.VISIBLE);
        leftImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        TextView titleTextView = (TextView) view.findViewById(R.id.title_center);
        DeviceDao deviceDao = DeviceDao.getInstance(getActivity(), AppSession.getAccountService().getUsername(3));

        stringParam = deviceDao.getDeviceBySN(deviceSnCode).getDeviceName();
        titleTextView.setText(stringParam);

        ImageView rightImageView = (ImageView) view.findViewById(R.id.title_right_image);
        rightImageView.setVisibility(View.INVISIBLE);
    }

    @Override
    public boolean onBackKey(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {//返回键，但不能拦截系统的返回事件
            goBack();
        }
        return false;
    }

    @Override
    public void handleMessage2(Message msg) {
    }

    @Override
    public void onUserVisibleChanged(boolean isVisibleToUser) {
        if (isVisibleToUser && isAdapterInEditMode()) {
            setEditMode(false);
        }
    }

    @Override
    public CloudRecordQueryAdapter createAdapter() {
        return new CloudRecordQueryAdapter(getActivity(), deviceSnCode);
    }

    @Override
    public void onEditModeChanged(boolean isEditing) {
        // The share, download and delete buttons are made unclickable on every mode change,
        // whether edit mode is entered or left.
        ClickUtils.setClickable(false,shareLayout,downloadLayout,deleteLayout);
        if (isEditing) {
            // Pull-to-refresh is off while editing and allows both directions otherwise. In edit
            // mode the bottom bar shows under the grid, whose records are tapped to select them.
            refreshView.setMode(PullToRefreshBase.Mode.DISABLED);
            bottomBar.setVisibility(View.VISIBLE);
        } else {
            refreshView.setMode(PullToRefreshBase.Mode.BOTH);
            bottomBar.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void setLoading(boolean isLoading) {
    }


    @Override
    protected void readArguments() {
        // The base class reads its arguments first, so the type and source set after it always win
        // over anything it stored.
        super.readArguments();
        queryType = RecordEntity.RecordType.CloudAlarmMsg;
        recordSource = RecordEntity.RecordSource.PublicCloud;
    }

    @Override
    public void handleEventOnUI(CalendarSyncEventArgs args){
        int id = args.getSourceId();
        if(id == R.id.calendar_sync_from_device_record){
            Calendar selectDate = args.getCalendar();
            if(!isSameDay(selectDate)) {
                setSelectedDate(selectDate);
            }
        }
    }

    @Override
    public void onClick(View v){
        int id = v.getId();
        switch (id) {
            // The share and download ids fall through to a bare break, so tapping them does
            // nothing here.
            case R.id.ll_video_record_social_share:
            case R.id.ll_video_record_down_load:
                // do nothing
                break;
            case R.id.ll_video_record_delete:
                deleteSelectedRecords();
                break;
            case R.id.rll_date_select_title:
                // The month of record days opens over the grid with the arguments the calendar
                // dialog gets, and the day picked there is shown here.
                RecordCalendarFragment_pad calendarPage = new RecordCalendarFragment_pad();
                // Copies this fragment's own arguments, so the calendar page gets the same device
                // data plus the current date under "calendar" and the query type under "TYPE".
                Bundle calendarArguments = new Bundle(getArguments());
                calendarArguments.putSerializable("calendar", getSelectedDate());
                calendarArguments.putSerializable("TYPE", queryType);
                calendarPage.setArguments(calendarArguments);
                calendarPage.setOnDateSelectedListener(new RecordCalendarFragment_pad.OnDateSelectedListener() {
                    @Override
                    public void onDateSelected(Calendar date) {
                        setSelectedDate(date);
                    }
                });
                // The page is added to this fragment's container and put on the back stack, so
                // Back removes it. commitAllowingStateLoss lets the commit go through even after
                // the activity state has been saved.
                getFragmentManager().beginTransaction().add(getId(), calendarPage).addToBackStack(null).commitAllowingStateLoss();
                break;
            case R.id.tv_choose_date:
                showCalendarDialog();
                if (isAdapterInEditMode()) {
                    setEditMode(false);
                }
                break;
            case R.id.tv_last_day:
                // The selected Calendar is changed in place and then passed back. Calendar.add
                // rolls the month over, so 1 March minus one day gives the last day of February.
                getSelectedDate().add(Calendar.DAY_OF_MONTH, -1);
                setSelectedDate(getSelectedDate());
                if (isAdapterInEditMode()) {
                    setEditMode(false);
                }
                break;
            case R.id.tv_next_day:
                getSelectedDate().add(Calendar.DAY_OF_MONTH, 1);
                setSelectedDate(getSelectedDate());
                if (isAdapterInEditMode()) {
                    setEditMode(false);
                }
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCloudOpenedEvent(CloudOpenedEvent event) {
        // The old flag is kept so that only a change from not open to open triggers a reload.
        boolean oldValue = cloudStorageNotOpen;
        try {
            ChannelInfo channelInfo = (ChannelInfo) AppSession.getDeviceService().getChannel(channelUuid);
            if (channelInfo != null) {
                ChannelInfo.OpenStatus status = channelInfo.getOpenStatus();
                // Storage counts as not open only for NoneOpen or Fail. A null channel leaves the
                // flag as it was, and a CloudStatusException counts as open.
                cloudStorageNotOpen = status == ChannelInfo.OpenStatus.NoneOpen ||
                        status == ChannelInfo.OpenStatus.Fail;
            }
        } catch (CloudStatusException e) {
            cloudStorageNotOpen = false;
        }
        // Example: the flag was true and the channel now reports another status, so it becomes
        // false and records reload. A repeated event with the flag already false does nothing. The
        // arguments are updated so they match the new flag.
        if (!cloudStorageNotOpen && oldValue) {
            Bundle bundle = getArguments();
            if (bundle != null) {
                bundle.putSerializable("cloud_storage_not_open", cloudStorageNotOpen);
            }
            // Cloud storage has just been opened.
            reloadRecords(true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BaseEvent event) {
        if (event instanceof LoginByOtherEvent) {
            handleLoginByOther();
        } else if (event instanceof CalendarSyncEvent) {
            // A calendar sync event moves the view to the current date.
            Calendar calendar = Calendar.getInstance();
            setSelectedDate(calendar);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The adapter can still be null if this runs before it is created.
        if (adapter != null) {
            adapter.reloadItems();
            adapter.notifyDataSetChanged();
        }
    }
}
