/*
 * Defines the MVP pair for a month calendar screen: the view receives the days to mark, keyed by
 * string, and the presenter adds no methods.
 */
package com.mm.android.base.devicemain.contract;

import com.mm.android.mobilecommon.mvp.IBasePresenter;
import com.mm.android.mobilecommon.mvp.IBaseView;

import java.util.Map;

public interface CalendarContract {

    interface CalendarContractView extends IBaseView {

        void showRecordDays(Map<String, com.haibin.calendarview.Calendar> recordDays);
    }

    interface CalendarContractPresenter extends IBasePresenter {

    }
}
