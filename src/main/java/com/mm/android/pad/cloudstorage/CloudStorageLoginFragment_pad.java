package com.mm.android.pad.cloudstorage;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.mm.android.direct.commonmodule.event.CloudStorageEvent;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.mobilecommon.mvp.BaseMvpFragment;
import com.mm.android.service.AppSession;

/**
 * The menu's cloud storage entry. With a signed-in account it hands over to the channel grid
 * (the main activity shows CloudStorageFragment_pad in its place); without one it asks the user
 * to sign in and opens the login page, and hands over once the user comes back signed in.
 */
public class CloudStorageLoginFragment_pad<T> extends BaseMvpFragment<T> {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.cloud_storage_login_fragment_pad, container, false);
    }

    @Override
    protected void initView(View view) {
        ((TextView) view.findViewById(R.id.title_center)).setText(R.string.cloud_storage_title);
        view.findViewById(R.id.cloud_storage_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ARouter.getInstance().build("/UserModule/activity/UserLoginContainActivity_pad").navigation(getActivity());
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (AppSession.getAccountService().isLogin()) {
            Bundle bundle = new Bundle();
            bundle.putString("cloud_storage_2page_flag_key", "cloud_storage_storage_list_fragment_flag");
            new CloudStorageEvent("cloud_storage_2page_action", bundle).post();
        }
    }
}
