/*
 * Shows and saves the alarm push settings of one device: a master on/off toggle plus, for each
 * alarm type, which channels or alarm inputs should push. onCreate loads the device and its
 * channels from the DAOs. initView builds one child list per type, wraps them in group rows and
 * shows those rows in a ListView. Tapping a row opens a multi-select spinner through a
 * MessageEvent, and the reply comes back in onMessageEvent, which uses pushController to find the
 * row. Saving first makes sure a Firebase token exists and has been registered once, then
 * submitPushConfig sends the settings by one of three routes chosen by device platform (2, 1 or
 * other). On success the matching callback writes alarm types to the channel and device tables on
 * a background thread, posts a modify event and pops the fragment.
 */
package com.mm.android.pad.messagecenter;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cloud.buss.ability.DeviceAbilityTaskServer;
import com.cloud.buss.ability.SetChannelListAbilityStatusTask;
import com.cloud.buss.task.AlarmCloudPushTask;
import com.cloud.buss.task.AlarmDevicePushTask;
import com.cloud.buss.task.SendPushIdTask;
import com.cloud.buss.task.SetAlarmServerConfigTask;
import com.cloud.db.dao.ChannelDao;
import com.cloud.db.dao.DeviceDao;
import com.cloud.db.entity.ChannelEntity;
import com.cloud.db.entity.DeviceEntity;
import com.cloud.nosaas.oem.OEMMoudle;
import com.cloud.utils.JsonUtil;
import com.google.firebase.iid.FirebaseInstanceId;
import com.mm.android.service.AppSession;
import com.mm.android.direct.cctv.push.ItemSelectionState;
import com.mm.android.direct.cctv.push.PushItem;
import com.mm.android.direct.cloud.helper.CloudPushStatus;
import com.mm.android.direct.commonmodule.event.CommonSpinnerEvent;
import com.mm.android.direct.commonmodule.event.MessageEvent;
import com.mm.android.direct.commonmodule.commonSpinner.SpinnerItem;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.mobilecommon.eventbus.event.BaseEvent;
import com.mm.android.mobilecommon.mvp.BaseMvpFragment;
import com.mm.logic.utility.TextCodec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;

/**
 * Implements the four task listener interfaces, so every save route reports back to this fragment.
 */
public class PushCloudConfigFragment_pad extends BaseMvpFragment
		implements SetChannelListAbilityStatusTask.SetChannelAbilityStatusListener,
		AlarmCloudPushTask.AlarmCloudPushListener, AlarmDevicePushTask.AlarmDevicePushListener,
		SendPushIdTask.SendPushIdListener {

	// control
	private View rootView;
	/**
	 * Its selected state is the master switch; submitPushConfig collects selections only while it
	 * is selected.
	 */
	private ImageView enableToggle;
	private View switchLayout;
	private View pushTypeLayout;
	private ListView itemListView;

	// save button
	private ImageView saveButton;

	/**
	 * Read from the arguments (default -1) and echoed in the modify event posted after a
	 * successful save.
	 */
	private int deviceId;
	/**
	 * Children of the group rows, built once per channel or alarm input; each item's index is the
	 * channel number or input number that is sent.
	 */
	private ArrayList<PushItem> videoMotionItems;
	private ArrayList<PushItem> faceDetectItems;
	private ArrayList<PushItem> localAlarmItems;
	/**
	 * Group rows of the list; list positions match ListView positions, and ids are 0, 1 and 2 for
	 * motion, head/human and local alarm.
	 */
	private ArrayList<PushItem> typeGroups;
	/**
	 * Remembers the kind of spinner opened (1 = type row) and the row position, so the spinner
	 * reply is applied to the right child list.
	 */
	private ItemSelectionState pushController; // 选中状态
	/**
	 * Created only for platform 2; holds a false default for each offered type key and is copied
	 * once per channel when saving.
	 */
	private HashMap<String, Boolean> abilityStatusMap;
	private DeviceEntity device;
	private List<ChannelEntity> channels;
	private String pushToken = null; // Firebase push token
	/**
	 * Number of local alarm inputs from the arguments, default 0.
	 */
	private Integer alarmInCount;
	private PushTypeAdapter typeAdapter = null;
	private TextView deviceNameView;

	/**
	 * Packs the item list, multi-select flag, event id and title under the keys the spinner page
	 * receives through showSpinner.
	 */
	private Bundle buildSpinnerBundle(ArrayList<SpinnerItem> items, String title, boolean isMultiple, int eventId) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("items", items);
		bundle.putBoolean("isMutSelect", isMultiple);
		bundle.putInt("eventId", eventId);
		bundle.putString("title", title);
		return bundle;
	}

	/**
	 * Copies name, id and selected flag so the spinner opens showing the current selection.
	 */
	private ArrayList<SpinnerItem> toSpinnerItems(ArrayList<PushItem> pushItems) {
		ArrayList<SpinnerItem> items = new ArrayList<SpinnerItem>();
		for (PushItem item : pushItems) {
			SpinnerItem spinnerItem = new SpinnerItem(item.getName(), item.getId());
			spinnerItem.selected = item.isSelected();
			items.add(spinnerItem);
		}

		return items;
	}

	/**
	 * selectedItems are positions in pushItems, not channel numbers; every item is cleared first,
	 * so an empty list deselects all. The adapter is then refreshed to redraw the summaries, which
	 * needs initView to have run.
	 */
	private void applySelection(ArrayList<PushItem> pushItems, ArrayList<Integer> selectedItems) {
		for (PushItem item : pushItems) {
			item.setSelected(false);
		}

		for (int index : selectedItems) {
			pushItems.get(index).setSelected(true);
		}

		typeAdapter.notifyDataSetChanged();
	}

	private void showSpinner(ArrayList<SpinnerItem> items, boolean isMultiple, String title, int eventId) {
		Bundle bundle = buildSpinnerBundle(items, title, isMultiple, eventId);
		// The flag key routes this page event to the common spinner screen.
		bundle.putString("message_3page_flag_key", "message_commonspinner_flag");
		new MessageEvent("message_3page_action", bundle).post();
	}

	// determine whether the device has such ability
	private boolean hasAbility(String ability) {
		// Checks the device first, then any channel; contains() is a substring test on the ability
		// string.
		if (device.getAbility() != null && device.getAbility().contains(ability)) {
			return true;
		}
		for (ChannelEntity channelEntity : channels) {
			if (channelEntity.getAbility() != null && channelEntity.getAbility().contains(ability)) {
				return true;
			}
		}

		return false;
	}

	private void initTitleBar(View rootView) {
		View titleLayout = rootView.findViewById(R.id.title_layout);
		TextView centerView = (TextView) titleLayout.findViewById(R.id.title_center);
		centerView.setText(device.getDeviceName());

		// back button
		ImageView btnLeft = (ImageView) titleLayout.findViewById(R.id.title_left_image);
		btnLeft.setVisibility(View.VISIBLE);
		btnLeft.setBackgroundResource(R.drawable.title_btn_back);
		btnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 返回
				popFragment();
			}
		});

		// save button
		saveButton = (ImageView) titleLayout.findViewById(R.id.title_right_image);
		saveButton.setVisibility(View.VISIBLE);
		saveButton.setBackgroundResource(R.drawable.title_save_btn);
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog stays up until a result callback or a failure branch hides it.
				showProgressDialog(getString(R.string.common_msg_wait), false);

				// With no token, one is fetched in the background; with a token that is not
				// registered yet, it is registered and onSendPushIdResult then submits; otherwise
				// the settings are submitted at once.
				if (pushToken == null || pushToken.equals("")) {
					requestPushId();
				} else {
					// Send Push Id only once, but attempt to send it each time for
					// success.
					if (!CloudPushStatus.isPushIdSent()) {
						sendPushId();
					} else {
						submitPushConfig();
					}
				}
			}
		});

	}

	/**
	 * Registers the token with the OEM sender id and the app's client id and type; the reply
	 * arrives in onSendPushIdResult.
	 */
	private void sendPushId() {
		new SendPushIdTask(OEMMoudle.instance().getSenderID(), pushToken, AppSession.getAppConfig().getClientId(),
				AppSession.getAppConfig().getClientType(), this)
						.execute("");
	}

	private void requestPushId() {
		// getToken runs off the main thread; when it yields no token, the save ends with a failure
		// toast and the dialog is hidden.
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (pushToken == null || pushToken.equals("")) {
					pushToken = FirebaseInstanceId.getInstance().getToken();
					if (pushToken == null || pushToken.equals("")) {
						showToastInfo(R.string.push_subscribe_failed, 0);
						hideProgressDialog();
					} else {
						sendPushId();
					}
				}

			}
		}).start();
	}

	private void submitPushConfig() {
		// check whether push switch is turned on
		HashMap<String, ArrayList<Integer>> alarmInfo = new HashMap<>();
		// With the toggle off, alarmInfo stays empty, so every route sends no selected types.
		if (enableToggle.isSelected()) {
			// collect all selected channels
			alarmInfo.putAll(collectSelectedChannels());
		}
		// Platform 2 sends a full per-channel map of type flags. Example: channels 0 and 1,
		// defaults {motionDetect:false}, selection {motionDetect:[1]} gives
		// {0:{motionDetect:false}, 1:{motionDetect:true}}.
		if (device.getDevPlatform() == 2) {
			HashMap<Integer, HashMap<String, Boolean>> alarmMap = new HashMap<>();
			for (ChannelEntity channelEntity : channels) {
				HashMap<String, Boolean> tmpMap = new HashMap<>();
				// Each channel gets its own copy, so setting a flag true for one channel leaves
				// the others unchanged.
				tmpMap.putAll(abilityStatusMap);
				alarmMap.put(channelEntity.getNum(), tmpMap);
			}
			// mark the selected alarm types of each channel
			for (Map.Entry<String, ArrayList<Integer>> entry : alarmInfo.entrySet()) {
				for (int channel : entry.getValue()) {
					// Keys are the channel numbers taken from the item indexes, so each selected
					// number must belong to a listed channel.
					alarmMap.get(channel).put(entry.getKey(), true);
				}
			}

			// Reports back in setChannelAbilityStatusResult.
			DeviceAbilityTaskServer.instance().setChannelListAblityStatus(this, device.getSN(), alarmMap);
		} else if (device.getDevPlatform() == 1) {
			try {
				// Platform 1 builds a JSON body from the device and the selection; the task
				// reports back in alarmCloudPushResult.
				String jsonBody = JsonUtil.makeAlarmCloudPushRequest(device, alarmInfo, 0);
				new AlarmCloudPushTask(PushCloudConfigFragment_pad.this, 0, alarmInfo).execute(jsonBody, device.getSN());
			} catch (Exception exception) {
				showToastInfo(R.string.push_push_failed, 0);
			}
		} else {
			try {
				// Other platforms send the uppercased username encoded with TextCodec, plus the SN
				// and name; the reply arrives in alarmDevicePushResult.
				String userFlag = TextCodec.encode(
						AppSession.getAccountService().getUsername(3).toUpperCase());
				new AlarmDevicePushTask(device.toDevice(), PushCloudConfigFragment_pad.this, 0,
						alarmInfo).execute(userFlag, device.getSN(), device.getDeviceName());
			} catch (Exception exception) {
				showToastInfo(R.string.push_push_failed, 0);
			}
		}
	}

	/**
	 * One item per channel in list order, with the channel number as the index; buildPushTypes
	 * reads these lists by channel number, so numbers are expected to match list positions.
	 */
	private void buildVideoMotionItems() {
		videoMotionItems = new ArrayList<>();
		for (int index = 0; index < channels.size(); index++) {
			ChannelEntity channelEntity = channels.get(index);
			PushItem item = new PushItem(channelEntity.getId(), channelEntity.getName(),
					"VideoMotion", channelEntity.getNum());
			videoMotionItems.add(item);
		}
	}

	private void buildFaceDetectItems() {
		faceDetectItems = new ArrayList<>();
		for (int index = 0; index < channels.size(); index++) {
			ChannelEntity channelEntity = channels.get(index);
			PushItem item = new PushItem(channelEntity.getId(), channelEntity.getName(),
					"FaceDetection", channelEntity.getNum());
			faceDetectItems.add(item);
		}
	}

	private void buildLocalAlarmItems() {
		localAlarmItems = new ArrayList<>();
		// One item per alarm input; its index is the input number, not a channel number.
		for (int index = 0; index < alarmInCount; index++) {
			ChannelEntity channelEntity = null;
			// When there are more inputs than channels, the extra inputs reuse the last channel's
			// id. Example: 3 channels and 5 inputs give inputs 4 and 5 the id of channel index 2.
			if (channels.size() <= index) {
				channelEntity = channels.get(channels.size() - 1);
			} else {
				channelEntity = channels.get(index);
			}
			// Labels get a two-digit suffix, so the first input reads as the label followed by
			// "01".
			String alarmLocalStr = getString(R.string.remote_type_alarm_local) + " "
					+ String.format(Locale.US, "%02d", index + 1);
			PushItem item = new PushItem(channelEntity.getId(), alarmLocalStr,
					"AlarmLocal", index);
			localAlarmItems.add(item);
		}
	}

	/**
	 * Builds the group rows from the child lists, so the three build*Items calls must run first;
	 * the type strings differ by platform and become the keys that are sent.
	 */
	private void buildPushTypes() {
		typeGroups = new ArrayList<>();

		// first category
		PushItem typeGroup = new PushItem();
		typeGroup.setName(getString(R.string.push_type_vedio_motion));
		if (device.getDevPlatform() != 2) {
			typeGroup.setType("VideoMotion");
		} else {
			typeGroup.setType("motionDetect");
		}
		typeGroup.setId(0);
		typeGroup.setChildren(videoMotionItems);
		typeGroups.add(typeGroup);

		// 第二种类型
		if (device.getDevPlatform() == 2 && hasAbility("HeaderDetect")
				|| device.getDevPlatform() == 1 && hasAbility("HumanDetect")) { // 人脸检测
			typeGroup = new PushItem();
			typeGroup.setName(getString(R.string.device_alarm_type_header_motion));
			if (device.getDevPlatform() == 2) {
				typeGroup.setType("headerDetect");
			} else {
				typeGroup.setType("humanDetect");
			}
			typeGroup.setId(1);
			typeGroup.setChildren(faceDetectItems);
			typeGroups.add(typeGroup);
			// Seeds a false default so that unselected head detection is still sent for every
			// channel on platform 2.
			if (abilityStatusMap != null) {
				abilityStatusMap.put("headerDetect", false);
			}
		}

		if (abilityStatusMap != null) {
			abilityStatusMap.put("motionDetect", false);
		}
		// 第三种类型
		if (device.getDevPlatform() != 2 && alarmInCount != 0) { // 平台2不支持
			// alarm in
			typeGroup = new PushItem();
			typeGroup.setName(getString(R.string.remote_type_alarm_local));
			typeGroup.setType("alarmLocal");
			typeGroup.setId(2);
			typeGroup.setChildren(localAlarmItems);
			typeGroups.add(typeGroup);
		}

		// Preselects from the stored alarm types with a substring test. Example: channel number 1
		// whose string contains "VideoMotion" selects child 1 of the motion group; in the local
		// alarm group the channel number picks the input with that index.
		for(ChannelEntity channelEntity : channels) {
			for (PushItem item : typeGroups) {
				if (channelEntity.getAlarmTypeString() != null && channelEntity.getAlarmTypeString().contains(item.getType())) {
					item.getChildren().get(channelEntity.getNum()).setSelected(true);
				}
			}
		}
	}

	// collect the push configuration of all the channels
	private HashMap<String, ArrayList<Integer>> collectSelectedChannels() {
		HashMap<String, ArrayList<Integer>> config = new HashMap<>();
		for (PushItem category : typeGroups) {
			// 选中的通道
			ArrayList<Integer> selectedChannels = new ArrayList<>();
			ArrayList<PushItem> items = category.getChildren();
			for (PushItem item : items) {
				if (item.isSelected()) {
					selectedChannels.add(item.getIndex());
				}
			}
			if (selectedChannels.size() > 0) {
				config.put(category.getType(), selectedChannels);
			}
		}

		return config;
	}

	@Override
	protected void initPresenter() {

	}

	@Override
	protected void initView(View rootView) {
		initTitleBar(rootView);
		switchLayout = rootView.findViewById(R.id.switch_open_layout);

		deviceNameView = (TextView) rootView.findViewById(R.id.push_config_device_name);
		deviceNameView.setText(device.getDeviceName());
		pushTypeLayout = rootView.findViewById(R.id.push_config_pushtype_layout);
		pushTypeLayout.setVisibility(View.GONE);

		enableToggle = (ImageView) rootView.findViewById(R.id.push_config_enable_img);
		switchLayout = rootView.findViewById(R.id.switch_open_layout);

		// The toggle starts from the stored subscription flag "1".
		if ("1".equals(device.getAlarmSunscription())) {
			enableToggle.setSelected(true);
			switchLayout.setVisibility(View.VISIBLE);
		} else {
			enableToggle.setSelected(false);
			switchLayout.setVisibility(View.GONE);
		}

		enableToggle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				enableToggle.setSelected(!enableToggle.isSelected());
				switchLayout.setVisibility(enableToggle.isSelected() ? View.VISIBLE : View.GONE);
			}
		});
		
		// Item lists must exist before buildPushTypes links them, and typeGroups must exist before
		// the adapter counts rows.
		buildVideoMotionItems();
		buildFaceDetectItems();
		buildLocalAlarmItems();
		buildPushTypes();
		itemListView = (ListView) rootView.findViewById(R.id.common_list);

		typeAdapter = new PushTypeAdapter(getActivity());
		itemListView.setAdapter(typeAdapter);
		itemListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Records the row before the spinner opens so that onMessageEvent applies the
				// reply to this row's children.
				pushController.set(1, position);
				showSpinner(toSpinnerItems(typeGroups.get(position).getChildren()), true,
						PushCloudConfigFragment_pad.this.typeGroups.get(position).getName(),
						10);
			}
		});
		itemListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Returning false leaves the long press unconsumed.
				return false;
			}
		});
	}

	/**
	 * Only resultCode 20000 counts as success.
	 */
	@Override
	public void setChannelAbilityStatusResult(int resultCode, String id,
			final HashMap<Integer, HashMap<String, Boolean>> abilityMap) {
		hideProgressDialog();
		if (resultCode == 20000) {
			showToastInfo(R.string.push_push_success, 20000);
			new Thread(new Runnable() {
				// Each channel's alarm types become the keys whose flag is true; the device
				// subscription becomes "1" if any channel has one. These writes run in the
				// background while the fragment pops at once.
				public void run() {
					boolean hasPush = false;
					for (Map.Entry<Integer, HashMap<String, Boolean>> entry : abilityMap.entrySet()) {
						List<String> alarmTypeList = new ArrayList<>();
						for (Map.Entry<String, Boolean> alarmTypeEntry : entry.getValue().entrySet()) {
							if (alarmTypeEntry.getValue()) {
								alarmTypeList.add(alarmTypeEntry.getKey());
								hasPush = true;
							}
						}
						ChannelDao.getInstance(PushCloudConfigFragment_pad.this.getActivity(),
								AppSession.getAccountService().getUsername(3))
								.updateChannelAlarm(device.getSN(), entry.getKey(), alarmTypeList);
					}
					device.setAlarmSunscription(hasPush ? "1" : "0");
					DeviceDao.getInstance(PushCloudConfigFragment_pad.this.getActivity(),
							AppSession.getAccountService().getUsername(3))
							.updateDevice(device);
				}
			}).start();
			Bundle bundle = new Bundle();
			bundle.putInt("deviceId", deviceId);
			new MessageEvent("modify_cloud_push_config_action", bundle).post();
			popFragment();
		} else {
			showToastInfo(R.string.push_push_failed, 0);
		}
	}

	@Override
	public void alarmCloudPushResult(int resultCode, int type, final HashMap<String, ArrayList<Integer>> alarmMap) {
		hideProgressDialog();
		if (resultCode == 20000) { // success
			showToastInfo(R.string.push_push_success, 20000);
			new Thread(new Runnable() {
				public void run() {
					boolean hasPush = false;
					for (ChannelEntity channelEntity : channels) {
						List<String> alarmTypeList = new ArrayList<>();
						for (Map.Entry<String, ArrayList<Integer>> entry : alarmMap.entrySet()) {
							if (entry.getValue().contains(channelEntity.getNum())) {
								alarmTypeList.add(entry.getKey());
							}
						}
						if (alarmTypeList.size() != 0) {
							hasPush = true;
						}
						// 通道更新数据库
						ChannelDao.getInstance(PushCloudConfigFragment_pad.this.getActivity(),
								AppSession.getAccountService().getUsername(3))
								.updateChannelAlarm(device.getSN(), channelEntity.getNum(), alarmTypeList);
					}

					device.setAlarmSunscription(hasPush ? "1" : "0");
					DeviceDao.getInstance(PushCloudConfigFragment_pad.this.getActivity(),
							AppSession.getAccountService().getUsername(3))
							.updateDevice(device);
				}
			}).start();
			Bundle bundle = new Bundle();
			bundle.putInt("deviceId", deviceId);
			new MessageEvent("modify_cloud_push_config_action", bundle).post();
			popFragment();
		} else {
			// failure
			showToastInfo(R.string.push_push_failed, 0);
		}
	}

	@Override
	public void alarmDevicePushResult(int resultCode, int type, final HashMap<String, ArrayList<Integer>> alarmMap) {
		if (resultCode == 20000) { // success
			try {
				showToastInfo(R.string.push_push_success, 20000);
				new SetAlarmServerConfigTask(null, 0).execute(
						"1", JsonUtil.makeAlarmServerConfigBody(alarmMap, device.getSN()));
				new Thread(new Runnable() {
					public void run() {
						boolean hasPush = false;
						for (ChannelEntity channelEntity : channels) {
							List<String> alarmTypeList = new ArrayList<>();
							for (Map.Entry<String, ArrayList<Integer>> entry : alarmMap.entrySet()) {
								if (entry.getValue().contains(channelEntity.getNum())) {
									alarmTypeList.add(entry.getKey());
								}
							}
							if (alarmTypeList.size() != 0) {
								hasPush = true;
							}
							// 通道更新数据库
							ChannelDao.getInstance(PushCloudConfigFragment_pad.this.getActivity(),
									AppSession.getAccountService().getUsername(3))
									.updateChannelAlarm(device.getSN(), channelEntity.getNum(), alarmTypeList);
						}
						// The subscription flag is "1" only if at least one channel kept a type.
						device.setAlarmSunscription(hasPush ? "1" : "0");
						DeviceDao.getInstance(PushCloudConfigFragment_pad.this.getActivity(),
								AppSession.getAccountService().getUsername(3))
								.updateDevice(device);
					}
				}).start();
			} catch (JSONException jsonException) {
				hideProgressDialog();
				showToastInfo(R.string.push_push_failed, 0);
			}
		} else {
			// failure
			hideProgressDialog();
			showToastInfo(R.string.push_push_failed, 0);
		}
	}

	@Override
	public void onMessageEvent(BaseEvent event) {
		super.onMessageEvent(event);

		// Handles the spinner reply; the groups are rebuilt if missing so that the row position
		// can be resolved.
		if (event instanceof CommonSpinnerEvent) {
			if (typeGroups == null || typeGroups.size() == 0) {
				buildPushTypes();
			}
			Bundle bundle = ((CommonSpinnerEvent) event).getBundle();
			ArrayList<Integer> selectedIndex = bundle
					.getIntegerArrayList("item_selected_ids");

			// Type 0, the initial state, ignores replies that arrive before any row was tapped.
			switch (pushController.getType()) {
			case 1: {
				applySelection(typeGroups.get(pushController.getPosition()).getChildren(), selectedIndex);
			}
			}
		}
	}

	@Override
	public void initData() {
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
		mKeyboardToggledByTouch = false;
		// The inflated view is kept for the fragment's lifetime and detached from its old parent
		// before reuse, because a view can have only one parent; initView therefore runs once.
		if (rootView != null) {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		} else {
			rootView = inflater.inflate(R.layout.push_config_layout_pad, viewGroup, false);
			initView(rootView);
			initData();
		}

		return rootView;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle bundle) {
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		
		Bundle intentBundle = getArguments();
		if (intentBundle != null) {
			deviceId = intentBundle.getInt("deviceId", -1);
			alarmInCount = intentBundle.getInt("alarmInCount", 0);
			// The DAO is queried with the argument id minus 1000000; device and channels are used
			// later without null checks.
			device = DeviceDao.getInstance(getActivity(),
					AppSession.getAccountService().getUsername(3))
					.getDeviceById(deviceId - 1000000);
			channels = ChannelDao.getInstance(getActivity(),
					AppSession.getAccountService().getUsername(3))
					.getChannelListBySN(device.getSN());
		}

		pushController = new ItemSelectionState(0, 0);
		// The token is read when the fragment is created; if it is empty, saving fetches it.
		pushToken = FirebaseInstanceId.getInstance().getToken();

		// Only platform 2 uses the per-type defaults map.
		if (device.getDevPlatform() == 2) {
			abilityStatusMap = new HashMap<>();
		}
	}

	protected void popFragment() {
		getFragmentManager().popBackStack();
	}

	// adapter for push configuration
	private class PushTypeAdapter extends BaseAdapter {
		private LayoutInflater layoutInflater;

		public PushTypeAdapter(Context context) {
			layoutInflater = LayoutInflater.from(context);
		}

		public PushItem itemAt(int index) {
			return PushCloudConfigFragment_pad.this.typeGroups.get(index);
		}

		@Override
		public int getCount() {
			// Returns 0 until typeGroups is built.
			return (PushCloudConfigFragment_pad.this.typeGroups == null ? 0
					: PushCloudConfigFragment_pad.this.typeGroups.size());
		}

		@Override
		public Object getItem(int position) {
			return itemAt(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.device_item, null);
				viewHolder = new ViewHolder();
				viewHolder.iconView = (ImageView) convertView.findViewById(R.id.device_icon);
				viewHolder.descView = (TextView) convertView.findViewById(R.id.device_item_desc);
				viewHolder.stateView = (TextView) convertView.findViewById(R.id.device_state);
				viewHolder.arrowView = (ImageView) convertView.findViewById(R.id.device_arrow);
				viewHolder.dividerView = convertView.findViewById(R.id.line);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			PushItem item = PushCloudConfigFragment_pad.this.typeGroups.get(position);

			// Hides the divider under the last row.
			if (position == this.getCount() - 1) {
				viewHolder.dividerView.setVisibility(View.GONE);
			} else {
				viewHolder.dividerView.setVisibility(View.VISIBLE);
			}

			viewHolder.iconView.setVisibility(View.GONE);
			viewHolder.stateView.setVisibility(View.VISIBLE);
			// Recycled rows are reset, so a stale summary never shows on a group with nothing
			// selected.
			viewHolder.stateView.setText("");
			viewHolder.arrowView.setVisibility(View.VISIBLE);
			viewHolder.arrowView.setImageResource(R.drawable.devicemanager_arrow_select);
			viewHolder.descView.setText(item.getName());
			ArrayList<String> selectedChannels = new ArrayList<>();
			// 获取所有选择通道
			for (PushItem object : item.getChildren()) {
				if (object.isSelected()) {
					selectedChannels.add(object.getName());
				}
			}

			// Joins selected names with two spaces and no trailing separator. Example:
			// ["CH1","CH2"] gives "CH1  CH2".
			if (selectedChannels.size() > 0) {
				StringBuffer buffer = new StringBuffer();
				for (int i = 0; i < selectedChannels.size(); ++i) {
					buffer.append(selectedChannels.get(i));
					if (i == selectedChannels.size() - 1) {
						break;
					}
					buffer.append("  ");
				}
				viewHolder.stateView.setText(buffer.toString());
			}

			return convertView;
		}

		class ViewHolder {
			ImageView iconView;
			TextView descView;
			TextView stateView;
			ImageView arrowView;
			View dividerView;
		}

	}

	@Override
	public void onSendPushIdResult(int resID) {
		// 1 means the token was registered; it is marked as sent so later saves skip registration.
		if (resID == 1) {
			CloudPushStatus.setPushIdSent(true);
			submitPushConfig();
		} else {
			hideProgressDialog();
			showToastInfo(R.string.push_push_failed, 0);
		}
	}
}
