package com.mm.android.messagemodule.ui.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.mm.android.messagemodule.R;

/**
 * The detail of an alarm of an accessory (an alarm box zone or a linked device): as the general
 * detail, with the accessory as the source line.
 */
public class AlarmPeripheralMessageActivity extends DetailActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (message != null) {
            ((TextView) findViewById(R.id.detail_channel)).setText(message.getChannelName() == null ? message.getChannelId() : message.getChannelName());
        }
    }
}
