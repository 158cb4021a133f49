package com.mm.android.direct.commonmodule.c2dm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.mm.android.direct.cctv.push.PushMessageManager;
import com.mm.android.direct.commonmodule.utility.ChannelMaskUtils;
import com.mm.android.direct.commonmodule.utility.CommonUtility;
import com.mm.android.direct.door.eventmassage.DoorEventManager;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.pad.p_main.CCTVMainActivity;
import com.mm.data.AlarmBoxSource;
import com.mm.data.CameraDevice;
import com.mm.data.DeviceInfo;
import com.mm.data.DeviceManager;
import com.mm.data.MessageManager;

/**
 * The app's push intake. Each message carries in "msg" a record as the push list reads it:
 * "device name::device id::channel::event::time::push id::channel id::key::...::read flag::push
 * type". The record is kept where its category reads it (a door station's among the door events,
 * an alarm box's among the box's alarm messages, any other device's in the push store), the pages
 * in PushRegistry are told, and a notification opens the main activity on its page. A record of a
 * device that is not in the tablet's device list (a cloud device's alarms are the cloud tab's), or
 * that is no record, is dropped, as the push list would drop it.
 */
public class PushMessageService extends FirebaseMessagingService {
    private static final String CHANNEL = "push";

    @Override
    public void onMessageReceived(RemoteMessage message) {
        String msg = message.getData().get("msg");
        String[] fields = msg == null ? new String[0] : msg.split("::");
        if (fields.length < 8 || !fields[1].matches("\\d+") || !fields[2].matches("\\d+")) {
            return;
        }
        int deviceId = Integer.parseInt(fields[1]);
        int channel = Integer.parseInt(fields[2]);
        DeviceInfo device = DeviceManager.getInstance().getDeviceById(deviceId);
        if (device == null) {
            return;
        }
        String event = fields[3];
        boolean call = "NoAnswerCall".equals(event) || "CallNoAnswered".equals(event);
        Intent open = new Intent(this, CCTVMainActivity.class);
        String text = ChannelMaskUtils.getAlarmTypeName(this, event);
        int icon = R.drawable.hd_common_list_livepreview_n;
        if (device instanceof CameraDevice) {
            DoorEventManager.getInstance().addEvent(this, deviceId, channel, call ? "call" : event, fields[4],
                    device.getDeviceName());
            open.putExtra("source", 9).putExtra("DeviceID", deviceId).putExtra("NoAnswerCall", call);
            text = call ? getString(R.string.push_door_call) : event;
            icon = call ? R.drawable.hd_message_list_no_answering_n : R.drawable.hd_common_list_vto_n;
        } else if (device instanceof AlarmBoxSource) {
            // a box's messages and parts go by its address
            MessageManager.getInstance().addMessage(deviceId, device.getIp(), device.getIp(), channel, event, fields[4]);
            open.putExtra("source", 11).putExtra("box_id", deviceId);
            if ("AlarmLocal".equals(event)) {
                text = getString(R.string.push_type_alarmbox_invade);
            }
            icon = R.drawable.hd_common_list_alrambox_n;
        } else {
            String record = PushMessageManager.getInstance(this).addMessage(fields);
            open.putExtra("type", true).putExtra("msg", record).putExtra("NoAnswerCall", call);
            if (fields[fields.length - 1].matches("\\d+")) {
                open.putExtra("pushType", Integer.parseInt(fields[fields.length - 1]));
            }
        }
        PushRegistry.getInstance().onPushReceived();
        notify(open, device.getDeviceName(), text, icon);
    }

    /** Posts the push's notification, which opens the main activity with open's extras. */
    private void notify(Intent open, String title, String text, int icon) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, getString(R.string.menu_title_message),
                    NotificationManager.IMPORTANCE_HIGH));
        }
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT
                | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL)
                .setSmallIcon(icon)
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(this, 0, open, flags));
        // MainPresenter cancels it under this id when it opens a message
        manager.notify(CommonUtility.getEditionNameResId(this), builder.build());
    }
}
