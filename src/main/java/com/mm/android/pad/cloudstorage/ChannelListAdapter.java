/*
 * Backs a list of cloud-storage recording channels. getView inflates a fresh row for every
 * position, looks up the owning device by serial number to fill the shared deviceName field, then
 * calls bindChannelView to set the names, a locally stored snapshot thumbnail and the click
 * handlers. Tapping the channel frame posts a CloudStorageEvent carrying the channel number and
 * device serial so another page can open that channel's record list. Tapping the purchase icon
 * opens purchase info for the same channel. The constructor initialises the global ImageLoader, so
 * the adapter must exist before any row is bound.
 */
package com.mm.android.pad.cloudstorage;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cloud.db.dao.DeviceDao;
import com.cloud.db.entity.ChannelEntity;
import com.cloud.db.entity.DeviceEntity;
import com.mm.android.direct.cloud.helper.CloudDeviceNavigator;
import com.mm.android.direct.commonmodule.event.CloudStorageEvent;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.mobilecommon.viewholder.CommonViewHolder;
import com.mm.android.mobilecommon.utils.StorageUtils;
import com.mm.android.service.AppSession;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * 云存储录像通道 -- Adapter
 * 
 */
public class ChannelListAdapter extends BaseAdapter {
    private Activity activity;
    private List<ChannelEntity> channels = new ArrayList<ChannelEntity>();
    private LayoutInflater inflater;
    /**
     * Written by getView just before each bind. It only changes when a device is found, so
     * otherwise it keeps the name from the previously bound row.
     */
    private String deviceName;

    private ImageView channelImageView;
    private TextView deviceNameView;
    private TextView channelNameView;
    private FrameLayout channelFrame;
    private ChannelClickListener clickListener;

    private ImageView purchaseIconView;

    /**
     * Holds the channel of the row most recently built by getView; it is only passed straight on
     * to bindChannelView.
     */
    private ChannelEntity currentChannel;

    /**
     * The caller's list is stored by reference, so changes the caller makes to it show up after
     * notifyDataSetChanged.
     */
    public ChannelListAdapter(Activity activity, List<ChannelEntity> channels) {
        this.activity = activity;
        this.channels = channels;
        inflater = LayoutInflater.from(activity);
        // Uses a default configuration, so the disk and memory caching requested per image rely on
        // the library's default cache locations and sizes.
        ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(activity);
        ImageLoader.getInstance().init(config);
    }

    /**
     * badgePosition is the row's adapter position. The click listener uses it to look the channel
     * up again when tapped.
     */
    public void bindChannelView(View view, ChannelEntity channel, int badgePosition) {

        deviceNameView = (TextView) view.findViewById(R.id.device_name);
        deviceNameView.setText(deviceName);

        channelNameView = (TextView) view.findViewById(R.id.channel_name);

        channelImageView = (ImageView) view.findViewById(R.id.channel_img);

        // A null channel leaves the layout's default name and image in place, but the click
        // listeners are still attached below.
        if (channel != null) {
            channelNameView.setText(channel.getName());

            // For example, serial "SN1" and channel number 2 give "SN1_2", so the path ends in
            // /snapshot/thumb/SN1_2.jpg under the storage root.
            String imgPrefix = channel.getDeviceSN() + "_" + channel.getNum();

            String imagePath = "file:///" + StorageUtils.getRootPath() + "/snapshot/thumb/" + imgPrefix + ".jpg";

            // The same fail drawable is shown for an empty URI, for a load failure and while
            // loading. considerExifParams applies the JPEG's rotation tag.
            ImageLoader.getInstance().displayImage(imagePath, channelImageView,
                    new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.hd_cloudstorage_body_fail_bg)
                            .showImageOnFail(R.drawable.hd_cloudstorage_body_fail_bg).showStubImage(R.drawable.hd_cloudstorage_body_fail_bg).considerExifParams(true)
                            .cacheOnDisk(true).cacheInMemory(true).build());
        }

        channelFrame = (FrameLayout) view.findViewById(R.id.channel_fl);
        // One listener instance serves both the frame and the purchase icon; onClick tells them
        // apart by view id.
        clickListener = new ChannelClickListener(badgePosition);
        channelFrame.setOnClickListener(clickListener);

        purchaseIconView = (ImageView) view.findViewById(R.id.purchase_info);
        purchaseIconView.setOnClickListener(clickListener);

    }

    /**
     * The channel is read from channels at click time rather than captured. If setChannels swaps
     * the list, the stored index then refers to the new list.
     */
    public class ChannelClickListener implements View.OnClickListener {
        int channelIndex;

        public ChannelClickListener(int channelIndex) {
            this.channelIndex = channelIndex;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.channel_fl:
                    Bundle recordLisMapBundle = new Bundle();
                    // The channel number is sent as a string by concatenating it with an empty
                    // string.
                    recordLisMapBundle.putString("CHANNEL_INDEX", channels.get(channelIndex).getNum() + "");
                    recordLisMapBundle.putString("DEVICE_SNCODE", channels.get(channelIndex).getDeviceSN());
                    recordLisMapBundle.putInt("CLOUD_STORAGE_PARENT_INDEX", 0);
                    // These flag keys tell the receiver of the event which second-level page to
                    // show, here the record list.
                    recordLisMapBundle.putString("cloud_storage_2page_flag_key", "cloud_storage_record_list_fragment_flag");
                    new CloudStorageEvent("cloud_storage_2page_action", recordLisMapBundle).post();
                    break;
                case R.id.purchase_info:
                    CloudDeviceNavigator.openPurchaseInfo(activity, channels.get(channelIndex).getNum(), channels.get(channelIndex).getDeviceSN());
                    break;
            }
        }
    }

    /**
     * Does not call notifyDataSetChanged, so the caller must do that for the list to redraw.
     */
    public void setChannels(List<ChannelEntity> channels) {
        this.channels = channels;
    }

    @Override
    public int getCount() {
        // A null list is reported as zero rows, so the list view never asks for views in that
        // case.
        return channels != null ? channels.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return channels != null ? channels.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (channels != null) {

            currentChannel = channels.get(position);
            // Looks up the device store for the current account's user name. A null store skips
            // the device-name update.
            DeviceDao dao = DeviceDao.getInstance(activity, AppSession.getAccountService().getUsername(3));
            if (currentChannel != null && dao != null) {
                DeviceEntity device = dao.getDeviceBySN(currentChannel.getDeviceSN());
                if (device != null) {
                    deviceName = device.getDeviceName();
                }
            }
            // convertView is never reused; a new row is inflated on every call, and the empty
            // holder is only set as a tag.
            CommonViewHolder holder = new CommonViewHolder();
            convertView = inflater.inflate(R.layout.cloud_storage_channelinfo_item_pad, parent, false);
            bindChannelView(convertView, currentChannel, position);
            convertView.setTag(holder);
        }
        return convertView;
    }
}
