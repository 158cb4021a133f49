/*
 * Fragment for single-window cloud playback. It builds a CloudPlaybackPresenter, wires the title
 * bar and a CloudPBControlView to it, and routes player callbacks into that control view. Window
 * events, time ranges, playback time, seek completion and record changes each end in a control
 * view update such as progress, play button or record button. Once the player is laid out, the
 * arguments are parsed into the presenter and their string_param becomes the title. The presenter
 * is released when the view is destroyed.
 */
package com.mm.android.playpad.playback.cloud;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.mm.android.mobilecommon.eventbus.event.BaseEvent;
import com.mm.android.mobilecommon.widget.CommonTitle;
import com.mm.android.playmodule.R;
import com.mm.android.playmodule.base.PlayListener;
import com.mm.android.playmodule.mvp.presenter.CloudPlaybackPresenter;
import com.mm.android.playmodule.playback.BasePlaybackFragment;
import com.mm.android.playpad.playback.cloud.controviews.CloudPBControlView;

import java.util.List;

public class CloudPlaybackFragment<T extends CloudPlaybackPresenter>
        extends BasePlaybackFragment<T>
        implements View.OnClickListener, CommonTitle.OnTitleClickListener , com.mm.android.playmodule.mvp.contract.CloudPlaybackContract.View {

    CommonTitle titleBar;

    RelativeLayout playWindowContainer;

    CloudPBControlView controlView ;

    public static CloudPlaybackFragment newInstance(Bundle bundle){
        // A null bundle leaves the arguments unset, so onPlayerLayout then skips parsing and the
        // title.
        CloudPlaybackFragment playbackFragment = new CloudPlaybackFragment();
        if(bundle != null) {
            playbackFragment.setArguments(bundle);
        }
        return playbackFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.play_cloud_playback_fragment, container, false);
    }

    @Override
    protected void createPresenter() {
        // The presenter is created with this fragment as its view and cast to T.
        this.presenter = (T) new CloudPlaybackPresenter<>(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The release runs only after the base teardown has returned.
        presenter.release();
    }

    private void initTitle(View parentView){
        this.titleBar = (CommonTitle) parentView.findViewById(R.id.title);
        int img = R.drawable.mobile_common_nav_icon_back;
        this.titleBar.initView(img, 0, R.string.fun_playback);
        this.titleBar.setOnTitleClickListener(this);
    }

    private void initControls(View parentView){
        final View menuAnchor = parentView.findViewById(R.id.playBackRoot);
        this.playWindowContainer = (RelativeLayout) parentView.findViewById(R.id.play_window_container);
        this.controlView = (CloudPBControlView) parentView.findViewById(R.id.playback_cloud_menu_all);
        // attachMenu reads the presenter's orientation, so setPresenter has to come first.
        this.controlView.setPresenter(presenter);
        this.controlView.attachMenu(getActivity(), menuFactory, menuAnchor);
    }

    @Override
    public void onCommonTitleClick(int index) {
        switch (index){
            case 0:
                // Index 0 pops this fragment off the back stack; every other index is ignored.
                getFragmentManager().popBackStack();
                break;
            default:
        }
    }

    @Override
    public void onPlayWindowEvent(int windowID, final int type) {
        super.onPlayWindowEvent(windowID, type);
        // Type 1004 stops the window, marks its play info stopped when there is any, and resets
        // the window. It still falls into the else branch below, so the play button then reflects
        // isPlaying() after the stop.
        if(type == 1004) {
            presenter.stopPlay(windowID);
            if (presenter.getPlayInfo(windowID) != null){
                presenter.getPlayInfo(windowID).setStopped(true);
            }
            presenter.resetWindow(windowID);
        }
        // 1002 forces the not-playing state and rewinds the bar to the range start. Any other type
        // takes the playing state from the presenter, after 1000 also sets window state 0.
        if(type == 1002) {
            onPlayingChanged(false);
            this.controlView.resetProgress();
        } else {
            if (type == 1000){
                presenter.setWindowState(0);
            }
            onPlayingChanged(presenter.isPlaying());
        }
    }

    @Override
    public void onPlaybackTime(int windowId, long playTime, long sumTime) {
        super.onPlaybackTime(windowId, playTime, sumTime);
        // playTime is passed on unchanged; the control view subtracts the presenter's start time
        // itself.
        this.controlView.updateProgress(playTime);
    }

    @Override
    public void onPlayAction(int windowID, PlayListener.Event op) {
        super.onPlayAction(windowID, op);
        if(op == PlayListener.Event.refresh) {
            // A refresh is requested with an empty string, and replay is handled as a play/pause
            // toggle.
            this.presenter.refresh("");
        } else if(op == PlayListener.Event.replay) {
            this.presenter.playOrPause();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            default:
                break;
        }
    }

    @Override
    protected void onViewReady(View view) {
        super.onViewReady(view);
        this.initTitle(view);
        this.initControls(view);
    }

    @Override
    public void onTimeChanged(long start, long end) {
        this.controlView.setTimeRange(start, end);
    }

    @Override
    public void onListResult(List<Integer> files, String errInfo) {

    }

    @Override
    public void setSeekbarTouchable(boolean enable) {
        this.controlView.setSeekbarCanTouch(enable);
    }

    @Override
    public void onIntEvent(int e) {

    }

    @Override
    public void onTripleEvent(int channelID, int playWindow, int what) {

    }

    @Override
    protected void setupWindow(View playerWindowContainer) {
        presenter.setupPlayWindow(1, 1, playWindow);
        presenter.setAutoPlay(true);
    }

    @Override
    public void onPlayingChanged(boolean status) {
        super.onPlayingChanged(status);
        // The control view re-reads isPlaying from the presenter, so status reaches only the base
        // class.
        this.controlView.updatePlayButton();
    }

    @Override
    public void onRecordStateChanged(boolean isRecording) {
        super.onRecordStateChanged(isRecording);
        controlView.setRecordSelected(isRecording);
    }

    @Override
    protected void onPlayerLayout() {
        if (getArguments() != null){
            // Arguments reach the presenter before the title is read. A missing string_param gives
            // a null title.
            presenter.parseArguments(getArguments());
            String title = getArguments().getString("string_param");
            this.titleBar.setTitleTextCenter(title);
        }
    }

    @Override
    public void onSeekCompleted(int windowID, int result) {
        // Only the play button is refreshed here; progress moves again on the next onPlaybackTime.
        this.controlView.updatePlayButton();
    }

    @Override
    public void onMessageEvent(BaseEvent eventMessage) {
        super.onMessageEvent(eventMessage);
    }

    @Override
    public void onEmptyEvent() {

    }
}
