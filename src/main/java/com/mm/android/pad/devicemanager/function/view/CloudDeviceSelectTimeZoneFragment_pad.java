/*
 * Shows the time zone list from TimeZoneHelper, with the row given by the AreaIndex argument
 * marked and scrolled into view; row 0 is used when that argument is absent. Tapping a row marks
 * it, posts a modify_timezone_action event carrying the chosen city under the key city, and pops
 * this fragment. The result reaches the earlier page only through that event.
 */
package com.mm.android.pad.devicemanager.function.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.direct.cloud.devicemanager.adapter.TimeZoneAdapter;
import com.mm.android.direct.cloud.helper.TimeZoneHelper;
import com.mm.android.direct.commonmodule.event.ActionEvent;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.mobilecommon.mvp.BaseMvpFragment;

public class CloudDeviceSelectTimeZoneFragment_pad extends BaseMvpFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    private int areaIndex;
    private TimeZoneAdapter adapter;
    private ListView timeZoneList;
    private View rootView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.device_settings_choose_timezone_pad, container, false);
    }

    @Override
    protected void initView(View view) {
        // Only keeps the root view; every widget is looked up and wired in initData.
        rootView = view;
    }

    @Override
    protected void initData() {
        adapter = new TimeZoneAdapter(getActivity(), TimeZoneHelper.getInstance().getTimeZoneList(getActivity()));
        // getArguments must be non-null here, since the index is read from it directly.
        areaIndex = getArguments().getInt("AreaIndex", 0);

        ((TextView) rootView.findViewById(R.id.title_center)).setText(R.string.cloud_add_device_time_zone);
        ImageView titleIv = (ImageView) rootView.findViewById(R.id.title_left_image);
        titleIv.setBackgroundResource(R.drawable.title_back_btn_s);
        titleIv.setOnClickListener(this);
        timeZoneList = (ListView) rootView.findViewById(R.id.time_zone_list);
        timeZoneList.setAdapter(adapter);
        timeZoneList.setOnItemClickListener(this);

        // The same index both marks the row in the adapter and scrolls the list so that row is
        // visible.
        adapter.setSelectedPosition(areaIndex);
        timeZoneList.setSelection(areaIndex);
    }

    @Override
    protected void initPresenter() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_image:
                getFragmentManager().popBackStack();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The selection is set before getSelectedCity is read below, so the posted city belongs to
        // the tapped row; notifyDataSetChanged redraws the rows with the new mark.
        adapter.setSelectedPosition(position);
        adapter.notifyDataSetChanged();
        Bundle args = new Bundle();
        args.putSerializable("city", adapter.getSelectedCity());
        new ActionEvent("modify_timezone_action", args).post();
        getFragmentManager().popBackStack();
    }
}
