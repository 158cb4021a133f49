package com.mm.android.pad.personcenter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mm.android.direct.commonmodule.event.AboutEvent;
import com.mm.android.direct.commonmodule.event.ActionRouter2;
import com.mm.android.direct.commonmodule.event.HelpUiEvent;
import com.mm.android.direct.commonmodule.event.SettingEvent;
import com.mm.android.direct.commonmodule.utility.CommonUtility;
import com.mm.android.direct.commonmodule.utility.RegionHelper;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.mobilecommon.mvp.BaseMvpFragment;
import com.mm.android.service.AppSession;

/**
 * The settings page (left pane): the cloud account (not where the app runs without the cloud: US,
 * CA, the lite edition), the settings menu, help and about. Each row opens its page in the right
 * pane, which starts empty.
 */
public class UniSettingFragment_pad extends BaseMvpFragment implements View.OnClickListener {
    private View accountRow;
    private TextView accountName;
    private boolean rightPaneOpened;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.uni_setting_pad, container, false);
    }

    @Override
    protected void initView(View view) {
        ((TextView) view.findViewById(R.id.title_center)).setText(R.string.set_person_center);
        view.findViewById(R.id.title_left_image).setVisibility(View.GONE);
        view.findViewById(R.id.title_right_image).setVisibility(View.GONE);
        accountRow = view.findViewById(R.id.set_account_row);
        accountName = (TextView) view.findViewById(R.id.set_account_name);
        accountRow.setOnClickListener(this);
        view.findViewById(R.id.set_setting_row).setOnClickListener(this);
        view.findViewById(R.id.set_help_row).setOnClickListener(this);
        view.findViewById(R.id.set_about_row).setOnClickListener(this);
    }

    /** The right pane is emptied when the page first opens, not when it comes back. */
    @Override
    protected void initData() {
        if (!rightPaneOpened) {
            rightPaneOpened = true;
            openRightPage("person_center_empty_flag");
        }
    }

    /** The account row follows the sign-in, which may change while the login screen is open. */
    @Override
    public void onResume() {
        super.onResume();
        String country = RegionHelper.getCountryCode(getActivity());
        boolean cloud = !("US".equals(country) || "CA".equals(country) || CommonUtility.isPadLite());
        accountRow.setVisibility(cloud ? View.VISIBLE : View.GONE);
        if (AppSession.getAccountService().isLogin()) {
            accountName.setText(AppSession.getAccountService().getUsername(3));
        } else {
            accountName.setText(R.string.set_account_login);
        }
    }

    private void openRightPage(String flag) {
        Bundle bundle = new Bundle();
        bundle.putString("device_manager_3page_flag_key", flag);
        new ActionRouter2("device_manager_3page_action", bundle).post();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.set_account_row) {
            openRightPage(AppSession.getAccountService().isLogin() ? "person_center_account_manager_flag" : "person_center_login_empty_flag");
        } else if (id == R.id.set_setting_row) {
            new SettingEvent("display_child_setting_ui").post();
        } else if (id == R.id.set_help_row) {
            new HelpUiEvent("display_help_ui").post();
        } else if (id == R.id.set_about_row) {
            new AboutEvent("diaplay_about_ui").post();
        }
    }
}
