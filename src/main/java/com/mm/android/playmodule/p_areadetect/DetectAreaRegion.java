package com.mm.android.playmodule.p_areadetect;

import java.io.Serializable;

/** A detection grid handed to and back from the area editor: rows of cells, each 0 or 1. */
public class DetectAreaRegion implements Serializable {
    public byte[][] regionData;
    public int colCount;
    public int rowCount;
}
