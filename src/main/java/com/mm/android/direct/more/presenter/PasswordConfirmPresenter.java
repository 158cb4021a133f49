/*
 * Turns the typed lock password into a hex SHA-256 digest and writes the digest and the protect
 * switch into LocalConfigManager, using the view's context. The caller encodes first and passes
 * the result to savePassword. Both writes are skipped once the view is gone.
 */
package com.mm.android.direct.more.presenter;

import com.mm.android.direct.manager.config.LocalConfigManager;
import com.mm.android.direct.more.contract.PasswordConfirmContract;
import com.mm.android.mobilecommon.mvp.BasePresenter;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Keeps the app lock password in the local settings. Only its SHA-256 digest (hex) is kept, never
 * the password itself.
 */
public class PasswordConfirmPresenter<T> extends BasePresenter<PasswordConfirmContract.View> implements PasswordConfirmContract.Presenter {

    public PasswordConfirmPresenter(PasswordConfirmContract.View view) {
        super(view);
    }

    @Override
    public String encodePassword(String password) {
        // An empty password yields null, the same as a missing one.
        if (password == null || password.isEmpty()) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Each byte becomes two lowercase hex digits, with negative bytes taken as
                // unsigned: 10 gives "0a" and -1 gives "ff", so the 32-byte digest gives 64
                // characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    @Override
    public void savePassword(String encodedPassword) {
        PasswordConfirmContract.View view = mViewRef.get();
        if (view != null) {
            // Stores whatever it receives, including null, without checking it.
            LocalConfigManager.getInstance(view.getContextInfo()).setPassword(encodedPassword);
        }
    }

    @Override
    public void setPasswordProtectEnabled(boolean enabled) {
        PasswordConfirmContract.View view = mViewRef.get();
        if (view != null) {
            LocalConfigManager.getInstance(view.getContextInfo()).setPasswordProtectEnabled(enabled);
        }
    }
}
