/*
 * Sets the title, turns the left title image into a back button and makes the more-help row post a
 * SettingEvent; the page shows no data and has no presenter.
 */
package com.mm.android.pad.personcenter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.commonmodule.event.SettingEvent;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.mobilecommon.mvp.BaseMvpFragment;

/** Why alarm messages may not arrive (from the local settings), with a row to more help. */
public class MsgNotReceiverTipFragment_pad extends BaseMvpFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.msg_not_receiver_tip_pad, container, false);
    }

    @Override
    protected void initView(View view) {
        ((TextView) view.findViewById(R.id.title_center)).setText(R.string.set_push_tip);
        ImageView back = (ImageView) view.findViewById(R.id.title_left_image);
        back.setBackgroundResource(R.drawable.title_btn_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to the previous back-stack entry, as the more-help page does; with
                // nothing on the stack the call has no effect.
                getFragmentManager().popBackStack();
            }
        });
        view.findViewById(R.id.set_push_more_help_row).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The page does not open more help itself; whatever handles android_push_more_help
                // decides where that page appears.
                new SettingEvent("android_push_more_help").post();
            }
        });
    }
}
