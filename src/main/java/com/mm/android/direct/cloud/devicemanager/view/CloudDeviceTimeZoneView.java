/*
 * The calls the time zone presenter makes on its page: zone text and picker, summer-time switch
 * and span, default switch, progress, toasts and closing.
 */
package com.mm.android.direct.cloud.devicemanager.view;

/** The page of a cloud device's time zone and summer time. */
public interface CloudDeviceTimeZoneView {
    void setUtcText(String cityName);

    void openTimeZoneSelect(int areaIndex);

    boolean isSummerTimeSelected();

    void setSummerTimeSelected(boolean selected);

    void setSummerTimeSelectVisibility(int visibility);

    void setDateFromText(String time);

    void setDateToText(String time);

    void openSummerTimePage(String fromTime, String toTime);

    boolean isDefaultSelected();

    void showWaiting();

    void hideLoading();

    /**
     * code is the cloud's error code, or the presenter's success code after a save.
     */
    void showToast(String msg, int code);

    void closeFragment();
}
