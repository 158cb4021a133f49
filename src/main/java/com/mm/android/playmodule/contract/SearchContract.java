package com.mm.android.playmodule.contract;

import android.graphics.Bitmap;
import android.util.Pair;

import com.company.NetSDK.NET_TIME;
import com.mm.android.mobilecommon.mvp.IBasePresenter;
import com.mm.android.mobilecommon.mvp.IBaseView;

import java.util.ArrayList;

/**
 * Record search contract. It extends only the base MVP interfaces, not the preview contracts.
 */
public class SearchContract {
    public interface View2 extends IBaseView {
    }

    public interface Presenter extends IBasePresenter {
        void onDaySelected(int dayPos);

        void onItemSelected(int dayPos, int recordPos, String selectedTime);

        void setVisible(boolean visible);

        void setTime(NET_TIME time);

        /**
         * Each dayList entry pairs two NET_TIME values.
         */
        void setRange(NET_TIME startTime, NET_TIME selectedTime, ArrayList<Pair<NET_TIME, NET_TIME>> dayList);

        void setLoading(boolean isLoading);

        void setProgress(boolean forceReset, int progress);

        void showThumbnail(Bitmap bitmap, boolean forceHide);

        void showThumbnail(Bitmap bitmap);
    }
}
