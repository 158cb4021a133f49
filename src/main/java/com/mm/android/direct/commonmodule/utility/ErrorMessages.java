/*
 * Looks codes up in a static table of code to string resource that is filled once when the class
 * loads; the exception overload defers to the int one.
 */
package com.mm.android.direct.commonmodule.utility;

import android.content.Context;
import android.util.SparseIntArray;

import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.mobilecommon.exception.CloudStatusException;

/**
 * The text shown for an error code: device SDK login and config codes, and the cloud server's
 * codes (also when they come in a CloudStatusException). An unknown code gives a generic text
 * with the code.
 */
public class ErrorMessages {
    /**
     * Hex SDK codes such as 0x80000064 are negative ints and are matched as such.
     */
    private static final SparseIntArray MESSAGES = new SparseIntArray();

    static {
        // Several codes share a text; putting an existing key again would replace its text.
        MESSAGES.put(0x80000064, R.string.error_login_password);
        MESSAGES.put(0x80000075, R.string.error_login_password);
        MESSAGES.put(201, R.string.error_login_password);
        MESSAGES.put(202, R.string.error_login_password);
        MESSAGES.put(217, R.string.error_login_password);
        MESSAGES.put(0x80000065, R.string.error_login_user);
        MESSAGES.put(0x80000068, R.string.device_add_lock_tag);
        MESSAGES.put(205, R.string.device_add_lock_tag);
        MESSAGES.put(0x80000066, R.string.common_msg_connect_timeout);
        MESSAGES.put(0x80000002, R.string.common_msg_connect_timeout);
        MESSAGES.put(0x80000019, R.string.common_msg_no_permission);
        MESSAGES.put(20003, R.string.error_get_config_failed);
        MESSAGES.put(20004, R.string.error_set_config_failed);
        MESSAGES.put(23001, R.string.error_login_user);
        MESSAGES.put(23005, R.string.error_login_password);
        MESSAGES.put(23002, R.string.error_account_exists);
        MESSAGES.put(23003, R.string.error_account_exists);
        MESSAGES.put(23020, R.string.error_valid_code_wrong);
        MESSAGES.put(23021, R.string.error_valid_code_expired);
        MESSAGES.put(23022, R.string.error_valid_code_wrong);
    }

    public static String getErrorMessage(int errorCode, Context context) {
        // A code missing from the table reads as 0, which no resource id uses, so 0 marks a miss.
        int res = MESSAGES.get(errorCode);
        // For example, code 12345, which is not in the table, is formatted into error_unknown.
        return res != 0 ? context.getString(res) : context.getString(R.string.error_unknown, errorCode);
    }

    public static String getErrorMessage(CloudStatusException e, Context context) {
        // Only errorCode is read, so the exception gives the same text as its bare code.
        return getErrorMessage(e.errorCode, context);
    }
}
