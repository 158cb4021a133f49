package com.mm.android.direct.cctv.push;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.mm.android.direct.commonmodule.utility.ChannelMaskUtils;
import com.mm.android.direct.indonesiaacepadLite.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The detail of a stored push record (extra "msg", fields split on "::": device name, device id,
 * channel from 0, alarm type, time, ...), here of a perimeter (cross line) alarm. The other record
 * details build on it and add their own lines.
 */
public class PerimeterDetailActivity extends FragmentActivity {
    protected String[] fields = new String[0];
    /** A record page shown over the detail takes the back key first. */
    private com.mm.android.direct.gdmssphone.CCTVMainActivity.KeyDownListener keyDownListener;

    public void setKeyDownListener(com.mm.android.direct.gdmssphone.CCTVMainActivity.KeyDownListener listener) {
        this.keyDownListener = listener;
    }

    /** The record page's answer counts first: true has handled the key. */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyDownListener != null && keyDownListener.onBackKey(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.push_record_detail_pad);
        String msg = getIntent().getStringExtra("msg");
        if (msg != null) {
            fields = msg.split("::");
        }
        findViewById(R.id.title_left_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.title_center)).setText(field(3).isEmpty() ? "" : ChannelMaskUtils.getAlarmTypeName(this, field(3)));
        StringBuilder text = new StringBuilder();
        for (String line : lines()) {
            text.append(line).append('\n');
        }
        ((TextView) findViewById(R.id.push_record_text)).setText(text.toString().trim());
    }

    /** The record's field, or "" when it has none. */
    protected String field(int index) {
        return index < fields.length ? fields[index] : "";
    }

    /** The lines shown: device, channel (from 1), alarm type and time. */
    protected List<String> lines() {
        List<String> lines = new ArrayList<>();
        lines.add(getString(R.string.push_detail_device) + ": " + field(0));
        if (field(2).matches("\\d+")) {
            lines.add(getString(R.string.push_detail_channel) + ": " + (Integer.parseInt(field(2)) + 1));
        }
        lines.add(getString(R.string.push_detail_type) + ": " + ChannelMaskUtils.getAlarmTypeName(this, field(3)));
        lines.add(getString(R.string.push_detail_time) + ": " + field(4));
        return lines;
    }
}
