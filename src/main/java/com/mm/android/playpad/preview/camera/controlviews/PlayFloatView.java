/*
 * Floating overlay that holds several option containers for the preview screen; only the split and
 * stream choices are wired here, while the zoom, rotate, colour, net-adapt, favourite and preset
 * containers are only looked up. Picking a split mode or stream type calls the PreviewPresenter
 * and hides the container it sits in. Split picks and taps on a container's own background also
 * dispatch ActionCodes.PREVIEW_FLOATSPLIT through ActionDispatcher. The HD and SD selection state
 * comes from the presenter, so setPresenter must come before any click or updateStreamSelection
 * call.
 */
package com.mm.android.playpad.preview.camera.controlviews;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.mm.android.playmodule.R;
import com.mm.android.playmodule.event.ActionCodes;
import com.mm.android.playmodule.helper.ActionDispatcher;
import com.mm.android.playmodule.constant.StreamType;
import com.mm.android.playmodule.preview.presenter.PreviewPresenter;

public class PlayFloatView extends FrameLayout implements View.OnClickListener {

    private PreviewPresenter presenter;

    private View splitContainer;

    private View streamContainer;

    private View zoomContainer;

    private View rotateContainer;

    private View colorContainer;

    private View netAdaptContainer;

    private View favContainer;

    private View presetContainer;

    private ImageView fourSplitButton;

    private ImageView nineSplitButton;

    private ImageView sixteenSplitButton;

    private View hdButton;

    private View sdButton;

    public PlayFloatView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public PlayFloatView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PlayFloatView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Shared by the HD and SD buttons: it requests the stream change and hides the stream chooser,
     * and unlike the split path it dispatches no action code.
     */
    private void applyMode(int mode) {
        presenter.changeStreamType(mode);
        streamContainer.setVisibility(GONE);
    }

    private void initView(Context context) {
        // Attaching the inflated layout to this view lets the container ids below resolve; every
        // init step looks them up after this.
        LayoutInflater.from(context).inflate(R.layout.play_preview_float_view, this);
        initViews();
    }

    private void initViews() {
        initSplitButtons();
        initStreamButtons();
        initZoomView();
        initRotateView();
        initColorView();
        initNetAdaptView();
        initFavView();
        initPresetView();
    }

    private void initSplitButtons() {
        splitContainer = findViewById(R.id.float_split_container);
        fourSplitButton = (ImageView) splitContainer.findViewById(R.id.livepreview_foursplit_btn);
        // Each split button follows the same three steps: set the mode on the presenter, hide the
        // chooser, then dispatch the float-split action code.
        fourSplitButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.changeSplitMode(ActionDispatcher.SplitMode.four);
                splitContainer.setVisibility(GONE);
                ActionDispatcher.dispatch(ActionCodes.PREVIEW_FLOATSPLIT);
            }
        });
        nineSplitButton = (ImageView) splitContainer.findViewById(R.id.livepreview_ninesplit_btn);
        nineSplitButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.changeSplitMode(ActionDispatcher.SplitMode.nine);
                splitContainer.setVisibility(GONE);
                ActionDispatcher.dispatch(ActionCodes.PREVIEW_FLOATSPLIT);
            }
        });
        sixteenSplitButton = (ImageView) splitContainer.findViewById(R.id.livepreview_sixteensplit_btn);
        sixteenSplitButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.changeSplitMode(ActionDispatcher.SplitMode.sixteen);
                splitContainer.setVisibility(GONE);
                ActionDispatcher.dispatch(ActionCodes.PREVIEW_FLOATSPLIT);
            }
        });
        // Children with their own click listeners consume their taps, so this fires only for
        // touches on the container outside the three buttons, closing it without changing the
        // mode.
        splitContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                splitContainer.setVisibility(GONE);
                ActionDispatcher.dispatch(ActionCodes.PREVIEW_FLOATSPLIT);
            }
        });
    }

    private void initStreamButtons() {
        streamContainer = findViewById(R.id.float_stream_container);
        hdButton = streamContainer.findViewById(R.id.stream_hd);
        sdButton = streamContainer.findViewById(R.id.stream_sd);
        // The edit buttons are kept local; they share this view's onClick and are told apart by
        // id.
        View editHdButton = streamContainer.findViewById(R.id.stream_hd_edit);
        View editSdButton = streamContainer.findViewById(R.id.stream_sd_edit);
        hdButton.setOnClickListener(this);
        sdButton.setOnClickListener(this);
        editHdButton.setOnClickListener(this);
        editSdButton.setOnClickListener(this);
        // Same dismiss behaviour as the split container, dispatching the same PREVIEW_FLOATSPLIT
        // code.
        streamContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                streamContainer.setVisibility(GONE);
                ActionDispatcher.dispatch(ActionCodes.PREVIEW_FLOATSPLIT);
            }
        });
    }

    /**
     * The remaining init methods only store their container; this class attaches no listeners to
     * them.
     */
    private void initZoomView() {
        zoomContainer = findViewById(R.id.float_zoom_container);
    }

    private void initRotateView() {
        rotateContainer = findViewById(R.id.float_rotate_container);
    }

    private void initColorView() {
        colorContainer = findViewById(R.id.float_color_container);
    }

    private void initNetAdaptView() {
        netAdaptContainer = findViewById(R.id.float_netadapt_container);
    }

    private void initFavView() {
        favContainer = findViewById(R.id.float_fav_container);
    }

    private void initPresetView() {
        presetContainer = findViewById(R.id.float_preset_container);
    }

    /**
     * Reads back what the presenter reports rather than what was last clicked, and marks exactly
     * one of the two buttons; any type other than StreamType.SD selects HD.
     */
    public void updateStreamSelection() {
        int curStreamType = presenter.getStreamType();
        if (curStreamType == StreamType.SD) {
            sdButton.setSelected(true);
            hdButton.setSelected(false);
        } else {
            sdButton.setSelected(false);
            hdButton.setSelected(true);
        }
    }

    public void setPresenter(PreviewPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Choosing a stream applies it, which hides the chooser, then refreshes the selection from
        // the presenter.
        if (id == R.id.stream_hd || id == R.id.stream_sd) {
            if (id == R.id.stream_sd) {
                applyMode(StreamType.SD);
            } else {
                applyMode(StreamType.HD);
            }
            updateStreamSelection();
        } else if (id == R.id.stream_hd_edit || id == R.id.stream_sd_edit) {
            if (id == R.id.stream_sd_edit) {
                presenter.editStreamConfig(StreamType.SD);
            } else {
                presenter.editStreamConfig(StreamType.HD);
            }
        }
    }
}
