/*
 * Shows the first login choice (log in, register or close) and can skip straight to the login form
 * when its arguments ask for it. Both next steps are passed to the host's showFragment through a
 * cast, so the host must be UserLoginContainActivity_pad.
 */
package com.mm.android.usermodule;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mm.android.service.AppSession;
import com.mm.android.mobilecommon.mvp.BaseMvpFragment;

public class UserLoginStep1Fragment_pad extends BaseMvpFragment implements View.OnClickListener{
    /**
     * Read once from the arguments in initData; true makes the fragment open the login form at
     * once.
     */
    private boolean directGoLogin;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.user_module_userloginstep1_pad, container, false);
    }

    @Override
    protected void initView(View view) {

        view.findViewById(R.id.userloginstep1_login).setOnClickListener(this);

        view.findViewById(R.id.userloginstep1_register).setOnClickListener(this);
        view.findViewById(R.id.title_left).setOnClickListener(this);
        ((TextView)view.findViewById(R.id.title_center)).setText(R.string.user_pwd_login_login);
    }

    @Override
    protected void initData() {
        directGoLogin = getArguments().getBoolean("directGoLogin", false);
        // Clearing the arguments means a later read of the flag on this instance gets false, so it
        // does not jump to the login form again.
        getArguments().clear();
        if (directGoLogin) {
            goToLogin();
        }
    }

    protected void goToLogin() {
        Bundle args = new Bundle();
        // The login step gets "from" set to 0.
        args.putInt("from",0);
        UserLoginStep2LoginFragment_Pad fragment = new UserLoginStep2LoginFragment_Pad();
        fragment.setArguments(args);
        ((UserLoginContainActivity_pad)getActivity()).showFragment(fragment);
    }

    @Override
    protected void onRetryEmpty() {

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id== R.id.userloginstep1_login) {
            goToLogin();
        } else if (id== R.id.userloginstep1_register) {
            // Registration starts with the app service's country code and USER_VERIFICATION_TYPE
            // 0.
            Fragment fragment = UserLoginStep2RegisterUserVerificationStep1Fragment_pad.newInstance();
            Bundle args = new Bundle();
            args.putString("USER_VERIFICATION_PARAMETER_COUNTRYS", AppSession.getAppService().getCountryCode((Context) getActivity()));
            args.putInt("USER_VERIFICATION_TYPE", 0);
            fragment.setArguments(args);
            ((UserLoginContainActivity_pad)getActivity()).showFragment(fragment);

        }else if ( id== R.id.title_left) {
            // The title's back button closes the whole host activity, not just this step.
            getActivity().finish();
        }
    }
}
