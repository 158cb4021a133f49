/*
 * Shows the Wi-Fi networks that a device in soft-AP mode reported, read as a
 * NET_OUT_WLAN_ACCESSPOINT from the 'ssids' argument, and lets the user pick one for the device to
 * join. A network whose auth mode and encryption are both 0 is sent straight to the device through
 * SoftApWifiTask with an empty password, and onResult moves on to step 7 when the result is 1. Any
 * other network is stored under 'ssidInfo' in the same arguments bundle, which then goes to step 6
 * so the user can enter a password. A go-back event tagged with this step's flag logs out and
 * unwinds to the step 3 back-stack entry.
 */
package com.mm.android.pad.devicemanager.adddeivce.softap.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_OUT_WLAN_ACCESSPOINT;
import com.mm.android.direct.commonmodule.event.ActionEvent;
import com.mm.android.direct.commonmodule.event.ActionEvent2;
import com.mm.android.direct.commonmodule.utility.CommonUtility;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.mobilecommon.eventbus.event.BaseEvent;
import com.mm.android.mobilecommon.mvp.BaseMvpFragment;
import com.mm.android.pad.devicemanager.common.navigation.FragmentNavigator;
import com.mm.buss.commonmodule.task.SoftApWifiTask;

import java.io.UnsupportedEncodingException;

public class SoftAPStep5ShowWifiListFragment_pad extends BaseMvpFragment implements View.OnClickListener, AdapterView.OnItemClickListener, SoftApWifiTask.Callback {

    /**
     * Session handle read from the 'loginHandle' argument; logout() makes no SDK call when it is
     * -1.
     */
    private Long loginHandle;

    private ListView wifiListView;

    private View emptyView;

    /**
     * The fragment's own arguments bundle, kept so onItemClick can add 'ssidInfo' to it and pass
     * that same bundle on to the next step.
     */
    private Bundle args;

    private WifiListAdapter adapter;

    /**
     * Scan result shared with WifiListAdapter: nCount sets the row count and stuInfo[position]
     * holds each row's network.
     */
    private NET_OUT_WLAN_ACCESSPOINT accessPoints;

    public static Fragment newInstance() {
        return new SoftAPStep5ShowWifiListFragment_pad();
    }

    @Override
    protected void initData() {
        // Bundle.getLong yields 0 when the key is absent, so a missing entry becomes 0 here rather
        // than -1.
        loginHandle = getArguments().getLong("loginHandle");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.device_soft_ap_step5_show_wifi_list_pad, container, false);
        return contentView;
    }

    @Override
    protected void initView(View contentView) {
        args = getArguments();
        Bundle bundle = new Bundle();
        String addDeviceTitle = getString(R.string.add_devices_wifi);
        bundle.putString("add_device_title_intent", addDeviceTitle);
        // Posts this step's flag with the title text under 'add_device_title_intent';
        // onMessageEvent matches the same flag string in go-back events.
        ActionEvent actionEvent = new ActionEvent("device_manager_softap_step5_fragment_flag", bundle);
        actionEvent.post();

        wifiListView = (ListView) contentView.findViewById(R.id.deivce_soft_ap_step5_show_wifi_list_list);
        emptyView = contentView.findViewById(R.id.device_soft_ap_step5_show_wifi_list_none);
        TextView textView = (TextView) contentView.findViewById(R.id.device_soft_ap_step5_show_wifi_list_none_text);
        textView.setOnClickListener(this);
        updateWifiList();
    }

    private void updateWifiList() {
        // Re-read from the arguments on each call. If the entry is null, neither branch runs and
        // both views keep the visibility set in the layout.
        accessPoints = (NET_OUT_WLAN_ACCESSPOINT) args.getSerializable("ssids");
        if (accessPoints != null && accessPoints.nCount > 0) {
            wifiListView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            // The adapter needs a Context, so with no attached activity the list is shown without
            // an adapter or click listener.
            if (getActivity() != null) {
                adapter = new WifiListAdapter(getActivity());
                wifiListView.setAdapter(adapter);
                wifiListView.setOnItemClickListener(this);
            }
        }
        if (accessPoints != null && accessPoints.nCount == 0) {
            wifiListView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initPresenter() {
    }

    @Override
    public void onClick(View v) {
        if (!CommonUtility.isRapidTap()) {
            int id = v.getId();
            switch (id) {
                case R.id.device_soft_ap_step5_show_wifi_list_none_text:   //点击没有wifi跳转重新搜索
                    getFragmentManager().popBackStack();
                    break;
                case R.id.title_left_image:
                    Bundle args = getArguments();
                    long loginHandle = args.getLong("loginHandle");
                    if (loginHandle != -1) {
                        INetSDK.Logout(loginHandle);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Both fields must be 0 to skip the password step. Example: nAuthMode 0 and nEncrAlgr 0
        // runs the task with password ""; nAuthMode 0 with nEncrAlgr 4 goes to step 6.
        if (args != null) {
            if (accessPoints.stuInfo[position].nAuthMode == 0
                    && accessPoints.stuInfo[position].nEncrAlgr == 0) {

                // The dialog stays up until onResult hides it.
                showProgressDialog(R.string.common_msg_wait, false);

                String deviceIp = args.getString("deviceIP");
                String deviceUserName = args.getString("userName");
                String devicePassword = args.getString("password");

                new SoftApWifiTask(this, deviceIp, deviceUserName, devicePassword, accessPoints.stuInfo[position], "").execute();
            } else {
                // Writes into the shared arguments bundle, so step 6 finds the chosen network
                // under 'ssidInfo'.
                args.putSerializable("ssidInfo", accessPoints.stuInfo[position]);
                FragmentNavigator.showSoftAPStep6EditSSID(SoftAPStep5ShowWifiListFragment_pad.this, args);
            }
        }
    }

    @Override
    public void onResult(int result) {
        hideProgressDialog();
        // Only 1 counts as success. Any other value shows the failure toast and leaves the user on
        // the list to pick again.
        if (result == 1) {
            showToast(R.string.emap_save_success, 20000);
            FragmentNavigator.showSoftAPStep7ConfirmNet(SoftAPStep5ShowWifiListFragment_pad.this, args);
        } else {
            showToast(R.string.emap_save_failed, 0);
        }
    }

    /**
     * Reads the outer accessPoints field directly, so it is attached only after that field is set.
     * getItem returns null, and onItemClick indexes stuInfo by position itself.
     */
    private class WifiListAdapter extends BaseAdapter {

        private Context context;

        public WifiListAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return accessPoints.nCount;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated and its child views cached in the tag only when no recycled
            // view is passed in.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.device_soft_ap_step5_show_wifi_list_item_pad, null);
                holder.lockIcon = (ImageView) convertView.findViewById(R.id.device_soft_ap_step5_show_wifi_list_lock);
                holder.ssidText = (TextView) convertView.findViewById(R.id.device_soft_ap_step5_show_wifi_list_text);
                holder.divider = convertView.findViewById(R.id.device_soft_ap_step5_show_wifi_list_line);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The first row hides its divider and every later row shows it. This is set on every
            // call because recycled rows keep their previous state.
            if (position == 0) {
                holder.divider.setVisibility(View.GONE);
            } else {
                holder.divider.setVisibility(View.VISIBLE);
            }
            // INVISIBLE rather than GONE keeps the icon's space, so SSID text lines up on open and
            // secured rows alike.
            if (accessPoints.stuInfo[position].nAuthMode == 0 && accessPoints.stuInfo[position].nEncrAlgr == 0) {
                holder.lockIcon.setVisibility(View.INVISIBLE);
            } else {
                holder.lockIcon.setVisibility(View.VISIBLE);
            }
            try {
                // szSSID is a byte array. Every Java platform supports UTF-8, so this decode does
                // not reach the catch block.
                holder.ssidText.setText(new String(accessPoints.stuInfo[position].szSSID, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return convertView;
        }

        class ViewHolder {
            TextView ssidText;

            ImageView lockIcon;

            View divider;
        }
    }

    @Override
    public void onMessageEvent(BaseEvent event) {
        super.onMessageEvent(event);
        // Acts only on go-back events whose 'go_back_flag' equals the flag posted in initView.
        // Events for other steps pass through.
        if (event instanceof ActionEvent2 && "go_back_action".equals(event.getAction())) {
            Bundle args = ((ActionEvent2) event).getBundle();
            String fragmentFlag = args.getString("go_back_flag");
            if ("device_manager_softap_step5_fragment_flag".equals(fragmentFlag)) {
                logout();
                // With flags 0, entries are popped down to the one named 'soft_ap_step3_flag', and
                // that entry itself stays on top.
                getFragmentManager().popBackStack("soft_ap_step3_flag", 0);
            }
        }
    }

    /**
     * 登出
     */
    protected void logout() {
        if (loginHandle != -1) {
            INetSDK.Logout(loginHandle);
        }
    }
}
