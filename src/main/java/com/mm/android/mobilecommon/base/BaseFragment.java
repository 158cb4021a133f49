/*
 * Base Fragment that supplies lifecycle plumbing: host notification on attach and detach, an
 * optional broadcast receiver, EventBus registration, soft-keyboard helpers, toasts and two
 * progress dialogs. onCreate registers the receiver, creates the styled progress dialog and
 * subscribes to EventBus. onDestroy undoes all three and also dismisses the deprecated dialog.
 * Subclasses customise the behaviour through getReceiverFilter, onBroadcastReceived and
 * onMessageEvent, which EventBus calls on the main thread.
 */
package com.mm.android.mobilecommon.base;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mm.android.mobilecommon.MobileCommonResource;
import com.mm.android.mobilecommon.eventbus.event.BaseEvent;
import com.mm.android.mobilecommon.utils.LogUtils;

import java.lang.reflect.Field;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BaseFragment extends Fragment {
    private static String TAG = "BaseFragment";
    /**
     * The styled dialog is created in every onCreate and used by showProgressLayout,
     * cancelProgress and dismissProgress. It is never nulled.
     */
    private ProgressDialog progressDialog;
    /**
     * The plain dialog is created lazily by the deprecated showProgressDialog and nulled when
     * dismissed.
     */
    private ProgressDialog deprecatedProgressDialog;
    private Toast toast;
    /**
     * Non-null only between onCreate and onDestroy, and only when getReceiverFilter returned at
     * least one action.
     */
    private BroadcastReceiver receiver = null;

    /**
     * Guards every styled-dialog call. It is false before onCreate, after detach, and while the
     * activity is finishing.
     */
    private boolean isDialogReady() {
        return this.getActivity() != null && !this.getActivity().isFinishing() && this.progressDialog != null;
    }

    /**
     * A null filter or one with no actions registers nothing, so a subclass opts in by overriding
     * getReceiverFilter. The receiver is registered on the activity, which is attached by the time
     * onCreate calls this.
     */
    private void registerReceiver2() {
        IntentFilter intentFilter = this.getReceiverFilter();
        if (intentFilter != null && intentFilter.countActions() > 0) {
            this.receiver = new IntentReceiver();
            this.getActivity().registerReceiver(this.receiver, intentFilter);
        }

    }

    /**
     * Nulling the receiver makes a second call a no-op.
     */
    private void unregisterReceiver2() {
        if (this.receiver != null) {
            this.getActivity().unregisterReceiver(this.receiver);
            this.receiver = null;
        }

    }

    /**
     * By default, broadcasts are ignored.
     */
    protected void onBroadcastReceived(Context context, Intent intent) {
    }

    /** Handles the messages the page sends itself; pages that send any override this. */
    public void handleMessage(Message msg) {
    }

    @Deprecated
    protected void showProgressDialog(String msg, boolean cancelable) {
        if (this.deprecatedProgressDialog == null) {
            this.deprecatedProgressDialog = new ProgressDialog(this.getActivity());
            this.deprecatedProgressDialog.setMessage(msg);
            this.deprecatedProgressDialog.setCancelable(cancelable);
        } else {
            if (this.deprecatedProgressDialog.isShowing()) {
                return;
            }

            this.deprecatedProgressDialog.setMessage(msg);
            this.deprecatedProgressDialog.setCancelable(cancelable);
        }

        this.deprecatedProgressDialog.show();
    }

    protected void showErrorToast(final String msg, final int code) {
        if (this.getActivity() != null && !this.getActivity().isFinishing()) {
            // Builds a new centered toast on the UI thread. Code 20000 shows the success icon.
            this.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BaseFragment.this.toast = Toast.makeText(BaseFragment.this.getActivity(), msg, Toast.LENGTH_SHORT);
                    LayoutInflater inflater = BaseFragment.this.getActivity().getLayoutInflater();
                    View layout = inflater.inflate(MobileCommonResource.LayoutRes.toast_layout_with_error, null);
                    TextView textView = layout.findViewById(MobileCommonResource.IdRes.toast_text);
                    textView.setText(msg);
                    ImageView icconImg = layout.findViewById(MobileCommonResource.IdRes.toast_img);
                    if (code == 20000) {
                        icconImg.setBackgroundResource(MobileCommonResource.DrawableRes.common_body_prompt_successful_n);
                    }

                    BaseFragment.this.toast.setView(layout);
                    BaseFragment.this.toast.setGravity(17, 0, 0);
                    BaseFragment.this.toast.show();
                }
            });
        }

    }

    /**
     * Looks up the string first. A missing resource is logged and shows empty text, and the code
     * is passed through unchanged.
     */
    protected void showErrorToastWithResId(int resourceId, int code) {
        if (this.getActivity() != null && !this.getActivity().isFinishing()) {
            String msg = "";

            try {
                msg = this.getActivity().getString(resourceId);
            } catch (Resources.NotFoundException e) {
                LogUtils.debug("toast", "resource id not found!!!");
            }

            this.showErrorToast(msg, code);
        }

    }

    protected void showToastWithResId(int resourceId) {
        if (this.getActivity() != null && !this.getActivity().isFinishing()) {
            String msg = "";

            try {
                msg = this.getActivity().getString(resourceId);
            } catch (Resources.NotFoundException e) {
                LogUtils.debug("toast", "resource id not found!!!");
            }

            this.showToast(msg);
        }

    }

    /**
     * Unlike the reused toast in BaseDialogFragment, each call creates a new toast with the plain
     * toast_layout, centered and built on the UI thread.
     */
    protected void showToast(final String msg) {
        if (this.getActivity() != null && !this.getActivity().isFinishing()) {
            this.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BaseFragment.this.toast = Toast.makeText(BaseFragment.this.getActivity(), msg, Toast.LENGTH_SHORT);
                    LayoutInflater inflater = BaseFragment.this.getActivity().getLayoutInflater();
                    View layout = inflater.inflate(MobileCommonResource.LayoutRes.toast_layout, null);
                    TextView textView = layout.findViewById(MobileCommonResource.IdRes.toast_text);
                    textView.setText(msg);
                    BaseFragment.this.toast.setView(layout);
                    BaseFragment.this.toast.setGravity(17, 0, 0);
                    BaseFragment.this.toast.show();
                }
            });
        }

    }

    private void dismissProgress() {
        if (this.isDialogReady() && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }

    }

    /**
     * Does nothing when the dialog is already showing. The layout is set after show() because
     * ProgressDialog installs its own content when it is first created during show(), which would
     * replace an earlier setContentView.
     */
    protected void showProgressLayout(int layoutId) {
        if (this.isDialogReady() && !this.progressDialog.isShowing()) {
            this.progressDialog.show();
            this.progressDialog.setContentView(layoutId);
        }

    }

    /**
     * Unlike dismissProgress, cancel() also fires the dialog's cancel listener.
     */
    protected void cancelProgress() {
        if (this.isDialogReady() && this.progressDialog.isShowing()) {
            this.progressDialog.cancel();
        }

    }

    public void showSoftInput() {
        // "input_method" is Context.INPUT_METHOD_SERVICE and flag 2 is
        // InputMethodManager.SHOW_FORCED. The keyboard is requested for the view that currently
        // has focus.
        InputMethodManager imm = (InputMethodManager)this.getActivity().getApplicationContext().getSystemService("input_method");
        if (!imm.isActive() || this.getActivity().getCurrentFocus() != null) {
            imm.showSoftInput(this.getActivity().getCurrentFocus(), 2);
        }

    }

    public void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager)this.getActivity().getSystemService("input_method");
        if (imm.isActive() || this.getActivity().getCurrentFocus() != null) {
            // Hides the keyboard using the window token of the activity's content view, so it
            // works even when no view has focus.
            imm.hideSoftInputFromWindow(this.getActivity().findViewById(android.R.id.content).getWindowToken(), 0);
        }

    }

    @Deprecated
    protected void dismissProgressDialog() {
        if (this.deprecatedProgressDialog != null && this.deprecatedProgressDialog.isShowing()) {
            this.deprecatedProgressDialog.dismiss();
            this.deprecatedProgressDialog = null;
        }

    }

    protected IntentFilter getReceiverFilter() {
        return null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (this.getActivity() instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity)this.getActivity()).onFragmentAttached(this);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.registerReceiver2();
        // A new styled dialog is made on each onCreate and cannot be closed by an outside touch.
        // It stays hidden until showProgressLayout.
        this.progressDialog = new ProgressDialog(this.getActivity(), MobileCommonResource.StyleRes.mobile_common_custom_dialog);
        this.progressDialog.setCanceledOnTouchOutside(false);
        // The guard is needed because EventBus throws when the same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

    }

    @Override
    public void onDestroy() {
        // The base teardown runs first. Then the receiver, both dialogs and the EventBus
        // subscription are released.
        super.onDestroy();
        this.unregisterReceiver2();
        // Both the styled dialog and the deprecated dialog are dismissed here.
        this.dismissProgress();
        this.dismissProgressDialog();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

    }

    @Override
    public void onDetach() {
        if (this.getActivity() instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity)this.getActivity()).onFragmentDetached(this);
        }

        super.onDetach();

        // Reset the support library's private child fragment manager through reflection
        try {
            // Runs after super.onDetach and sets the support Fragment's private child manager
            // field to null, so a later attach starts without the previous child manager. Either
            // reflection failure is rethrown as a RuntimeException.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * EventBus delivers events on the main thread. The default does nothing, and subclasses
     * override it to react to events.
     */
    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    public void onMessageEvent(BaseEvent event) {
    }

    /**
     * Forwards each broadcast to onBroadcastReceived on the main thread, since the receiver is
     * registered without a handler.
     */
    private class IntentReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            BaseFragment.this.onBroadcastReceived(context, intent);
        }
    }
}
