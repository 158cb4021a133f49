/*
 * Adds shared features to DialogFragment for dialog pages: lifecycle reporting, toasts and a
 * progress dialog. onAttach and onDetach report the fragment to a BaseFragmentActivity host, and
 * onDestroy closes any progress dialog still showing. Showing always commits with state loss
 * allowed, and a fragment that is already added is removed and re-added in the same transaction.
 * Dismissing does nothing once the activity is gone or the fragment manager is destroyed.
 */
package com.mm.android.mobilecommon.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mm.android.mobilecommon.MobileCommonResource;
import com.mm.android.mobilecommon.utils.LogUtils;

public class BaseDialogFragment extends DialogFragment {
    /**
     * Holds the id returned by the latest commit in showTransaction. Both show overloads update
     * it.
     */
    int lastTransactionId;
    /**
     * One Toast is reused by showToast. showErrorToast replaces it with a new one.
     */
    private Toast toast;
    private ProgressDialog progressDialog;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a BaseFragmentActivity host is told about attach and detach; other activities are
        // not.
        if (this.getActivity() instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity)this.getActivity()).onFragmentAttached(this);
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        this.dismissProgressDialog();
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        if (this.getActivity() instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity)this.getActivity()).onFragmentDetached(this);
        }

        super.onDetach();
    }

    protected void showProgressWithResId(int resourceId, boolean cancelable) {
        this.showProgressDialog(this.getString(resourceId), cancelable);
    }

    /**
     * Skipped when the activity is gone or finishing. A second call updates the existing toast's
     * text instead of creating a new one, and duration 0 is Toast.LENGTH_SHORT.
     */
    protected void showToast(String msg) {
        if (this.getActivity() != null && !this.getActivity().isFinishing()) {
            if (this.toast == null) {
                this.toast = Toast.makeText(this.getActivity(), msg, Toast.LENGTH_SHORT);
            } else {
                this.toast.setText(msg);
                this.toast.setDuration(0);
            }

            this.toast.show();
        }

    }

    protected void showErrorToast(final String msg, final int code) {
        if (this.getActivity() != null && !this.getActivity().isFinishing()) {
            // Posted to the UI thread, so callers may be on any thread. Code 20000 swaps in the
            // success icon, and other codes keep the layout's default image. Gravity 17 is
            // Gravity.CENTER.
            this.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BaseDialogFragment.this.toast = Toast.makeText(BaseDialogFragment.this.getActivity(), msg, Toast.LENGTH_SHORT);
                    LayoutInflater inflater = BaseDialogFragment.this.getActivity().getLayoutInflater();
                    View layout = inflater.inflate(MobileCommonResource.LayoutRes.toast_layout_with_error, null);
                    TextView textView = layout.findViewById(MobileCommonResource.IdRes.toast_text);
                    textView.setText(msg);
                    ImageView icconImg = layout.findViewById(MobileCommonResource.IdRes.toast_img);
                    if (code == 20000) {
                        icconImg.setBackgroundResource(MobileCommonResource.DrawableRes.common_body_prompt_successful_n);
                    }

                    BaseDialogFragment.this.toast.setView(layout);
                    BaseDialogFragment.this.toast.setGravity(17, 0, 0);
                    BaseDialogFragment.this.toast.show();
                }
            });
        }

    }

    /**
     * The dialog is created lazily. If it is already showing, the call returns without changing
     * the message or the cancelable flag, so the first message stays on screen.
     */
    protected void showProgressDialog(String msg, boolean cancelable) {
        if (this.progressDialog == null) {
            this.progressDialog = new ProgressDialog(this.getActivity());
            this.progressDialog.setMessage(msg);
            this.progressDialog.setCancelable(cancelable);
        } else {
            if (this.progressDialog.isShowing()) {
                return;
            }

            this.progressDialog.setMessage(msg);
            this.progressDialog.setCancelable(cancelable);
        }

        this.progressDialog.show();
    }

    protected void showToastWithResId(int resourceId) {
        if (this.getActivity() != null && !this.getActivity().isFinishing()) {
            // If the resource is missing, msg stays empty, and a toast with empty text is still
            // shown.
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
     * Nulling the field makes the next showProgressDialog build a fresh dialog for the current
     * activity.
     */
    protected void dismissProgressDialog() {
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }

    }

    @Override
    public void dismiss() {
        // Both dismiss paths end in super.dismissAllowingStateLoss, so dismissing after the host
        // has saved its state does not throw.
        if (this.getActivity() != null && this.getFragmentManager() != null && !this.getFragmentManager().isDestroyed()) {
            super.dismissAllowingStateLoss();
        }

    }

    @Override
    public void dismissAllowingStateLoss() {
        if (this.getActivity() != null && this.getFragmentManager() != null && !this.getFragmentManager().isDestroyed()) {
            super.dismissAllowingStateLoss();
        }

    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        return this.showTransaction(transaction, tag, true);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        FragmentTransaction ft = manager.beginTransaction();
        // This overload discards the commit id, which is still stored in lastTransactionId.
        this.showTransaction(ft, tag, true);
    }

    /**
     * When the fragment is already added, the same transaction removes it and then adds it, so a
     * second show replaces the dialog rather than duplicating it. allowStateLoss picks
     * commitAllowingStateLoss over commit; both show overloads pass true.
     */
    public int showTransaction(FragmentTransaction transaction, String tag, boolean allowStateLoss) {
        if (this.isAdded()) {
            transaction.remove(this);
        }

        transaction.add(this, tag);
        this.lastTransactionId = allowStateLoss ? transaction.commitAllowingStateLoss() : transaction.commit();
        return this.lastTransactionId;
    }
}
