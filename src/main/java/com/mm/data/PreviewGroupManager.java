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
}
