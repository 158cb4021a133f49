/*
 * Editor for a detection grid laid over a live play window. newInstance packs either a motion
 * config or a region into the arguments. Once the player is laid out, the presenter loads them and
 * gives MotionAreaView its size and current areas. Three tool buttons switch the grid between
 * modes 0, 1 and 2, and only mode 2 lets the surrounding scroll views move. The back button reads
 * the edited areas, has the presenter wrap them in a result Intent, and finishes the activity with
 * RESULT_OK. Playback stops in onStop and is refreshed on every onStart after the first.
 */
package com.mm.android.playmodule.p_areadetect;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.company.NetSDK.CFG_MOTION_INFO;
import com.mm.android.playmodule.R;
import com.mm.android.playmodule.base.BasePlayFragment;
import com.mm.android.playmodule.helper.ParamType;
import com.mm.android.playmodule.base.PlayListener;
import com.mm.android.playmodule.preview.contract.DetectAreaContract;
import com.mm.android.playmodule.preview.presenter.DetectAreaPresenterImpl;
import com.mm.android.playmodule.views.CustomHScrollView;
import com.mm.android.playmodule.views.CustomScrollView;
import com.mm.android.playmodule.views.MotionAreaView;

import java.util.List;

/**
 * Description：用于展示移动侦测和指定区域的覆盖区域，统一由MotionAreaView进行展示和选择操作
 * The key of distinguish: if motionDetect is not null,then is motion view,otherwise is region view;
 */

public class DetectAreaFragment<T extends DetectAreaContract.DetectAreaPresenter> extends BasePlayFragment<T>
        implements DetectAreaContract.DetectAreaView
{
    private MotionAreaView motionAreaView;
    private ImageView editButton;
    private ImageView deleteButton;
    private ImageView dragButton;
    private CustomScrollView vScrollView;
    private CustomHScrollView hScrollView;
    /**
     * Posts the deferred refresh from onStart; created in initView.
     */
    private Handler handler2;


    private int screenWidth;
    private int screenHeight;

    /**
     * Tells the first onStart apart from later restarts.
     */
    private boolean firstStart = true;

    /**
     * 播放控件父布局
     */
    private FrameLayout motionWindowParent;

    /**
     * A non-null motion config wins and regionInfo is then dropped. integer_param stores the
     * matching ParamType next to the data, under the same keys the hosting activity reads from its
     * Intent.
     */
    public static DetectAreaFragment newInstance(CFG_MOTION_INFO motionDetect,int channelId,DetectAreaRegion regionInfo){
        Bundle args = new Bundle();
        args.putInt("channel_id", channelId);
        if (motionDetect != null){
            args.putSerializable("motionDetect", motionDetect);
            args.putSerializable("integer_param", ParamType.MOTION);
        }else{
            args.putSerializable("regionInfo", regionInfo);
            args.putSerializable("integer_param", ParamType.REGION);
        }
        DetectAreaFragment<DetectAreaPresenterImpl> fragment = new DetectAreaFragment<DetectAreaPresenterImpl>();
        fragment.setArguments(args);
        return fragment;
    }

    private void stopPresenter(){
        presenter.stop();
    }

    @Override
    protected void setupWindow(View view) {
        // Gives the presenter the inherited playWindow and marks it active.
        presenter.bindWindow(1, 1, playWindow);
        presenter.setActive(true);
    }

    @Override
    protected void onPlayerLayout() {
        // Arguments are loaded first. getDefaultSize() is then queried twice, and its two entries
        // become setSize's two arguments before the grid receives the presenter's areas.
        presenter.loadArguments(getArguments());
        motionAreaView.setSize(presenter.getDefaultSize()[0], presenter.getDefaultSize()[1]);
        motionAreaView.setAreas(presenter.getAreas());
    }

    @Override
    public void onHide() {

    }


    @Override
    public void onPlayAction(int windowIndex, PlayListener.Event event) {
        super.onPlayAction(windowIndex, event);
        // Only refresh events reach the presenter, and they always refresh index 0 whatever
        // windowIndex was reported.
        if (event == PlayListener.Event.refresh){
            presenter.refresh(0);
        }
    }

    @Override
    protected void createPresenter() {
        // Unchecked cast: the concrete presenter is always DetectAreaPresenterImpl, whatever T the
        // caller declared.
        this.presenter = (T) new DetectAreaPresenterImpl<DetectAreaContract.DetectAreaView>(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return  inflater.inflate(R.layout.detect_area_view, container, false);
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        handler2 = new Handler();
        TextView centerTxt = (TextView)view.findViewById(R.id.title_center);
        centerTxt.setText(R.string.remote_region);
        ImageView leftImg = (ImageView)view.findViewById(R.id.title_left_image);
        leftImg.setBackgroundResource(R.drawable.title_btn_back);
        leftImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Areas are read from the grid at the moment of the tap, so the latest edits are
                // included. RESULT_OK is set even if nothing changed, and the transition override
                // follows finish so it applies to this exit.
                byte[][] arrAreas = motionAreaView.getAreas();
                Intent intent = presenter.buildResultIntent(arrAreas);
                DetectAreaFragment.this.getActivity().setResult(Activity.RESULT_OK, intent);
                DetectAreaFragment.this.getActivity().finish();
                DetectAreaFragment.this.getActivity().overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
            }
        });

        vScrollView = (CustomScrollView)view.findViewById(R.id.motion_vScroll);
        hScrollView = (CustomHScrollView)view.findViewById(R.id.motion_hScroll);

        motionWindowParent = (FrameLayout)view.findViewById(R.id.motion_window_parent);
        motionAreaView = (MotionAreaView)view.findViewById(R.id.motion_areaView);
        // The grid receives both scroll views and the play view it is drawn over.
        motionAreaView.setScrollViews(vScrollView, hScrollView);

        motionAreaView.setPlayView(playWindow);

        editButton = (ImageView) view.findViewById(R.id.motion_edit);
        // Edit is shown selected at start, though no setMode call is made here.
        editButton.setSelected(true);
        editButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Edit (0) and delete (1) both lock the scroll views, and only drag (2) unlocks
                // them. Each handler selects its own button and clears the other two.
                motionAreaView.setMode(0);

                deleteButton.setSelected(false);
                editButton.setSelected(true);
                dragButton.setSelected(false);
                vScrollView.setScrollEnable(false);
                hScrollView.setScrollEnable(false);
            }
        });

        deleteButton = (ImageView) view.findViewById(R.id.motion_delete);
        deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                motionAreaView.setMode(1);

                deleteButton.setSelected(true);
                editButton.setSelected(false);
                dragButton.setSelected(false);
                vScrollView.setScrollEnable(false);
                hScrollView.setScrollEnable(false);
            }
        });

        dragButton = (ImageView) view.findViewById(R.id.motion_drag);
        dragButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                motionAreaView.setMode(2);
                deleteButton.setSelected(false);
                editButton.setSelected(false);
                dragButton.setSelected(true);
                vScrollView.setScrollEnable(true);
                hScrollView.setScrollEnable(true);
            }
        });

        screenWidth = getActivity().getWindowManager().getDefaultDisplay()
                .getWidth();
        // Height is four fifths of the display width with integer division; for example, a
        // 1080-pixel width gives 864.
        screenHeight = screenWidth * 4 / 5;

        // All five views get the same width and height so the grid lines up over the video. The
        // differing LayoutParams classes follow each view's container.
        vScrollView.setLayoutParams(new RelativeLayout.LayoutParams(
                screenWidth, screenHeight));
        hScrollView.setLayoutParams(new FrameLayout.LayoutParams(
                screenWidth, screenHeight));

        motionWindowParent.setLayoutParams(new FrameLayout.LayoutParams(
                screenWidth, screenHeight));
        playWindow.setLayoutParams(new FrameLayout.LayoutParams(screenWidth,
                screenHeight));

        motionAreaView.setLayoutParams(new FrameLayout.LayoutParams(
                screenWidth, screenHeight));
    }

    @Override
    protected void releaseResources() {
        presenter.release();
    }

    @Override
    public void onDestroy() {
        // The presenter is stopped before the base class tears the fragment down.
        stopPresenter();
        super.onDestroy();
    }

    @Override
    public void onStart() {
        // The first start does nothing. Later starts follow an onStop that stopped the page, so
        // they post refresh(0), which runs after super.onStart has returned.
        if (firstStart){
            firstStart = false;
        }
        else{
            handler2.post(new Runnable() {
                @Override
                public void run() {
                    presenter.refresh(0);
                }
            });
        }
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Playback is stopped asynchronously once the fragment leaves the screen; the restart
        // refresh in onStart brings it back.
        playWindow.stopCurPageAsync();
    }

    @Override
    public void onWindowSizeChanged(int windowIndex, int left) {
        super.onWindowSizeChanged(windowIndex, left);
    }

    @Override
    public void onDataLoaded(List<Integer> channels, String mode) {
    }
}
