package com.mm.android.direct.cctv.push;

import com.mm.data.DeviceInfo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A row of the push pages. As a device row: the device, its id (cloud devices offset by
 * 1000000, section titles -1 and -2), name, strategy (0 camera, 1 door station, 2 alarm box) and
 * whether it is subscribed. As a push choice: an alarm type (a group of choices, whose children
 * are the channels) or one channel choice with its channel id, name, type and index (the channel
 * number or alarm input), selected or not.
 */
public class PushItem implements Serializable {
    private int id;
    private String name;
    private String type;
    private int index;
    private boolean selected;
    private ArrayList<PushItem> children = new ArrayList<>();
    private boolean group;
    private int strategy;
    private boolean subscribed;
    private boolean checked;
    private transient DeviceInfo device;
    private String alarmPromptText;

    public PushItem() {
    }

    public PushItem(int id, String name, String type, int index) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.index = index;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /** The channel number (or alarm input) of a channel choice. */
    public int getIndex() {
        return index;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public ArrayList<PushItem> getChildren() {
        return children;
    }

    /** Makes this item a group of the given choices. */
    public void setChildren(ArrayList<PushItem> children) {
        this.children = children == null ? new ArrayList<PushItem>() : children;
        this.group = true;
    }

    /** True for a group of choices, false for a single channel choice. */
    public boolean isGroup() {
        return group;
    }

    /** True when the children are groups themselves (alarm types, each with its channels). */
    public boolean hasSubGroups() {
        for (PushItem child : children) {
            if (child.isGroup()) {
                return true;
            }
        }
        return false;
    }

    /** The child choice of the channel with this id, or null. */
    public PushItem findChildByChannel(int channelId) {
        for (PushItem child : children) {
            if (child.getId() == channelId) {
                return child;
            }
        }
        return null;
    }

    /** The child choice with this index, or null. */
    public PushItem findChildByIndex(int index) {
        for (PushItem child : children) {
            if (child.getIndex() == index) {
                return child;
            }
        }
        return null;
    }

    public int getStrategy() {
        return strategy;
    }

    public void setStrategy(int strategy) {
        this.strategy = strategy;
    }

    public boolean isSubscribed() {
        return subscribed;
    }

    public void setSubscribed(boolean subscribed) {
        this.subscribed = subscribed;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public DeviceInfo getDevice() {
        return device;
    }

    public void setDevice(DeviceInfo device) {
        this.device = device;
    }

    /** A note shown on the device row (the last error with it); none while null. */
    public String getAlarmPromptText() {
        return alarmPromptText;
    }

    public void setAlarmPromptText(String alarmPromptText) {
        this.alarmPromptText = alarmPromptText;
    }

    public boolean isAlarmPromptShown() {
        return alarmPromptText != null && !alarmPromptText.isEmpty();
    }
}
