/*
 * Shows the saved favorite groups and lets the user open, add, rename or delete one. initPresenter
 * creates the presenter and initData starts the load. showFavoriteGroups installs the groups in an
 * adapter it creates on first use and switches between the list and the empty views. A tap posts a
 * display_favorite_channel_group router event with the group id. A long press stores selectedGroup
 * and shows the popup built once by showGroupMenu, whose rename and delete buttons act on that
 * group. Add and rename open activities for result with request codes 5 and 6, and
 * onActivityResult reloads from the presenter when either returns OK.
 */
package com.mm.android.pad.favorite;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mm.android.direct.cctv.favorite.adapter.FavoriteGroupAdapter;
import com.mm.android.direct.cctv.favorite.contract.FavoriteGroupContract;
import com.mm.android.direct.cctv.favorite.presenter.FavoriteGroupPresenter;
import com.mm.android.direct.commonmodule.event.ActionRouter;
import com.mm.android.direct.commonmodule.utility.CommonUtility;
import com.mm.android.direct.gdmssphone.view.DialogActivity;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.mobilecommon.dialog.CommonAlertDialog;
import com.mm.android.mobilecommon.mvp.BaseMvpFragment;
import com.mm.android.service.AppSession;
import com.mm.data.FavoriteGroup;
import com.mm.data.FavoriteManager;

import java.util.List;

public class FavoriteListFragment_pad<T extends FavoriteGroupContract.Presenter> extends BaseMvpFragment implements View.OnClickListener,FavoriteGroupContract.View {
    protected FavoriteGroupContract.Presenter presenter;
    private ListView favoriteList;
    /**
     * The same list instance given to the adapter in showFavoriteGroups; the delete and refresh
     * paths clear and refill it in place.
     */
    private List<FavoriteGroup> favorites;
    /**
     * Built once in initView through showGroupMenu and reused on each long press.
     */
    private PopupWindow groupMenu;
    /**
     * The group picked by the last long press; the rename and delete handlers read it.
     */
    private FavoriteGroup selectedGroup;
    private View emptyView;

    private View emptyTipView;

    protected FavoriteGroupAdapter adapter;

    /**
     * The request code equals type so onActivityResult can match it; type 6 (rename) also carries
     * the selected group's current name.
     */
    private void startDialogForResult(int type) {
        Intent intent=new Intent();
        intent.putExtra("type",type);
        if(type==6 && selectedGroup!=null) intent.putExtra("groupName",this.selectedGroup.getName());
        intent.setClass(getContext(), DialogActivity.class);
        startActivityForResult(intent,type);
    }

    /**
     * Opens the add screen; the shown code calls it only with 5, so the groupName branch does not
     * apply on that path.
     */
    private void startFavoriteAddForResult(int type) {
        Intent intent=new Intent();
        intent.putExtra("type",type);
        if(type==6 && selectedGroup!=null) intent.putExtra("groupName",this.selectedGroup.getName());
        intent.setClass(getContext(), FavoriteAddActivity_pad.class);
        startActivityForResult(intent,type);
    }

    /**
     * Builds the long-press popup without showing it. Its width is half of the display width left
     * after the side menu: a 2000 px display and a 400 px menu give 800 px.
     */
    private void showGroupMenu(){

        View menuView = View.inflate(getContext(), R.layout.fav_group_delete_pad, null);
        menuView.setFocusable(true);
        int leftMenuWidth = getActivity().getResources().getDimensionPixelSize(R.dimen.left_menu_width);
        int width = getActivity().getWindowManager().getDefaultDisplay().getWidth() - leftMenuWidth;
        int righthandWidth = width / 2;
        groupMenu = new PopupWindow(menuView, righthandWidth,  ViewGroup.LayoutParams.WRAP_CONTENT);
        // Setting a background lets outside touches dismiss the window, together with
        // setOutsideTouchable.
        groupMenu.setBackgroundDrawable(new BitmapDrawable());
        groupMenu.setOutsideTouchable(true);
        groupMenu.setFocusable(true);
        Button rename = (Button) menuView.findViewById(R.id.rename);
        rename.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (CommonUtility.isFastClick()) {
                    return;
                }
                startDialogForResult(6);
            }
        });
        Button delete = (Button) menuView.findViewById(R.id.delete);
        delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (CommonUtility.isFastClick()) {
                    return;
                }
                CommonAlertDialog.Builder builder = new CommonAlertDialog.Builder(getContext());
                builder.setMessage(R.string.common_msg_del_confirm);
                builder.setPositiveButton(R.string.common_confirm, new CommonAlertDialog.DialogClickListener(){
                    @Override
                    public void onClick(CommonAlertDialog dialog, int id){
                        // Deletes by selectedGroup's id, then reloads the whole group list for the
                        // current account instead of removing one entry.
                        FavoriteManager.getInstance().deleteGroup(selectedGroup.getId());

                        List<FavoriteGroup> favoriteGroups = FavoriteManager.getInstance().getFavoriteGroups(FavoriteListFragment_pad.this.getActivity(), AppSession.getAccountService().getUsername(3));
                        // Refills the shared list in place and then notifies the adapter; if the
                        // list ends up empty, the empty views replace it.
                        favorites.clear();
                        favorites.addAll(favoriteGroups);
                        if (favorites == null || favorites.size() <= 0) {
                            emptyView.setVisibility(View.VISIBLE);
                            emptyTipView.setVisibility(View.VISIBLE);
                            favoriteList.setVisibility(View.GONE);
                        }

                        adapter.notifyDataSetChanged();


                        // The popup is closed after either confirm or cancel.
                        groupMenu.dismiss();

                    }
                }).setNegativeButton(R.string.common_cancel, new CommonAlertDialog.DialogClickListener(){
                    @Override
                    public void onClick(CommonAlertDialog dialog, int id){
                        dialog.cancel();
                        groupMenu.dismiss();

                    }
                }).show();

            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request 5 is the add screen and 6 is the rename dialog; any other code, or a result
        // other than OK, skips the reload.
        if ((requestCode == 5 || requestCode == 6)
                && resultCode == Activity.RESULT_OK) {
            refreshFavorites();
            adapter.notifyDataSetChanged();

        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Reloads only after showFavoriteGroups has set favorites. A non-empty result shows the list,
     * but an empty one leaves the current visibility as it is. Afterwards the popup is closed if
     * it is still open, as it can be after a rename.
     */
    private void refreshFavorites() {
        if (favorites != null) {
            favorites.clear();
            favorites.addAll(presenter.getFavoriteGroups());
            adapter.setData(favorites);
            if (favorites.size() > 0) {
                emptyView.setVisibility(View.GONE);
                emptyTipView.setVisibility(View.GONE);
                favoriteList.setVisibility(View.VISIBLE);
            }
        }
        if (groupMenu != null && groupMenu.isShowing()) {
            groupMenu.dismiss();
        }
    }

    @Override
    protected void initView(View rootView){
        ImageView backImage = (ImageView)rootView.findViewById(R.id.title_left_image);
        backImage.setVisibility(View.GONE);
        backImage.setBackgroundResource(R.drawable.title_btn_back);
        backImage.setOnClickListener(this);
        ((TextView)rootView.findViewById(R.id.title_center)).setText(R.string.fun_favorite);
        ImageView addImage = (ImageView)rootView.findViewById(R.id.title_right_image);
        addImage.setVisibility(View.VISIBLE);
        addImage.setBackgroundResource(R.drawable.title_favorite_addgroup_select_pad);
        addImage.setOnClickListener(this);
        this.favoriteList = ((ListView) rootView.findViewById(R.id.fav_list));

        this.favoriteList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                Bundle bundle = new Bundle();
                // Bundle keys match by exact string, so the key here must stay the same as the one
                // the event's reader uses.
                bundle.putInt("gruopId", FavoriteListFragment_pad.this.adapter.getItem(position).getId());
                new ActionRouter("display_favorite_channel_group", bundle).post();
            }
        });
        this.favoriteList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                selectedGroup = adapter.getItem(i);
                // Anchors the popup at the bottom, with its left edge halfway across the
                // right-hand area. A width of 2000 and a menu of 400 give a 1600 area; half of
                // that is 800, so xOffset is 1200 and the 800 px popup spans 1200 to 2000.
                int width = getActivity().getWindowManager().getDefaultDisplay().getWidth();
                int leftMenuWidth = getActivity().getResources().getDimensionPixelSize(R.dimen.left_menu_width);
                int righthandWidth = width - leftMenuWidth;
                int halfOfRighthandWidth = righthandWidth / 2;
                int xOffset = width - halfOfRighthandWidth;
                groupMenu.showAtLocation(view, Gravity.LEFT | Gravity.BOTTOM, xOffset, 0);
                // Returning true consumes the long press, so the item click does not fire as well.
                return true;
            }
        });

        emptyView = rootView.findViewById(R.id.fav_no_favorite);
        emptyTipView = rootView.findViewById(R.id.fav_no_favorite_tip);
        // The popup is built here so that groupMenu exists before any long press.
        showGroupMenu();
    }
    @Override
    public void showFavoriteGroups(List<FavoriteGroup> groups)
    {
        // Keeps the list reference for the delete and refresh paths.
        this.favorites = groups;
        if (this.adapter == null)
        {
            initAdapter();
            this.adapter.setData(groups);
            this.favoriteList.setAdapter(adapter);
        }
        else{
            this.adapter.setData(groups);
            this.favoriteList.setAdapter(adapter);
        }
        // A null or empty list shows both empty views instead of the list.
        if (groups != null && groups.size() > 0)
        {
            this.emptyView.setVisibility(View.GONE);
            this.emptyTipView.setVisibility(View.GONE);
            this.favoriteList.setVisibility(View.VISIBLE);
        }
        else{
            this.emptyView.setVisibility(View.VISIBLE);
            this.emptyTipView.setVisibility(View.VISIBLE);
            this.favoriteList.setVisibility(View.GONE);
        }
    }
	protected void initAdapter() {
		adapter = new FavoriteGroupAdapter(getContext(), R.layout.device_item);
	}
    @Override
    protected void initPresenter(){
        this.presenter = new FavoriteGroupPresenter<T>(this);
    }
    @Override
    public void onClick(View view)
    {
        // Returns early when isFastClick reports true; the only button handled is the add image,
        // which opens with request code 5.
        if (CommonUtility.isFastClick())
        {
            return;
        }
        switch (view.getId())
        {
            case R.id.title_right_image:
                startFavoriteAddForResult(5);
                return;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // Turns off the base class's title bar; initView sets up the layout's own title views.
        super.setTitleBarEnabled(false);
        return inflater.inflate(R.layout.favorite_group_list_pad, container, false);
    }
    @Override
    protected void initData()
    {
        // Starts loading the favorite groups through the presenter.
        this.presenter.loadFavoriteGroups();
    }
}
