/*
 * Shows a titled single- or multi-select list picker built from fragment arguments, and reports
 * the chosen positions by posting a CommonSpinnerEvent. initData reads the arguments, builds the
 * SpinnerItem and selectedIds lists, then calls setupList, which needs rootView already stored by
 * initView. In single-select mode a tap selects that row and returns at once. In multi-select mode
 * taps toggle rows, and the back button confirms the choice. When opened from local settings, a
 * confirmed result is also written to LocalConfigManager according to eventId.
 */
package com.mm.android.pad.common;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.commonmodule.event.CommonSpinnerEvent;
import com.mm.android.direct.commonmodule.commonSpinner.CommonSpinnerAdapter;
import com.mm.android.direct.commonmodule.commonSpinner.SpinnerItem;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.mobilecommon.mvp.BaseMvpFragment;
import com.mm.data.DeviceInfo;

import java.util.ArrayList;

/**
 * 多选、单选弹出框页面
 */

public class CommonSpinnerFragment extends BaseMvpFragment {
    private View rootView;
    private CommonSpinnerAdapter adapter;
    private ListView listView;

    private ArrayList<SpinnerItem> items;

    /**
     * Positions of the selected rows, kept in step with each item's selected flag; this list is
     * what gets returned.
     */
    private ArrayList<Integer> selectedIds;

    private boolean multiSelect;
    private boolean fromLocalSetting;
    /**
     * Echoed back in the result bundle, and also picks the local setting to update in
     * sendEventRequest.
     */
    private int eventId;
    private String title;
    private DeviceInfo device;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.common_list_pad, container, false);
    }

    @Override
    protected void initView(View parentView) {
        rootView = parentView;
    }

    @Override
    protected void initPresenter() {
    }

    @Override
    protected void initData() {
        Bundle bundle = getArguments();
        items = (ArrayList<SpinnerItem>) bundle.getSerializable("items");
        title = bundle.getString("title");
        multiSelect = bundle.getBoolean("isMutSelect", false);
        eventId = bundle.getInt("eventId", 0);
        // When ready-made items are passed, the selection is derived from their selected flags.
        if (items != null && items.size() > 0) {
            selectedIds = getSelectedIndexes();
        } else {
            // Otherwise both item_titles and item_selected_ids must be present. For example,
            // titles ["A","B","C"] with ids [1] give three items with only "B" selected.
            selectedIds = bundle.getIntegerArrayList("item_selected_ids");
            ArrayList<String> titles = bundle.getStringArrayList("item_titles");
            items = new ArrayList<>();
            for (int i = 0; i < titles.size(); i++) {
                SpinnerItem item = new SpinnerItem(titles.get(i), i);
                items.add(item);

                // 处理默认选定的状态，适应多选、单选
                if (selectedIds.contains(i)) {
                    item.selected = true;
                }
            }
        }

        // The adapter shares these SpinnerItem objects, so setting item.selected in the click
        // handler changes what it draws after notifyDataSetChanged.
        adapter = new CommonSpinnerAdapter(items, multiSelect, getActivity());
        setupList();

        // Read after the list is set up, which is fine because these values are only used when a
        // result is returned.
        fromLocalSetting = bundle.getBoolean("fromLocalSetting");
        device = (DeviceInfo) bundle.getSerializable("Device");
    }


    private void setupList() {

        setupTitleBar();

        listView = (ListView) rootView.findViewById(R.id.list);
        listView.setAdapter(adapter);


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (multiSelect) {
                    SpinnerItem item = (SpinnerItem) adapter.getItem(position);
                    if (item.selected) {
                        item.selected = false;
                        // Integer.valueOf makes this remove the value, not the element at that
                        // index. Removing position 2 from [0,2] leaves [0].
                        selectedIds.remove(Integer.valueOf(position));
                    } else {
                        item.selected = true;
                        selectedIds.add(position);
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    // Clears every other row's flag so exactly one row stays selected. selectedIds
                    // is then reset to just this position before returning.
                    int size = adapter.getCount();
                    for (int i = 0; i < size; i++) {
                        SpinnerItem item = (SpinnerItem) adapter.getItem(i);
                        if (i == position) {
                            item.selected = true;
                        } else {
                            item.selected = false;
                        }

                    }
                    LogHelper.d("blue", "item click", null);
                    selectedIds.clear();
                    selectedIds.add(position);
                    returnResult(Activity.RESULT_OK);
                }
            }
        });

    }

    private void setupTitleBar() {
        View tv = rootView.findViewById(R.id.title_layout);
        TextView centerTitle = (TextView) tv.findViewById(R.id.title_center);
        centerTitle.setText(title);
        ImageView iv = (ImageView) tv.findViewById(R.id.title_left_image);
        iv.setBackgroundResource(R.drawable.title_back_btn_s);


        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In multi-select mode back confirms the toggled selection; in single-select mode
                // back means no choice was made.
                if (multiSelect) {
                    // 弹出事件
                    returnResult(Activity.RESULT_OK);
                } else {
                    // 取消事件
                    returnResult(Activity.RESULT_CANCELED);
                }
            }
        });
    }

    /**
     * The bundle is always built, but only RESULT_OK posts the event and applies local settings.
     * Both outcomes pop this fragment off the back stack afterwards.
     */
    private void returnResult(int result) {
        Bundle data = new Bundle();
        data.putIntegerArrayList("item_selected_ids", selectedIds);
        data.putInt("eventId", eventId);
        if (device != null) {
            data.putSerializable("Device", device);
        }
        switch (result) {
            case Activity.RESULT_OK:
                LogHelper.d("blue", "go back", null);
                new CommonSpinnerEvent("", data).post();
                if (fromLocalSetting) {
                    sendEventRequest();
                }
                break;
            default:
                break;
        }
        getFragmentManager().popBackStack();
    }

    /**
     * Each handled eventId writes the first selected position to one LocalConfigManager setting,
     * so at least one position must be selected. Any other id changes nothing.
     */
    private void sendEventRequest() {
        switch (eventId) {
            case 132:
                // The PTZ step is stored one higher than the position, so position 0 saves step 1.
                com.mm.android.direct.manager.config.LocalConfigManager.getInstance(getContext()).setPtzStep(selectedIds.get(0) + 1);
                break;
            case 134:
                com.mm.android.direct.manager.config.LocalConfigManager.getInstance(getContext()).setCaptureMode(selectedIds.get(0));
                break;
            case 136:
                com.mm.android.direct.manager.config.LocalConfigManager.getInstance(getContext()).setPushTime(selectedIds.get(0));
                break;
            case 138:
                com.mm.android.direct.manager.config.LocalConfigManager.getInstance(getContext()).setPrePlaybackTime(selectedIds.get(0));
                break;
            case 139:
                com.mm.android.direct.manager.config.LocalConfigManager.getInstance(getContext()).setDenoise(selectedIds.get(0));
                break;
        }
    }

    /**
     * Walks items in order, so the result is in ascending position order, for example flags
     * [true,false,true] give [0,2].
     */
    public ArrayList<Integer> getSelectedIndexes() {
        ArrayList<Integer> result = new ArrayList<>();

        for (int i = 0; i < this.items.size(); i++) {
            if (this.items.get(i).selected) {
                result.add(i);
            }
        }
        return result;
    }
}
