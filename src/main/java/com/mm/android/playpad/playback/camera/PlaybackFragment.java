/*
 * Drives the camera playback screen. It builds a title bar, a date-based seek bar and two bottom
 * control strips, then passes user input to a PlaybackPresenter and passes presenter and player
 * callbacks back to those views. The presenter comes from createPresenter and is shared with both
 * control strips. onViewReady must set up the controls before the seek bar, because the seek bar
 * setup writes to the bottom control view. Player callbacks are posted through a Handler created
 * on the view thread, and a shared seeking flag stops playback-time updates from moving the bar
 * while the user drags it.
 */
package com.mm.android.playpad.playback.camera;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.mm.android.mobilecommon.dialog.CommonAlertDialog;
import com.mm.android.mobilecommon.eventbus.event.BaseEvent;
import com.mm.android.mobilecommon.utils.AppInfoUtils;
import com.mm.android.direct.commonmodule.utility.CommonUtility;
import com.mm.android.mobilecommon.widget.CommonTitle;
import com.mm.android.playmodule.R;
import com.mm.android.playmodule.event.ActionCodes;
import com.mm.android.playmodule.helper.ActionDispatcher;
import com.mm.android.playmodule.base.PlayConstants;
import com.mm.android.playmodule.helper.PlaybackHelper;
import com.mm.android.playmodule.base.PlayListener;
import com.mm.android.playmodule.contract.TimeContract;
import com.mm.android.playmodule.mvp.presenter.PlaybackPresenter;
import com.mm.android.playmodule.playback.BasePlaybackFragment;
import com.mm.android.playmodule.playback.PlaybackListeners;
import com.mm.android.playmodule.views.timebar.DateSeekBar;
import com.mm.android.playpad.playback.camera.controlviews.PBBottomControlView;
import com.mm.android.playpad.playback.camera.controlviews.PBBottomCutControlView;
import com.mm.android.service.AppSession;

import java.util.List;

/**
 * T lets subclasses work with a narrower presenter type; createPresenter here always builds a
 * plain PlaybackPresenter bound to this view and casts it to T without a check.
 */
public class PlaybackFragment<T extends PlaybackPresenter> extends BasePlaybackFragment<T> implements View.OnClickListener, CommonTitle.OnTitleClickListener, TimeContract.Presenter, DateSeekBar.OnSeekBarChangeListener {
    /**
     * 标题栏
     */
    CommonTitle titleBar;
    /**
     * 回放时间轴
     */
    DateSeekBar seekBar;

    RelativeLayout playWindowContainer;
    /**
     * 底部控制条
     */
    PBBottomControlView bottomControlView;
    /**
     * 底部剪辑控制条
     */
    PBBottomCutControlView bottomCutControlView;

    /**
     * True from onSeekStart until onProgressChanged runs or until 100 ms after onSeekBarReleased;
     * while it is true, onPlaybackTime leaves the time text and the bar position untouched.
     */
    boolean seeking = false;

    /**
     * Created in initControlViews and null before that, so every method that posts through it
     * needs onViewReady to have run first.
     */
    Handler handler;

    /**
     * Set only in initExtraViews; updateCloudButton checks it for null before use.
     */
    private View cloudButton;


    /**
     * A null bundle leaves the fragment without arguments, and onInitData then does nothing at
     * all, not even the base class version.
     */
    public static PlaybackFragment newInstance(Bundle arg) {
        PlaybackFragment playbackFragment = new PlaybackFragment();
        if (arg != null) {
            playbackFragment.setArguments(arg);
        }
        return playbackFragment;
    }


    /**
     * 初始化标题栏
     *
     * @param view view
     */
    private void initTitleBar(View view) {
        titleBar = (CommonTitle) view.findViewById(R.id.title);
        int backId = R.drawable.mobile_common_nav_icon_back;
        titleBar.initView(backId, 0, R.string.fun_playback);
        titleBar.setOnTitleClickListener(this);
    }


    /**
     * 初始化时间轴
     *
     * @param view view
     */
    private void initSeekBar(View view) {
        seekBar = (DateSeekBar) view.findViewById(R.id.playBackSeekBar);
        seekBar.setWinIndex(0);
        // Builds midnight of today in the default time zone through the Date setters; the
        // millisecond part of the current time is left as it was.
        java.util.Date dataMin = new java.util.Date(System.currentTimeMillis());
        dataMin.setHours(0);
        dataMin.setMinutes(0);
        dataMin.setSeconds(0);
        seekBar.setStartDate(dataMin);

        seekBar.setOnSeekBarChangeListener(this);
        // reset is posted to the bar's own queue so it runs after this setup pass rather than
        // during it.
        seekBar.post(new Runnable() {
            @Override
            public void run() {
                seekBar.reset();
            }
        });
        // Needs bottomControlView, which only exists after initControlViews has run.
        bottomControlView.setPlayTimeText("06:00:00");
    }


    /**
     * 初始化回放控制按钮
     *
     * @param view view
     */
    private void initControlViews(View view) {
        // A Handler made without a Looper binds to the calling thread's queue, so every runnable
        // posted through handler runs on the thread that called onViewReady.
        handler = new Handler();
        playWindowContainer = (RelativeLayout) view.findViewById(R.id.play_window_container);
        bottomControlView = (PBBottomControlView) view.findViewById(R.id.bottom_control_view);
        // Both strips get the same presenter instance as their controller, so actions from either
        // one act on the same playback state.
        bottomControlView.setController((PlaybackPresenter) presenter);
        bottomCutControlView = (PBBottomCutControlView) view.findViewById(R.id.bottom_cut_view);
        bottomCutControlView.setController((PlaybackPresenter) presenter);
        initExtraViews(view);
    }

    /**
     * 额外的视图初始化
     *
     * @param view view
     */
    private void initExtraViews(View view) {
        cloudButton = view.findViewById(R.id.playback_go_cloud_storeage);
        cloudButton.setOnClickListener(this);
        view.findViewById(R.id.playback_go_help).setOnClickListener(this);
    }


    @Override
    public java.util.Date getTimeAt(float progress) {
        // Converts a seek-bar progress value to a date using the bar's own mapping, which depends
        // on the start date set in initSeekBar or updateWindowTimeBar.
        return seekBar.getDateByProgress(progress);
    }

    @Override
    public void onCommonTitleClick(int popupAction) {
        // Action 0 pops this fragment off the back stack and action 2 asks the presenter to open
        // windows in multi mode; any other action is ignored.
        switch (popupAction) {
            case 0:
                getFragmentManager().popBackStack();
                break;
            case 2:
                presenter.openWindows("multiopen");
                break;
        }
    }

    /**
     * 弹窗移动
     *
     * @param state 状态
     * @param x     坐标x
     * @param y     坐标y
     */
    @Override
    public void onPopupMove(int state, float x, float y) {
        super.onPopupMove(state, x, y);
        // Marks the popup as selected while the pointer is at or above the popup's height below
        // the play window's top on screen. For example, a window top at y=200 and a popup height
        // of 80 select the popup for any y up to 280. onTouchPopup reads this selection to decide
        // whether to close the window.
        if (popupMenu.isShowing()) {
            int[] location = new int[2];
            playWindow.getLocationOnScreen(location);
            if (y <= location[1] + popupMenu.getContentView().getHeight()) {
                popupMenu.getContentView().setSelected(true);
            } else {
                popupMenu.getContentView().setSelected(false);
            }
        }
    }

    /**
     * 窗口状态
     *
     * @param windowIndex 窗口索引
     * @param status      状态
     */
    @Override
    public void onPlayWindowEvent(final int windowIndex, final int status) {
        super.onPlayWindowEvent(windowIndex, status);
        // Status handling is posted so that presenter and view changes run on handler's thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Each status acts only on the given window; statuses not listed are ignored.
                switch (status) {
                    // Reloads the time bar for this window when it is the selected one, then
                    // notifies the shared finish listener if one is registered.
                    case 1000:
                        updateWindowTimeBar(windowIndex);
                        if (PlaybackListeners.finishListener != null) {
                            PlaybackListeners.finishListener.onFinish();
                        }
                        break;
                    case 1001:
                        // getWindowInfo can return null, so it is checked before the window is
                        // marked stopped.
                        if (presenter.getWindowInfo(windowIndex) != null) {
                            presenter.getWindowInfo(windowIndex).setStopped(true);
                        }
                        presenter.stopPlay(windowIndex);
                        if (PlaybackListeners.finishListener != null) {
                            PlaybackListeners.finishListener.onFinish();
                        }
                        break;
                    case 1003:
                        presenter.stopPlay(windowIndex);
                        break;
                    case 1006:
                        if (presenter.getWindowInfo(windowIndex) != null) {
                            presenter.getWindowInfo(windowIndex).setStopped(true);
                        }
                        break;
                    case -2147483269:
                        if (presenter.getWindowInfo(windowIndex) != null) {
                            presenter.getWindowInfo(windowIndex).setStopped(true);
                        }
                        break;
                    // This case has no break and runs into default, which only breaks.
                    case 1004:
                        presenter.stopPlay(windowIndex);
                        if (presenter.getWindowInfo(windowIndex) != null) {
                            presenter.getWindowInfo(windowIndex).setFinished(true);
                        }
                    default:
                        break;
                }
            }
        });
    }

    /**
     * 窗口状态改变
     *
     * @param windowIndex 窗口索引
     * @param oldState    老状态
     * @param newState    新状态
     */
    @Override
    public void onWindowStateChanged(int windowIndex, int oldState, int newState) {
        super.onWindowStateChanged(windowIndex, oldState, newState);
        // Only a change to state 2 matters: fisheye mode refreshes the selected window, and
        // record-cut mode starts cutting. Both run on the handler's thread.
        if (newState == 2) {
            if (presenter.getMode() == ActionDispatcher.PlaybackMode.fisheye) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        presenter.refreshWindow(presenter.getSelectedWindow());
                    }
                });
            } else if (presenter.getMode() == ActionDispatcher.PlaybackMode.recordcut) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        presenter.startCut();
                    }
                });
            }
        }
    }

    @Override
    public void onPlaybackTime(final int windowIndex, final long currentPlayTime, final long totalTime) {
        super.onPlaybackTime(windowIndex, currentPlayTime, totalTime);
        // While the user holds the bar, updates are dropped before any progress is computed.
        if (seekBar.isPressed()) {
            return;
        }
        // Progress is computed on the calling thread, and only the view changes are posted.
        final float progress = presenter.getProgressByTime(currentPlayTime);
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Updates for windows other than the selected one are ignored, so the single bar
                // follows only the focused window.
                if (windowIndex != playWindow.getSelectedWindowIndex()) {
                    return;
                }
                if (seeking != true) {
                    // currentPlayTime is scaled by 1000 before formatting, so a value of 3600 is
                    // passed as 3600000.
                    bottomControlView.setPlayTimeText(AppInfoUtils.formatTime(currentPlayTime * 1000, "HH:mm:ss"));
                    seekBar.setProgress(progress);
                }
            }
        });
    }

    @Override
    public void onPlayAction(int windowIndex, PlayListener.Event playState) {
        super.onPlayAction(windowIndex, playState);
        // The open event opens a single window, and refresh and replay both replay; other events
        // only reach the base class.
        if (playState == PlayListener.Event.open) {
            presenter.openWindows("singleopen");
        } else if (playState == PlayListener.Event.refresh || playState == PlayListener.Event.replay) {
            presenter.replay();
        }
    }

    @Override
    protected void onViewReady(View view) {
        super.onViewReady(view);
        initTitleBar(view);
        // Controls must come before the seek bar, because initSeekBar writes the time text into
        // bottomControlView and the handler is also created here.
        initControlViews(view);
        initSeekBar(view);
    }

    @Override
    public void onProgressChanged(DateSeekBar seekBar, float progress) {
        // Each progress change reported by the bar seeks the presenter and clears seeking straight
        // away.
        presenter.seekTo(progress);
        seeking = false;
    }

    @Override
    public void onSeekRangeChanged(DateSeekBar seekBar, float startProgress, float endProgress) {

    }

    @Override
    public void onSeekBarReleased(DateSeekBar seekBar, long startDate, int index) {
        // The cut strip is marked not playing during the seek and marked playing again only if a
        // cut is in progress.
        bottomCutControlView.setPlaying(false);
        presenter.seekToTime(startDate);
        if (bottomCutControlView.isCutting()) {
            bottomCutControlView.setPlaying(true);
        }
        // seeking is cleared 100 ms later on the handler's thread, so onPlaybackTime keeps
        // skipping updates for that short span after the seek request.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                seeking = false;
            }
        }, 100);
    }

    @Override
    public void goToDevice(String deviceSnCode, int channelId) {
        AppSession.getInstance().openDevice(getActivity(), deviceSnCode, channelId);
    }

    @Override
    public void showSaveTip(String dateseg, String timeseg) {
        // Confirm leaves cut mode and then saves the cut; cancel dismisses the dialog and leaves
        // cut mode without saving. Back presses and outside touches cannot close the dialog.
        new CommonAlertDialog.Builder(getActivity()).setMessage(String.format(getResources().getString(R.string.device_record_save_tip), dateseg, timeseg)).setCancelable(false).setPositiveButton(R.string.common_confirm, new CommonAlertDialog.DialogClickListener() {
            @Override
            public void onClick(CommonAlertDialog dialog, int id) {
                exitCutMode();
                presenter.saveCut();
            }
        }).setNegativeButton(R.string.common_cancel, new CommonAlertDialog.DialogClickListener() {
            @Override
            public void onClick(CommonAlertDialog dialog, int id) {
                dialog.dismiss();
                exitCutMode();
            }
        }).show();
    }

    @Override
    public void showShareDialog(List<Integer> indexs, String from) {
        AppSession.getInstance().shareFiles(getActivity(), indexs, from, getParentFragment());
    }

    @Override
    public void setSeekEnabled(boolean isPlaying) {
        // The value goes straight to setCanTouch, so false blocks dragging the bar.
        seekBar.setCanTouch(isPlaying);
    }

    @Override
    public void setPlayProgress(float progress) {
        seekBar.setProgress(progress);
    }

    @Override
    public void updateTimeBar(int type) {
        // The presenter turns the type value into a speed state before it reaches the control
        // strip.
        bottomControlView.setSpeedState(presenter.getSpeedState(type));
    }

    @Override
    public void onWindowError(int windowIndex, int cmdId, int errorCode) {
        // The window is closed before its error is shown; the message comes from AppSession for
        // the given error code, with an empty string as its extra argument.
        presenter.closeWindow(windowIndex);
        showWindowError(windowIndex, -1, AppSession.getInstance().getErrorStatus(getActivity(), errorCode, ""));
    }

    @Override
    protected void setupWindow(View view) {
        // Sets a 4 by 4 window layout; onInitData switches to 1 by 1 for push entries and entries
        // from preview.
        presenter.setWindowLayout(4, 4, playWindow);
    }

    @Override
    public void onSeekStart(DateSeekBar seekBar, float currentDate, float disFirstDate) {
        // Pauses progress at the presenter and marks the cut strip not playing until the release
        // handler decides otherwise.
        seeking = true;
        bottomCutControlView.setPlaying(false);
        presenter.pauseProgress();
    }

    @Override
    public void onVisibilityChanged(boolean isVisible) {
        super.onVisibilityChanged(isVisible);
        bottomControlView.setShown(isVisible);
        // Each visibility change rereads cut availability, cloud support and sound state from the
        // presenter; sound is on only when the presenter is not stopped.
        bottomControlView.setCutEnabled(presenter.isCutEnabled());
        updateCloudButton();
        setSoundEnabled(!presenter.isStopped());
    }

    @Override
    public boolean onTouchPopup(int window, float x, float y) {


        // A finishing activity consumes the touch and does nothing else.
        if (getActivity().isFinishing()) {
            return true;
        }
        if (popupMenu != null) {
            // A popup selected by onPopupMove closes the touched window and resets the bar;
            // otherwise the popup is dismissed and the base class handles the touch.
            if (popupMenu.getContentView().isSelected()) {
                presenter.closeWindow(window);
                resetTimeBar(window);
                popupMenu.dismiss();
                return true;
            } else {
                popupMenu.dismiss();
                return super.onTouchPopup(window, x, y);
            }
        }
        return super.onTouchPopup(window, x, y);
    }

    @Override
    public float getSeekProgress() {
        return seekBar.getProgress();
    }

    @Override
    public void setCutStart(float startClipProgress) {
        seekBar.setCutStartProgress(startClipProgress);
    }

    @Override
    public void onWindowChanged(int oldWindow) {
        super.onWindowChanged(oldWindow);
        // Refreshes the speed display after the base class has switched windows.
        updateTimeBar(presenter.getSpeed());
    }

    @Override
    public void onWindowFocusChanged(int windowIndex, int otherIndex) {
        super.onWindowFocusChanged(windowIndex, otherIndex);
        // When focus changes, the bar is reloaded for the newly focused window, the speed is
        // shown, and seeking is allowed only while the presenter is not stopped.
        updateWindowTimeBar(windowIndex);
        updateTimeBar(presenter.getSpeed());
        setSeekEnabled(!presenter.isStopped());
    }

    @Override
    public void showCloudNoPackage(final String deviceId, final int channel) {
        // Confirm opens the device through AppSession with the given id and channel; cancel only
        // dismisses the dialog.
        new CommonAlertDialog.Builder(getActivity()).setMessage(R.string.cloud_no_package_tips).setCancelable(false).setPositiveButton(R.string.cloud_no_package_go_buy, new CommonAlertDialog.DialogClickListener() {
            @Override
            public void onClick(CommonAlertDialog dialog, int id) {
                AppSession.getInstance().openDevice((Activity) getActivity(), deviceId, channel);
            }
        }).setNegativeButton(R.string.common_cancel, new CommonAlertDialog.DialogClickListener() {
            @Override
            public void onClick(CommonAlertDialog dialog, int id) {
                dialog.dismiss();
            }
        }).show();
    }

    @Override
    public void setSoundEnabled(boolean isEnabled) {
        super.setSoundEnabled(isEnabled);
        bottomControlView.setSoundSelected(isEnabled);
    }

    @Override
    protected void onPlayerLayout() {
        presenter.initData(getArguments());
    }

    @Override
    public void setCutStop(float s) {
        seekBar.setCutStopProgress(s);
    }

    @Override
    public void onPlayFinished(int windowIndex) {
        super.onPlayFinished(windowIndex);
        // The finished view is shown only in common playback mode, and never when the play mode is
        // either of the two push modes.
        if (presenter.getPlayMode() != ActionDispatcher.PlayModeConst.alarmbox_push && presenter.getPlayMode() != ActionDispatcher.PlayModeConst.common_push && presenter.getMode() == ActionDispatcher.PlaybackMode.common) {
            showPlayFinished();
        }

    }

    @Override
    public void setTalkEnabled(boolean isTalking) {
        super.setTalkEnabled(isTalking);
        bottomControlView.setTalkEnabled(isTalking);
    }

    @Override
    public void resetTimeBar(int clearData) {
        if(seekBar != null){
            seekBar.reset();
        }
        // Puts the time text back to its initial value and shows the presenter's current speed
        // after the bar is cleared.
        bottomControlView.setPlayTimeText("06:00:00");
        bottomControlView.setSpeed(presenter.getSpeed());
    }

    @Override
    public void onSpeedChanged(int rate, int changeRate) {
        bottomControlView.setSpeed(changeRate);
    }

    @Override
    public void exitCutMode() {
        // Clears the cut marks and swaps the cut strip back for the normal strip; showCutControls
        // does the reverse.
        seekBar.clearCut();
        bottomControlView.setVisibility(View.VISIBLE);
        bottomCutControlView.setVisibility(View.GONE);
    }

    public void updateWindowTimeBar(int windowIndex) {
        // Returns early when the fragment is detached, since getResources needs an activity, and
        // when the window is not the selected one, since the bar shows only that window.
        if(getActivity() == null){
            return;
        }
        if (windowIndex != presenter.getSelectedWindow()) {
            return;
        }

        // Record types 0, 1, 2, 3 and -1 each choose a fill color; any other value keeps the
        // current color.
        int status = presenter.getRecordTypes()[windowIndex];
        if (status == 0) {
            seekBar.setFillColoe(getResources().getColor(R.color.colour_video_greeen_timebg_n));
        } else if (status == 1) {
            seekBar.setFillColoe(getResources().getColor(R.color.colour_video_red_timebg_n));
        } else if (status == 2) {
            seekBar.setFillColoe(getResources().getColor(R.color.colour_video_yellow_timebg_n));
        } else if (status == -1) {
            seekBar.setFillColoe(getResources().getColor(R.color.colour_video_all_timebg_n));
        } else if (status == 3) {
            seekBar.setFillColoe(getResources().getColor(R.color.colour_video_smart_timebg_n));
        }

        com.mm.android.playmodule.playback.TimeBarInfo timebarInfo = presenter.getTimeBarInfo(windowIndex);
        // Saved bar state for the window is restored, including time text derived from its stored
        // progress; without saved state the bar is reset instead.
        if (timebarInfo != null) {
            seekBar.setWinIndex(timebarInfo.getWinIndex());
            seekBar.setStartDate(timebarInfo.getStartDate());
            seekBar.setClipRects(timebarInfo.getClipRects());
            seekBar.setScale(timebarInfo.getScale());
            seekBar.setProgress(timebarInfo.getProgress());
            bottomControlView.setPlayTimeText(AppInfoUtils.formatTime(seekBar.getDateByProgress(timebarInfo.getProgress()).getTime(), "HH:mm:ss"));
        } else {
            resetTimeBar(windowIndex);
        }
    }

    @Override
    public void resetPlayMode() {
        super.resetPlayMode();
        // Returns to common mode, resets the bar for the default window index, refreshes the
        // selected window and shows sound as off.
        presenter.setMode(ActionDispatcher.PlaybackMode.common);
        resetTimeBar(PlayConstants.DEFAULT_WINDOW_INDEX);
        presenter.refreshWindow(presenter.getSelectedWindow());
        bottomControlView.setSoundSelected(false);
    }

    @Override
    public void registerService() {
        AppSession.getInstance().register(this);
    }

    @Override
    protected void createPresenter() {
        presenter = (T) new PlaybackPresenter<>(this);
    }


    public void updateCloudButton() {
        if (cloudButton == null) {
            return;
        }
        // Only the default window index is checked; when cloud storage is unsupported, the button
        // is disabled and drawn at half opacity.
        if (presenter.isCloudSupported(PlayConstants.DEFAULT_WINDOW_INDEX)) {
            cloudButton.setEnabled(true);
            cloudButton.setAlpha(1f);
        } else {
            cloudButton.setEnabled(false);
            cloudButton.setAlpha(0.5f);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the help and cloud buttons register this listener; any other id does nothing.
        int id = v.getId();
        if (id == R.id.playback_go_help) {
            PlaybackHelper.openHelp(getActivity());
        } else if (id == R.id.playback_go_cloud_storeage) {
            presenter.goCloudStorage();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.play_playback_fragment, container, false);
    }

    @Override
    public void onMessageEvent(BaseEvent event) {
        super.onMessageEvent(event);

        String action = event.getAction();
        // ActionCodes events either open multi-select, which is skipped on fast repeated clicks,
        // or leave cut mode.
        if (event instanceof ActionCodes) {
            if (ActionCodes.ACTION_MULTI_SELECT.equalsIgnoreCase(action)) { //屏幕多选模式
                if (!CommonUtility.isFastClick()) {
                    presenter.openWindows("multiopen");
                }

            } else if (ActionCodes.ACTION_EXIT_CUT.equalsIgnoreCase(action)) {
                exitCutMode();
            }
        } else if ("CODE_QUERY_OVER".equals(action)) {
            hideLoading();
            if (presenter.isFirstEnter()) {//预览首次进入
                presenter.clearFirstEnter();
                presenter.playRecord(PlayConstants.DEFAULT_WINDOW_INDEX);
            }
        }
    }

    @Override
    protected void onInitData() {
        Bundle arguments = getArguments();
        // Without arguments nothing here runs, including super.onInitData.
        if (arguments != null) {
            boolean isPushEvent = arguments.getBoolean("isPushEvent", false);
            boolean isAlarmBoxPushEvent = arguments.getBoolean("isAlarmBoxPushEvent", false);
            boolean fromPreview = ActionDispatcher.PlayModeConst.preview_nav.name().equalsIgnoreCase(arguments.getString("data_form_param"));
            // Push entries and entries from preview use a single 1 by 1 window and have the cut
            // and close controls disabled.
            if (isAlarmBoxPushEvent || isPushEvent || fromPreview) {
                presenter.setWindowLayout(1, 1, playWindow);
                presenter.setSingleWindow(true);
                bottomControlView.disableCutAndClose();
            }
            // The title bar is shown only when the screen is opened from preview.
            titleBar.setVisibility(fromPreview ? View.VISIBLE : View.GONE);
            super.onInitData();
        }
    }


    @Override
    public void showCutControls() {
        bottomControlView.setVisibility(View.GONE);
        bottomCutControlView.setVisibility(View.VISIBLE);
        // The cut strip always starts in the not-playing state.
        bottomCutControlView.setPlaying(false);
    }
}
