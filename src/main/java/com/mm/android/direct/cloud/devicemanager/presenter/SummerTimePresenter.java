/*
 * Handles the clicks of the summer-time span page once setEnabled(true) was called: back, the
 * start and end picker headers, and save.
 */
package com.mm.android.direct.cloud.devicemanager.presenter;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.mm.android.direct.cloud.devicemanager.view.ISummerTimeView;
import com.mm.android.direct.indonesiaacepadLite.R;

/** The summer-time span page: back, the two picker headers, and save, which needs a start unlike the end. */
public class SummerTimePresenter implements View.OnClickListener {
    private final Context context;
    private final ISummerTimeView view;
    private boolean enabled;

    public SummerTimePresenter(Context context, ISummerTimeView view) {
        this.context = context;
        this.view = view;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void onClick(View v) {
        if (!enabled) return;
        int id = v.getId();
        if (id == R.id.title_left_image) {
            // Back pops the fragment stack only when the context is a FragmentActivity; otherwise
            // the click does nothing.
            if (context instanceof FragmentActivity) ((FragmentActivity) context).getSupportFragmentManager().popBackStack();
        } else if (id == R.id.summer_time_from_layout) {
            view.switchTimeLayout(context, 0);
        } else if (id == R.id.summer_time_to_layout) {
            view.switchTimeLayout(context, 1);
        } else if (id == R.id.title_right_image) {
            // The times are compared as strings, so the same text for both, such as 03-01 02:00,
            // shows a tip instead of saving.
            if (view.getFromTime().equals(view.getToTime())) {
                view.showTip(context.getString(R.string.cloud4_summer_time_same), 0);
            } else {
                view.saveSummerTime();
            }
        }
    }
}
