/*
 * Lets the user pick which kind of device to add and routes that choice. The cctv, door and alarm
 * options open the add-type screen with that module type, init opens the init module selection,
 * and online first checks for a Wi-Fi connection before showing a progress dialog and registering
 * as a DeviceSearcher listener. onSearchResult then shows the found devices or an error toast. The
 * title's right image posted in initView comes back as an event that asks for the camera
 * permission and opens the scanner, whose successful result finishes the hosting activity.
 */
package com.mm.android.pad.devicemanager.adddeivce.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.mm.android.base.devicelist.search.DeviceSearcher;
import com.mm.android.direct.cctv.devicemanager.CctvDeviceInfo;
import com.mm.android.direct.commonmodule.event.ActionEvent;
import com.mm.android.direct.commonmodule.event.ActionEvent2;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.mobilecommon.dialog.CommonAlertDialog;
import com.mm.android.mobilecommon.eventbus.event.BaseEvent;
import com.mm.android.mobilecommon.mvp.BaseMvpFragment;
import com.mm.android.pad.devicemanager.common.navigation.FragmentNavigator;
import com.mm.android.pad.devicemanager.common.view.CaptureActivity_pad;

import java.util.ArrayList;

import me.weyye.hipermission.HiPermission;
import me.weyye.hipermission.PermissionCallback;

public class AddDeviceModuleSelectFragment_pad extends BaseMvpFragment implements View.OnClickListener, DeviceSearcher.SearchListener {
   /**
    * Built in initView and shown beside the help icon on each click.
    */
   private PopupWindow helpPopup;

   public static Fragment newInstance() {
      // The Bundle is empty; this screen takes no arguments.
      Bundle args = new Bundle();
      Fragment fragment = new AddDeviceModuleSelectFragment_pad();
      fragment.setArguments(args);
      return fragment;
   }

   @Override
   public void onSearchResult(int state, ArrayList<CctvDeviceInfo> deviceList) {
      // The progress dialog is always dismissed first; state 0 passes the device list to the
      // online list screen, and any other state only shows a toast.
      this.dismissProgressDialog();
      if(state == 0) {
         FragmentNavigator.showAddDeviceOnlineList(this, deviceList);
      } else {
         this.showToastInfo(R.string.search_error_tips, 0);
      }

   }

   @Override
   protected void initView(View view) {
      Bundle intentBundle = new Bundle();
      intentBundle.putString("add_device_title_intent", this.getString(R.string.dev_add_device));
      intentBundle.putInt("add_device_title_right_img_intent", R.drawable.common_nav_scanning_selector);
      (new ActionEvent("show_add_device_module_select_fragment_action", intentBundle)).post();
      view.findViewById(R.id.device_manager_add_device_type_cctv).setOnClickListener(this);
      view.findViewById(R.id.device_manager_add_device_type_vto).setOnClickListener(this);
      view.findViewById(R.id.device_manager_add_device_type_alarm).setOnClickListener(this);
      view.findViewById(R.id.device_manager_add_device_type_online).setOnClickListener(this);
      view.findViewById(R.id.device_manager_add_device_type_init).setOnClickListener(this);
      view.findViewById(R.id.help_img).setOnClickListener(this);
      this.initHelpPopup();
   }

   /**
    * The scanner opens only from onGuarantee(String, int); onDeny(String, int) does nothing.
    */
   protected void requestCameraPermission() {
      HiPermission.create(this.getActivity()).checkSinglePermission("android.permission.CAMERA", new PermissionCallback() {
         @Override
         public void onClose() {
         }

         @Override
         public void onFinish() {
         }

         @Override
         public void onDeny(String permission, int position) {
         }

         @Override
         public void onGuarantee(String permission, int position) {
            // Opens the scanner; its result is handled under request code 121
            Intent intent = new Intent();
            intent.setClass(AddDeviceModuleSelectFragment_pad.this.getActivity(), CaptureActivity_pad.class);
            intent.putExtra("type", "deviceScan");
            AddDeviceModuleSelectFragment_pad.this.startActivityForResult(intent, 121);
         }
      });
   }

   protected void initHelpPopup() {
      // WRAP_CONTENT size and a transparent, outside-dismissable background, set up the same way
      // as on the add-type screen.
      this.helpPopup = new PopupWindow(-2, -2);
      View v = LayoutInflater.from(this.getActivity()).inflate(R.layout.init_help_pop, (ViewGroup)null);
      this.helpPopup.setContentView(v);
      this.helpPopup.setBackgroundDrawable(new ColorDrawable(0));
      this.helpPopup.setOutsideTouchable(true);
   }

   @Override
   protected void onResumeHook() {
   }

   @Override
   protected void initData() {
   }

   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
      // Only a successful result for the scanner request posts the import event and finishes the
      // hosting activity; super still runs for every result.
      if(requestCode == 121 && resultCode == Activity.RESULT_OK) {
         (new ActionEvent("import_device_card_action")).post();
         this.getActivity().finish();
      }

      super.onActivityResult(requestCode, resultCode, data);
   }

   @Override
   public void onClick(View view) {
      switch(view.getId()) {
      case R.id.device_manager_add_device_type_cctv:
         FragmentNavigator.showAddDeviceAddType(this, "cctv");
         break;
      case R.id.device_manager_add_device_type_init:
         FragmentNavigator.showInitModuleSelect(this.getFragmentManager());
         break;
      case R.id.device_manager_add_device_type_vto:
         FragmentNavigator.showAddDeviceAddType(this, "door");
         break;
      case R.id.device_manager_add_device_type_alarm:
         FragmentNavigator.showAddDeviceAddType(this, "alarm");
         break;
      case R.id.device_manager_add_device_type_online:
         ConnectivityManager manager = (ConnectivityManager)this.getActivity().getSystemService("connectivity");
         // Type 1 is ConnectivityManager.TYPE_WIFI, so mobile data alone does not count as
         // connected here.
         NetworkInfo info = manager.getNetworkInfo(1);
         if(info.getState() == NetworkInfo.State.CONNECTED) {
            this.showProgressDialog(R.string.common_msg_wait, false);
            DeviceSearcher searcher = new DeviceSearcher();
            searcher.setListener(this);
         } else {
            (new CommonAlertDialog.Builder(this.getActivity())).setMessage(R.string.no_wifi_tips).setPositiveButton(R.string.common_confirm, new CommonAlertDialog.DialogClickListener() {
               @Override
               public void onClick(CommonAlertDialog dialog, int position) {
                  dialog.dismiss();
               }
            }).setCancelable(false).show();
         }
         break;
      case R.id.help_img:
         int[] location = new int[2];
         view.getLocationOnScreen(location);
         // Same placement as on the add-type screen: the icon's right edge, 20 px above its top.
         this.helpPopup.showAtLocation(view, 0, location[0] + view.getWidth(), location[1] - 20);
      }

   }

   @Override
   @Nullable
   public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
      View view = inflater.inflate(R.layout.add_device_type_select_pad, container, false);
      return view;
   }

   @Override
   public void onMessageEvent(BaseEvent event) {
      super.onMessageEvent(event);
      // Reacts only to an ActionEvent2 with the title right-click action whose flag names this
      // screen, so title clicks tagged for other screens are ignored.
      if(event instanceof ActionEvent2 && "go_title_right_click_action".equals(event.getAction())) {
         ActionEvent2 actionEvent = (ActionEvent2)event;
         Bundle dataBundle = actionEvent.getBundle();
         String fragmentFlag = dataBundle.getString("go_title_right_click_action_flag");
         if("show_add_device_module_select_fragment_action".equals(fragmentFlag)) {
            this.requestCameraPermission();
         }
      }

   }
}
