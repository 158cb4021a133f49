package com.mm.android.playmodule.model;

import com.mm.data.FavoriteGroup;
import com.mm.data.PreviewSetting;

import java.util.List;

/**
 * Adds the favorite groups and the saved live layout to the data source.
 */
public interface PlayWindowDataSource extends PlayDataSource {
    List<FavoriteGroup> getFavoriteGroups();

    FavoriteGroup getFavoriteGroup(int switchId);

    PreviewSetting getPreviewSetting();

    void clearPreviewSetting();

    void savePreviewSetting(PreviewSetting previewSetting);
}
