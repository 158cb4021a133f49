package com.mm.android.playmodule.playback;

import com.mm.android.playmodule.views.timebar.ClipRect;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * What a playback window's time bar shows: the day it covers (from startDate), the recorded
 * spans on it, its zoom and where the window plays. Progress counts seconds from startDate.
 */
public class TimeBarInfo {
    private final int winIndex;
    private final Date startDate;
    private final ArrayList<ClipRect> clipRects;
    private float scale = 1f;
    private float progress;

    public TimeBarInfo(int winIndex, Date startDate, List<ClipRect> clipRects) {
        this.winIndex = winIndex;
        this.startDate = startDate;
        this.clipRects = new ArrayList<ClipRect>(clipRects);
    }

    public int getWinIndex() {
        return winIndex;
    }

    public Date getStartDate() {
        return startDate;
    }

    public ArrayList<ClipRect> getClipRects() {
        return clipRects;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }
}
