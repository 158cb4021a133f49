package com.mm.android.playmodule.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.android.dahua.dhplaycomponent.windowcomponent.window.PlayWindow;
import com.mm.android.mobilecommon.mvp.BaseMvpFragment;
import com.mm.android.playmodule.views.popup.BasePopup;

/**
 * Base of the pages that play video in a play window (live view, playback, detect area). The
 * main activity keeps the screen on while one of them is shown. A page makes its presenter in
 * createPresenter; once its view exists it sets up its window (setupWindow) and lays out its
 * player (onPlayerLayout). Its resources go in releaseResources when the page is destroyed.
 */
public abstract class BasePlayFragment<T> extends BaseMvpFragment<T> {
    protected T presenter;
    protected PlayWindow playWindow;
    /** The page's popup menu, if it has one. */
    protected BasePopup popupMenu;

    protected abstract void createPresenter();

    /** Puts the play window into the page's view; pages with their own window flow override it. */
    protected void setupWindow(View view) {
    }

    protected void onPlayerLayout() {
    }

    protected void releaseResources() {
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (presenter == null) {
            createPresenter();
        }
        setupWindow(view);
        onPlayerLayout();
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            releaseResources();
        }
        super.onDestroy();
    }
}
