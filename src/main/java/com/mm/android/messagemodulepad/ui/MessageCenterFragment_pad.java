package com.mm.android.messagemodulepad.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mm.android.messagemodule.R;
import com.mm.android.messagemodule.callback.MessageHandler;
import com.mm.android.messagemodule.callback.MessageListCallback;
import com.mm.android.messagemodule.ui.activity.AlarmMessageFragment;
import com.mm.android.messagemodule.ui.activity.CommonMessageListActivity;
import com.mm.android.messagemodule.utils.MessageConstants;
import com.mm.android.messagemodule.utils.MessageDetail;
import com.mm.android.messagemodule.util.MessageFilterHelper;
import com.mm.android.messagemodule.util.MessageIconHelper;
import com.mm.android.messagemodulepad.adapter.AlarmMessageChannelAdapter;
import com.mm.android.mobilecommon.base.BaseFragment;
import com.mm.android.mobilecommon.base.adapter.CommonSwipeAdapter;
import com.mm.android.mobilecommon.dialog.CommonAlertDialog;
import com.mm.android.mobilecommon.entity.ChannelInfo;
import com.mm.android.mobilecommon.entity.DeviceInfo;
import com.mm.android.mobilecommon.entity.message.AlarmMessageInfo;
import com.mm.android.mobilecommon.entity.message.DeviceMessageGroup;
import com.mm.android.mobilecommon.entity.message.MessageFlags;
import com.mm.android.mobilecommon.entity.message.MessageGroupInfo;
import com.mm.android.direct.commonmodule.utility.ErrorMessages;
import com.mm.android.mobilecommon.eventbus.event.BaseEvent;
import com.mm.android.direct.commonmodule.event.MessageEvent;
import com.mm.android.mobilecommon.exception.CloudStatusException;
import com.mm.android.mobilecommon.task.AsyncTaskRunner;
import com.mm.android.mobilecommon.utils.AppInfoUtils;
import com.mm.android.direct.commonmodule.utility.CommonUtility;
import com.mm.android.service.AppSession;
import com.mm.android.service.message.MessageController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.Subscriber;

public class MessageCenterFragment_pad extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, PullToRefreshBase.OnRefreshListener<ListView>, CommonSwipeAdapter.ItemActionListener {
    /**
     * 0 selects all devices, 1 CCTV, 2 DB, 3 Box. Any other value selects none.
     */
    public int fromType;

    private PullToRefreshListView refreshLayout;
    private AlarmMessageChannelAdapter adapter;
    private ListView listView;
    private TextView modeNameText;
    private LinearLayout emptyLayout;
    private MessageController messageController;
    private MessageHandler resultHandler;
    private MessageHandler loadCallback;
    private CountDownLatch loadLatch;

    /**
     * Set for the span of startLoading. While it is set, alarm and group events are ignored.
     */
    private AtomicBoolean isLoading = new AtomicBoolean(false);
    private AtomicBoolean needsReload = new AtomicBoolean(false);
    /**
     * Starts true, so the first visible pass loads the alarm list. onFinished clears it.
     */
    private AtomicBoolean needsLoad = new AtomicBoolean(true);
    private boolean isHiddenState = false;
    private List<MessageGroupInfo> messageGroups = new ArrayList<>();
    AsyncTaskRunner taskRunner;
    boolean useNewMode;
    Handler handler = new Handler();
    int pageOffset = 0;
    List<String> unreadKeys = new ArrayList<>();
    boolean isFirstVisible = true;

    Subscriber eventSubscriber = new Subscriber() {
        @Override
        public void onCompleted() {

        }

        @Override
        public void onError(Throwable e) {

        }

        @Override
        public void onNext(Object o) {
            // Keeps only messages whose serial code belongs to a device of the current fromType.
            // Any other fromType value gives an empty device list, so every message is dropped.
            List<AlarmMessageInfo> messages = (List<AlarmMessageInfo>) o;
            if (isAdded()) {
                if (getActivity() != null) {
                    List<DeviceInfo> deviceInfos = new ArrayList<>();
                    switch (fromType) {
                        case 0:
                            deviceInfos.addAll(AppSession.getDeviceService().getAllDevices(true, true));
                            break;
                        case 1:
                            deviceInfos.addAll(AppSession.getDeviceService().getCCTVDevices(true, true));
                            break;
                        case 2:
                            deviceInfos.addAll(AppSession.getDeviceService().getDBDevices(true, true));
                            break;
                        case 3:
                            deviceInfos.addAll(AppSession.getDeviceService().getBoxDevices(true, true));
                            break;
                        default:
                            break;
                    }
                    List<String> deviceList = new ArrayList<>();
                    List<AlarmMessageInfo> resultList = new ArrayList<>();
                    for (DeviceInfo deviceInfo : deviceInfos) {
                        deviceList.add(deviceInfo.getSnCode());
                    }
                    for (AlarmMessageInfo message : messages) {
                        if (deviceList.contains(message.getSnCode())) {
                            resultList.add(message);
                        }
                    }
                    // Listening is switched off before the filtered list replaces the controller's
                    // messages.
                    messageController.setListening(false);
                    messageController.setMessages(resultList);
                    postUnreadChange();
                    setAdapterData(messageController.getMessages(true, true));
                }
            }
        }
    };
    private LinearLayout personalLayout;
    private LinearLayout systemLayout;
    private ImageView personalDot;
    private ImageView systemDot;
    private ImageView videoDot;
    private ImageView niceDayDot;
    private TextView titleText;
    private TextView videoTipText;
    private TextView messageText;
    private TextView timeText;
    private LinearLayout videoLayout;
    private LinearLayout niceDayLayout;
    private ViewGroup lechangeTitleLayout;

    private void initViews(View view) {
        modeNameText = (TextView) view.findViewById(R.id.mode_name);
        initRefresh(view);
        initHeader();
        initAdapter(new ArrayList<AlarmMessageInfo>());
    }

    // Unread keys have the form snCode$id$sourceType.
    private void addUnreadKeys(DeviceMessageGroup deviceNewsInfo, boolean linkAp) {
        List<String> chnIds = deviceNewsInfo.getChannelIds();
        List<String> apIds = deviceNewsInfo.getApIds();
        for (int i = 0; i < chnIds.size(); i++) {
            // Example key for channel "3" of serial "ABC": "ABC$3$" followed by the Channel
            // ordinal. The AP keys below use the same layout with the Ap ordinal.
            String key = deviceNewsInfo.getSnCode() + "$" + chnIds.get(i) + "$" + AlarmMessageInfo.MessageSourceType.Channel.ordinal();
            unreadKeys.add(key);
        }
        if (linkAp) {
            for (int i = 0; i < apIds.size(); i++) {
                String key = deviceNewsInfo.getSnCode() + "$" + apIds.get(i) + "$" + AlarmMessageInfo.MessageSourceType.Ap.ordinal();
                unreadKeys.add(key);
            }
        }
    }

    /**
     * A null payload, a device not known to the device manager, or any failure while parsing or
     * building the message leaves the list untouched.
     */
    private void handleNewAlarm(String message) {
        if (message == null) {
            return;
        }
        try {
            MessageDetail messageJson = new MessageDetail.Parser(message).parse();
            if (AppSession.getDeviceService().getDeviceInfoBySnCode(messageJson.getSnCode()) == null) {
                return;
            }
            boolean linkAp = messageJson.isAp();
            // Built in the same snCode$id$sourceType layout as addUnreadKeys, so the key can match
            // the ones the controller already holds.
            String key = messageJson.getSnCode() + "$" + messageJson.getChannelId() + "$" + (linkAp ? AlarmMessageInfo.MessageSourceType.Ap.ordinal() : AlarmMessageInfo.MessageSourceType.Channel.ordinal());
            AlarmMessageInfo alarmMessage = new AlarmMessageInfo();
            alarmMessage.setSnCode(messageJson.getSnCode());
            alarmMessage.setMessageId(messageJson.getMessageId());
            alarmMessage.setChannelId(messageJson.getChannelId());
            alarmMessage.setChannelNo(messageJson.getChannelNo());
            alarmMessage.setChannelName(messageJson.getChannelName());
            alarmMessage.setTitle(messageJson.getTitle());
            alarmMessage.setThumbUrl(messageJson.getImage());
            alarmMessage.setSourceType(linkAp ? AlarmMessageInfo.MessageSourceType.Ap.ordinal() : AlarmMessageInfo.MessageSourceType.Channel.ordinal());
            String deviceName = messageJson.getDeviceName();
            long time = messageJson.getTime();
            String content = messageJson.getContent();
            // In new mode a channel message takes its channel's name as the display name, and the
            // time goes through AppInfoUtils.toMillis before formatting. The old mode keeps the
            // time as given and maps the content through MessageIconHelper instead.
            if (useNewMode) {
                if (!messageJson.isAp()) {
                    ChannelInfo channelInfo = (ChannelInfo) AppSession.getDeviceService().getChannel(messageJson.getSnCode(), messageJson.getChannelId());
                    deviceName = channelInfo.getName();
                }
                time = AppInfoUtils.toMillis(time);
            } else {
                content = MessageIconHelper.toDisplayName(content);
            }
            alarmMessage.setContent(content);
            alarmMessage.setChannelName(deviceName);
            alarmMessage.setTime(time);
            alarmMessage.setTimeText(AppInfoUtils.formatTime(time, "yyyy-MM-dd HH:mm:ss"));
            List<AlarmMessageInfo> messages = new ArrayList<>();
            messages.add(alarmMessage);
            messageController.setMessages(messages);
            messageController.addUnreadKey(key, -1);
            // The adapter update is posted through the fragment's handler, so it runs on the
            // looper the fragment was created on and not on the caller's thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    setAdapterData(messageController.getMessages(true, false));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private List<DeviceMessageGroup> buildMessageList(List<DeviceInfo> deviceInfos) {
        // The unread keys are rebuilt for each page, so they only ever describe the devices of the
        // latest page.
        unreadKeys.clear();
        List<DeviceMessageGroup> messageInfos = new ArrayList<>();
        if (deviceInfos != null) {
            int count = deviceInfos.size();
            // Loads a page of at most 10 devices starting at pageOffset, then moves the offset
            // past them. With 23 devices, successive calls cover 0-9, 10-19 and 20-22, and leave
            // the offset at 10, 20 and 23.
            int endIndex = pageOffset + 10;
            if (endIndex > count) {
                endIndex = count;
            }
            for (int i = pageOffset; i < endIndex; i++) {
                DeviceInfo di = deviceInfos.get(i);
                boolean linkAp = AppSession.getDeviceService().isCanLinkAp(di);
                DeviceMessageGroup vmi = AppSession.getDeviceService().getMessageGroup(di.getSnCode(), linkAp);
                messageInfos.add(vmi);
                addUnreadKeys(vmi, linkAp);
            }
            pageOffset = endIndex;
        }
        return messageInfos;
    }

    private void initRefresh(View view) {
        refreshLayout = (PullToRefreshListView) view.findViewById(R.id.refresh_layout);
        refreshLayout.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        refreshLayout.setOnRefreshListener(this);
        listView = refreshLayout.getRefreshableView();
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        listView.setDividerHeight(1);
        emptyLayout = (LinearLayout) view.findViewById(R.id.empty_message_lv);
    }

    private void onMessageGroupClick(View view) {
        MessageGroupInfo messageGroupInfo = null;
        String event = "message_systemMessage";
        Intent intent = new Intent();
        intent.setClass(getActivity(), CommonMessageListActivity.class);
        if (view.getId() == R.id.personal_news) {
            AppSession.getAnalytics().onEvent(getActivity(), "B18_meesage_go_to_person", "B18_meesage_go_to_person");
            // The indices follow the order fixed in initMessageGroups: 0 personal, 1 system, 2
            // video.
            messageGroupInfo = messageGroups.get(0);
            event = "message_personMessage";
        } else if (view.getId() == R.id.system_news) {
            AppSession.getAnalytics().onEvent(getActivity(), "B19_meesage_go_to_system", "B19_meesage_go_to_system");
            messageGroupInfo = messageGroups.get(1);
            event = "message_systemMessage";
        } else if (view.getId() == R.id.video_news_layout) {
            messageGroupInfo = messageGroups.get(2);
            event = "message_personMessage";
        }
        if (messageGroupInfo != null) {
            MessageFilterHelper.markRead(messageGroupInfo.type.name(), messageGroupInfo.getLastReadTime(), getContext());
            updateGroupDots(messageGroups);
            ARouter.getInstance().build("/MessageModule/activity/CommonMessageListActivity")
                .withInt(MessageConstants.KEY_ENTRY_VIEW_ID, view.getId())
                .navigation(getActivity(), 10088);
            AppSession.getAnalytics().onEvent(getActivity(), event, event);
            EventBus.getDefault().post(new MessageEvent("event_message_pushcenter_unread_change"));
        }
    }

    private void updateMessages(List<AlarmMessageInfo> messages) {
        if (messageController != null) {
            messageController.setUnreadKeys(unreadKeys);
            messageController.setMessages(messages);
            setAdapterData(messageController.getMessages(true, true));
        }
    }

    private void setAdapterData(List<AlarmMessageInfo> messageInfos) {
        // The empty view is shown for a null or empty list, even when no adapter exists.
        emptyLayout.setVisibility(messageInfos != null && messageInfos.size() > 0 ? View.GONE : View.VISIBLE);
        if (adapter != null) {
            adapter.setData(messageInfos);
            adapter.notifyDataSetChanged();
        }
    }

    private void updateGroupDots(List<MessageGroupInfo> groups) {
        if (groups == null) {
            return;
        }
        for (MessageGroupInfo group : groups) {
            boolean isNew = false;
            if (group.type == MessageFlags.Type.NiceDay) {
                // NiceDay is checked against the current time. The other groups are checked only
                // once they have a nonzero last read time, so a zero shows no dot.
                isNew = MessageFilterHelper.hasUnread(group.type.name(), System.currentTimeMillis(), getContext());
            } else {
                if (group.getLastReadTime() != 0) {
                    isNew = MessageFilterHelper.hasUnread(group.type.name(), group.getLastReadTime(), getContext());
                }
            }
            if (isNew) {
                MessageFilterHelper.setHasNew(group.type);
            } else {
                MessageFilterHelper.clearHasNew(group.type);
            }
            ImageView dot = null;
            switch (group.type) {
                case UserPushMessage:
                    // Copies the incoming last read time into the fixed slot, so later markRead
                    // calls use it.
                    messageGroups.get(0).setLastReadTime(group.getLastReadTime());
                    dot = personalDot;
                    break;
                case SystemMessage:
                    messageGroups.get(1).setLastReadTime(group.getLastReadTime());
                    dot = systemDot;
                    break;
                case VideoMessage:
                    messageGroups.get(2).setLastReadTime(group.getLastReadTime());
                    dot = videoDot;
                    messageText.setText(group.content);
                    if (group.getLatestTime() == 0) {
                        timeText.setText("");
                        videoTipText.setVisibility(View.VISIBLE);
                        titleText.setVisibility(View.GONE);
                    } else {
                        // getLatestTime is in seconds, and the long multiplier keeps the product
                        // in long range. For example, 1000 s becomes 1,000,000 ms.
                        timeText.setText(AppInfoUtils.formatTime(getActivity(), group.getLatestTime() * 1000L, "HH:mm", null, "yy/MM/dd"));
                        videoTipText.setVisibility(View.GONE);
                        titleText.setVisibility(View.VISIBLE);
                    }
                    break;
                case NiceDay:
                    dot = niceDayDot;
                    // When logged out, the NiceDay dot and its new flag are always cleared.
                    if (!AppSession.getAccountService().isLogin()) {
                        MessageFilterHelper.clearHasNew(group.type);
                        isNew = false;
                    }
                    break;
                default:
                    break;
            }
            if (dot != null) {
                // INVISIBLE hides the dot but keeps its space in the row.
                dot.setVisibility(isNew ? View.VISIBLE : View.INVISIBLE);
            }
        }
    }

    private void startLoading() {
        isLoading.set(true);
        boolean loadDb = AppSession.getAccountService().isLogin();
        int n = loadDb ? 2 : 1;
        // Both callbacks count this latch down. The group result handler always does; the alarm
        // list loader's onFinished does only when logged in, because reloadMessages loads nothing
        // otherwise. So the count is 2 when logged in and 1 when not.
        loadLatch = new CountDownLatch(n);
        if (taskRunner != null) {
            // Waits for the pending loads to finish, then ends the refresh.
            taskRunner.execute(new Observable.OnSubscribe() {
                @Override
                public void call(Object o) {
                    try {
                        // The wait is capped at 20 seconds and its result is ignored, so the
                        // refresh UI is finished on timeout as well as on completion.
                        loadLatch.await(20L, TimeUnit.SECONDS);
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                isLoading.set(false);
                                cancelProgress();
                                if (refreshLayout != null) {
                                    refreshLayout.j();
                                }
                            }
                        });
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } finally {
                        // Clearing the latch makes callbacks that arrive after the wait skip their
                        // countDown, since both check for null first.
                        loadLatch = null;
                    }
                }
            });
            // The latch and the waiting task already exist here, so a callback that returns
            // quickly still finds a latch to count down.
            reloadMessages();
            registerMessageListener();
        }
    }

    private void initMessageGroups() {
        List<MessageGroupInfo> groups = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            MessageGroupInfo group = new MessageGroupInfo();
            group.setLatestTime(0L);
            switch (i) {
                case 0:
                    group.type = MessageFlags.Type.UserPushMessage;
                    group.title = getString(R.string.message_module_personal);
                    break;
                case 1:
                    group.type = MessageFlags.Type.SystemMessage;
                    group.title = getString(R.string.message_module_system);
                    break;
                case 2:
                    group.type = MessageFlags.Type.VideoMessage;
                    group.title = getString(R.string.message_message_videomsg);
                    break;
                default:
                    break;
            }
            groups.add(group);
        }
        messageGroups = groups;
    }

    private void initHeader() {
        View header = LayoutInflater.from(getActivity()).inflate(R.layout.message_module_head_message_center, null);
        // The header is added as not selectable. Together with the pull-to-refresh header, it is
        // why list positions are offset by 2.
        listView.addHeaderView(header, null, false);
        personalLayout = (LinearLayout) header.findViewById(R.id.personal_news);
        personalDot = (ImageView) header.findViewById(R.id.personal_news_dot);
        systemLayout = (LinearLayout) header.findViewById(R.id.system_news);
        systemDot = (ImageView) header.findViewById(R.id.system_news_dot);
        messageText = (TextView) header.findViewById(R.id.message_tv);
        videoDot = (ImageView) header.findViewById(R.id.video_news_dot);
        timeText = (TextView) header.findViewById(R.id.time_tv);
        videoLayout = (LinearLayout) header.findViewById(R.id.video_news_layout);
        titleText = (TextView) header.findViewById(R.id.title_tv);
        videoTipText = (TextView) header.findViewById(R.id.video_message_tip);
        niceDayDot = (ImageView) header.findViewById(R.id.nice_day_dot);
        niceDayLayout = (LinearLayout) header.findViewById(R.id.nice_day_layout);

        lechangeTitleLayout = (ViewGroup) header.findViewById(R.id.ll_lechange_title);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) lechangeTitleLayout.getLayoutParams();
        // A 10 dp bottom margin, converted to pixels for this screen.
        layoutParams.bottomMargin = CommonUtility.dipToPx(getActivity(), 10f);
        lechangeTitleLayout.setLayoutParams(layoutParams);

        boolean part = AppSession.getAppConfig().isLechangeEnabled();
        // The video group row is shown only when isLechangeEnabled is true.
        videoLayout.setVisibility(part ? View.VISIBLE : View.GONE);

        personalLayout.setOnClickListener(this);
        systemLayout.setOnClickListener(this);
        videoLayout.setOnClickListener(this);
        niceDayLayout.setOnClickListener(this);
    }

    private void registerMessageListener() {
        if (resultHandler == null) {
            resultHandler = new MessageHandler() {
                @Override
                public void handleBusinessMessage(Message msg) {
                    if (isAdded()) {
                        if (getActivity() != null) {
                            // Any group result clears the pending flag. Only what == 1 with arg1
                            // == 0 is read as a group list in obj, but the unread event and the
                            // latch countdown happen either way.
                            needsReload.set(false);
                            if (msg.what == 1 && msg.arg1 == 0) {
                                List<MessageGroupInfo> groups = (List<MessageGroupInfo>) msg.obj;
                                updateGroupDots(groups);
                            }
                            EventBus.getDefault().post(new MessageEvent("event_message_pushcenter_unread_change"));
                            if (loadLatch != null) {
                                loadLatch.countDown();
                            }
                        }
                    }
                }
            };
        }
        // The handler is created once and then set on the controller again on every call.
        messageController.setResultHandler(resultHandler);
    }

    private void reloadMessages() {
        boolean b = AppSession.getAccountService().isLogin();
        if (b) {
            final List<DeviceInfo> devices = new ArrayList<>();

            switch (fromType) {
                case 0:
                    devices.addAll(AppSession.getDeviceService().getAllDevices(true, true));
                    modeNameText.setText(R.string.push_all_message);
                    break;
                case 1:
                    devices.addAll(AppSession.getDeviceService().getCCTVDevices(true, true));
                    modeNameText.setText(R.string.push_camera_message);
                    break;
                case 2:
                    devices.addAll(AppSession.getDeviceService().getDBDevices(true, true));
                    modeNameText.setText(R.string.push_vto_message);
                    break;
                case 3:
                    devices.addAll(AppSession.getDeviceService().getBoxDevices(true, true));
                    modeNameText.setText(R.string.push_box_message);
                    break;
                default:
                    break;
            }

            if (devices.size() == 0) {
                refreshLayout.j();
                return;
            }

            // The callback is built only once. It keeps the device list captured on the first call
            // and refills that list in loadData, so later pages and hasMore use the current
            // devices of fromType.
            if (loadCallback == null) {
                loadCallback = new MessageListCallback<AlarmMessageInfo>() {
                    @Override
                    public void loadData() {
                        if (messageController != null) {
                            devices.clear();
                            switch (fromType) {
                                case 0:
                                    devices.addAll(AppSession.getDeviceService().getAllDevices(true, true));
                                    break;
                                case 1:
                                    devices.addAll(AppSession.getDeviceService().getCCTVDevices(true, true));
                                    break;
                                case 2:
                                    devices.addAll(AppSession.getDeviceService().getDBDevices(true, true));
                                    break;
                                case 3:
                                    devices.addAll(AppSession.getDeviceService().getBoxDevices(true, true));
                                    break;
                                default:
                                    break;
                            }
                            messageController.loadMessages(buildMessageList(devices), loadCallback);
                        }
                    }

                    @Override
                    public void onLoaded(List<AlarmMessageInfo> messages) {
                        if (isAdded()) {
                            if (getActivity() != null) {
                                for (AlarmMessageInfo message : messages) {
                                    // Keys of loaded messages are dropped, so the keys handed to
                                    // the controller in updateMessages are only those with no
                                    // loaded message. Each match removes one occurrence.
                                    if (unreadKeys.contains(message.getUnreadKey())) {
                                        unreadKeys.remove(message.getUnreadKey());
                                    }
                                }
                                updateMessages(messages);
                            }
                        }
                    }

                    @Override
                    public void onFinished(boolean flag, Message msg) {
                        // Marks the pending alarm list load as done, whatever the outcome.
                        needsLoad.set(false);
                        postUnreadChange();
                        // A true flag with arg1 other than 1 shows an error. A false flag empties
                        // the list.
                        if (flag) {
                            if (1 != msg.arg1) {
                                showErrorToast(ErrorMessages.getErrorMessage(msg.arg1, getActivity()), 0);
                            }
                        } else {
                            updateMessages(new ArrayList<AlarmMessageInfo>());
                        }
                        // Resets paging so the next reload starts again from the first device.
                        pageOffset = 0;
                        if (loadLatch != null) {
                            loadLatch.countDown();
                        }
                    }

                    @Override
                    public boolean hasMore() {
                        // More pages remain while pageOffset is below the device count. With 23
                        // devices it turns false once the offset reaches 23.
                        return devices != null && pageOffset < devices.size();
                    }
                };
            }
            messageController.loadMessages(buildMessageList(devices), loadCallback);
        }
    }

    private void subscribeDeviceEvents() {
        boolean b = AppSession.getAccountService().isLogin();
        if (b != true) {
            return;
        }
        messageController.subscribe(eventSubscriber);
    }

    private void postUnreadChange() {
        EventBus.getDefault().post(new MessageEvent("event_message_unread_change"));
    }

    private void startRefresh() {
        // The stop and the start are both posted with the same 200 ms delay on one handler, so a
        // scheduled stop runs before the new refresh starts.
        if (refreshLayout.i()) {
            stopRefresh();
        }

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        }, 200L);
    }

    private void stopRefresh() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (refreshLayout != null) {
                    refreshLayout.j();
                }
            }
        }, 200L);
    }

    public void clearAdapter() {
        if (adapter != null) {
            adapter.clearData();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDelete(int position, int child, final int group) {
        // The adapter row is taken from group, not position, both here and again in the result
        // callback.
        final AlarmMessageInfo lel = adapter.getItem(group);
        if (lel != null) {
            showProgressLayout(R.layout.message_module_common_progressdialog_layout);
            messageController.deleteMessage(lel.getMessageId(), lel.getSnCode(), lel.getChannelId(), new MessageHandler() {
                @Override
                public void handleBusinessMessage(Message message) {
                    // The result is applied only while the activity exists and the fragment is
                    // visible.
                    if (getActivity() != null) {
                        if (isVisible()) {
                            cancelProgress();
                            if (message.what == 1) {
                                AlarmMessageInfo msgInfo = adapter.getItem(group);
                                adapter.getData().remove(msgInfo);
                                messageController.removeMessage(msgInfo);
                                postUnreadChange();
                                setAdapterData(adapter.getData());
                            } else {
                                showErrorToastWithResId(R.string.message_message_deletefailed, 0);
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
        exitSelectionMode();
        clearFilterState();
        startLoading();
    }

    protected void initAdapter(List<AlarmMessageInfo> alarmMessageInfoList) {
        adapter = new AlarmMessageChannelAdapter(R.layout.message_module_listitem_alarm_msg_channel_pad, alarmMessageInfoList, getActivity(), this);
        listView.setAdapter(adapter);
    }

    public void stopListening() {
        messageController.setListening(false);
    }

    /**
     * Two 500 ms steps. The refresh runs only if the fragment is still shown, attached and not
     * being removed when the second step fires.
     */
    public void autoRefresh() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (refreshLayout != null) {
                    refreshLayout.k();
                }
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isHidden() && !isDetached() && isVisible() && !isRemoving()) {
                            // onRefresh does not use its argument, so null is passed.
                            onRefresh(null);
                        }
                    }
                }, 500L);
            }
        }, 500L);
    }

    protected void exitSelectionMode() {
        if (adapter != null) {
            adapter.exitSelectionMode();
        }
    }

    protected void clearFilterState() {
        MessageFilterHelper.reset(getActivity());
    }


    @Override
    public void onClick(View v) {
        boolean flag = CommonUtility.isFastClick();
        if (flag) {
            return;
        }
        if (v.getId() == R.id.nice_day_layout) {
            MessageGroupInfo mg = messageGroups.get(messageGroups.size() - 1);
            MessageFilterHelper.markRead(mg.type.name(), mg.getLastReadTime(), getContext());
            updateGroupDots(messageGroups);
            EventBus.getDefault().post(new MessageEvent("event_message_pushcenter_unread_change"));
            AppSession.getAppConfig().openNiceDay(getActivity());
        } else {
            onMessageGroupClick(v);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        messageController = AppSession.getMessageController();
        taskRunner = new AsyncTaskRunner();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.message_module_fragment_message_center_pad, container, false);
        // Defaults to 0, which selects all devices, when there is no argument.
        fromType = getArguments() != null ? getArguments().getInt("from", 0) : 0;
        initViews(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The controller reference is dropped, the task runner is cancelled and the subscriber is
        // unsubscribed, so later callbacks do not reach them through this fragment.
        if (messageController != null) {
            messageController = null;
        }

        if (taskRunner != null) {
            taskRunner.cancelAll();
        }
        taskRunner = null;
        if (eventSubscriber != null) {
            if (!eventSubscriber.isUnsubscribed()) {
                eventSubscriber.unsubscribe();
            }
        }
        eventSubscriber = null;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        isHiddenState = hidden;

        // Showing the fragment runs only what was deferred while it was hidden.
        if (!hidden && needsLoad.get()) {
            reloadMessages();
        }

        if (!hidden && needsReload.get()) {
            registerMessageListener();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A tap while in selection mode only leaves selection mode and opens nothing.
        boolean selectionMode = adapter.exitSelectionMode();
        if (selectionMode) {
            return;
        }
        boolean flag = CommonUtility.isFastClick();
        if (flag) {
            return;
        }
        // The list items follow two header rows.
        int index = position - 2;
        if (index >= 0 && index <= adapter.getCount() - 1) {
            AlarmMessageInfo info = adapter.getItem(index);
            Bundle bundle = new Bundle();
            bundle.putString(AlarmMessageFragment.KEY_CHANNEL_ID, info.getChannelId());
            bundle.putString(AlarmMessageFragment.KEY_DEVICE_SN, info.getSnCode());
            bundle.putString("CHANNEL_NAME", info.getChannelName());
            String deviceType = info.getDeviceType();
            try {
                DeviceInfo deviceInfo = (DeviceInfo) AppSession.getDeviceService().getDeviceInfoBySnCode(info.getSnCode());
                if (deviceInfo != null) {
                    // A channel of a box device whose id is not "0" is reported as BoxChild.
                    if (DeviceInfo.DeviceModel.BOX == deviceInfo.getDeviceModel() && !info.getChannelId().equals("0")) {
                        deviceType = AlarmMessageInfo.MessageSourceType.BoxChild.name();
                    }
                }
            } catch (CloudStatusException e) {
                e.printStackTrace();
            }
            bundle.putString("deviceType", deviceType);
            AppSession.getRouter().openAlarmMessage(bundle);
            messageController.markRead(info.getUnreadKey());
            postUnreadChange();
            // Treated as hidden while the detail screen is open, so alarm and group events only
            // set the pending flags until the fragment is shown again.
            isHiddenState = true;
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        final AlarmMessageInfo info = adapter.getItem(position - 2);
        if (info == null) {
            return false;
        }
        // Read-only devices get no delete dialog. Returning false leaves the long press
        // unconsumed.
        if (AppSession.getDeviceService().isSharedDevice(info.getSnCode())) {
            return false;
        }
        new CommonAlertDialog.Builder(getContext())
            .setMessage(R.string.message_msg_del_confirm)
            .setPositiveButton(R.string.mobile_common_confirm, new CommonAlertDialog.DialogClickListener() {
                @Override
                public void onClick(CommonAlertDialog dialog, int which) {
                    dialog.dismiss();
                    showProgressLayout(R.layout.message_module_common_progressdialog_layout);
                    messageController.deleteMessage(info.getMessageId(), info.getSnCode(), info.getChannelId(), new MessageHandler() {
                        @Override
                        public void handleBusinessMessage(Message message) {
                            if (getActivity() != null) {
                                if (isVisible()) {
                                    cancelProgress();
                                    if (message.what == 1) {
                                        AlarmMessageInfo msgInfo = adapter.getItem(position - 2);
                                        adapter.getData().remove(msgInfo);
                                        messageController.removeMessage(msgInfo);
                                        postUnreadChange();
                                        setAdapterData(adapter.getData());
                                    } else {
                                        showErrorToastWithResId(R.string.message_message_deletefailed, 0);
                                    }
                                }
                            }
                        }
                    });
                }
            })
            .setNegativeButton(R.string.mobile_common_cancel, null)
            .setCancelable(false)
            .show();
        // Consuming the long press keeps a click from following it.
        return true;
    }

    @Override
    public void onMessageEvent(BaseEvent event) {
        super.onMessageEvent(event);
        if (event instanceof MessageEvent) {
            MessageEvent messageEvent = (MessageEvent) event;
            String event1 = messageEvent.getAction();
            switch (event1) {
                case "event_message_alarm_message_result":
                    // Calling onHiddenChanged(false) runs any pending load or group refresh. It
                    // also sets isHiddenState to false as a side effect.
                    if (!isLoading.get()) {
                        onHiddenChanged(false);
                    }
                    break;
                case "event_message_new_alarm_message":
                case "event_message_delete_change":
                    if (!isLoading.get()) {
                        // While hidden, the change is only recorded and then applied by
                        // onHiddenChanged or setUserVisibleHint. While shown, it is applied only
                        // if no full load is still pending.
                        if (isHiddenState) {
                            // refresh alarm messages flag, reload next time.
                            needsLoad.set(true);
                        } else {
                            if (!needsLoad.get()) {
                                // A deletion reloads the whole list, while a new alarm is inserted
                                // on its own from the event payload.
                                if ("event_message_delete_change".equalsIgnoreCase(event1)) {
                                    reloadMessages();
                                } else {
                                    String message = (String) messageEvent.getData();
                                    handleNewAlarm(message);
                                }
                            }
                        }
                    }
                    break;
                case "event_message_new_system_message":
                case "event_message_new_personal_message":
                case "event_message_new_video_message":
                case "event_message_new_lechange_message":
                case "event_message_new_nice_day":
                    // group messages unread
                    if (!isLoading.get()) {
                        // Group changes follow the same rule as alarms, but through needsReload
                        // and the group result handler.
                        if (isHiddenState) {
                            needsReload.set(true);
                        } else {
                            if (!needsReload.get()) {
                                registerMessageListener();
                            }
                        }
                    }
                    break;
                case "event_message_no_video_message":
                    // clear video messages.
                    MessageGroupInfo video = messageGroups.get(2);
                    // Resets the video group to its no-message state: no content, no time, tip
                    // shown, dot gone.
                    video.setLatestTime(0L);
                    video.content = "";
                    messageText.setText("");
                    timeText.setText("");
                    videoTipText.setVisibility(View.VISIBLE);
                    titleText.setVisibility(View.GONE);
                    videoDot.setVisibility(View.GONE);
                    break;
                case "event_message_clear_cache":
                    // Listening is stopped before the cache and the list are cleared.
                    messageController.setListening(false);
                    messageController.clearCache();
                    clearAdapter();
                    break;
                case "event_message_device_deleted":
                    setAdapterData(messageController.getMessages(true, true));
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateGroupDots(messageGroups);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initMessageGroups();
        // Old mode starts the first refresh here. New mode leaves the first refresh to
        // setUserVisibleHint.
        useNewMode = AppSession.getAppConfig().getMode() == 1;
        subscribeDeviceEvents();
        if (!useNewMode) {
            startRefresh();
        }
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // In new mode every hint call is handled. Otherwise only a call that makes the fragment
        // visible is.
        if (useNewMode || isVisibleToUser) {
            // Only the first handled call starts a refresh. Later ones run only the pending loads.
            if (isFirstVisible) {
                isFirstVisible = false;
                startRefresh();
            } else {
                if (needsLoad.get()) {
                    reloadMessages();
                }
                if (needsReload.get()) {
                    registerMessageListener();
                }
            }
        }
    }

}
