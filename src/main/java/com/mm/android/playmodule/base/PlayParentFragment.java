package com.mm.android.playmodule.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.mm.android.mobilecommon.base.BaseFragment;
import com.mm.android.playmodule.R;
import com.mm.android.service.AppSession;

/**
 * The page that hosts device playback: it holds the playback page (made by the app's page
 * provider from the same arguments) as its child. The type tells how playback was opened: from
 * the menu, from a push, or from a message. Two instances with the same play id show the same
 * thing, so the main activity does not open the second.
 */
public class PlayParentFragment extends BaseFragment {
    public static final int TYPE_PLAYBACK = 1;
    public static final int TYPE_PUSH_PLAYBACK = 2;
    public static final int TYPE_MESSAGE_PLAYBACK = 3;
    private static final String KEY_TYPE = "play_parent_type";

    public static PlayParentFragment newInstance(Bundle bundle, int type) {
        Bundle args = bundle == null ? new Bundle() : new Bundle(bundle);
        args.putInt(KEY_TYPE, type);
        PlayParentFragment fragment = new PlayParentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The menu's playback is one page whatever it shows; push and message playback are one page
     * per channel ("ChannelID"), kept apart by their type.
     */
    public int getPlayId() {
        Bundle args = getArguments();
        int type = args == null ? TYPE_PLAYBACK : args.getInt(KEY_TYPE, TYPE_PLAYBACK);
        if (type == TYPE_PLAYBACK) {
            return type;
        }
        return 31 * args.getInt("ChannelID", -1) + type;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        root.setId(R.id.play_parent_container);
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getChildFragmentManager().findFragmentById(R.id.play_parent_container) == null) {
            Fragment child = AppSession.getFragmentProvider().createPlaybackFragment(getArguments());
            getChildFragmentManager().beginTransaction().add(R.id.play_parent_container, child).commit();
        }
    }
}
