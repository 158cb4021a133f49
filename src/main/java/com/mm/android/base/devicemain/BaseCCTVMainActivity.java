/*
 * Base activity for the main screen: a left menu list whose rows select pages, and a content area
 * that each subclass fills through showFragment. Pages are built by AppSession's fragment
 * provider. They are reached through goToPage (a DeviceMainView method, also called at startup),
 * through event-bus events handled in onMessageEvent, and through intents passed to the presenter
 * from initData and onNewIntent. goToPage then moves the menu highlight to the presenter's index
 * for the page unless push alarm flags say otherwise. Long-press drags reorder menu rows through
 * the presenter, and the back key asks before ending the process.
 */
package com.mm.android.base.devicemain;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.KeyEvent;
import android.view.View;

import com.mm.android.base.devicemain.DeviceMainNavigator;
import com.mm.android.base.devicemain.presenter.MainPresenter;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.cloud.helper.CloudLogoutHelper;
import com.mm.android.direct.commonmodule.event.ActionRouter2;
import com.mm.android.direct.commonmodule.utility.CommonUtility;
import com.mm.android.direct.commonmodule.utility.RegionHelper;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.MyApplication;
import com.mm.android.direct.gdmssphone.adapter.MenuListSwipeRecyclerAdapter;
import com.mm.android.direct.gdmssphone.adapter.OnRecyclerItemClickListener;
import com.mm.android.direct.gdmssphone.adapter.SwipeRecyclerView;
import com.mm.android.direct.gdmssphone.model.MenuItem;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.pad.devicelist.BundleEvent;
import com.mm.android.mobilecommon.dialog.CommonAlertDialog;
import com.mm.android.mobilecommon.eventbus.event.BaseEvent;
import com.mm.android.mobilecommon.eventbus.event.login.ReLoginEvent;
import com.mm.android.mobilecommon.mvp.BaseMvpFragmentActivity;
import com.mm.android.playmodule.base.PlayParentFragment;
import com.mm.android.playmodule.helper.ActionDispatcher.PlayModeConst;
import com.mm.android.service.AppSession;
import com.mm.buss.commonmodule.login.DeviceLoginManager;
import com.mm.data.DeviceInfo;
import com.mm.data.DeviceManager;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseCCTVMainActivity<T extends MainPresenter> extends CCTVMainActivity<T> implements DeviceMainNavigator.DeviceMainView {

    public static boolean exiting = false;

    ItemTouchHelper itemTouchHelper;

    /**
     * Fragment that receives back-key and activity-result forwarding; it is set through
     * setCurrentFragment.
     */
    protected Fragment currentFragment;
    protected SwipeRecyclerView menuRecyclerView;
    /**
     * Created by the first updateMenuList call and reused afterwards; setSelectedMenuItem, onMove
     * and clearView all work on it.
     */
    protected MenuListSwipeRecyclerAdapter menuAdapter;


    /**
     * With isExit true, all device logins are dropped and this activity and the registered main
     * activity (if any) are finished. Then System.exit(0) ends the process, so nothing after it
     * runs. With false it does nothing.
     */
    private void exitApp(boolean isExit) {
        if (isExit) {
            DeviceLoginManager.getInstance().removeAllDevices();
            finish();
            Activity localactivity = MyApplication.getInstance().getMainActivity();
            if (localactivity != null) {
                localactivity.finish();
            }
            System.exit(0);
        }
    }

    /**
     * Each open method here asks the provider for one fragment and hands it to showFragment; none
     * touches the menu highlight, which goToPage handles.
     */
    private void openPreview(Bundle bundle) {
        Fragment fragment = AppSession.getFragmentProvider().createPreviewFragment(bundle);
        showFragment(fragment);
    }
    /**
     * Opens the provider's playback fragment with the given bundle; onMessageEvent calls it for
     * playback requests marked preview_nav.
     */
    private void openPreviewNav(Bundle bundle) {
        Fragment fragment = AppSession.getFragmentProvider().createPlaybackFragment(bundle);
        showFragment(fragment);
    }
    /**
     * Resolves which device the alarm box page shows. A box_id matching a DeviceManager device is
     * added to the incoming bundle as alarmBoxInfo, keeping its other keys. Otherwise, and when
     * bundle is null, a new bundle holds only the first type-2 device, or null if there is none.
     * Example: {box_id: 7} with no device 7 and type-2 devices [A, B] gives {alarmBoxInfo: A}, and
     * box_id is dropped. A missing box_id reads as 0.
     */
    private void openAlarmBox(Bundle bundle) {
        int boxId;
        DeviceInfo alarmBoxInfo = null;
        Bundle args;
        if (bundle != null) {
            boxId = bundle.getInt("box_id");
            alarmBoxInfo = DeviceManager.getInstance().getDeviceById(boxId);
            if (alarmBoxInfo != null) {
                bundle.putSerializable("alarmBoxInfo", alarmBoxInfo);
            } else {
                args = new Bundle();
                List<DeviceInfo> deviceInfos = DeviceManager.getInstance().getDevicesByType(2);
                if (deviceInfos.size() != 0) {
                    alarmBoxInfo = deviceInfos.get(0);
                }
                args.putSerializable("alarmBoxInfo", alarmBoxInfo);
                bundle = args;
            }
        } else {
            args = new Bundle();
            List<DeviceInfo> deviceInfos = DeviceManager.getInstance().getDevicesByType(2);
            if (deviceInfos.size() != 0) {
                alarmBoxInfo = deviceInfos.get(0);
            }
            args.putSerializable("alarmBoxInfo", alarmBoxInfo);
            bundle = args;
        }

        Fragment fragment = AppSession.getFragmentProvider().createAlarmBoxFragment();
        fragment.setArguments(bundle);
        showFragment(fragment);
    }

    private void openDoor(Bundle arguments) {
        Fragment fragment = AppSession.getFragmentProvider().createDoorPreviewFragment(arguments);
        showFragment(fragment);
    }

    private void openPlayback() {
        Fragment fragment = AppSession.getFragmentProvider().createPlayParentFragment(new Bundle(), PlayParentFragment.TYPE_PLAYBACK);
        showFragment(fragment);
    }

    private void openCloud() {
        Fragment fragment = AppSession.getFragmentProvider().createCloudLoginFragment();
        showFragment(fragment);
    }

    private void openDeviceManager() {
        Fragment fragment = AppSession.getFragmentProvider().createDeviceManagerFragment();
        showFragment(fragment);

    }

    private void openSettings() {
        Fragment fragment = AppSession.getFragmentProvider().createSettingFragment();
        showFragment(fragment);
    }

    /**
     * The user page is the settings fragment.
     */
    private void openUser() {
        openSettings();
    }

    private void openLocalFile() {
        Fragment fragment = AppSession.getFragmentProvider().createLocalFileFragment();
        showFragment(fragment);
    }

    private void openFavorite() {
        Fragment fragment = AppSession.getFragmentProvider().createFavoriteListFragment();
        showFragment(fragment);
    }

    protected void openCloudPlayback(Bundle bundle) {
        Fragment fragment = AppSession.getFragmentProvider().createCloudPlaybackFragment(bundle);
        showFragment(fragment);
    }

    /**
     * Subclasses decide how a page is placed in the content area; every open path ends here.
     */
    protected abstract void showFragment(Fragment fragment);

    @Override
    protected void initView() {
        // A tap passes the row's layout position to selectTab. A long press starts the drag by
        // hand, only when the provider's isDragDisabled() is false, and vibrates for 70 ms.
        menuRecyclerView = (SwipeRecyclerView) findViewById(R.id.mainmenu_leftmenu);
        menuRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        menuRecyclerView.addOnItemTouchListener(new OnRecyclerItemClickListener(menuRecyclerView) {
            @Override
            public void onItemClick(RecyclerView.ViewHolder vh) {
                int position = vh.getLayoutPosition();
                mPresenter.selectTab(position);
            }

            @Override
            public void onItemLongClick(RecyclerView.ViewHolder vh) {
                if (!AppSession.getFragmentProvider().isDragDisabled()) {
                    itemTouchHelper.startDrag(vh);
                    Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    vibrator.vibrate(70);
                }
            }
        });

        // Assigned after the listener above but still inside initView, before any long press can
        // reach startDrag.
        itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder holder) {
                int dragFlags;
                if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                    dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                } else {
                    dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                }
                return makeMovementFlags(dragFlags, 0);
            }

            @Override
            public boolean isLongPressDragEnabled() {
                //we use our own processor,so return false
                return false;
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
                // The presenter's order is updated before the adapter animates the move, so the
                // two stay in step; returning true tells ItemTouchHelper the move was accepted.
                // Saving waits for clearView, once per drag.
                int fromPosition = source.getAdapterPosition();
                int toPosition = target.getAdapterPosition();
                mPresenter.moveChannel(fromPosition, toPosition);
                menuAdapter.notifyItemMoved(fromPosition, toPosition);
                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {

            }

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                LogHelper.d("blue", "onSelectedChanged", null);
                // With swiping off, a non-zero state means an active drag: the row gets the
                // selection background and shows its drag indicator. The cast assumes the
                // adapter's holders are MenuListSwipeRecyclerAdapter.ViewHolder.
                if (actionState != 0) {
                    viewHolder.itemView.setBackgroundResource(R.drawable.menu_select_bg);
                    ((MenuListSwipeRecyclerAdapter.ViewHolder) viewHolder).dragIndicator.setVisibility(View.VISIBLE);
                }
                super.onSelectedChanged(viewHolder, actionState);
            }

            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder holder) {
                LogHelper.d("blue", "clearView", null);
                super.clearView(recyclerView, holder);
                // After a drop the row's background is reset. The selected row gets common_blue_bg
                // when dragging is disabled, else menu_item_selected_bg, and any other row gets
                // none. Then the new order is saved.
                if (holder.getLayoutPosition() == menuAdapter.getSelectedIndex()) {
                    if (AppSession.getFragmentProvider().isDragDisabled()) {
                        holder.itemView.setBackgroundResource(R.color.common_blue_bg);
                    } else {
                        holder.itemView.setBackgroundResource(R.color.menu_item_selected_bg);
                    }
                } else {
                    holder.itemView.setBackgroundResource(0);
                }
                ((MenuListSwipeRecyclerAdapter.ViewHolder) holder).dragIndicator.setVisibility(View.GONE);
                mPresenter.saveChannels();
            }
        });
        itemTouchHelper.attachToRecyclerView(menuRecyclerView);
    }

    protected abstract void onTokenInvalid();

    @Override
    protected void initPresenter() {
        // The presenter is created before goToPage, which needs it for indexOfPage; the preview
        // page is the first page shown.
        mPresenter = (T) new MainPresenter(this);
        goToPage(DeviceMainConst.DeviceAction.preivew, null);
    }

    @Override
    protected void initData() {
        // The launching intent goes to the presenter; onNewIntent does the same for later intents.
        mPresenter.handleIntent(getIntent());

    }

    @Override
    public void goToPage(DeviceMainConst.DeviceAction action, Bundle data) {
        // handleTab decides whether the menu highlight follows the page. Preview skips it when
        // isPushAlarmBox is set; door skips it when isPushAlarmBox or isAlarmBoxPushEvent is set.
        // Example: door with isAlarmBoxPushEvent true opens the door page and leaves the highlight
        // where it was. An action with no case here opens nothing yet still moves the highlight.
        boolean handleTab = true;
        switch (action) {
            case preivew:
                openPreview(data);
                if (data != null) {
                    boolean isPushAlarmBox = data.getBoolean("isPushAlarmBox", false);
                    handleTab = !isPushAlarmBox;
                }
                break;
            case playback:
                openPlayback();
                break;
            case cloud:
                openCloud();
                break;
            case devicemanager:
                openDeviceManager();
                break;
            case message:
                // The message page's bundle is copied into the fragment and then cleared by
                // startFragment.
                startFragment(data);
                break;
            case door:
                openDoor(data);
                if (data != null) {
                    boolean isPushAlarmBox = data.getBoolean("isPushAlarmBox", false);
                    boolean isAlarmBoxPushEvent = data.getBoolean("isAlarmBoxPushEvent", false);
                    handleTab = !(isPushAlarmBox || isAlarmBoxPushEvent);
                }
                break;
            case alarmbox:
                openAlarmBox(data);
                break;
            case settings:
                openSettings();
                break;
            case localfile:
                openLocalFile();
                break;
            case favorite:
                openFavorite();
                break;
            case user:
                openUser();
                break;
        }
        if (handleTab) {
            int index = mPresenter.indexOfPage(action);
            setSelectedMenuItem(index);
        }
    }

    @Override
    public void setCurrentFragment(Fragment fragment) {
        // A null argument falls back to whatever fragment sits in left_main_content.
        currentFragment = fragment != null ? fragment : getSupportFragmentManager().findFragmentById(R.id.left_main_content);
    }

    /** Reloads the menu rows (titles and order); the highlighted row stays. */
    @Override
    public void refresh() {
        mPresenter.loadChannels();
    }

    @Override
    public int indexOfMenuItem(int id) {
        return mPresenter.indexOfChannel(id);
    }

    public void setSelectedMenuItem(int position) {
        // A full data refresh redraws both the old and the new highlighted rows.
        menuAdapter.setSelectedIndex(position);
        menuAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result to currentFragment, which must already be set.
        currentFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isCallback = true;
        // A current fragment implementing KeyDownListener gets the back key first, and its
        // onBackKey returning false suppresses the dialog. Otherwise a non-cancelable dialog
        // offers exit, and confirming runs exitApp(true). Other keys go to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (currentFragment != null && (currentFragment instanceof CCTVMainActivity.KeyDownListener)) {
                CCTVMainActivity.KeyDownListener listener = (CCTVMainActivity.KeyDownListener) currentFragment;
                isCallback = listener.onBackKey(keyCode, event);
            }
            if (isCallback) {
                LogHelper.d("fragement", "外部onKeyDown", null);
                new CommonAlertDialog.Builder(this)
                        .setMessage(R.string.common_msg_exit_app)
                        .setCancelable(false)
                        .setPositiveButton(R.string.common_confirm, new CommonAlertDialog.DialogClickListener() {
                            @Override
                            public void onClick(CommonAlertDialog commonAlertDialog,
                                    int which) {
                                exitApp(true);
                            }
                        })
                        .setNegativeButton(R.string.common_cancel, new CommonAlertDialog.DialogClickListener() {
                            @Override
                            public void onClick(CommonAlertDialog dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
            }
            // the back key is always consumed here
            isCallback = true;
        } else
            isCallback = super.onKeyDown(keyCode, event);
        return isCallback;
    }

    @Override
    public void onMessageEvent(BaseEvent event) {
        // A BundleEvent carries its action under "seria_param". Cloud playback, file play and
        // message playback open directly without touching the menu highlight. Playback whose
        // "data_form_param" equals preview_nav (ignoring case) opens the preview nav page. Every
        // other action goes through goToPage.
        String key = event.getAction();
        DeviceMainConst.DeviceAction action;
        Bundle bundle;
        if (event instanceof BundleEvent) {
            if (BundleEvent.eventKey.equalsIgnoreCase(key)) {
                action = (DeviceMainConst.DeviceAction) ((BundleEvent)event).getBundle().getSerializable("seria_param");
                // The bundle is forwarded whole, seria_param included, so target pages see every
                // key the sender set.
                bundle = ((BundleEvent)event).getBundle();
                if (action.equals(DeviceMainConst.DeviceAction.cloud_playback)) {
                    openCloudPlayback(bundle);
                } else if (action.equals(DeviceMainConst.DeviceAction.file_play)) {
                    String path = bundle.getString("string_param");
                    openFile(path);
                } else if (action.equals(DeviceMainConst.DeviceAction.message_playback)) {
                    openMessagePlayback(bundle);
                }else if (action.equals(DeviceMainConst.DeviceAction.playback)) {
                    String preview = bundle.getString("data_form_param");
                    if (PlayModeConst.preview_nav.name().equalsIgnoreCase(preview))
                    {
                        openPreviewNav(bundle);
                    }else {
                        goToPage(action, bundle);
                    }
                }else {
                    goToPage(action, bundle);
                }
            }
        } else if (event instanceof ActionRouter2) {
            // A change_country_action router event queries the country code and reloads the menu
            // rows.
            if ("change_country_action".equalsIgnoreCase(key)) {
                RegionHelper.getCountryCode(this);
                mPresenter.loadChannels();
            }
        }
    }

    protected void openMessagePlayback(Bundle bundle) {
        Fragment fragment;
        // push_mode true picks push playback, and false or absent picks message playback; bundle
        // must not be null.
        boolean pushMode = bundle.getBoolean("push_mode");
        if (pushMode) {
            fragment = AppSession.getFragmentProvider().createPlayParentFragment(bundle,PlayParentFragment.TYPE_PUSH_PLAYBACK);
        } else {
            fragment = AppSession.getFragmentProvider().createPlayParentFragment(bundle,PlayParentFragment.TYPE_MESSAGE_PLAYBACK);
        }
        showFragment(fragment);
    }

    protected void openFile(String path) {
        Fragment fragment = AppSession.getFragmentProvider().createFilePlayFragment(path);
        showFragment(fragment);
    }

    protected void startFragment(Bundle bundle, int... args) {
        Fragment fragment = AppSession.getFragmentProvider().createPushCenterFragment();
        String countryCode = RegionHelper.getCountryCode(this);
        // A null bundle is replaced so that the flag below can be set.
        if (bundle == null) {
            bundle = new Bundle();
        }
        // "usca" is set for country code US or CA, or whenever CommonUtility.isPadLite() is true.
        if ("US".equals(countryCode) || "CA".equals(countryCode)
                || CommonUtility.isPadLite()) {
            bundle.putBoolean("usca", true);
        }
        // The fragment keeps a shallow copy, and the caller's bundle is then emptied, so a bundle
        // passed in from goToPage holds no keys afterwards.
        fragment.setArguments((Bundle) bundle.clone());
        bundle.clear();

        showFragment(fragment);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent comes first so that later getIntent calls return this intent, not the
        // launching one.
        setIntent(intent);
        mPresenter.handleIntent(intent);
    }

    @Override
    public void updateMenuList(List<MenuItem> menuItems) {
        // The first call creates and attaches the adapter; later calls replace its items through
        // setData.
        if (menuAdapter == null) {
            menuAdapter = new MenuListSwipeRecyclerAdapter(menuItems, BaseCCTVMainActivity.this);
            menuRecyclerView.setAdapter(menuAdapter);
        } else {
            menuAdapter.setData(menuItems);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReLogin(ReLoginEvent event) {
        String state = event.getAction();
        // Only action "0" is acted on, with a token-invalid toast and then the subclass's
        // onTokenInvalid; other actions are ignored.
        if (state.equals("0")) {
            CloudLogoutHelper.showToast(BaseCCTVMainActivity.this, getResources().getString(R.string.user_login_token_invalid), 0);
            onTokenInvalid();
        }
    }
}
