/*
 * Lets the user switch between SD and HD streams and open a stream settings panel; PopupManager
 * uses it on tablets. setup must run before onInit, because onInit reads the presenter to pick the
 * initial highlight. Two selections are kept apart: the presenter's stream type is what is
 * playing, while the resolution field is a local choice made through the text tabs. That local
 * choice is applied only when setStreamConfigVisible(false) runs. The SD and HD images change the
 * playing stream directly and dismiss the popup, and the config image builds a StreamSettingPanel
 * through the presenter.
 */
package com.mm.android.playmodule.views.popup;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.playmodule.R;
import com.mm.android.playmodule.constant.StreamType;
import com.mm.android.playmodule.preview.presenter.PreviewPresenter;
import com.mm.android.playmodule.views.StreamSettingPanel;
import com.mm.android.playmodule.views.wheel.WheelView;
import com.mm.android.service.AppSession;
import com.mm.data.DeviceInfo;

public class StreamPopup extends BasePopup implements View.OnClickListener {
    PreviewPresenter playbackController;

    ImageView sdImage;
    ImageView hdImage;
    ImageView configImage;
    View rootView;

    TextView sdText;
    TextView hdText;

    View streamConfigView;

    int selectedColor;
    int normalColor;
    int resolution;
    StreamSettingPanel settingPanel;
    DeviceInfo streamConfig;
    int channel;

    /**
     * Overwrites the local resolution with the playing stream, discarding any choice made on the
     * text tabs, then gives the matching label the selected color.
     */
    public void updateTextColors() {
        resolution = playbackController.getStreamType();
        // Any value other than StreamType.SD is colored as HD.
        if (resolution == StreamType.SD) {
            sdText.setTextColor(selectedColor);
            hdText.setTextColor(normalColor);
        } else {
            sdText.setTextColor(normalColor);
            hdText.setTextColor(selectedColor);
        }
    }

    enum StreamOption {
        hd, sd, config
    }

    protected StreamPopup(View contentView, int width, int height) {
        super(contentView, width, height);
    }

    @Override
    public void onInit(Activity mContext) {
        View rootView = getContentView();

        // A tap on the root view dismisses the popup; the option controls below get their own
        // listener, onClick.
        this.rootView = rootView.findViewById(R.id.root);
        this.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        sdImage = (ImageView) rootView.findViewById(R.id.sd_img);
        hdImage = (ImageView) rootView.findViewById(R.id.hd_img);
        configImage = (ImageView) rootView.findViewById(R.id.config_img);
        streamConfigView = rootView.findViewById(R.id.stream_config);
        sdText = (TextView) rootView.findViewById(R.id.sd_txt);
        hdText = (TextView) rootView.findViewById(R.id.hd_txt);
        sdText.setOnClickListener(this);
        hdText.setOnClickListener(this);
        WheelView resolutionWheel = (WheelView) rootView.findViewById(R.id.wheel_resolution);
        WheelView frameRateWheel = (WheelView) rootView.findViewById(R.id.wheel_fream_rate);
        WheelView bitRateWheel = (WheelView) rootView.findViewById(R.id.wheel_bit_rate);

        // Each wheel shows five rows, and the selected value is painted in the selection color
        // loaded just below.
        resolutionWheel.setVisibleItems(5);
        frameRateWheel.setVisibleItems(5);
        bitRateWheel.setVisibleItems(5);

        int selectBlueColor = mContext.getResources().getColor(R.color.common_blue_bg);
        resolutionWheel.setValuePaintColor(selectBlueColor);
        frameRateWheel.setValuePaintColor(selectBlueColor);
        bitRateWheel.setValuePaintColor(selectBlueColor);

        resolutionWheel.setItemPaintColor(R.color.text_normal_color);
        frameRateWheel.setItemPaintColor(R.color.text_normal_color);
        bitRateWheel.setItemPaintColor(R.color.text_normal_color);

        sdImage.setOnClickListener(this);
        hdImage.setOnClickListener(this);
        configImage.setOnClickListener(this);

        // Loaded here because updateTextColors and the text-tab clicks read them; both stay 0
        // until onInit runs.
        selectedColor = mContext.getResources().getColor(R.color.common_blue_bg);
        normalColor = mContext.getResources().getColor(R.color.text_normal_color);

        // The initial highlight follows the playing stream, not the selectedStreamType passed to
        // setup, which this line overwrites.
        resolution = playbackController.getStreamType();
        highlightOption(resolution == StreamType.SD ? StreamOption.sd : StreamOption.hd);
    }

    public void setup(DeviceInfo streamConfig, int channel, int selectedStreamType, PreviewPresenter presenter) {
        this.streamConfig = streamConfig;
        this.channel = channel;
        this.resolution = selectedStreamType;
        this.playbackController = presenter;
    }

    /**
     * Clears all three images first, so exactly one option stays selected afterwards.
     */
    public void highlightOption(StreamOption option) {
        hdImage.setSelected(false);
        sdImage.setSelected(false);
        configImage.setSelected(false);

        switch (option) {
            case hd:
                hdImage.setSelected(true);
                break;
            case sd:
                sdImage.setSelected(true);
                break;
            case config:
                configImage.setSelected(true);
                break;
        }
    }

    /**
     * Hiding the config view commits the local choice: the highlight returns to SD or HD and, if
     * it differs, the presenter switches stream. Example: HD is playing and the SD tab was tapped,
     * so resolution is SD and hiding calls setStreamType(SD). Showing the view changes nothing
     * else.
     */
    public void setStreamConfigVisible(boolean isVisible) {
        streamConfigView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        if (!isVisible) {
            highlightOption(resolution == StreamType.SD ? StreamOption.sd : StreamOption.hd);

            if (resolution != playbackController.getStreamType()) {
                playbackController.setStreamType(resolution);
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.sd_img) {
            // Compares the playing stream, not the local selection from the text tabs. Tapping
            // the already playing stream leaves the popup open.
            if (playbackController.getStreamType() != StreamType.SD) {
                playbackController.setStreamType(StreamType.SD);
                dismiss();
            }
        } else if (id == R.id.hd_img) {
            // Same rule for HD: this does nothing while HD is already playing.
            if (playbackController.getStreamType() != StreamType.HD) {
                playbackController.setStreamType(StreamType.HD);
                dismiss();
            }
        } else if (id == R.id.config_img) {
            // An already selected config image is ignored, so a second tap builds no new panel.
            if (!view.isSelected()) {
                highlightOption(StreamOption.config);

                // Resets resolution to the playing stream before it is passed to the panel below.
                updateTextColors();

                // The panel is built from the current session data and the device info and channel
                // from setup, and it is kept so the text tabs can reach it.
                settingPanel = playbackController.createStreamSettingPanel(
                        AppSession.getCurrentSession().getSessionData(), streamConfig, channel, resolution, getContentView());
            }
        } else if (id == R.id.sd_txt) {
            // The text tabs change only the local resolution and the label colors, never the
            // playing stream; they also set the panel's config visibility when a panel has been
            // built.
            if (resolution != StreamType.SD) {
                resolution = StreamType.SD;
                sdText.setTextColor(selectedColor);
                hdText.setTextColor(normalColor);
                if (settingPanel != null) {
                    settingPanel.setStreamConfigVisible(false);
                }
            }
        } else if (id == R.id.hd_txt) {
            if (resolution != StreamType.HD) {
                resolution = StreamType.HD;
                sdText.setTextColor(normalColor);
                hdText.setTextColor(selectedColor);
                if (settingPanel != null) {
                    settingPanel.setStreamConfigVisible(true);
                }
            }
        }
    }
}
