package com.mm.data;

import java.util.ArrayList;
import java.util.List;

/** A saved live-preview layout: the channel ids in window order. */
public class PreviewGroup {
    private final List<Integer> items = new ArrayList<Integer>();

    public List<Integer> getItems() {
        return items;
    }
}
