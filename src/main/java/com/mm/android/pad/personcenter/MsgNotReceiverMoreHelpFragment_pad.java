/*
 * Static help page: inflates its layout, sets the title and turns the title bar's left image into
 * a back button.
 */
package com.mm.android.pad.personcenter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.mobilecommon.mvp.BaseMvpFragment;

/** More help for alarm messages that do not arrive: letting the app run in the background. */
public class MsgNotReceiverMoreHelpFragment_pad extends BaseMvpFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.msg_not_receiver_more_help_pad, container, false);
    }

    @Override
    protected void initView(View view) {
        ((TextView) view.findViewById(R.id.title_center)).setText(R.string.set_push_more_help);
        ImageView back = (ImageView) view.findViewById(R.id.title_left_image);
        back.setBackgroundResource(R.drawable.title_btn_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Popping the manager's back stack removes this page only if it was added with
                // addToBackStack; on an empty stack the call does nothing.
                getFragmentManager().popBackStack();
            }
        });
    }
}
