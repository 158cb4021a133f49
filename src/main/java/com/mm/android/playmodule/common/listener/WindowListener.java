package com.mm.android.playmodule.common.listener;

/** A listener a preview presenter may attach to one window (PreviewContract.Presenter.setListener). */
public interface WindowListener {
}
