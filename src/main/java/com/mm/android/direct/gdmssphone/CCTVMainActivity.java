package com.mm.android.direct.gdmssphone;

import android.view.KeyEvent;

import com.mm.android.mobilecommon.mvp.BaseMvpFragmentActivity;

/**
 * The main activity as the pages see it: the host they check for, refresh after a change, and
 * hand the back key to. The tablet's main activity is built on it.
 */
public abstract class CCTVMainActivity<T> extends BaseMvpFragmentActivity<T> {
    /** A page that handles the back key itself; true lets the activity handle it after all. */
    public interface KeyDownListener {
        boolean onBackKey(int keyCode, KeyEvent event);
    }

    private boolean mainFlag;

    public abstract void refresh();

    public void setMainFlag(boolean mainFlag) {
        this.mainFlag = mainFlag;
    }

    public boolean isMainFlag() {
        return mainFlag;
    }
}
