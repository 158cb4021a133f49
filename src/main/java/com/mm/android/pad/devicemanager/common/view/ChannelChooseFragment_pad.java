/*
 * Lets the user pick channels from a list of names and reports the pick as a
 * "channel_choose_aciton" BundleEvent. The page that opens it passes the mode, the names and the
 * channels already chosen as arguments. onCreate reads them, initView builds the title bar and
 * list, and the adapter draws each row's check mark from the shared selectedChannels map. Taps on
 * a row or on its check mark both go through toggleChannel, which changes the map and redraws. In
 * mode 100 only one channel can be picked; it is sent at once on tap, or, when "key" is 1, by the
 * save button. In any other mode several channels can be picked and save sends them all as an
 * array.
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

import java.util.HashMap;
import java.util.Map;

/**
 * Channel numbers are list positions, so position n in channelNames is channel n throughout.
 */
public class ChannelChooseFragment_pad extends BaseMvpFragment implements AdapterView.OnItemClickListener {
    /**
     * Keys and values are both the channel number; only the keys are read, so the map acts as a
     * set of selected positions.
     */
    private Map<Integer, Integer> selectedChannels = new HashMap<Integer, Integer>();
    private String[] channelNames;
    /**
     * Value of the "type" argument; 100 means single selection, anything else means multiple
     * selection.
     */
    private int mode;
    /**
     * Value of the "key" argument; it only matters in mode 100, where 1 means wait for the save
     * button instead of answering on the first tap.
     */
    private int selectMode;
    /**
     * The channel last tapped in mode 100 with selectMode 1, sent by the save button; it keeps its
     * default of 0 if nothing is tapped.
     */
    private int selectedChannel;
    private ChannelAdapter adapter;
    private String actionFlag;
    private int actionFlagType;

    /**
     * The image's "on"/"off" tag comes from getView and tells whether the channel was selected
     * when the row was last drawn.
     */
    private void toggleChannel(ImageView imgView, int channel) {
        if (imgView.getTag().equals("on")) {
            // In single selection a selected channel cannot be cleared, so tapping it changes
            // nothing and nothing is sent.
            if (mode == 100) return;
            selectedChannels.remove(channel);
        } else {
            // mode 100 allows only a single selected channel
            if (mode == 100) {
                selectedChannels.clear();
                selectedChannels.put(channel, channel);
            } else {
                selectedChannels.put(channel, channel);
            }
        }
        if (mode == 100) {
            // With selectMode other than 1, a tap is the answer: for example, tapping channel 3
            // sends channelNum 3 and closes the page.
            if (selectMode != 1) {
                adapter.notifyDataSetChanged();
                Bundle bundle = new Bundle();
                bundle.putInt("channelNum", channel);
                bundle.putString("action_flag", actionFlag);
                bundle.putInt("action_flag_type", actionFlagType);
                BundleEvent event = new BundleEvent("channel_choose_aciton", bundle);
                // Leaves first, so the page that asked shows again before it acts on the answer
                // (its device requests drop answers that come while it is hidden).
                getFragmentManager().popBackStackImmediate();
                event.post();
                return;
            } else {
                // The map already holds only this channel, so remembering it here is enough for
                // the save button to send it later.
                selectedChannel = channel;
            }
        }
        // Redraws the rows so their check marks and tags match the map again.
        adapter.notifyDataSetChanged();
    }


    /**
     * Leaves without posting any event, so the asking page gets no answer.
     */
    private void goBack() {
        getFragmentManager().popBackStack();
    }

    @Override
    protected void initView(View rootView) {
        ImageView left = (ImageView) rootView.findViewById(R.id.title_left_image);
        left.setBackgroundResource(R.drawable.title_btn_back);
        left.setVisibility(View.VISIBLE);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        TextView tvTitle = (TextView) rootView.findViewById(R.id.title_center);
        tvTitle.setText(R.string.remote_chn_chose);

        ImageView imageView = (ImageView) rootView.findViewById(R.id.title_right_image);
        // The right title button depends on the mode: save for a single pick that waits for
        // confirmation, hidden for a single pick sent on tap, save for multiple picks.
        if (mode == 100) {
            if (selectMode == 1) {
                imageView.setVisibility(View.VISIBLE);
                imageView.setBackgroundResource(R.drawable.title_save_btn);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("channelNum", selectedChannel);
                        bundle.putString("action_flag", actionFlag);
                        bundle.putInt("action_flag_type", actionFlagType);
                        BundleEvent event = new BundleEvent("channel_choose_aciton", bundle);
                        // Leaves first, so the page that asked shows again before it acts on the answer
                        // (its device requests drop answers that come while it is hidden).
                        getFragmentManager().popBackStackImmediate();
                        event.post();
                    }
                });
            } else {
                // Hidden with INVISIBLE rather than GONE, so it still takes up its space in the
                // title bar.
                imageView.setVisibility(View.INVISIBLE);
            }
        } else {
            imageView.setVisibility(View.VISIBLE);
            imageView.setBackgroundResource(R.drawable.title_save_btn);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This local array hides the field of the same name; it holds every selected
                    // channel.
                    int[] selectedChannel = new int[selectedChannels.size()];
                    int i = 0;
                    // HashMap iteration order is not defined, so the array is not guaranteed to be
                    // in channel order; for example, selecting channels 0, 2 and 5 sends those
                    // three numbers in whatever order the map yields them.
                    for (Map.Entry<Integer, Integer> entry : selectedChannels.entrySet()) {
                        selectedChannel[i++] = entry.getKey();
                    }
                    Bundle bundle = new Bundle();
                    bundle.putIntArray("usefulChannel", selectedChannel);
                    bundle.putString("action_flag", actionFlag);
                    bundle.putInt("action_flag_type", actionFlagType);
                    BundleEvent event = new BundleEvent("channel_choose_aciton", bundle);
                    // Leaves first, so the page that asked shows again before it acts on the answer
                    // (its device requests drop answers that come while it is hidden).
                    getFragmentManager().popBackStackImmediate();
                    event.post();
                }
            });
        }

        ListView listView = (ListView) rootView.findViewById(R.id.list);
        listView.setOnItemClickListener(this);
        adapter = new ChannelAdapter(getActivity());
        listView.setAdapter(adapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionFlag = getArguments().getString("action_flag");
        actionFlagType = getArguments().getInt("action_flag_type");
        // A missing "type" gives 0, which means multiple selection; a missing "key" gives 0, which
        // means answering on tap in mode 100.
        mode = getArguments().getInt("type", 0);
        selectMode = getArguments().getInt("key", 0);
        channelNames = getArguments().getStringArray("channelNames");
        // The channels passed in start as selected, so the page opens with their check marks on.
        int[] usefulChannels = getArguments().getIntArray("usefulChannel");
        for (int i = 0; i < usefulChannels.length; i++) {
            selectedChannels.put(usefulChannels[i], usefulChannels[i]);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.listtree_pad, container, false);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initPresenter() {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row's own check mark image is passed, so a row tap and a tap on the mark act the
        // same.
        toggleChannel((ImageView) view.findViewById(R.id.device_arrow), position);
    }

    /**
     * Draws one row for each channel name from the fragment's fields, so it must be created after
     * onCreate has read the arguments.
     */
    private class ChannelAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public ChannelAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // No "channelNames" argument gives an empty list rather than a crash.
            return channelNames == null ? 0 : channelNames.length;
        }

        @Override
        public Object getItem(int position) {
            // Item and id are both the position, which is also the channel number.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.device_item_pad, null);
                holder = new ViewHolder();
                holder.iconView = (ImageView) convertView.findViewById(R.id.device_icon);
                holder.descText = (TextView) convertView.findViewById(R.id.device_item_desc);
                holder.arrowView = (ImageView) convertView.findViewById(R.id.device_arrow);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The device icon is not used for channels, so it is always hidden.
            holder.iconView.setVisibility(View.GONE);
            holder.descText.setText(channelNames[position]);
            // Sets both the image and the "on"/"off" tag, because toggleChannel decides by the tag
            // and recycled rows must not keep an old state.
            if (selectedChannels.containsKey(position)) {
                holder.arrowView.setTag("on");
                holder.arrowView.setBackgroundResource(R.drawable.common_body_check_h);
            } else {
                holder.arrowView.setTag("off");
                holder.arrowView.setBackgroundResource(R.drawable.common_body_check_n);
            }
            // Set again on each bind, so a recycled row uses its current position and not the one
            // it was first made for.
            holder.arrowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleChannel((ImageView) v, position);
                }
            });
            return convertView;
        }

        class ViewHolder {
            ImageView iconView;
            TextView descText;
            ImageView arrowView;
        }
    }
}
