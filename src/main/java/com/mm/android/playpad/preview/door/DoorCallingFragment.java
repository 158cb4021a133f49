/*
 * Shows an incoming door call in a single play window with an answer button and a hang-up button.
 * Answering opens the home screen with the presenter's answer parameters, tells the presenter to
 * answer, and finishes the hosting activity. Hanging up releases the presenter and finishes the
 * activity. The presenter built in createPresenter receives the fragment arguments in
 * loadArguments, and initData sets up a one-by-one window grid that starts playing on its own.
 * Most view callbacks from the contract are left empty here.
 */
package com.mm.android.playpad.preview.door;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mm.android.playmodule.R;
import com.mm.android.playmodule.base.PlayListener;
import com.mm.android.playmodule.mvp.contract.DoorCallingContract;
import com.mm.android.playmodule.mvp.presenter.DoorCallingPresenter;
import com.mm.android.playmodule.preview.BasePreviewFragment;
import com.mm.android.service.AppSession;

import java.util.List;

/**
 * createPresenter builds a plain DoorCallingPresenter and casts it unchecked to T, so T must
 * accept that exact type.
 */
public class DoorCallingFragment <T extends DoorCallingPresenter> extends BasePreviewFragment<T> implements View.OnClickListener,DoorCallingContract.Presenter{

    ImageView answerButton;
    ImageView hangupButton;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.play_door_calling_fragment,container,false);
    }

    @Override
    protected void loadArguments() {
        // Arguments are optional here; without them the presenter parses nothing.
        if (getArguments() != null){
            presenter.parseArguments(getArguments());
        }
    }

    @Override
    protected void createPresenter() {
        presenter = (T) new DoorCallingPresenter<>(this);
    }

    @Override
    public void setTitle(String title) {

    }

    @Override
    public void closeActivity() {
        getActivity().finish();
    }

    @Override
    public void showChannelSelector(List<Integer> channelIds, String title) {

    }

    @Override
    public void setControlsEnabled(boolean enabled) {

    }

    @Override
    public void showOpenConfirm(int channelId) {

    }

    @Override
    public void showLockDialog() {

    }

    @Override
    public void onPlayAction(int channelId, PlayListener.Event status) {
        super.onPlayAction(channelId, status);
        // Only refresh events reach the presenter; every other event is handled by the base class
        // alone.
        if (status == PlayListener.Event.refresh) {
            presenter.refreshChannel(channelId);
        }
    }

    @Override
    public void onErrorCode(int errorCode) {

    }

    @Override
    public void setMuteSelected(boolean selected) {

    }

    @Override
    public void onCallStopped() {

    }

    @Override
    public void setCallMode(boolean callMode) {

    }

    @Override
    protected void onInitViews(View contentView) {
        super.onInitViews(contentView);
        answerButton = (ImageView) contentView.findViewById(R.id.call_answer_btn);
        hangupButton = (ImageView) contentView.findViewById(R.id.call_hungup_btn);
        answerButton.setOnClickListener(this);
        hangupButton.setOnClickListener(this);
    }

    @Override
    protected void initData(View contentView) {
        // A 1x1 grid over playWindow, with auto-play switched on after the windows exist.
        presenter.initWindows(1,1,playWindow);
        presenter.setAutoPlay(true);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The presenter is released after the base view teardown, each time the view is destroyed.
        presenter.release();
    }

    public static DoorCallingFragment newInstance(Bundle params) {
        DoorCallingFragment fragment = new DoorCallingFragment();
        // Null params leave the fragment with no arguments, which loadArguments tolerates.
        if (params != null) {
            fragment.setArguments(params);
        }
        return fragment;
    }

    @Override
    public void onClick(View v) {
        // Any click that is not on the answer button takes the hang-up path, because the hang-up
        // button is the only other view with this listener.
        if( v.getId() == R.id.call_answer_btn){
            AppSession.getHomeService().openHome(getActivity(),presenter.getAnswerParams());
            presenter.answer();
            closeActivity();
        }else{
            presenter.release();
            closeActivity();
        }
    }
}
