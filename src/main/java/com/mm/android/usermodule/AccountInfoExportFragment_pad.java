/*
 * Shows the signed-in account's country, masked account name and a numbered list of its devices,
 * with a button that starts an email-verified account-info export through the app router. All
 * values are read once in initView from the account, app and device services. Leaving pops the
 * back stack of the hosting fragment manager. The left title button, a CommonTitle click with id
 * 0, or an event whose action is "accountInfoExport" in any letter case all lead there.
 */
package com.mm.android.usermodule;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.mm.android.mobilecommon.base.adapter.CommonAdapter;
import com.mm.android.mobilecommon.entity.DeviceInfo;
import com.mm.android.mobilecommon.entity.user.UserInfo;
import com.mm.android.mobilecommon.eventbus.event.BaseEvent;
import com.mm.android.mobilecommon.mvp.BaseMvpFragment;
import com.mm.android.mobilecommon.utils.CountryUtils;
import com.mm.android.mobilecommon.utils.StringUtils;
import com.mm.android.mobilecommon.viewholder.CommonViewHolder;
import com.mm.android.mobilecommon.widget.CommonTitle;
import com.mm.android.service.AppSession;
import com.mm.android.usermodule.helper.ModeDecoder;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AccountInfoExportFragment_pad extends BaseMvpFragment implements View.OnClickListener,CommonTitle.OnTitleClickListener {
    private TextView countryText;
    private TextView accountText;
    private ListView deviceListView;
    private Button exportButton;
    private UserInfo userInfo;
    private List<String> deviceNames;
    private List<DeviceInfo> devices;
    private CommonAdapter<String> deviceAdapter;
    @Override
    protected void initView(View contentView) {
        initTitleBar(contentView);
        deviceListView = (ListView) contentView.findViewById(R.id.account_info_device_list_lv);
        countryText = (TextView) contentView.findViewById(R.id.account_info_country_tv);
        accountText = (TextView) contentView.findViewById(R.id.account_info_account_tv);
        exportButton = (Button) contentView.findViewById(R.id.user_account_apply_export);
        exportButton.setOnClickListener(this);
        // Cached for the masked account text; the country lookup below reads user info from the
        // service again.
        userInfo = AppSession.getAccountService().getUserInfo();
        // Shown when the app has no country code.
        String countryName = "--";
        // The presence check uses the app service's country code, but the name shown comes from
        // the user info's country code. CountryUtils is initialised first so the lookup has its
        // data.
        if(!TextUtils.isEmpty(AppSession.getAppService().getCountryCode((Context) getActivity()))){
            CountryUtils.init(getActivity());
            countryName = CountryUtils.getCountryName(AppSession.getAccountService().getUserInfo().getCountryCode());
        }
        countryText.setText(countryName);
        accountText.setText(StringUtils.maskAccount(userInfo.getAccount()));
        loadDeviceList();
    }

    private void initTitleBar(View contentView) {
        contentView.findViewById(R.id.title_left).setOnClickListener(this);
        TextView title = (TextView) contentView.findViewById(R.id.title_center);
        title.setText(R.string.user_account_info_export);
    }

    /**
     * Builds the adapter's backing list from device names in the order the service returns them.
     * An empty device list gets one placeholder entry holding the none string, so the list is
     * never blank.
     */
    private void loadDeviceList() {
        deviceNames = new ArrayList<>();
        devices = AppSession.getDeviceService().getAllDevices(false, false);
        for (final DeviceInfo device : devices) {
            deviceNames.add(device.getName());
        }

        if (deviceNames.size() == 0) {
            deviceNames.add(getString(R.string.user_account_common_none));
        }
        deviceAdapter = new CommonAdapter<String>(R.layout.user_module_common_list_item,
                deviceNames, getActivity()) {
            @Override
            public void convert(CommonViewHolder holder, String item, int position, ViewGroup parent) {
                TextView deviceNameTv = (TextView) holder.getView(R.id.list_item);
                // The placeholder is recognised by comparing the text to the none string and is
                // shown without a number. Other rows get 1-based numbers, so devices Cam and Door
                // show as "1. Cam" and "2. Door".
                if (getString(R.string.user_account_common_none).equals(item)) {
                    deviceNameTv.setText(getString(R.string.user_account_common_none));
                } else {
                    deviceNameTv.setText(String.valueOf(position + 1) + ". " + item);
                }
            }
        };
        deviceListView.setAdapter(deviceAdapter);
    }
    protected void goBack() {
        // Pops whichever fragment manager holds this page, returning to its previous entry.
        getFragmentManager().popBackStack();
    }
    @Override
    protected void initPresenter() {

    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.user_account_apply_export) {
            // Mode combines the email channel with a reason code that this page does not
            // interpret; it is sent as USER_VERIFICATION_TYPE.
            int reason = ModeDecoder.getMode(ModeDecoder.CHANNEL_EMAIL, 7);
            Bundle bundle = new Bundle();
            bundle.putInt("USER_VERIFICATION_TYPE", reason);
            // The page flag is passed as a key/value pair for the routed account page to read.
            bundle.putString("account_3page_flag_key", "account_user_change_step1_flag_key");
            AppSession.getRouter().goAccountPage(bundle);
        }
        // This is checked without else, but the two ids differ, so at most one branch runs for a
        // click.
        if (id == R.id.title_left) {
            goBack();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.user_module_account_info_export_pad, container, false);
    }

    @Override
    public void onCommonTitleClick(int id) {
        switch (id) {
            case 0:
                goBack();
                break;
            default:
                break;
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BaseEvent event) {
        // The base class handling runs first and this page only adds back navigation. Null events
        // or null actions are ignored.
        super.onMessageEvent(event);
        if (event != null && event.getAction() != null) {
            if ("accountInfoExport".equalsIgnoreCase(event.getAction())) {
                goBack();
            }
        }
    }
}
