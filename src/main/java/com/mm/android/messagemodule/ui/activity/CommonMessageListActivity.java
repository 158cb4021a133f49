package com.mm.android.messagemodule.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mm.android.messagemodule.R;
import com.mm.android.messagemodule.utils.MessageConstants;

/**
 * The messages of a group of the message center header (personal, system or video), chosen by the
 * id of the header row that opened it. The cloud server of this build keeps no group messages, so
 * the list is shown empty.
 */
public class CommonMessageListActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_module_activity_common_list);
        int entry = getIntent().getIntExtra(MessageConstants.KEY_ENTRY_VIEW_ID, 0);
        int title = R.string.message_module_personal;
        if (entry == R.id.system_news) {
            title = R.string.message_module_system;
        } else if (entry == R.id.video_news_layout) {
            title = R.string.message_message_videomsg;
        }
        ((TextView) findViewById(R.id.title_center)).setText(title);
        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
