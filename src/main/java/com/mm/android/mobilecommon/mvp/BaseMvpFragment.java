package com.mm.android.mobilecommon.mvp;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.mm.android.mobilecommon.base.BaseFragment;

/**
 * A fragment page with a presenter. The presenter is made in onCreate; once the subclass's
 * onCreateView has made the view, its views, listeners and data are set up in that order.
 */
public class BaseMvpFragment<T> extends BaseFragment implements IBaseView {
    protected T mPresenter;
    /** The presenter under the other name some pages use; they cast it to their contract. */
    protected Object presenter;
    /** false when the page has set up its cached view itself, so onViewCreated leaves it alone. */
    protected boolean isReSetContentView = true;
    /** False when the page's own layout carries its title views instead of a common title bar. */
    protected boolean titleBarEnabled = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initExtra();
        initPresenter();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!isReSetContentView) return;
        initView(view);
        initListener();
        initData();
        if (!contentCreated) {
            contentCreated = true;
            initContent();
        }
    }

    /** True once initContent has filled the page's view; a page that makes its view again resets it. */
    protected boolean contentCreated;

    /** Fills the page's view with its content, once while contentCreated is false; empty here. */
    protected void initContent() {
    }

    /** Runs each time the page comes to the front with its view up; empty here. */
    protected void onViewShown() {
    }

    protected void setTitleBarEnabled(boolean enabled) {
        titleBarEnabled = enabled;
    }

    protected void initPresenter() {
    }

    protected void initView(View view) {
    }

    protected void initListener() {
    }

    protected void initData() {
    }

    /** The retry of a page that came up empty; nothing to retry here. */
    protected void onRetryEmpty() {
    }

    @Override
    public Context getContextInfo() {
        return getActivity();
    }

    /** Code 20000 shows the success toast, other codes the error toast, 0 a plain toast. */
    public void showToast(String msg, int code) {
        toast(msg, code);
    }

    /** Where the toast helpers end, so a page overriding one with another does not loop. */
    private void toast(String msg, int code) {
        if (code == 0) {
            showToast(msg);
        } else {
            showErrorToast(msg, code);
        }
    }

    public void showToast(int resId, int code) {
        if (getActivity() != null) {
            toast(getString(resId), code);
        }
    }

    @Override
    public void showToastInfo(int resId, int code) {
        showToast(resId, code);
    }

    @Override
    public void showToastInfo(String msg, int code) {
        toast(msg, code);
    }

    @Override
    public void showProgressDialog(int resId, boolean cancelable) {
        if (getActivity() != null) {
            showProgressDialog(getString(resId), cancelable);
        }
    }

    @Override
    public void cancelProgressDialog() {
        dismissProgressDialog();
    }

    protected void hideSoftKeyboard() {
        hideSoftInput();
    }

    /** A toast of a string resource: code 20000 success, other codes error, 0 plain. */
    protected void showToastRes(int resId, int code) {
        showToast(resId, code);
    }

    /** Page state flags that pages keeping their view across returns set and read themselves. */
    protected boolean viewDestroyed;
    protected boolean isViewDestroyed;
    protected boolean isPrepared;
    protected boolean autoInit = true;
    protected boolean firstLoad = true;
    protected boolean needRefresh;
    protected boolean lazyLoad;

    /** Hooks of pages that set themselves up from onCreate or onCreateView; empty here. */
    protected void lazyLoad() {
    }

    protected void loadArguments() {
    }

    protected void onPrepare() {
    }

    protected void loadData() {
    }

    protected void initEvent() {
    }

    protected void initBroadcast() {
    }

    protected void initIntentFilter() {
    }

    /** True while the page is attached and its view is up. */
    protected boolean isViewActive() {
        return isAdded() && getView() != null && !viewDestroyed && !isViewDestroyed;
    }

    protected void showToast(int resId) {
        if (getActivity() != null) {
            showToast(getString(resId));
        }
    }

    protected void showMessage(String msg, int code) {
        showToast(msg, code);
    }

    protected void showLoading(int resId, boolean cancelable) {
        showProgressDialog(resId, cancelable);
    }

    protected void hideLoading() {
        dismissProgressDialog();
    }

    /** Set by pages that build their view once and keep it across returns. */
    protected boolean isDataLoaded;
    protected boolean dataLoaded;
    /** False while a page that keeps its view has not loaded its data into it yet. */
    protected boolean mLoadFlag;

    @Override
    public void onResume() {
        super.onResume();
        onResumeHook();
        if (getView() != null) {
            onViewShown();
        }
    }

    @Override
    public void onDestroy() {
        if (waitDialog != null && waitDialog.isShowing()) {
            waitDialog.dismiss();
        }
        onDetachPresenter();
        super.onDestroy();
    }

    /** Runs each time the page comes to the front. */
    protected void onResumeHook() {
    }

    /** Reads what the page was opened with; empty here. */
    protected void initExtra() {
    }

    /** Lets the page drop its presenter as it goes. */
    protected void onDetachPresenter() {
    }

    protected void hideProgressDialog() {
        dismissProgressDialog();
    }

    /** Set false by pages that open the soft keyboard themselves; read by none here. */
    protected boolean mKeyboardToggledByTouch;
    private android.app.ProgressDialog waitDialog;

    /** A wait dialog of the page's own, apart from the progress dialogs of the base. */
    protected void showProgress(String msg, boolean cancelable) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (waitDialog == null) {
            waitDialog = new android.app.ProgressDialog(getActivity());
        }
        waitDialog.setMessage(msg);
        waitDialog.setCancelable(cancelable);
        if (!waitDialog.isShowing()) {
            waitDialog.show();
        }
    }

    protected void showProgress(int resId, boolean cancelable) {
        if (getActivity() != null) {
            showProgress(getString(resId), cancelable);
        }
    }

    /** Closes the wait dialog of showProgress; callable from any thread. */
    protected void hideProgress() {
        new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (waitDialog != null && waitDialog.isShowing()) {
                    waitDialog.dismiss();
                }
            }
        });
    }

    /** Hooks of pages that drop their data as they go and refresh it as they come back; empty here. */
    protected void clearData() {
    }

    protected void handleResume() {
    }

    protected void hideKeyboard() {
        hideSoftInput();
    }

    /** Opens the soft keyboard for the view that has the focus. */
    protected void showKeyboard() {
        if (getActivity() == null) {
            return;
        }
        View focus = getActivity().getCurrentFocus();
        if (focus != null) {
            ((android.view.inputmethod.InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
                    .showSoftInput(focus, android.view.inputmethod.InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
