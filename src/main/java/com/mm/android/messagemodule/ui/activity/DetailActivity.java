/*
 * Shows one alarm message taken from the launching intent. The title and detail rows come from the
 * message and the session's device service, and the picture comes from the thumbnail URL or,
 * without one, a type icon. With no message the screen closes at once.
 */
package com.mm.android.messagemodule.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.messagemodule.R;
import com.mm.android.messagemodule.util.MessageIconHelper;
import com.mm.android.mobilecommon.entity.message.AlarmMessage;
import com.mm.android.mobilecommon.utils.AppInfoUtils;
import com.mm.android.service.AppSession;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * One alarm message in full (extra "MESSAGE_INFO"): its type, time, device, source and picture.
 */
public class DetailActivity extends Activity {
    /**
     * Set in onCreate before a subclass's code after super.onCreate runs. It stays null when the
     * extra was missing, and then the activity is already finishing.
     */
    protected AlarmMessage message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_module_activity_detail);
        message = (AlarmMessage) getIntent().getSerializableExtra("MESSAGE_INFO");
        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // With no message there is nothing to show, and return stops the rows below from reading a
        // null message.
        if (message == null) {
            finish();
            return;
        }
        // The type key is turned into text once and used for both the title and the type row. The
        // motion types, for example, all share one key and so one text.
        String typeText = AppSession.getAppConfig().getLanguageString(MessageIconHelper.getMessageTypeKey(this, message));
        ((TextView) findViewById(R.id.title_center)).setText(typeText);
        ((TextView) findViewById(R.id.detail_type)).setText(typeText);
        ((TextView) findViewById(R.id.detail_time)).setText(AppInfoUtils.formatTime(message.getTime() * 1000L, "yyyy-MM-dd HH:mm:ss"));
        ((TextView) findViewById(R.id.detail_device)).setText(AppSession.getDeviceService().getDeviceName(message.getDeviceId()));
        ((TextView) findViewById(R.id.detail_channel)).setText(message.getChannelName());
        ((TextView) findViewById(R.id.detail_source)).setText(message.getEventSource());
        ImageView image = (ImageView) findViewById(R.id.detail_image);
        // Without a thumbnail the type's drawable is shown: the call icon for door calls, the
        // battery icon for low battery, the alarm icon otherwise.
        if (TextUtils.isEmpty(message.getThumbUrl())) {
            image.setImageResource(MessageIconHelper.getMessageIcon(message.getType()));
        } else {
            // The listener is built from the device's password and id, both found through the
            // message's device id.
            ImageLoader.getInstance().displayImage(message.getThumbUrl(), image, AppSession.getImageLoaderManager().createImageListener(AppSession.getDeviceService().getPassword(message.getDeviceId()), message.getDeviceId()));
        }
    }
}
