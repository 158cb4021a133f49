package com.mm.android.playmodule.preview.presenter;

/** What the door preview's controls ask of their page. */
public interface PreviewListener {
    /** Opens one of the door's locks (0 the first, 1 the second). */
    void openLock(int lockIndex);
}
