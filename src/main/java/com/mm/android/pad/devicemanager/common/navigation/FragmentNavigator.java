/*
 * Static helpers that move the add-device flow between screens inside the single container
 * R.id.add_device_framelayout. Each one builds the next step's fragment, hands it the caller's
 * flags, data or Bundle, and commits one transaction on a fragment manager. Most calls replace the
 * current screen and push the transaction onto the back stack. A few give the entry a name so that
 * a later popBackStack with that name, such as the one in popToDeviceTypeStep, can return to that
 * screen. Commits use commitAllowingStateLoss, so a call made after the activity saved its state
 * still runs, but that change can be lost if the activity is later restored. popToDeviceTypeStep
 * reads the device name from the shared AddDeviceHolder singleton to choose which named entry to
 * go back to.
 */
package com.mm.android.pad.devicemanager.common.navigation;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.company.NetSDK.DEVICE_NET_INFO_EX;
import com.mm.android.direct.cctv.devicemanager.CctvDeviceInfo;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.pad.devicemanager.adddeivce.deviceinit.view.InitAPStep1GuideFragment_pad;
import com.mm.android.pad.devicemanager.adddeivce.deviceinit.view.InitAPStep2SetWifiFragment_pad;
import com.mm.android.pad.devicemanager.adddeivce.deviceinit.view.InitAlreadyFragment_pad;
import com.mm.android.pad.devicemanager.adddeivce.deviceinit.view.InitCaptureFragment_pad;
import com.mm.android.pad.devicemanager.adddeivce.deviceinit.view.InitDeviceCloudUpdateFragment_pad;
import com.mm.android.pad.devicemanager.adddeivce.deviceinit.view.InitEditFragment_pad;
import com.mm.android.pad.devicemanager.adddeivce.deviceinit.view.InitFragment_pad;
import com.mm.android.pad.devicemanager.adddeivce.deviceinit.view.InitModuleSelectFragment_pad;
import com.mm.android.pad.devicemanager.adddeivce.deviceinit.view.InitTypeSelectFragment_pad;
import com.mm.android.pad.devicemanager.adddeivce.deviceinit.view.InitWifiConfigFragment_pad;
import com.mm.android.pad.devicemanager.adddeivce.deviceinit.view.InitWifiConfirmInfoFragment_pad;
import com.mm.android.pad.devicemanager.adddeivce.deviceinit.view.InitWifiStartConfigFragment_pad;
import com.mm.android.pad.devicemanager.adddeivce.smartconfig.view.SmartConfigEditFragment_pad;
import com.mm.android.pad.devicemanager.adddeivce.smartconfig.view.SmartConifgCaptureFragment_pad;
import com.mm.android.pad.devicemanager.adddeivce.smartconfig.view.Step11Fragment_pad;
import com.mm.android.pad.devicemanager.adddeivce.smartconfig.view.Step1Fragment_pad;
import com.mm.android.pad.devicemanager.adddeivce.smartconfig.view.Step2Fragment_pad;
import com.mm.android.pad.devicemanager.adddeivce.smartconfig.view.Step3Fragment_pad;
import com.mm.android.pad.devicemanager.adddeivce.softap.view.SoftAPStep1GuideFragment_pad;
import com.mm.android.pad.devicemanager.adddeivce.softap.view.SoftAPStep2SetWifiFragment_pad;
import com.mm.android.pad.devicemanager.adddeivce.softap.view.SoftAPStep3EditInfoFragment_pad;
import com.mm.android.pad.devicemanager.adddeivce.softap.view.SoftAPStep4WifiConfigFragment_pad;
import com.mm.android.pad.devicemanager.adddeivce.softap.view.SoftAPStep5ShowWifiListFragment_pad;
import com.mm.android.pad.devicemanager.adddeivce.softap.view.SoftAPStep6EditSSIDFragment_pad;
import com.mm.android.pad.devicemanager.adddeivce.softap.view.SoftAPStep7ConfirmNetFragment_pad;
import com.mm.android.pad.devicemanager.adddeivce.state.AddDeviceHolder;
import com.mm.android.pad.devicemanager.adddeivce.view.AddDeviceAddTypeFragemnt_pad;
import com.mm.android.pad.devicemanager.adddeivce.view.AddDeviceModuleSelectFragment_pad;
import com.mm.android.pad.devicemanager.adddeivce.view.AddDeviceOnlineListFragment_pad;
import com.mm.android.pad.devicemanager.adddeivce.view.AddDeviceOnlineTypeFragment_pad;

import java.util.ArrayList;

/**
 * Holds no fields, and every member is a static method, so calls share no state except what
 * popToDeviceTypeStep reads from AddDeviceHolder.
 */
public class FragmentNavigator {

    /**
     * The four flags go straight to the capture screen's factory. The back stack entry has no
     * name, so only an ordinary back press reverses it; a pop by name cannot target it. The caller
     * must be attached to an activity, because getFragmentManager() is null otherwise and the call
     * would throw.
     */
    public static void showInitCapture(Fragment fragment,boolean isAfterSetUser,boolean isAutoNext,boolean bOnlyAdd,boolean bOnlyWifiConfig){
        Fragment initCaptureFragment = InitCaptureFragment_pad.newInstance(isAfterSetUser, isAutoNext, bOnlyAdd, bOnlyWifiConfig);
        // The caller's own manager is used, not its child manager, so the new screen is placed by
        // the manager that holds the caller.
        FragmentTransaction fragmentTransaction = fragment.getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.add_device_framelayout,initCaptureFragment);
        // Recording the replace lets a back press undo it and bring back the screen that was in
        // the container before.
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * The caller's Bundle becomes the edit screen's arguments as it is, so the keys it holds must
     * be the ones that screen reads.
     */
    public static void showInitEditFragment(Fragment fragment, Bundle bundle) {
        Fragment initEditFragment = InitEditFragment_pad.newInstance();
        initEditFragment.setArguments(bundle);
        FragmentTransaction fragmentTransaction = fragment.getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.add_device_framelayout,initEditFragment);
        // Naming this entry lets later code pop back to the edit screen by this exact string.
        fragmentTransaction.addToBackStack("init_device_edit_flag");
        fragmentTransaction.commitAllowingStateLoss();

    }

    /**
     * The string type is passed to the factory. The entry is named add_device_type_select_flag,
     * the name that popToDeviceTypeStep pops to for alarm, cctv and door devices.
     */
    public static void showAddDeviceAddType(Fragment fragment,String type){
        Fragment typeFragment = AddDeviceAddTypeFragemnt_pad.newInstance(type);
        FragmentTransaction fragmentTransaction = fragment.getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.add_device_framelayout,typeFragment);
        // popToDeviceTypeStep pops with flags 0, which keeps this entry, so the type-select screen
        // is the one left showing.
        fragmentTransaction.addToBackStack("add_device_type_select_flag");
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Starts a fresh stack whose only entry is the type-select screen. It takes a FragmentManager
     * directly, so it works without a caller fragment. It uses add rather than replace, so a
     * fragment still in the container after the pops stays beneath the new screen.
     */
    public static void showAddDeviceAddTypeReplacingStack(FragmentManager fragmentManager, String type) {
        Fragment typeFragment = AddDeviceAddTypeFragemnt_pad.newInstance(type);
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.add_device_framelayout, typeFragment);
        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry. The pop is queued before the
        // commit below, so it runs first. For example, a stack of [module_select, type_select,
        // edit] is emptied, and then the add leaves one entry, add_device_type_select_flag.
        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        fragmentTransaction.addToBackStack("add_device_type_select_flag");
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * The parameter is a Fragment, and its own manager runs the transaction. The CctvDeviceInfo
     * goes to the factory of the online-type screen.
     */
    public static void showAddDeviceOnlineType(Fragment fragmentManager,CctvDeviceInfo cctvDeviceInfo){
        Fragment deviceModelFragment = AddDeviceOnlineTypeFragment_pad.newInstance(cctvDeviceInfo);
        FragmentTransaction fragmentTransaction = fragmentManager.getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.add_device_framelayout,deviceModelFragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * This uses add instead of replace, so the module-select screen is placed over whatever the
     * container already shows instead of removing it. It is named add_device_module_select_flag,
     * the name that popToDeviceTypeStep pops to for every device name other than alarm, cctv and
     * door.
     */
    public static void showAddDeviceModuleSelect(FragmentManager fragmentManager) {
        Fragment fragment = AddDeviceModuleSelectFragment_pad.newInstance();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.add_device_framelayout, fragment);
        fragmentTransaction.addToBackStack("add_device_module_select_flag");
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * The list of CctvDeviceInfo is passed to the online-list screen's factory. The entry has no
     * name, so only a back press returns from it.
     */
    public static void showAddDeviceOnlineList(Fragment fragment, ArrayList<CctvDeviceInfo> modelList){
        Fragment onlineListFragment = AddDeviceOnlineListFragment_pad.newInstance(modelList);
        FragmentTransaction fragmentTransaction = fragment.getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.add_device_framelayout,onlineListFragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * The type string goes to the smart-config capture screen, and the step stays on the back
     * stack without a name.
     */
    public static void showSmartConfigCapture(Fragment fragment, String type) {
        Fragment captureFragment = SmartConifgCaptureFragment_pad.newInstance(type);
        FragmentTransaction fragmentTransaction = fragment.getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.add_device_framelayout,captureFragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * The Bundle becomes the smart-config edit screen's arguments. The entry is named
     * add_device_smartconfig_edit_flag so the flow can pop back to this edit step by name.
     */
    public static void showSmartConfigEdit(Fragment fragment, Bundle bundle) {
        Fragment smartConfigEditFragment = SmartConfigEditFragment_pad.newInstance();
        smartConfigEditFragment.setArguments(bundle);
        FragmentTransaction fragmentTransaction = fragment.getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.add_device_framelayout,smartConfigEditFragment);
        fragmentTransaction.addToBackStack("add_device_smartconfig_edit_flag");
        fragmentTransaction.commitAllowingStateLoss();

    }

    /**
     * First soft AP screen. It is built by the factory and then given the caller's Bundle as its
     * arguments, and the entry has no name.
     */
    public static void showSoftAPStep1Guide(Fragment fragment, Bundle bundle) {
        Fragment guideFragment = SoftAPStep1GuideFragment_pad.newInstance();
        guideFragment.setArguments(bundle);
        FragmentTransaction fragmentTransaction = fragment.getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.add_device_framelayout,guideFragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Built with its constructor, with no arguments, and shown through a FragmentManager the
     * caller passes in. Its entry is named init_device_module_select_flag.
     */
    public static void showInitModuleSelect(FragmentManager fragmentManager){
        Fragment initModuleSelectFragment = new InitModuleSelectFragment_pad();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.add_device_framelayout, initModuleSelectFragment);
        transaction.addToBackStack("init_device_module_select_flag");
        transaction.commitAllowingStateLoss();
    }

    /**
     * The two booleans go to the type-select screen's factory. The entry is named
     * init_device_type_select_flag, so later init steps can pop back here by name.
     */
    public static void showInitTypeSelect(Fragment fragment,boolean isLanTransmit,boolean isOnlyAdd){
        Fragment initTypeSelectFragment = InitTypeSelectFragment_pad.newInstance(isLanTransmit,isOnlyAdd);
        FragmentTransaction fragmentTransaction = fragment.getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.add_device_framelayout,initTypeSelectFragment);
        fragmentTransaction.addToBackStack("init_device_type_select_flag");
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * The serial string and the two booleans go to the factory. Like the type-select step, this
     * passes both isLanTransmit and isOnlyAdd, so those values travel with the init flow from
     * screen to screen.
     */
    public static void showInitWifiConfig(Fragment fragment,String SN,boolean isLanTransmit,boolean isOnlyAdd){
        Fragment initWifiConfigFragment = InitWifiConfigFragment_pad.newInstance(SN,isLanTransmit,isOnlyAdd);
        FragmentTransaction fragmentTransaction = fragment.getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.add_device_framelayout,initWifiConfigFragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * All six values go to the cloud update screen's factory in this order; a change to that
     * factory's parameter list must be matched here. The step is pushed without a name.
     */
    public static void showInitDeviceCloudUpdate(Fragment fragment,String SN,String result,String currentVersion,boolean isPass,boolean isLive,boolean needAddDevice){
        Fragment initDeviceCloudUpdateFragment = InitDeviceCloudUpdateFragment_pad.newInstance(SN,result,currentVersion,isPass,isLive,needAddDevice);
        FragmentTransaction fragmentTransaction = fragment.getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.add_device_framelayout,initDeviceCloudUpdateFragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * First AP init screen. The caller's Bundle becomes its arguments, and it sits on the back
     * stack without a name.
     */
    public static void showInitAPStep1Guide(Fragment fragment, Bundle bundle) {
        Fragment guideFragment = InitAPStep1GuideFragment_pad.newInstance();
        guideFragment.setArguments(bundle);
        FragmentTransaction fragmentTransaction = fragment.getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.add_device_framelayout,guideFragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Second AP init screen, given the Bundle as its arguments. Because it has no name, a back
     * press from here returns to the screen below it.
     */
    public static void showInitAPStep2SetWifi(Fragment fragment, Bundle bundle) {
        Fragment setWifiFragment = InitAPStep2SetWifiFragment_pad.newInstance();
        setWifiFragment.setArguments(bundle);
        FragmentTransaction fragmentTransaction = fragment.getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.add_device_framelayout,setWifiFragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Returns to the screen where the user chose the device kind. A device name of alarm, cctv or
     * door pops to the type-select entry, and any other name pops to the module-select entry.
     * Flags of 0 pop only the entries above the named one, and the named one stays. For example,
     * with the name cctv and a stack of [type_select, capture, edit], capture and edit are removed
     * and type-select is shown again.
     */
    public static void popToDeviceTypeStep(Fragment fragment) {
        String deviceName = AddDeviceHolder.getInstance().getDeviceName();
        // Each constant is on the left of equals, so a null device name matches none of them and
        // takes the module-select branch instead of throwing.
        if ("alarm".equals(deviceName) || "cctv".equals(deviceName) || "door".equals(deviceName)) {
            fragment.getFragmentManager().popBackStack("add_device_type_select_flag", 0);
        } else {
            fragment.getFragmentManager().popBackStack("add_device_module_select_flag", 0);
        }
    }


    /**
     * The DEVICE_NET_INFO_EX and four flags go to the init screen's factory, and the screen
     * replaces the caller's container content on an unnamed entry.
     */
    public static void showInitFragment(Fragment currentFragment, DEVICE_NET_INFO_EX device, boolean isSupportBle, boolean isSupportIotCloud, boolean isQuickConfig, boolean isPass) {
        Fragment fragment = InitFragment_pad.newInstance(device, isSupportBle, isSupportIotCloud, isQuickConfig, isPass);
        FragmentTransaction transaction = currentFragment.getFragmentManager().beginTransaction();
        transaction.replace(R.id.add_device_framelayout, fragment);
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }

    /**
     * The caller's Bundle becomes this screen's arguments. The entry is named
     * add_device_softap_step2_flag, so later soft AP steps can pop back to it by name.
     */
    public static void showSoftAPStep2SetWifi(Fragment fragment, Bundle bundle) {
        Fragment setWifiFragment = SoftAPStep2SetWifiFragment_pad.newInstance();
        setWifiFragment.setArguments(bundle);
        FragmentTransaction fragmentTransaction = fragment.getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.add_device_framelayout,setWifiFragment);
        fragmentTransaction.addToBackStack("add_device_softap_step2_flag");
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * The Bundle becomes this screen's arguments, and the entry is named soft_ap_step3_flag. The
     * naming style differs from the step2 name, so a pop must use this exact string.
     */
    public static void showSoftAPStep3EditInfo(Fragment fragment, Bundle bundle) {
        Fragment editInfoFragment = SoftAPStep3EditInfoFragment_pad.newInstance();
        editInfoFragment.setArguments(bundle);
        FragmentTransaction fragmentTransaction = fragment.getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.add_device_framelayout,editInfoFragment);
        fragmentTransaction.addToBackStack("soft_ap_step3_flag");
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Smart config steps 1, 2, 3 and 11 are built with their constructors, not factories, and get
     * the caller's Bundle as their only arguments.
     */
    public static void showSmartConfigStep1(Fragment fragment, Bundle bundle) {
        Fragment step1Fragment = new Step1Fragment_pad();
        step1Fragment.setArguments(bundle);
        FragmentTransaction fragmentTransaction = fragment.getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.add_device_framelayout,step1Fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Second smart config step, pushed without a name so that back returns to the previous step.
     */
    public static void showSmartConfigStep2(Fragment fragment, Bundle bundle) {
        Fragment step2Fragment = new Step2Fragment_pad();
        step2Fragment.setArguments(bundle);
        FragmentTransaction fragmentTransaction = fragment.getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.add_device_framelayout,step2Fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Third smart config step; it gets the same Bundle handling and back behaviour as the first
     * two.
     */
    public static void showSmartConfigStep3(Fragment fragment, Bundle bundle) {
        Fragment stepThree = new Step3Fragment_pad();
        stepThree.setArguments(bundle);
        FragmentTransaction fragmentTransaction = fragment.getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.add_device_framelayout,stepThree);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Step 11 uses the same container and also has no name; the shown code does not decide its
     * order relative to the other steps.
     */
    public static void showSmartConfigStep11(Fragment fragment, Bundle bundle) {
        Fragment step11Fragment = new Step11Fragment_pad();
        step11Fragment.setArguments(bundle);
        FragmentTransaction fragmentTransaction = fragment.getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.add_device_framelayout,step11Fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Built with its constructor and given the caller's Bundle. It is pushed without a name, so
     * only a back press returns from it.
     */
    public static void showInitAlready(Fragment fragment, Bundle bundle) {
        Fragment initAlreadyFragment = new InitAlreadyFragment_pad();
        initAlreadyFragment.setArguments(bundle);
        FragmentTransaction fragmentTransaction = fragment.getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.add_device_framelayout,initAlreadyFragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Soft AP steps 4 to 7 all use the factory and then take the caller's Bundle. None of them
     * names its entry, so a pop by name from these screens can only reach step2, step3 or an
     * earlier named screen.
     */
    public static void showSoftAPStep4WifiConfig(Fragment fragment, Bundle bundle) {
        Fragment wifiConfigFragment = SoftAPStep4WifiConfigFragment_pad.newInstance();
        wifiConfigFragment.setArguments(bundle);
        FragmentTransaction fragmentTransaction = fragment.getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.add_device_framelayout,wifiConfigFragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Wi-Fi list step. The Bundle is passed as it is, and a back press returns to the previous
     * soft AP screen.
     */
    public static void showSoftAPStep5WifiList(Fragment fragment, Bundle bundle) {
        Fragment wifiListFragment = SoftAPStep5ShowWifiListFragment_pad.newInstance();
        wifiListFragment.setArguments(bundle);
        FragmentTransaction fragmentTransaction = fragment.getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.add_device_framelayout,wifiListFragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * SSID edit step, with the same Bundle and unnamed back stack entry as the other late soft AP
     * steps.
     */
    public static void showSoftAPStep6EditSSID(Fragment fragment, Bundle bundle) {
        Fragment editSSIDFragment = SoftAPStep6EditSSIDFragment_pad.newInstance();
        editSSIDFragment.setArguments(bundle);
        FragmentTransaction fragmentTransaction = fragment.getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.add_device_framelayout,editSSIDFragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Confirm step, the last of the soft AP screens shown here, pushed without a name.
     */
    public static void showSoftAPStep7ConfirmNet(Fragment fragment, Bundle bundle) {
        Fragment confirmNetFragment = SoftAPStep7ConfirmNetFragment_pad.newInstance();
        confirmNetFragment.setArguments(bundle);
        FragmentTransaction fragmentTransaction = fragment.getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.add_device_framelayout,confirmNetFragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Built with its constructor and given the Bundle. The entry is named
     * init_wifi_confirm_info_flag, so the next step can pop back to this screen by name.
     */
    public static void showInitWifiConfirmInfo(Fragment fragment, Bundle bundle){
        Fragment confirmInfoFragment = new InitWifiConfirmInfoFragment_pad();
        confirmInfoFragment.setArguments(bundle);
        FragmentTransaction fragmentTransaction = fragment.getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.add_device_framelayout,confirmInfoFragment);
        fragmentTransaction.addToBackStack("init_wifi_confirm_info_flag");
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Built with its constructor and given the Bundle. Its unnamed entry sits above
     * init_wifi_confirm_info_flag when that screen came before it, so popping to that name with
     * flags 0 removes it.
     */
    public static void showInitWifiStartConfig(Fragment fragment, Bundle bundle){
        Fragment startConfigFragment = new InitWifiStartConfigFragment_pad();
        startConfigFragment.setArguments(bundle);
        FragmentTransaction fragmentTransaction = fragment.getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.add_device_framelayout,startConfigFragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commitAllowingStateLoss();
    }
}
