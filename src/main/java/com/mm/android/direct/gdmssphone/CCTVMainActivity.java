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

    /** The main activity that is up, for pages that reach its menu; null when there is none. */
    public static CCTVMainActivity instance;
    private android.view.View popBg;

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        instance = this;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    /** Highlights the menu row at position (the main activity's own menu). */
    public abstract void setSelectedMenuItem(int position);

    /** The position of the menu row with this id in the menu as it is shown (the user's order); -1 if it has none. */
    public abstract int indexOfMenuItem(int id);

    /** Highlights the menu row at index; a negative index changes nothing. */
    public void selectMenuItem(int index) {
        if (index >= 0) {
            setSelectedMenuItem(index);
        }
    }

    /** Dims the screen behind a popup that a page shows over it. */
    public void showPopBg() {
        android.widget.FrameLayout content = (android.widget.FrameLayout) findViewById(android.R.id.content);
        if (popBg == null) {
            popBg = new android.view.View(this);
            popBg.setBackgroundColor(0x80000000);
        }
        if (popBg.getParent() == null) {
            content.addView(popBg, new android.widget.FrameLayout.LayoutParams(-1, -1));
        }
    }

    public void hidePopBg() {
        if (popBg != null && popBg.getParent() != null) {
            ((android.view.ViewGroup) popBg.getParent()).removeView(popBg);
        }
    }

    /**
     * The page that takes the back key (and the activity's results) before the activity, such as a
     * tab inside the page on screen; null hands them back to the page on screen.
     */
    public abstract void setCurrentFragment(android.support.v4.app.Fragment fragment);

    /** A page that handles the back key itself while it lives; null when it goes. */
    public void setKeyDownListener(KeyDownListener listener) {
        setCurrentFragment(listener instanceof android.support.v4.app.Fragment ? (android.support.v4.app.Fragment) listener : null);
    }

    /** Leaves the cloud storage pages for the start page (live preview). */
    public void closeCloudStorage() {
        com.mm.android.base.devicemain.DeviceMainNavigator.navigate(com.mm.android.base.devicemain.DeviceMainNavigator.DeviceAction.preivew);
    }

    public abstract void refresh();

    public void setMainFlag(boolean mainFlag) {
        this.mainFlag = mainFlag;
    }

    public boolean isMainFlag() {
        return mainFlag;
    }
}
