package com.mm.android.direct.cctv.push;

/**
 * What a push page's open picker is choosing for: the kind of choice (type) and the row it
 * belongs to (position), so the result can be put in the right place.
 */
public class ItemSelectionState {
    private int type;
    private int position;

    public ItemSelectionState(int type, int position) {
        this.type = type;
        this.position = position;
    }

    public void set(int type, int position) {
        this.type = type;
        this.position = position;
    }

    public int getType() {
        return type;
    }

    public int getPosition() {
        return position;
    }
}
