/*
 * Runs the pad add-device flow and its shared title bar, steered by action strings that fragments
 * post as ActionEvents. onMessageEvent stores each action in currentAction and reconfigures the
 * left back/close icon, the second close icon, the right image or text and the center title. The
 * click and back-key handlers then read currentAction to finish the activity, pop the fragment
 * back stack, show a confirm dialog, or post an ActionEvent2 (go_back_action, go_next_action,
 * go_confirm_action, title_second_close_action, go_title_right_click_action) back to the
 * fragments. An overlay view added to the window decor hosts detail and DDNS fragments at
 * pageLevel 4; showRightFragment attaches it and closePopView detaches it. Device name and
 * selection flag are shared through AddDeviceHolder and reset in onDestroy.
 */
package com.mm.android.pad.devicemanager.adddeivce.view;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.commonmodule.event.ActionEvent;
import com.mm.android.direct.commonmodule.event.ActionEvent2;
import com.mm.android.direct.commonmodule.utility.RegionHelper;
import com.mm.android.direct.commonmodule.utility.CommonUtility;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.mobilecommon.dialog.CommonAlertDialog;
import com.mm.android.mobilecommon.eventbus.event.BaseEvent;
import com.mm.android.mobilecommon.mvp.BaseMvpFragmentActivity;
import com.mm.android.mobilecommon.utils.ClickUtils;
import com.mm.android.pad.devicemanager.adddeivce.importcloud.view.DDNSManagerFragment_pad;
import com.mm.android.pad.devicemanager.adddeivce.state.AddDeviceHolder;
import com.mm.android.pad.devicemanager.common.navigation.FragmentNavigator;

public class AddDeviceActivity_pad extends BaseMvpFragmentActivity implements View.OnClickListener {
    private ImageView titleLeftImage;
    private ImageView titleRightImage;
    private TextView titleCenter;
    private ImageView titleLeftImage2;
    private TextView titleRightText;
    /**
     * Last action from onMessageEvent, excluding the 3page and close_4level actions; null until
     * the first event, in which case every equals check fails and handleBack just pops the back
     * stack.
     */
    private String currentAction;
    /**
     * Read from the "module" intent extra; initFragment also copies it into AddDeviceHolder, which
     * is what handleBack and onMessageEvent consult.
     */
    private String module;
    /**
     * Non-null exactly while the overlay is attached: set by showRightFragment, cleared by
     * closePopView; onKeyDown tests it to choose between closing the overlay and navigating back.
     */
    private View popView;
    private FrameLayout rootLayout;

    /**
     * Attaches the overlay to the decor view and replaces whatever fragment sits in its
     * right_content container; the overlay is inflated once and reused until closePopView discards
     * it.
     */
    public void showRightFragment(Fragment fragment, String fragmentFlag) {
        if (popView == null) {
            popView = getLayoutInflater().inflate(R.layout.add_device_pop_view, null);
            View parentView = popView.findViewById(R.id.pop_parent_view);
            // Top padding equal to the status bar height keeps the overlay's content below the
            // status bar, since it is added to the decor view rather than the content area.
            parentView.setPadding(0, ClickUtils.getStatusBarHeight(this), 0, 0);
            View leftView = popView.findViewById(R.id.menu);
            View rightView = popView.findViewById(R.id.left_content);
            // The menu area and left_content both close the overlay through onClick, so tapping
            // outside the right panel dismisses it.
            leftView.setOnClickListener(this);
            rightView.setOnClickListener(this);
        }
        rootLayout = (FrameLayout) getWindow().getDecorView();
        // Removing first keeps addView from failing when the overlay is already attached;
        // removeView does nothing if it is not a child, and re-adding also brings it to the top.
        rootLayout.removeView(popView);
        rootLayout.addView(popView);

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // right_content lives inside popView, so the overlay must be attached before this commit.
        // The transaction is not put on the back stack, so back closes the overlay via
        // closePopView instead of popping it; commitAllowingStateLoss lets it run even after state
        // was saved.
        fragmentTransaction.replace(R.id.right_content, fragment);
        fragmentTransaction.commitAllowingStateLoss();
    }


    /**
     * Mode values other than the two listed leave the current icon untouched.
     */
    protected void setLeftTitleMode(String mode) {
        if ("add_device_title_left_mode_close".equals(mode)) {
            titleLeftImage.setBackgroundResource(R.drawable.common_title_close);
        } else if ("add_device_title_left_mode_back".equals(mode)) {
            titleLeftImage.setBackgroundResource(R.drawable.title_btn_back);
        }
    }

    /**
     * Both right views are hidden first so at most one is visible; any other mode, such as the
     * "none" mode, leaves both hidden and does not read the bundle. Image mode reads a drawable
     * resource id from the bundle, text mode a string.
     */
    protected void setRightTitleMode(String mode, Bundle bundle) {
        titleRightImage.setVisibility(View.GONE);
        titleRightText.setVisibility(View.GONE);
        if ("add_device_title_right_mode_img".equals(mode)) {
            int imgId = bundle.getInt("add_device_title_right_img_intent");
            titleRightImage.setVisibility(View.VISIBLE);
            titleRightImage.setBackgroundResource(imgId);
        } else if ("add_device_title_right_mode_text".equals(mode)) {
            String text = bundle.getString("add_device_title_right_text_intent");
            titleRightText.setVisibility(View.VISIBLE);
            titleRightText.setText(text);
        }
    }

    /**
     * The left icon starts as the close icon until the first event sets a mode.
     */
    @Override
    protected void initView() {
        titleLeftImage = (ImageView) findViewById(R.id.title_left_image);
        titleLeftImage.setOnClickListener(this);
        titleLeftImage2 = (ImageView) findViewById(R.id.title_left_image2);
        titleLeftImage2.setOnClickListener(this);
        titleLeftImage.setBackgroundResource(R.drawable.common_title_close);
        titleRightImage = (ImageView) findViewById(R.id.title_right_image);
        titleRightImage.setOnClickListener(this);
        titleCenter = (TextView) findViewById(R.id.title_center);
        titleRightText = (TextView) findViewById(R.id.title_right_text);
        titleRightText.setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    /**
     * Every mode other than the close mode hides the second left icon.
     */
    protected void setLeftSecondaryMode(String mode) {
        if ("add_device_title_left2_mode_close".equals(mode)) {
            titleLeftImage2.setVisibility(View.VISIBLE);
        } else {
            titleLeftImage2.setVisibility(View.GONE);
        }
    }

    /**
     * The module is stored in AddDeviceHolder before navigation so later screens and handleBack
     * can read it. "alarm", "cctv" and "door" go straight to the add-type screen, replacing the
     * stack; any other value, null included, opens module selection first.
     */
    @Override
    protected void initFragment() {
        module = getIntent().getStringExtra("module");
        AddDeviceHolder.getInstance().setDeviceName(module);
        if ("alarm".equals(module) || "cctv".equals(module) || "door".equals(module)) {
            FragmentNavigator.showAddDeviceAddTypeReplacingStack(getSupportFragmentManager(), module);
        } else {
            FragmentNavigator.showAddDeviceModuleSelect(getSupportFragmentManager());
        }
    }

    protected void setTitleCenter(String title) {
        titleCenter.setText(title);
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.add_device_pad);
    }

    /**
     * Back on the title bar or back key, chosen by currentAction: finish at the flow's entry
     * screens, let the fragment handle soft-AP steps through go_back_action, ask for exit
     * confirmation on init and late steps, ask the smart-config question on its two screens, else
     * pop one back stack entry. Example: module "cctv" on show_add_device_type_fragment_action
     * finishes, because initFragment put no module-select screen beneath it.
     */
    protected void handleBack() {
        if ("show_add_device_module_select_fragment_action".equals(currentAction) || "show_init_module_select_fragment_action".equals(currentAction)
                || "device_manager_softap_step8_alarm_fragment_flag".equals(currentAction) || (("alarm".equals(AddDeviceHolder.getInstance().getDeviceName())
                || "cctv".equals(AddDeviceHolder.getInstance().getDeviceName()) || "door".equals(AddDeviceHolder.getInstance().getDeviceName())
        ) && "show_add_device_type_fragment_action".equals(currentAction))) {
            finish();
        } else if ("device_manager_softap_step5_fragment_flag".equals(currentAction) || "device_manager_softap_step8_alarm_fragment_flag".equals(currentAction)
                || "device_manager_softap_step8_door_fragment_flag".equals(currentAction)) {
            // The bundle carries currentAction under go_back_flag so the receiving fragment can
            // tell which step asked to go back.
            Bundle bundle = new Bundle();
            bundle.putString("go_back_flag", currentAction);
            new ActionEvent2("go_back_action", bundle).post();
        } else if ("show_init_already_fragment_action".equals(currentAction)
                || "show_init_cloud_update_fragment_action".equals(currentAction)
                || "show_init_fragment_action".equals(currentAction)
                || "show_step3_fragment_action".equals(currentAction)
                || "device_manager_softap_step7_fragment_flag".equals(currentAction)
                || "show_init_wifi_start_config_failed_fragment_action".equals(currentAction)) {
            showExitDialog();
        } else if ("show_init_wifi_start_config_fragment_action".equals(currentAction) || "show_step2_fragment_action".equals(currentAction)) {
            showSmartConfigExitDialog();
        } else {
            getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * The second left icon always routes to the general exit dialog, whatever the current step.
     */
    protected void onCloseClick() {
        showExitDialog();
    }

    /**
     * The message is chosen from currentAction and stays empty for actions not listed. Confirm
     * always posts title_second_close_action with currentAction, then rewinds the back stack for
     * init and Wi-Fi/soft-AP steps; for other actions only the event is posted.
     */
    protected void showExitDialog() {
        String title = "";
        String cancel = getString(R.string.common_cancel);
        String confirm = getString(R.string.common_confirm);
        if ("show_step1_fragment_action".equals(currentAction) || "show_step11_fragment_action".equals(currentAction) ||
                "show_step2_fragment_action".equals(currentAction)) {
            title = getString(R.string.add_device_wifi_config_exit_tips);
        } else if ("show_init_already_fragment_action".equals(currentAction) || "show_step3_fragment_action".equals(currentAction)) {
            title = getString(R.string.init_device_not_add_tips);
        } else if ("show_init_fragment_action".equals(currentAction) || "show_init_wifi_confirm_info_fragment_action".equals(currentAction)
                || "show_init_wifi_config_fragment_action".equals(currentAction) || "show_init_ap_step1_fragment_action".equals(currentAction)
                || "show_init_ap_step2_fragment_action".equals(currentAction)) {
            title = getString(R.string.init_device_not_success_tips);
        } else if ("show_init_cloud_update_fragment_action".equals(currentAction)) {
            title = getString(R.string.init_device_cloud_exit_tips);
        } else if ("device_manager_softap_step2_fragment_flag".equals(currentAction) || "device_manager_softap_step3_fragment_flag".equals(currentAction)
                || "device_manager_softap_step4_fragment_flag".equals(currentAction) || "device_manager_softap_step5_fragment_flag".equals(currentAction)
                || "device_manager_softap_step6_fragment_flag".equals(currentAction) || "device_manager_softap_step7_fragment_flag".equals(currentAction)) {
            title = getString(R.string.softap_exit_tips);
        } else if ("show_init_wifi_start_config_fragment_action".equals(currentAction) || "show_init_wifi_start_config_failed_fragment_action".equals(currentAction)) {
            title = getString(R.string.init_wifi_close_tips);
        }
        // The cancel listener adds no behaviour of its own.
        new CommonAlertDialog.Builder(this).setMessage(title)
                .setNegativeButton(cancel, new CommonAlertDialog.DialogClickListener() {
                    @Override
                    public void onClick(CommonAlertDialog dialog, int which) {
                    }
                }).setPositiveButton(confirm, new CommonAlertDialog.DialogClickListener() {
            @Override
            public void onClick(CommonAlertDialog dialog, int which) {
                Bundle closeBundle = new Bundle();
                closeBundle.putString("title_second_close_action_flag", currentAction);
                new ActionEvent2("title_second_close_action", closeBundle).post();
                if ("show_init_already_fragment_action".equals(currentAction) || "show_init_fragment_action".equals(currentAction) ||
                        "show_init_wifi_config_fragment_action".equals(currentAction) || "show_init_wifi_confirm_info_fragment_action".equals(currentAction) ||
                        "show_init_ap_step1_fragment_action".equals(currentAction) || "show_init_ap_step2_fragment_action".equals(currentAction) ||
                        "show_init_wifi_start_config_fragment_action".equals(currentAction) || "show_init_wifi_start_config_failed_fragment_action".equals(currentAction) ||
                        "show_init_cloud_update_fragment_action".equals(currentAction)) {
                    // Init steps return to whichever selection screen started them: the add-type
                    // screen when AddDeviceHolder marks a selection, else init module selection.
                    // Flag 0 pops down to the named entry but keeps it.
                    if (AddDeviceHolder.getInstance().isSelected()) {
                        getSupportFragmentManager().popBackStack("add_device_type_select_flag", 0);
                    } else {
                        getSupportFragmentManager().popBackStack("init_device_module_select_flag", 0);
                    }

                } else if ("show_step1_fragment_action".equals(currentAction) || "show_step2_fragment_action".equals(currentAction) ||
                        "show_step11_fragment_action".equals(currentAction) || "show_step3_fragment_action".equals(currentAction) ||
                        "device_manager_softap_step2_fragment_flag".equals(currentAction) || "device_manager_softap_step3_fragment_flag".equals(currentAction) ||
                        "device_manager_softap_step4_fragment_flag".equals(currentAction) || "device_manager_softap_step5_fragment_flag".equals(currentAction) ||
                        "device_manager_softap_step6_fragment_flag".equals(currentAction) || "device_manager_softap_step7_fragment_flag".equals(currentAction)) {
                    // Wi-Fi and soft-AP steps return to the add-type screen, which stays on the
                    // stack because the flag is 0.
                    getSupportFragmentManager().popBackStack("add_device_type_select_flag", 0);
                }

            }
        }).show();
    }

    /**
     * Only reached from handleBack for the Wi-Fi start-config and step2 screens, which is where a
     * message is set; on confirm it posts the same go_back_action as handleBack's soft-AP path,
     * leaving the actual navigation to the fragment.
     */
    protected void showSmartConfigExitDialog() {
        String cancel = getString(R.string.common_cancel);
        String confirm = getString(R.string.common_confirm);
        String title = "";
        if ("show_init_wifi_start_config_fragment_action".equals(currentAction) || "show_step2_fragment_action".equals(currentAction)) {
            title = getString(R.string.add_device_smartconfig_step2_exit_tips);
        }
        new CommonAlertDialog.Builder(this).setMessage(title)
                .setNegativeButton(cancel, new CommonAlertDialog.DialogClickListener() {
                    @Override
                    public void onClick(CommonAlertDialog dialog, int which) {
                    }
                }).setPositiveButton(confirm, new CommonAlertDialog.DialogClickListener() {
            @Override
            public void onClick(CommonAlertDialog dialog, int which) {
                if ("show_step2_fragment_action".equals(currentAction) || "show_init_wifi_start_config_fragment_action".equals(currentAction)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("go_back_flag", currentAction);
                    new ActionEvent2("go_back_action", bundle).post();
                }
            }
        }).show();
    }

    /**
     * Dispatches the title bar buttons and the overlay's two dismiss areas; the right image and
     * text handlers do nothing for actions they do not list.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_image:
                handleBack();
                break;
            case R.id.title_right_image:
                handleRightImageClick();
                break;
            case R.id.title_right_text:
                handleRightTextClick();
                break;
            case R.id.title_left_image2:
                onCloseClick();
                break;
            case R.id.menu:
            case R.id.left_content:
                closePopView();
                break;
            default:
                break;
        }
    }

    /**
     * AddDeviceHolder outlives this activity, so its device name and selection flag are cleared to
     * keep them out of the next add-device session.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        AddDeviceHolder.getInstance().setDeviceName("");
        AddDeviceHolder.getInstance().setSelected(false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // An open pop view is closed first; otherwise back navigates the add-device flow
            if (popView != null) {
                closePopView();
            } else {
                handleBack();
            }
            // Back is always consumed, so the default back handling never runs; leaving the
            // activity happens only through handleBack's finish().
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Two actions are handled without touching currentAction: device_manager_3page_action opens a
     * detail fragment in the overlay, chosen by the bundle's device_manager_3page_flag_key, and
     * close_4level_page_action closes the overlay. Every other ActionEvent becomes currentAction
     * and reconfigures the title bar.
     */
    @Override
    public void onMessageEvent(BaseEvent event) {
        super.onMessageEvent(event);
        if (event instanceof ActionEvent) {
            if ("device_manager_3page_action".equals(event.getAction())) {
                Bundle bundle = ((ActionEvent) event).getBundle();
                if (bundle != null) {
                    if ("device_manager_cctv_detail_popup_fragment_flag".equals(bundle.getString("device_manager_3page_flag_key"))) {
                        DeviceCCTVDetailFragment_pad nextFragment = new DeviceCCTVDetailFragment_pad();
                        // The event's own bundle is marked with pageLevel 4 and handed to the
                        // fragment as its arguments.
                        bundle.putInt("pageLevel", 4);
                        nextFragment.setArguments(bundle);
                        showRightFragment(nextFragment, "");
                        return;
                    } else if ("device_manager_door_detail_popup_fragment_flag".equals(bundle.getString("device_manager_3page_flag_key"))) {
                        DeviceDoorDetailFragment_pad nextFragment = new DeviceDoorDetailFragment_pad();
                        bundle.putInt("pageLevel", 4);
                        nextFragment.setArguments(bundle);
                        showRightFragment(nextFragment, "");
                        return;
                    } else if ("device_manager_alarm_detail_popup_fragment_flag".equals(bundle.getString("device_manager_3page_flag_key"))) {
                        DeviceAlarmBoxDetailFragment_pad nextFragment = new DeviceAlarmBoxDetailFragment_pad();
                        bundle.putInt("pageLevel", 4);
                        nextFragment.setArguments(bundle);
                        showRightFragment(nextFragment, "");
                        return;
                    }
                    // A 3page event with an unknown flag returns here, so the title bar and
                    // currentAction stay as they were.
                    return;
                }
            }
            if ("close_4level_page_action".equals(event.getAction())) {
                closePopView();
                return;
            }
            // Stored before the title updates; the click and back handlers read it later.
            currentAction = event.getAction();
            if ("show_add_device_module_select_fragment_action".equals(currentAction) ||
                    "show_init_module_select_fragment_action".equals(currentAction)
                    || "show_step3_fragment_action".equals(currentAction)
                    || "device_manager_softap_step8_alarm_fragment_flag".equals(currentAction)
                    || "device_manager_softap_step8_door_fragment_flag".equals(currentAction)
                    || "show_init_cloud_update_fragment_action".equals(currentAction)
                    || "show_init_already_fragment_action".equals(currentAction)
                    || "show_init_fragment_action".equals(currentAction)
                    || "device_manager_softap_step7_fragment_flag".equals(currentAction)
                    || "show_init_wifi_start_config_failed_fragment_action".equals(currentAction)) {
                setLeftTitleMode("add_device_title_left_mode_close");
            } else {
                setLeftTitleMode("add_device_title_left_mode_back");
            }
            if ("show_step1_fragment_action".equals(currentAction) || "show_step11_fragment_action".equals(currentAction)
                    || "show_step2_fragment_action".equals(currentAction) || "show_init_cloud_success_fragment_action".equals(currentAction)
                    || "show_init_cloud_success_fragment_action".equals(currentAction) || "show_init_wifi_confirm_info_fragment_action".equals(currentAction)
                    || "show_init_wifi_start_config_fragment_action".equals(currentAction) || "show_init_wifi_config_fragment_action".equals(currentAction)
                    || "show_init_ap_step1_fragment_action".equals(currentAction) || "show_init_ap_step2_fragment_action".equals(currentAction)
                    || "device_manager_softap_step2_fragment_flag".equals(currentAction) || "device_manager_softap_step3_fragment_flag".equals(currentAction)
                    || "device_manager_softap_step4_fragment_flag".equals(currentAction) || "device_manager_softap_step5_fragment_flag".equals(currentAction)
                    || "device_manager_softap_step6_fragment_flag".equals(currentAction)) {
                setLeftSecondaryMode("add_device_title_left2_mode_close");
            } else {
                setLeftSecondaryMode("add_device_title_left2_mode_none");
            }
            String internationalConfig = RegionHelper.getCountryCode(this);
            // True when RegionHelper reports "US" or "CA", or CommonUtility.isPadLite() holds; it
            // only decides whether the add-type screen shows the right image. Example: country
            // code "US" on show_add_device_type_fragment_action shows the image, and tapping it
            // opens DDNSManagerFragment_pad.
            boolean isProductModelOrHongKong = "US".equals(internationalConfig) || "CA".equals(internationalConfig) || CommonUtility.isPadLite();
            if ("show_add_device_module_select_fragment_action".equals(currentAction)) {
                // Image mode reads the drawable id from the event's bundle under
                // add_device_title_right_img_intent.
                setRightTitleMode("add_device_title_right_mode_img", ((ActionEvent) event).getBundle());
            } else if ("show_smart_config_edit_fragment_action".equals(currentAction) || "show_step1_fragment_action".equals(currentAction) ||
                    "show_step2_fragment_action".equals(currentAction) || "show_step11_fragment_action".equals(currentAction)
                    || "show_init_edit_fragment_action".equals(currentAction) || "show_init_fragment_action".equals(currentAction) ||
                    "device_manager_softap_step1_fragment_flag".equals(currentAction) || "device_manager_softap_step2_fragment_flag".equals(currentAction) ||
                    "device_manager_softap_step3_fragment_flag".equals(currentAction) || "device_manager_softap_step6_fragment_flag".equals(currentAction)
                    || "show_init_wifi_config_fragment_action".equals(currentAction) || "show_init_ap_step1_fragment_action".equals(currentAction) ||
                    "show_init_ap_step2_fragment_action".equals(currentAction) || "show_init_wifi_confirm_info_fragment_action".equals(currentAction)) {
                // The actions listed here that show right text are the ones handleRightTextClick
                // turns into go_next_action, plus show_init_fragment_action, which becomes
                // go_confirm_action.
                setRightTitleMode("add_device_title_right_mode_text", ((ActionEvent) event).getBundle());
            } else if ("show_add_device_type_fragment_action".equals(currentAction) && isProductModelOrHongKong) {
                setRightTitleMode("add_device_title_right_mode_img", ((ActionEvent) event).getBundle());
            } else {
                setRightTitleMode("add_device_title_right_mode_none", ((ActionEvent) event).getBundle());
            }
            if ("show_add_device_type_fragment_action".equals(currentAction) || "show_add_device_online_list_fragment_action".equals(currentAction)
                    || "show_smart_config_capture_fragment_action".equals(currentAction) || "show_smart_config_edit_fragment_action".equals(currentAction)
                    || "show_step1_fragment_action".equals(currentAction) || "show_step2_fragment_action".equals(currentAction)
                    || "show_step11_fragment_action".equals(currentAction) || "show_step3_fragment_action".equals(currentAction)
                    || "show_init_edit_fragment_action".equals(currentAction) || "show_init_fragment_action".equals(currentAction)
                    || "show_init_cloud_update_fragment_action".equals(currentAction) || "show_init_cloud_success_fragment_action".equals(currentAction)
                    || "device_manager_softap_step1_fragment_flag".equals(currentAction) || "device_manager_softap_step2_fragment_flag".equals(currentAction)
                    || "device_manager_softap_step3_fragment_flag".equals(currentAction) || "device_manager_softap_step4_fragment_flag".equals(currentAction)
                    || "device_manager_softap_step5_fragment_flag".equals(currentAction) || "device_manager_softap_step6_fragment_flag".equals(currentAction)
                    || "device_manager_softap_step7_fragment_flag".equals(currentAction) || "device_manager_softap_step8_alarm_fragment_flag".equals(currentAction)
                    || "device_manager_softap_step8_door_fragment_flag".equals(currentAction) || "show_init_wifi_config_fragment_action".equals(currentAction)
                    || "show_init_ap_step1_fragment_action".equals(currentAction) || "show_init_ap_step2_fragment_action".equals(currentAction)
                    || "show_init_module_select_fragment_action".equals(currentAction) || "show_add_device_module_select_fragment_action".equals(currentAction)
                    || "show_init_already_fragment_action".equals(currentAction) || "show_init_wifi_confirm_info_fragment_action".equals(currentAction)
                    || "show_init_wifi_start_config_fragment_action".equals(currentAction) || "show_init_type_select_fragment_action".equals(currentAction)
                    || "show_init_wifi_start_config_failed_fragment_action".equals(currentAction)) {
                // The event's bundle is read without a null check, so every listed action must
                // post a bundle, with the title under add_device_title_intent.
                setTitleCenter(((ActionEvent) event).getBundle().getString("add_device_title_intent"));
            } else {
                setTitleCenter("");
            }

            // Placed after the first left-mode choice so it overrides it: when the flow was
            // entered directly for alarm, cctv or door, the add-type screen is the first screen
            // and shows close, matching handleBack, which finishes there.
            if (("alarm".equals(AddDeviceHolder.getInstance().getDeviceName()) || "cctv".equals(AddDeviceHolder.getInstance().getDeviceName())
                    || "door".equals(AddDeviceHolder.getInstance().getDeviceName())) && "show_add_device_type_fragment_action".equals(currentAction)) {
                setLeftTitleMode("add_device_title_left_mode_close");
            }
        }
    }

    /**
     * Module selection forwards the tap to its fragment as go_title_right_click_action; the
     * add-type screen opens the DDNS manager in the overlay; other actions ignore the tap.
     */
    protected void handleRightImageClick() {
        if ("show_add_device_module_select_fragment_action".equals(currentAction)) {
            Bundle bundle = new Bundle();
            bundle.putString("go_title_right_click_action_flag", currentAction);
            new ActionEvent2("go_title_right_click_action", bundle).post();
        } else if ("show_add_device_type_fragment_action".equals(currentAction)) {
            DDNSManagerFragment_pad nextFragment = new DDNSManagerFragment_pad();
            Bundle bundle = new Bundle();
            SharedPreferences sp = getSharedPreferences("dss_config", MODE_PRIVATE);
            boolean DDNSAutoLogin = sp.getBoolean("ddnsAutoLogin", false);
            boolean DDNSLogined = sp.getBoolean("ddnsLogined", true);
            // The two keys default differently, so with neither stored ddnsLogined is true and
            // accountManger is set; it stays unset only when ddnsAutoLogin is false and
            // ddnsLogined is stored as false.
            if (DDNSAutoLogin || DDNSLogined) {
                bundle.putBoolean("accountManger", true);
            }
            bundle.putInt("pageLevel", 4);
            nextFragment.setArguments(bundle);
            showRightFragment(nextFragment, "");

        }
    }

    /**
     * Each action that setRightTitleMode shows text for maps to exactly one event:
     * show_init_fragment_action posts go_confirm_action, the rest post go_next_action, each
     * carrying currentAction so the fragment knows which step was confirmed.
     */
    protected void handleRightTextClick() {
        if ("show_smart_config_edit_fragment_action".equals(currentAction) || "show_step1_fragment_action".equals(currentAction) ||
                "show_step2_fragment_action".equals(currentAction) || "show_step11_fragment_action".equals(currentAction)
                || "show_init_edit_fragment_action".equals(currentAction) || "device_manager_softap_step1_fragment_flag".equals(currentAction)
                || "device_manager_softap_step2_fragment_flag".equals(currentAction) || "device_manager_softap_step3_fragment_flag".equals(currentAction)
                || "device_manager_softap_step6_fragment_flag".equals(currentAction) || "show_init_wifi_config_fragment_action".equals(currentAction)
                || "show_init_ap_step1_fragment_action".equals(currentAction) || "show_init_ap_step2_fragment_action".equals(currentAction) ||
                "show_init_wifi_confirm_info_fragment_action".equals(currentAction)) {
            Bundle bundle = new Bundle();
            bundle.putString("go_next_fragment_flag", currentAction);
            new ActionEvent2("go_next_action", bundle).post();
        } else if ("show_init_fragment_action".equals(currentAction)) {
            Bundle bundle = new Bundle();
            bundle.putString("go_confirm_fragment_flag", currentAction);
            new ActionEvent2("go_confirm_action", bundle).post();
        }
    }

    /**
     * Clearing popView makes the next showRightFragment inflate a new overlay and sends the back
     * key to handleBack again; calling it with no overlay attached does nothing.
     */
    public void closePopView() {
        if (popView != null) {
            rootLayout = (FrameLayout) getWindow().getDecorView();
            rootLayout.removeView(popView);
            popView = null;
        }
    }
}
