package com.mm.model;

import java.util.ArrayList;
import java.util.List;

/** What one video stream of a channel can be set to. */
public class EncodeStreamAbility {
    public List<String> encodeModes = new ArrayList<String>();
    public List<String> resolutions = new ArrayList<String>();
    public int maxFrameRate;
    public int minBitRate;
    public int maxBitRate;
}
