/*
 * Builds the common alert with its check box shown, labelled and listened to. The Builder writes
 * each setting straight into the dialog's views as it is called. Button listeners get this dialog
 * and the DialogInterface constant of the button, and the dialog closes after each button click.
 */
package com.mm.android.mobilecommon.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.mm.android.direct.indonesiaacepadLite.R;

/** The common alert with a check box under the message, for "don't ask again" style choices. */
public class ChooseAlertDialog extends CommonAlertDialog {

    public interface OnClickListener {
        void onClick(ChooseAlertDialog dialog, int which);
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(ChooseAlertDialog dialog, boolean isChecked);
    }

    /**
     * Private, so dialogs come only from the Builder.
     */
    private ChooseAlertDialog(Context context) {
        super(context);
    }

    /**
     * The check box is in the common alert layout, which the superclass constructor sets as
     * content view, so it can be found from the moment the dialog exists.
     */
    private CheckBox checkBox() {
        return (CheckBox) findViewById(R.id.dialog_checkbox);
    }

    private View.OnClickListener clickOf(final OnClickListener listener, final int which) {
        // A null listener gives no click, and the button then only closes the dialog.
        return listener == null ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(ChooseAlertDialog.this, which);
            }
        };
    }

    public static class Builder {
        private final ChooseAlertDialog dialog;

        public Builder(Context context) {
            dialog = new ChooseAlertDialog(context);
        }

        public Builder setTitle(int titleId) {
            dialog.bindText(R.id.dialog_title, dialog.getContext().getString(titleId));
            return this;
        }

        public Builder setMessage(int messageId) {
            dialog.bindText(R.id.dialog_message, dialog.getContext().getString(messageId));
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            dialog.setCancelable(cancelable);
            return this;
        }

        public Builder setPositiveButton(int textId, OnClickListener listener) {
            dialog.bindButton(R.id.dialog_positive, dialog.getContext().getString(textId), dialog.clickOf(listener, DialogInterface.BUTTON_POSITIVE));
            return this;
        }

        public Builder setNegativeButton(int textId, OnClickListener listener) {
            dialog.bindButton(R.id.dialog_negative, dialog.getContext().getString(textId), dialog.clickOf(listener, DialogInterface.BUTTON_NEGATIVE));
            return this;
        }

        public Builder setCheckBoxVisible(boolean visible) {
            dialog.checkBox().setVisibility(visible ? View.VISIBLE : View.GONE);
            return this;
        }

        /**
         * setChecked runs the check box listener when the state changes, so calling this after
         * setCheckBox reports the change to that listener.
         */
        public Builder setCheckBoxChecked(boolean checked) {
            dialog.checkBox().setChecked(checked);
            return this;
        }

        /**
         * The listener is looked up on each change, so a null listener is allowed.
         */
        public Builder setCheckBox(int textId, final OnCheckedChangeListener listener) {
            dialog.checkBox().setText(textId);
            dialog.checkBox().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (listener != null) {
                        listener.onCheckedChanged(dialog, isChecked);
                    }
                }
            });
            return this;
        }

        public ChooseAlertDialog show() {
            dialog.show();
            return dialog;
        }
    }
}
