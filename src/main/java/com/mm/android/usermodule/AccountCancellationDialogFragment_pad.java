/*
 * Hosts the pad account-cancellation flow as a fixed-size, non-cancelable dialog whose pages are
 * child fragments swapped into one frame. The pages never call the dialog directly. Instead they
 * post EventBus events, and the dialog, registered from create to destroy, maps each event action
 * to a page change or to dismissal. Each swap goes onto the child back stack so a page's back
 * button can pop to the previous page. A plain "logout" string message also closes it, after
 * calling saveLoginInfo with empty values.
 */
package com.mm.android.usermodule;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mm.android.mobilecommon.base.BaseDialogFragment;
import com.mm.android.mobilecommon.eventbus.event.BaseEvent;
import com.mm.android.pad.devicelist.BundleEvent;
import com.mm.android.service.AppSession;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AccountCancellationDialogFragment_pad extends BaseDialogFragment {
    /**
     * Converts dp to pixels by screen density and rounds to the nearest pixel: at density 1.5, 611
     * dp gives 916.5 + 0.5 = 917. It needs the fragment to be attached, since it reads resources
     * through getActivity().
     */
    public int toPixels(float dipValue) {
        float scale = getActivity().getResources().getDisplayMetrics().density;
        return (int) (scale * dipValue + 0.5f);
    }

    /**
     * Replaces the current page with the failure page and passes through the bundle that carries
     * the failure flags.
     */
    protected void showFailedFragment(Bundle bundle) {
        CancellationFailedFragment_pad fragment = new CancellationFailedFragment_pad();
        fragment.setArguments(bundle);
        FragmentManager fm1 = getChildFragmentManager();
        FragmentTransaction ft1 = fm1.beginTransaction();
        ft1.replace(R.id.account_cancellation_framelayout, fragment);
        ft1.addToBackStack(null);
        // State loss is allowed because events can arrive after the host has saved its state; a
        // transaction committed then is not restored.
        ft1.commitAllowingStateLoss();
    }

    protected void showCancellationFragment() {
        AccountCancellationFragment_pad fragment = new AccountCancellationFragment_pad();
        FragmentManager fm1 = getChildFragmentManager();
        FragmentTransaction ft1 = fm1.beginTransaction();
        ft1.replace(R.id.account_cancellation_framelayout, fragment);
        ft1.addToBackStack(null);
        ft1.commitAllowingStateLoss();
    }

    /**
     * Changes the caller's bundle, which must be non-null, by adding the dialog flag before
     * handing it to the step-two page.
     */
    protected void showStep2Fragment(Bundle bundle) {
        UserChangeStep2Fragment_pad fragment = new UserChangeStep2Fragment_pad();
        bundle.putBoolean("isDialog",true);
        fragment.setArguments(bundle);
        FragmentManager fm1 = getChildFragmentManager();
        FragmentTransaction ft1 = fm1.beginTransaction();
        ft1.replace(R.id.account_cancellation_framelayout, fragment);
        ft1.addToBackStack(null);
        ft1.commitAllowingStateLoss();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dmss_user_module_account_cancellation_dialogfragment_pad, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first page is added when the view is first created, so it becomes the bottom of the
        // child back stack.
        if (savedInstanceState == null) {
            showCancellationFragment();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration happens before any child page exists to post. It is paired with unregister
        // in onDestroy, so a destroyed dialog receives no events.
        EventBus.getDefault().register(this);
        // Back presses and outside touches cannot close the dialog; only the close action, logout
        // or a dismiss elsewhere does.
        setCancelable(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(String s) {
        if("logout".equals(s)) {
            AppSession.getAccountService().saveLoginInfo("","");
            dismiss();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BaseEvent event) {
        // Other BaseEvent types are ignored, so the casts to BundleEvent below only run on a
        // BundleEvent.
        if(!(event instanceof BundleEvent)) {
            return;
        }

        if("account_cancellation_close_action".equals(event.getAction())) {
            dismiss();
        } else if("account_cancellation_go_failed_fragment_action".equals(event.getAction())) {
            Bundle bundle = ((BundleEvent) event).getBundle();
            showFailedFragment(bundle);
        } else if("account_cancellation_go_success_fragment_action".equals(event.getAction())) {
            Bundle bundle = ((BundleEvent) event).getBundle();
            showStep2Fragment(bundle);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        int width = toPixels(611);
        int height = toPixels(500);
        // Applied in onResume, when the dialog window exists; 611 by 500 dp at density 2 gives
        // 1222 by 1000 px.
        getDialog().getWindow().setLayout(width, height);
        // Color 0 is fully transparent, so only the inflated layout's own background shows.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
    }
}
