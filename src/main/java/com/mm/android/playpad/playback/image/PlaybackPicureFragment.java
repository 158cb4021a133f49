/*
 * Shows a played-back picture in one main window and three gesture windows with a bottom control
 * view, and passes user actions on to a PlaybackPicturePresenter. initViews measures the display
 * once into windowWidth and windowHeight, and every later layoutWindow call reuses them to size
 * the windows. The presenter calls back through handleStatus, displayBitmap, showOfflineState and
 * the control setters, and several of these post their work to the UI thread. Clicks go back to
 * the presenter as replay, refresh, picture choosing or window selection. The selected gesture
 * window is kept by the presenter as a 1-based number where 0 means none, while the arrays here
 * are 0-based.
 */
package com.mm.android.playpad.playback.image;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.company.NetSDK.NET_TIME;
import com.mm.android.mobilecommon.mvp.BaseMvpFragment;
import com.mm.android.direct.commonmodule.utility.CommonUtility;
import com.mm.android.playmodule.R;
import com.mm.android.playmodule.helper.ActionDispatcher;
import com.mm.android.playmodule.contract.SearchContract;
import com.mm.android.playmodule.preview.presenter.PlaybackPicturePresenter;
import com.mm.android.playmodule.views.GestureImageView;
import com.mm.android.playmodule.views.popup.PopupManager;
import com.mm.android.service.AppSession;
import com.mm.android.playpad.playback.image.controlviews.PBPicControlView;

import java.util.ArrayList;

public class PlaybackPicureFragment<T extends PlaybackPicturePresenter> extends BaseMvpFragment<T>
        implements View.OnClickListener, SearchContract.Presenter, GestureImageView.OnGestureClickListener {
    /**
     * Parent layout ids and image ids for the three gesture windows, matched by index, so entry i
     * of each array belongs to the same window.
     */
    private static final int[] gestureParentIds = new int[]{R.id.gesture1_parent, R.id
        .gesture2_parent, R.id.gesture3_parent};
    private static final int[] gestureIds = new int[]{R.id.gesture1, R.id.gesture2, R.id
        .gesture3};

    /**
     * Size in pixels of one half-screen cell, set once in initViews; the main window uses it as
     * is, or doubled in full screen.
     */
    private int windowWidth;
    private int windowHeight;

    /**
     * Created in initView before initControlView hands it to the control view, so it is never null
     * there.
     */
    private PopupManager operationHelper;

    protected PBPicControlView controlView;
    private LinearLayout sourceParent;
    private ImageView sourceImage;
    private GestureImageView sourceGestureImage;
    private LinearLayout[] gestureParents = new LinearLayout[3];
    private GestureImageView[] gestureViews = new GestureImageView[3];
    private TextView smartPicText;

    /**
     * Attaches param as the arguments; with a null param no arguments are set, and initData then
     * forwards nothing to the presenter.
     */
    public static PlaybackPicureFragment newInstance(Bundle param) {
        PlaybackPicureFragment liveFragment = new PlaybackPicureFragment();
        if (param != null) {
            liveFragment.setArguments(param);
        }
        return liveFragment;

    }

    /**
     * Binds the bottom control view to the presenter and gives it the root layout; operationHelper
     * must already exist at this point.
     */
    private void initControlView(View parentView) {

        View bottomLayout = parentView.findViewById(R.id.root);

        controlView = (PBPicControlView) parentView.findViewById(R.id
            .bottom_control_view);
        controlView.setPresenter((PlaybackPicturePresenter) presenter);
        controlView.init(getActivity(), operationHelper, bottomLayout);

    }

    private void initViews(View parentView) {

        // The cell width is the screen width left after the side menu, halved. The cell height is
        // the screen height less a 98 dp band, halved, less half the text row. For a 1920 x 1200
        // screen with a 320 px menu and a 40 px text row, and taking 98 dp as 98 px, width is
        // (1920 - 320) / 2 = 800 and height is (1200 - 98) / 2 - 20 = 531, using integer division.
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels - getResources().getDimensionPixelSize(R.dimen
            .left_menu_width);

        int height = (dm.heightPixels - CommonUtility.dipToPx(getActivity(), 98.0F))
            / 2 - getResources().getDimensionPixelOffset(R.dimen
            .playback_picture_text_height) / 2;
        windowHeight = height;
        width = width / 2;
        windowWidth = width;
        sourceParent = (LinearLayout)parentView.findViewById(R.id.source_parent);
        sourceParent.setBackgroundColor(getResources()
            .getColor(R.color.play_window_bg));
        sourceImage = (ImageView)parentView.findViewById(R.id.source);
        sourceImage.setOnClickListener(this);
        // In the two push modes the source image starts with no bitmap.
        if (((PlaybackPicturePresenter)presenter).getPlayMode().equals(ActionDispatcher.PlayModeConst.alarmbox_push) || ((PlaybackPicturePresenter)presenter).getPlayMode()
        .equals(ActionDispatcher.PlayModeConst.common_push)) {
            sourceImage.setImageBitmap(null);
        }

        sourceGestureImage = (GestureImageView) parentView.findViewById(R.id
            .source_img);

        RelativeLayout smartpicTextBack = (RelativeLayout)parentView
            .findViewById(R.id.smartpic_text_back);
        smartPicText = (TextView)smartpicTextBack.findViewById(R.id
            .smartpic_text);

        // Finds each gesture window, routes parent clicks to onClick and image gestures to this
        // listener, and sizes it through layoutWindow(i).
        for (int i = 0; i < 3; i++) {
            gestureParents[i] = (LinearLayout)parentView.findViewById(gestureParentIds[i]);
            gestureParents[i].setOnClickListener(this);
            gestureViews[i] = (GestureImageView) parentView.findViewById(gestureIds[i]);
            gestureViews[i].setOnGestureClickListener(this);
            layoutWindow(i);
        }
        // The main window is laid out last because its branch of layoutWindow walks every entry of
        // gestureParents and gestureViews, which must already be filled.
        layoutWindow(-1);
    }

    /**
     * Only one of the two main views is visible at a time: true shows the gesture image and hides
     * the plain image, false does the reverse.
     */
    private void showGestureImage(boolean show) {
        if (show) {
            sourceGestureImage.setVisibility(View.VISIBLE);
            sourceImage.setVisibility(View.GONE);
        } else {
            sourceGestureImage.setVisibility(View.GONE);
            sourceImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Selects the gesture window that owns v and moves the highlight to it. Example: window 1 is
     * selected and gesture2's parent is clicked. At i = 1 the check 1 != 2 passes, so parent 1 is
     * highlighted, parent 0 is reset to the plain background, and the selection becomes 2.
     * Clicking an already selected window changes nothing.
     */
    private void selectGestureWindow(View v) {

        for (int i = 0; i < 3; i++) {
            if ((v == gestureParents[i] || v == gestureViews[i]) && ((PlaybackPicturePresenter) presenter)
                .getSelectedWindow() != i + 1) {
                gestureParents[i].setBackgroundResource(R.drawable
                    .livepreview_body_videobg_h);

                if (((PlaybackPicturePresenter) presenter).getSelectedWindow() != 0) {
                    gestureParents[((PlaybackPicturePresenter) presenter).getSelectedWindow() - 1]
                        .setBackgroundColor(getResources().getColor(R.color
                            .play_window_bg));
                }

                ((PlaybackPicturePresenter) presenter).setSelectedWindow(i + 1);
            }
        }
    }

    /**
     * 重置窗口布局信息
     *
     * @param id 手势窗口下标，-1 表示主窗口
     */
    @Override
    public void layoutWindow(int id) {
        if (id == -1) {

            Bitmap bitmap = ((PlaybackPicturePresenter) presenter).getBitmap();

            RelativeLayout.LayoutParams parentParams = (RelativeLayout.LayoutParams) sourceParent.getLayoutParams();
            LinearLayout.LayoutParams imageParams = (LinearLayout.LayoutParams) sourceImage.getLayoutParams();
            // Full screen doubles the cell in both directions, so 800 x 531 becomes 1600 x 1062,
            // and the image is 1596 x 1058 after a 4 px inset; the gesture windows are hidden.
            if (((PlaybackPicturePresenter) presenter).isFullScreen()) {
                parentParams.width = windowWidth * 2;
                parentParams.height = (windowHeight) * 2;
                sourceParent.setLayoutParams(parentParams);

                // These sizes reach sourceImage only at the shared setLayoutParams call after the
                // branch.
                imageParams.width = parentParams.width - 4;
                imageParams.height = parentParams.height - 4;

                if (bitmap != null) {
                    // Both views are cleared first, so a bitmap that has since been recycled
                    // leaves them empty rather than still holding it.
                    sourceImage.setImageBitmap(null);
                    sourceGestureImage.setBitmap(null);
                    // bitmap 可能已被回收
                    if (!bitmap.isRecycled()) {
                        sourceImage.setImageBitmap(bitmap);
                        sourceGestureImage.setBitmap(bitmap);
                    }
                }

                for (int i = 0; i < gestureParents.length; i++) {
                    gestureParents[i].setVisibility(View.GONE);
                    gestureViews[i].setVisibility(View.GONE);
                }

            } else {
                // Windowed mode uses one cell, switches to the gesture image once a usable bitmap
                // is set, and shows all three gesture windows with the same bitmap on black.
                parentParams.width = windowWidth;
                parentParams.height = windowHeight;
                sourceParent.setLayoutParams(parentParams);

                imageParams.width = parentParams.width - 4;
                imageParams.height = parentParams.height - 4;

                if (bitmap != null) {
                    sourceImage.setImageBitmap(null);
                    sourceGestureImage.setBitmap(null);
                    // bitmap 可能已被回收
                    if (!bitmap.isRecycled()) {
                        sourceImage.setImageBitmap(bitmap);
                        sourceGestureImage.setBitmap(bitmap);
                        showGestureImage(true);
                    }

                }

                for (int i = 0; i < gestureParents.length; i++) {
                    gestureParents[i].setVisibility(View.VISIBLE);
                    gestureViews[i].setVisibility(View.VISIBLE);
                    if (bitmap != null && !bitmap.isRecycled()) {
                        gestureViews[i].setBitmap(bitmap);
                        if (getResources() != null) {
                            gestureViews[i].setBackgroundColor(getResources().getColor(R.color.black));
                        }
                    }
                }

            }

            sourceImage.setLayoutParams(imageParams);
            sourceImage.setScaleType(ImageView.ScaleType.CENTER);
            // View bounds follow the picture only while a usable bitmap exists; otherwise the
            // centered image keeps fixed bounds.
            if (bitmap != null && !bitmap.isRecycled()) {
                sourceImage.setAdjustViewBounds(true);
            } else {
                sourceImage.setAdjustViewBounds(false);
            }
            sourceImage.invalidate();
        } else {
            // Gesture window branch: id is an array index from 0 to 2, and only -1 selects the
            // main window.
            RelativeLayout.LayoutParams parentParams = (RelativeLayout.LayoutParams) gestureParents[id]
                .getLayoutParams();
            LinearLayout.LayoutParams imageParams = (LinearLayout.LayoutParams) gestureViews[id]
                .getLayoutParams();
            parentParams.width = windowWidth;
            parentParams.height = windowHeight;
            gestureParents[id].setLayoutParams(parentParams);

            imageParams.width = parentParams.width - 4;
            imageParams.height = parentParams.height - 4;
            gestureViews[id].setLayoutParams(imageParams);
            gestureParents[id].setVisibility(View.VISIBLE);
            gestureViews[id].setVisibility(View.VISIBLE);

        }
    }

    @Override
    public void handleStatus(final int status, final int channel, final String errorInfo) {

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs on the UI thread because every case touches views. Status 0 shows errorInfo
                // as text. Statuses 1, 4 and 7 disable the window, and 2, 3 and 5 enable it.
                // Status 6 defers to showOfflineState(false), and any other value is ignored.
                switch (status) {
                    case 0:
                        smartPicText.setText(errorInfo);
                        break;
                    case 1:// 无录像
                        showToast(R.string.pb_no_record, 0);
                        ((PlaybackPicturePresenter) presenter).setWindowEnabled(false);
                        break;
                    case 2: //下载云存储失败
                        showToast(R.string.local_file_clould_download_failed, 0);
                        ((PlaybackPicturePresenter) presenter).setWindowEnabled(true);
                        break;
                    case 3:
                        // Status 3 toasts the channel name looked up through AppSession instead of
                        // errorInfo.
                        String errInfo = AppSession.getInstance().getChannelName(getActivity(), channel, "");
                        showToast(errInfo, 0);
                        ((PlaybackPicturePresenter) presenter).setWindowEnabled(true);
                        break;
                    case 4:
                        ((PlaybackPicturePresenter) presenter).setWindowEnabled(false);
                        smartPicText.setText(R.string.push_chn_not_exist);
                        break;
                    case 5:
                        ((PlaybackPicturePresenter) presenter).setWindowEnabled(true);
                        smartPicText.setText(R.string.dev_state_disconnected);
                        break;
                    case 6:
                        // showOfflineState posts its own runnable, so these changes land after
                        // this one has finished.
                        showOfflineState(false);
                        break;
                    case 7:
                        ((PlaybackPicturePresenter) presenter).setWindowEnabled(false);
                        smartPicText.setText(R.string.common_msg_no_permission);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void showBitmap(Bitmap bitmap) {
        // 更新主界面的图片
        sourceImage.setImageBitmap(bitmap);
        sourceGestureImage.setBitmap(bitmap);
    }

    @Override
    public void displayBitmap(final Bitmap bitmap, final boolean thumbnail) {

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sourceParent.invalidate();

                // The recycled check is made when the runnable runs, since the bitmap may be
                // recycled after it was posted.
                if (!bitmap.isRecycled()) {
                    sourceImage.setImageBitmap(bitmap);
                    sourceGestureImage.setBitmap(bitmap);
                    showGestureImage(true);

                }

                sourceImage.setBackgroundColor(getResources().getColor(R.color.black));
                sourceImage.setAdjustViewBounds(true);
                // A thumbnail updates only the main window; a full picture is also copied into all
                // three gesture windows on a black background.
                if (!thumbnail) {
                    // 更新手势识别窗口的内容
                    for (int i = 0; i < gestureViews.length; i++) {
                        if (!bitmap.isRecycled()) {
                            gestureViews[i].setBitmap(bitmap);
                            gestureViews[i].setBackgroundColor(getResources()
                                .getColor(R.color.black));
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void initView(View view) {
        operationHelper = new PopupManager();

        initViews(view);
        initControlView(view);
    }

    @Override
    public void setPlaybackTime(NET_TIME time) {
        controlView.setPlaybackTime(time);
    }

    @Override
    public void setPlaybackRange(NET_TIME beginTime, NET_TIME endTime, ArrayList<Pair<NET_TIME, NET_TIME>> timeQuantumList) {
        controlView.setPlaybackRange(beginTime, endTime, timeQuantumList);
    }

    @Override
    public void showOfflineState(final boolean offline) {

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Resets every window to a placeholder. The text is cleared only when offline.
                if (offline){
                    smartPicText.setText("");
                }
                controlView.setOffline(offline,false);

                sourceImage.setImageBitmap(null);
                sourceGestureImage.setBitmap(null);
                showGestureImage(false);
                // The placeholder follows the play state: playFinish shows the replay icon,
                // refresh shows the refresh icon, anything else shows the add-device icon. When
                // offline, the check below always ends on the add-device icon.
                if (((PlaybackPicturePresenter) presenter).getPlayState() == PlaybackPicturePresenter.PlayState
                    .playFinish) {
                    sourceImage.setImageResource(R.drawable.hd_livepreview_body_replay_n);
                } else if (((PlaybackPicturePresenter) presenter)
                    .getPlayState() == PlaybackPicturePresenter.PlayState.refresh) {
                    sourceImage.setImageResource(R.drawable.hd_livepreview_body_refresh_n);
                } else {
                    sourceImage.setImageResource(R.drawable.livepreview_window_adddevice_n);
                }
                if (offline) {
                    sourceImage.setImageResource(R.drawable.livepreview_window_adddevice_n);
                }
                sourceImage.setBackgroundColor(getResources()
                    .getColor(R.color.play_window_bg));

                // Gesture windows lose their picture and only the selected one keeps its
                // highlight; with selection 0 no window matches, since i never equals -1.
                for (int i = 0; i < gestureViews.length; i++) {
                    gestureViews[i].setBitmap(null);
                    if (i == ((PlaybackPicturePresenter) presenter)
                        .getSelectedWindow() - 1) {
                        gestureViews[i].setBackgroundResource(R.drawable.livepreview_body_videobg_h);
                    } else {
                        gestureViews[i].setBackgroundColor(getResources().getColor
                            (R.color.play_window_bg));
                    }
                }
                sourceImage.setScaleType(ImageView.ScaleType.CENTER);
                sourceImage.setAdjustViewBounds(false);
            }
        });

    }

    @Override
    public void setGestureLoading(boolean start, int index) {
        // index is a 0-based array index, unlike the presenter's selection, and the call runs on
        // the calling thread.
        if (start) {
            gestureViews[index].startLoading();
        } else {
            gestureViews[index].stopLoading();
        }
    }

    @Override
    public void setControlViewVisible(final boolean visible) {
        // Posted to the UI thread because the control view is changed inside.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                controlView.setVisible(visible);
            }
        });
    }

    public void openPictureChooser() {
        // Opens the single-picture chooser with an empty list and the parent fragment.
        ArrayList<Integer> encodeByteList = new ArrayList<>();
        AppSession.getInstance().chooseSinglePicture(getActivity(), encodeByteList, "singleopen_pic", getParentFragment
            ());
    }

    @Override
    protected void initPresenter() {
        // The presenter takes this fragment as its view; initViews and initControlView read the
        // presenter, so it must exist before initView runs.
        presenter = new PlaybackPicturePresenter<>(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 120 with RESULT_OK and non-empty extras reaches the presenter; data is
        // read without a null check in that case.
        if (requestCode == 120 && resultCode == Activity.RESULT_OK) {
            Bundle bundle = data.getExtras();
            if (bundle != null && !bundle.isEmpty()) {
                ((PlaybackPicturePresenter) presenter).setArguments(bundle);
            }
        }
    }

    @Override
    public void onClick(View v) {

        // Rapid repeat clicks, as judged by isFastClick, are dropped before any branch.
        if (CommonUtility.isFastClick()) {
            return;
        }
        int viewId = v.getId();
        if (viewId == R.id.source || viewId == R.id.gesture1_parent || viewId == R.id.gesture2_parent || viewId == R.id.gesture3_parent) {

            // After playback finishes, a click on the source or any gesture parent replays.
            if (((PlaybackPicturePresenter) presenter).getPlayState() == PlaybackPicturePresenter.PlayState.playFinish) {
                ((PlaybackPicturePresenter) presenter).replay();
            } else if (viewId == R.id.source && ((PlaybackPicturePresenter) presenter).getPlayState() == PlaybackPicturePresenter.PlayState.refresh) {
                ((PlaybackPicturePresenter) presenter).refresh();
            } else if (v instanceof ImageView) {
                // 推送模式下不打开图片选择
                if (!(((PlaybackPicturePresenter) presenter).getPlayMode() == ActionDispatcher.PlayModeConst.alarmbox_push || ((PlaybackPicturePresenter) presenter).getPlayMode
                    () == ActionDispatcher.PlayModeConst.common_push))
                {
                    if (!((PlaybackPicturePresenter) presenter).isOpened()) {
                        openPictureChooser();
                    }
                }
            } else {
                // A gesture parent that reaches this point selects its window.
                selectGestureWindow(v);
            }
        } else if (viewId == R.id.gesture1 || viewId == R.id.gesture2 || viewId == R.id.gesture3) {
            // Direct clicks on the gesture images select their window as well.
            selectGestureWindow(v);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching to container; the base fragment's initView later binds the
        // fields.
        return inflater.inflate(R.layout.play_playback_pic_fragment, container, false);
    }

    @Override
    public void onDestroy() {
        ((PlaybackPicturePresenter) presenter).release();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        ((PlaybackPicturePresenter) presenter).setWindowEnabled(false);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        // Both main views are redrawn on return, so the current picture shows again.
        sourceImage.invalidate();
        sourceGestureImage.invalidate();
        super.onResume();
    }

    @Override
    public void onStop() {
        // Pauses only if something has been opened, leaving a never-opened presenter untouched.
        if (((PlaybackPicturePresenter) presenter).getPlayState() != PlaybackPicturePresenter.PlayState.notOpen) {
            ((PlaybackPicturePresenter) presenter).pause();
        }
        super.onStop();
    }

    @Override
    protected void initData() {
        Bundle arguments = getArguments();
        // Arguments go to the presenter first, so the play mode read next comes from them. In a
        // push mode the controls are shown at once, which relies on controlView having been set by
        // initView.
        if (arguments != null && !arguments.isEmpty()) {
            ((PlaybackPicturePresenter) presenter).setArguments(arguments);
            if (((PlaybackPicturePresenter) presenter).getPlayMode() == ActionDispatcher.PlayModeConst.alarmbox_push || ((PlaybackPicturePresenter) presenter).getPlayMode
                () == ActionDispatcher.PlayModeConst.common_push) {
                controlView.show();
            }
        }
    }
}
