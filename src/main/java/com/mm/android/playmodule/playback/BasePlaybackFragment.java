package com.mm.android.playmodule.playback;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;

import com.mm.android.playmodule.R;
import com.mm.android.playmodule.base.BasePlayFragment;
import com.mm.android.playmodule.contract.PlaybackContract;
import com.mm.android.playmodule.views.popup.PopupManager;
import com.mm.android.service.AppSession;

import java.util.List;

/**
 * Base of the playback pages. Once the presenter is made, the page finds its views
 * (onViewReady), then its window is set up and laid out (setupWindow, onPlayerLayout) and its
 * arguments applied (onInitData). The hooks below are what the presenter tells the page; they do
 * nothing here.
 */
public abstract class BasePlaybackFragment<T extends PlaybackContract.View2> extends BasePlayFragment<T>
        implements PlaybackContract.Presenter {
    /** Makes the popups of the page (the seek time bubble, the close bar). */
    protected PopupManager menuFactory = new PopupManager();

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        if (presenter == null) {
            createPresenter();
        }
        onViewReady(view);
        super.onViewCreated(view, savedInstanceState);
        onInitData();
    }

    /** Finds the page's views; the presenter exists. */
    protected void onViewReady(View view) {
    }

    /** Applies the page's arguments, after the window is set up. */
    protected void onInitData() {
    }

    public void onPlaybackTime(int windowIndex, long time, long totalTime) {
    }

    public void onPlayingChanged(boolean playing) {
    }

    public void onRecordStateChanged(boolean recording) {
    }

    public void onWindowStateChanged(int windowIndex, int oldState, int newState) {
    }

    /** The selected window changed from oldWindow. */
    public void onWindowChanged(int oldWindow) {
    }

    public void onWindowFocusChanged(int windowIndex, int otherIndex) {
    }

    public void onVisibilityChanged(boolean isVisible) {
    }

    public void setSoundEnabled(boolean isEnabled) {
    }

    public void setTalkEnabled(boolean isTalking) {
    }

    public void onPlayFinished(int windowIndex) {
    }

    public void resetPlayMode() {
    }

    /** Opens the device list of playback to pick channels and their time. */
    public void showChannelSelector(List<Integer> channelIds, String type) {
        AppSession.getDeviceListService().showDeviceList(this, channelIds, type);
    }

    /** A window could not play: what went wrong (the device SDK's error code) shows as a toast. */
    protected void showWindowError(int windowIndex, int code, String msg) {
        if (getActivity() != null) {
            showToast(msg, 0);
        }
    }

    /** The page tells that the selected window played to its end. */
    protected void showPlayFinished() {
        showToast(R.string.playback_finished, 0);
    }

    /** While a window is dragged (state 0 begins, 1 moves), the close bar lies over the top of the windows. */
    public void onPopupMove(int state, float x, float y) {
        if (getActivity() == null || getView() == null) {
            return;
        }
        if (popupMenu == null || !popupMenu.isShowing()) {
            popupMenu = menuFactory.showPopup(getActivity(), PopupManager.PopupType.delete, false, null);
            popupMenu.onInit(getActivity());
            View anchor = playWindow != null ? playWindow : getView();
            int[] location = new int[2];
            anchor.getLocationOnScreen(location);
            popupMenu.setWidth(anchor.getWidth());
            popupMenu.showAtLocation(anchor, Gravity.NO_GRAVITY, location[0], location[1]);
        }
    }

    /** A dragged window was dropped at x, y; true when the page used the drop. */
    public boolean onTouchPopup(int window, float x, float y) {
        return false;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        onVisibilityChanged(!hidden);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 120 with extras is forwarded to the view; other results stop at the
        // superclass.
        if (requestCode == 120 && data != null) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                presenter.handleActivityResult(bundle, resultCode);
                // Read the mode after the view has handled the result, so the window matches the
                // view's mode.
                setupWindow(getView());
            }
        }
    }

    @Override
    protected void releaseResources() {
        presenter.release();
    }
}
