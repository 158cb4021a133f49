package com.mm.android.pad.cloudstorage;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cloud.db.entity.ChannelEntity;
import com.mm.android.direct.cloud.storage.contract.CloudStorageContract;
import com.mm.android.direct.cloud.storage.model.CloudDeviceItem;
import com.mm.android.direct.cloud.storage.presenter.CloudStoragePresenter;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.mobilecommon.mvp.BaseMvpFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The menu's cloud storage page for a signed-in account: the channels of the account's own cloud
 * devices as a grid. A tile opens the channel's records, its badge the channel's package; the
 * title button opens the list that opens cloud storage for a channel, and a long press on a tile
 * resets the encryption password of its device.
 */
public class CloudStorageFragment_pad<T extends CloudStorageContract.Presenter> extends BaseMvpFragment<T>
        implements CloudStorageContract.View {
    private GridView channelGrid;
    private View noChannelView;
    private ChannelListAdapter adapter;
    private final List<ChannelEntity> channels = new ArrayList<>();

    @Override
    protected void initPresenter() {
        mPresenter = (T) new CloudStoragePresenter<>(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.cloud_storage_fragment_pad, container, false);
    }

    @Override
    protected void initView(View view) {
        ((TextView) view.findViewById(R.id.title_center)).setText(R.string.cloud_storage_title);
        ImageView openButton = (ImageView) view.findViewById(R.id.title_right_image);
        openButton.setImageResource(R.drawable.cloud_storage_open_n);
        openButton.setVisibility(View.VISIBLE);
        openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), CloudStorageCreateListActivity_pad.class));
            }
        });
        noChannelView = view.findViewById(R.id.cloud_storage_no_channel);
        channelGrid = (GridView) view.findViewById(R.id.cloud_storage_channel_grid);
        adapter = new ChannelListAdapter(getActivity(), channels);
        channelGrid.setAdapter(adapter);
        channelGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), EncryptionForgetPwdActivity_pad.class);
                intent.putExtra("devSN", channels.get(position).getDeviceSN());
                startActivity(intent);
                return true;
            }
        });
    }

    /** The channels are read again each time the page shows, so devices added meanwhile appear. */
    @Override
    public void onResume() {
        super.onResume();
        if (adapter == null) {
            return;
        }
        mPresenter.parseIntent(getActivity().getIntent());
        channels.clear();
        for (CloudDeviceItem item : mPresenter.getDeviceList()) {
            if (item.getChannels() != null) {
                channels.addAll(item.getChannels());
            }
        }
        adapter.notifyDataSetChanged();
        noChannelView.setVisibility(channels.isEmpty() ? View.VISIBLE : View.GONE);
        channelGrid.setVisibility(channels.isEmpty() ? View.GONE : View.VISIBLE);
    }
}
