/*
 * The presenter owns the data. It reads the intent extras, builds the nodes for the current source
 * and hands them back through showDeviceNodes. That method creates the adapter once from the
 * presenter's nodes and group, and afterwards only swaps its data. The two tabs switch the source
 * through switchSource, 3 for local and 2 for cloud. Saving writes the typed name into the
 * presenter's group and passes the adapter's selected items; the presenter answers through
 * onResult, which sets the result code and closes the activity.
 */
package com.mm.android.pad.favorite;

import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.direct.cctv.favorite.contract.FavoriteChannelContract;
import com.mm.android.direct.cctv.favorite.presenter.FavoriteChannelPresenter;
import com.mm.android.direct.commonmodule.utility.CommonUtility;
import com.mm.android.direct.commonmodule.utility.RegionHelper;
import com.mm.android.direct.gdmssphone.DeviceNode;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.mobilecommon.mvp.BaseMvpFragmentActivity;

import java.util.List;

/**
 * Makes a new favorite group: its name and its channels, picked from the local or the cloud
 * devices as on the channel picker page. Started for a result by the group list; it ends with
 * RESULT_OK once the group is stored.
 */
public class FavoriteAddActivity_pad<T extends FavoriteChannelContract.Presenter> extends BaseMvpFragmentActivity<T>
        implements View.OnClickListener, AdapterView.OnItemClickListener, FavoriteChannelContract.View {
    protected FavoriteChannelContract.Presenter presenter;
    protected DeviceSelectAdapter adapter;
    private EditText nameEdit;
    private ListView deviceList;
    private TextView localTV;
    private TextView cloudTV;
    private View localTab;
    private View cloudTab;
    /**
     * Tracks which tab is active; it starts false to match the switchSource(3) call in initData,
     * and it keeps a repeated tap on the active tab from reloading.
     */
    private boolean cloudSelected = false;

    @Override
    protected void initLayout() {
        setContentView(R.layout.favorite_channel_list_pad);
    }

    @Override
    protected void initView() {
        ImageView cancelImage = (ImageView) findViewById(R.id.title_left_image);
        cancelImage.setBackgroundResource(R.drawable.hd_common_nav_cancel_selector);
        cancelImage.setOnClickListener(this);
        ((TextView) findViewById(R.id.title_center)).setText(R.string.fav_add_group);
        findViewById(R.id.title_right_image).setVisibility(View.GONE);
        findViewById(R.id.title_right_text).setVisibility(View.GONE);
        nameEdit = (EditText) findViewById(R.id.fav_group_name);
        nameEdit.setVisibility(View.VISIBLE);
        deviceList = (ListView) findViewById(R.id.fav_list);
        deviceList.setOnItemClickListener(this);

        findViewById(R.id.cloud_local_choose).setVisibility(View.VISIBLE);
        View tagCloud = findViewById(R.id.tag_cloud);
        String countryCode = RegionHelper.getCountryCode(this);
        // The cloud tab shows where the picker page shows it.
        if (!"US".equals(countryCode) && !"CA".equals(countryCode) && !CommonUtility.isPadLite()) {
            tagCloud.setVisibility(View.VISIBLE);
        } else {
            tagCloud.setVisibility(View.GONE);
        }
        tagCloud.setOnClickListener(this);
        findViewById(R.id.tag_local).setOnClickListener(this);
        cloudTV = (TextView) findViewById(R.id.cloud_tv);
        cloudTab = findViewById(R.id.cloud_underline);
        localTV = (TextView) findViewById(R.id.local_tv);
        localTab = findViewById(R.id.local_underline);

        View saveButton = findViewById(R.id.save_btn);
        saveButton.setOnClickListener(this);
        saveButton.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initPresenter() {
        presenter = new FavoriteChannelPresenter<T>(this);
    }

    @Override
    protected void initData() {
        // No "gruopId" among the extras: the presenter makes a new group on save.
        presenter.loadArguments(getIntent().getExtras());
        // Starts on the local tab: first its colours, then the local source 3.
        updateTabStatus(false);
        presenter.switchSource(3);
    }

    private void updateTabStatus(boolean isCloudSelected) {
        // The active tab gets blue text and a blue underline; the other gets normal text and a
        // transparent underline.
        int blue = getResources().getColor(R.color.colour_btn_blue);
        cloudTV.setTextColor(isCloudSelected ? blue : getResources().getColor(R.color.text_normal_color));
        cloudTab.setBackgroundColor(isCloudSelected ? blue : getResources().getColor(R.color.transparent));
        localTV.setTextColor(isCloudSelected ? getResources().getColor(R.color.text_normal_color) : blue);
        localTab.setBackgroundColor(isCloudSelected ? getResources().getColor(R.color.transparent) : blue);
    }

    @Override
    public void showDeviceNodes(List<DeviceNode> nodes) {
        // The adapter is built only on the first node list, with the presenter's group, so the
        // same adapter serves both tabs and later calls only replace its rows.
        if (adapter == null) {
            adapter = new DeviceSelectAdapter(this, R.layout.device_item_pad, presenter.getDeviceNodes(), presenter.getFavoriteGroup());
        }
        adapter.setData(nodes);
        // The adapter is set on the list again on each call, which makes the list redraw from the
        // new rows.
        deviceList.setAdapter(adapter);
    }

    @Override
    public void onResult(int resultCode) {
        // The result code is whatever the presenter reports; the group list reads it when this
        // activity returns.
        setResult(resultCode);
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_left_image:
                finish();
                break;
            case R.id.tag_local:
                if (cloudSelected) {
                    cloudSelected = false;
                    updateTabStatus(false);
                    presenter.switchSource(3);
                }
                break;
            case R.id.tag_cloud:
                if (!cloudSelected) {
                    cloudSelected = true;
                    updateTabStatus(true);
                    presenter.switchSource(2);
                }
                break;
            case R.id.save_btn:
                // The name is copied exactly as typed, without trimming, before the selection is
                // handed over.
                presenter.getFavoriteGroup().setName(nameEdit.getText().toString());
                presenter.saveSelection(adapter.getSelectedItems());
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The presenter builds the new rows from the current rows and the tapped position; this
        // view only shows what it returns.
        adapter.setData(presenter.getNodeAt(adapter.getData(), position));
    }
}
