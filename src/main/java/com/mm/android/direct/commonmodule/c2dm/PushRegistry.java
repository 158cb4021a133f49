package com.mm.android.direct.commonmodule.c2dm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * The pages that want to hear of arriving push messages. Listeners are held weakly, so a page
 * that goes away drops out by itself; registering twice counts once.
 */
public class PushRegistry {
    private static final PushRegistry instance = new PushRegistry();
    private final Set<PushListener> listeners = Collections.newSetFromMap(new WeakHashMap<PushListener, Boolean>());

    public static PushRegistry getInstance() {
        return instance;
    }

    public synchronized void register(PushListener listener) {
        listeners.add(listener);
    }

    /** Called by the push intake once a message is stored. */
    public void onPushReceived() {
        ArrayList<PushListener> copy;
        synchronized (this) {
            copy = new ArrayList<>(listeners);
        }
        for (PushListener listener : copy) {
            listener.onReceive();
        }
    }
}
