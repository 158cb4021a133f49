/*
 * Shows the devices found by the online search in a list and opens the add-method choice for the
 * one tapped. The list arrives as a serializable argument. initData builds the adapter from it and
 * binds it to the ListView that initView set up, and onItemClick reads the same list by position.
 */
package com.mm.android.pad.devicemanager.adddeivce.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mm.android.direct.cctv.devicemanager.CctvDeviceInfo;
import com.mm.android.direct.commonmodule.event.ActionEvent;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.mobilecommon.mvp.BaseMvpFragment;
import com.mm.android.pad.devicemanager.adddeivce.adapter.AddDeviceAdapter;
import com.mm.android.pad.devicemanager.common.navigation.FragmentNavigator;

import java.util.ArrayList;

public class AddDeviceOnlineListFragment_pad extends BaseMvpFragment implements AdapterView.OnItemClickListener {
   /**
    * The same list given to the adapter and indexed by onItemClick.
    */
   private ArrayList<CctvDeviceInfo> deviceList;
   private ListView deviceListView;
   private AddDeviceAdapter adapter;

   public static Fragment newInstance(ArrayList<CctvDeviceInfo> deviceList) {
      Bundle args = new Bundle();
      args.putSerializable("DeviceList", deviceList);
      Fragment fragment = new AddDeviceOnlineListFragment_pad();
      fragment.setArguments(args);
      return fragment;
   }

   @Override
   protected void initView(View view) {
      Bundle intentBundle = new Bundle();
      intentBundle.putString("add_device_title_intent", this.getString(R.string.dev_device_card_title));
      (new ActionEvent("show_add_device_online_list_fragment_action", intentBundle)).post();
      this.deviceListView = (ListView)view.findViewById(R.id.add_device_online_list);
      this.deviceListView.setOnItemClickListener(this);
   }

   protected void bindAdapter() {
      this.deviceListView.setAdapter(this.adapter);
   }

   @Override
   protected void onResumeHook() {
   }

   @Override
   protected void initData() {
      // Unchecked cast of the list that newInstance stored under "DeviceList".
      this.deviceList = (ArrayList)this.getArguments().getSerializable("DeviceList");
      this.adapter = new AddDeviceAdapter(this.getActivity(), R.layout.device_online_item_pad);
      this.adapter.setData(this.deviceList);
      // Needs deviceListView, which initView assigns.
      this.bindAdapter();
   }

   @Override
   @Nullable
   public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
      View view = inflater.inflate(R.layout.add_device_online_list_pad, container, false);
      return view;
   }

   @Override
   public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      // position indexes deviceList directly, so the adapter has to present the list in its own
      // order.
      CctvDeviceInfo deviceInfo = this.deviceList.get(position);
      FragmentNavigator.showAddDeviceOnlineType(this, deviceInfo);
   }
}
