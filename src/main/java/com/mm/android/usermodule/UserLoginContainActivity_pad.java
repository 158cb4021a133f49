/*
 * Hosts the pad login steps in a fixed-size window with no title bar. initData places the first
 * step, passes it the directGoLogin extra and sizes the window. Later steps are swapped into the
 * same container through showFragment. Back pops steps until only the first is left, then closes
 * the window.
 */
package com.mm.android.usermodule;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;
import android.view.WindowManager;

import com.mm.android.mobilecommon.mvp.BaseMvpFragmentActivity;

public class UserLoginContainActivity_pad extends BaseMvpFragmentActivity{
    /**
     * Converts dp to pixels, adding 0.5 before truncating to round; for example 416 dp at density
     * 1.5 gives 624.5, which becomes 624.
     */
    public int dp2px(float ss) {
        return (int) (ss * this.getResources().getDisplayMetrics()
                .density + 0.5f);
    }

    @Override
    protected void initData() {

        boolean directGoLogin = getIntent().getBooleanExtra("directGoLogin", false);
        Bundle args = new Bundle();
        args.putBoolean("directGoLogin",directGoLogin);
        Fragment fragment = new UserLoginStep1Fragment_pad();
        fragment.setArguments(args);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager
                .beginTransaction();
        fragmentTransaction.replace(R.id.userlogincontain_layout,fragment);
        // The first step is also on the back stack, so that its steps can pop back to it by name;
        // onBackPressed closes the window instead of popping it.
        fragmentTransaction.addToBackStack("userLoginStep1Fragment_pad");
        fragmentTransaction.commitAllowingStateLoss();

        // The window is 450 dp high and 416 dp wide, and a touch outside it does not close it.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.height= dp2px(450);
        params.width= dp2px(416);
        getWindow().setAttributes(params);
        setFinishOnTouchOutside(false);
    }

    @Override
    public void onBackPressed() {
        // More than one entry means a later step sits above the first, so pop it; with only the
        // first left, finish instead of emptying the container.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            getSupportFragmentManager().popBackStack();
        } else {
            finish();
        }
    }

    protected void showFragment(Fragment fragment){
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.userlogincontain_layout, fragment);
        // Each step replaces the current one and adds an unnamed back-stack entry, so back returns
        // to the previous step.
        ft.addToBackStack(null);
        ft.commitAllowingStateLoss();
    }

    @Override
    protected void bindEvent() {

    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initLayout() {
        // The no-title feature has to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.user_module_userloginscontain_pad);
    }
}
