package com.mm.data;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A favorite group: a row of the groups table. The channel map is keyed by channel id (cloud
 * channels carry the 1000000 offset); it is stored as the ids joined by commas.
 */
public class FavoriteGroup implements Serializable {
    private int id;
    private String name;
    private Map<Integer, String> channelMap = new LinkedHashMap<Integer, String>();

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Map<Integer, String> getChannelMap() {
        return channelMap;
    }

    public void setChannelMap(Map<Integer, String> channelMap) {
        this.channelMap = channelMap;
    }
}
