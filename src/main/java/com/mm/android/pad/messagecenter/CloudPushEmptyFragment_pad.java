package com.mm.android.pad.messagecenter;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.mobilecommon.mvp.BaseMvpFragment;

/**
 * Placeholder fragment shown beside the cloud message list until a channel's messages are opened.
 * It has no presenter and loads no data.
 */
public class CloudPushEmptyFragment_pad extends BaseMvpFragment {
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.cloud_push_empty_fragment_pad, container, false);
    }

    @Override
    protected void initView(View view) {
        view.findViewById(R.id.title_left_image).setVisibility(View.GONE);
    }
}
