package com.mm.android.direct.gdmssphone;

/**
 * One row of a device tree: a header (id -4), a device or favourite group, or a channel.
 * Channel rows point at their parent through parentId; the parent's own parentId tells what it
 * is (-2 local device or header, -3 favourite group, -5 cloud device). Cloud ids carry an offset
 * of 1000000. groupType is 0 for the device tree and 1 for favourite groups; tabType is the tab
 * the row belongs to (3 local, 2 cloud, 1 favourite, 0 none).
 */
public class DeviceNode {

    /**
     * Check state of a row; a parent is HALF_SELECTED when only some of its channels are.
     */
    public enum SelectState {
        NO_SELECTED, HALF_SELECTED, ALL_SELECTED
    }

    private int id;
    private int num;
    private String name;
    private boolean channel;
    private boolean parent;
    private int parentId;
    private String parentName;
    private int type;
    private boolean expanded;
    private int level;
    private int groupType;
    private int tabType;
    private SelectState selectState = SelectState.NO_SELECTED;

    /**
     * Position of the row in its favourite group, -1 when it has none.
     */
    public int index;
    /**
     * Id of the channel this one is linked to, -1 when it is a plain channel.
     */
    public int linkId = -1;

    public DeviceNode(int id, int num, String name, boolean isChannel, boolean isParent,
                      int parentId, String parentName, int type, boolean expanded, int level,
                      int groupType, int index) {
        this(id, num, name, isChannel, isParent, parentId, parentName, type, expanded, level,
                groupType, index, 0);
    }

    public DeviceNode(int id, int num, String name, boolean isChannel, boolean isParent,
                      int parentId, String parentName, int type, boolean expanded, int level,
                      int groupType, int index, int tabType) {
        this.id = id;
        this.num = num;
        this.name = name;
        this.channel = isChannel;
        this.parent = isParent;
        this.parentId = parentId;
        this.parentName = parentName;
        this.type = type;
        this.expanded = expanded;
        this.level = level;
        this.groupType = groupType;
        this.index = index;
        this.tabType = tabType;
    }

    public int getId() {
        return id;
    }

    public int getNum() {
        return num;
    }

    public String getName() {
        return name;
    }

    public int getParentId() {
        return parentId;
    }

    public String getParentName() {
        return parentName;
    }

    public int getType() {
        return type;
    }

    public int getTabType() {
        return tabType;
    }

    public int getGroupType() {
        return groupType;
    }

    public boolean isChannel() {
        return channel;
    }

    public boolean isParent() {
        return parent;
    }

    /**
     * A row that holds channels (device or favourite group), as opposed to a channel row.
     */
    public boolean isGroup() {
        return parent;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public SelectState getSelectState() {
        return selectState;
    }

    public void setSelectState(SelectState selectState) {
        this.selectState = selectState;
    }

    public int getLinkId() {
        return linkId;
    }

    public void setLinkId(int linkId) {
        this.linkId = linkId;
    }
}
