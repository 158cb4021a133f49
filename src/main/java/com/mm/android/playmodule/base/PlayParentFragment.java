package com.mm.android.playmodule.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mm.android.mobilecommon.base.BaseFragment;
import com.mm.android.playmodule.R;
import com.mm.android.provider.app.AppModuleProvider;
import com.mm.android.service.AppSession;

/**
 * The page that hosts device playback: it holds the record playback page or the picture playback
 * page (made by the app's page provider from the same arguments) as its child, switched by the
 * two tabs at its top. The type tells how playback was opened: from the menu, from a push, or
 * from a message. Two instances with the same play id show the same thing, so the main activity
 * does not open the second.
 */
public class PlayParentFragment extends BaseFragment implements View.OnClickListener {
    public static final int TYPE_PLAYBACK = 1;
    public static final int TYPE_PUSH_PLAYBACK = 2;
    public static final int TYPE_MESSAGE_PLAYBACK = 3;
    private static final String KEY_TYPE = "play_parent_type";
    private static final String TAG_PICTURE = "picture";

    private View videoTab;
    private View pictureTab;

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
        return inflater.inflate(R.layout.play_parent_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        videoTab = view.findViewById(R.id.play_tab_video);
        pictureTab = view.findViewById(R.id.play_tab_picture);
        videoTab.setOnClickListener(this);
        pictureTab.setOnClickListener(this);
        if (getChildFragmentManager().findFragmentById(R.id.play_parent_container) == null) {
            showChild(false);
        } else {
            selectTab(getChildFragmentManager().findFragmentByTag(TAG_PICTURE) != null);
        }
    }

    @Override
    public void onClick(View v) {
        if (!v.isSelected()) {
            showChild(v == pictureTab);
        }
    }

    /** Puts a new record playback page, or picture playback page, in place of the child. */
    private void showChild(boolean picture) {
        AppModuleProvider pages = AppSession.getFragmentProvider();
        Fragment child = picture ? pages.createPlaybackPictureFragment(getArguments())
                : pages.createPlaybackFragment(getArguments());
        getChildFragmentManager().beginTransaction()
                .replace(R.id.play_parent_container, child, picture ? TAG_PICTURE : null).commit();
        selectTab(picture);
    }

    private void selectTab(boolean picture) {
        videoTab.setSelected(!picture);
        pictureTab.setSelected(picture);
    }

    /** The picture page opens its chooser for this page (request 120): the pick goes on to the child. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment child = getChildFragmentManager().findFragmentById(R.id.play_parent_container);
        if (child != null) {
            child.onActivityResult(requestCode, resultCode, data);
        }
    }
}
