/*
 * Hosts the user bind, change and export verification flow in a single fragment container. The
 * static launchers pack the verification flag, and optionally a UserVerificationParameter, into
 * the intent extras. onCreate then decodes the flag's mode and adds either the step-one or the
 * step-two fragment, passing all extras on as its arguments. Back presses pop fragment
 * transactions and finish the activity once only the first step remains.
 */
package com.mm.android.usermodule.bind;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.mm.android.mobilecommon.base.BaseFragmentActivity;
import com.mm.android.mobilecommon.entity.user.UserVerificationParameter;
import com.mm.android.mobilecommon.utils.KeyboardUtils;
import com.mm.android.usermodule.R;
import com.mm.android.usermodule.helper.ModeDecoder;

public class UserChangeActivity extends BaseFragmentActivity {

    /**
     * The flag is stored under USER_VERIFICATION_TYPE, the key that addInitialFragment and the
     * step fragment read back.
     */
    public static void start(Activity activity, int verificationFlag) {
        Intent intent = new Intent(activity, UserChangeActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("USER_VERIFICATION_TYPE", verificationFlag);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    public static void startForResult(Activity activity, int verificationFlag, int requestCode) {
        Intent intent = new Intent(activity, UserChangeActivity.class);
        intent.putExtra("USER_VERIFICATION_TYPE", verificationFlag);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startForResultWithParameter(Activity activity, int verificationFlag, UserVerificationParameter parameter, int requestCode) {
        Intent intent = new Intent(activity, UserChangeActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("USER_VERIFICATION_TYPE", verificationFlag);
        bundle.putSerializable("USER_VERIFICATION_PARAMETER", parameter);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onBackPressed() {
        // The initial fragment is itself on the back stack, so a count of 1 means only the first
        // step is showing. Popping it would leave an empty container, so the activity finishes
        // instead.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            getSupportFragmentManager().popBackStack();
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.user_module_user_verification_activity);

        // On recreation the fragment manager restores the existing fragments, so adding again
        // would stack a duplicate.
        if (savedInstanceState == null) {
            addInitialFragment();
        }
    }

    @Override
    protected void onDestroy() {
        KeyboardUtils.hideSoftKeyboard(this);
        super.onDestroy();
    }

    private Fragment createStepFragment(int verificationFlag) {
        Fragment fragment;
        // Modes 2, 3 and 7, and any unlisted mode, open the account-entry step. Modes 4, 6 and 8
        // go straight to the step-two fragment.
        switch (verificationFlag) {
            case 2:
            case 3:
            case 7:
                fragment = UserChangeStep1Fragment.newInstance();
                break;
            case 4:
            case 6:
            case 8:
                fragment = new com.mm.android.usermodule.UserChangeStep2Fragment_pad();
                break;
            default:
                fragment = UserChangeStep1Fragment.newInstance();
                break;
        }
        return fragment;
    }

    private void addInitialFragment() {
        int action = getIntent().getExtras().getInt("USER_VERIFICATION_TYPE", 0);

        int fragmentType = ModeDecoder.getMode(action);
        Fragment fragment = createStepFragment(fragmentType);
        if (fragment == null) {
            finish();
            return;
        }

        // The whole extras bundle becomes the fragment's arguments, so the fragment sees the raw
        // flag and any parameter under the same keys.
        fragment.setArguments(getIntent().getExtras());
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.comment, fragment);
        ft.addToBackStack(null);
        ft.commitAllowingStateLoss();
    }
}
