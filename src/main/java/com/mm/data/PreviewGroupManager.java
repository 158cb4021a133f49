package com.mm.data;

/** Holds the current preview layout while the app runs. */
public class PreviewGroupManager {
    private static PreviewGroupManager instance;
    private PreviewGroup currentGroup;

    public static synchronized PreviewGroupManager getInstance() {
        if (instance == null) {
            instance = new PreviewGroupManager();
        }
        return instance;
    }

    public synchronized PreviewGroup getCurrentGroup() {
        return currentGroup;
    }

    public synchronized void addGroup(PreviewGroup group) {
        currentGroup = group;
    }

    public synchronized void updateGroup(PreviewGroup group) {
        currentGroup = group;
    }

    private PreviewSetting previewSetting;

    /** The live view's last saved split and local channels, or null when none is saved. */
    public synchronized PreviewSetting getPreviewSetting() {
        return previewSetting;
    }

    /** Keeps the live view's layout; null forgets it. */
    public synchronized void savePreviewSetting(PreviewSetting setting) {
        previewSetting = setting;
    }
}
