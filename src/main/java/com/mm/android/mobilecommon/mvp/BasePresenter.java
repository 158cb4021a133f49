package com.mm.android.mobilecommon.mvp;

import android.content.Intent;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/** Holds its page weakly, so a presenter never keeps a closed page alive. */
public class BasePresenter<T> implements IBasePresenter {
    protected WeakReference<T> mViewRef;

    public BasePresenter(T view) {
        mViewRef = new WeakReference<T>(view);
    }

    @Override
    public void handleIntent(Intent intent) {
    }

    @Override
    public void restoreArguments(Bundle arguments) {
    }
}
