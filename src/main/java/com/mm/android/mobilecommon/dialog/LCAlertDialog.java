/*
 * Holds the alert's texts and listeners in fields filled by the Builder, then inflates the common
 * alert layout in onCreateView and binds it through CommonAlertDialog.bind. When a button is
 * clicked, its listener also gets whether the check box is ticked, and the fragment then dismisses
 * itself. The caller shows the fragment made by create.
 */
package com.mm.android.mobilecommon.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.mm.android.direct.indonesiaacepadLite.R;

/** The alert as a DialogFragment, shown through a FragmentManager; listeners also get the check box state. */
public class LCAlertDialog extends DialogFragment {

    public interface OnClickListener {
        void onClick(LCAlertDialog dialog, int which, boolean checked);
    }

    private CharSequence title;
    private CharSequence message;
    /**
     * String resource ids of the buttons; 0, the default, means that button is not set and stays
     * as the layout has it.
     */
    private int positiveText;
    private int negativeText;
    private OnClickListener positiveListener;
    private OnClickListener negativeListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // texts and listeners are not kept across recreation, so the recreated alert is closed
            dismissAllowingStateLoss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.mobile_common_alert_dialog, container, false);
        // Title and message are bound only when the Builder gave them, already resolved to text.
        if (title != null) {
            CommonAlertDialog.bind(root, R.id.dialog_title, title, null, null);
        }
        if (message != null) {
            CommonAlertDialog.bind(root, R.id.dialog_message, message, null, null);
        }
        bindButton(root, R.id.dialog_positive, positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
        bindButton(root, R.id.dialog_negative, negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
        return root;
    }

    private void bindButton(final View root, int viewId, int textId, final OnClickListener listener, final int which) {
        if (textId == 0) {
            return;
        }
        // Button texts are resolved here with the fragment's own getString, so the fragment must
        // be attached, as it is during onCreateView.
        CommonAlertDialog.bind(root, viewId, getString(textId), listener == null ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check box is read at click time, so the listener sees its state as the user
                // left it.
                listener.onClick(LCAlertDialog.this, which, ((CheckBox) root.findViewById(R.id.dialog_checkbox)).isChecked());
            }
        }, new Runnable() {
            @Override
            public void run() {
                // dismissAllowingStateLoss lets a click that comes after the activity saved its
                // state close the fragment without an exception.
                dismissAllowingStateLoss();
            }
        });
    }

    public static class Builder {
        private final Context context;
        /**
         * One fragment per Builder: create returns the same instance each time, and setters after
         * create still change it until its view is made.
         */
        private final LCAlertDialog dialog = new LCAlertDialog();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            dialog.title = title;
            return this;
        }

        public Builder setTitleRes(int titleId) {
            return setTitle(context.getString(titleId));
        }

        public Builder setMessage(String message) {
            dialog.message = message;
            return this;
        }

        public Builder setMessage(int messageId) {
            return setMessage(context.getString(messageId));
        }

        public Builder setPositiveButton(int textId, OnClickListener listener) {
            dialog.positiveText = textId;
            dialog.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(int textId, OnClickListener listener) {
            dialog.negativeText = textId;
            dialog.negativeListener = listener;
            return this;
        }

        public LCAlertDialog create() {
            return dialog;
        }
    }
}
