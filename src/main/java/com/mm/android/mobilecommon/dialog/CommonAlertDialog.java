/*
 * Builds an alert from a fixed layout by writing text straight into its views and showing each
 * view that gets text. Buttons get a click that runs the caller's listener with the
 * DialogInterface button constant and then dismisses the dialog. The static bind is shared with
 * LCAlertDialog, which inflates the same layout itself.
 */
package com.mm.android.mobilecommon.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.mm.android.direct.indonesiaacepadLite.R;

/** An alert with a title, a message and up to two buttons; a button runs its listener, then closes the alert. */
public class CommonAlertDialog extends Dialog {

    public interface DialogClickListener {
        void onClick(CommonAlertDialog dialog, int which);
    }

    protected CommonAlertDialog(Context context) {
        // The layout is set here so every later lookup through the window's decor view finds the
        // title, message, buttons and check box.
        super(context, R.style.mobile_common_custom_dialog);
        setContentView(R.layout.mobile_common_alert_dialog);
    }

    /** Shows the view with the text; a button also gets the click, after which the dialog closes. */
    static void bind(View root, int viewId, CharSequence text, final View.OnClickListener click, final Runnable close) {
        TextView view = (TextView) root.findViewById(viewId);
        view.setText(text);
        view.setVisibility(View.VISIBLE);
        if (close != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (click != null) {
                        click.onClick(v);
                    }
                    close.run();
                }
            });
        }
    }

    void bindText(int viewId, CharSequence text) {
        bind(getWindow().getDecorView(), viewId, text, null, null);
    }

    void bindButton(int viewId, CharSequence text, View.OnClickListener click) {
        // The dismiss runs after the listener even when the listener is null.
        bind(getWindow().getDecorView(), viewId, text, click, new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        });
    }

    View.OnClickListener clickOf(final DialogClickListener listener, final int which) {
        // A null listener yields a null click, so the button still closes the alert.
        return listener == null ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(CommonAlertDialog.this, which);
            }
        };
    }

    /**
     * Each setter changes the dialog's views at once, so a second call for the same view replaces
     * the first text and listener.
     */
    public static class Builder {
        private final CommonAlertDialog dialog;

        public Builder(Context context) {
            dialog = new CommonAlertDialog(context);
        }

        public Builder setTitle(int titleId) {
            dialog.bindText(R.id.dialog_title, dialog.getContext().getString(titleId));
            return this;
        }

        public Builder setMessage(int messageId) {
            return setMessage(dialog.getContext().getString(messageId));
        }

        public Builder setMessage(String message) {
            dialog.bindText(R.id.dialog_message, message);
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            dialog.setCancelable(cancelable);
            return this;
        }

        public Builder setPositiveButton(int textId, DialogClickListener listener) {
            return setPositiveButton(dialog.getContext().getString(textId), listener);
        }

        public Builder setPositiveButton(String text, DialogClickListener listener) {
            dialog.bindButton(R.id.dialog_positive, text, dialog.clickOf(listener, DialogInterface.BUTTON_POSITIVE));
            return this;
        }

        public Builder setNegativeButton(int textId, DialogClickListener listener) {
            return setNegativeButton(dialog.getContext().getString(textId), listener);
        }

        public Builder setNegativeButton(String text, DialogClickListener listener) {
            dialog.bindButton(R.id.dialog_negative, text, dialog.clickOf(listener, DialogInterface.BUTTON_NEGATIVE));
            return this;
        }

        /**
         * Returns the dialog so the caller can dismiss it later.
         */
        public CommonAlertDialog show() {
            dialog.show();
            return dialog;
        }
    }
}
