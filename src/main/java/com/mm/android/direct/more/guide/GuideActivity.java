/*
 * Shows the new-function introduction. The boolean extra read in onCreate decides both whether the
 * back image appears and whether the back key closes the screen. onKeyDown consumes the back key
 * in either case, so when the extra is false or absent the screen cannot be left by pressing back.
 */
package com.mm.android.direct.more.guide;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.mobilecommon.base.BaseFragmentActivity;

/**
 * The introduction of the new functions. With the extra "isCanCanle" it can be closed by the back
 * image or key; without it the page stays until the app moves on.
 */
public class GuideActivity extends BaseFragmentActivity {
    private boolean cancelable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guide);
        // Defaults to false when the extra is missing, which makes the page non-closable.
        cancelable = getIntent().getBooleanExtra("isCanCanle", false);
        ((TextView) findViewById(R.id.title_center)).setText(R.string.set_new_function);
        ImageView back = (ImageView) findViewById(R.id.title_left_image);
        back.setBackgroundResource(R.drawable.title_btn_back);
        back.setVisibility(cancelable ? View.VISIBLE : View.GONE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (cancelable) {
                close();
            }
            // Consumed even when the page is not cancelable, so the base activity never sees the
            // back key and does not finish.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void close() {
        finish();
        // Slides out with the back animations instead of the default transition.
        overridePendingTransition(R.anim.activity_right_back, R.anim.activity_left_back);
    }
}
