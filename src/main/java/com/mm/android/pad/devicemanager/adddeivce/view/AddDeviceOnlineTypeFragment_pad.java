/*
 * Lets the user choose how to add one device found by the online search. It posts a
 * device_manager_3page_action event for the cctv detail popup, prefilled with the device's IP
 * address or serial number. The device comes from the "deviceInfo" argument that initData reads.
 * Each add method checks that its field is non-empty and, if not, only shows a toast and posts
 * nothing.
 */
package com.mm.android.pad.devicemanager.adddeivce.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mm.android.direct.cctv.devicemanager.CctvDeviceInfo;
import com.mm.android.direct.commonmodule.event.ActionEvent;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.mobilecommon.mvp.BaseMvpFragment;

import org.apache.commons.lang3.StringUtils;

public class AddDeviceOnlineTypeFragment_pad extends BaseMvpFragment implements View.OnClickListener {
   /**
    * Set in initData from the arguments and read by both add methods.
    */
   private CctvDeviceInfo deviceInfo;

   public static Fragment newInstance(CctvDeviceInfo deviceInfo) {
      Bundle args = new Bundle();
      args.putSerializable("deviceInfo", deviceInfo);
      Fragment fragment = new AddDeviceOnlineTypeFragment_pad();
      fragment.setArguments(args);
      return fragment;
   }

   @Override
   protected void initView(View view) {
      (new ActionEvent("show_add_device_online_type_fragment_action")).post();
      view.findViewById(R.id.device_manager_add_device_online_type_p2p).setOnClickListener(this);
      view.findViewById(R.id.device_manager_add_device_online_type_ip).setOnClickListener(this);
   }

   @Override
   protected void onResumeHook() {
   }

   /**
    * Requires a non-empty IP address; StringUtils.isEmpty treats null and "" alike. The address is
    * sent as deviceName with deviceType 3.
    */
   protected void startP2pAdd() {
      Bundle args;
      if(StringUtils.isEmpty(this.deviceInfo.getIpAddress())) {
         this.showToastInfo(R.string.online_search_p2p, 0);
      } else {
         args = new Bundle();
         args.putInt("deviceType", 3);
         args.putString("type", "add");
         args.putString("deviceName", this.deviceInfo.getIpAddress());
         args.putString("device_manager_3page_flag_key", "device_manager_cctv_detail_popup_fragment_flag");
         (new ActionEvent("device_manager_3page_action", args)).post();
      }

   }

   /**
    * Requires a non-empty serial number, sent as deviceName with deviceType 0; a null or empty
    * serial only shows a toast.
    */
   protected void startIpAdd() {
      Bundle args;
      if(StringUtils.isEmpty(this.deviceInfo.getSerialNumber())) {
         this.showToastInfo(R.string.online_search_ip, 0);
      } else {
         args = new Bundle();
         args.putInt("deviceType", 0);
         args.putString("type", "add");
         args.putString("deviceName", this.deviceInfo.getSerialNumber());
         args.putString("device_manager_3page_flag_key", "device_manager_cctv_detail_popup_fragment_flag");
         (new ActionEvent("device_manager_3page_action", args)).post();
      }

   }

   @Override
   protected void initData() {
      // Cast back from the Serializable that newInstance stored; null if the argument is absent.
      this.deviceInfo = (CctvDeviceInfo)this.getArguments().getSerializable("deviceInfo");
   }

   @Override
   public void onClick(View view) {
      switch(view.getId()) {
      case R.id.device_manager_add_device_online_type_ip:
         this.startP2pAdd();
         break;
      case R.id.device_manager_add_device_online_type_p2p:
         this.startIpAdd();
      }

   }

   @Override
   @Nullable
   public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
      View view = inflater.inflate(R.layout.add_device_online_type_select_pad, container, false);
      return view;
   }
}
