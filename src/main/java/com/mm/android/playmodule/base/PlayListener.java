package com.mm.android.playmodule.base;

/** What a play page hears when a window's button is tapped. */
public interface PlayListener {
    /** open: an empty window's open button; refresh: a failed window's refresh; replay: a finished one's replay. */
    enum Event {
        open,
        refresh,
        replay
    }

    void onPlayAction(int windowId, Event event);
}
