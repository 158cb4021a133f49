package com.mm.android.direct.cloud.devicemanager;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mm.android.direct.commonmodule.utility.ErrorMessages;
import com.mm.android.direct.indonesiaacepadLite.R;

import org.json.JSONException;
import org.json.JSONObject;

/** The PIR motion detection switch of a door station in the cloud; the intent's "sn" names the device. */
public class VTOMotionActivity extends Activity implements View.OnClickListener {
    private static final int OK = 20000;
    private String sn;
    private ImageView motionSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cloud4_vto_motion_activity);
        sn = getIntent().getStringExtra("sn");
        ((TextView) findViewById(R.id.title_center)).setText(R.string.cloud4_vto_motion_title);
        findViewById(R.id.title_left_image).setOnClickListener(this);
        motionSwitch = (ImageView) findViewById(R.id.vto_motion_switch);
        motionSwitch.setOnClickListener(this);
        motionSwitch.setEnabled(false);
        DeviceConfigCall.send("motionDetect", params(), (code, data) -> {
            if (code == OK) {
                motionSwitch.setSelected(data.optBoolean("enable"));
                motionSwitch.setEnabled(true);
            } else {
                showError(code);
            }
        });
    }

    private JSONObject params() {
        try {
            return new JSONObject().put("sn", sn);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private void showError(int code) {
        Toast.makeText(this, ErrorMessages.getErrorMessage(code, this), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_left_image) {
            finish();
            return;
        }
        final boolean enable = !motionSwitch.isSelected();
        motionSwitch.setEnabled(false);
        JSONObject p = params();
        try {
            p.put("enable", enable);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        DeviceConfigCall.send("setMotionDetect", p, (code, data) -> {
            motionSwitch.setEnabled(true);
            if (code == OK) motionSwitch.setSelected(enable);
            else showError(code);
        });
    }
}
