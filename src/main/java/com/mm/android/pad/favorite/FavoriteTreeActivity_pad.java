/*
 * Hosts the channel selection screen. On create it sets its layout and, when the launching intent
 * has extras, places a FavoriteTreeFragment_pad with those extras as its arguments into the
 * container; with no extras the container stays empty.
 */
package com.mm.android.pad.favorite;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.mm.android.direct.indonesiaacepadLite.R;

public class FavoriteTreeActivity_pad extends FragmentActivity{

    private void initContent() {
        loadTreeFragment();
    }

    private void showFragment(Fragment fragment) {
        // commitAllowingStateLoss lets the replace go through even after state was saved, though
        // it may then not be restored.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commitAllowingStateLoss();
    }

    private void loadTreeFragment() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            Fragment session = new FavoriteTreeFragment_pad();
            session.setArguments(bundle);
            showFragment(session);
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.favorite_tree_activity_pad);
        initContent();
    }
}
