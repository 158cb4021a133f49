package com.mm.android.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.cloud.saas.saassdk.LCSDK_RestApi;
import com.mm.android.mobilecommon.entity.user.CancellationCheckInfo;
import com.mm.android.mobilecommon.entity.user.OperationResult;
import com.mm.android.mobilecommon.entity.user.UserInfo;
import com.mm.android.mobilecommon.entity.user.UserVerificationParameter;
import com.mm.android.mobilecommon.exception.CloudStatusException;
import com.mm.android.usermodule.callback.LoadCallback;

import org.json.JSONObject;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The cloud account of this install: login and its token, the user's details, and the account
 * calls of the cloud server. The session is kept in preferences; calls answer on the main thread.
 */
public class AccountService {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    AccountService() {
        LCSDK_RestApi.getInstance().setSession(getUsername(3), getToken());
    }

    private SharedPreferences prefs() {
        return AppSession.getAppProvider().getAppContext().getSharedPreferences("cloud_account", Context.MODE_PRIVATE);
    }

    public String getToken() {
        return prefs().getString("token", "");
    }

    /** The account name (callers ask with type 3); it keys the cloud device cache. Empty when signed out. */
    public String getUsername(int type) {
        return prefs().getString("user", "");
    }

    /** The key that decrypts the stored passwords of cloud devices. */
    public String getKey() {
        return prefs().getString("key", "");
    }

    public String getUid() {
        return prefs().getString("uid", "");
    }

    public String getEmail() {
        return prefs().getString("email", "");
    }

    /** The phone number bound to the account, "" when none. */
    public String getPhone() {
        return prefs().getString("phone", "");
    }

    public boolean isLogin() {
        return !TextUtils.isEmpty(getToken());
    }

    /**
     * The cloud-storage account of the user: the account's id on the cloud (kept at sign-in), which
     * the record pages of cloud storage need; empty when signed out.
     */
    public String getCloudStorageId() {
        return getUid();
    }

    /** Stores the session; empty values sign out locally. */
    public void setCredentials(String user, String token) {
        prefs().edit().putString("user", user).putString("token", token).apply();
        LCSDK_RestApi.getInstance().setSession(user, token);
    }

    /**
     * The account and encoded password the login page fills in; empty values forget them and end
     * the session (the token), keeping the user name for the cleanup of its cache that may follow.
     */
    public void saveLoginInfo(String user, String password) {
        prefs().edit().putString("login_user", user).putString("login_password", password).apply();
        if (TextUtils.isEmpty(user) && TextUtils.isEmpty(password)) {
            setCredentials(getUsername(3), "");
        }
    }

    public String getLoginUser() {
        return prefs().getString("login_user", "");
    }

    /** Signs in with the encoded password; on success the token and user details are kept. */
    public void login(final String account, final String password, LoadCallback callback) {
        call("login", json("account", account, "password", password), callback, new Done() {
            @Override
            public Object ok(JSONObject data) {
                keepUser(data);
                setCredentials(account, data.optString("token"));
                saveLoginInfo(account, password);
                return account;
            }
        });
    }

    /** Ends the session on the server (answer not awaited) and forgets it here. */
    public void logout() {
        final String token = getToken();
        if (!TextUtils.isEmpty(token)) {
            worker.execute(new Runnable() {
                @Override
                public void run() {
                    LCSDK_RestApi.getInstance().request(token, "logout", null);
                }
            });
        }
        prefs().edit().remove("user").remove("token").remove("key").remove("uid").remove("email")
                .remove("phone").remove("country").apply();
        LCSDK_RestApi.getInstance().setSession("", "");
    }

    public void setLocation(double latitude, double longitude, LoadCallback callback) {
        call("setLocation", json("latitude", latitude, "longitude", longitude), callback, null);
    }

    public void modifyPassword(String oldPassword, final String newPassword, LoadCallback callback) {
        call("modifyPassword", json("oldPassword", oldPassword, "newPassword", newPassword), callback, new Done() {
            @Override
            public Object ok(JSONObject data) {
                if (!TextUtils.isEmpty(prefs().getString("login_password", ""))) {
                    saveLoginInfo(getLoginUser(), newPassword);
                }
                return Boolean.TRUE;
            }
        });
    }

    /** The signed-in user: the account name and its country code. */
    public UserInfo getUserInfo() {
        return new UserInfo(getUsername(3), prefs().getString("country", ""));
    }

    /** Sends a verification code to the parameter's account (kept by the server for a later check). */
    public void sendValidCode(UserVerificationParameter parameter, LoadCallback callback) {
        call("sendValidCode", json("account", parameter.getAccount()), callback, null);
    }

    public void verifyValidCode(UserVerificationParameter parameter, LoadCallback callback) {
        call("verifyValidCode", codeOf(parameter), callback, null);
    }

    /** A new account with the code sent to it and the encoded password. */
    public void register(UserVerificationParameter parameter, String country, LoadCallback callback) {
        call("register", json(codeOf(parameter), "password", passwordOf(parameter), "country", country), callback, null);
    }

    public void resetPassword(UserVerificationParameter parameter, LoadCallback callback) {
        call("resetPassword", json(codeOf(parameter), "password", passwordOf(parameter)), callback, null);
    }

    /** Binds the parameter's email or phone to the signed-in account. */
    public void bindAccount(UserVerificationParameter parameter, LoadCallback callback) {
        call("bindAccount", codeOf(parameter), callback, refresh());
    }

    public void unbindAccount(UserVerificationParameter parameter, LoadCallback callback) {
        call("unbindAccount", codeOf(parameter), callback, null);
    }

    /** Replaces the bound email or phone (oldParameter) by the verified newParameter. */
    public void changeAccount(UserVerificationParameter oldParameter, UserVerificationParameter newParameter, LoadCallback callback) {
        call("changeAccount", codeOf(newParameter), callback, refresh());
    }

    /** Sends the account's details and devices to the verified account. */
    public void exportAccountInfo(UserVerificationParameter parameter, LoadCallback callback) {
        call("exportAccountInfo", codeOf(parameter), callback, null);
    }

    /** What keeps the account from being cancelled: obj is a CancellationCheckInfo. */
    public void checkCancellation(LoadCallback callback) {
        call("checkCancellation", null, callback, new Done() {
            @Override
            public Object ok(JSONObject data) {
                return new CancellationCheckInfo(data.optBoolean("hasBindDev"), data.optBoolean("hasSharedDev"), data.optBoolean("isOpenPlatformUser"));
            }
        });
    }

    /** Deletes the account on the server; obj is the OperationResult. */
    public void cancelAccount(UserVerificationParameter parameter, LoadCallback callback) {
        call("cancelAccount", codeOf(parameter), callback, new Done() {
            @Override
            public Object ok(JSONObject data) {
                return new OperationResult(false, false);
            }
        });
    }

    private static JSONObject codeOf(UserVerificationParameter parameter) {
        return json("account", parameter.getAccount(), "code", parameter.getValidCode());
    }

    private static String passwordOf(UserVerificationParameter parameter) {
        return TextUtils.isEmpty(parameter.getEncodedPassword()) ? parameter.getPassword() : parameter.getEncodedPassword();
    }

    private Done refresh() {
        return new Done() {
            @Override
            public Object ok(JSONObject data) {
                refreshUserInfo();
                return null;
            }
        };
    }

    /** Reloads the user's details from the server. */
    public void refreshUserInfo() {
        refreshUserInfo(null);
    }

    /** Reloads the user's details; callback (if any) hears when they are kept. */
    public void refreshUserInfo(LoadCallback callback) {
        call("getUserInfo", null, callback, new Done() {
            @Override
            public Object ok(JSONObject data) {
                keepUser(data);
                return null;
            }
        });
    }

    private void keepUser(JSONObject data) {
        prefs().edit().putString("uid", data.optString("uid")).putString("email", data.optString("email"))
                .putString("phone", data.optString("phone")).putString("country", data.optString("country"))
                .putString("key", data.optString("secureCode")).apply();
    }

    interface Done {
        Object ok(JSONObject data) throws Exception;
    }

    static JSONObject json(Object... pairs) {
        return json(new JSONObject(), pairs);
    }

    /** Puts the key-value pairs into o and answers it. */
    static JSONObject json(JSONObject o, Object... pairs) {
        try {
            for (int i = 0; i < pairs.length; i += 2) {
                o.put((String) pairs[i], pairs[i + 1]);
            }
        } catch (Exception ignored) {
        }
        return o;
    }

    /**
     * Sends one call on the worker thread. The callback gets what 1 with done's result, or what 0
     * with a CloudStatusException carrying the server's code.
     */
    void call(final String method, final JSONObject params, final LoadCallback callback, final Done done) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject reply = LCSDK_RestApi.getInstance().request(getToken(), method, params);
                int code = reply.optInt("code");
                final Message msg = Message.obtain();
                msg.what = code == 20000 ? 1 : 0;
                try {
                    if (code == 20000 && done != null) {
                        Object data = reply.opt("data");
                        msg.obj = done.ok(data instanceof JSONObject ? (JSONObject) data : json("value", data));
                    } else if (code != 20000) {
                        msg.obj = new CloudStatusException(code);
                    }
                } catch (Exception e) {
                    msg.what = 0;
                    msg.obj = new CloudStatusException(-1, e.toString());
                }
                if (callback != null) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!callback.isCanceled()) callback.onResult(msg);
                        }
                    });
                }
            }
        });
    }
}
