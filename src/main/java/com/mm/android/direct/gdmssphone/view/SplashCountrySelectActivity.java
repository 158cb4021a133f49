package com.mm.android.direct.gdmssphone.view;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.mobilecommon.base.BaseFragmentActivity;
import com.mm.android.pad.personcenter.SplashCountrySelectFragment_pad;

/**
 * The country or region select page as a screen of its own. The extras (as "type" "Change") are
 * the page's arguments; the screen closes when the page closes itself.
 */
public class SplashCountrySelectActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_fragment_container);
        final FragmentManager manager = getSupportFragmentManager();
        manager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                if (manager.getBackStackEntryCount() == 0) {
                    finish();
                }
            }
        });
        if (savedInstanceState == null) {
            SplashCountrySelectFragment_pad<?> page = new SplashCountrySelectFragment_pad<>();
            Bundle arguments = getIntent().getExtras();
            page.setArguments(arguments != null ? arguments : new Bundle());
            manager.beginTransaction().add(R.id.set_fragment_container, page).addToBackStack(null).commit();
        }
    }
}
