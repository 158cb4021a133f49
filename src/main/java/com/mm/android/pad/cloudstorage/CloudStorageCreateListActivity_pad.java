/*
 * Shows a tablet list of devices, each expandable into its channels, where picking a channel opens
 * cloud storage for that device. initData depends on the presenter: it parses the intent and
 * supplies the device list that the adapter, the search filter and the empty-state choice all
 * read. Typing filters devices by a case-insensitive name match, while clearing the field, losing
 * focus, picking a channel or stopping the activity restore the full list. The list view's height
 * is managed by hand: expanding or collapsing a group changes the height by its channel rows, and
 * the total is then recomputed from the list adapter's rows.
 */
package com.mm.android.pad.cloudstorage;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.direct.cloud.helper.CloudDeviceNavigator;
import com.mm.android.direct.cloud.storage.model.CloudDeviceItem;
import com.mm.android.direct.cloud.storage.contract.CloudStorageContract;
import com.mm.android.direct.cloud.storage.presenter.CloudStoragePresenter;
import com.mm.android.direct.cloud.storage.ui.MyExpandableListView;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.mobilecommon.mvp.BaseMvpFragmentActivity;
import com.mm.android.pad.cloudstorage.adapter.DeviceChannelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * T is the presenter type, and initPresenter fills it with a CloudStoragePresenter through an
 * unchecked cast.
 */
public class CloudStorageCreateListActivity_pad<T extends CloudStorageContract.Presenter> extends BaseMvpFragmentActivity<T> implements CloudStorageContract.View {

    private LinearLayout searchCancel;
    private EditText searchEdit;
    private DeviceChannelAdapter deviceAdapter;
    private MyExpandableListView expandableListView;
    private View noDeviceLayout;
    private View searchLayout;
    private TextView cloudTips;
    /**
     * initData dereferences this field, so initPresenter must have run before it.
     */
    protected T presenter;

    @Override
    protected void initListener() {

    }

    @Override
    protected void initPresenter() {
        // The cast is unchecked, so a T other than CloudStoragePresenter or one of its supertypes
        // fails only when the field is used.
        this.presenter = (T) new CloudStoragePresenter<>(this);
    }


    @Override
    protected void initData() {
        // The intent must be parsed before the device list is read by the adapter and by the empty
        // check below.
        presenter.parseIntent(getIntent());
        initTitleBar();
        initSearchView();
        initExpandableList();
        initNoDeviceView();
        // An empty device list shows the no-device layout and hides the search bar and the cloud
        // tips. Otherwise the reverse is shown.
        if (presenter.getDeviceList().size() > 0) {
            noDeviceLayout.setVisibility(View.GONE);
            searchLayout.setVisibility(View.VISIBLE);
            cloudTips.setVisibility(View.VISIBLE);
        } else {
            noDeviceLayout.setVisibility(View.VISIBLE);
            searchLayout.setVisibility(View.GONE);
            cloudTips.setVisibility(View.GONE);
        }
    }

    private void initTitleBar() {
        ImageView leftImageView = (ImageView) findViewById(R.id.title_left_image);
        leftImageView.setBackgroundResource(R.drawable.common_title_close);
        leftImageView.setVisibility(View.VISIBLE);
        leftImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView titleTextView = (TextView) findViewById(R.id.title_center);

        titleTextView.setText(R.string.cloud_no_package_go_buy);

        ImageView rightImageView = (ImageView) findViewById(R.id.title_right_image);
        rightImageView.setVisibility(View.INVISIBLE);
    }

    private void initSearchView() {
        searchLayout = findViewById(R.id.alarm_device_search_layout);

        searchCancel = (LinearLayout) findViewById(R.id.device_search_cancel);
        // Cancel ends a search: it clears the query and focus, hides the keyboard and gives the
        // adapter the presenter's full list again.
        searchCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                searchCancel.setVisibility(View.GONE);
                searchEdit.setText("");
                searchEdit.clearFocus();
                hideSoftKeyboard();
                deviceAdapter.setData(presenter.getDeviceList());
                deviceAdapter.notifyDataSetChanged();
            }
        });

        searchEdit = (EditText) findViewById(R.id.device_search_search_edit);
        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty query shows all devices.
                if(!s.toString().equals("")){
                    filterDevices(s.toString());
                }else{
                    deviceAdapter.setData(presenter.getDeviceList());
                    deviceAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // This checks the field's own focus rather than the hasFocus argument. Losing
                // focus clears the query, which restores the full list.
                if (searchEdit.hasFocus()) {
                    searchCancel.setVisibility(View.VISIBLE);
                } else {
                    searchEdit.setText("");
                    searchEdit.clearFocus();
                    hideSoftKeyboard();
                    searchCancel.setVisibility(View.GONE);
                }
            }

        });
    }

    private void initExpandableList() {
        cloudTips = (TextView) findViewById(R.id.cloud_tips);
        expandableListView = (MyExpandableListView) findViewById(R.id.cloud_storage_elv);
        deviceAdapter = new DeviceChannelAdapter(this, presenter.getDeviceList());
        expandableListView.setAdapter(deviceAdapter);
        expandableListView.setGroupIndicator(null);
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // groupPosition indexes the adapter's current data, which may be a filtered list,
                // so the serial number comes from the row shown and not from the presenter's list.
                CloudDeviceItem cloudDeviceItem = (CloudDeviceItem) deviceAdapter.getData().get(groupPosition);
                String SN = cloudDeviceItem.getDevice().getSN();
                CloudDeviceNavigator.openCloudStorage(CloudStorageCreateListActivity_pad.this, childPosition, SN);
                // After opening storage, the search is reset to the full list and groups are
                // collapsed. Returning false leaves the click unconsumed.
                searchCancel.setVisibility(View.GONE);
                searchEdit.setText("");
                searchEdit.clearFocus();
                hideSoftKeyboard();
                deviceAdapter.setData(presenter.getDeviceList());
                deviceAdapter.notifyDataSetChanged();
                // The loop runs over the full list just restored, so every group index is
                // collapsed.
                for (int i = 0; i < deviceAdapter.getData().size(); i++) {
                    expandableListView.collapseGroup(i);
                }
                return false;
            }
        });
        expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            @Override
            public void onGroupExpand(int groupPosition) {
                CloudDeviceItem cloudDeviceItem = (CloudDeviceItem) deviceAdapter.getData().get(groupPosition);
                // Height is only adjusted for groups that have a channel list. Groups whose
                // channels are null leave the height alone.
                if (cloudDeviceItem.getChannels() != null) {//当前group有子节点
                    //扩张组件高度
                    expandGroupHeight(expandableListView, groupPosition);
                    //修正listview高度
                    fitListViewHeight(expandableListView);
                }
            }
        });

        expandableListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

            @Override
            public void onGroupCollapse(int groupPosition) {
                CloudDeviceItem cloudDeviceItem = (CloudDeviceItem) deviceAdapter.getData().get(groupPosition);
                if (cloudDeviceItem.getChannels() != null) {
                    //收缩组件高度
                    collapseGroupHeight(expandableListView, groupPosition);
                    //修正listview
                    fitListViewHeight(expandableListView);
                }
            }
        });
    }
    
    private void initNoDeviceView() {
        noDeviceLayout = findViewById(R.id.cloud_no_device_layout);
    }

    //过滤列表信息
    private void filterDevices(String content) {
        // Example: the query "cam" matches a device named "Front Cam" because both sides are
        // upper-cased. The presenter's list is never changed; only the adapter gets the subset.
        List<CloudDeviceItem> filteredList = new ArrayList<>();
        for (int i = 0; i < presenter.getDeviceList().size(); i++) {
            CloudDeviceItem cloudDevice = (CloudDeviceItem) presenter.getDeviceList().get(i);
            String deviceName = cloudDevice.getDevice().getDeviceName().toUpperCase();
            if (deviceName.contains(content.toUpperCase())) {
                filteredList.add(cloudDevice);
            }
        }
        if (deviceAdapter != null) {
            deviceAdapter.setData(filteredList);
            deviceAdapter.notifyDataSetChanged();
        }
    }
    //重新修正listview的高度
    public void fitListViewHeight(ListView listView) {
        // Each row is measured with unspecified bounds and the heights are summed, with one
        // divider between each pair of rows. Example: 3 rows of 60 px and a 2 px divider give 180
        // + 2 × 2 = 184. The layout params must be MarginLayoutParams for the cast below, and the
        // margins are zeroed.
        ListAdapter listAdapter = listView.getAdapter();
        int height = 0;
        if (listAdapter != null) {
            for (int i = 0; i < listAdapter.getCount(); i++) {
                View childView = listAdapter.getView(i, null, listView);
                if (childView != null) {
                    childView.measure(0, 0);
                    height = height + childView.getMeasuredHeight();
                }
            }
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            int temp = listView.getDividerHeight() * (listAdapter.getCount() - 1) + height;
            params.height = temp;
            ((ViewGroup.MarginLayoutParams) params).setMargins(0, 0, 0, 0);
            listView.setLayoutParams(params);
        }
    }
    //扩展展开列表高度
    public static void expandGroupHeight(ExpandableListView expandableListView, int position) {
        // Only the group's first child is measured, and its height is multiplied by the child
        // count. Example: a 50 px first row and 4 channels add 200 px. At least one child must
        // exist. The change is added to the current params height, so a concrete height must
        // already be set.
        ExpandableListAdapter expandableListAdapter = expandableListView.getExpandableListAdapter();
        if (expandableListAdapter != null) {
            View childView = expandableListAdapter.getChildView(position, 0, true, null, expandableListView);
            childView.measure(0, 0);
            int totalHeight = 0;
            for (int i = 0; i < expandableListAdapter.getChildrenCount(position); i++) {
                totalHeight = totalHeight + childView.getMeasuredHeight();
            }
            ViewGroup.LayoutParams layoutParams = expandableListView.getLayoutParams();
            layoutParams.height = layoutParams.height + totalHeight;
            expandableListView.setLayoutParams(layoutParams);
        }
    }
    //收缩展开列表高度
    public static void collapseGroupHeight(ExpandableListView expandableListView, int position) {
        // Mirrors expandGroupHeight and subtracts the same first-child height times the child
        // count from the current params height.
        ExpandableListAdapter expandableListAdapter = expandableListView.getExpandableListAdapter();
        if (expandableListAdapter != null) {
            View childView = expandableListAdapter.getChildView(position, 0, true, null, expandableListView);
            childView.measure(0, 0);
            int totalHeight = 0;
            for (int i = 0; i < expandableListAdapter.getChildrenCount(position); i++) {
                totalHeight = totalHeight + childView.getMeasuredHeight();
            }
            ViewGroup.LayoutParams layoutParams = expandableListView.getLayoutParams();
            layoutParams.height = layoutParams.height - totalHeight;
            expandableListView.setLayoutParams(layoutParams);
        }
    }
    
    @Override
    protected void initLayout() {
        setContentView(R.layout.create_cloud_storage_layout_pad);
    }

    @Override
    public void onStop() {
        // Resets the search on stop so the full device list shows when the user comes back. The
        // focus listener reacts to the clearFocus call as well.
        super.onStop();
        //重置搜索信息
        searchEdit.setText("");
        searchEdit.clearFocus();
        deviceAdapter.setData(presenter.getDeviceList());
        deviceAdapter.notifyDataSetChanged();
    }

}
