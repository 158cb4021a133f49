package com.mm.android.direct.cctv.remoteconfig.encode;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.mobilecommon.base.BaseFragmentActivity;
import com.mm.android.pad.devicemanager.deviceremoteconfig.encode.ChannelConfigFragment_pad;
import com.mm.data.ChannelManager;

import java.util.ArrayList;

/**
 * Shows the channel encode config page of the device in the "deviceId" extra on its own, for the
 * encode config EncodeConfigManager has read; without a "channelNames" extra the page gets the
 * device's stored channel names.
 */
public class ChannelConfigActivity extends BaseFragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.remote_config_activity);
        if (savedInstanceState == null) {
            Bundle args = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
            if (args.getStringArrayList("channelNames") == null) {
                args.putStringArrayList("channelNames", new ArrayList<>(
                        ChannelManager.getInstance().getChannelNames(args.getInt("deviceId", -1))));
            }
            ChannelConfigFragment_pad fragment = new ChannelConfigFragment_pad();
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(R.id.main_content_fragment, fragment)
                    .addToBackStack(null).commit();
        }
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
}
