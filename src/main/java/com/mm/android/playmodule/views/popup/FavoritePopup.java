/*
 * Shows the favorite groups in a popup list, with an add row, a cancel control, and an image that
 * replaces the list when there are no groups. The adapter is built in the constructor, but the
 * views are looked up and wired only in show, so updateItems depends on show having run first.
 * Item taps and the add row are not handled here: each is sent out through ActionDispatcher with
 * an action code. Only cancel acts locally, by dismissing the popup.
 */
package com.mm.android.playmodule.views.popup;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.mm.android.playmodule.R;
import com.mm.android.playmodule.helper.ActionDispatcher;
import com.mm.android.playmodule.event.ActionCodes;
import com.mm.android.playmodule.group.FavoriteGroupAdapter;
import com.mm.data.FavoriteGroup;

import java.util.List;

public class FavoritePopup extends BasePopup implements View.OnClickListener, FavoriteGroupAdapter.GroupSelectListener {
    ListView favoriteList;
    ImageView noFavImage;
    private FavoriteGroupAdapter adapter;

    protected FavoritePopup(Activity mContext, List<FavoriteGroup> groups, View rootView, int width, int height) {
        super(rootView, width, height);
        // The adapter holds the groups from construction on; show attaches it to the list, and
        // updateItems swaps its contents.
        adapter = new FavoriteGroupAdapter(mContext, groups, 0);
        adapter.setListener(this);
    }

    @Override
    public void onInit(Activity mContext) {

    }

    @Override
    public void show(Activity mContext, boolean isAnim) {
        super.show(mContext, isAnim);

        View rootView = getContentView();
        ((LinearLayout) rootView.findViewById(R.id.add)).setOnClickListener(this);

        favoriteList = (ListView) rootView.findViewById(R.id.favorite_list);
        favoriteList.setHeaderDividersEnabled(false);
        favoriteList.setAdapter(adapter);
        favoriteList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                Bundle bundle = new Bundle();
                // Only the tapped row position travels in the bundle, under the key integer_param,
                // not the group object itself.
                bundle.putInt("integer_param", position);
                ActionDispatcher.dispatch(ActionCodes.FAVORITE_ITEM_CLICK, bundle);
            }
        });

        rootView.findViewById(R.id.cancle).setOnClickListener(this);
        noFavImage = (ImageView) rootView.findViewById(R.id.no_fav_img);
        // An empty adapter hides the list and shows the no-favorites image; any other count does
        // the reverse.
        if (adapter.getCount() == 0) {
            favoriteList.setVisibility(View.GONE);
            noFavImage.setVisibility(View.VISIBLE);
        } else {
            favoriteList.setVisibility(View.VISIBLE);
            noFavImage.setVisibility(View.GONE);
        }
    }

    public void updateItems(List<FavoriteGroup> updatedGroups) {
        adapter.setGroups(updatedGroups);
        // Reruns the empty check from show after the groups change, so going to or from zero
        // groups flips the two views; favoriteList and noFavImage stay null until show has run.
        if (adapter.getCount() == 0) {
            favoriteList.setVisibility(View.GONE);
            noFavImage.setVisibility(View.VISIBLE);
        } else {
            favoriteList.setVisibility(View.VISIBLE);
            noFavImage.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.add) {
            ActionDispatcher.dispatch(ActionCodes.FAVORITE_ADD);
        } else if (id == R.id.cancle) {
            dismiss();
        }
    }
}
