/*
 * Builds the preview's main bottom toolbar: a horizontally scrolling row of buttons that forward
 * taps to a PreviewPresenter, plus a pull hint at each side. Construction inflates the layout and
 * reads the session's ability string to show or hide the smart-track, PTZ, fisheye, wiper and
 * light-sound buttons. It then connects every button to onClick. setPresenter must be called
 * before any tap or long press, because both use the presenter. The setXxxSelected methods let
 * callers mirror state in button highlights, and the scroll listener updates the pull hints as the
 * row moves.
 */
package com.mm.android.playpad.preview.camera.controlviews;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mm.android.playmodule.R;
import com.mm.android.playmodule.base.BaseView;
import com.mm.android.playmodule.event.ActionCodes;
import com.mm.android.playmodule.helper.ActionDispatcher;
import com.mm.android.playmodule.helper.ToggleType;
import com.mm.android.playmodule.preview.presenter.PreviewPresenter;
import com.mm.android.playmodule.views.scrollview.CustomHorizontalScrollView;
import com.mm.android.direct.commonmodule.utility.CommonUtility;
import com.mm.android.service.AppSession;

public class PlayBottomControlView extends BaseView implements View.OnClickListener {

    private ImageView playBtn;

    private ImageView streamBtn;

    private ImageView soundBtn;

    private ImageView splitBtn;

    private ImageView favoriteBtn;

    private ImageView playbackBtn;

    private ImageView recordBtn;

    private ImageView captureBtn;

    private ImageView talkBtn;

    private ImageView memoryBtn;

    private ImageView ptzBtn;

    private ImageView fisheyeBtn;

    private ImageView controlBtn;

    private ImageView autotrackBtn;

    private ImageView rainbrushBtn;

    private ImageView pirBtn;

    /**
     * Read once from AppSession during initViews, so later session changes do not show or hide
     * buttons.
     */
    private String ability;

    private PreviewPresenter presenter;

    /**
     * Cached scroll limit in pixels, where 0 means it has not been computed yet.
     */
    private int maxScrollX = 0;

    /**
     * Created by the field initializer before initView runs, so it is non-null when it is handed
     * to the scroll view. It is bound to the Looper of the thread that constructs the view.
     */
    Handler handler = new Handler();

    public PlayBottomControlView(Context context) {
        super(context);
        initView(context);
    }

    public PlayBottomControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PlayBottomControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Returns the width of the row inside the scroll view minus half of an 82 dp slot, and caches
     * the result once it is positive. For example, a 1200 px row at 2x density gives 1200 - 164 /
     * 2 = 1118. Before layout the row width is 0, so the result is negative and is recomputed on
     * the next call.
     */
    private int computeScrollLimit(final HorizontalScrollView hs) {
        if (maxScrollX > 0) {
            return maxScrollX;
        }
        maxScrollX = ((LinearLayout) hs.getChildAt(0)).getWidth();
        maxScrollX -= CommonUtility.dipToPx(getContext(), 82.0f) / 2;
        return maxScrollX;
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.play_preview_bottom_control, this);

        initViews();
    }

    private void initViews() {
        ability = AppSession.getInstance().getAbility();
        playBtn = (ImageView) findViewById(R.id.play_btn);
        streamBtn = (ImageView) findViewById(R.id.stream_btn);
        soundBtn = (ImageView) findViewById(R.id.sound_btn);
        splitBtn = (ImageView) findViewById(R.id.split_btn);
        favoriteBtn = (ImageView) findViewById(R.id.favorite_btn);
        playbackBtn = (ImageView) findViewById(R.id.pb_btn);
        recordBtn = (ImageView) findViewById(R.id.record_btn);
        captureBtn = (ImageView) findViewById(R.id.capture_btn);
        talkBtn = (ImageView) findViewById(R.id.talk_btn);
        memoryBtn = (ImageView) findViewById(R.id.memory_btn);
        ptzBtn = (ImageView) findViewById(R.id.ptz_btn);
        fisheyeBtn = (ImageView) findViewById(R.id.fisheye_btn);
        controlBtn = (ImageView) findViewById(R.id.control_btn);

        autotrackBtn = (ImageView) findViewById(R.id.autotrack_btn);
        rainbrushBtn = (ImageView) findViewById(R.id.rainbrush_btn);
        pirBtn = (ImageView) findViewById(R.id.pir_btn);
        // These are plain substring checks, so any ability string containing the token shows the
        // button. Buttons without a check here keep the visibility set in the layout.
        if(ability.contains("SmartTrack")){
            autotrackBtn.setVisibility(VISIBLE);
        } else {
            autotrackBtn.setVisibility(GONE);
        }
        if(ability.contains("PTZ")){
            ptzBtn.setVisibility(VISIBLE);
        } else{
            ptzBtn.setVisibility(GONE);
        }
        if(ability.contains("FishEye")){
            fisheyeBtn.setVisibility(VISIBLE);
        } else {
            fisheyeBtn.setVisibility(GONE);
        }
        if(ability.contains("Wiper")){
            rainbrushBtn.setVisibility(VISIBLE);
        }else {
            rainbrushBtn.setVisibility(GONE);
        }
        if(ability.contains("LightSound")){
            pirBtn.setVisibility(VISIBLE);
        } else {
            pirBtn.setVisibility(GONE);
        }

        playBtn.setOnClickListener(this);
        streamBtn.setOnClickListener(this);
        soundBtn.setOnClickListener(this);
        splitBtn.setOnClickListener(this);
        favoriteBtn.setOnClickListener(this);
        recordBtn.setOnClickListener(this);
        captureBtn.setOnClickListener(this);
        talkBtn.setOnClickListener(this);
        memoryBtn.setOnClickListener(this);
        ptzBtn.setOnClickListener(this);
        fisheyeBtn.setOnClickListener(this);
        controlBtn.setOnClickListener(this);
        autotrackBtn.setOnClickListener(this);
        rainbrushBtn.setOnClickListener(this);
        pirBtn.setOnClickListener(this);
        playbackBtn.setOnClickListener(this);

        // The long press does nothing in the two push play modes. Returning false leaves the long
        // press unconsumed, so Android still delivers the normal click on release and toggleTalk
        // runs as well.
        talkBtn.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (presenter.getPlayMode() != ActionDispatcher.PlayModeConst.common_push
                        && presenter.getPlayMode() != ActionDispatcher.PlayModeConst.alarmbox_push) {
                    ActionDispatcher.dispatch(ActionCodes.TALK_LONG_PRESS);
                }
                return false;
            }

        });


        final CustomHorizontalScrollView scrollView = (CustomHorizontalScrollView) findViewById(R.id.hscroll_layout);

        final ImageView leftPull = (ImageView) findViewById(R.id.leftpull);
        final ImageView rightPull = (ImageView) findViewById(R.id.rightpull);

        scrollView.setSmoothScrollingEnabled(true);
        scrollView.setHandler(handler);
        scrollView.setOnScrollStateChangedListener(new CustomHorizontalScrollView.OnScrollStateChangedListener() {
            @Override
            public void onScrollStateChanged(CustomHorizontalScrollView.ScrollState scorllState) {
                switch (scorllState) {
                    // IDLE and TOUCH_SCROLL share the same update. Every other state leaves the
                    // hints as they are.
                    case IDLE:
                    case TOUCH_SCROLL:
                        Rect outRect = new Rect();
                        // The drawing rect covers the visible area in scrolled coordinates, so its
                        // right edge is scrollX plus the view width.
                        scrollView.getDrawingRect(outRect);
                        int right = outRect.right; // 获取HorizontalScrollView滚动像素距离
                        computeScrollLimit(scrollView);

                        // The left hint is hidden in all three outcomes. Within 50 px of the start
                        // the right hint shows. Once the visible right edge reaches maxScrollX,
                        // the right hint turns INVISIBLE and keeps its space. Otherwise it shows.
                        // For example, scrollX 300 with width 800 gives right 1100, which is below
                        // a limit of 1118, so the hint stays visible.
                        if (scrollView.getScrollX() <= 50) {
                            leftPull.setVisibility(View.GONE);
                            rightPull.setVisibility(View.VISIBLE);
                        } else {
                            if (right >= maxScrollX) {
                                leftPull.setVisibility(View.GONE);
                                rightPull.setVisibility(View.INVISIBLE);
                            } else {
                                leftPull.setVisibility(View.GONE);
                                rightPull.setVisibility(View.VISIBLE);
                            }
                        }
                        break;

                    default:
                        break;
                }
            }
        });
    }

    /**
     * Maps the presenter's split mode to the split icon. Any mode other than four, nine or sixteen
     * leaves the current icon unchanged.
     */
    public void updateSplitIcon() {
        ActionDispatcher.SplitMode splitMode = presenter.getSplitMode();
        switch (splitMode) {
            case four:
                splitBtn.setImageResource(R.drawable.hd_livepreview_window_foursplit_n);
                break;
            case nine:
                splitBtn.setImageResource(R.drawable.livepreview_window_ninesplit_n);
                break;
            case sixteen:
                splitBtn.setImageResource(R.drawable.livepreview_window_sixteensplit_n);
                break;
            default:
                break;
        }
    }

    /**
     * When the presenter already has preview channels, the memory button is un-highlighted.
     * Otherwise the memory button's state is left as it is.
     */
    public void setPresenter(PreviewPresenter presenter) {
        this.presenter = presenter;
        if(this.presenter.hasPreviewChannels()){
            setMemorySelected(false);
        }
    }

    public void setPtzSelected(boolean selected) {
        ptzBtn.setSelected(selected);
    }

    /**
     * Disables the play, split, favorite, playback and memory buttons and dims them to half
     * opacity. All other buttons stay active.
     */
    public void disableButtons() {
        playBtn.setEnabled(false);
        playBtn.setAlpha(0.5f);
        splitBtn.setEnabled(false);
        splitBtn.setAlpha(0.5f);
        favoriteBtn.setEnabled(false);
        favoriteBtn.setAlpha(0.5f);
        playbackBtn.setEnabled(false);
        playbackBtn.setAlpha(0.5f);
        memoryBtn.setEnabled(false);
        memoryBtn.setAlpha(0.5f);
    }

    public void setPlaySelected(boolean selected) {
        playBtn.setSelected(selected);
    }

    public void setSoundSelected(boolean selected) {
        soundBtn.setSelected(selected);
    }

    public void setTalkSelected(boolean selected) {
        talkBtn.setSelected(selected);
    }

    public void setRecordSelected(boolean selected) {
        recordBtn.setSelected(selected);
    }

    public void setMemorySelected(boolean selected) {
        memoryBtn.setSelected(selected);
    }

    public void setFisheyeSelected(boolean selected) {
        fisheyeBtn.setSelected(selected);
    }

    public View getStreamBtn() {
        return streamBtn;
    }

    /**
     * Fills a new two-element array with the stream button's on-screen x and y. The values only
     * hold once the button has been laid out.
     */
    public int[] getStreamBtnLoction() {
        int[] location = new int[2];
        streamBtn.getLocationOnScreen(location);
        return location;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.play_btn) {
            presenter.togglePlay();
        } else if (id == R.id.stream_btn) {
            ActionDispatcher.dispatch(ActionCodes.SHOW_STREAM_VIEW);
        } else if (id == R.id.sound_btn) {
            // Toggles sound and then reads the state back, so the highlight follows the presenter
            // instead of flipping locally.
            presenter.toggleSound(ToggleType.TOGGLE);
            setSoundSelected(presenter.isSoundOn());
        } else if (id == R.id.split_btn) {
            // Passes the current split mode index to onPageSelected, then refreshes the icon from
            // the split mode the presenter holds after that call.
            presenter.onPageSelected(presenter.getSplitModeIndex());
            updateSplitIcon();
        } else if (id == R.id.favorite_btn) {
            presenter.onFavoriteClick();
        } else if (id == R.id.pb_btn) {
            presenter.togglePlayback();
        } else if (R.id.record_btn == id) {
            presenter.toggleRecord(ToggleType.TOGGLE);
        } else if (R.id.capture_btn == id) {
            presenter.toggleCapture(ToggleType.TOGGLE);
        } else if (R.id.talk_btn == id) {
            presenter.toggleTalk();
        } else if (R.id.memory_btn == id) {
            presenter.loadPreviewList();
        } else if (R.id.ptz_btn == id) {
            presenter.togglePtz();
        } else if (R.id.fisheye_btn == id) {
            // The flag is true when the lens is not in fisheye mode at the time of the tap, so it
            // names the opposite of the present state.
            presenter.setFisheye(ToggleType.TOGGLE, presenter.getLensMode() != ActionDispatcher.LensMode.fisheye);
        } else if (R.id.control_btn == id) {
            presenter.showControl();
        } else if (R.id.autotrack_btn == id){
            presenter.toggleAutotrack();
        } else if (R.id.rainbrush_btn == id){
            presenter.toggleRainbrush();
        } else if(R.id.pir_btn == id){
            presenter.togglePir();
        }
    }
}
