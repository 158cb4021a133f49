package com.mm.android.direct.cctv.devicemanager;

import android.support.v4.app.FragmentManager;

import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.mobilecommon.eventbus.event.BaseEvent;
import com.mm.android.mobilecommon.mvp.BaseMvpFragmentActivity;
import com.mm.android.pad.devicemanager.adddeivce.importcloud.view.DDNSManagerFragment_pad;

/**
 * Shows the DDNS import page (DDNSManagerFragment_pad) on its own; the intent's extras, such as
 * "accountManger", are its arguments. It closes when the page leaves or when an import is done.
 */
public class DDNSManagerActivity extends BaseMvpFragmentActivity {
    @Override
    protected void initLayout() {
        setContentView(R.layout.remote_config_activity);
    }

    @Override
    protected void initFragment() {
        DDNSManagerFragment_pad fragment = new DDNSManagerFragment_pad();
        fragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().add(R.id.main_content_fragment, fragment)
                .addToBackStack(null).commit();
        // The page leaves by popping itself; with nothing left the activity closes.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                    finish();
                }
            }
        });
    }

    @Override
    public void onMessageEvent(BaseEvent event) {
        super.onMessageEvent(event);
        if ("close_4level_page_action".equals(event.getAction())) {
            finish();
        }
    }
}
