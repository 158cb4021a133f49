/*
 * Supplies the tablet versions of the app module's screens through the AppModuleProvider
 * interface. Most create methods either construct a tablet fragment with new or pass the caller's
 * Bundle, type or file path to that fragment class's static newInstance. The class getters return
 * activity classes for callers to launch themselves. startMainActivity is the one method that
 * navigates, through ARouter. The factory holds no state of its own, init does nothing, and isPad
 * answers true so shared code can take its tablet branches.
 */
package com.mm.android.pad;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.alibaba.android.arouter.launcher.ARouter;
import com.mm.android.base.devicemain.BaseCCTVMainActivity;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.pad.alarmboxcontrol.AlarmBoxFragment_pad;
import com.mm.android.pad.cloudstorage.CloudRecordQueryFragment_pad;
import com.mm.android.pad.cloudstorage.CloudStorageFragment_pad;
import com.mm.android.pad.cloudstorage.CloudStorageLoginFragment_pad;
import com.mm.android.pad.devicelist.DeviceListActivity_pad;
import com.mm.android.pad.devicemanager.view.DeviceManagerFragment_pad;
import com.mm.android.pad.favorite.FavoriteAddActivity_pad;
import com.mm.android.pad.favorite.FavoriteListFragment_pad;
import com.mm.android.pad.localfile.LocalFileFragment_pad;
import com.mm.android.pad.messagecenter.PushCenterFragment_pad;
import com.mm.android.pad.p_main.CCTVMainActivity;
import com.mm.android.pad.personcenter.UniSettingFragment_pad;
import com.mm.android.playmodule.base.PlayParentFragment;
import com.mm.android.playpad.pfile.FilePlayFragment;
import com.mm.android.playpad.playback.camera.PlaybackFragment;
import com.mm.android.playpad.playback.cloud.CloudPlaybackFragment;
import com.mm.android.playpad.playback.image.PlaybackPicureFragment;
import com.mm.android.playpad.preview.camera.PreviewFragment;
import com.mm.android.playpad.preview.door.DoorPreviewFragment;
import com.mm.android.provider.app.AppModuleProvider;

public class PadFragmentFactory implements AppModuleProvider {
    @Override
    public void init(Context context) {
    }

    @Override
    public Fragment createLocalFileFragment() {
        return new LocalFileFragment_pad();
    }

    /**
     * Routes through ARouter rather than an explicit Intent, so the target is found by its route
     * path. The caller's bundle rides along under the key "mainPageData", and the
     * activity_right/activity_left animations play on the switch. navigation() is called without a
     * Context, so the router supplies its own.
     */
    @Override
    public void startMainActivity(Activity activity, Bundle bundle) {
        // 268435456 is Intent.FLAG_ACTIVITY_NEW_TASK
        ARouter.getInstance().build("/MainModule/activity/ MainActivity").withBundle("mainPageData", bundle).withFlags(268435456).withTransition(R.anim.activity_right, R.anim.activity_left).navigation();
    }

    @Override
    public Class getMainActivityClass() {
        return CCTVMainActivity.class;
    }

    @Override
    public Class getFavoriteAddActivityClass() {
        return FavoriteAddActivity_pad.class;
    }

    /**
     * The flag does not change the result: both true and false yield DeviceListActivity_pad.
     */
    @Override
    public Class getDeviceListActivityClass(boolean flag) {
        return DeviceListActivity_pad.class;
    }

    /**
     * Reads a static field shared by every main activity instance, so the answer reflects
     * whichever instance last set it, not this factory.
     */
    @Override
    public boolean isMainActivityExiting() {
        return BaseCCTVMainActivity.exiting;
    }

    @Override
    public boolean isPad() {
        return true;
    }

    /** The tablet's menu rows can be dragged into another order. */
    @Override
    public boolean isDragDisabled() {
        return false;
    }

    @Override
    public int getMenuListResId() {
        // Points to a raw resource holding the tablet's menu rows; callers parse it themselves.
        return R.raw.menu_listitems_pad;
    }

    @Override
    public Fragment createSettingFragment() {
        return new UniSettingFragment_pad();
    }

    @Override
    public Fragment createDeviceManagerFragment() {
        return new DeviceManagerFragment_pad();
    }

    @Override
    public Fragment createFavoriteListFragment() {
        return new FavoriteListFragment_pad<>();
    }

    @Override
    public Fragment createPushCenterFragment() {
        return new PushCenterFragment_pad();
    }

    /**
     * Both this method and createCloudLoginFragment build a new CloudStorageLoginFragment_pad, so
     * the two entry points open the same screen.
     */
    @Override
    public Fragment createCloudStorageLoginFragment() {
        return new CloudStorageLoginFragment_pad<>();
    }

    @Override
    public Fragment createCloudLoginFragment() {
        return new CloudStorageLoginFragment_pad<>();
    }

    @Override
    public Fragment createCloudStorageFragment() {
        return new CloudStorageFragment_pad<>();
    }

    @Override
    public Fragment createCloudRecordQueryFragment() {
        return new CloudRecordQueryFragment_pad();
    }

    @Override
    public Fragment createPreviewFragment(Bundle bundle) {
        return PreviewFragment.newInstance(bundle);
    }

    @Override
    public Fragment createDoorPreviewFragment(Bundle bundle) {
        return DoorPreviewFragment.newInstance(bundle);
    }

    @Override
    public Fragment createPlaybackFragment(Bundle bundle) {
        return PlaybackFragment.newInstance(bundle);
    }

    @Override
    public Fragment createPlaybackPictureFragment(Bundle bundle) {
        return PlaybackPicureFragment.newInstance(bundle);
    }

    @Override
    public Fragment createCloudPlaybackFragment(Bundle bundle) {
        return CloudPlaybackFragment.newInstance(bundle);
    }

    /**
     * Unlike the other play creators, this one uses the shared play module's parent fragment and
     * passes the caller's type through with the bundle.
     */
    @Override
    public Fragment createPlayParentFragment(Bundle bundle, int type) {
        return PlayParentFragment.newInstance(bundle, type);
    }

    @Override
    public Fragment createFilePlayFragment(String filePath) {
        // Receives a path to a local file rather than a Bundle; what is done with it is left to
        // FilePlayFragment.
        return FilePlayFragment.newInstance(filePath);
    }

    @Override
    public Fragment createAlarmBoxFragment() {
        return new AlarmBoxFragment_pad();
    }
}
