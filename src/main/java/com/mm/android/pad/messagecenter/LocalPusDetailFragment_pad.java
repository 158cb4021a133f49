package com.mm.android.pad.messagecenter;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mm.android.direct.commonmodule.event.MessageEvent;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.mobilecommon.mvp.BaseMvpFragment;

/**
 * The message chosen in the local push list, beside it: type, device, channel and time, from the
 * arguments "messageType", "deviceName", "channelName" and "messageTime". Camera messages, and
 * alarm box messages whose box is still known ("alarmLinkDevice"), offer their recorded video,
 * which the list opens ("message_link_camera_action").
 */
public class LocalPusDetailFragment_pad extends BaseMvpFragment {
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.local_push_detail_pad, container, false);
    }

    @Override
    protected void initView(View view) {
        view.findViewById(R.id.title_left_image).setVisibility(View.GONE);
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        ((TextView) view.findViewById(R.id.title_center)).setText(args.getString("messageType"));
        ((TextView) view.findViewById(R.id.local_push_detail_type)).setText(args.getString("messageType"));
        ((TextView) view.findViewById(R.id.local_push_detail_device)).setText(args.getString("deviceName"));
        ((TextView) view.findViewById(R.id.local_push_detail_channel)).setText(args.getString("channelName"));
        ((TextView) view.findViewById(R.id.local_push_detail_time)).setText(args.getString("messageTime"));
        String deviceType = args.getString("deviceType");
        boolean hasVideo = "cctv".equals(deviceType) || "alarm".equals(deviceType) && args.getBoolean("alarmLinkDevice");
        View video = view.findViewById(R.id.local_push_detail_video);
        video.setVisibility(hasVideo ? View.VISIBLE : View.GONE);
        video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new MessageEvent("message_link_camera_action").post();
            }
        });
    }
}
