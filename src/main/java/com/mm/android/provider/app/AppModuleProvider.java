package com.mm.android.provider.app;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/** Creates the pages and names the activities of one build of the app (pad or phone). */
public interface AppModuleProvider {
    void init(Context context);

    Fragment createLocalFileFragment();

    void startMainActivity(Activity activity, Bundle bundle);

    Class getMainActivityClass();

    Class getFavoriteAddActivityClass();

    Class getDeviceListActivityClass(boolean flag);

    boolean isMainActivityExiting();

    boolean isPad();

    /** Whether the rows of the left menu stay in place (no long-press drag). */
    boolean isDragDisabled();

    int getMenuListResId();

    Fragment createSettingFragment();

    Fragment createDeviceManagerFragment();

    Fragment createFavoriteListFragment();

    Fragment createPushCenterFragment();

    Fragment createCloudStorageLoginFragment();

    Fragment createCloudLoginFragment();

    Fragment createCloudStorageFragment();

    Fragment createCloudRecordQueryFragment();

    Fragment createPreviewFragment(Bundle bundle);

    Fragment createDoorPreviewFragment(Bundle bundle);

    Fragment createPlaybackFragment(Bundle bundle);

    Fragment createPlaybackPictureFragment(Bundle bundle);

    Fragment createCloudPlaybackFragment(Bundle bundle);

    Fragment createPlayParentFragment(Bundle bundle, int type);

    Fragment createFilePlayFragment(String filePath);

    Fragment createAlarmBoxFragment();
}
