/*
 * Offers the ways to add a device of one module type ("cctv", "door" or "alarm") read from the
 * fragment arguments, and turns each choice into a navigation step. initView binds the buttons and
 * the help popup, and initData reads the type, posts the title event, then shows only the buttons
 * that type supports. The add buttons post a device_manager_3page_action event carrying a Bundle,
 * while net config, AP config and device init open further screens through FragmentNavigator. The
 * stored moduleType is the shared state every handler branches on.
 */
package com.mm.android.pad.devicemanager.adddeivce.view;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.mm.android.direct.commonmodule.event.ActionEvent;
import com.mm.android.direct.commonmodule.utility.RegionHelper;
import com.mm.android.direct.commonmodule.utility.CommonUtility;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.mobilecommon.mvp.BaseMvpFragment;
import com.mm.android.pad.devicemanager.adddeivce.state.AddDeviceHolder;
import com.mm.android.pad.devicemanager.common.navigation.FragmentNavigator;

import me.weyye.hipermission.HiPermission;
import me.weyye.hipermission.PermissionCallback;

public class AddDeviceAddTypeFragemnt_pad extends BaseMvpFragment implements View.OnClickListener {
   private View p2pButton;
   private View ipButton;
   private View dahuaDdnsButton;
   private View quickDdnsButton;
   private View netConfigButton;
   private View apConfigButton;
   /**
    * Module type from the "ModuleType" argument, set in initData and read by every handler; a null
    * or unknown value makes the type branches do nothing.
    */
   private String moduleType;
   /**
    * Created once from initView and shown beside the help icon on each click.
    */
   private PopupWindow helpPopup;

   /**
    * Stores the module type under "ModuleType", the key initData reads back.
    */
   public static Fragment newInstance(String type) {
      Bundle args = new Bundle();
      args.putString("ModuleType", type);
      Fragment fragment = new AddDeviceAddTypeFragemnt_pad();
      fragment.setArguments(args);
      return fragment;
   }

   @Override
   protected void initView(View view) {
      this.p2pButton = view.findViewById(R.id.add_device_type_p2p);
      this.p2pButton.setOnClickListener(this);
      this.ipButton = view.findViewById(R.id.add_device_type_ip);
      this.ipButton.setOnClickListener(this);
      this.dahuaDdnsButton = view.findViewById(R.id.add_device_type_dahua_ddns);
      this.dahuaDdnsButton.setOnClickListener(this);
      this.quickDdnsButton = view.findViewById(R.id.add_device_type_quick_ddns);
      this.quickDdnsButton.setOnClickListener(this);
      this.netConfigButton = view.findViewById(R.id.add_device_type_net_config);
      this.netConfigButton.setOnClickListener(this);
      this.apConfigButton = view.findViewById(R.id.add_device_type_ap_config);
      this.apConfigButton.setOnClickListener(this);
      // The init-device and help views are not kept in fields, but they share this fragment's
      // onClick like the buttons.
      view.findViewById(R.id.device_manager_add_device_type_init).setOnClickListener(this);
      view.findViewById(R.id.help_img).setOnClickListener(this);
      this.initHelpPopup();
   }

   protected void initHelpPopup() {
      // -2 is WRAP_CONTENT for both width and height, so the popup takes the size of its inflated
      // layout.
      this.helpPopup = new PopupWindow(-2, -2);
      View v = LayoutInflater.from(this.getActivity()).inflate(R.layout.init_help_pop, (ViewGroup)null);
      this.helpPopup.setContentView(v);
      // A fully transparent background together with outside-touchable lets a touch outside the
      // popup dismiss it.
      this.helpPopup.setBackgroundDrawable(new ColorDrawable(0));
      this.helpPopup.setOutsideTouchable(true);
   }

   /**
    * Shows each add method only for the types that support it; for example "alarm" keeps P2P, net
    * config and AP config and hides IP and both DDNS options. A null or unknown type leaves the
    * layout's own visibility untouched.
    */
   protected void updateButtonVisibility() {
      if("cctv".equals(this.moduleType)) {
         this.p2pButton.setVisibility(View.VISIBLE);
         this.ipButton.setVisibility(View.VISIBLE);
         this.dahuaDdnsButton.setVisibility(View.GONE);
         this.quickDdnsButton.setVisibility(View.VISIBLE);
         this.netConfigButton.setVisibility(View.VISIBLE);
         this.apConfigButton.setVisibility(View.GONE);
      } else if("door".equals(this.moduleType)) {
         this.p2pButton.setVisibility(View.VISIBLE);
         this.ipButton.setVisibility(View.VISIBLE);
         this.dahuaDdnsButton.setVisibility(View.GONE);
         this.quickDdnsButton.setVisibility(View.GONE);
         this.netConfigButton.setVisibility(View.VISIBLE);
         this.apConfigButton.setVisibility(View.VISIBLE);
      } else if("alarm".equals(this.moduleType)) {
         this.p2pButton.setVisibility(View.VISIBLE);
         this.ipButton.setVisibility(View.GONE);
         this.dahuaDdnsButton.setVisibility(View.GONE);
         this.quickDdnsButton.setVisibility(View.GONE);
         this.netConfigButton.setVisibility(View.VISIBLE);
         this.apConfigButton.setVisibility(View.VISIBLE);
      }

   }

   /**
    * cctv and door send a String "type" of "add" with deviceType 0 and differ only in the
    * detail-popup flag, while alarm sends an int "action" of 1 and an int "type" of 0, so a
    * receiver has to read "type" according to the flag.
    */
   protected void startP2pAdd() {
      Bundle args;
      if("cctv".equals(this.moduleType)) {
         args = new Bundle();
         args.putString("type", "add");
         args.putInt("deviceType", 0);
         args.putString("device_manager_3page_flag_key", "device_manager_cctv_detail_popup_fragment_flag");
         (new ActionEvent("device_manager_3page_action", args)).post();
      } else if("door".equals(this.moduleType)) {
         args = new Bundle();
         args.putString("type", "add");
         args.putInt("deviceType", 0);
         args.putString("device_manager_3page_flag_key", "device_manager_door_detail_popup_fragment_flag");
         (new ActionEvent("device_manager_3page_action", args)).post();
      } else if("alarm".equals(this.moduleType)) {
         args = new Bundle();
         args.putInt("action", 1);
         args.putInt("type", 0);
         args.putString("device_manager_3page_flag_key", "device_manager_alarm_detail_popup_fragment_flag");
         (new ActionEvent("device_manager_3page_action", args)).post();
      }

   }

   /**
    * Same event shape as the P2P path with deviceType 3; alarm has no branch here, matching its
    * hidden IP button, so nothing is posted for it.
    */
   protected void startIpAdd() {
      Bundle args;
      if("cctv".equals(this.moduleType)) {
         args = new Bundle();
         args.putString("type", "add");
         args.putInt("deviceType", 3);
         args.putString("device_manager_3page_flag_key", "device_manager_cctv_detail_popup_fragment_flag");
         (new ActionEvent("device_manager_3page_action", args)).post();
      } else if("door".equals(this.moduleType)) {
         args = new Bundle();
         args.putString("type", "add");
         args.putInt("deviceType", 3);
         args.putString("device_manager_3page_flag_key", "device_manager_door_detail_popup_fragment_flag");
         (new ActionEvent("device_manager_3page_action", args)).post();
      }

   }

   /**
    * Posts to the cctv detail popup with deviceType 2 whatever the current moduleType is.
    */
   protected void startDahuaDdnsAdd() {
      Bundle args = new Bundle();
      args.putString("type", "add");
      args.putInt("deviceType", 2);
      args.putString("device_manager_3page_flag_key", "device_manager_cctv_detail_popup_fragment_flag");
      (new ActionEvent("device_manager_3page_action", args)).post();
   }

   /**
    * Same as the method above but with deviceType 1; its button is visible only for cctv.
    */
   protected void startQuickDdnsAdd() {
      Bundle args = new Bundle();
      args.putString("type", "add");
      args.putInt("deviceType", 1);
      args.putString("device_manager_3page_flag_key", "device_manager_cctv_detail_popup_fragment_flag");
      (new ActionEvent("device_manager_3page_action", args)).post();
   }

   @Override
   protected void onResumeHook() {
   }

   protected void openNetConfig() {
      FragmentNavigator.showSmartConfigCapture(this, this.moduleType);
   }

   /**
    * The module type travels in a Bundle under "module" here, unlike openNetConfig, which passes
    * it directly.
    */
   protected void openApConfig() {
      Bundle bundle = new Bundle();
      bundle.putString("module", this.moduleType);
      FragmentNavigator.showSoftAPStep1Guide(this, bundle);
   }

   /**
    * Sets the shared AddDeviceHolder flag before branching, so it is set even when moduleType
    * matches no branch. The two booleans passed differ per type: cctv false/false, door
    * false/true, alarm true/false.
    */
   protected void openInitDevice() {
      AddDeviceHolder.getInstance().setSelected(true);
      if("cctv".equals(this.moduleType)) {
         FragmentNavigator.showInitTypeSelect(this, false, false);
      } else if("door".equals(this.moduleType)) {
         FragmentNavigator.showInitTypeSelect(this, false, true);
      } else if("alarm".equals(this.moduleType)) {
         FragmentNavigator.showInitTypeSelect(this, true, false);
      }

   }

   @Override
   public void onClick(View view) {
      switch(view.getId()) {
      case R.id.add_device_type_p2p:
         this.startP2pAdd();
         break;
      case R.id.add_device_type_ip:
         this.startIpAdd();
         break;
      case R.id.add_device_type_dahua_ddns:
         this.startDahuaDdnsAdd();
         break;
      case R.id.add_device_type_quick_ddns:
         this.startQuickDdnsAdd();
         break;
      case R.id.add_device_type_net_config:
         // Net config opens either way, whatever the camera permission result
         HiPermission.create(this.getActivity()).checkSinglePermission("android.permission.CAMERA", new PermissionCallback() {
            @Override
            public void onClose() {
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onDeny(String permission, int position) {
               AddDeviceAddTypeFragemnt_pad.this.openNetConfig();
            }

            @Override
            public void onGuarantee(String permission, int position) {
               AddDeviceAddTypeFragemnt_pad.this.openNetConfig();
            }
         });
         break;
      case R.id.add_device_type_ap_config:
         this.openApConfig();
         break;
      case R.id.device_manager_add_device_type_init:
         this.openInitDevice();
         break;
      case R.id.help_img:
         int[] location = new int[2];
         view.getLocationOnScreen(location);
         // Puts the popup's top-left at the icon's right edge and 20 px above its top in screen
         // coordinates, with gravity 0 meaning no gravity; an icon at (100, 300) that is 40 px
         // wide gives (140, 280).
         this.helpPopup.showAtLocation(view, 0, location[0] + view.getWidth(), location[1] - 20);
      }

   }

   @Override
   @Nullable
   public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
      View view = inflater.inflate(R.layout.add_device_add_type_pad, container, false);
      return view;
   }

   @Override
   protected void initData() {
      // Needs non-null arguments, which newInstance always sets.
      this.moduleType = this.getArguments().getString("ModuleType");
      Bundle intentBundle = new Bundle();
      if("cctv".equals(this.moduleType)) {
         intentBundle.putString("add_device_title_intent", this.getString(R.string.mian_menu_camera));
      } else if("door".equals(this.moduleType)) {
         intentBundle.putString("add_device_title_intent", this.getString(R.string.mian_menu_door));
      } else if("alarm".equals(this.moduleType)) {
         intentBundle.putString("add_device_title_intent", this.getString(R.string.fun_alarm_box));
      }

      String countryCode = RegionHelper.getCountryCode(this.getActivity());
      // The title's right image is added only for the US or CA country codes or when
      // CommonUtility.isPadLite() is true; otherwise the bundle lacks that key.
      if("US".equals(countryCode) || "CA".equals(countryCode) || CommonUtility.isPadLite()) {
         intentBundle.putInt("add_device_title_right_img_intent", R.drawable.hd_common_nav_cloud_selector);
      }
      (new ActionEvent("show_add_device_type_fragment_action", intentBundle)).post();
      // Runs after moduleType is read above and needs the button fields that initView assigns.
      this.updateButtonVisibility();
   }
}
