package com.mm.android.playmodule.model;

import com.mm.android.service.AppSession;
import com.mm.data.FavoriteGroup;
import com.mm.data.FavoriteManager;
import com.mm.data.PreviewGroupManager;
import com.mm.data.PreviewSetting;

import java.util.List;

/**
 * The live view's data: the favorite groups and the saved layout (split and local channels in
 * PreviewGroupManager, cloud channels as memory previews).
 */
public class PreviewModelImpl extends PlayDataSourceImpl implements PlayWindowDataSource {

    @Override
    public List<FavoriteGroup> getFavoriteGroups() {
        return FavoriteManager.getInstance().getFavoriteGroups(context, AppSession.getAccountService().getUsername(3));
    }

    /** The group at a row of the favorite list, or null past its end. */
    @Override
    public FavoriteGroup getFavoriteGroup(int index) {
        List<FavoriteGroup> groups = getFavoriteGroups();
        return index >= 0 && index < groups.size() ? groups.get(index) : null;
    }

    @Override
    public PreviewSetting getPreviewSetting() {
        return PreviewGroupManager.getInstance().getPreviewSetting();
    }

    /** Forgets the whole saved layout: the setting and the memory previews. */
    @Override
    public void clearPreviewSetting() {
        PreviewGroupManager.getInstance().savePreviewSetting(null);
        deleteAllMemoryPreview2();
    }

    @Override
    public void savePreviewSetting(PreviewSetting setting) {
        PreviewGroupManager.getInstance().savePreviewSetting(setting);
    }
}
