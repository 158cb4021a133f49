package com.mm.android.direct.cctv.favorite.contract;

import com.mm.android.mobilecommon.mvp.IBasePresenter;
import com.mm.android.mobilecommon.mvp.IBaseView;
import com.mm.data.FavoriteGroup;

import java.util.List;

/** The page that lists the favorite groups. */
public interface FavoriteGroupContract {
    interface View extends IBaseView {
        void showFavoriteGroups(List<FavoriteGroup> groups);
    }

    interface Presenter extends IBasePresenter {
        /** Reads the groups and hands them to the page through showFavoriteGroups. */
        void loadFavoriteGroups();

        /** The groups as stored now, in a new list on every call. */
        List<FavoriteGroup> getFavoriteGroups();
    }
}
