package com.mm.android.direct.alarm.box;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;

import com.mm.android.direct.alarm.boxmanager.AlarmBoxManager;
import com.mm.android.direct.alarm.boxmanager.AlarmBoxManager.SceneMode;
import com.mm.data.AlarmBoxSource;
import com.mm.data.AlarmItem;

import java.util.HashMap;

/**
 * The phone's scene settings of an alarm box (extra "alarmBoxInfo"): it holds each part's mode,
 * by part id, for the scene pages it hosts.
 */
public class BoxModeSettingActivity extends FragmentActivity {
    private final HashMap<String, Integer> partStates = new HashMap<String, Integer>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AlarmBoxSource box = (AlarmBoxSource) getIntent().getSerializableExtra("alarmBoxInfo");
        if (box != null) {
            AlarmBoxManager.loadPartModes(PreferenceManager.getDefaultSharedPreferences(this), box);
            for (AlarmItem part : box.getParts()) {
                partStates.put(part.getId(), part.getMode());
            }
        }
    }

    /** Each part's mode by part id; a scene page shows the given scene's flag of it. */
    public HashMap<String, Integer> getPartStates(SceneMode sceneMode) {
        return partStates;
    }
}
