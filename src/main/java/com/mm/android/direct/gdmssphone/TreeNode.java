/*
 * Holds one node's data as plain mutable fields: identity (id, num), display text (title,
 * description), its place in the tree (root and hasParent flags, parentId, level), the expanded
 * flag, and status, channel and device ids. The constructor takes all twelve values. Afterwards
 * description, status, channelId and deviceId can only be read, while the other fields have
 * setters. No method checks that root, hasParent, parentId and level agree, so whoever builds or
 * moves a node keeps them consistent.
 */
package com.mm.android.direct.gdmssphone;

/**
 * One row of a two-level tree list: a group (root, level 0) or a child (level 1) that names its
 * group by parent id. Expanded tells whether a group's children are shown.
 */
public class TreeNode {
    private int id;
    private int num;
    private String title;
    private boolean hasParent;
    private boolean root;
    private int parentId;
    private String description;
    private int level;
    private boolean expanded;
    private int status;
    private int channelId;
    private int deviceId;

    /**
     * Arguments follow the field order, and several neighbours share a type (id and num, hasParent
     * and root, channelId and deviceId), so a swapped pair compiles without complaint.
     */
    public TreeNode(int id, int num, String title, boolean hasParent, boolean root, int parentId,
                    String description, int level, boolean expanded, int status, int channelId, int deviceId) {
        this.id = id;
        this.num = num;
        this.title = title;
        this.hasParent = hasParent;
        this.root = root;
        this.parentId = parentId;
        this.description = description;
        this.level = level;
        this.expanded = expanded;
        this.status = status;
        this.channelId = channelId;
        this.deviceId = deviceId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean hasParent() {
        return hasParent;
    }

    public void setHasParent(boolean hasParent) {
        this.hasParent = hasParent;
    }

    public boolean isRoot() {
        return root;
    }

    public void setRoot(boolean root) {
        this.root = root;
    }

    public int getParentId() {
        return parentId;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public String getDescription() {
        return description;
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

    /**
     * Only the flag changes; showing or hiding the children is left to whatever reads it.
     */
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public int getStatus() {
        return status;
    }

    public int getChannelId() {
        return channelId;
    }

    public int getDeviceId() {
        return deviceId;
    }
}
