package com.mm.android.direct.door;

import android.view.KeyEvent;

import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.mobilecommon.base.BaseFragmentActivity;

/** The door station host of the local file pages: it hands the back key to its current page. */
public class DoorActivity extends BaseFragmentActivity {
    private boolean doorFlag;
    private CCTVMainActivity.KeyDownListener keyDownListener;

    public void refresh() {
        recreate();
    }

    public void setDoorFlag(boolean doorFlag) {
        this.doorFlag = doorFlag;
    }

    public boolean isDoorFlag() {
        return doorFlag;
    }

    public void setKeyDownListener(CCTVMainActivity.KeyDownListener keyDownListener) {
        this.keyDownListener = keyDownListener;
    }

    /** A page that returns false from onBackKey has handled the back key. */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && keyDownListener != null && !keyDownListener.onBackKey(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
