/*
 * Lets the user pick weekdays in one of three modes set by the "type" argument. In mode 1 the list
 * comes from the week array: tapping an unchecked day posts that position as channelNum and closes
 * the screen, and the save button is hidden. In modes 2 and 3 the list comes from week_all, where
 * row 0 is an "all" row and row p stands for day p-1. Taps there edit selectedDays, and save posts
 * the list as usefulDays. Both answers use the action "weekday_choose_action" and carry the
 * caller's action_flag back. getView records each row's checked state in the arrow's tag, and
 * onDayClicked reads it back.
 */
package com.mm.android.pad.devicemanager.common.view;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.pad.devicelist.BundleEvent;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.mobilecommon.mvp.BaseMvpFragment;

import java.util.ArrayList;

public class WeekdayChooseFragment_pad extends BaseMvpFragment implements  AdapterView.OnItemClickListener {

    private ListView listView;
    private WeekdayAdapter adapter;
    /**
     * Holds day indexes 0-6. Modes 1 and 2 replace it with the argument list, and mode 3 adds
     * index to this empty list.
     */
    private ArrayList<Integer> selectedDays = new ArrayList<Integer>();
    private String[] weekNames;

    /**
     * Echoed back so the caller can tell which of its requests this answer belongs to.
     */
    private String actionFlag;

    private int index;
    // 1: single day, 2: multiple days, 3: multiple days that always include the day at index
    private int type;

    /**
     * The arrow's tag was set by the last getView, so it reflects whether the row is currently
     * checked.
     */
    private void onDayClicked(ImageView arrow, int position) {
        if (type == 1) {
            // Tapping the already chosen day does nothing and leaves the screen open.
            if (!arrow.getTag().equals("on")) {
                selectedDays.clear();
                selectedDays.add(position);

                adapter.notifyDataSetChanged();

                Bundle bundle = new Bundle();
                bundle.putInt("channelNum", position);
                bundle.putString("action_flag", actionFlag);
                new BundleEvent("weekday_choose_action", bundle).post();

                goBack();
            }
        } else {
            // position 0 is the "all" row, the days follow it
            if (position == 0) {
                // The "all" row is on only when all 7 days are selected. Tapping it then clears
                // the selection, although mode 3 keeps its fixed day.
                if (arrow.getTag().equals("on")) {
                    selectedDays.clear();
                    if (type == 3) {
                        selectedDays.add(index);
                    }
                } else {
                    // The contains check avoids duplicates, which keeps the size()==7 test in
                    // getView meaning "every day".
                    for (int i = 0; i < 7; i++) {
                        if (!selectedDays.contains(i)) {
                            selectedDays.add(i);
                        }
                    }
                }
            } else {
                if (arrow.getTag().equals("on")) {
                    if (type == 3) {
                        // In mode 3 the fixed day cannot be unchecked, and the method returns
                        // before the redraw.
                        if (index == position - 1) return;
                        // Integer.valueOf makes this remove the day's value rather than the
                        // element at that position.
                        selectedDays.remove(Integer.valueOf(position - 1));
                    } else {
                        selectedDays.remove(Integer.valueOf(position - 1));
                    }
                } else {
                    if (!selectedDays.contains(position - 1)) {
                        selectedDays.add(position - 1);
                    }
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    private void goBack() {
        getFragmentManager().popBackStack();
    }

    @Override
    protected void lazyLoad() {

    }

    @Override
    protected void initView(View view) {
        ImageView mLeftBtn = (ImageView) view.findViewById(R.id.title_left_image);
        mLeftBtn.setBackgroundResource(R.drawable.title_btn_back);
        mLeftBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                goBack();
            }
        });
        TextView titleTx = (TextView)view.findViewById(R.id.title_center);
        titleTx.setText(R.string.common_title_date);
        ImageView mRightBtn = (ImageView) view.findViewById(R.id.title_right_image);
        mRightBtn.setVisibility(View.VISIBLE);
        mRightBtn.setBackgroundResource(R.drawable.title_save_btn);
        // type was read in onCreate, which runs before this method.
        if(type==1)
        {
            mRightBtn.setVisibility(View.INVISIBLE);
        }
        mRightBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                // Days are sent in the order they were added, not sorted. For example, mode 3 with
                // index 2 followed by a tap on day 0 sends [2, 0], and the caller's label follows
                // that order.
                bundle.putIntegerArrayList("usefulDays", selectedDays);
                bundle.putString("action_flag", actionFlag);
                new BundleEvent("weekday_choose_action", bundle).post();

                goBack();
            }
        });
        listView =  (ListView)view.findViewById(R.id.list);
        listView.setOnItemClickListener(this);
        adapter = new WeekdayAdapter(getActivity());
        listView.setAdapter(adapter);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionFlag = getArguments().getString("action_flag");
        // A missing type falls back to single-day mode.
        type = getArguments().getInt("type", 1);
        if (type == 1) {
            weekNames = getResources().getStringArray(R.array.week);
            selectedDays = getArguments().getIntegerArrayList("usefulDays");
        } else if (type == 2) {
            weekNames = getResources().getStringArray(R.array.week_all);
            selectedDays = getArguments().getIntegerArrayList("usefulDays");
        } else if (type == 3) {
            index = getArguments().getInt("index", 0);
            weekNames = getResources().getStringArray(R.array.week_all);
            selectedDays.add(index);
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.listtree_pad,container,false);
        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A row tap and an arrow tap both go to onDayClicked with the same position.
        onDayClicked((ImageView)view.findViewById(R.id.device_arrow), position);
    }

    private class WeekdayAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        public WeekdayAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Gives 0 rows until onCreate has loaded the names.
            return null == weekNames ? 0 : weekNames.length;
        }

        @Override
        public Object getItem(int position) {
            return Integer.valueOf(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        class ViewHolder {
            ImageView icon, arrow;
            TextView desc;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.device_item_pad, null);
                viewHolder = new ViewHolder();
                viewHolder.icon = (ImageView)convertView.findViewById(R.id.device_icon);
                viewHolder.desc = (TextView)convertView.findViewById(R.id.device_item_desc);
                viewHolder.arrow = (ImageView)convertView.findViewById(R.id.device_arrow);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder)convertView.getTag();
            }
            // The icon slot of the shared row layout is not used here.
            viewHolder.icon.setVisibility(View.GONE);
            viewHolder.desc.setText(weekNames[position]);
            if (type == 1)
            {
                if (selectedDays.contains(position)) {
                    viewHolder.arrow.setTag("on");
                    viewHolder.arrow.setBackgroundResource(R.drawable.common_body_check_h);
                } else {
                    viewHolder.arrow.setTag("off");
                    viewHolder.arrow.setBackgroundResource(R.drawable.common_body_check_n);
                }
            }
            else {
                if (position == 0) {
                    // With no duplicates in the list, a size of 7 means every day 0-6 is selected.
                    if (selectedDays.size() == 7) {
                        viewHolder.arrow.setTag("on");
                        viewHolder.arrow.setBackgroundResource(R.drawable.common_body_check_h);
                    } else {
                        viewHolder.arrow.setTag("off");
                        viewHolder.arrow.setBackgroundResource(R.drawable.common_body_check_n);
                    }
                } else {
                    if (selectedDays.contains(position - 1)) {
                        viewHolder.arrow.setTag("on");
                        viewHolder.arrow.setBackgroundResource(R.drawable.common_body_check_h);
                    } else {
                        viewHolder.arrow.setTag("off");
                        viewHolder.arrow.setBackgroundResource(R.drawable.common_body_check_n);
                    }
                }
            }
            // The listener is set again on every bind, so a recycled row always reports its
            // current position.
            viewHolder.arrow.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    onDayClicked((ImageView)v, position);
                }
            });
            return convertView;
        }
    }

}
