package com.mm.android.direct.more.contract;

import com.mm.android.mobilecommon.mvp.IBaseView;
import com.mm.buss.commonmodule.contract.CountrySelectContract;

/** The phone "more" screen. */
public interface MoreContract {

    interface MoreView extends IBaseView {
    }

    interface Presenter {
        /** Sends the scanned reset QR text; the answer goes to the callback on the main thread. */
        void resetPassword(CountrySelectContract.CountrySelectView callback, String qrText, String clientType);
    }
}
