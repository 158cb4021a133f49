/*
 * Lists one alarm box's parts under a given scene mode. onCreateView inflates the layout and calls
 * initViews. initViews reads the box from the "alarmBoxInfo" argument and the mode from "mode",
 * fills the adapter, then replaces the box's parts with the current ones from AlarmDataManager for
 * its device id. showMode then applies the mode through updateParts and sets the label. Both
 * argument keys must be present, because neither lookup is null-checked.
 */
package com.mm.android.pad.alarmboxcontrol;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.direct.alarm.box.BoxModeChildAdapter;
import com.mm.android.direct.alarm.box.BoxModeSettingActivity;
import com.mm.android.direct.alarm.boxmanager.AlarmBoxManager.SceneMode;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.data.AlarmBoxSource;
import com.mm.data.AlarmDataManager;
import com.mm.data.AlarmItem;

import java.util.ArrayList;
import java.util.HashMap;

public class BoxModeFragment_pad extends BaseFragment {
    BoxModeChildAdapter childAdapter;
    ListView deviceList;
    AlarmBoxSource alarmBox;
    TextView noInfoText;

    private void initViews(View view) {
        this.deviceList = (ListView) view.findViewById(R.id.child_device_list);
        this.childAdapter = new BoxModeChildAdapter(getActivity());
        Bundle arguments = getArguments();
        this.alarmBox = (AlarmBoxSource) arguments.getSerializable("alarmBoxInfo");
        // The adapter is first filled with the parts carried in the arguments. showMode refills it
        // below once the fresh parts from AlarmDataManager are stored.
        childAdapter.setParts(alarmBox.getParts(), (SceneMode) arguments.getSerializable("mode"));
        deviceList.setAdapter(this.childAdapter);
        this.noInfoText = (TextView) view.findViewById(R.id.child_no_info);
        // The cast assumes getDeviceParts returns an ArrayList.
        ArrayList<AlarmItem> arrayList = (ArrayList) AlarmDataManager.getInstance().getDeviceParts(this.alarmBox.getDeviceId());
        this.alarmBox.setParts(arrayList);
        showMode(arguments);
    }


    /**
     * Only when hosted by BoxModeSettingActivity does each part take its mode from that activity's
     * state map for the scene, keyed by part id. Any part id missing from the map throws on
     * intValue(). Other hosts pass the parts on unchanged. The adapter always receives alarmBox's
     * parts, not the list argument.
     */
    public void updateParts(ArrayList<AlarmItem> list, SceneMode sceneMode) {
        FragmentActivity activity = getActivity();
        if (activity instanceof BoxModeSettingActivity) {
            HashMap<String, Integer> states = ((BoxModeSettingActivity) activity).getPartStates(sceneMode);
            if (this.alarmBox.getParts() != null) {
                for (AlarmItem alarmItem : this.alarmBox.getParts()) {
                    alarmItem.setMode(states.get(alarmItem.getId()).intValue());
                }
            }
        }
        this.childAdapter.setParts(this.alarmBox.getParts(), sceneMode);
    }

    public ArrayList<AlarmItem> getSelectedParts() {
        // Returns the adapter's list, so it reflects any mode changes made through the adapter's
        // rows.
        return this.childAdapter.getParts();
    }

    private void showMode(Bundle bundle) {
        SceneMode sceneMode = (SceneMode) bundle.getSerializable("mode");
        updateParts(this.alarmBox.getParts(), sceneMode);
        // HOME, OUTSIDE and CUSTOM each set a fixed label. Any other mode leaves the text as the
        // layout defined it.
        switch (sceneMode) {
            case HOME:
                this.noInfoText.setText("home");
                return;
            case OUTSIDE:
                this.noInfoText.setText("outside");
                return;
            case CUSTOM:
                this.noInfoText.setText("custom");
                return;
            default:
                return;
        }
    }

    @Override
    public void handleMessage(Message message) {
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Inflated with a null parent, so the root's layout parameters from XML are not applied
        // against a container.
        View inflate = layoutInflater.inflate(R.layout.alarmbox_mode_content_pad, null);
        initViews(inflate);
        return inflate;
    }
}
