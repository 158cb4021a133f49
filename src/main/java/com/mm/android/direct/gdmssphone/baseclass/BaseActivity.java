package com.mm.android.direct.gdmssphone.baseclass;

import android.app.ProgressDialog;
import android.widget.Toast;

import com.mm.android.mobilecommon.base.BaseFragmentActivity;

/**
 * The activity base of the phone-era pages: toasts by string resource or text and one wait
 * dialog.
 */
public class BaseActivity extends BaseFragmentActivity {
    private ProgressDialog progressDialog;

    /** A toast of a string resource; code 20000 marks success, other codes an error, 0 a plain toast. */
    public void showToast(int resId, int code) {
        showToastText(getString(resId), code);
    }

    public void showToastText(final String text, int code) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    Toast.makeText(BaseActivity.this, text, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public void showProgressDialog(int resId, boolean cancelable) {
        if (isFinishing()) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setMessage(getString(resId));
        progressDialog.setCancelable(cancelable);
        progressDialog.show();
    }

    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        dismissProgressDialog();
        super.onDestroy();
    }
}
