/*
 * Builds the playback popups by type and dims the activity window while they are open. showPopup
 * first lowers the window alpha (except for the playback time popup) and then calls one create
 * method, which inflates its own layout and sizes the popup. It finally attaches a dismiss
 * listener that puts the alpha back to full. The favorites and delete popups share one width rule
 * based on screen size and tablet mode, while the stream popup picks a different class and layout
 * on tablets. restoreWindowAlpha resets the window outside that listener.
 */
package com.mm.android.playmodule.views.popup;

import android.app.Activity;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.mm.android.mobilecommon.mvp.BasePresenter;
import com.mm.android.direct.commonmodule.utility.CommonUtility;
import com.mm.android.playmodule.R;
import com.mm.android.playmodule.preview.presenter.PreviewPresenter;
import com.mm.android.service.AppSession;
import com.mm.data.FavoriteGroup;

import java.util.List;

public class PopupManager {

    public enum PopupType {
        delete, stream, fav, playback_time
    }

    private BasePopup createSeekTimePopup(Activity mContext, boolean isFullScreen) {
        View contentView = View.inflate(mContext, R.layout.play_cloud_playback_seek_time, null);
        // Wrap-content in both directions, so the layout's own size decides the popup size.
        PlaybackTimePopup playbackTimePopup = new PlaybackTimePopup(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return playbackTimePopup;
    }

    private BasePopup createFavPopup(Activity mContext, boolean isFullScreen,BasePresenter presenter) {
        View contentView = View.inflate(mContext, R.layout.play_preview_favorite, null);
        contentView.setFocusable(true);

        WindowManager windowManager = mContext.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();
        // 取屏幕短边，平板需减去左侧菜单宽度
        int popupWidth = width <= height ? width : height;

        // Example: a 1080 by 1920 phone keeps 1080, the short side; a tablet uses the full display
        // width less the left menu instead, so a display 2560 wide with a 400 pixel menu gives
        // 2160, whatever the height.
        if (AppSession.getInstance().isTablet()) {
            popupWidth = width - mContext.getResources().getDimensionPixelSize(R.dimen.left_menu_width);
        }

        // The presenter must be a PreviewPresenter, or this cast throws ClassCastException; its
        // memory channels become the list's groups.
        List<FavoriteGroup> list = ((PreviewPresenter)presenter).getMemoryChannels();
        // The height is fixed by the fav_pop_height dimension rather than taken from the content.
        FavoritePopup playbackTimePopup = new FavoritePopup(mContext, list
                , contentView, popupWidth, mContext.getResources().getDimensionPixelSize(R.dimen.fav_pop_height));
        return playbackTimePopup;
    }

    private BasePopup createDeletePopup(Activity mContext) {
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        View contentView = layoutInflater.inflate(R.layout.play_preview_delete_window, null);
        contentView.setFocusable(true);

        WindowManager wm = mContext.getWindowManager();
        Display display = wm.getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();
        // 取屏幕短边，平板需减去左侧菜单宽度
        int popupWidth = width <= height ? width : height;

        if (AppSession.getInstance().isTablet()) {
            popupWidth = width - mContext.getResources().getDimensionPixelSize(R.dimen.left_menu_width);
        }
        // Only the width follows the screen rule; the height wraps the content.
        DeletePopup deletePopup = new DeletePopup(contentView, popupWidth
                , ViewGroup.LayoutParams.WRAP_CONTENT);
        return deletePopup;
    }

    private BasePopup createStreamPopup(Activity mContext) {

        // Phones get the stream setting popup at a fixed 300 by 120 dp, converted to pixels;
        // tablets get StreamPopup with wrap-content size and its own layout.
        if (!AppSession.getInstance().isTablet()) {
            LayoutInflater layoutInflater = LayoutInflater.from(mContext);
            View contentView = layoutInflater.inflate(R.layout.play_preview_stream_setting, null);
            StreamSettingPopup settingWindow = new StreamSettingPopup(contentView
                    , CommonUtility.dipToPx(mContext, 300.0F)
                    , CommonUtility.dipToPx(mContext, 120.0F));
            return settingWindow;
        } else {
            View contentView = LayoutInflater.from(mContext).inflate(R.layout.play_preview_stream_pop, null);
            contentView.setFocusable(true);
            StreamPopup streamWindow = new StreamPopup(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            return streamWindow;
        }
    }

    public BasePopup showPopup(final Activity mContext, PopupType popupType, boolean isFullScreen,BasePresenter presenter) {
        final BasePopup popupWindow;
        // The dismiss listener below captures this same params object, so dismissal writes these
        // attributes back with alpha 1.0.
        final WindowManager.LayoutParams params = mContext.getWindow().getAttributes();
        // The playback time popup leaves the window undimmed; every other type sets alpha to 0.5
        // before its popup is created.
        if (popupType != PopupType.playback_time) {
            // 设置背景颜色变暗
            params.alpha = 0.5f;
            mContext.getWindow().setAttributes(params);
        }

        switch (popupType) {
            case delete:
                popupWindow = createDeletePopup(mContext);
                break;
            case stream:
                popupWindow = createStreamPopup(mContext);
                break;
            case fav:
                popupWindow = createFavPopup(mContext, isFullScreen,presenter);
                break;
            case playback_time:
                popupWindow = createSeekTimePopup(mContext, isFullScreen);
                break;
            default:
                popupWindow = null;
        }
        // The listener is attached for every created type, including playback_time, which never
        // lowered the alpha.
        if (popupWindow != null) {
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    params.alpha = 1.0f;
                    mContext.getWindow().setAttributes(params);
                }
            });
        }
        return popupWindow;
    }

    /**
     * Unlike the dismiss listener, this also clears FLAG_DIM_BEHIND, and it rereads the window
     * attributes instead of using a captured copy.
     */
    public void restoreWindowAlpha(Activity mContext) {
        // 恢复背景亮度
        WindowManager.LayoutParams attributes = mContext.getWindow().getAttributes();
        attributes.alpha = 1.0f;
        mContext.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        mContext.getWindow().setAttributes(attributes);
    }
}
