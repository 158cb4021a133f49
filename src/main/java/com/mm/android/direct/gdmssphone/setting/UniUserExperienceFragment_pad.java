/*
 * Shows a fixed page inflated from the user_experience layout. initView sets the title and makes
 * the back image pop the fragment back stack.
 */
package com.mm.android.direct.gdmssphone.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.mobilecommon.mvp.BaseMvpFragment;

/** What the user experience program is (right pane of the settings). */
public class UniUserExperienceFragment_pad extends BaseMvpFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.user_experience, container, false);
    }

    @Override
    protected void initView(View view) {
        ((TextView) view.findViewById(R.id.title_center)).setText(R.string.set_user_experience);
        ImageView back = (ImageView) view.findViewById(R.id.title_left_image);
        back.setBackgroundResource(R.drawable.title_btn_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops the last back-stack transaction, which removes this page only if the page
                // was added through one.
                getFragmentManager().popBackStack();
            }
        });
    }
}
