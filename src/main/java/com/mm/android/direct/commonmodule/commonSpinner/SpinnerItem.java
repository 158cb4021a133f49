package com.mm.android.direct.commonmodule.commonSpinner;

import java.io.Serializable;

/** One choice of the common picker page: its title and id, whether it is chosen and whether it can be chosen. */
public class SpinnerItem implements Serializable {
    public String title;
    public int id;
    public boolean selected;
    public boolean enabled = true;

    public SpinnerItem(String title, int id) {
        this.title = title;
        this.id = id;
    }
}
