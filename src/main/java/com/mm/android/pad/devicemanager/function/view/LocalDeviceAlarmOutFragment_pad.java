/*
 * Shows a device's alarm output channels in a list and lets the user change them, either as on/off
 * alarm states or as auto/manual/off trigger modes, depending on the "alarmstate" argument.
 * initData builds a working control array and a backup array, both parallel to the channel list
 * passed in the arguments. Each row edit copies the working array into the backup, changes one
 * entry there and sends the whole backup array through AlarmConfigManager. The manager's set
 * callbacks then either save the accepted values through AlarmOutConfigManager and reload the
 * rows, or on failure reset the backup from the working array. Tapping a channel name opens
 * DialogActivity, and a successful return refreshes the rows the same way.
 */
package com.mm.android.pad.devicemanager.function.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.company.NetSDK.ALARM_CONTROL;
import com.company.NetSDK.TRIGGER_MODE_CONTROL;
import com.mm.android.direct.commonmodule.utility.CommonUtility;
import com.mm.android.direct.commonmodule.utility.ErrorMessages;
import com.mm.android.direct.commonmodule.utility.NetSdkCopyUtil;
import com.mm.android.direct.gdmssphone.view.DialogActivity;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.mobilecommon.mvp.BaseMvpFragment;
import com.mm.buss.device.alarm.AlarmConfigManager;
import com.mm.buss.device.alarm.AlarmInConfig;
import com.mm.data.AlarmOutChannel;
import com.mm.data.AlarmOutConfigManager;
import com.mm.data.DeviceInfo;
import com.mm.data.DeviceManager;
import com.mm.model.AlarmInInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Registered as the AlarmConfigManager listener on every resume. Only the two set callbacks act;
 * the query and alarm-in callbacks are empty.
 */
public class LocalDeviceAlarmOutFragment_pad extends BaseMvpFragment implements AlarmConfigManager.AlarmConfigListener {

    /**
     * Read from the arguments, with -1 when absent. It is passed to DialogActivity and used as the
     * key for AlarmOutConfigManager saves and loads.
     */
    private int deviceId;
    
    /**
     * A value equal to "alarmstate" selects on/off editing, and any other value selects
     * trigger-mode editing. equals is called on this field, so the argument must be present.
     */
    private String alarmState;
    
    /**
     * Rows shown by the adapter, one per channel. After initData takes it from the arguments it is
     * only cleared and refilled, never reassigned, so the adapter and the arguments keep seeing
     * the same list.
     */
    private List<AlarmOutChannel> alarmOutChannels = new ArrayList<AlarmOutChannel>();
    
    /**
     * Working on/off controls, one per row in list order. Filled only in alarm-state mode and null
     * otherwise.
     */
    private ALARM_CONTROL[] alarmControls;
    
    /**
     * Working trigger-mode controls, parallel to the rows. Filled only in trigger mode.
     */
    private TRIGGER_MODE_CONTROL[] triggerModeControls;
    
    private ListView listView;
    
    private AlarmOutAdapter adapter;
    
    /**
     * Set while DialogActivity is open, so further name taps do nothing until onActivityResult
     * clears it.
     */
    private boolean waitingResult = false;
    
    private DeviceInfo deviceInfo;
    
    /**
     * Scratch array that toggleAlarmState edits and sends. It starts out holding the same objects
     * as alarmControls, which is why it is refilled with copies before any entry is changed.
     */
    private ALARM_CONTROL[] alarmControlsBackup;
    
    /**
     * Trigger-mode counterpart of alarmControlsBackup, edited and sent by setTriggerMode.
     */
    private TRIGGER_MODE_CONTROL[] triggerModeControlsBackup;
    
    @Override
    protected void initPresenter() {
    }
    
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.alarmout_listtree_pad, container, false);
    }
    
    @Override
    protected void initData() {
        CommonUtility.initEnvironment(getActivity());
        deviceId = this.getArguments().getInt("deviceId", -1);
        deviceInfo = DeviceManager.getInstance().getDeviceById(deviceId);
        alarmState = this.getArguments().getString("alarmstate");
        // The channel list must be in the arguments, and its size fixes the length of every
        // control array.
        alarmOutChannels = (List<AlarmOutChannel>) this.getArguments().getSerializable("alarmout_channel");
        // Each channel becomes a control at the same position, with index and state cast to short.
        // For example, a channel with index 3 and state 1 gives a control with index 3 and state 1
        // in that slot.
        if (alarmState.equals("alarmstate")) {
            alarmControls = new ALARM_CONTROL[alarmOutChannels.size()];
            alarmControlsBackup = new ALARM_CONTROL[alarmOutChannels.size()];
            for (int i = 0; i < alarmOutChannels.size(); i++) {
                ALARM_CONTROL alarm_CONTROL = new ALARM_CONTROL();
                alarm_CONTROL.index = (short) alarmOutChannels.get(i).getIndex();
                alarm_CONTROL.state = (short) alarmOutChannels.get(i).getState();
                alarmControls[i] = alarm_CONTROL;
                // Both arrays hold the same object here. The set methods replace backup entries
                // with copies before writing to them, so the working entry is not changed by an
                // edit.
                alarmControlsBackup[i] = alarm_CONTROL;
            }
            
        } else {
            triggerModeControls = new TRIGGER_MODE_CONTROL[alarmOutChannels.size()];
            triggerModeControlsBackup = new TRIGGER_MODE_CONTROL[alarmOutChannels.size()];
            for (int i = 0; i < alarmOutChannels.size(); i++) {
                TRIGGER_MODE_CONTROL trigger_MODE_CONTROL = new TRIGGER_MODE_CONTROL();
                trigger_MODE_CONTROL.index = (short) alarmOutChannels.get(i).getIndex();
                // In this mode the channel's state field carries the trigger mode, which the
                // adapter reads as 2 auto, 1 manual and 0 off.
                trigger_MODE_CONTROL.mode = (short) alarmOutChannels.get(i).getState();
                triggerModeControls[i] = trigger_MODE_CONTROL;
                triggerModeControlsBackup[i] = trigger_MODE_CONTROL;
            }
        }
        // Uses the listView found in initView, so initView has to run before initData.
        adapter = new AlarmOutAdapter(getActivity(), R.layout.alarm_activity_item_pad, alarmOutChannels);
        listView.setAdapter(adapter);
    }
    
    @Override
    protected void initView(View t) {
        ImageView leftImageView = (ImageView) t.findViewById(R.id.title_left_image);
        leftImageView.setBackgroundResource(R.drawable.title_btn_back);
        leftImageView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                LocalDeviceAlarmOutFragment_pad.this.getFragmentManager().popBackStack();
            }
        });
        TextView center = (TextView) t.findViewById(R.id.title_center);
        center.setText(R.string.fun_alarm_out);
        listView = (ListView) t.findViewById(R.id.list);
    }
    
    /**
     * Reads alarmOutChannels directly for both the count and the row data, so the clear and addAll
     * in the update methods show up once the adapter is notified.
     */
    private class AlarmOutAdapter extends BaseAdapter {
        
        private LayoutInflater inflater;

        private int itemLayout;
        
        public AlarmOutAdapter(Context context, int layoutId, List list) {
            inflater = LayoutInflater.from(context);
            itemLayout = layoutId;
        }
        
        @Override
        public int getCount() {
            return alarmOutChannels.size();
        }
        
        @Override
        public Object getItem(int position) {
            return null;
        }
        
        @Override
        public long getItemId(int position) {
            return 0;
        }
        
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // Recycled rows keep their ViewHolder in the tag. Only a new row inflates the layout
            // and looks up its child views.
            if (convertView == null) {
                holder = new ViewHolder();
                
                convertView = inflater.inflate(itemLayout, null);
                holder.nameView = (TextView) convertView.findViewById(R.id.device_alarm_name);
                holder.autoView = (TextView) convertView.findViewById(R.id.device_alarm_trigger_auto);
                holder.manualView = (TextView) convertView.findViewById(R.id.device_alarm_trigger_manual);
                holder.offView = (TextView) convertView.findViewById(R.id.device_alarm_trigger_off);
                holder.pushIcon = (ImageView) convertView.findViewById(R.id.device_push_icon);
                holder.triggerModeLayout = (View) convertView.findViewById(R.id.alarm_out_trigger_mode_layout);
                
                convertView.setTag(holder);
                
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            
            holder.nameView.setText(alarmOutChannels.get(position).getName());
            holder.nameView.setHint(String.valueOf(alarmOutChannels.get(position).getIndex()));
            // In on/off mode the trigger buttons are hidden. The switch icon shows state 1 as on
            // and every other value as off, and its tag records which one is shown.
            if (alarmState.equals("alarmstate")) {
                holder.triggerModeLayout.setVisibility(View.GONE);
                if (alarmOutChannels.get(position).getState() == 1) {
                    holder.pushIcon.setTag("on");
                    holder.pushIcon.setImageResource(R.drawable.common_body_switchon_n);
                } else {
                    holder.pushIcon.setTag("off");
                    holder.pushIcon.setImageResource(R.drawable.common_body_switchoff_n);
                }
                
                holder.pushIcon.setVisibility(View.VISIBLE);
                // Listeners are attached again on every bind because a recycled row may now stand
                // for a different position.
                holder.pushIcon.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        toggleAlarmState((ImageView) v, position);
                    }
                });
                
            } else {
                holder.triggerModeLayout.setVisibility(View.VISIBLE);
                holder.autoView.setVisibility(View.VISIBLE);
                holder.manualView.setVisibility(View.VISIBLE);
                holder.offView.setVisibility(View.VISIBLE);
            }
            // Runs in both modes. In on/off mode these buttons sit inside the hidden layout.
            if (alarmOutChannels.get(position).getState() == 2) {
                holder.autoView.setSelected(true);
                holder.manualView.setSelected(false);
                holder.offView.setSelected(false);
            } else if (alarmOutChannels.get(position).getState() == 1) {
                holder.autoView.setSelected(false);
                holder.manualView.setSelected(true);
                holder.offView.setSelected(false);
            } else if (alarmOutChannels.get(position).getState() == 0) {
                holder.autoView.setSelected(false);
                holder.manualView.setSelected(false);
                holder.offView.setSelected(true);
            }
            
            // A name tap opens the channel dialog with the row position as the channel id.
            holder.nameView.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    openDialog(position);
                }
            });
            
            holder.autoView.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // The choice is shown before the device replies. On failure, onTriggerModesSet
                    // notifies the adapter, which redraws the row from the unchanged channel
                    // state.
                    holder.autoView.setSelected(true);
                    holder.manualView.setSelected(false);
                    holder.offView.setSelected(false);
                    setTriggerMode(position, 2);
                }
            });
            holder.manualView.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    holder.autoView.setSelected(false);
                    holder.manualView.setSelected(true);
                    holder.offView.setSelected(false);
                    setTriggerMode(position, 1);
                    
                }
            });
            holder.offView.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    holder.autoView.setSelected(false);
                    holder.manualView.setSelected(false);
                    holder.offView.setSelected(true);
                    setTriggerMode(position, 0);
                    
                }
            });
            return convertView;
        }
        
        class ViewHolder {
            TextView nameView;
            
            TextView autoView;
            
            TextView manualView;
            
            TextView offView;
            
            ImageView pushIcon;
            
            View triggerModeLayout;
        }
    }
    
    /**
     * channel is the row position, not the channel's own index. Request code 102 is matched in
     * onActivityResult, and waitingResult blocks a second dialog until that result arrives.
     */
    private void openDialog(int channel) {
        if (!waitingResult) {
            Intent intent = new Intent();
            intent.putExtra("type", 2);
            intent.putExtra("deviceId", deviceId);
            intent.putExtra("channel_id", channel);
            intent.setClass(getActivity(), DialogActivity.class);
            startActivityForResult(intent, 102);
            waitingResult = true;
        }
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Cleared for every result, including a cancel or another request code, so the dialog can
        // be opened again.
        waitingResult = false;
        // On success, the current working array is saved again and the rows are reloaded from
        // AlarmOutConfigManager, so they reflect what it now holds for this device.
        if (requestCode == 102 && resultCode == Activity.RESULT_OK) {
            if (alarmState.equals("alarmstate")) {
                updateAlarmStates(alarmControls);
            } else {
                updateTriggerModes(triggerModeControls);
            }
        }
        
        super.onActivityResult(requestCode, resultCode, intent);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Set on every resume so that AlarmConfigManager delivers its set results to this
        // fragment.
        AlarmConfigManager.getInstance().setListener(this);
    }
    
    @Override
    public void onAlarmInConfigResult(int res, ArrayList<AlarmInConfig> alartmInArray) {
        
    }
    
    @Override
    public void onAlarmOutStatesQueried(int res, ALARM_CONTROL[] alaramOuts) {
        
    }
    
    @Override
    public void onAlarmInInfoResult(int res, ArrayList<AlarmInInfo> alartmInArray) {
        
    }
    
    @Override
    public void onTriggerModesQueried(int res, TRIGGER_MODE_CONTROL[] alaramOutTriggerModes) {
        
    }
    
    @Override
    public void onAlarmOutStatesSet(int res, ALARM_CONTROL[] alaramOuts) {
        // Results that arrive while the fragment is not visible are dropped, so neither the rows
        // nor the arrays change.
        if (isVisible()) {
            if (res != 0) {
                Toast.makeText(getActivity(), ErrorMessages.getErrorMessage(20004, getActivity()), Toast.LENGTH_SHORT).show();
                // On failure, the backup is reset to copies of the working array, dropping the
                // toggled value; the working array still holds the states from before the tap. The
                // switch icon was not changed on tap, so nothing needs redrawing here.
                for (int i = 0; i < alarmControls.length; i++) {
                    alarmControlsBackup[i] = NetSdkCopyUtil.copy(alarmControls[i]);
                }
            } else {
                // On success, the device's returned array becomes the working array and the rows
                // are rebuilt from it.
                updateAlarmStates(alaramOuts);
            }
        }
    }
    
    @Override
    public void onTriggerModesSet(int res, TRIGGER_MODE_CONTROL[] alaramOutTriggerModes) {
        if (isVisible()) {
            if (res != 0) {
                Toast.makeText(getActivity(), ErrorMessages.getErrorMessage(20004, getActivity()), Toast.LENGTH_SHORT).show();
                for (int i = 0; i < triggerModeControls.length; i++) {
                    triggerModeControlsBackup[i] = NetSdkCopyUtil.copy(triggerModeControls[i]);
                }
                // Redraws the rows, so the button selected on tap returns to the channel's
                // unchanged state.
                adapter.notifyDataSetChanged();
            } else {
                updateTriggerModes(alaramOutTriggerModes);
            }
        }
    }
    
    /**
     * index is the row position, and mode is 2, 1 or 0 from the auto, manual or off button. For
     * example, tapping auto on row 1 copies every working entry into the backup, sets
     * backup[1].mode to 2 and sends all the entries. triggerModeControls stays untouched until the
     * result arrives.
     */
    private void setTriggerMode(int index, int mode) {
        for (int i = 0; i < triggerModeControlsBackup.length; i++) {
            triggerModeControlsBackup[i] = NetSdkCopyUtil.copy(triggerModeControls[i]);
        }
        TRIGGER_MODE_CONTROL trigger_MODE_CONTROL = triggerModeControlsBackup[index];
        trigger_MODE_CONTROL.mode = (short) mode;
        AlarmConfigManager.getInstance().setTriggerModes(deviceInfo, triggerModeControlsBackup);
    }
    
    private void toggleAlarmState(ImageView v, int index) {
        // The state is read from the working array, which keeps the last accepted value because it
        // only changes after a successful set.
        short state = alarmControls[index].state;
        for (int i = 0; i < alarmControlsBackup.length; i++) {
            alarmControlsBackup[i] = NetSdkCopyUtil.copy(alarmControls[i]);
        }
        ALARM_CONTROL alarm_CONTROL = alarmControlsBackup[index];
        // 0 = off, 1 = on
        switch (state) {
            case 0:
                alarm_CONTROL.state = 1;
                break;
            case 1:
                alarm_CONTROL.state = 0;
                break;
            // A state other than 0 or 1 is left as it is, but the whole array is still sent.
            default:
                break;
        }
        AlarmConfigManager.getInstance().setAlarmOutStates(deviceInfo, alarmControlsBackup);
    }
    
    /**
     * Builds index/state channels from the given controls and saves them for the device. It then
     * reloads the rows from AlarmOutConfigManager rather than using the controls directly.
     */
    private void updateAlarmStates(ALARM_CONTROL[] alaramOuts) {
        
        List<AlarmOutChannel> channels = new ArrayList<AlarmOutChannel>();
        for (int i = 0; i < alaramOuts.length; i++) {
            AlarmOutChannel alarmOutChannel = new AlarmOutChannel();
            alarmOutChannel.setIndex(alaramOuts[i].index);
            alarmOutChannel.setState(alaramOuts[i].state);
            channels.add(alarmOutChannel);
        }
        AlarmOutConfigManager.getInstance().save(deviceId, channels, getString(R.string.remote_alarm_out));
        alarmControls = alaramOuts;
        // Refills in place the list held in the arguments, so a view made again starts from the
        // states the device accepted.
        alarmOutChannels.clear();
        alarmOutChannels.addAll(AlarmOutConfigManager.getInstance().getAlarmOutChannels(deviceId));
        adapter.notifyDataSetInvalidated();
        // Overwrites each working entry with a copy of the matching backup entry. After a
        // successful set, the backup holds the values that were sent, and the two arrays then
        // share no objects.
        for (int i = 0; i < alarmControlsBackup.length; i++) {
            alarmControls[i] = NetSdkCopyUtil.copy(alarmControlsBackup[i]);
        }
    }
    
    /**
     * Trigger-mode twin of updateAlarmStates, with each control's mode stored in the channel's
     * state field.
     */
    private void updateTriggerModes(TRIGGER_MODE_CONTROL[] alaramOutTriggerModes) {
        
        List<AlarmOutChannel> channels = new ArrayList<AlarmOutChannel>();
        for (int i = 0; i < alaramOutTriggerModes.length; i++) {
            AlarmOutChannel alarmOutChannel = new AlarmOutChannel();
            alarmOutChannel.setIndex(alaramOutTriggerModes[i].index);
            alarmOutChannel.setState(alaramOutTriggerModes[i].mode);
            channels.add(alarmOutChannel);
        }
        AlarmOutConfigManager.getInstance().save(deviceId, channels, getString(R.string.remote_alarm_out));
        
        triggerModeControls = alaramOutTriggerModes;
        alarmOutChannels.clear();
        alarmOutChannels.addAll(AlarmOutConfigManager.getInstance().getAlarmOutChannels(deviceId));
        adapter.notifyDataSetInvalidated();
        // As in updateAlarmStates, the working entries become copies of the backup entries, so
        // later edits to the backup do not reach them.
        for (int i = 0; i < triggerModeControlsBackup.length; i++) {
            triggerModeControls[i] = NetSdkCopyUtil.copy(triggerModeControlsBackup[i]);
        }
    }
}
