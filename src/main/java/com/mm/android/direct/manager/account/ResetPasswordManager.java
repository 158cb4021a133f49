package com.mm.android.direct.manager.account;

import android.os.Handler;
import android.os.Looper;

import com.cloud.saas.saassdk.LCSDK_RestApi;
import com.mm.buss.commonmodule.contract.CountrySelectContract;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the text of a device's password-reset QR code to the reset service, which mails the
 * device owner a security code for resetting the password on the device.
 */
public class ResetPasswordManager {
    /** What the callback gets when the request was accepted. */
    public static final int RESULT_SENT = 1;
    public static final int RESULT_FAILED = 0;

    private ResetPasswordManager() {
    }

    /**
     * Sends the request off the main thread; the callback is told on the main thread: 1 and "" on
     * success, 0 and the service's error code (or "empty" for an empty scan) otherwise.
     */
    public static void requestPasswordReset(final CountrySelectContract.CountrySelectView callback, final String qrText, final String clientType) {
        final Handler main = new Handler(Looper.getMainLooper());
        if (qrText == null || qrText.trim().isEmpty()) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(RESULT_FAILED, "empty");
                }
            });
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                int code;
                try {
                    JSONObject params = new JSONObject();
                    params.put("qrCode", qrText.trim());
                    params.put("client", clientType);
                    code = LCSDK_RestApi.getInstance().request("requestDevicePasswordReset", params).optInt("code", -1);
                } catch (JSONException e) {
                    code = -1;
                }
                final int answer = code;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (answer == 20000) {
                            callback.onResult(RESULT_SENT, "");
                        } else {
                            callback.onResult(RESULT_FAILED, String.valueOf(answer));
                        }
                    }
                });
            }
        }, "ResetPasswordRequest").start();
    }
}
