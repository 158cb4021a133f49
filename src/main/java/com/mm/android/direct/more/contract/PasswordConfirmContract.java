package com.mm.android.direct.more.contract;

import com.mm.android.mobilecommon.mvp.IBaseView;

/** Setting the app lock password. */
public interface PasswordConfirmContract {

    interface View extends IBaseView {
    }

    interface Presenter {
        /** The password as it is kept, or null when there is none to keep (empty). */
        String encodePassword(String password);

        void savePassword(String encodedPassword);

        void setPasswordProtectEnabled(boolean enabled);
    }
}
