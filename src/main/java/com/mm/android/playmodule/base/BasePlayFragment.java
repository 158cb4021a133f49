package com.mm.android.playmodule.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.android.dahua.dhplaycomponent.windowcomponent.window.PlayWindow;
import com.mm.android.mobilecommon.mvp.BaseMvpFragment;
import com.mm.android.playmodule.R;
import com.mm.android.playmodule.views.popup.BasePopup;

/**
 * Base of the pages that play video in a play window (live view, playback, detect area). The
 * main activity keeps the screen on while one of them is shown. A page makes its presenter in
 * createPresenter; once its view exists it sets up its window (setupWindow) and lays out its
 * player (onPlayerLayout). Its resources go in releaseResources when the page is destroyed. A
 * page whose layout holds its play window (R.id.play_window) finds it in playWindow from the start.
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

    /** A window's open (empty), refresh (failed) or replay (finished) button was tapped. */
    public void onPlayAction(int windowId, PlayListener.Event event) {
    }

    /** A window's stream began (1000), failed to open (1001) or ended (1004). */
    public void onPlayWindowEvent(int windowIndex, int eventId) {
    }

    public void onWindowSizeChanged(int windowIndex, int left) {
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        if (view.findViewById(R.id.play_window) instanceof PlayWindow) {
            playWindow = (PlayWindow) view.findViewById(R.id.play_window);
        }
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
