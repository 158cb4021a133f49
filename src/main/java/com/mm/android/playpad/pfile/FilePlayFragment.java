package com.mm.android.playpad.pfile;

import android.os.Bundle;

import com.mm.android.playmodule.mvp.presenter.CloudPlaybackPresenter;
import com.mm.android.playpad.playback.cloud.CloudPlaybackFragment;

import java.io.File;

/**
 * Plays a record file of the phone (a local video): the clip page with the file as its clip
 * ("file_path") and the file's name as its title.
 */
public class FilePlayFragment<T extends CloudPlaybackPresenter> extends CloudPlaybackFragment<T> {
    public static FilePlayFragment newInstance(String filePath) {
        Bundle bundle = new Bundle();
        bundle.putString("file_path", filePath);
        bundle.putString("string_param", filePath == null ? "" : new File(filePath).getName());
        FilePlayFragment fragment = new FilePlayFragment();
        fragment.setArguments(bundle);
        return fragment;
    }
}
