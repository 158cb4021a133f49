package com.android.dahua.dhplaycomponent.windowcomponent.listener;

import android.view.View;
import android.widget.ImageView;

import com.android.dahua.dhplaycomponent.windowcomponent.entity.ResourceType;

/** The look of the cells, given by the page that owns the play window. */
public interface IResource {
    void setControlImage(ResourceType type, ImageView view);

    /** The backdrop of a cell and of its waiting image. */
    void setPlayWinBackground(View view);

    /** The open button's size as a part of the cell's shorter side; outside (0,1] it wraps its image. */
    double getOpenImageScaling();

    void setSurfaceFocusBackground(View view);

    void setSurfaceNormalBackground(View view);
}
