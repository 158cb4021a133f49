/*
 * Marks which days of one month have cloud recordings for a device channel. restoreArguments reads
 * the record type, channel, device serial, authority flags and a Calendar from the bundle, then
 * after 200 ms runs checkCloudAuth. For the two cloud record types, checkCloudAuth either shows a
 * no-authority toast or calls loadRecordDays for the calendar's month. The service result is a
 * per-day boolean array, which is kept only if the calendar still shows the requested month;
 * applyRecordDays then turns it into marked days for the view. The calendar field is shared state:
 * setCalendar changes which month later loads use and which pending results are accepted.
 */
package com.mm.android.base.devicemain.presenter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.mm.android.base.devicemain.contract.CalendarContract;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.mobilecommon.base.handler.ViewBoundHandler;
import com.mm.android.mobilecommon.entity.RecordEntity;
import com.mm.android.mobilecommon.mvp.BasePresenter;
import com.mm.android.service.AppSession;
import com.mm.logic.utility.DateUtils;

import java.util.Calendar;
import java.util.HashMap;

public class CalendarPresenter<T extends CalendarContract.CalendarContractView> extends BasePresenter<T> implements
        CalendarContract.CalendarContractPresenter {

    /**
     * These authority flags default to true and are overwritten from the bundle in
     * restoreArguments.
     */
    private boolean hasLocalRecordAuth = true;
    private boolean hasVideoRecordAuth = true;

    private boolean hasCloudManageAuth = true;
    private RecordEntity.RecordType recordType;
    private String channelIndex;
    private String deviceSnCode;
    /**
     * Must be non-null before checkCloudAuth runs or a result arrives, since both read its year
     * and month.
     */
    private Calendar calendar;
    /**
     * No-argument Handler, so it runs on the looper of the thread that built the presenter; it is
     * used only to delay checkCloudAuth.
     */
    Handler handler;

    //该月每天是否有录像，获取后赋值
    private boolean[] recordDays = null;
    /**
     * Resolved once in the constructor, so the view must already be attached when the presenter is
     * built.
     */
    private int redColor = 0;

    public CalendarPresenter(T view) {
        super(view);
        handler = new Handler();
        redColor = mViewRef.get().getContextInfo().getResources().getColor(R.color.mobile_common_red);
    }

    /**
     * Any record type other than CloudAlarmMsg or CloudHeaderDetect does nothing. For those two
     * types, loading goes ahead if either authority is held; for example, with no video authority
     * but cloud manage authority it still loads.
     */
    private void checkCloudAuth() {
        if (recordType == RecordEntity.RecordType.CloudAlarmMsg || recordType == RecordEntity.RecordType.CloudHeaderDetect) {
            if (!hasVideoRecordAuth && !hasCloudManageAuth) {
                mViewRef.get().showToastInfo(R.string.play_module_common_no_authority,0);
            }else
            {
                // Calendar.MONTH is zero-based, so adding 1 gives the 1–12 month the service
                // expects, e.g. stored 2 becomes month 3.
                loadRecordDays(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1);
            }
        }
    }

    /**
     * Entry i of recordDays stands for day i+1 of the calendar's month, so [false, true, true]
     * marks days 2 and 3. recordDays must already have been set by a result with what == 1.
     */
    private void applyRecordDays() {
        HashMap<String, com.haibin.calendarview.Calendar> map = new HashMap<>();
        int dayStartIndex = 0;
        for (boolean record : recordDays) {
            if (record) {
                com.haibin.calendarview.Calendar calendar1 = new com.haibin.calendarview.Calendar();
                calendar1.setYear(this.calendar.get(Calendar.YEAR));
                calendar1.setMonth(this.calendar.get(Calendar.MONTH) + 1);
                calendar1.setDay(dayStartIndex + 1);
                calendar1.setSchemeColor(mViewRef.get().getContextInfo().getResources().getColor(R.color.mobile_common_red));
                calendar1.addScheme(new com.haibin.calendarview.Calendar.Scheme());
                calendar1.addScheme(redColor, "");
                map.put(calendar1.toString(), calendar1);
            }
            // Advances for false entries too, keeping the day numbers aligned with the array
            // positions.
            dayStartIndex++;
        }
        mViewRef.get().showRecordDays(map);
    }

    /**
     * The pattern gives a zero-padded month, so a calendar in the third month yields a title
     * ending in "-03".
     */
    public String getMonthTitle() {
        return DateUtils.formatDate(calendar.getTime(), "yyyy-MM");
    }

    /**
     * Works asynchronously: a progress dialog is shown here and the answer comes back through a
     * ViewBoundHandler bound to the same view reference. month is 1-based.
     */
    public void loadRecordDays(final int year, final int month) {
        mViewRef.get().showProgressDialog(R.string.common_msg_wait, false);

        ViewBoundHandler resultHandler = new ViewBoundHandler(mViewRef) {
            @Override
            protected void handleBusiness(Message msg) {
                // The dialog is dismissed for every result, before the month check, so a stale
                // answer still closes it.
                CalendarPresenter.this.mViewRef.get().cancelProgressDialog();
                int todayYear = CalendarPresenter.this.calendar.get(Calendar.YEAR);
                int todayMon = CalendarPresenter.this.calendar.get(Calendar.MONTH) + 1;
                // Discards the answer if setCalendar moved the calendar since the request; e.g. a
                // month-5 answer is ignored once the calendar shows month 6.
                if (year == todayYear && month == todayMon) {
                    switch (msg.what) {
                        // Only what == 1 carries the day array; any other code just ends with the
                        // dialog closed.
                        case 1: {
                            boolean[] days = (boolean[]) msg.obj;
                            // Stored even when no day is marked, replacing the previous month's
                            // array.
                            CalendarPresenter.this.recordDays = days;
                            boolean hasRecord = false;
                            for (boolean isRecordDay : days) {
                                if (isRecordDay) {
                                    hasRecord = true;
                                    break;
                                }
                            }
                            if (!hasRecord) {
                                CalendarPresenter.this.mViewRef.get().showToastInfo(R.string.play_module_media_play_no_record_here,0);
                            } else {
                                applyRecordDays();
                            }
                            break;
                        }
                        default:
                            break;
                    }
                }

            }
        };

        AppSession.getCloudRecordService().queryRecordDays(deviceSnCode, channelIndex, year, month, recordType, resultHandler);
    }

    @Override
    public void restoreArguments(Bundle arguments) {
        super.restoreArguments(arguments);

        // Missing authority keys default to true; type and calendar are read as Serializable
        // values.
        recordType = (RecordEntity.RecordType) arguments.getSerializable("TYPE");
        channelIndex = arguments.getString("CHANNEL_INDEX");
        deviceSnCode = arguments.getString("DEVICE_SNCODE");

        hasLocalRecordAuth = arguments.getBoolean("CHANNEL_HAS_LOCAL_VIDEO_RECORD_AUTHORITY",
                true);
        hasVideoRecordAuth = arguments.getBoolean("CHANNEL_HAS_VIDEO_RECORD_AUTHORITY",
                true);
        hasCloudManageAuth = arguments.getBoolean("CHANNEL_HAS_CLOUD_RECORD_MANAGE_AUTHORITY",
                true);
        calendar = (Calendar) arguments.getSerializable("calendar");
        // checkCloudAuth runs 200 ms later on the handler's thread, using whatever calendar and
        // record type are set at that moment.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkCloudAuth();
            }
        }, 200);
    }

    /**
     * Does not trigger a load itself; it only changes the month used by later loads and by the
     * check on pending results.
     */
    public void setCalendar(Calendar calendar) {
        this.calendar = calendar;
    }

    public Calendar getCalendar() {
        return this.calendar;
    }
}
