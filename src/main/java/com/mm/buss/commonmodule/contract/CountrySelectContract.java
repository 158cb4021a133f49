package com.mm.buss.commonmodule.contract;

/**
 * What the settings pages are told back by the services they call.
 */
public interface CountrySelectContract {

    /** Told the answer of a device password reset request: 1 when it was sent, else the failure with its detail. */
    interface CountrySelectView {
        void onResult(int result, String info);
    }
}
