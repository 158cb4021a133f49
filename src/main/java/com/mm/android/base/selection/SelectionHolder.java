/*
 * Keeps one int index in a lazily created shared instance; getIndex returns 0 until setIndex is
 * called.
 */
package com.mm.android.base.selection;

public class SelectionHolder {
    public static SelectionHolder instance;
    private int index;

    public static SelectionHolder getInstance() {
        if (instance == null) {
            instance = new SelectionHolder();
        }
        return instance;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
