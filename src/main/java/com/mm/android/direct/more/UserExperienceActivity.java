/*
 * Shows the user experience program page: a fixed layout under a title bar whose back image closes
 * the screen. onCreate sets the layout before looking up the title and back views, because those
 * views come from that layout.
 */
package com.mm.android.direct.more;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.mobilecommon.base.BaseFragmentActivity;

/** What the user experience program is. */
public class UserExperienceActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_experience);
        ((TextView) findViewById(R.id.title_center)).setText(R.string.set_user_experience);
        ImageView back = (ImageView) findViewById(R.id.title_left_image);
        back.setBackgroundResource(R.drawable.title_btn_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Runs after finish so the closing screen slides out with the back animations
                // instead of the default transition.
                overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
            }
        });
    }
}
