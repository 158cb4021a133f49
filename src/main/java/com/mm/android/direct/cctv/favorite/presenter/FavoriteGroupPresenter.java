package com.mm.android.direct.cctv.favorite.presenter;

import com.mm.android.direct.cctv.favorite.contract.FavoriteGroupContract;
import com.mm.android.mobilecommon.mvp.BasePresenter;
import com.mm.android.service.AppSession;
import com.mm.data.FavoriteGroup;

import java.util.List;

/**
 * Reads the favorite groups for the group list page. T is the page's presenter type; the page
 * itself is held as a FavoriteGroupContract.View.
 */
public class FavoriteGroupPresenter<T> extends BasePresenter<FavoriteGroupContract.View> implements FavoriteGroupContract.Presenter {

    public FavoriteGroupPresenter(FavoriteGroupContract.View view) {
        super(view);
    }

    @Override
    public void loadFavoriteGroups() {
        FavoriteGroupContract.View view = mViewRef.get();
        if (view != null) {
            view.showFavoriteGroups(getFavoriteGroups());
        }
    }

    @Override
    public List<FavoriteGroup> getFavoriteGroups() {
        return AppSession.getFavoriteService().getGroups();
    }
}
