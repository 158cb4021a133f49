/*
 * Titles the signed-out page and wires its single button to the pad login screen; it has no
 * presenter and loads no data.
 */
package com.mm.android.pad.personcenter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.mobilecommon.mvp.BaseMvpFragment;

/** The account row of the settings page while signed out: what the account gives and the way to log in. */
public class LoginEmptyFragment_pad extends BaseMvpFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.login_empty_pad, container, false);
    }

    @Override
    protected void initView(View view) {
        ((TextView) view.findViewById(R.id.title_center)).setText(R.string.set_account_login);
        view.findViewById(R.id.set_login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ARouter looks up this path and starts the activity it names from the hosting
                // activity; nothing here waits for a result.
                ARouter.getInstance().build("/UserModule/activity/UserLoginContainActivity_pad").navigation(getActivity());
            }
        });
    }
}
