package com.mm.android.playmodule.playback.download;

/** A flag a download thread waits on until the device SDK reports the download done. */
public class CompletionLock {
    public boolean done;

    public CompletionLock(boolean done) {
        this.done = done;
    }

    public void setDone() {
        done = true;
    }

    /** Ready for the next download. */
    public void reset() {
        done = false;
    }
}
