/*
 * Lets the user assign the alarm box's parts to home, outside and custom scene modes and write
 * those assignments to the device. Each mode tab hosts a new BoxModeFragment_pad in
 * mode_container. Before any tab switch or save, the part modes picked in the current child are
 * merged into alarmInChannelMap, which starts from the stored part modes. Saving runs
 * CommGlobalTask, rebuilds the alarm-in channel lists of the first three scenes in
 * saveSceneConfig, then runs SetCommGlobalTask. Part modes are stored in preferences and the
 * part-mode event is posted only when the set step returns zero.
 */
package com.mm.android.pad.alarmboxcontrol;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.company.NetSDK.CFG_COMMGLOBAL_INFO;
import com.company.NetSDK.CFG_SCENE_INFO;
import com.mm.data.AlarmBoxSource;
import com.mm.data.AlarmDataManager;
import com.mm.data.AlarmItem;
import com.mm.android.direct.alarm.boxmanager.AlarmBoxManager;
import com.mm.android.direct.commonmodule.event.AlarmBoxEvent;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.mobilecommon.mvp.BaseMvpFragment;
import com.mm.buss.commonmodule.config.CommGlobalTask;
import com.mm.buss.commonmodule.config.ConfigService;
import com.mm.buss.commonmodule.config.SetCommGlobalTask;

import java.util.ArrayList;
import java.util.HashMap;

public class BoxModeSettingFragment_pad extends BaseMvpFragment implements View.OnClickListener, CommGlobalTask.CommGlobalListener, SetCommGlobalTask.SetCommGlobalListener{
	AlarmBoxSource alarmBoxInfo;
	/**
	 * Child for the current tab. selectMode replaces it, so its parts must be read before a new
	 * tab is chosen.
	 */
	BoxModeFragment_pad modeFragment;
    View homeModeView;
    View outsideModeView;
    View customModeView;
	ImageView titleSaveImage;
    int modeValue;
    SharedPreferences preferences;
	int modeIndex = 0;
	AlarmBoxManager.SceneMode currentMode;
	CFG_COMMGLOBAL_INFO commGlobalInfo;
    /**
     * Maps each part id to its mode value, gathered across tab switches. saveSceneConfig reads it
     * to decide which channels go into each scene. For a duplicate id, the last put wins.
     */
    HashMap<String, Integer> alarmInChannelMap;

    private TextView homeModeText;
    private TextView outsideModeText;
    private TextView customModeText;
    private View homeModeLine;
    private View outsideModeLine;
    private View customModeLine;
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.alarmbox_mode_setting_pad,container, false);
	}
    @Override
    protected void initView(View parent) {
		//保存按钮初始化
		initSaveButton(parent);
        //home模式切换按钮初始化
        homeModeView = parent.findViewById(R.id.home_mode_setting_view);
        //outside模式切换按钮初始化
        outsideModeView = parent.findViewById(R.id.outside_mode_setting_view);
        //custom模式切换按钮初始化
        customModeView = parent.findViewById(R.id.custom_mode_setting_view);
        //设置点击事件
        homeModeView.setOnClickListener(this);
        outsideModeView.setOnClickListener(this);
        customModeView.setOnClickListener(this);
        // initChannelMap reads these preferences, so initView has to run before initData.
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        //初始化模式切换选中线和文字
        homeModeText = (TextView) parent.findViewById(R.id.home_mode_text);
        outsideModeText = (TextView) parent.findViewById(R.id.outside_mode_text);
        customModeText = (TextView) parent.findViewById(R.id.custom_mode_text);

        homeModeLine = parent.findViewById(R.id.home_mode_line);
        outsideModeLine = parent.findViewById(R.id.outside_mode_line);
        customModeLine = parent.findViewById(R.id.custom_mode_line);
    }

	@Override
	protected void initPresenter() {

	}

	@Override
	protected void initData() {
		// All three arguments are expected. If "mode" is missing, selectMode gets null, and
		// switching on a null enum throws.
		alarmBoxInfo = (AlarmBoxSource) getArguments().getSerializable("alarmBoxInfo");
        commGlobalInfo = (CFG_COMMGLOBAL_INFO) getArguments().getSerializable("alarmBoxStateInfo");
        // Runs before selectMode so the alarmBoxInfo passed to the first child already carries the
        // parts with their stored modes.
        initChannelMap();
		selectMode((AlarmBoxManager.SceneMode)getArguments().getSerializable("mode"));
	}

	@Override
	public void onStop() {
		ConfigService.getInstance().setListener(null);
		super.onStop();
	}

	@Override
    public void onClick(View v) {
        // Runs on every click, save included, and before the switch. selectMode replaces
        // modeFragment, so the edits in the outgoing tab would otherwise never reach the map.
        updateChannelMap(currentMode);
        switch (v.getId()){
			case R.id.title_right_image:
				// The progress dialog stays open through the two-step device write and is
				// dismissed in one of the result callbacks.
				alarmBoxInfo.setParts(modeFragment.getSelectedParts());
				showProgressDialog(R.string.common_msg_save_cfg,false);
				refreshChannelMap(alarmBoxInfo);
				break;
            case R.id.home_mode_setting_view:
                selectMode(AlarmBoxManager.SceneMode.HOME);
                break;
            case R.id.outside_mode_setting_view:
				selectMode(AlarmBoxManager.SceneMode.OUTSIDE);
                break;
            case R.id.custom_mode_setting_view:
                selectMode(AlarmBoxManager.SceneMode.CUSTOM);
                break;
            default:
                break;

        }
    }
	/**
	 * 选择对应的模式
	 */
    private void selectMode(AlarmBoxManager.SceneMode mode){
        // Builds a new child for the mode with the shared alarmBoxInfo, puts it in the container,
        // then marks the tabs. For example, OUTSIDE sets modeValue 1 and modeIndex 0 and selects
        // only outsideModeView.
        currentMode = mode;
		modeFragment = new BoxModeFragment_pad();
		Bundle bundle = new Bundle();
		bundle.putSerializable("mode", mode);
		bundle.putSerializable("alarmBoxInfo", alarmBoxInfo);
		modeFragment.setArguments(bundle);
		addFragment(modeFragment, R.id.mode_container);
		switch (mode) {
			case HOME:
				homeModeView.setSelected(true);
				outsideModeView.setSelected(false);
				customModeView.setSelected(false);
				modeValue = 2;
                modeIndex = 1;
				break;
			case OUTSIDE:
				homeModeView.setSelected(false);
				outsideModeView.setSelected(true);
				customModeView.setSelected(false);
				modeValue = 1;
                modeIndex = 0;
				break;
			case CUSTOM:
				homeModeView.setSelected(false);
				outsideModeView.setSelected(false);
				customModeView.setSelected(true);
				modeValue = 8;
                modeIndex = 2;
				break;
			default:
				break;
		}
        updateModeTabs(mode);
	}

	/**
	 * 添加碎片到页面上
	 */
	public void addFragment(Fragment fragment,int containerId){
		// A null fragment is ignored. replace removes whatever child is in the container, and
		// commit schedules the change rather than running it at once.
		if (fragment != null) {
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.replace(containerId, fragment);
			ft.commit();
		}
	}

	/**
	 * Replaces alarmBoxInfo's parts with the list AlarmDataManager holds for the box's IP. It then
	 * loads each part's mode from preferences and fills the map from the result.
	 */
	private void initChannelMap() {
        ArrayList<AlarmItem> items = (ArrayList<AlarmItem>) AlarmDataManager.getInstance()
                .getParts(alarmBoxInfo.getIp());
        alarmBoxInfo.setParts(items);
        alarmInChannelMap = new HashMap<>();
        AlarmBoxManager.loadPartModes(preferences, alarmBoxInfo);
        for(AlarmItem item : alarmBoxInfo.getParts()){
            alarmInChannelMap.put(item.getId(), item.getMode());
        }
    }

    /**
     * Copies the modes the current child holds into the map, overwriting earlier values for the
     * same ids. Ids the child does not return keep their previous entries.
     */
    public void updateChannelMap(AlarmBoxManager.SceneMode sceneMode){
        ArrayList<AlarmItem> items = modeFragment.getSelectedParts();
        for(AlarmItem item : items){
            alarmInChannelMap.put(item.getId(), item.getMode());
        }
    }
	/**
	 * First step of the save: the new config is sized by the selected-part count, and the task
	 * reports to onCommGlobalResult.
	 */
	private void refreshChannelMap(AlarmBoxSource alarmBoxInfo) {
		int alarmInNum = modeFragment.getSelectedParts().size();
		CFG_COMMGLOBAL_INFO _config = new CFG_COMMGLOBAL_INFO(alarmInNum);
		CommGlobalTask commGlobalTask = new CommGlobalTask(alarmBoxInfo,
				-1, "CommGlobal", _config, this);
		commGlobalTask.execute();
	}
	@Override
	public void onSetCommGlobalResult(int nResult) {
		// Last step of the save. Only a zero result persists part modes and notifies listeners, so
		// a failed write leaves the stored modes unchanged.
		dismissProgressDialog();
		if (nResult == 0) {
			showToast(R.string.common_msg_save_cfg_success,20000);
			AlarmBoxManager.savePartModes(preferences,alarmBoxInfo);
			//发送防区模式设置事件
			new AlarmBoxEvent("alarmbox_part_mode_setting_action").post();
		} else {
			showToast(R.string.common_msg_save_cfg_failed,Toast.LENGTH_SHORT);
		}
	}

	@Override
	public void onCommGlobalResult(int nResult, int nSeq, Object info) {
		// A non-zero result, or a payload that is not a CFG_COMMGLOBAL_INFO, ends the save with
		// the failure toast. Otherwise the returned config replaces the one from the arguments,
		// and the dialog stays up for the set step.
		if (nResult != 0) {
			dismissProgressDialog();
			showToast(R.string.common_msg_save_cfg_failed,Toast.LENGTH_SHORT);
		} else {
			if (info instanceof CFG_COMMGLOBAL_INFO) {
				commGlobalInfo = (CFG_COMMGLOBAL_INFO) info;
				saveSceneConfig(alarmBoxInfo);
			} else {
				dismissProgressDialog();
				showToast(R.string.common_msg_save_cfg_failed,Toast.LENGTH_SHORT);
			}
		}
	}

	/**
	 * Rewrites the alarm-in channels of scenes 0 to 2, then sends the whole config. An emName of
	 * 2, 1 or 8 maps to HOME, OUTSIDE or CUSTOM, and any other code is treated as HOME.
	 */
	private void saveSceneConfig(AlarmBoxSource alarmBoxInfo) {
		for (int i = 0; i < 3; i++) {
			CFG_SCENE_INFO sceneInfo = commGlobalInfo.stuScense[i];
			int arraryIndex = 0;
			AlarmBoxManager.SceneMode tempMode = AlarmBoxManager.SceneMode.HOME;
			if (sceneInfo.emName == 2) {
				// home模式
				tempMode = AlarmBoxManager.SceneMode.HOME;
			} else if (sceneInfo.emName == 1) {
				tempMode = AlarmBoxManager.SceneMode.OUTSIDE;
			} else if (sceneInfo.emName == 8) {
				tempMode = AlarmBoxManager.SceneMode.CUSTOM;
			}

            // Each selected part whose stored mode isInMode accepts for tempMode adds its alarm
            // channel at the next slot. For example, parts on channels 3, 5 and 7 where only 3 and
            // 7 match give slots 3, 7 and a count of 2. Slots past the count are left unchanged.
            for(AlarmItem item : modeFragment.getSelectedParts()){
                if(AlarmBoxManager.isInMode(tempMode,alarmInChannelMap.get(item.getId()))){
                    sceneInfo.pnAlarmInChannels[arraryIndex++] = item.getAlarmChannel();
                }
            }
			sceneInfo.nAlarmInChannelsCount = arraryIndex;
			commGlobalInfo.stuScense[i] = sceneInfo;
		}

		SetCommGlobalTask commGlobalTask = new SetCommGlobalTask(
				alarmBoxInfo, -1, "CommGlobal", commGlobalInfo, this);
		commGlobalTask.execute();

	}

	/**
	 * 初始化顶部的保存按钮
	 */
	private void initSaveButton(View mParent) {
		// The save icon's clicks go to onClick, where the title_right_image case starts saving.
		titleSaveImage = (ImageView)mParent.findViewById(R.id.title_right_image);
		titleSaveImage.setBackgroundResource(R.drawable.title_save_btn);
		titleSaveImage.setVisibility(View.VISIBLE);
		titleSaveImage.setOnClickListener(this);
	}

    /**
     * The chosen tab gets text_color_high and a colour_btn_blue underline. The other two get
     * text_normal_color and a transparent line.
     */
    private void updateModeTabs(AlarmBoxManager.SceneMode mode){
        switch (mode) {
            case HOME:
                homeModeText.setTextColor(getActivity().getResources()
                        .getColor(R.color.text_color_high));
                outsideModeText.setTextColor(getActivity().getResources()
                        .getColor(R.color.text_normal_color));
                customModeText.setTextColor(getActivity().getResources()
                        .getColor(R.color.text_normal_color));
                homeModeLine.setBackgroundColor(getActivity().getResources()
                        .getColor(R.color.colour_btn_blue));
                outsideModeLine.setBackgroundColor(getActivity().getResources()
                        .getColor(R.color.transparent));
                customModeLine.setBackgroundColor(getActivity().getResources()
                        .getColor(R.color.transparent));
                break;
            case OUTSIDE:
                homeModeText.setTextColor(getActivity().getResources()
                        .getColor(R.color.text_normal_color));
                outsideModeText.setTextColor(getActivity().getResources()
                        .getColor(R.color.text_color_high));
                customModeText.setTextColor(getActivity().getResources()
                        .getColor(R.color.text_normal_color));
                homeModeLine.setBackgroundColor(getActivity().getResources()
                        .getColor(R.color.transparent));
                outsideModeLine.setBackgroundColor(getActivity().getResources()
                        .getColor(R.color.colour_btn_blue));
                customModeLine.setBackgroundColor(getActivity().getResources()
                        .getColor(R.color.transparent));
                break;
            case CUSTOM:
                homeModeText.setTextColor(getActivity().getResources()
                        .getColor(R.color.text_normal_color));
                outsideModeText.setTextColor(getActivity().getResources()
                        .getColor(R.color.text_normal_color));
                customModeText.setTextColor(getActivity().getResources()
                        .getColor(R.color.text_color_high));
                homeModeLine.setBackgroundColor(getActivity().getResources()
                        .getColor(R.color.transparent));
                outsideModeLine.setBackgroundColor(getActivity().getResources()
                        .getColor(R.color.transparent));
                customModeLine.setBackgroundColor(getActivity().getResources()
                        .getColor(R.color.colour_btn_blue));
                break;
            default:
                break;
        }
    }
}
