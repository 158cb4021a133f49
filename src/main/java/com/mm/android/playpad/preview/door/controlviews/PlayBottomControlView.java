/*
 * Bottom control bar for the door preview: it inflates its layout, wires eight image buttons to
 * one click handler and forwards each press to a PreviewListener. It switches between a common
 * button row and a call row. setMode shows one container, hides the other and broadcasts the
 * change through ActionDispatcher. The enable and select setters let the caller show play, talk,
 * record and mute state on the buttons.
 */
package com.mm.android.playpad.preview.door.controlviews;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.mm.android.playmodule.R;
import com.mm.android.playmodule.event.ActionCodes;
import com.mm.android.playmodule.base.BaseView;
import com.mm.android.playmodule.constant.StreamType;
import com.mm.android.playmodule.helper.ActionDispatcher;
import com.mm.android.playmodule.event.PlayTarget;
import com.mm.android.playmodule.preview.presenter.PreviewListener;

public class PlayBottomControlView extends BaseView implements View.OnClickListener {


    /**
     * Picks which container is visible: common shows the normal buttons, call shows the answer and
     * hang-up buttons.
     */
    public enum PlayMode {
        common,
        call
    }

    private View callContainer, commonContainer;

    private ImageView lockButton, talkButton, muteButton,recordButton, captureButton,streamButton,
            callAnswerButton, callHangupButton;


    private PreviewListener listener;

    /**
     * Starts null, so the first setMode call always differs from it and applies both the layout
     * and the dispatch.
     */
    PlayMode mode;

    public PlayBottomControlView(Context context) {
        super(context);
        init(context);
    }

    public PlayBottomControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PlayBottomControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Runs right after init inflates the layout. Each findViewById assumes
     * play_door_bottom_control holds that id, otherwise the following setOnClickListener call
     * throws NullPointerException.
     */
    private void initViews() {
        lockButton = (ImageView) findViewById(R.id.lock_btn);
        talkButton = (ImageView) findViewById(R.id.talk_btn);
        muteButton = (ImageView) findViewById(R.id.mute_btn);
        streamButton = (ImageView) findViewById(R.id.stream_btn);
        recordButton = (ImageView) findViewById(R.id.record_btn);
        captureButton = (ImageView) findViewById(R.id.capture_btn);
        callAnswerButton = (ImageView) findViewById(R.id.call_answer_btn);
        callHangupButton = (ImageView) findViewById(R.id.call_hungup_btn);

        lockButton.setOnClickListener(this);
        talkButton.setOnClickListener(this);
        muteButton.setOnClickListener(this);
        streamButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        captureButton.setOnClickListener(this);
        callAnswerButton.setOnClickListener(this);
        callHangupButton.setOnClickListener(this);

        // Mute starts disabled, dimmed to half alpha and unselected until setMuteEnabled(true) or
        // setButtonsEnabled(true) runs.
        setMuteEnabled(false);

        callContainer = findViewById(R.id.call_container);
        commonContainer = findViewById(R.id.common_container);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.play_door_bottom_control, this);
        initViews();

    }

    public void setListener(PreviewListener listener) {
        this.listener = listener;
    }

    public void setTalkSelected(boolean selected) {
        talkButton.setSelected(selected);
    }

    public void setMuteEnabled(boolean enabled) {
        muteButton.setEnabled(enabled);
        // Disabled buttons are drawn at 0.5 alpha, the same dimming used by setPlayEnabled and
        // setButtonsEnabled.
        float alpha = enabled?1f:0.5f;
        muteButton.setAlpha(alpha);
        // Clearing the selection means a disabled mute button never appears active.
        if(!enabled) {
            muteButton.setSelected(false);
        }
    }

    public void setRecordSelected(boolean selected) {
        recordButton.setSelected(selected);
    }

    @Override
    public void onClick(View v) {
        // Every branch calls listener without a null check, so setListener must run before the
        // first click reaches this handler.
        int id = v.getId();
        if(id == R.id.lock_btn) {
            listener.onLockClicked();
        } else if(R.id.talk_btn == id) {
            listener.onTalkClicked();
        } else if(R.id.call_answer_btn == id) {
            listener.onCallAnswerClicked();
        }else if(id == R.id.mute_btn) {

            listener.onMuteClicked();
        } else if(id == R.id.stream_btn) {
            // When the listener refuses the switch, the press does nothing at all.
            if(listener.canSwitchStream()) {
                // toggle between the SD and HD stream and show the icon of the new one
                int mode = listener.getStreamType();
                // Any value other than SD is treated as the HD case and flips to SD.
                if(mode == StreamType.SD) {
                    mode = StreamType.HD;
                    streamButton.setImageResource(R.drawable.hd_vto_livepreview_body_clear_n);
                } else {
                    mode =  StreamType.SD;
                    streamButton.setImageResource(R.drawable.hd_vto_livepreview_body_smooth_n);
                }
                // The icon has already changed by the time the listener receives the new type.
                listener.setStreamType(mode);
            }
        } else if(R.id.record_btn == id) {
            listener.onRecordClicked(PlayTarget.DEFAULT);
        } else if(R.id.capture_btn == id) {
            listener.onCaptureClicked(PlayTarget.DEFAULT);
        } else if(R.id.call_hungup_btn == id) {
            // The bar returns to the common row first, so the MODE_CHANGED dispatch happens before
            // the listener hears of the hang-up.
            setMode(PlayMode.common);
            listener.onCallHangupClicked();
        }
    }

    public void setMode(PlayMode mode) {
        // The flag sent under bool_param is true for common and false for call.
        boolean showTitleBar = true;
        // A repeated call with the current mode changes nothing and dispatches nothing.
        if(mode != this.mode) {
            this.mode = mode;
            switch (this.mode) {
                case  call:
                    callContainer.setVisibility(View.VISIBLE);
                    commonContainer.setVisibility(View.GONE);
                    showTitleBar = false;
                    break;
                case common:
                    commonContainer.setVisibility(View.VISIBLE);
                    callContainer.setVisibility(View.GONE);
                    break;
            }
            Bundle bundle = new Bundle();
            bundle.putBoolean("bool_param", showTitleBar);
            ActionDispatcher.dispatch(ActionCodes.MODE_CHANGED, bundle);
        }
    }

    /** The talk, record, capture and stream buttons work only while the door plays. */
    public void setPlayEnabled(boolean enabled) {
        // Lock and mute are left as they are here; setButtonsEnabled handles them.
        for (ImageView button : new ImageView[]{talkButton, recordButton, captureButton, streamButton}) {
            button.setEnabled(enabled);
            button.setAlpha(enabled ? 1f : 0.5f);
        }
    }

    /** The lock and mute buttons work only while the door plays. */
    public void setButtonsEnabled(boolean enabled) {
        lockButton.setEnabled(enabled);
        lockButton.setAlpha(enabled ? 1f : 0.5f);
        // Disabling also clears the mute selection through setMuteEnabled.
        setMuteEnabled(enabled);
    }

    public void setMuteBtnSelected(boolean selected) {
        muteButton.setSelected(selected);
    }
}
