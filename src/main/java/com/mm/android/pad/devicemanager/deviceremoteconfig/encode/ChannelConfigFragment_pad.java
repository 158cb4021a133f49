/*
 * Lets the user view and edit one device channel's video encoding: channel name, main or sub
 * stream, encode mode, resolution, frame rate, bit-rate control, quality, bit rate, and video and
 * audio switches. Encode info and ability come from the shared EncodeConfigManager singleton and
 * are drawn into the widgets by showChannelConfig. Channel and option choices go out as posted
 * ActionEvents and come back through onMessageEvent, keyed by an action flag or a numeric event
 * id. Mode, resolution, frame-rate and channel changes ask the manager to reload and answer
 * through onEncodeConfigLoaded, while the other edits are pushed straight into the manager's copy.
 * Save validates the bit rate and name, then reports through onSaveConfigResult; a null encodeInfo
 * means no config is loaded and turns most actions into no-ops.
 */
package com.mm.android.pad.devicemanager.deviceremoteconfig.encode;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.company.NetSDK.CFG_ENCODE_INFO;
import com.company.NetSDK.CFG_VIDEOENC_OPT;
import com.mm.android.direct.cctv.remoteconfig.encode.EncodeConfigManager;
import com.mm.android.direct.commonmodule.event.ActionEvent;
import com.mm.android.direct.commonmodule.event.CommonSpinnerEvent;
import com.mm.android.direct.commonmodule.utility.CommonUtility;
import com.mm.android.direct.commonmodule.utility.ErrorMessages;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.mobilecommon.eventbus.event.BaseEvent;
import com.mm.android.mobilecommon.mvp.BaseMvpFragment;
import com.mm.android.mobilecommon.widget.ClearPasswordEditText;
import com.mm.buss.remote.encode.EncodeNames;
import com.mm.buss.remote.encode.ResolutionUtil;
import com.mm.model.ChannelEncodeOptions;
import com.mm.model.EncodeAbility;
import com.mm.model.EncodeStreamAbility;
import com.mm.data.ChannelManager;
import com.mm.data.DeviceInfo;
import com.mm.data.DeviceManager;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Registered with EncodeConfigManager in onResume, so reloads and save results arrive through the
 * callback methods below.
 */
public class ChannelConfigFragment_pad extends BaseMvpFragment implements View.OnClickListener, EncodeConfigManager.EncodeConfigCallback {

    /**
     * Looked up in onCreate from the "deviceId" argument, which defaults to -1 when absent.
     */
    private DeviceInfo device;
    /**
     * Channel names indexed by channelIndex; refreshChannelTitles replaces it, and switchStream
     * writes the edited name back into it.
     */
    private List<String> channelNameList;
    /**
     * Zero-based index of the channel being edited, used for both display and manager calls.
     */
    private int channelIndex = 0;

    /**
     * Display titles, one per entry of channelNameList and in the same order.
     */
    private List<String> channelTitles = new ArrayList<String>();
    /**
     * True while the main stream is shown and edited, false for the sub (extra) stream;
     * showChannelConfig keeps it in step with the selected tab.
     */
    private boolean mainStream = false;

    //Encode
    private CFG_ENCODE_INFO encodeInfo;
    /**
     * Per-stream limits; only element 0 of each stream array is ever read.
     */
    private EncodeAbility encodeAbility;

    //widge
    private ClearPasswordEditText channelNameText;
    private TextView channelText;
    private TextView mainTab;
    private TextView subTab;

    private View encodeModeLabel;
    private TextView encodeModeText;
    private List<String> encodeModeOptions = new ArrayList<String>();
    /**
     * Each index field below is the position of the current value in its options list, sent to the
     * spinner as the preselected item.
     */
    private int encodeModeIndex;

    private ImageView videoEnableButton;
    private ImageView audioEnableButton;

    private View resolutionLabel;
    private TextView resolutionText;
    private List<String> resolutionOptions = new ArrayList<String>();
    private int resolutionIndex;

    private View frameRateLabel;
    private TextView frameRateText;
    /**
     * Holds every frame rate from 1 up to the stream's maximum, so position k stands for k+1 fps.
     */
    private List<Integer> frameRateOptions = new ArrayList<Integer>();
    private int frameRateIndex;

    private View bitRateControlLabel;
    private TextView bitRateControlText;
    /**
     * Filled from a string array resource; for MJPEG it shrinks to that array's first entry only.
     */
    private List<String> bitRateControlOptions = new ArrayList<String>();
    private int bitRateControlIndex;

    private View qualityLabel;
    private TextView qualityText;
    private List<String> qualityOptions = new ArrayList<String>();
    private int qualityIndex;

    private View bitRateLabel;
    private ClearPasswordEditText bitRateText;

    private View channelLabel;
    private View videoEnableLabel;
    private View rootView;

    /**
     * Set when a save starts and cleared in onSaveConfigResult, so repeated taps on save send one
     * request.
     */
    private boolean saving = false;

    private void refreshChannelTitles() {
        // Re-reads names from ChannelManager so titles reflect names saved there, not just the
        // fragment's copy.
        channelNameList = ChannelManager.getInstance().getChannelNames(device.getDeviceId());
        channelTitles.clear();
        for (int i=0; i<channelNameList.size(); i++ ) {
            // Locale.US keeps the digits ASCII; index 0 becomes " 01" and index 11 becomes " 12".
            String number = String.format(Locale.US, " %02d", i+1);
            channelTitles.add(i, getString(R.string.remote_chn_num) + number);
        }
    }

    @Override
    public void onMessageEvent(BaseEvent event) {
        super.onMessageEvent(event);

        // Answers from the channel chooser arrive as ActionEvent; answers from the option spinner
        // arrive as CommonSpinnerEvent.
        if (event instanceof ActionEvent) {
            if ("channel_choose_aciton".equals(event.getAction())) {
                Bundle bundle = ((ActionEvent) event).getBundle();
                // The flag set in chooseChannel is echoed back here, so only this page's channel
                // requests are acted on.
                if ("channel_config_choose_channel_flag".equals(bundle.getString("action_flag"))) {
                    // The dialog stays up until onEncodeConfigLoaded dismisses it after the
                    // manager reloads the new channel.
                    showProgressDialog(R.string.common_msg_get_cfg, false);

                    // Title and name are shown before the reload so the header switches at once,
                    // even if loading then fails.
                    channelIndex = bundle.getInt("channelNum", 0);
                    refreshChannelTitles();
                    channelText.setText(channelTitles.get(channelIndex));
                    channelNameText.setText(channelNameList.get(channelIndex));

                    EncodeConfigManager.getInstance().selectChannel(device, channelIndex);
                }
            }
        } else if (event instanceof CommonSpinnerEvent) {
            Bundle bundle = ((CommonSpinnerEvent) event).getBundle();

            int eventId = bundle.getInt("eventId", 0);

            ArrayList<Integer> itemIdList = bundle.getIntegerArrayList("item_selected_ids");

            // The spinner is opened with a single preselected id, so only the first selected id is
            // read.
            int id = itemIdList.get(0);

            // Event ids match the ones chosen in showOptionDialog; 108 is the encode mode list.
            switch (eventId) {
                case 108:
                    loadChannelConfig(id);
                    break;
                case 110:
                    setResolution(id);
                    break;
                case 112:
                    setFrameRate(id);
                    break;
                case 114:
                    setBitRateControl(id);
                    break;
                case 116:
                    setQuality(id);
                    break;

                default :
                    break;
            }
        }
    }

    /**
     * Bit-rate control is changed only in the manager's local copy for the current stream; nothing
     * is sent to the device until save.
     */
    private void setBitRateControl(int id) {
        bitRateControlIndex = id;

        EncodeConfigManager.getInstance().setBitRateControl(mainStream, id);

        bitRateControlText.setText(bitRateControlOptions.get(id));

        // Index 0 of the bit-rate control list hides the quality row; any other index shows it.
        if (id == 0) {
            setBitRateVisible(false);
        } else {
            setBitRateVisible(true);
        }
    }

    /**
     * Shows or hides only the quality row; the bit-rate row is not touched here.
     */
    private void setBitRateVisible(boolean show) {
        if (!show) {
            qualityLabel.setVisibility(View.GONE);
        } else {
            qualityLabel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The 0-based list position is passed as is; showChannelConfig turns the device's 1-based
     * quality into this position by subtracting one.
     */
    private void setQuality(int id) {
        qualityIndex = id;

        EncodeConfigManager.getInstance().setQuality(mainStream, id);
        qualityText.setText(qualityOptions.get(id));
    }

    /**
     * Unlike quality, a frame-rate change goes through the manager with device and channel and
     * waits under a progress dialog for the reload callback.
     */
    private void setFrameRate(int id) {
        showProgressDialog(R.string.common_msg_get_cfg, false);

        // Converts the list position to the rate itself, e.g. position 24 gives 25 fps.
        int frameRate = frameRateOptions.get(id);

        EncodeConfigManager.getInstance().setFrameRate(device, channelIndex, mainStream, frameRate);
    }

    /**
     * Sends the resolution name taken from the stream ability's list, not a width and height.
     */
    private void setResolution(int id) {
        showProgressDialog(R.string.common_msg_get_cfg, false);

        String resolution = resolutionOptions.get(id);

        EncodeConfigManager.getInstance().setResolution(device, channelIndex, mainStream, resolution);
    }

    private void loadChannelConfig(int id) {
        showProgressDialog(R.string.common_msg_get_cfg, false);
        // Despite the method name, this changes the encode mode of the current stream, then waits
        // for the reload like the other device-side changes.
        String encodeMode = encodeModeOptions.get(id);

        EncodeConfigManager.getInstance().setEncodeMode(device, channelIndex, mainStream, encodeMode);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.title_left_image:
                exitPage();
                break;
            // Guards run in order: no save in flight, a config is loaded, the bit rate is valid,
            // the name is valid.
            case R.id.title_right_image:
                if (saving) {
                    return;
                }

                if (encodeInfo == null) {
                    return;
                }

                // The bit-rate check also writes the typed value into the manager, so it has to
                // pass before saveChannelConfig sends encodeInfo.
                if (!checkBitRateInput(mainStream)) {
                    return;
                }

                if (!checkChannelName()) {
                    return;
                }

                saving = true;

                showProgressDialog(R.string.common_msg_save_cfg, false);

                // The trimmed name is sent, and the same trimmed text is stored in ChannelManager
                // on success.
                EncodeConfigManager.getInstance().saveChannelConfig(device, channelIndex, channelNameText.getText().toString().trim(), encodeInfo);

                break;
            case R.id.channel_lable:
                chooseChannel();
                break;
            // Both tabs call switchStream, which flips the stream rather than picking one, so
            // either tab moves to the other stream.
            case R.id.tab_main:
                switchStream();
                break;
            case R.id.tab_sub:
                switchStream();
                break;

            case R.id.encode_mode_lable:
            case R.id.resolution_lable:
            case R.id.framerate_lable:
            case R.id.bitrate_control_lable:
            case R.id.quality_lable:
                showOptionDialog(id);
                break;

            case R.id.video_enable_btn:
                toggleVideo();
                break;
            case R.id.audio_enable_btn:
                toggleAudio();
                break;
        }
    }

    /**
     * Ignored while no config is loaded; otherwise flips the button and stores the new flag for
     * the current stream only.
     */
    private void toggleAudio() {
        if (encodeInfo != null) {
            boolean checked = !audioEnableButton.isSelected();

            audioEnableButton.setSelected(checked);

            EncodeConfigManager.getInstance().setAudioEnable(mainStream, checked);
        }
    }

    /**
     * Builds a spinner request: option titles, the current position as the preselected id, and an
     * eventId that comes back in the CommonSpinnerEvent.
     */
    private void showOptionDialog(int id) {
        if (encodeInfo == null) {
            return;
        }

        List<String> optionNames = new ArrayList<String>();
        List<Integer> optionIds = new ArrayList<Integer>();

        int eventId = 0;

        switch (id) {
            case R.id.encode_mode_lable:
                optionIds.add(encodeModeIndex);
                optionNames.addAll(encodeModeOptions);

                eventId = 108;
                break;
            case R.id.resolution_lable:
                optionIds.add(resolutionIndex);
                optionNames.addAll(resolutionOptions);

                eventId = 110;
                break;
            case R.id.framerate_lable:
                // Frame rates are kept as numbers, so they are turned into strings only for
                // display in the spinner.
                optionIds.add(frameRateIndex);

                List<String> frameRateNumList = new ArrayList<String>();
                for (Integer frameRate : frameRateOptions) {
                    frameRateNumList.add(String.valueOf(frameRate));
                }

                optionNames.addAll(frameRateNumList);

                eventId = 112;
                break;
            case R.id.bitrate_control_lable:
                optionIds.add(bitRateControlIndex);
                optionNames.addAll(bitRateControlOptions);

                eventId = 114;
                break;
            case R.id.quality_lable:
                optionIds.add(qualityIndex);
                optionNames.addAll(qualityOptions);

                eventId = 116;
                break;
        }

        Bundle bundle = new Bundle();
        // The casts hold because both lists are created as ArrayList just above.
        bundle.putStringArrayList("item_titles", (ArrayList<String>) optionNames);
        bundle.putIntegerArrayList("item_selected_ids", (ArrayList<Integer>) optionIds);
        bundle.putInt("eventId", eventId);
        // This flag key routes the posted event to the common spinner page.
        bundle.putString("device_manager_3page_flag_key", "device_manager_teleconfig_commonspinner_fragment_flag");

        ActionEvent event = new ActionEvent("device_manager_3page_action", bundle);
        event.post();
    }

    /**
     * Audio depends on video: turning video off also unselects and disables the audio button, and
     * turning it back on re-enables the button without selecting it.
     */
    private void toggleVideo() {
        if (encodeInfo != null) {
            boolean checked = !videoEnableButton.isSelected();

            videoEnableButton.setSelected(checked);

            if (!checked) {
                audioEnableButton.setSelected(false);
                audioEnableButton.setEnabled(false);
            } else {
                audioEnableButton.setEnabled(true);
            }

            // Only the video flag is sent to the manager from here.
            EncodeConfigManager.getInstance().setVideoEnable(mainStream, checked);
        }
    }

    /**
     * Asks the channel-choose page to open with every channel title listed and the current channel
     * preselected.
     */
    private void chooseChannel() {
        String[] channelNums = new String[channelTitles.size()];
        channelTitles.toArray(channelNums);

        int[] chooseIds = new int[1];

        chooseIds[0] = channelIndex;

        Bundle bundle = new Bundle();
        bundle.putInt("type", 100);
        bundle.putStringArray("channelNames", channelNums);
        bundle.putIntArray("usefulChannel", chooseIds);
        // Echoed back in the answer and checked in onMessageEvent.
        bundle.putString("action_flag", "channel_config_choose_channel_flag");
        bundle.putString("device_manager_3page_flag_key", "device_manager_teleconfig_channelchoose_fragment_flag");

        ActionEvent event = new ActionEvent("device_manager_3page_action", bundle);
        event.post();
    }

    /**
     * Does nothing until a config is loaded.
     */
    private void switchStream() {
        if (encodeInfo == null) {
            return;
        }

        // The typed name is kept in the list first, because showChannelConfig rewrites the name
        // field from channelNameList.
        channelNameList.set(channelIndex, channelNameText.getText().toString().trim());
        // The bit rate of the stream being left is checked and committed first; an invalid value
        // keeps the user on the current stream.
        if (checkBitRateInput(mainStream)) {
            mainStream = !mainStream;
            showChannelConfig(mainStream, channelIndex);
        }
    }

    /**
     * Callers pass the field's own value, so the ability read through the parameter and the stream
     * written through this.mainStream agree.
     */
    private boolean checkBitRateInput(Boolean mainStream){

        // Runs before the null guard, so an empty field shows the toast even when no config is
        // loaded.
        if ((bitRateText.getText().toString() == null)
                || (bitRateText.getText().toString().trim().length() <= 0)) {
            showToast(getString(R.string.remote_chn_bit_rate_not_null), 0);
            bitRateText.requestFocus();
            return false;
        }

        if (encodeAbility == null || encodeInfo == null) {
            return false;
        }

        EncodeStreamAbility ability;
        if (mainStream) {
            ability = encodeAbility.mainStreamAbilities[0];
        } else {
            ability = encodeAbility.extraStreamAbilities[0];
        }

        // When the bit-rate row is hidden the check passes without writing any bit rate to the
        // manager.
        if (bitRateLabel.getVisibility() == View.GONE) {
            return true;
        }

        try {
            // Non-numeric or too large input throws here and ends in the generic error toast
            // below.
            int bitRate = Integer
                    .valueOf(bitRateText.getText().toString().trim());
            int bitRateMin = ability.minBitRate;
            int bitRateMax = ability.maxBitRate;

            String strBitRate = getString(R.string.remote_chn_bit_rate_range) + " "
                    + bitRateMin + "~"
                    + bitRateMax;

            // Bounds are inclusive; with a range of 32~4096, typing 8000 shows the range toast and
            // 4096 is accepted.
            if (bitRate > bitRateMax || bitRate < bitRateMin) {
                showToast(strBitRate, 0);
                bitRateText.requestFocus();
                return false;
            }

            // Only a valid value reaches the manager, for the stream currently shown.
            EncodeConfigManager.getInstance().setBitRate(this.mainStream, bitRate);

            return true;
        } catch (Exception e) {
            showToast(ErrorMessages.getErrorMessage(20001, getActivity()), 0);
            bitRateText.requestFocus();
            return false;
        }

    }


    // Shows the current channel's config; the index argument is not used, the selected channel is.
    private void showChannelConfig(boolean isMainStream, int channelIndex) {
        // With no config loaded the widgets are reset instead through clearConfig.
        if (encodeInfo != null) {
            CFG_VIDEOENC_OPT encodeConfig;
            EncodeStreamAbility encodeStreamAbility;

            channelText.setText(channelTitles.get(this.channelIndex));
            channelNameText.setText(channelNameList.get(this.channelIndex));

            // The main stream hides the video-enable row and the sub stream shows it; the field
            // mainStream is also set so it matches the selected tab.
            if (isMainStream) {

                videoEnableLabel.setVisibility(View.GONE);
                encodeConfig = encodeInfo.stuMainStream[0];
                encodeStreamAbility = encodeAbility.mainStreamAbilities[0];

                mainTab.setSelected(true);
                subTab.setSelected(false);
                mainStream = true;
            } else {
                videoEnableLabel.setVisibility(View.VISIBLE);
                encodeConfig = encodeInfo.stuExtraStream[0];
                encodeStreamAbility = encodeAbility.extraStreamAbilities[0];

                mainTab.setSelected(false);
                subTab.setSelected(true);
                mainStream = false;
            }

            //EncodeMode
            encodeModeOptions = (ArrayList<String>) encodeStreamAbility.encodeModes;
            String compression = "";
            // The device's compression enum indexes COMPRESSION_NAMES; the name is shown only if
            // this stream's ability lists it.
            if ((encodeModeOptions).contains(EncodeNames.COMPRESSION_NAMES[encodeConfig.stuVideoFormat.emCompression])) {
                encodeModeIndex = encodeModeOptions.indexOf(EncodeNames.COMPRESSION_NAMES[encodeConfig.stuVideoFormat.emCompression]);
                compression = encodeModeOptions.get(encodeModeIndex);
            }

            // For H.264 or an unmatched compression, a profile name, when present and listed,
            // replaces it; emProfile is 1-based, so profile 1 reads PROFILE_NAMES[0].
            if ((compression.equals("") || compression.equals("H.264"))
                    && encodeConfig.stuVideoFormat.abProfile
                    && (encodeModeOptions).contains(EncodeNames.PROFILE_NAMES[encodeConfig.stuVideoFormat.emProfile-1]))
            {
                encodeModeIndex = encodeModeOptions.indexOf(EncodeNames.PROFILE_NAMES[encodeConfig.stuVideoFormat.emProfile-1]);
                compression = encodeModeOptions.get(encodeModeIndex);
            }

            // If neither lookup matches, the mode text is empty and encodeModeIndex keeps its
            // previous value.
            encodeModeText.setText(compression);

            //VedioEnable
            videoEnableButton.setSelected(encodeConfig.bVideoEnable);

            //AudioEnable
            if (!encodeConfig.bVideoEnable) {
                audioEnableButton.setSelected(false);
                audioEnableButton.setEnabled(false);
            } else {
                audioEnableButton.setSelected(encodeConfig.bAudioEnable);
                audioEnableButton.setEnabled(true);
            }

            //Resolution
            resolutionOptions =  encodeStreamAbility.resolutions;
            // The current size is turned into a name and matched against the ability's list; with
            // no match, position 0 is shown.
            String resolution = ResolutionUtil.getResolutionName(encodeConfig.stuVideoFormat.nWidth, encodeConfig.stuVideoFormat.nHeight);
            resolutionIndex = 0;
            for (int i=0; i<resolutionOptions.size(); i++) {
                if (resolutionOptions.get(i).equals(resolution)) {
                    resolutionIndex = i;
                    break;
                }
            }
            resolutionText.setText(resolutionOptions.get(resolutionIndex));

            //FrameRate
            frameRateOptions.clear();
            // Rates above the maximum are clamped for display; with max 25, a stored 30 gives
            // position 24 and shows "25", while a stored 12 gives position 11.
            int maxFrameRate = encodeStreamAbility.maxFrameRate;
            for (int i=1; i<=maxFrameRate; i++) {
                frameRateOptions.add(i);
            }

            int frameRate = (int)encodeConfig.stuVideoFormat.nFrameRate;
            frameRateIndex = frameRate > maxFrameRate ? maxFrameRate -1 : frameRate-1;
            frameRateText.setText(String.valueOf(frameRate > maxFrameRate ? maxFrameRate : frameRate));

            //BitRateControl
            bitRateControlIndex = encodeConfig.stuVideoFormat.emBitRateControl;
            // MJPEG offers only the first control entry, so the position is forced to 0.
            if (compression.equals("MJPEG")) {
                setBitRateVisible(false);
                bitRateControlOptions = Arrays.asList(getResources().getStringArray(R.array.remote_chn_bit_rate_type)[0]);
                bitRateControlIndex = 0;
            } else {
                setBitRateVisible(true);
                bitRateControlOptions = Arrays.asList(getResources().getStringArray(R.array.remote_chn_bit_rate_type));
            }

            // Position 0 hides the quality row again even after setBitRateVisible(true) above,
            // giving the same rule as setBitRateControl.
            if (bitRateControlIndex == 0) {
                setBitRateVisible(false);
            }

            bitRateControlText.setText(bitRateControlOptions.get(bitRateControlIndex));

            //Quality
            qualityIndex = encodeConfig.stuVideoFormat.emImageQuality-1;
            qualityIndex = qualityIndex > qualityOptions.size()-1 ? qualityOptions.size()-1 : qualityIndex;
            qualityIndex = qualityIndex >=0 ? qualityIndex: 0;

            qualityText.setText(qualityOptions.get(qualityIndex));

            //BitRate
            int bitRate = encodeConfig.stuVideoFormat.nBitRate;
            int min = encodeStreamAbility.minBitRate;
            int max = encodeStreamAbility.maxBitRate;

            // Clamped into the stream's range for display only, e.g. 8192 with a range of 32~4096
            // shows 4096; the manager sees the value once checkBitRateInput runs.
            bitRate = bitRate >= min ? bitRate : min;
            bitRate = bitRate <= max ? bitRate : max;

            bitRateText.setText(String.valueOf(bitRate));
        } else {
            clearConfig();
        }
    }

    /**
     * Nulling encodeInfo makes option dialogs, toggles, stream switching and save do nothing until
     * a reload succeeds.
     */
    private void clearConfig() {
        encodeInfo = null;

        // The channel name stays, while mode, switches, resolution, frame rate and bit rate are
        // blanked; the bit-rate control and quality labels are left as they were.
        channelNameText.setText(channelNameList.get(channelIndex));

        encodeModeOptions.clear();
        encodeModeText.setText("");

        videoEnableButton.setSelected(false);
        audioEnableButton.setSelected(false);

        resolutionOptions.clear();
        resolutionText.setText("");

        frameRateOptions.clear();
        frameRateText.setText("");

        bitRateText.setText("");

        Toast.makeText(getActivity(), getString(R.string.common_msg_get_cfg_failed), Toast.LENGTH_LONG).show();
    }

    private void exitPage() {
        // The manager's shared state is released before leaving so the next page starts from a
        // fresh load.
        EncodeConfigManager.getInstance().release();
        getFragmentManager().popBackStack();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The environment is set up before the base class runs its own onCreate.
        CommonUtility.initEnvironment(getActivity());

        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        int deviceId = bundle.getInt("deviceId", -1);
        device = DeviceManager.getInstance().getDeviceById(deviceId);

        if (device != null) {
            // Config and ability are taken from whatever the manager holds now; if the config is
            // null, the first display goes through clearConfig and its failure toast.
            encodeInfo = (EncodeConfigManager.getInstance()).getEncodeInfo();
            encodeAbility = (EncodeConfigManager.getInstance()).getEncodeAbility();

            channelNameList = getArguments().getStringArrayList("channelNames");

            if (channelNameList != null) {
                // A non-empty name list from the arguments is stored in ChannelManager first, so
                // refreshChannelTitles reads these names back.
                if (channelNameList.size() > 0){
                    ChannelManager.getInstance().setChannelNames(device.getDeviceId(), channelNameList.toArray(new String[channelNameList.size()]));
                }
                refreshChannelTitles();

                // The option lists and the starting channel are only set when the arguments carry
                // a name list.
                bitRateControlOptions = Arrays.asList(getResources().getStringArray(R.array.remote_chn_bit_rate_type));
                qualityOptions = Arrays.asList(getResources().getStringArray(R.array.remote_img_quality));

                channelIndex = getArguments().getInt("chooseChannel", 0);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
        viewDestroyed = false;

        // The inflated view is kept for the fragment's life; on re-creation it is detached from
        // its old parent and reused, so initView and initData run once.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup)rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            rootView = inflater.inflate(R.layout.channel_config_pad, container, false);

            initView(rootView);

            initData();
        }

        return rootView;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView(View view) {
        ((TextView) view.findViewById(R.id.title_center)).setText(device.getDeviceName());

        ImageView backButton = (ImageView) view.findViewById(R.id.title_left_image);
        backButton.setBackgroundResource(R.drawable.title_btn_back);
        backButton.setOnClickListener(this);

        ImageView saveButton = (ImageView) view.findViewById(R.id.title_right_image);
        saveButton.setBackgroundResource(R.drawable.title_save_btn);
        saveButton.setVisibility(View.VISIBLE);
        saveButton.setOnClickListener(this);

        channelLabel = view.findViewById(R.id.channel_lable);
        channelText = (TextView)view.findViewById(R.id.channel_text);

        channelNameText = (ClearPasswordEditText)view.findViewById(R.id.channel_name_text);
        channelNameText.setNeedEye(false);
        channelNameText.clearFocus();

        mainTab = (TextView)view.findViewById(R.id.tab_main);
        subTab = (TextView)view.findViewById(R.id.tab_sub);

        encodeModeLabel = view.findViewById(R.id.encode_mode_lable);
        encodeModeText = (TextView)view.findViewById(R.id.encode_mode_text);

        videoEnableButton = (ImageView)view.findViewById(R.id.video_enable_btn);
        audioEnableButton = (ImageView)view.findViewById(R.id.audio_enable_btn);

        videoEnableLabel = view.findViewById(R.id.video_enable_lable);

        resolutionLabel = view.findViewById(R.id.resolution_lable);
        resolutionText = (TextView)view.findViewById(R.id.resolution_text);

        frameRateLabel = view.findViewById(R.id.framerate_lable);
        frameRateText = (TextView)view.findViewById(R.id.framerate_text);

        bitRateControlLabel = view.findViewById(R.id.bitrate_control_lable);
        bitRateControlText = (TextView)view.findViewById(R.id.bitrate_control_text);

        qualityLabel = view.findViewById(R.id.quality_lable);
        qualityText = (TextView)view.findViewById(R.id.quality_text);

        bitRateLabel = view.findViewById(R.id.bitrate_lable);
        bitRateText = (ClearPasswordEditText)view.findViewById(R.id.bitrate_text);
        bitRateText.setNeedEye(false);

        channelLabel.setOnClickListener(this);

        mainTab.setOnClickListener(this);

        subTab.setOnClickListener(this);

        encodeModeLabel.setOnClickListener(this);

        videoEnableButton.setOnClickListener(this);
        audioEnableButton.setOnClickListener(this);

        resolutionLabel.setOnClickListener(this);
        frameRateLabel.setOnClickListener(this);
        bitRateControlLabel.setOnClickListener(this);
        qualityLabel.setOnClickListener(this);

        // The page always opens on the sub stream; the index argument has no effect, as noted on
        // showChannelConfig.
        showChannelConfig(false, 0);
    }

    @Override
    protected void initPresenter() {

    }

    @Override
    public void onResume() {
        super.onResume();

        // From here on the manager can deliver loaded configs and save results to this fragment.
        EncodeConfigManager.getInstance().addCallback(this);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

    }

    @Override
    public void onEncodeConfigLoaded(int effet, CFG_ENCODE_INFO config, EncodeAbility ability, ChannelEncodeOptions options) {
        // When the view is not active, the result is dropped and only the dialog is closed, so
        // encodeInfo keeps its old value.
        if (!isViewActive()) {
            dismissProgressDialog();
            return;
        }

        // Stored before the result code is checked; on failure clearConfig then nulls encodeInfo
        // again.
        encodeInfo = config;
        encodeAbility = ability;

        // A code of 0 redraws the current stream and channel; any other code clears the page and
        // shows a load error.
        if (effet == 0) {

            showChannelConfig(mainStream, channelIndex);
        } else {
            clearConfig();

            showToast(ErrorMessages.getErrorMessage(20003, getActivity()), 0);
        }

        dismissProgressDialog();
    }

    @Override
    public void onEncodeConfigListLoaded(int number, CFG_ENCODE_INFO config, EncodeAbility ability, ChannelEncodeOptions options, ArrayList<String> arrayList) {

    }

    @Override
    public void onSaveConfigResult(int errorCode) {
        // The dialog is closed first so it does not stay up when the page is no longer visible.
        dismissProgressDialog();

        if (!isVisible()){
            return;
        }
        // On success the name is stored in ChannelManager and the titles are rebuilt from it.
        if (errorCode == 0) {
            ChannelManager.getInstance().saveChannelName(channelNameText.getText().toString().trim(), device.getDeviceId(), channelIndex);
            refreshChannelTitles();

            showToast(R.string.common_msg_save_cfg_success, 20000);
        } else if (errorCode == -2147483623) {
            String mesString = getString(R.string.common_msg_no_permission) + "," + ErrorMessages.getErrorMessage(20003, getActivity());

            showToast(mesString, 0);
        } else {
            showToast(ErrorMessages.getErrorMessage(20004, getActivity()), 0);
        }

        saving = false;
    }

    @Override
    public void onConfigResult(int errorCode) {

    }

    /**
     * The name must be non-empty after trimming, pass CommonUtility.isNameValid, and be at most 64
     * bytes in UTF-8.
     */
    private boolean checkChannelName() {
        if ((channelNameText.getText().toString() == null)
                || (channelNameText.getText().toString().trim().length() <= 0)) {
            showToast(R.string.remote_chn_chn_name_null, 0);
            channelNameText.requestFocus();
            return false;
        }

        String utf = null;
        int size = 64;
        try {
            // The validity check sees the untrimmed text, while the length check below uses the
            // trimmed text.
            if(!CommonUtility.isNameValid(channelNameText.getText().toString())){
                showToast(R.string.common_name_invalid, 0);
                channelNameText.requestFocus();
                return false;
            }
            utf = channelNameText.getText().toString().trim();
            // Counts bytes, not characters: 64 ASCII letters pass, but 22 characters that take 3
            // bytes each come to 66 bytes and fail.
            if (utf.getBytes("utf-8").length > size) {
                showToast(R.string.remote_chn_chn_name_too_long, 0);
                channelNameText.requestFocus();
                return false;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return true;
    }
}
