/*
 * Lets the user tick channels for a favorite group and save them. initData passes the fragment
 * arguments to the presenter, sets the title and starts on the local source (3); the cloud tab
 * switches to source 2. showDeviceNodes shows the nodes through a DeviceSelectAdapter built on
 * first use from the presenter's node list and favorite group. A row tap replaces the adapter's
 * data with what the presenter's getNodeAt returns. Saving passes the adapter's selected items to
 * the presenter, and onResult posts a modify_favorite_channel_action event on success and then
 * closes the screen.
 */
package com.mm.android.pad.favorite;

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

import com.mm.android.direct.cctv.favorite.contract.FavoriteChannelContract;
import com.mm.android.direct.cctv.favorite.presenter.FavoriteChannelPresenter;
import com.mm.android.direct.commonmodule.event.ActionRouter;
import com.mm.android.direct.commonmodule.utility.CommonUtility;
import com.mm.android.direct.commonmodule.utility.RegionHelper;
import com.mm.android.direct.gdmssphone.DeviceNode;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.mobilecommon.mvp.BaseMvpFragment;

import java.util.List;

public  class FavoriteTreeFragment_pad<T extends FavoriteChannelContract.Presenter>  extends BaseMvpFragment<T>  implements View.OnClickListener, AdapterView.OnItemClickListener,FavoriteChannelContract.View{
    protected FavoriteChannelContract.Presenter presenter;
    private ListView deviceList;
    private TextView titleTV;
    protected DeviceSelectAdapter adapter;

    private TextView localTV;
    private TextView cloudTV;

    private View localTab;
    private View cloudTab;
    /**
     * Tracks the active tab so that tapping the tab already active does nothing; it starts false
     * to match the local source chosen in initData.
     */
    private boolean cloudSelected = false;

    /**
     * Colours the chosen tab's label and underline blue and resets the other tab to normal text
     * and a transparent underline.
     */
    private void updateTabStatus(boolean isCloudSelected) {
        if (isCloudSelected) {
            cloudTV.setTextColor(getResources().getColor(R.color.colour_btn_blue));
            cloudTab.setBackgroundColor(getResources().getColor(R.color.colour_btn_blue));
            localTV.setTextColor(getResources().getColor(R.color.text_normal_color));
            localTab.setBackgroundColor(getResources().getColor(R.color.transparent));
        } else {
            cloudTV.setTextColor(getResources().getColor(R.color.text_normal_color));
            cloudTab.setBackgroundColor(getResources().getColor(R.color.transparent));
            localTV.setTextColor(getResources().getColor(R.color.colour_btn_blue));
            localTab.setBackgroundColor(getResources().getColor(R.color.colour_btn_blue));
        }
    }



    @Override
    public void onResult(int resultCode) {
        if (resultCode == Activity.RESULT_OK) {
            ActionRouter action = new ActionRouter("modify_favorite_channel_action");
            action.post();
        }
        if (getActivity() instanceof FavoriteTreeActivity_pad) getActivity().finish(); else getFragmentManager().popBackStack();
    }

    @Override
    protected void initView(View view){
        view.findViewById(R.id.title_preview);
        ImageView leftImageView = (ImageView) view.findViewById(R.id.title_left_image);
        leftImageView.setBackgroundResource(R.drawable.hd_common_nav_cancel_selector);
        leftImageView.setOnClickListener(this);
        this.titleTV = ((TextView) view.findViewById(R.id.title_center));
        // Hidden here, but initData still sets its text.
        this.titleTV.setVisibility(View.GONE);
        (view.findViewById(R.id.title_right_image)).setVisibility(View.GONE);
        TextView saveButton1 = (TextView) view.findViewById(R.id.title_right_text);
        // The title-bar save text is hidden; save_btn is the visible way to save, and both ids
        // lead to saveSelection.
        saveButton1.setVisibility(View.GONE);
        saveButton1.setOnClickListener(this);
        this.deviceList = ((ListView)view.findViewById(R.id.fav_list));
        this.deviceList.setOnItemClickListener(this);

        view.findViewById(R.id.cloud_local_choose).setVisibility(View.VISIBLE);
        View tagCloud = view.findViewById(R.id.tag_cloud);
        String countryCode = RegionHelper.getCountryCode(getContext());
        // The cloud tab shows only when the region is neither US nor CA and isPadLite returns
        // false.
        if (!"US".equals(countryCode) && !"CA".equals(countryCode) && !CommonUtility.isPadLite()) {
            tagCloud.setVisibility(View.VISIBLE);
        } else {
            tagCloud.setVisibility(View.GONE);
        }
        tagCloud.setOnClickListener(this);
        view.findViewById(R.id.tag_local).setOnClickListener(this);
        this.cloudTV = (TextView) view.findViewById(R.id.cloud_tv);
        this.cloudTab = view.findViewById(R.id.cloud_underline);
        this.localTV = (TextView) view.findViewById(R.id.local_tv);
        this.localTab = view.findViewById(R.id.local_underline);


        View saveButton = view.findViewById(R.id.save_btn);
        saveButton.setOnClickListener(this);
        saveButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void showDeviceNodes(List<DeviceNode> nodes)
    {
        // The adapter is built on the first call only; later calls reuse it, keeping its
        // selection, and just swap the data.
        if (this.adapter == null)
        {
            initAdapter();
            this.adapter.setData(nodes);
            this.deviceList.setAdapter(this.adapter);
            return;
        }
        this.adapter.setData(nodes);
        this.deviceList.setAdapter(this.adapter);
    }


    protected void initAdapter()
    {
        // The adapter gets the presenter's node list for child lookups and the favorite group for
        // the 256 cap; the displayed rows arrive separately through setData.
        this.adapter = new DeviceSelectAdapter(getActivity(), R.layout.device_item_pad, this.presenter.getDeviceNodes(), this.presenter.getFavoriteGroup());
    }
    @Override
    protected void initPresenter()
    {
        this.presenter = new FavoriteChannelPresenter<T>(this);
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_left_image:
                if (getActivity() instanceof FavoriteTreeActivity_pad) getActivity().finish(); else getFragmentManager().popBackStack();
                break;
            case R.id.title_right_text:
                this.presenter.saveSelection(this.adapter.getSelectedItems());
                break;
            case R.id.tag_local:
                // The source switches only when the tab really changes, guarded by cloudSelected.
                if (this.cloudSelected){
                    this.cloudSelected = false;
                    updateTabStatus(false);
                    this.presenter.switchSource(3);
                }
                break;
            case R.id.tag_cloud:
                if (!this.cloudSelected){
                    this.cloudSelected = true;
                    updateTabStatus(true);
                    this.presenter.switchSource(2);
                }
                break;
            case R.id.save_btn:
                presenter.saveSelection(adapter.getSelectedItems());
                break;

            default:
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.favorite_channel_list_pad, container, false);
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // The presenter builds the new row list from the current rows and the tapped position, and
        // the result replaces the displayed data.
        this.adapter.setData(this.presenter.getNodeAt(this.adapter.getData(), position));
    }

    @Override
    protected void initData()
    {
        // Order matters: the arguments must reach the presenter before getTitle is read. The local
        // tab and source 3 are then set to match cloudSelected's initial false.
        this.presenter.loadArguments(getArguments());
        this.titleTV.setText(this.presenter.getTitle());
        this.updateTabStatus(false);
        this.presenter.switchSource(3);
    }
}
