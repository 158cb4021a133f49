/*
 * Gathers messages from three sources into one list of mixed objects: push message strings parsed
 * into MessageItem, door events, and AlarmEvent entries built from alarm devices' messages. load
 * runs the gathering on an AsyncTaskRunner and chooses the sources by type. It then sorts
 * everything newest first by time string and signals the caller's Handler. The single instance
 * reuses its messages and alarmItems lists across loads. Callers should therefore read getMessages
 * and getAlarmItems after the Handler signal, and expect the next load to clear and refill the
 * same lists.
 */
package com.mm.android.pad.messagecenter.loader;

import android.content.Context;
import android.os.Handler;

import com.cloud.db.dao.ChannelDao;
import com.cloud.db.dao.DeviceDao;
import com.cloud.db.entity.ChannelEntity;
import com.cloud.db.entity.DeviceEntity;
import com.mm.data.AlarmDataManager;
import com.mm.data.AlarmItem;
import com.mm.data.AlarmMessage;
import com.mm.data.MessageManager;
import com.mm.data.ChannelInfo;
import com.mm.data.ChannelManager;
import com.mm.data.DeviceInfo;
import com.mm.data.DeviceManager;
import com.mm.android.direct.alarm.eventmanager.AlarmEvent;
import com.mm.android.direct.cctv.push.PushMessageManager;
import com.mm.android.direct.commonmodule.utility.ChannelMaskUtils;
import com.mm.android.direct.door.eventmassage.DoorEvent;
import com.mm.android.direct.door.eventmassage.DoorEventManager;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.mobilecommon.exception.CloudStatusException;
import com.mm.android.mobilecommon.task.AsyncTaskRunner;
import com.mm.android.mobilecommon.task.HandlerTask;
import com.mm.android.pad.messagecenter.MessageItem;
import com.mm.android.service.AppSession;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PushMessageLoader {

    private static PushMessageLoader instance;

    /**
     * Holds AlarmEvent, DoorEvent and MessageItem objects, the three types MessageComparator can
     * read a time from.
     */
    private List<Object> messages;
    private List<AlarmEvent> alarmItems;


    public static PushMessageLoader getInstance(){
        if(instance == null){
            instance = new PushMessageLoader();
        }
        return instance;
    }

    /**
     * Runner of the most recent load; each call replaces it.
     */
    AsyncTaskRunner task;



    private void addDoorEvents(final Context context) {
        List<DoorEvent> temp = DoorEventManager.getInstance().getDoorEvents(context);
        messages.addAll(temp);
    }

    /**
     * Each push string is split on "::". Field 0 is the remote name, 1 the device id, 2 the
     * zero-based channel number, 3 the event type, 4 the time, 5 the alarm id and 7 the point. The
     * last two fields are the read state and push type. Indexes 0 to 5 are read outside any try,
     * so a string with fewer fields throws and ends the whole load.
     */
    private void parseMessages(Context context, ArrayList<String> pushMessageList) {
        List<MessageItem> messagelist = new ArrayList<>();

        for (int i = 0; i < pushMessageList.size(); i++) {
            final String pushMessage = pushMessageList.get(i);

            String[] infos = pushMessage.split("::");

            String remotename = infos[0];
            String event = infos[3];
            String channelname = "";

            // ids above 1000000 are DeviceDao ids offset by 1000000
            if (Integer.parseInt(infos[1]) > 1000000) {
                ChannelDao channelDao = ChannelDao.getInstance(context, AppSession.getAccountService().getUsername(3));
                DeviceDao deviceDao = DeviceDao.getInstance(context, AppSession.getAccountService().getUsername(3));
                // Offset ids are looked up after subtracting the offset, so 1000005 reads device
                // 5, then its channel by serial and channel number. Either lookup missing leaves
                // the name empty.
                DeviceEntity deviceEntity = deviceDao.getDeviceById(Integer.parseInt(infos[1]) - 1000000);
                if (deviceEntity != null) {
                    ChannelEntity channelEntity = channelDao.getChannelBySNAndNum(deviceEntity.getSN(), Integer.parseInt(infos[2]));
                    if (channelEntity != null) {
                        channelname = channelEntity.getName();
                    }
                }

            } else {
                // Smaller ids use the in-memory ChannelManager, keyed by device id and channel
                // number.
                ChannelInfo channelInfo = ChannelManager.getInstance().getChannel(Integer.parseInt(infos[1]), Integer.parseInt(infos[2]));
                if (channelInfo != null) {
                    channelname = channelInfo.getName();
                }
            }

            // Shown as 1-based, so field "0" becomes "1".
            String channelno = String.valueOf(Integer.parseInt(infos[2]) + 1);

            String msgtitle = "";
            if (context != null) {
                if (event
                        .equals("FaceComparision")) {
                    // A FaceComparision message with field 17 equal to "1" gets the stranger
                    // title. Otherwise the title is field 8, a dash, then field 13 (or the no-name
                    // string when it is the literal "null") and the check text.
                    if ((infos.length > 17) && "1".equals(infos[17])) {
                        msgtitle = context.getString(R.string.push_stranger);
                    } else if ((infos.length > 17) && "0".equals(infos[17])) {
                        msgtitle = infos[8] + "-"
                                + (infos[13].equals("null") ? context.getString(R.string.common_no_name) : infos[13])
                                + " " + context.getString(R.string.push_check);
                    } else {
                        msgtitle = infos[8] + "-"
                                + (infos[13].equals("null") ? context.getString(R.string.common_no_name) : infos[13])
                                + " " + context.getString(R.string.push_check);
                    }
                } else if (event.equals("FaceComparision&FaceDetection")) {
                    msgtitle = context.getString(R.string.push_face);
                } else {
                    // Every other event type takes its title from ChannelMaskUtils.
                    msgtitle = ChannelMaskUtils.getAlarmTypeName(context, event);
                }
            }

            String content = msgtitle;
            String time = infos[4];
            String point = "0";
            String channelid = "0";
            String cameraname = "0";
            // point, channelid and cameraname keep their "0" defaults if their fields are missing.
            // The catch stops at the first out-of-range field, so values already assigned stay.
            try {
                point = infos[7];
                if (event.equals("NoAnswerCall") || event.equals("CallNoAnswered")) {
                    // Unanswered-call events use the fixed channel id 3 and take the camera name
                    // from field 10.
                    channelid = String.valueOf(3);
                    cameraname = infos[10];
                } else if (event.equals("FaceComparision")) {
                    channelid = infos[6];
                    cameraname = infos[15];
                } else {
                    channelid = infos[6];
                    cameraname = infos[8];
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            MessageItem item = new MessageItem();
            item.key = point;
            item.typeName = content;
            item.type = event;
            // Storage events show only the remote name. AlarmLocal (any case) and AlarmNet show
            // the remote name, a label and the 1-based channel number. All others show the channel
            // name, or when it is empty, the channel label and number.
            if (infos[3].equals("StorageNotExist") || infos[3].equals("StorageLowSpace") || infos[3].equals("StorageFailure")) {
                item.deviceName = remotename;
            } else if (infos[3].equalsIgnoreCase("AlarmLocal"))// 接警
            {
                item.deviceName = remotename + " - " + context.getString(R.string.remote_type_alarm_local) + " " + channelno;
            } else if (infos[3].equals("AlarmNet"))// 接警
            {
                item.deviceName = remotename + " - " + context.getString(R.string.remote_alarm_in) + " " + channelno;
            } else {
                item.deviceName = remotename + " - " + (channelname.equals("") ? context.getString(R.string.remote_chn_num) + " " + channelno : channelname);
            }
            item.channel = channelno;
            item.deviceId = infos[1];
            item.time = time;
            item.rawMessage = pushMessage;
            item.channelId = channelid;
            item.alarmId = infos[5];
            // Read state and push type always come from the last two fields, whatever the length.
            item.readState = infos[infos.length - 2];
            item.pushType = infos[infos.length - 1];
            item.cameraName = cameraname;
            // flag is taken from field 9 only when there are exactly 10 fields; otherwise it is
            // "false".
            item.flag = infos.length == 10 ? infos[9] : "false";
            if (infos.length > 12) {
                item.segment10 = infos[10];
                item.segment11 = infos[11];
                item.segment12 = infos[12];
            }
            // keep only messages whose device is still known
            int deviceid = Integer.valueOf(infos[1]);
            // Offset ids are checked against DeviceDao after subtracting the offset, and others
            // against DeviceManager; items whose device is not found are dropped.
            if (deviceid >= 1000000) {
                DeviceDao deviceDao = DeviceDao.getInstance(context, AppSession.getAccountService().getUsername(3));
                if (deviceDao.getDeviceById(deviceid - 1000000) != null) {
                    messagelist.add(item);
                }
            } else {
                DeviceInfo deviceInfo = DeviceManager.getInstance().getDeviceById(deviceid);
                if (deviceInfo != null) {
                    messagelist.add(item);
                }
            }
        }

        // Pre-sorting by point matters only for ties. The later Collections.sort is stable, so
        // push messages with equal times keep this descending point order.
        sortByTime(messagelist);
        messages.addAll(messagelist);
    }


    /**
     * Bubble sort on point parsed as an int, largest first: keys 3, 7, 5 become 7, 5, 3. A
     * non-numeric point throws NumberFormatException.
     */
    private void sortByTime(List<MessageItem> pushMessageList) {
        for (int i = 0; i < pushMessageList.size(); i++) {
            for (int j = 0; j < pushMessageList.size() - i - 1; j++) {
                if (Integer.parseInt(pushMessageList.get(j).key) < Integer
                        .parseInt(pushMessageList.get(j + 1).key)) {
                    MessageItem temp = pushMessageList.get(j);
                    pushMessageList.set(j, pushMessageList.get(j + 1));
                    pushMessageList.set(j + 1, temp);
                }
            }
        }
    }

    /**
     * Builds AlarmEvent entries for devices of type 2. For each device it reads the messages by IP
     * and looks up the channel name by IP and channel index, leaving it null when no AlarmItem is
     * found. With no such device, nothing is added.
     */
    private void loadAlarmItems() {
        List<DeviceInfo> alarmDevices = DeviceManager.getInstance().getDevicesByType(2);

        if (alarmDevices.size() > 0) {
            alarmItems.clear();
            for (DeviceInfo deviceInfo : alarmDevices) {
                List<AlarmMessage> alarmMessages = MessageManager.getInstance().getAlarmMessages(deviceInfo.getIp());
                for (int i = 0; i < alarmMessages.size(); ++i) {
                    AlarmMessage alarmMessage = alarmMessages.get(i);
                    AlarmItem alarmItem = AlarmDataManager.getInstance().getAlarmItem(alarmMessage.getDeviceIp(), alarmMessage.getChannelIndex());
                    AlarmEvent alarmEvent = new AlarmEvent();
                    alarmEvent.setMessage(alarmMessage);
                    alarmEvent.setChannelName(alarmItem == null ? null : alarmItem.getName());
                    alarmItems.add(alarmEvent);
                }
            }
            // The same events are also kept in alarmItems so getAlarmItems can return only them.
            messages.addAll(alarmItems);
        }
    }

    private void sortMessages() {
        if (messages == null || messages.size() == 0)
            return;

        Collections.sort(messages, new MessageComparator());
    }

    /**
     * type 0 loads all three sources, 1 only push messages, 2 only door events, and any other
     * value only alarm events.
     */
    public void load(Context context, int type, String username, Handler handler) {
        HandlerTask handlerTask = new HandlerTask(handler) {
            @Override
            public void doTask() throws CloudStatusException {
                // The lists are reused rather than replaced, so a list obtained earlier from
                // getMessages is emptied and refilled by this run.
                if (messages == null)
                    messages = new ArrayList<Object>();
                else
                    messages.clear();

                if (alarmItems == null) {
                    alarmItems = new ArrayList<AlarmEvent>();
                } else {
                    alarmItems.clear();
                }

                if (type == 0) {
                    parseMessages(context, PushMessageManager.getInstance(context).getPushMessages(username));
                    addDoorEvents(context);
                    loadAlarmItems();
                } else if (type == 1) {
                    parseMessages(context, PushMessageManager.getInstance(context).getPushMessages(username));
                } else if (type == 2) {
                    addDoorEvents(context);
                } else {
                    loadAlarmItems();
                }

                sortMessages();
                // Sent only after sorting, with what 1 and obj 1, as the signal that the lists are
                // ready.
                handler.obtainMessage(1, 1).sendToTarget();
            }

        };
        task = new AsyncTaskRunner();
        task.execute(handlerTask);
    }

    /**
     * Returns the live shared list, which stays null until the first load's task has run.
     */
    public List<Object> getMessages() {
        return messages;
    }

    public List<AlarmEvent> getAlarmItems() {
        return alarmItems;
    }

    /**
     * Orders newest first. It takes each object's time string and returns t2.compareTo(t1), so
     * with times "0930" and "1015" the later one sorts first. The comparison is by string, so
     * times must be written so that string order matches time order. Objects of any other type use
     * "" and sort last.
     */
    private class MessageComparator implements Comparator {

        @Override
        public int compare(Object o1, Object o2) {
            String t1 = "", t2 = "";
            if (o1 instanceof AlarmEvent) {
                AlarmEvent alarmEvent1 = (AlarmEvent) o1;
                t1 = alarmEvent1.getMessage().getTime();
            } else if (o1 instanceof DoorEvent) {
                DoorEvent doorEvent = (DoorEvent) o1;
                t1 = doorEvent.time;
            } else if (o1 instanceof MessageItem) {
                MessageItem messageItem1 = (MessageItem) o1;
                t1 = messageItem1.time.toString();
            }
            if (o2 instanceof AlarmEvent) {
                AlarmEvent alarmEvent = (AlarmEvent) o2;
                t2 = alarmEvent.getMessage().getTime();
            } else if (o2 instanceof DoorEvent) {
                DoorEvent doorEvent = (DoorEvent) o2;
                t2 = doorEvent.time;
            } else if (o2 instanceof MessageItem) {
                MessageItem messageItem2 = (MessageItem) o2;
                t2 = messageItem2.time.toString();
            }

            return t2.compareTo(t1);
        }

    }


}
