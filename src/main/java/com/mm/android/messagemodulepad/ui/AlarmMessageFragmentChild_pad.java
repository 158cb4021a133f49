/*
 * A pad-layout fragment that lists one day's alarm messages for a single device channel, loading
 * newer messages on pull-down and older ones on pull-up. onCreateView reads the arguments into a
 * day window, and onViewCreated then shows cached messages and starts a pull-down refresh. Each
 * refresh runs on taskRunner: it queries the message service in pages of 100, merges the page into
 * the MessageDataManager cache with start and end boundary flags, and reloads the window through
 * messageLoader. Results come back to the UI through MessageHandler instances. Edit mode,
 * select-all, delete, mark-read and pushed alarms arrive as EventBus events, and onDestroy sets
 * isDestroyed and clears the runner and handlers that the background tasks check.
 */
package com.mm.android.messagemodulepad.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.mm.android.messagemodule.MessageModuleResource;
import com.mm.android.messagemodule.callback.MessageHandler;
import com.mm.android.messagemodule.helper.MessageDataManager;
import com.mm.android.messagemodule.helper.MessageTypeHelper;
import com.mm.android.messagemodule.ui.activity.AlarmPeripheralMessageActivity;
import com.mm.android.messagemodule.ui.activity.BaseMessageFragment;
import com.mm.android.messagemodule.ui.activity.DetailActivity;
import com.mm.android.messagemodule.util.MessageUtils;
import com.mm.android.messagemodule.utils.MessageDetail;
import com.mm.android.messagemodulepad.adapter.AlarmMessageListAdapter;
import com.mm.android.mobilecommon.base.adapter.CommonSwipeAdapter;
import com.mm.android.mobilecommon.dialog.CommonAlertDialog;
import com.mm.android.mobilecommon.entity.ChannelInfo;
import com.mm.android.mobilecommon.entity.DeviceInfo;
import com.mm.android.mobilecommon.entity.message.AlarmMessage;
import com.mm.android.mobilecommon.entity.message.AlarmMessageInfo;
import com.mm.android.mobilecommon.entity.message.MessageFlags;
import com.mm.android.direct.commonmodule.utility.ErrorMessages;
import com.mm.android.mobilecommon.eventbus.event.BaseEvent;
import com.mm.android.mobilecommon.eventbus.event.message.MessageCenterEvent;
import com.mm.android.direct.commonmodule.event.MessageEvent;
import com.mm.android.mobilecommon.exception.CloudStatusException;
import com.mm.android.mobilecommon.task.AsyncTaskRunner;
import com.mm.android.mobilecommon.task.HandlerTask;
import com.mm.android.mobilecommon.utils.AppInfoUtils;
import com.mm.android.direct.commonmodule.utility.CommonUtility;
import com.mm.android.mobilecommon.utils.LogUtils;
import com.mm.android.service.AppSession;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;

import rx.Subscriber;

public class AlarmMessageFragmentChild_pad extends BaseMessageFragment<AlarmMessage> implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, CommonSwipeAdapter.ItemActionListener {

    /**
     * Bundle keys shared by newInstance and initArguments. The device type is stored under the
     * literal key "deviceType", not under a constant.
     */
    public static String childIdArg = "childId";
    public static String childNameArg = "childName";
    public static String deviceIdArg = "deviceId";
    public static String alarmTimeArg = "alarmTime";
    /**
     * The day window as local "yyyy-MM-dd HH:mm:ss" strings, set in initArguments. Cache queries
     * use these strings directly. Service calls first pass them through parseDate and
     * toServerTime.
     */
    private String startTime = null;
    private String endTime = null;
    private String childId;
    private String childName;
    private String deviceId;
    private String deviceType;
    private TextView newMsgCountView;
    private int newMsgCount;//新的消息数量
    private View newMsgLayout;
    /**
     * Created only when the fragment has arguments. While it is null, every load and delete task
     * is silently skipped. onDestroy cancels it and sets it to null.
     */
    private AsyncTaskRunner taskRunner;
    /**
     * Background tasks check this after their network query, so they do not write to the cache or
     * reload it once the fragment is destroyed.
     */
    private boolean isDestroyed;
    /**
     * newerHandler and olderHandler are created lazily once and then reused. initHandler is
     * replaced on each initial load. Tasks post to a handler only while the field is non-null, so
     * nulling the fields in onDestroy stops late results.
     */
    private MessageHandler newerHandler;
    private MessageHandler olderHandler;
    private MessageHandler initHandler;


    /**
     * Fills the fields from the arguments and builds the time window. When alarmTime is 14:30:00,
     * the window runs from 14:30:00 to 23:59:59 of that day. When alarmTime is null, it runs from
     * 00:00:00 to 23:59:59 of the current day. Without arguments, nothing is set and taskRunner
     * stays null.
     */
    private void initArguments() {
        Bundle bundle = getArguments();
        if (null != bundle) {
            isDestroyed = false;
            childId = bundle.getString(childIdArg);
            deviceId = bundle.getString(deviceIdArg);
            deviceType = bundle.getString("deviceType");
            childName = bundle.getString(childNameArg);
            Date date = (Date) bundle.getSerializable(alarmTimeArg);
            Calendar calendar = Calendar.getInstance();
            Date today0OClock = null;
            Date today23By59Minute = null;
            if (null != date) {
                calendar.setTime(date);
                // A supplied date becomes the start as given. It is not truncated to midnight.
                today0OClock = date;
            } else {
                calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
                today0OClock = calendar.getTime();
            }
            // The calendar already holds the chosen day in either branch, so only the time of day
            // is moved to 23:59:59. Any milliseconds are dropped by the seconds-only format.
            calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 23, 59, 59);
            today23By59Minute = calendar.getTime();
            startTime = AppInfoUtils.formatTime(today0OClock.getTime(), "yyyy-MM-dd HH:mm:ss");
            endTime = AppInfoUtils.formatTime(today23By59Minute.getTime(), "yyyy-MM-dd HH:mm:ss");
            taskRunner = new AsyncTaskRunner();

            // Tells listeners over EventBus whether swiping should be enabled, using the same
            // alarm-status check that createAdapter applies to the adapter.
            postSweepEnableEvent(deviceType, deviceId, childId);
        }
    }

    /**
     * Only wires listeners here. The adapter is attached later, in loadInitialMessages.
     */
    private void setupListView() {
        ListView listView = (ListView) refreshView.getRefreshableView();
        listView.setOnItemLongClickListener(this);
        listView.setCacheColorHint(0);
        listView.setOnItemClickListener(this);
    }

    public static AlarmMessageFragmentChild_pad newInstance(Date date, String childId, String deviceId, String deviceType, String childName) {
        AlarmMessageFragmentChild_pad fragment = new AlarmMessageFragmentChild_pad();
        Bundle bundle = new Bundle();
        bundle.putSerializable(alarmTimeArg, date);
        bundle.putString(childIdArg, childId);
        bundle.putString(deviceIdArg, deviceId);
        bundle.putString(childNameArg, childName);
        bundle.putString("deviceType", deviceType);
        fragment.setArguments(bundle);
        return fragment;
    }


    /**
     * Reads only the local cache for the window on taskRunner, stamps the results, and always
     * posts what=1 with the list. On the UI thread, a non-empty list replaces the adapter. Any
     * other what value shows the init-failed toast. The handler is ignored once the activity is
     * gone.
     */
    private void loadInitialMessages() {
        initHandler = new MessageHandler() {
            @Override
            public void handleBusinessMessage(Message message) {
                if (getActivity() != null) {
                    AlarmMessageFragmentChild_pad.this.hideLoadingView();
                    if (message.what == 1) {
                        List<AlarmMessage> loadedMessages = (List<AlarmMessage>) message.obj;
                        if (loadedMessages != null && !loadedMessages.isEmpty()) {
                            AlarmMessageFragmentChild_pad.this.showListView();
                            // The adapter gets its own copy of the cached list, so later additions
                            // and removals do not touch the list returned by the cache.
                            adapter = AlarmMessageFragmentChild_pad.this.createAdapter(new ArrayList(loadedMessages));
                            refreshView.setAdapter(AlarmMessageFragmentChild_pad.this.adapter);
                        }
                        // Runs even when the cache was empty, so a first visit with nothing cached
                        // still fetches from the server through the pull-down path.
                        startRefresh();
                    } else {
                        showToast(MessageModuleResource.StringRes.message_message_initfailed, 0);
                    }

                }

            }
        };
        HandlerTask task = new HandlerTask(initHandler) {
            @Override
            public void doTask() throws CloudStatusException {
                // The source-type ordinal derived from deviceType is the key for both the service
                // calls and every MessageDataManager call in this class.
                int msgType = MessageTypeHelper.getSourceType(deviceType).ordinal();
                List<AlarmMessage> messages = MessageDataManager.getInstance().getMessages(msgType, deviceId, childId, startTime, endTime);
                setMessageFields(deviceId, childId, childName, messages);
                if (initHandler != null) {
                    initHandler.obtainMessage(1, messages).sendToTarget();
                }
            }
        };

        if (taskRunner != null) {
            taskRunner.execute(task);

        }

    }

    @Override
    protected CommonSwipeAdapter<AlarmMessage> createAdapter(ArrayList<AlarmMessage> messages) {
        // Swipe actions are enabled only when isAlarmEnabled returns true. Its result is read
        // once, at adapter creation.
        AlarmMessageListAdapter adapter = new AlarmMessageListAdapter(MessageModuleResource.LayoutRes.message_module_listitem_alarm_msg_pad, messages, deviceType, getActivity(), this);
        adapter.setSwipeEnabled(isAlarmEnabled(deviceType, deviceId, childId));
        return adapter;
    }


    /**
     * Fetches messages newer than the first adapter entry. leftSn is that entry's id, or -1 when
     * the adapter is empty or missing. It then passes the page to removeMessagesRange, reloads the
     * window through messageLoader, and reports to handleNewerMessages.
     */
    private void loadNewerMessages() {
        if (newerHandler == null) {
            newerHandler = new MessageHandler() {
                @Override
                public void handleBusinessMessage(Message message) {
                    if (isInvalidState()) {
                        return;
                    }
                    AlarmMessageFragmentChild_pad.this.handleNewerMessages(message);
                }
            };
        }
        HandlerTask task = new HandlerTask(newerHandler) {
            @Override
            public void doTask() throws CloudStatusException {
                long leftSn = -1;
                if (adapter != null) {
                    List messages = adapter.getData();
                    if (messages != null && !messages.isEmpty()) {
                        leftSn = ((AlarmMessage) messages.get(0)).getId();
                    }
                }
                // startSn -1 and endSn leftSn bound the server query at the newest shown message.
                // The page holds at most 100 messages, and the window strings are converted to
                // server time.
                List newMessages = queryMessages(MessageTypeHelper.getSourceType(deviceType).ordinal(), deviceId, childId, AppInfoUtils.toServerTime(AppInfoUtils.parseDate(startTime, "yyyy-MM-dd HH:mm:ss").getTime()), AppInfoUtils.toServerTime(AppInfoUtils.parseDate(endTime, "yyyy-MM-dd HH:mm:ss").getTime()), -1, leftSn);
                if (!isDestroyed) {
                    if (newMessages != null && !newMessages.isEmpty()) {
                        // The cache is updated only when the server returned something. The reload
                        // below still runs when the page is empty.
                        removeMessagesRange(newMessages, MessageTypeHelper.getSourceType(deviceType).ordinal(), leftSn);
                    }
                    messageLoader.loadMessages(MessageTypeHelper.getSourceType(deviceType).ordinal(), deviceId, childId, startTime, endTime, new Subscriber() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            if (newerHandler != null) {
                                // A loader error posts what=2 with arg1 and arg2 left at 0.
                                newerHandler.obtainMessage(2).sendToTarget();
                            }
                        }

                        @Override
                        public void onNext(Object o) {
                            onMessages((List<AlarmMessage>) o);
                        }

                        public void onMessages(List<AlarmMessage> messages) {
                            if (newerHandler != null) {
                                if (messages != null && !messages.isEmpty()) {
                                    // A non-empty reload is posted as what=1. An empty one is
                                    // posted as what=2 with both args set to 4003, and
                                    // handleNewerMessages interprets both.
                                    newerHandler.obtainMessage(1, 0, 0, messages).sendToTarget();
                                } else {
                                    newerHandler.obtainMessage(2, 4003, 4003, messages).sendToTarget();
                                }
                            }
                        }
                    });
                }
            }
        };

        if (taskRunner != null) {
            taskRunner.execute(task);

        }

    }


    /**
     * Fetches messages older than the last adapter entry, links the page to the cache through the
     * boundary flags, then reloads the window and reports to handleOlderMessages.
     */
    private void loadOlderMessages() {
        if (olderHandler == null) {
            olderHandler = new MessageHandler() {
                @Override
                public void handleBusinessMessage(Message message) {
                    if (!isInvalidState()) {
                        AlarmMessageFragmentChild_pad.this.handleOlderMessages(message);
                    }
                }
            };
        }
        HandlerTask task = new HandlerTask(olderHandler) {
            @Override
            public void doTask() throws CloudStatusException {
                String endSnEndTime = endTime;
                long startSn = -1;
                if (adapter != null) {
                    List messages = adapter.getData();
                    if (messages != null && !messages.isEmpty()) {
                        AlarmMessage message = (AlarmMessage) messages.get(messages.size() - 1);
                        // look up cached messages older than the last one shown
                        long timestamp = message.getTime() * 1000L;
                        // Message times are in seconds. A last message at T seconds gives
                        // T*1000-1000 ms, so the cache lookup below ends one second before the
                        // oldest message shown.
                        timestamp -= 1000;
                        endSnEndTime = AppInfoUtils.formatTime(timestamp, "yyyy-MM-dd HH:mm:ss");
                        startSn = message.getId();
                    }
                }
                long endSn = -1;
                // endSn is the id of the latest cached message between startTime and endSnEndTime,
                // or -1 when none exists. It marks where the server page may meet the older cached
                // data.
                AlarmMessage message = MessageDataManager.getInstance().getLastMessage(MessageTypeHelper.getSourceType(deviceType).ordinal(), deviceId, childId, startTime, endSnEndTime);
                if (message != null) {
                    endSn = message.getId();
                }
                List messages = queryMessages(MessageTypeHelper.getSourceType(deviceType).ordinal(), deviceId, childId, AppInfoUtils.toServerTime(AppInfoUtils.parseDate(startTime, "yyyy-MM-dd HH:mm:ss").getTime()), AppInfoUtils.toServerTime(AppInfoUtils.parseDate(endTime, "yyyy-MM-dd HH:mm:ss").getTime()), startSn, endSn);
                if (!isDestroyed) {
                    if (messages != null && !messages.isEmpty()) {
                        // The outcome depends on the page size and on whether an older cached
                        // message exists. A non-empty page with no cached message, or a full page
                        // of 100, is saved as a new tail. A shorter page with a cached message, or
                        // an empty page with one, is joined to that message through
                        // syncMessageRange. For example, a 40-message page with endSn found is
                        // joined to the cache.
                        if (endSn == -1) {
                            removeMessages(messages, MessageTypeHelper.getSourceType(deviceType).ordinal(), startSn);
                        } else if (messages.size() < 100) {
                            syncMessageRange(messages, MessageTypeHelper.getSourceType(deviceType).ordinal(), deviceId, childId, startTime, endTime, startSn, endSn);
                        } else {
                            removeMessages(messages, MessageTypeHelper.getSourceType(deviceType).ordinal(), startSn);
                        }
                    } else {
                        if (endSn == -1) {
                            if (olderHandler != null) {
                                // With no server result and no older cached message, this reports
                                // what=2 with args 4003 and returns without reloading the window.
                                olderHandler.obtainMessage(2, 4003, 4003, messages).sendToTarget();
                            }
                            return;
                        } else {
                            syncMessageRange(messages, MessageTypeHelper.getSourceType(deviceType).ordinal(), deviceId, childId, startTime, endTime, startSn, endSn);
                        }
                    }
                    messageLoader.loadMessages(MessageTypeHelper.getSourceType(deviceType).ordinal(), deviceId, childId, startTime, endTime, new Subscriber() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            if (olderHandler != null) {
                                olderHandler.obtainMessage(2).sendToTarget();
                            }
                        }

                        @Override
                        public void onNext(Object o) {
                            onMessages((List<AlarmMessage>) o);
                        }

                        public void onMessages(List<AlarmMessage> messages) {
                            // Messages from the loader are stamped again, so the UI always gets
                            // device, channel, name and type set.
                            setMessageFields(deviceId, childId, childName, messages);
                            if (olderHandler != null) {
                                olderHandler.obtainMessage(1, 0, 0, messages).sendToTarget();
                            }
                        }
                    });
                }
            }
        };

        if (taskRunner != null) {
            taskRunner.execute(task);

        }

    }

    /**
     * Ap sources use the AP endpoint, and all others use the general alarm endpoint. Both use a
     * page size of 100 and MESSAGE_FILTER. Stamping uses the childName field, not a parameter.
     */
    private List<AlarmMessage> queryMessages(int msgType, String deviceId, String channelId, String startTime, String endTime, long startSn, long endSn) throws CloudStatusException {
        List smsList;
        if (AlarmMessageInfo.MessageSourceType.Ap.ordinal() == msgType) {
            smsList = AppSession.getMessageService().getApAlarmMessages(deviceId, channelId, startTime, endTime, startSn, endSn, 100, MessageTypeHelper.MESSAGE_FILTER);
        } else {
            smsList = AppSession.getMessageService().getAlarmMessages(deviceId, channelId, startTime, endTime, startSn, endSn, 100, MessageTypeHelper.MESSAGE_FILTER);
        }
        setMessageFields(deviceId, channelId, childName, smsList);
        return smsList;
    }

    /**
     * Stores a page of newer messages. The first message gets a start flag. When beginSn is -1,
     * the page is the only block, so its last message also gets an end flag. A page shorter than
     * 100 reaches the cached message at beginSn, so that message loses its start flag. A full page
     * of 100 may not reach it, so the page is marked as a closed block and the cache is reset
     * before saving.
     */
    private boolean removeMessagesRange(List<AlarmMessage> messages, int msgType, long beginSn) {
        MessageDataManager messageManager = MessageDataManager.getInstance();
        AlarmMessage firstMessage = (AlarmMessage) messages.get(0);
        AlarmMessage lastMessage = (AlarmMessage) messages.get(messages.size() - 1);
        MessageUtils.addStartFlag(firstMessage);
        if (beginSn == -1) {
            MessageUtils.addEndFlag(lastMessage);
        } else {
            if (messages.size() < 100) {
                AlarmMessage prevMsg = messageManager.getMessage(msgType, beginSn);
                if (prevMsg != null) {
                    MessageUtils.clearStartFlag(prevMsg);
                    // Clearing the flag changes only the in-memory object. This call writes the
                    // new flag value back to the cache under the message id.
                    MessageDataManager.getInstance().updateBoundaryFlag(msgType, prevMsg.getId(), prevMsg.getBoundaryFlag());
                }
            } else {
                MessageUtils.addStartFlag(firstMessage);
                MessageUtils.addEndFlag(lastMessage);
                messageManager.resetCache();
            }
        }
        // Saved after the flags are set, so the stored messages carry their boundary flags.
        messageManager.saveMessages(msgType, messages);
        return true;
    }


    /**
     * Stores a page of older messages as a new tail. The page's last message gets the end flag,
     * and the message at beginSn (the oldest one shown) loses its end flag because the cache now
     * continues past it.
     */
    private boolean removeMessages(List<AlarmMessage> messages, int msgType, long beginSn) {
        MessageDataManager messageManager = MessageDataManager.getInstance();
        AlarmMessage lastMessage = (AlarmMessage) messages.get(messages.size() - 1);
        MessageUtils.addEndFlag(lastMessage);
        AlarmMessage prevMsg = messageManager.getMessage(msgType, beginSn);
        if (prevMsg != null) {
            MessageUtils.clearEndFlag(prevMsg);
            MessageDataManager.getInstance().updateBoundaryFlag(msgType, prevMsg.getId(), prevMsg.getBoundaryFlag());
        }
        messageManager.saveMessages(msgType, messages);
        return true;
    }

    /**
     * Joins a page into an existing gap. The cached message at endSn loses its start flag, and the
     * message at beginSn loses its end flag, so the cache treats the range as contiguous. Messages
     * are saved only if any were returned, and the window is then read back from the cache.
     */
    private boolean syncMessageRange(List<AlarmMessage> messages, int msgType, String deviceId, String channelId, String startTime, String endTime, long beginSn, long endSn) {
        MessageDataManager messageManager = MessageDataManager.getInstance();

        AlarmMessage nextMsg = messageManager.getMessage(msgType, endSn);
        if (nextMsg != null) {
            MessageUtils.clearStartFlag(nextMsg);
            MessageDataManager.getInstance().updateBoundaryFlag(msgType, nextMsg.getId(), nextMsg.getBoundaryFlag());
        }

        AlarmMessage prevMsg = messageManager.getMessage(msgType, beginSn);
        if (prevMsg != null) {
            MessageUtils.clearEndFlag(prevMsg);
            MessageDataManager.getInstance().updateBoundaryFlag(msgType, prevMsg.getId(), prevMsg.getBoundaryFlag());
        }

        if (messages != null && !messages.isEmpty()) {
            messageManager.saveMessages(msgType, messages);
        }
        MessageDataManager.getInstance().getMessages(msgType, deviceId, channelId, startTime, endTime);
        return true;
    }


    /**
     * A non-empty deviceType checks the device by deviceId: the result is true only when the
     * device is found and its alarm status is 4. An empty deviceType checks the channel instead:
     * the result is false only when the channel is found with a status other than 4, so a missing
     * channel yields true. An exception is logged, and the value set so far is kept.
     */
    private boolean isAlarmEnabled(String deviceType, String deviceId, String channelId) {
        boolean stateFlag = true;
        try {
            if (!TextUtils.isEmpty(deviceType)) {
                DeviceInfo deviceInfo = (DeviceInfo) AppSession.getDeviceService().getDeviceInfoBySnCode(deviceId);
                if (deviceInfo == null || deviceInfo.getAlarmStatus() != 4) {
                    stateFlag = false;
                }
            } else {
                ChannelInfo channelInfo = (ChannelInfo) AppSession.getDeviceService().getChannel(deviceId, channelId);
                if (channelInfo != null && channelInfo.getAlarmStatus() != 4) {
                    stateFlag = false;
                }
            }
        } catch (NumberFormatException | CloudStatusException e) {
            e.printStackTrace();
        }
        return stateFlag;
    }


    @Override
    protected void onPullDownToRefresh() {
        if (isInvalidState()) {
            stopRefresh();
        } else {
            resetNewMessageCount();
            loadNewerMessages();
        }
    }


    @Override
    protected void onPullUpToRefresh() {
        if (isInvalidState()) {
            stopRefresh();
        } else {
            loadOlderMessages();
        }
    }

    /**
     * Ends any running refresh and then, 200 ms later on a Handler tied to the calling thread's
     * looper, puts the view into refreshing from the top. The mode is briefly PULL_FROM_START so
     * the refresh starts as a pull-down, and is then restored to BOTH so pull-up works again.
     */
    private void startRefresh() {
        stopRefresh();
        if (refreshView != null) {
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    refreshView.setRefreshing(true);
                    refreshView.setMode(PullToRefreshBase.Mode.BOTH);
                }
            }, 200L);
        }
    }


    private void stopRefresh() {
        if (refreshView != null) {
            refreshView.onRefreshComplete();
        }
    }

    /**
     * Edit mode allows only pull-up (PULL_FROM_END) and hides the new-message tip. Leaving edit
     * mode restores both directions and shows the tip again if any pushed alarms were counted
     * meanwhile.
     */
    private void setEditMode(boolean isEditMode) {
        if (adapter != null) {
            ((AlarmMessageListAdapter) adapter).setEditMode(isEditMode);
            adapter.notifyDataSetChanged();
        }
        stopRefresh();
        if (isEditMode) {
            refreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            updateNewMessageTip(View.GONE);
        } else {
            refreshView.setMode(PullToRefreshBase.Mode.BOTH);
            if (newMsgCount > 0) {
                updateNewMessageTip(View.VISIBLE);
            }
        }
    }

    /**
     * Deletes messages on the server and then in the cache, either by the whole time window when
     * all is true or by id. It posts what=1 on success and what=2 when the service returns false.
     * The UI handler clears the selection, posts the delete-changed and exit-editmode events,
     * leaves edit mode, and trims the adapter.
     */
    private void deleteSelected(final boolean all, final List<AlarmMessage> selected) {
        showProgressDialog(MessageModuleResource.LayoutRes.message_module_common_progressdialog_layout);
        final MessageHandler handler = new MessageHandler() {
            @Override
            public void handleBusinessMessage(Message msg) {
                if (!isInvalidState()) {
                    dismissProgressDialog();
                    if (msg.what == 1) {
                        ((AlarmMessageListAdapter) adapter).selectAll(false);
                        EventBus.getDefault().post(new MessageCenterEvent("event_message_delete_change"));
                        EventBus.getDefault().post(new MessageCenterEvent("event_message_exit_editmode"));
                        setEditMode(false);
                        if (all) {
                            // A full selection clears the adapter. Otherwise removeAll matches by
                            // equals, and the selected items come from the adapter's own entries.
                            adapter.clearData();
                        } else {
                            List adapterList = adapter.getData();
                            adapterList.removeAll(selected);
                        }

                        if (adapter.getCount() == 0) {
                            // An emptied list switches to the empty view and starts a fresh
                            // pull-down load.
                            showEmptyView();
                            startRefresh();
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        // The log text comes from arg1. A what=2 posted by doTask leaves arg1 at
                        // 0.
                        LogUtils.debug("Message", "error code:" + ErrorMessages.getErrorMessage(msg.arg1, getActivity()));
                        showToast(MessageModuleResource.StringRes.message_message_deletefailed, 0);
                    }
                }
            }
        };
        HandlerTask task = new HandlerTask(handler) {
            @Override
            public void doTask() throws CloudStatusException {
                boolean flag;
                if (all) {
                    if (AlarmMessageInfo.MessageSourceType.Ap.ordinal() == MessageTypeHelper.getSourceType(deviceType).ordinal()) {
                        flag = AppSession.getMessageService().deleteApMessagesByTime(deviceId, childId, AppInfoUtils.toServerTime(AppInfoUtils.parseDate(startTime, "yyyy-MM-dd HH:mm:ss").getTime()), AppInfoUtils.toServerTime(AppInfoUtils.parseDate(endTime, "yyyy-MM-dd HH:mm:ss").getTime()), MessageTypeHelper.MESSAGE_FILTER);
                    } else {
                        flag = AppSession.getMessageService().deleteAlarmMessagesByTime(deviceId, childId, AppInfoUtils.toServerTime(AppInfoUtils.parseDate(startTime, "yyyy-MM-dd HH:mm:ss").getTime()), AppInfoUtils.toServerTime(AppInfoUtils.parseDate(endTime, "yyyy-MM-dd HH:mm:ss").getTime()), MessageTypeHelper.MESSAGE_FILTER);
                    }
                } else {
                    List snCodeList = new ArrayList();
                    for (AlarmMessage message : selected) {
                        snCodeList.add(message.getId());
                    }
                    if (AlarmMessageInfo.MessageSourceType.Ap.ordinal() == MessageTypeHelper.getSourceType(deviceType).ordinal()) {
                        flag = AppSession.getMessageService().deleteApMessages(deviceId, childId, snCodeList, MessageTypeHelper.MESSAGE_FILTER);
                    } else {
                        flag = AppSession.getMessageService().deleteAlarmMessages(deviceId, childId, snCodeList, MessageTypeHelper.MESSAGE_FILTER);
                    }
                }
                if (!flag) {
                    handler.obtainMessage(2).sendToTarget();
                } else {
                    if (all) {
                        // Cache deletion mirrors the server call: by time window for a full
                        // delete, by the selected messages otherwise.
                        MessageDataManager.getInstance().deleteMessagesByTime(MessageTypeHelper.getSourceType(deviceType).ordinal(), deviceId, childId, startTime, endTime);
                    } else {
                        MessageDataManager.getInstance().deleteMessages(MessageTypeHelper.getSourceType(deviceType).ordinal(), selected);
                        // re-mark the first and last of the remaining cached messages
                        List<AlarmMessage> list = MessageDataManager.getInstance().getAllMessages(true);
                        if (list != null && !list.isEmpty()) {
                            // With one remaining message, flag value 3 is written to it. Otherwise
                            // the first entry gets 2 and the last gets 1, and the entries between
                            // keep their flags.
                            if (list.size() == 1) {
                                MessageDataManager.getInstance().updateBoundaryFlag(MessageTypeHelper.getSourceType(deviceType).ordinal(), list.get(0).getId(), 3);
                            } else {
                                MessageDataManager.getInstance().updateBoundaryFlag(MessageTypeHelper.getSourceType(deviceType).ordinal(), list.get(0).getId(), 2);
                                MessageDataManager.getInstance().updateBoundaryFlag(MessageTypeHelper.getSourceType(deviceType).ordinal(), list.get(list.size() - 1).getId(), 1);
                            }
                        }
                    }
                    handler.obtainMessage(1).sendToTarget();
                }
            }
        };
        if (taskRunner != null) {
            taskRunner.execute(task);

        }

    }

    /**
     * Despite its name, this marks the given messages as read through messageLoader, by id and
     * source type. It then announces the exit from edit mode and leaves it. Both item clicks on
     * unread messages and the mark event use it.
     */
    private void deleteMessages(List<AlarmMessage> selected) {
        List snCodeList = new ArrayList();
        for (AlarmMessage message : selected) {
            snCodeList.add(message.getId());
        }
        messageLoader.markAsRead(MessageTypeHelper.getSourceType(deviceType).ordinal(), snCodeList);
        EventBus.getDefault().post(new MessageCenterEvent("event_message_exit_editmode"));
        setEditMode(false);
    }


    /**
     * The bundle's "enable" value is the live result of isAlarmEnabled at the time the event is
     * posted.
     */
    private void postSweepEnableEvent(String deviceType, String deviceId, String channelId) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("enable", isAlarmEnabled(deviceType, deviceId, channelId));
        EventBus.getDefault().post(new MessageCenterEvent("event_message_sweep_enable", bundle));
    }


    /**
     * Does nothing on a null or empty list. deviceType always comes from the field, not from a
     * parameter.
     */
    private void setMessageFields(String deviceId, String channelId, String channelName, List<AlarmMessage> messages) {
        if (messages != null && !messages.isEmpty()) {
            for (AlarmMessage message : messages) {
                message.setDeviceId(deviceId);
                message.setChannelId(channelId);
                message.setChannelName(channelName);
                message.setDeviceType(deviceType);
            }
        }
    }


    /**
     * Runs after onCreateView, so initArguments has already set the window and taskRunner, and the
     * list view is set up before the first load.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadInitialMessages();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        initArguments();
        setupViews(view);
        return view;
    }

    /**
     * The empty view stays up, with edit mode forbidden, until loadInitialMessages finds cached
     * messages.
     */
    private void setupViews(View view) {
        setupListView();
        bindViews(view);
        showEmptyView();
    }

    /**
     * isDestroyed is set before cancelling, so a task already past its network call skips the
     * cache writes. Releasing and nulling the handlers makes later results from the tasks get
     * dropped at their null checks.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        isDestroyed = true;
        if (taskRunner != null) {
            taskRunner.cancelAll();
            taskRunner = null;
        }
        if (newerHandler != null) {
            newerHandler.release();
            newerHandler = null;
        }
        if (olderHandler != null) {
            olderHandler.release();
            olderHandler = null;
        }
        if (initHandler != null) {
            initHandler.release();
            initHandler = null;
        }
        stopRefresh();
    }


    /**
     * True when destroyed, detached from the activity, or not visible. Handlers, pull callbacks
     * and events all bail out on it.
     */
    private boolean isInvalidState() {
        return isDestroyed || getActivity() == null || !isVisible();
    }


    /**
     * Parses the pushed JSON and counts the alarm only when its device and channel match this
     * fragment's. The tip is shown unless the adapter is in edit mode. A parse failure is only
     * logged, and the count is left unchanged.
     */
    private void handleNewAlarm(String msg) {
        try {
            MessageDetail message = new MessageDetail.Parser(msg).parse();
            String pushDeviceId = message.getSnCode();
            String pushChannelId = message.getChannelId();
            if (deviceId.equals(pushDeviceId) && childId.equals(pushChannelId)) {
                newMsgCount++;
                if (adapter == null || (adapter != null && !((AlarmMessageListAdapter) adapter).editMode)) {
                    updateNewMessageTip(View.VISIBLE);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Broadcasts the refresh action on EventBus. onMessageEvent maps the same action string to
     * startRefresh.
     */
    private void refreshNewMessages() {
        EventBus.getDefault().post(new MessageCenterEvent("event_message_new_alarm_message_refresh"));
    }

    /**
     * Binds the new-message tip. Tapping the tip reloads, and tapping the dismiss view only hides
     * it. Both clicks go to onClick.
     */
    private void bindViews(View view) {
        newMsgCountView = (TextView) view.findViewById(MessageModuleResource.IdRes.unknow_message_num);
        newMsgLayout = view.findViewById(MessageModuleResource.IdRes.unknow_new_layout);
        View dissmissLayout = view.findViewById(MessageModuleResource.IdRes.dissmiss);
        dissmissLayout.setOnClickListener(this);
        newMsgLayout.setOnClickListener(this);
    }

    /**
     * The list's position is one past the adapter index because of the pull-to-refresh header,
     * hence position - 1. Messages on shared devices return false, so no dialog appears.
     * Confirming the dialog deletes just this message by id.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        final AlarmMessage msg = adapter.getItem(position - 1);
        if (msg == null) {
            return false;
        }
        if (AppSession.getDeviceService().isSharedDevice(msg.getDeviceId())) {
            return false;
        }
        new CommonAlertDialog.Builder(getContext()).setMessage(MessageModuleResource.StringRes.message_msg_del_confirm).setPositiveButton(MessageModuleResource.StringRes.mobile_common_confirm, new CommonAlertDialog.DialogClickListener() {
            @Override
            public void onClick(CommonAlertDialog dialog, int which) {
                dialog.dismiss();
                showProgressDialog(MessageModuleResource.LayoutRes.message_module_common_progressdialog_layout);
                List<AlarmMessage> list = new ArrayList();
                list.add(msg);
                deleteSelected(false, list);
            }
        }).setNegativeButton(MessageModuleResource.StringRes.mobile_common_cancel, null).setCancelable(false).show();
        return true;
    }


    /**
     * Skipped while the activity is missing or finishing. The text always shows the current
     * newMsgCount, and only the visibility depends on status.
     */
    private void updateNewMessageTip(int status) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (newMsgCountView != null) {
            newMsgCountView.setText(getString(MessageModuleResource.StringRes.message_message_list_newmsgandclickedupdate, newMsgCount));
        }
        if (newMsgLayout != null) {
            newMsgLayout.setVisibility(status);
        }
    }

    /**
     * The tip is hidden before the count is zeroed, so its text still shows the old count until
     * the next update.
     */
    private void resetNewMessageCount() {
        updateNewMessageTip(View.GONE);
        newMsgCount = 0;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == MessageModuleResource.IdRes.unknow_new_layout) {
            // A tap on the tip prepares the list through the base-class helpers, clears the count,
            // and triggers a reload through the refresh event.
            prepareRefresh();
            resetNewMessageCount();
            resetListState();
            refreshNewMessages();
        } else if (id == MessageModuleResource.IdRes.dissmiss) {
            // Dismissing keeps newMsgCount, so the next matching push shows the accumulated total.
            newMsgLayout.setVisibility(View.GONE);
        }
    }


    /**
     * In edit mode, a tap toggles the row's checkbox and broadcasts the selected and total counts.
     * Otherwise, taps are ignored while the adapter is busy or when they come too quickly.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // list positions are shifted by the pull-to-refresh header
        position = (int) ((long) position - 1);
        if (((AlarmMessageListAdapter) adapter).editMode) {
            CheckBox checkBox = (CheckBox) view.findViewById(MessageModuleResource.IdRes.delete_checkbox);
            if (checkBox != null) {
                checkBox.toggle();
            }
            int selectCount = ((AlarmMessageListAdapter) adapter).getSelectedItems().size();
            int totalCount = adapter.getCount();
            EventBus.getDefault().post(new MessageCenterEvent("event_message_selectcount_change", selectCount, totalCount));
        } else if (!adapter.isBusy() && !CommonUtility.isRapidTap()) {
            AlarmMessage message = adapter.getItem(position);
            // Opening an unread message first marks it read through deleteMessages, which also
            // leaves edit mode.
            if (message.getReadState() != MessageFlags.MessageReadState.Readed) {
                List<AlarmMessage> messages = new ArrayList();
                messages.add(message);
                deleteMessages(messages);
            }
            // For Ap and BoxChild sources, only peripheral messages open a detail screen. For
            // other sources, only supported alarm types react: general messages open
            // DetailActivity, and the rest are only reported to analytics.
            if ((MessageTypeHelper.getSourceType(deviceType) == AlarmMessageInfo.MessageSourceType.Ap) || (MessageTypeHelper.getSourceType(deviceType) == AlarmMessageInfo.MessageSourceType.BoxChild)) {
                if (message.isPeripheral()) {
                    openMessageDetail(message);
                }
            } else {
                if (MessageUtils.isSupportedAlarmType(message.getType())) {
                    if (MessageUtils.isGeneralMessage(message.getType())) {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), DetailActivity.class);
                        intent.putExtra("general_message_detail", true);
                        intent.putExtra("MESSAGE_INFO", message);
                        startActivity(intent);
                    } else {
                        logMessage(message);
                    }
                }
            }
        }
    }


    /**
     * A no-op until an adapter exists.
     */
    private void setSelectAll(boolean selectAll) {
        if (adapter != null) {
            ((AlarmMessageListAdapter) adapter).selectAll(selectAll);
        }
    }

    /**
     * Reports title, device name, event source, type and time joined by "::" as one analytics
     * event.
     */
    private void logMessage(AlarmMessage message) {
        Bundle bundle = new Bundle();
        StringBuilder builder = new StringBuilder();
        builder.append(message.getTitle()).append("::").append(AppSession.getDeviceService().getDeviceName(message.getDeviceId())).append("::").append(message.getEventSource()).append("::").append(message.getType()).append("::").append(message.getTime());
        bundle.putString("msg", builder.toString());
        AppSession.getAnalytics().reportEvent(bundle);
    }

    /**
     * Opens the peripheral message screen with the message, the device type and the switch-support
     * extra.
     */
    private void openMessageDetail(AlarmMessage message) {
        Intent intent = new Intent(getActivity(), AlarmPeripheralMessageActivity.class);
        intent.putExtra("MESSAGE_INFO", message);
        intent.putExtra("deviceType", deviceType);
        intent.putExtra("is_message_switch_support", true);
        startActivity(intent);
    }

    /**
     * Called by the base class with a list in msg.obj. It appends the list to the adapter, updates
     * the adapter's first sn, and redraws.
     */
    @Override
    protected void updateMessages(Message msg) {
        if (adapter != null) {
            adapter.addData((List) msg.obj);
            ((AlarmMessageListAdapter) adapter).updateFirstSn();
            adapter.notifyDataSetChanged();
        }
    }

    public boolean hasMessages() {
        return adapter != null && adapter.getCount() > 0;
    }

    @Override
    protected int getLayoutId() {
        return MessageModuleResource.LayoutRes.message_module_alarm_message_layout_pad;
    }


    @Override
    protected void showEmptyView() {
        EventBus.getDefault().post(new MessageCenterEvent("event_message_forbid_editmode"));
        refreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        super.showEmptyView();
    }

    @Override
    protected void showListView() {
        EventBus.getDefault().post(new MessageCenterEvent("event_message_allow_editmode"));
        refreshView.setMode(PullToRefreshBase.Mode.BOTH);
        super.showListView();
    }

    @Override
    public void onResume() {
        // Refreshes the adapter's first sn and redraws on every resume, before the base class
        // resumes.
        if (adapter != null) {
            ((AlarmMessageListAdapter) adapter).updateFirstSn();
            adapter.notifyDataSetChanged();
        }
        super.onResume();
    }

    /**
     * Handles events only in a valid state and only for MessageEvent instances, switching on the
     * action string.
     */
    @Override
    public void onMessageEvent(BaseEvent baseEvent) {
        super.onMessageEvent(baseEvent);
        if (isInvalidState()) {
            return;
        }
        if (baseEvent instanceof MessageEvent) {
            String type = baseEvent.getAction();
            Bundle bundle = baseEvent.getBundle();
            Bundle bundle2;
            switch (type) {
                case "event_message_editmode":
                    if (bundle != null) {
                        boolean editMode = bundle.getBoolean("edit", false);
                        // A bundle without "edit" leaves edit mode.
                        setEditMode(editMode);
                    }
                    break;
                case "event_message_select_all":
                    bundle2 = baseEvent.getBundle();
                    if (bundle2 != null) {
                        boolean selectAll = bundle2.getBoolean("selectAll", false);
                        setSelectAll(selectAll);
                    }
                    break;
                case "event_message_delete":
                    if (adapter != null) {
                        List<AlarmMessage> selected = ((AlarmMessageListAdapter) adapter).getSelectedItems();
                        if (selected == null || selected.size() == 0) {
                            // Returning here leaves the whole method, which with an empty
                            // selection has the same effect as break.
                            return;
                        }
                        // A full selection makes deleteSelected delete by time window instead of
                        // by id.
                        boolean all = ((AlarmMessageListAdapter) adapter).isAllSelected();
                        deleteSelected(all, selected);
                    }
                    break;
                case "event_message_mark":
                    if (adapter != null) {
                        List<AlarmMessage> selected = ((AlarmMessageListAdapter) adapter).getSelectedItems();
                        if (selected != null && !selected.isEmpty()) {
                            deleteMessages(selected);
                        }
                    }
                    break;
                case "event_message_new_alarm_message":
                    // The event data is the pushed JSON string that handleNewAlarm parses.
                    String message = (String) ((MessageEvent) baseEvent).getData();
                    handleNewAlarm(message);
                    break;
                case "event_message_new_alarm_message_refresh":
                    startRefresh();
                    break;
            }
        }
    }

    /**
     * Swipe-delete callback. It treats the sensor argument as the adapter position and deletes
     * that one message through deleteSelected.
     */
    @Override
    public void onDelete(int index, int code, int sensor) {
        showProgressDialog(MessageModuleResource.LayoutRes.message_module_common_progressdialog_layout);
        AlarmMessage alarmMessage = adapter.getItem(sensor);
        List<AlarmMessage> list = new ArrayList<>();
        list.add(alarmMessage);
        deleteSelected(false, list);
    }
}
