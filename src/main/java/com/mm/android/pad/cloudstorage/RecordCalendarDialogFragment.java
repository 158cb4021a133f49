/*
 * Dialog for picking the date of cloud recordings. It uses a CalendarView and a CalendarPresenter
 * that holds the selected date and its title text. newInstance passes a bundle that the presenter
 * restores in initData, which sets the starting date and header. Each month change asks the
 * presenter for that month's recording days, which come back through showRecordDays and are marked
 * on the calendar. Selecting a day stores it in the presenter, and save hands the stored date to
 * the OnDateSaveListener, if set, before dismissing.
 */
package com.mm.android.pad.cloudstorage;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.haibin.calendarview.CalendarView;
import com.mm.android.base.devicemain.contract.CalendarContract;
import com.mm.android.base.devicemain.presenter.CalendarPresenter;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.mobilecommon.mvp.BaseMvpDialogFragment;

import java.util.Calendar;
import java.util.Map;

/**
 * The type parameter is only nominal: initPresenter always builds a plain CalendarPresenter and
 * casts it to T.
 */
public class RecordCalendarDialogFragment<T extends CalendarPresenter> extends BaseMvpDialogFragment<T> implements View.OnClickListener, CalendarView.OnCalendarSelectListener, CalendarView.OnMonthChangeListener, CalendarContract.CalendarContractView {
    private TextView saveButton;
    private TextView currentDateText;
    private CalendarView calendarView;
    private OnDateSaveListener dateListener;

    public static RecordCalendarDialogFragment newInstance(Bundle bundle) {
        RecordCalendarDialogFragment calendarDialogFragment = new RecordCalendarDialogFragment();
        calendarDialogFragment.setArguments(bundle);
        return calendarDialogFragment;
    }

    @Override
    public void onMonthChange(int year, int month) {
        LogHelper.i("robin_onMonthChange", month + "", null);
        // Asynchronous from this class's view: the days come back later through showRecordDays.
        mPresenter.loadRecordDays(year, month);
    }

    @Override
    protected void initView(View view) {
        currentDateText = ((TextView) view.findViewById(R.id.dialog_playback_cur_date));
        currentDateText.setOnClickListener(this);
        saveButton = (TextView) view.findViewById(R.id.dialog_playback_date_save);
        saveButton.setOnClickListener(this);
        view.findViewById(R.id.dialog_playback_title_default).setOnClickListener(this);

        calendarView = (CalendarView) view.findViewById(R.id.calendarView);
        calendarView.setOnCalendarSelectListener(this);
        calendarView.setOnMonthChangeListener(this);
    }

    @Override
    public void onCalendarOutOfRange(com.haibin.calendarview.Calendar calendar) {
        LogHelper.i("robin_onCalendarOutOfRange", calendar.getMonth() + "", null);
    }

    @Override
    public void onCalendarSelect(com.haibin.calendarview.Calendar calendar, boolean isClick) {
        LogHelper.i("robin_onCalendarSelect", calendar.getMonth() + "", null);
        // Converts the library's day to a java.util.Calendar through epoch millis, because the
        // presenter and the save listener both use java.util.Calendar.
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTimeInMillis(calendar.getTimeInMillis());
        mPresenter.setCalendar(calendar1);
        currentDateText.setText(mPresenter.getMonthTitle());
    }

    public void setDateListener(OnDateSaveListener dateListener) {
        this.dateListener = dateListener;
    }

    @Override
    public void showRecordDays(Map<String, com.haibin.calendarview.Calendar> recordDays) {
        // Replaces the marked days with the given map, so only the days most recently loaded are
        // marked.
        calendarView.setSchemeDate(recordDays);
    }

    @Override
    protected void initPresenter() {
         // Unchecked cast; a subclass that binds T to another presenter type would still get a
         // CalendarPresenter here.
         mPresenter = (T) (new CalendarPresenter(this));
    }

    @Override
    protected void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            mPresenter.restoreArguments(bundle);
            // Without arguments the header stays empty until a day is selected.
            currentDateText.setText(mPresenter.getMonthTitle());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_playback_date_save:
                // dateListener may be unset, for example after the system re-creates the dialog.
                if (dateListener != null) {
                    dateListener.onDateSaved(mPresenter.getCalendar());
                }
                // Closes the dialog whether or not a listener received the date.
                dismiss();
                break;
            case R.id.dialog_playback_title_default:
                // Moves the calendar back to today; this also fires onCalendarSelect, which
                // changes the presenter's date.
                calendarView.scrollToCurrent();
                break;
            default:
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_cloud_mask_date, container, false);
        // Drops the dialog title and applies the rounded background before the view is shown.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.common_bg_shape);
        return view;
    }

    public interface OnDateSaveListener {
        void onDateSaved(Calendar calendar);
    }
}
