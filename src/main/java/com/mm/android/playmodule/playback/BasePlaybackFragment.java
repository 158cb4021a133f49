package com.mm.android.playmodule.playback;

import android.content.Intent;
import android.os.Bundle;

import com.mm.android.playmodule.base.BasePlayFragment;
import com.mm.android.playmodule.contract.PlaybackContract;

public abstract class BasePlaybackFragment<T extends PlaybackContract.View2> extends BasePlayFragment<T>
        implements PlaybackContract.Presenter {

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 120 with extras is forwarded to the view; other results stop at the
        // superclass.
        if (requestCode == 120 && data != null) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                view.handleActivityResult(bundle, resultCode);
                // Read the mode after the view has handled the result, so the window matches the
                // view's mode.
                setupWindow(view.getWindowMode());
            }
        }
    }

    @Override
    protected void releaseResources() {
        view.release();
    }
}
