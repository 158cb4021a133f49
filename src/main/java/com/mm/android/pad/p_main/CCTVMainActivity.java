/*
 * Runs the tablet's main screen, which shows fragments in a left main pane, a right child pane and
 * an overlay attached to the window's decor view. onMessageEvent turns each event's type, action
 * and bundle flag into a fragment and sends it through showFragment, showRightChildFragment or
 * showPopFragment. currentFragment, rightChildFragment and popView record what each area holds. A
 * back-stack listener rereads the first two, and updateWindowForFragment hides the right pane for
 * playback-type pages and keeps the screen on for play pages. At start and after each sign-in,
 * openDeviceManager binds the multi-login service and, given a token, either sets up the cloud
 * session or clears cloud data and logs out.
 */
package com.mm.android.pad.p_main;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.cloud.buss.task.DeviceListTask;
import com.cloud.buss.task.SendPushIdTask;
import com.cloud.db.dao.DeviceDao;
import com.cloud.db.entity.DeviceEntity;
import com.cloud.nosaas.oem.OEMMoudle;
import com.cloud.saas.saassdk.LCSDK_RestApi;
import com.google.firebase.iid.FirebaseInstanceId;
import com.mm.data.DeviceManager;
import com.mm.data.FavoriteGroup;
import com.mm.data.FavoriteManager;
import com.mm.data.MessageManager;
import com.mm.android.base.devicemain.BaseCCTVMainActivity;
import com.mm.android.base.devicemain.DeviceMainNavigator;
import com.mm.android.service.AppSession;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.cctv.push.PushMessageManager;
import com.mm.android.direct.cloud.CloudManager;
import com.mm.android.direct.cloud.helper.CloudLogoutHelper;
import com.mm.android.direct.cloud.helper.CloudPushStatus;
import com.mm.android.direct.cloud.services.MultiLoginListenerService;
import com.mm.android.direct.commonmodule.event.AboutEvent;
import com.mm.android.direct.commonmodule.event.ActionEvent;
import com.mm.android.direct.commonmodule.event.ActionRouter;
import com.mm.android.direct.commonmodule.event.ActionRouter2;
import com.mm.android.direct.commonmodule.event.AlarmBoxEvent;
import com.mm.android.direct.commonmodule.event.CloudStorageEvent;
import com.mm.android.direct.commonmodule.event.HelpUiEvent;
import com.mm.android.direct.commonmodule.event.MessageEvent;
import com.mm.android.direct.commonmodule.event.SettingEvent;
import com.mm.android.direct.commonmodule.utility.CommonUtility;
import com.mm.android.direct.commonmodule.utility.RegionHelper;
import com.mm.android.direct.gdmssphone.setting.UniUserExperienceFragment_pad;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.messagemodulepad.ui.AlarmMessageFragment_pad;
import com.mm.android.mobilecommon.dialog.ChooseAlertDialog;
import com.mm.android.mobilecommon.dialog.CommonAlertDialog;
import com.mm.android.mobilecommon.eventbus.event.BaseEvent;
import com.mm.android.mobilecommon.eventbus.event.LoginByOtherEvent;
import com.mm.android.mobilecommon.eventbus.event.account.AccountEvent;
import com.mm.android.mobilecommon.eventbus.event.user.LoginResultEvent;
import com.mm.android.mobilecommon.utils.AppInfoUtils;
import com.mm.android.mobilecommon.utils.ClickUtils;
import com.mm.android.mobilecommon.utils.LocationUtils;
import com.mm.android.pad.alarmboxcontrol.AlarmboxEmptyFragment_pad;
import com.mm.android.pad.alarmboxcontrol.BoxModeSettingFragment_pad;
import com.mm.android.pad.alarmboxcontrol.LinkDeviceListFragment_pad;
import com.mm.android.pad.alarmboxcontrol.PartEditFragment_pad;
import com.mm.android.pad.cloudstorage.BaseRecordQueryFragment_pad;
import com.mm.android.pad.cloudstorage.CloudRecordQueryFragment_pad;
import com.mm.android.pad.cloudstorage.CloudStorageFragment_pad;
import com.mm.android.pad.cloudstorage.CloudStorageLoginFragment_pad;
import com.mm.android.pad.common.CommonSpinnerFragment;
import com.mm.android.pad.common.WebViewFragment_pad;
import com.mm.android.pad.devicemanager.adddeivce.view.DeviceAlarmBoxDetailFragment_pad;
import com.mm.android.pad.devicemanager.adddeivce.view.DeviceCCTVDetailFragment_pad;
import com.mm.android.pad.devicemanager.adddeivce.view.DeviceDoorDetailFragment_pad;
import com.mm.android.pad.devicemanager.common.view.ChannelChooseFragment_pad;
import com.mm.android.pad.devicemanager.common.view.DateSettingFragment_pad;
import com.mm.android.pad.devicemanager.common.view.DelaySettingFragment_pad;
import com.mm.android.pad.devicemanager.common.view.DetectSettingFragment_pad;
import com.mm.android.pad.devicemanager.common.view.DetectShowFragment_pad;
import com.mm.android.pad.devicemanager.common.view.WeekdayChooseFragment_pad;
import com.mm.android.pad.devicemanager.deviceremoteconfig.account.ModifyPasswordFragment_pad;
import com.mm.android.pad.devicemanager.deviceremoteconfig.alarmmotion.AlarmMotionFragment_pad;
import com.mm.android.pad.devicemanager.deviceremoteconfig.alarmnet.AlarmNetFragment_pad;
import com.mm.android.pad.devicemanager.deviceremoteconfig.alarmoutline.AlarmIpcOutlineFragment_pad;
import com.mm.android.pad.devicemanager.deviceremoteconfig.alarmoutside.AlarmIpcOutsideFragment_pad;
import com.mm.android.pad.devicemanager.deviceremoteconfig.blinddetect.BlindDetectConfigFragment_pad;
import com.mm.android.pad.devicemanager.deviceremoteconfig.encode.ChannelConfigFragment_pad;
import com.mm.android.pad.devicemanager.deviceremoteconfig.motiondetect.MotionDetectConfigFragment_pad;
import com.mm.android.pad.devicemanager.deviceremoteconfig.flashlight.FlashlightConfigFragment_pad;
import com.mm.android.pad.devicemanager.deviceremoteconfig.pir.LightConfigFragment_pad;
import com.mm.android.pad.devicemanager.deviceremoteconfig.recordplan.RecordPlanConfigFragment_pad;
import com.mm.android.pad.devicemanager.deviceremoteconfig.recordplan.RecordPlanSettingFragment_pad;
import com.mm.android.pad.devicemanager.deviceremoteconfig.view.TeleConfigListFragment_pad;
import com.mm.android.pad.devicemanager.function.view.CloudDeviceAboutDoorBellFragment_pad;
import com.mm.android.pad.devicemanager.function.view.CloudDeviceAboutRingFragment_pad;
import com.mm.android.pad.devicemanager.function.view.CloudDeviceAddRingFragment_pad;
import com.mm.android.pad.devicemanager.function.view.CloudDeviceAddShareFragment_pad;
import com.mm.android.pad.devicemanager.function.view.CloudDeviceEditFragment_pad;
import com.mm.android.pad.devicemanager.function.view.CloudDeviceModifyPwdFragment_pad;
import com.mm.android.pad.devicemanager.function.view.CloudDeviceNameFragment_pad;
import com.mm.android.pad.devicemanager.function.view.CloudDeviceRingSoundConfigFragment_pad;
import com.mm.android.pad.devicemanager.function.view.CloudDeviceRingVolumeConfigFragment_pad;
import com.mm.android.pad.devicemanager.function.view.CloudDeviceSelectTimeZoneFragment_pad;
import com.mm.android.pad.devicemanager.function.view.CloudDeviceShareListFragment_pad;
import com.mm.android.pad.devicemanager.function.view.CloudDeviceSumTimeFragment_pad;
import com.mm.android.pad.devicemanager.function.view.CloudDeviceTimeZoneFragment_pad;
import com.mm.android.pad.devicemanager.function.view.CloudUpgradFragment_pad;
import com.mm.android.pad.devicemanager.function.view.LocalDeviceAlarmBoxConfigPeriodFragment_pad;
import com.mm.android.pad.devicemanager.function.view.LocalDeviceAlarmBoxConfigPeriodSettingFragment_pad;
import com.mm.android.pad.devicemanager.function.view.LocalDeviceAlarmOutFragment_pad;
import com.mm.android.pad.devicemanager.function.view.LocalDeviceDiskStateFragment_pad;
import com.mm.android.pad.devicemanager.view.DeviceFunctionFragment_pad;
import com.mm.android.pad.devicemanager.view.DeviceManager3PageEmptyFragment_pad;
import com.mm.android.pad.favorite.FavoriteGroupChannelFragment_pad;
import com.mm.android.pad.favorite.FavoriteTreeFragment_pad;
import com.mm.android.pad.localfile.ImageFragment_pad;
import com.mm.android.pad.localfile.LocalFileFragment_pad;
import com.mm.android.pad.messagecenter.CloudPushEmptyFragment_pad;
import com.mm.android.pad.messagecenter.DevicePushFragment_pad;
import com.mm.android.pad.messagecenter.LocalPusDetailFragment_pad;
import com.mm.android.pad.messagecenter.LocalPushEmptyFragment_pad;
import com.mm.android.pad.messagecenter.PushCloudConfigFragment_pad;
import com.mm.android.pad.messagecenter.PushConfigFragment_pad;
import com.mm.android.pad.messagecenter.PushSelectFragment_pad;
import com.mm.android.pad.personcenter.LoginEmptyFragment_pad;
import com.mm.android.pad.personcenter.MsgNotReceiverMoreHelpFragment_pad;
import com.mm.android.pad.personcenter.MsgNotReceiverTipFragment_pad;
import com.mm.android.pad.personcenter.PasswordConfirmFragment_pad;
import com.mm.android.pad.personcenter.PasswordSettingFragment_pad;
import com.mm.android.pad.personcenter.PersonCenterEmptyFragment_pad;
import com.mm.android.pad.personcenter.SplashCountrySelectFragment_pad;
import com.mm.android.pad.personcenter.UniAboutFragment_pad;
import com.mm.android.pad.personcenter.UniHelpListFragment_pad;
import com.mm.android.pad.personcenter.UniLocalSettingFragment_pad;
import com.mm.android.pad.personcenter.UniSettingChildFragment_pad;
import com.mm.android.pad.personcenter.UserAccountInfoFragment_pad;
import com.mm.android.playmodule.base.BasePlayFragment;
import com.mm.android.playmodule.base.PlayParentFragment;
import com.mm.android.playpad.preview.door.DoorPreviewFragment;
import com.mm.android.usermodule.AccountCancellationDialogFragment_pad;
import com.mm.android.usermodule.AccountInfoExportFragment_pad;
import com.mm.android.usermodule.UpdatePasswordFragment_pad;
import com.mm.android.usermodule.UserChangeStep1Fragment_pad;
import com.mm.android.usermodule.UserChangeStep2Fragment_pad;
import com.mm.android.usermodule.callback.LoadCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Implements View.OnClickListener only for the overlay's menu and left_content views, which
 * showPopFragment wires to this activity.
 */
public class CCTVMainActivity extends BaseCCTVMainActivity implements View.OnClickListener{
    /**
     * Fragment last placed in R.id.right_child_content. showRightChildFragment sets it, and it is
     * reread from the fragment manager after every back-stack change. openPlayback removes it and
     * onActivityResult forwards results to it.
     */
    Fragment rightChildFragment;
    ImageView headImage;
    /**
     * Right child pane. updateWindowForFragment hides it for playback, cloud storage and local
     * file pages and shows it for all other left-pane pages.
     */
    FrameLayout rightChildContent;
    /**
     * Non-null once the multi-login service has been bound. openDeviceManager binds only while it
     * is null, and onDestroy unbinds only when it is set.
     */
    MultiLoginConnection loginConnection;
    /**
     * Root of the overlay added to the decor view. It is non-null exactly while the overlay is
     * attached: showPopFragment sets it when attaching and openCloud clears it when detaching.
     */
    View popView;
    /**
     * The decor view cast to FrameLayout; assigned each time the overlay is attached or detached.
     */
    FrameLayout popParentFrame;
    /**
     * Held so that a second LoginByOtherEvent does not open another dialog while one is still
     * showing.
     */
    CommonAlertDialog logoutDialog;
    /**
     * Held so that openLocalFile can dismiss a copy that is still showing before it builds a new
     * one.
     */
    ChooseAlertDialog repushDialog;

    /**
     * Adjusts window flags and the panes for the fragment now in the left main pane. isBackStack
     * is true when called from the back-stack listener and false when called from showFragment.
     * showFragment's own transaction also changes the back stack, so a forward navigation normally
     * runs this twice: first with false, then with true.
     */
    private void updateWindowForFragment(Fragment fragment, boolean isBackStack) {
        if (fragment instanceof BasePlayFragment || fragment instanceof PlayParentFragment || fragment instanceof CloudStorageFragment_pad || fragment instanceof CloudStorageLoginFragment_pad
                || fragment instanceof BaseRecordQueryFragment_pad || fragment instanceof LocalFileFragment_pad || fragment instanceof ImageFragment_pad) {
            // Only live play fragments turn on keep-screen-on. Cloud storage, record query and
            // local file pages take this branch but leave the flag as it was. The flag is cleared
            // again only when a page of another kind appears.
            if (fragment instanceof BasePlayFragment || fragment instanceof PlayParentFragment) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }

            // The overlay is closed only on a forward navigation; a back-stack change leaves an
            // attached overlay in place.
            if (!isBackStack) {
                openCloud();
            }
            // Besides hiding the pane, this removes the right child fragment itself, in a separate
            // transaction that is not added to the back stack.
            openPlayback();

            rightChildContent.setVisibility(View.GONE);
        } else {
            rightChildContent.setVisibility(View.VISIBLE);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // Both callers assign currentFragment before they get here, so this checks whether this
        // same DoorPreviewFragment reports itself visible. exiting is reset to false for every
        // other fragment.
        if (fragment instanceof DoorPreviewFragment && currentFragment.isVisible()) {
            exiting = true;
        } else {
            exiting = false;
        }
    }

    /**
     * Starts the account side of the activity, at start and again after each sign-in. It binds the
     * multi-login service once for the activity's lifetime and is unbound in onDestroy. With an
     * empty token nothing else happens.
     */
    private void openDeviceManager() {
        // The guard means the bind happens only on the first call, although openDeviceManager runs
        // again from the LoginResultEvent handler.
        if (loginConnection == null) {
            loginConnection = new MultiLoginConnection();
            Intent intent = new Intent();
            intent.setClass(this, MultiLoginListenerService.class);
            bindService(intent, loginConnection, Service.BIND_AUTO_CREATE);
        }

        // The token is read fresh on each call, so a token stored by a sign-in is picked up when
        // the LoginResultEvent handler calls this again.
        String token = AppSession.getAccountService().getToken();
        if (!TextUtils.isEmpty(token)) {
            String region = RegionHelper.getCountryCode(this);
            // A US or CA country code, or the pad-lite build, skips the cloud account: the saved
            // login info is overwritten with two empty strings, and openUser strips cloud channels
            // and messages and then logs out on a background thread. Every other region sets up
            // the cloud session below.
            if ("US".equals(region) || "CA".equals(region) ||
                    CommonUtility.isPadLite()) {
                AppSession.getAccountService().saveLoginInfo("", "");
                openUser();
            } else {
                String clientVersion = CommonUtility.getVersionName(this);
                // Cloud initialisation and the REST client setup both finish before openSettings,
                // whose callback starts the device list download.
                CloudManager.getInstance().init(this,true);
                String userName = AppSession.getAccountService().getUsername(3);
                // The user id given to the REST client is the text uuid, one backslash, then the
                // user name, because the Java literal "uuid\\" holds a single backslash; for user
                // name abc it is uuid\abc. The second argument is the constant 1.
                LCSDK_RestApi.getInstance().init(AppSession.getAppConfig().getServerAddress(), 1, "uuid\\" + userName, token);
                // Identifies the client to the REST API as a phone, with this app's version name,
                // Build.VERSION.CODENAME, Build.BRAND and an empty final field.
                LCSDK_RestApi.getInstance().setClientUaInfo("phone",clientVersion,
                        Build.VERSION.CODENAME,
                        Build.BRAND,
                        "");
                openSettings();

               // The push id is sent again until the server accepts it. The flag becomes true only
               // on result 1, so a failed or skipped send is retried the next time this method
               // runs with a token.
               if(!CloudPushStatus.isPushIdSent()){
                   // The Firebase token can be null before registration completes. A null or empty
                   // value skips the send and leaves the flag untouched.
                   String pushId = FirebaseInstanceId.getInstance().getToken();
                   if((null != pushId) &&(!pushId.equals(""))){
                       SendPushIdTask sendPushIdTask = new SendPushIdTask(
                               OEMMoudle.instance().getSenderID(),pushId, AppSession.getAppConfig().getClientType(), AppInfoUtils.getTerminalId(),
                               new SendPushIdTask.SendPushIdListener() {
                                   @Override
                                   public void onSendPushIdResult(int nResult) {
                                       // Any result other than 1 marks the id as not sent, which
                                       // keeps a retry possible.
                                       if(nResult == 1){
                                           CloudPushStatus.setPushIdSent(true);
                                       }
                                       else
                                       {
                                           CloudPushStatus.setPushIdSent(false);
                                       }
                                   }
                               }
                       );
                       // The task's single string parameter is empty. The sender id, push id,
                       // client type and terminal id were all given to the constructor.
                       sendPushIdTask.execute("");
                   }
               }
            }
        }
    }

    /**
     * Reports the device location to the account service, then either loads the device list or
     * logs out, depending on the answer. LocationUtils.getLocation is read as a two-element array:
     * latitude, then longitude.
     */
    private void openSettings() {
        double[] location = LocationUtils.getLocation(this);
        double latitude = location[0];
        double longitude = location[1];

        AppSession.getAccountService().setLocation(latitude, longitude, new LoadCallback() {
            @Override
            public void onResult(Message msg) {
                // what == 1 counts as success. Any other value logs the user out through
                // CloudLogoutHelper instead of loading devices.
                if (msg.what == 1) {
                    // User name and token are reread when the callback runs rather than captured
                    // earlier, so they reflect the session at the moment the answer arrives.
                    String userName = AppSession.getAccountService().getUsername(3);
                    String token = AppSession.getAccountService().getToken();
                    DeviceListTask deviceListTask = new DeviceListTask(CCTVMainActivity.this, userName, token, null);
                    deviceListTask.execute("");
                } else {
                    CloudLogoutHelper.logout(CCTVMainActivity.this);
                }
            }
        });
    }

    /**
     * Runs on its own thread so the database and message cleanup stay off the main thread. The
     * local logout at the end runs on that same thread, after all deletions have finished; its
     * server call goes to the account service's worker.
     */
    private void openUser() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                LogHelper.i("blue","onHandleLogout delete group",null);
                // Groups are loaded for the user returned by getUsername(3), the same lookup
                // openDeviceManager uses when it builds the cloud session.
                List<FavoriteGroup> groups = FavoriteManager.getInstance().getFavoriteGroups(CCTVMainActivity.this, AppSession.getAccountService().getUsername(3));
                // Cloud channel ids (1000000 and above) are removed from every favorite group and
                // each group is saved back.
                for (FavoriteGroup group : groups) {
                    Map<Integer, String> map = group.getChannelMap();
                    // Ids are collected first and removed in a second loop, so the map is never
                    // changed while its key set is being iterated. For keys 3, 1000002 and
                    // 1000007, delList becomes 1000002 and 1000007, and only key 3 is kept.
                    List<Integer> delList = new ArrayList<>();
                    for (Integer id : map.keySet()) {
                        if (id >= 1000000) {
                            delList.add(id);
                        }
                    }
                    for (Integer id : delList) {
                        map.remove(id);
                    }
                    // The trimmed map is set back and the group is saved even when nothing was
                    // removed, so every group is rewritten once.
                    group.setChannelMap(map);
                    FavoriteManager.getInstance().saveGroup(group);
                }
                LogHelper.i("blue","onHandleLogout delete message",null);
                // For each device in the user's local device table, its push messages are dropped
                // by device id and its message entry is cleared under entity id plus 1000000.
                // Entity id 5 clears entry 1000005; this is the same 1000000 threshold the
                // favorites loop uses for cloud channel ids.
                List<DeviceEntity> list = DeviceDao.getInstance(CCTVMainActivity.this, AppSession.getAccountService().getUsername(3)).getDeviceList();
                for (DeviceEntity entity : list) {
                    PushMessageManager.getInstance(CCTVMainActivity.this).removeByDeviceId(entity.toDevice().getDeviceId());
                    MessageManager.getInstance().clear(entity.getId() + 1000000);
                }
                LogHelper.i("blue","onHandleLogout logout",null);
                CloudLogoutHelper.logout(CCTVMainActivity.this);
            }
        });
        // The caller returns at once while the cleanup continues on the new thread. No reference
        // to the thread is kept, so nothing waits for it or stops it.
        thread.start();
    }

    /**
     * Both callbacks are empty; the connection only holds the binding. With BIND_AUTO_CREATE, the
     * service is created and kept while it stays bound. As a static class, it holds no reference
     * to the activity.
     */
    private static class MultiLoginConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder binder) {

        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {

        }
    }

    /**
     * Shows the alarm re-push prompt that onCreate schedules. A copy still showing is dismissed
     * and dropped first, so at most one is open. The dialog is not cancelable, so back and outside
     * taps do not close it and the user must pick a button.
     */
    private void openLocalFile() {
        if(null != repushDialog && repushDialog.isShowing())
        {
            repushDialog.dismiss();
            repushDialog = null;
        }
        repushDialog = new ChooseAlertDialog.Builder(this).
                setCancelable(false).
                setTitle(
                        R.string.alarm_repush_content
                ).
                setPositiveButton(R.string.alarm_repush_ok,
                        new ChooseAlertDialog.OnClickListener() {

                            @Override
                            public void onClick(
                                    ChooseAlertDialog clickBtn,
                                    int whichButton) {
                                // Accepting enables alarm re-push through RegionHelper. It then
                                // calls the base class's startFragment with an empty Bundle and an
                                // empty int array.
                                RegionHelper.enableAlarmRepush(CCTVMainActivity.this);
                                CCTVMainActivity.this.startFragment(new Bundle(), new int[0]);
                            }
                        }).
                setNegativeButton(R.string.common_cancel,
                        new ChooseAlertDialog.OnClickListener() {

                            @Override
                            public void onClick(
                                    ChooseAlertDialog clickBtn, int whichButton) {
                                // Cancel only dismisses the dialog; the re-push setting is left as
                                // it was.
                                clickBtn.dismiss();
                            }
                        }).
                setMessage(
                        R.string.alarm_repush_content).
                setCheckBoxVisible(true).
                setCheckBoxChecked(true).
                setCheckBox(R.string.alarm_repush_tag, new ChooseAlertDialog.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(ChooseAlertDialog checkBtn, boolean isCheck) {

                    }
                }).
                show();
    }

    /**
     * Places a fragment in the left main pane unless the same page is already showing. A
     * PlayParentFragment counts as the same page when the visible current fragment has the same
     * class name, compared ignoring case, and the same play id. So a play page with id 2 replaces
     * one with id 1, but a repeat of id 1 is dropped. For any other fragment, a request with
     * arguments is always shown, even over a visible fragment of the same class; only a repeat
     * without arguments is ignored.
     */
    @Override
    protected void showFragment(Fragment fragment) {
        if(fragment instanceof PlayParentFragment){
           if(currentFragment != null &&
                   currentFragment.getClass().getName().equalsIgnoreCase(fragment.getClass().getName())&& currentFragment.isVisible()
                   && ((PlayParentFragment)currentFragment).getPlayId() == ((PlayParentFragment)fragment).getPlayId()){
               return;
           }
        }else{
            if(currentFragment != null &&
                    currentFragment.getClass().getName().equalsIgnoreCase(fragment.getClass().getName())
                    && currentFragment.isVisible() && null == fragment.getArguments()){
                return;
            }
        }
        // currentFragment is set before the commit, because the commit is only scheduled and
        // updateWindowForFragment below reads currentFragment.
        currentFragment = fragment;

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Both cloud storage pages share one fragment tag and back-stack name. This lets the
        // CloudStorageEvent handler find and remove whichever of them was shown last before adding
        // the next.
        if(fragment instanceof CloudStorageFragment_pad) {
            transaction.replace(R.id.left_main_content, fragment, "cloud_storage_login_fragment_flag_tag");
            transaction.addToBackStack("cloud_storage_login_fragment_flag_tag");
        }else if(fragment instanceof CloudStorageLoginFragment_pad){
            transaction.replace(R.id.left_main_content, fragment, "cloud_storage_login_fragment_flag_tag");
            transaction.addToBackStack("cloud_storage_login_fragment_flag_tag");
        }else{
            // Every left-pane page is pushed on the back stack, so back returns to the previous
            // page and fires the listener that resyncs currentFragment.
            transaction.replace(R.id.left_main_content, fragment);
            transaction.addToBackStack(null);
        }
        // commitAllowingStateLoss lets the change go through even after the activity has saved its
        // state; the cost is that the change is not kept in that saved state. Every transaction in
        // this class commits this way.
        transaction.commitAllowingStateLoss();

        // Runs with isBackStack false right after scheduling the commit, so a forward navigation
        // to a playback-type page closes the overlay.
        updateWindowForFragment(fragment,false);
    }

    /**
     * 设备管理三级页面切换
     * @param fragment
     */
    public void showRightChildFragment(Fragment fragment, String tag){
        // Only the teleconfig list page gets a fragment tag, which the teleconfig event handler
        // uses to find and remove the old instance. For every page, a non-empty tag also names the
        // back-stack entry, and an empty tag leaves it unnamed. tag must not be null, because
        // equals is called on it first.
        rightChildFragment = fragment;

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if(tag.equals("device_manager_teleconfiglist_fragment_flag_tag")){
            transaction.replace(R.id.right_child_content, fragment, "device_manager_teleconfiglist_fragment_flag_tag");
        }else {
            transaction.replace(R.id.right_child_content, fragment);
        }
        if(TextUtils.isEmpty(tag)) {
            transaction.addToBackStack(null);
        } else{
            transaction.addToBackStack(tag);
        }
        // Right-pane, left-pane and overlay changes all share the activity's one back stack, so
        // back undoes them in the order they were made.
        transaction.commitAllowingStateLoss();
    }

    /**
     * The base class calls this when the token is no longer valid. It opens the tablet login
     * activity with directGoLogin set to true, and greenChannel makes ARouter skip its
     * interceptors for this navigation.
     */
    @Override
    protected void onTokenInvalid() {
        ARouter.getInstance().build("/UserModule/activity/UserLoginContainActivity_pad").withBoolean("directGoLogin", true).greenChannel().navigation(this);
    }

    @Override
    protected void initView() {
        super.initView();
        headImage = (ImageView)findViewById(R.id.head_img);
        // Tapping the head image sends the base navigator to its user page, with no extra data.
        headImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToPage(DeviceMainNavigator.DeviceAction.user, null);
            }
        });

        rightChildContent = (FrameLayout)findViewById(R.id.right_child_content);
    }

    /**
     * Shows a fragment in an overlay laid over the whole window. The overlay view is inflated and
     * attached only when none is attached; later calls reuse it and only swap the fragment in
     * R.id.right_content. Its top padding equals the status bar height, so its content starts
     * below the status bar. Tapping its menu or left_content view reaches onClick, which closes
     * it.
     */
    public void showPopFragment(Fragment fragment, String tag){
        if(popView == null){
            popView = getLayoutInflater().inflate(R.layout.main_pop_view,null);
            popView.findViewById(R.id.pop_parent_view).setPadding(0,ClickUtils.getStatusBarHeight(this),0,0);
            View menu = popView.findViewById(R.id.menu);
            View leftContent = popView.findViewById(R.id.left_content);
            menu.setOnClickListener(this);
            leftContent.setOnClickListener(this);
            // The decor view is cast to FrameLayout, so the overlay is added as one more
            // full-window child on top of the activity's content.
            popParentFrame = (FrameLayout)getWindow().getDecorView();
            popParentFrame.addView(popView);
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.right_content, fragment);
        // Overlay pages are pushed on the same back stack as the panes. Every caller in this class
        // passes an empty tag, so their entries are unnamed.
        if(TextUtils.isEmpty(tag)) {
            transaction.addToBackStack(null);
        } else{
            transaction.addToBackStack(tag);
        }
        transaction.commitAllowingStateLoss();
    }

    @Override
    protected void initData() {
        // The base class's data setup runs first. Then comes the account and cloud setup, which
        // also runs after each sign-in.
        super.initData();
        openDeviceManager();
    }

    @Override
    protected void initLayout() {
        // The back-stack listener is registered right after the layout is set and before any
        // fragment transaction. From then on, every push or pop keeps currentFragment and
        // rightChildFragment in step with what the containers hold.
        setContentView(R.layout.activity_cctv_main_pad);
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                FragmentManager manager = getSupportFragmentManager();
                if (manager != null){
                    // Reading the fragments back from their containers keeps the fields correct
                    // after a pop as well as after a push. An empty container sets its field to
                    // null.
                    Fragment baseFragment = manager.findFragmentById(R.id.left_main_content);
                    currentFragment = baseFragment;
                    // When the left pane is empty the window update is skipped, so the right
                    // pane's visibility and the keep-screen-on flag stay as they were.
                    if(baseFragment != null) {
                        updateWindowForFragment(baseFragment, true);
                    }

                    rightChildFragment = manager.findFragmentById(R.id.right_child_content);
                }
            }
        });
    }

    /**
     * Removes the right child fragment in a transaction that is not on the back stack, and does
     * nothing when none is tracked. The field is not cleared here; the back-stack listener
     * refreshes it on the next back-stack change.
     */
    public void openPlayback(){
        if(rightChildFragment != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.remove(rightChildFragment);
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Closes the overlay by removing its view from the decor view and clearing popView, so the
     * next showPopFragment inflates a fresh one; with no overlay it does nothing. Back, the
     * overlay's menu and left_content views, the close_4level_page_action event and forward
     * navigation to a playback-type page all lead here.
     */
    public void openCloud() {
        if(popView != null){
            popParentFrame = (FrameLayout)getWindow().getDecorView();
            popParentFrame.removeView(popView);
            popView = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results reach only the right child fragment, and only when one is tracked. Fragments in
        // the left pane or the overlay get no results from here.
        if(rightChildFragment != null){
            rightChildFragment.onActivityResult(requestCode,resultCode,data);
        }
    }

    @Override
    public void onClick(View view) {
        // Both overlay views close the overlay; other view ids are ignored.
        switch (view.getId()){
            case R.id.menu:
            case R.id.left_content:
                openCloud();
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The re-push tip is marked as shown before the device check. So it is offered at most
        // once, even when there are no devices and no dialog appears.
        if(RegionHelper.needShowRepushTip(this)){
            RegionHelper.setRepushTipShown(this);

            if(DeviceManager.getInstance().getDeviceCount() != 0) {
                // A Handler created here on the main thread posts openLocalFile 200 ms later, so
                // the dialog is built after onCreate has returned.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        openLocalFile();
                    }
                }, 200);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unbinds only when openDeviceManager created the connection, which is exactly when
        // bindService was called.
        super.onDestroy();
        if(loginConnection != null){
            unbindService(loginConnection);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            // With the overlay open, back only closes it.
            if(popView == null){
                return super.onKeyDown(keyCode, event);
            }
            openCloud();
            return true;
        }
        // Every other key keeps the base class's handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onMessageEvent(BaseEvent baseEvent) {
        // The base handler runs first for every event. The chain below then picks a branch by
        // event type, then by action string and, for most events, by a flag string in the event's
        // bundle.
        super.onMessageEvent(baseEvent);
        if(baseEvent instanceof ActionEvent){
            // For ActionEvent, the flag under device_manager_3page_flag_key picks a
            // device-management page for the right child pane. An unknown flag returns without
            // changing anything, so the default plain Fragment is never shown on this path.
            if("device_manager_3page_action".equals(baseEvent.getAction())) {
                Bundle bundle = ((ActionEvent)baseEvent).getBundle();
                Fragment fragment = new Fragment();
                if("device_manager_3page_empty_flag".equals(bundle.getString("device_manager_3page_flag_key"))) {
                    fragment = new DeviceManager3PageEmptyFragment_pad();
                }else if("device_manager_function_fragment_flag".equals(bundle.getString("device_manager_3page_flag_key"))){
                    fragment = new DeviceFunctionFragment_pad<>();
                }else if("device_manager_cctv_detail_fragment_flag".equals(bundle.getString("device_manager_3page_flag_key"))){
                    fragment = new DeviceCCTVDetailFragment_pad();
                }else if("device_manager_door_detail_fragment_flag".equals(bundle.getString("device_manager_3page_flag_key"))){
                    fragment = new DeviceDoorDetailFragment_pad();
                }else if("device_manager_alarm_detail_fragment_flag".equals(bundle.getString("device_manager_3page_flag_key"))){
                    fragment = new DeviceAlarmBoxDetailFragment_pad();
                }else if("device_manager_disk_info_fragment_flag".equals(bundle.getString("device_manager_3page_flag_key"))){
                    fragment = new LocalDeviceDiskStateFragment_pad();
                }else if("device_manager_alarmout_fragment_flag".equals(bundle.getString("device_manager_3page_flag_key"))){
                    fragment = new LocalDeviceAlarmOutFragment_pad();
                }else if("device_manager_teleconfig_fragment_flag".equals(bundle.getString("device_manager_3page_flag_key"))){
                    // The teleconfig list is the one right-pane page kept under a fixed tag. Any
                    // earlier instance is removed in its own transaction before a new one is shown
                    // under that tag, so repeated requests do not pile up instances in the
                    // fragment manager.
                    fragment = getSupportFragmentManager().findFragmentByTag("device_manager_teleconfiglist_fragment_flag_tag");
                    if(fragment != null){
                        getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
                    }
                    fragment = new TeleConfigListFragment_pad();
                    fragment.setArguments(bundle);
                    showRightChildFragment(fragment, "device_manager_teleconfiglist_fragment_flag_tag");
                    return;
                }else if("device_manager_teleconfig_modifypwd_fragment_flag".equals(bundle.getString("device_manager_3page_flag_key"))){
                    fragment = new ModifyPasswordFragment_pad();
                }else if("device_manager_teleconfig_channelconfig_fragment_flag".equals(bundle.getString("device_manager_3page_flag_key"))){
                    fragment = new ChannelConfigFragment_pad();
                }else if("device_manager_teleconfig_alarmnet_fragment_flag".equals(bundle.getString("device_manager_3page_flag_key"))){
                    fragment = new AlarmNetFragment_pad();
                }else if("device_manager_teleconfig_alarmipc_outline_fragment_flag".equals(bundle.getString("device_manager_3page_flag_key"))){
                    fragment = new AlarmIpcOutlineFragment_pad();
                }else if("device_manager_teleconfig_alarmipc_outside_fragment_flag".equals(bundle.getString("device_manager_3page_flag_key"))){
                    fragment = new AlarmIpcOutsideFragment_pad();
                }else if("device_manager_teleconfig_alarmmotion_fragment_flag".equals(bundle.getString("device_manager_3page_flag_key"))){
                    fragment = new AlarmMotionFragment_pad();
                }else if("device_manager_teleconfig_motiondetect_fragment_flag".equals(bundle.getString("device_manager_3page_flag_key"))){
                    fragment = new MotionDetectConfigFragment_pad();
                }else if("device_manager_teleconfig_blinddetect_fragment_flag".equals(bundle.getString("device_manager_3page_flag_key"))){
                    fragment = new BlindDetectConfigFragment_pad();
                }else if("device_manager_teleconfig_recordplan_fragment_flag".equals(bundle.getString("device_manager_3page_flag_key"))){
                    fragment = new RecordPlanConfigFragment_pad();
                }else if("device_manager_teleconfig_channelchoose_fragment_flag".equals(bundle.getString("device_manager_3page_flag_key"))){
                    fragment = new ChannelChooseFragment_pad();
                }else if("device_manager_teleconfig_lightconfig_fragment_flag".equals(bundle.getString("device_manager_3page_flag_key"))){
                    fragment = new LightConfigFragment_pad();
                }else if("device_manager_teleconfig_flashlight_fragment_flag".equals(bundle.getString("device_manager_3page_flag_key"))){
                    fragment = new FlashlightConfigFragment_pad();
                }else if("device_manager_teleconfig_commonspinner_fragment_flag".equals(bundle.getString("device_manager_3page_flag_key"))){
                    fragment = new CommonSpinnerFragment();
                }else if("device_manager_teleconfig_detectshow_fragment_flag".equals(bundle.getString("device_manager_3page_flag_key"))){
                    fragment = new DetectShowFragment_pad();
                }else if("device_manager_teleconfig_delaysetting_fragment_flag".equals(bundle.getString("device_manager_3page_flag_key"))){
                    fragment = new DelaySettingFragment_pad();
                }else if("device_manager_teleconfig_recordplan_setting_fragment_flag".equals(bundle.getString("device_manager_3page_flag_key"))){
                    fragment = new RecordPlanSettingFragment_pad();
                }else if("device_manager_teleconfig_weekday_choose_fragment_flag".equals(bundle.getString("device_manager_3page_flag_key"))){
                    fragment = new WeekdayChooseFragment_pad();
                }else if("device_manager_teleconfig_date_setting_fragment_flag".equals(bundle.getString("device_manager_3page_flag_key"))){
                    fragment = new DateSettingFragment_pad();
                }else if("device_manager_teleconfig_detect_setting_fragment_flag".equals(bundle.getString("device_manager_3page_flag_key"))){
                    fragment = new DetectSettingFragment_pad();
                }else if("device_manager_cloud_device_edit_fragment_flag".equals(bundle.getString("device_manager_3page_flag_key"))){
                    fragment = new CloudDeviceEditFragment_pad();
                }else if("device_manager_cloud_device_timezone_fragment_flag".equals(bundle.getString("device_manager_3page_flag_key"))){
                    fragment = new CloudDeviceTimeZoneFragment_pad();
                }else if("device_manager_cloud_device_ring_volume_config_fragment_flag".equals(bundle.getString("device_manager_3page_flag_key"))){
                    fragment = new CloudDeviceRingVolumeConfigFragment_pad<>();
                }else if("device_manager_cloud_device_ring_about_doorbell_fragment_flag".equals(bundle.getString("device_manager_3page_flag_key"))){
                    fragment = new CloudDeviceAboutDoorBellFragment_pad<>();
                }else if("device_manager_cloud_device_share_list_fragment_flag".equals(bundle.getString("device_manager_3page_flag_key"))){
                    fragment = new CloudDeviceShareListFragment_pad<>();
                }else if("device_manager_cloud_device_about_ring_fragment_flag".equals(bundle.getString("device_manager_3page_flag_key"))){
                    fragment = new CloudDeviceAboutRingFragment_pad<>();
                }else if("device_manager_cloud_device_upgrade_fragment_flag".equals(bundle.getString("device_manager_3page_flag_key"))){
                    fragment = new CloudUpgradFragment_pad();
                }else if("device_manager_local_device_alarmbox_config_fragment_flag".equals(bundle.getString("device_manager_3page_flag_key"))){
                    fragment = new LocalDeviceAlarmBoxConfigPeriodFragment_pad();
                }else if("device_manager_cloud_device_modify_pwd_fragment_flag".equals(bundle.getString("device_manager_3page_flag_key"))){
                    fragment = new CloudDeviceModifyPwdFragment_pad();
                }else if("device_manager_cloud_device_name_fragment_flag".equals(bundle.getString("device_manager_3page_flag_key"))){
                    fragment = new CloudDeviceNameFragment_pad();
                }else if("device_manager_cloud_device_select_time_zon_fragment_flag".equals(bundle.getString("device_manager_3page_flag_key"))){
                    fragment = new CloudDeviceSelectTimeZoneFragment_pad();
                }else if("device_manager_cloud_device_sumtime_fragment_flag".equals(bundle.getString("device_manager_3page_flag_key"))){
                    fragment = new CloudDeviceSumTimeFragment_pad();
                }else if("device_manager_cloud_device_add_share_fragment_flag".equals(bundle.getString("device_manager_3page_flag_key"))){
                    fragment = new CloudDeviceAddShareFragment_pad<>();
                }else if("device_manager_cloud_device_ring_sound_config_fragment_flag".equals(bundle.getString("device_manager_3page_flag_key"))){
                    fragment = new CloudDeviceRingSoundConfigFragment_pad<>();
                }else if("device_manager_cloud_device_add_ring_fragment_flag".equals(bundle.getString("device_manager_3page_flag_key"))){
                    fragment = new CloudDeviceAddRingFragment_pad<>();
                } else if("device_manager_local_device_alarmbox_config_setting_flag".equals(bundle.getString("device_manager_3page_flag_key"))){
                    fragment = new LocalDeviceAlarmBoxConfigPeriodSettingFragment_pad();
                }else if("device_manager_cctvmainactivity_cctv_detail_popup_fragment_flag".equals(bundle.getString("device_manager_3page_flag_key"))){
                    fragment = new DeviceCCTVDetailFragment_pad();
                    // The three popup detail pages reuse the right pane's detail fragments but
                    // open in the overlay with pageLevel 4. The value is written into the event's
                    // own bundle. close_4level_page_action below closes that overlay.
                    bundle.putInt("pageLevel",4);
                    fragment.setArguments(bundle);
                    showPopFragment(fragment, "");
                    return;
                }else if("device_manager_cctvmainactivity_door_detail_popup_fragment_flag".equals(bundle.getString("device_manager_3page_flag_key"))){
                    fragment = new DeviceDoorDetailFragment_pad();
                    bundle.putInt("pageLevel",4);
                    fragment.setArguments(bundle);
                    showPopFragment(fragment, "");
                    return;
                }else if("device_manager_cctvmainactivity_alarm_detail_popup_fragment_flag".equals(bundle.getString("device_manager_3page_flag_key"))){
                    fragment = new DeviceAlarmBoxDetailFragment_pad();
                    bundle.putInt("pageLevel",4);
                    fragment.setArguments(bundle);
                    showPopFragment(fragment, "");
                    return;
                }else{
                    return;
                }
                // Reached by every page that has no return of its own; the event's bundle becomes
                // the fragment's arguments.
                fragment.setArguments(bundle);
                showRightChildFragment(fragment, "");
            }else if("close_4level_page_action".equals(baseEvent.getAction())){
                openCloud();
            }
        }else if(baseEvent instanceof ActionRouter2) {
            if("device_manager_3page_action".equals(baseEvent.getAction())) {
                Bundle bundle = ((ActionRouter2)baseEvent).getBundle();
                Fragment fragment = new Fragment();
                // Unlike the ActionEvent branch, an unknown flag here still shows a plain empty
                // Fragment with the bundle as arguments, because the default is kept.
                if("person_center_account_manager_flag".equals(bundle.getString("device_manager_3page_flag_key"))){
                    fragment = new UserAccountInfoFragment_pad();
                }else if("person_center_account_update_pwd_flag".equals(bundle.getString("device_manager_3page_flag_key"))){
                    fragment = new UpdatePasswordFragment_pad();
                }else if("person_center_account_info_export_flag".equals(bundle.getString("device_manager_3page_flag_key"))){
                    fragment = new AccountInfoExportFragment_pad();
                }else if("person_center_account_cancel_flag".equals(bundle.getString("device_manager_3page_flag_key"))){
                    // Account cancellation is shown as a dialog fragment with an empty tag,
                    // outside the panes; DialogFragment.show does not add it to the back stack.
                    fragment = new AccountCancellationDialogFragment_pad();
                    fragment.setArguments(bundle);
                    ((AccountCancellationDialogFragment_pad)fragment).show(getSupportFragmentManager(), "");
                    return;
                }else if("person_center_login_empty_flag".equals(bundle.getString("device_manager_3page_flag_key"))){
                    fragment = new LoginEmptyFragment_pad();
                }else if("person_center_webview_flag".equals(bundle.getString("device_manager_3page_flag_key"))){
                    fragment = new WebViewFragment_pad();
                }else if("person_center_user_experience_flag".equals(bundle.getString("device_manager_3page_flag_key"))){
                    fragment = new UniUserExperienceFragment_pad();
                }else if("person_center_empty_flag".equals(bundle.getString("device_manager_3page_flag_key"))){
                    fragment = new PersonCenterEmptyFragment_pad();
                }
                fragment.setArguments(bundle);
                showRightChildFragment(fragment, "");
            }else if("device_manager_2page_action".equals(baseEvent.getAction())) {
                Bundle bundle = ((ActionRouter2)baseEvent).getBundle();
                Fragment fragment = new Fragment();
                // The 2page action targets the left main pane through showFragment, and an unknown
                // flag shows a plain Fragment there. The bundle was already read, so it is
                // non-null and the fragment always has arguments; showFragment's duplicate check
                // therefore never drops it.
                if("person_center_localfile_image_flag".equals(bundle.getString("device_manager_2page_flag_key"))){
                    fragment = new ImageFragment_pad();
                }
                fragment.setArguments(bundle);
                showFragment(fragment);
            }
        }else if(baseEvent instanceof CloudStorageEvent){
            if("cloud_storage_2page_action".equals(baseEvent.getAction())){
                Bundle bundle = ((CloudStorageEvent)baseEvent).getBundle();
                Fragment fragment = new Fragment();
                // The login and list pages both live under cloud_storage_login_fragment_flag_tag.
                // Whichever one is found is removed before the new page is shown, so at most one
                // of them is kept under that tag. The record list page is not tagged.
                if("cloud_storage_login_fragment_flag".equals(bundle.getString("cloud_storage_2page_flag_key"))){
                    fragment = getSupportFragmentManager().findFragmentByTag("cloud_storage_login_fragment_flag_tag");
                    if(fragment != null){
                        getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
                    }
                    fragment = new CloudStorageLoginFragment_pad<>();
                }else if("cloud_storage_storage_list_fragment_flag".equals(bundle.getString("cloud_storage_2page_flag_key"))){
                    fragment = getSupportFragmentManager().findFragmentByTag("cloud_storage_login_fragment_flag_tag");
                    if(fragment != null){
                        getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
                    }
                    fragment = new CloudStorageFragment_pad<>();
                } else if("cloud_storage_record_list_fragment_flag".equals(bundle.getString("cloud_storage_2page_flag_key"))){
                    fragment = new CloudRecordQueryFragment_pad();
                }


                // These fragments always carry the bundle as arguments, so showFragment never
                // drops them as duplicates.
                fragment.setArguments(bundle);
                showFragment(fragment);
            }
        }else if(baseEvent instanceof ActionRouter){
            if("display_favorite_channel_group".equals(baseEvent.getAction())){
                Bundle bundle = ((ActionRouter)baseEvent).getBundle();
                // The favorite group channel page goes to the right child pane and the favorite
                // tree to the left main pane. The group page below comes from the favorite service
                // and gets no arguments.
                Fragment fragment = new FavoriteGroupChannelFragment_pad<>();

                fragment.setArguments(bundle);
                showRightChildFragment(fragment, "");
            }else if("display_favorite_tree_fragment".equals(baseEvent.getAction())){
                Bundle bundle = ((ActionRouter)baseEvent).getBundle();
                Fragment fragment = new FavoriteTreeFragment_pad<>();

                fragment.setArguments(bundle);
                showFragment(fragment);
            }else if("display_favorite_group".equals(baseEvent.getAction())){
                Fragment fragment = AppSession.getFavoriteService().createGroupFragment();
                showRightChildFragment(fragment,"");
            }
        }else if(baseEvent instanceof AlarmBoxEvent){
            if("alarmbox_3page_action".equals(baseEvent.getAction())){
                Bundle bundle = ((AlarmBoxEvent)baseEvent).getBundle();
                Fragment fragment = new Fragment();
                // Alarm box pages all open in the right child pane; an unknown flag shows a plain
                // Fragment with the bundle.
                if("alarmbox_detail_flag".equals(bundle.getString("alarmbox_3page_flag_key"))){
                    fragment = new DeviceAlarmBoxDetailFragment_pad();
                }else if("alarmbox_part_detail_flag".equals(bundle.getString("alarmbox_3page_flag_key"))){
                    fragment = new PartEditFragment_pad();
                }else if("alarmbox_mode_setting_action".equals(bundle.getString("alarmbox_3page_flag_key"))){
                    fragment = new BoxModeSettingFragment_pad();
                }else if("alarmbox_link_device_list_flag".equals(bundle.getString("alarmbox_3page_flag_key"))){
                    fragment = new LinkDeviceListFragment_pad();
                }else if("alarmbox_empty_fragment_flag".equals(bundle.getString("alarmbox_3page_flag_key"))){
                    fragment = new AlarmboxEmptyFragment_pad();
                }
                fragment.setArguments(bundle);
                showRightChildFragment(fragment, "");
            }
        }else if(baseEvent instanceof MessageEvent){
            if("message_3page_action".equals(baseEvent.getAction())){
                Bundle bundle = ((MessageEvent)baseEvent).getBundle();
                Fragment fragment = new Fragment();
                // Message pages are split by flag. Subscription, push configuration, spinner and
                // push select open in the overlay and return early. Alarm messages, push detail
                // and the two empty pages go to the right child pane, where an unknown flag shows
                // a plain Fragment.
                if("message_cloud_alarm_message_flag".equals(bundle.getString("message_3page_flag_key"))){
                    fragment = new AlarmMessageFragment_pad();
                }else if("message_subscribe_flag".equals(bundle.getString("message_3page_flag_key"))){
                    fragment = new DevicePushFragment_pad();
                    fragment.setArguments(bundle);
                    showPopFragment(fragment,"");
                    return;
                }else if("message_cloud_push_config_flag".equals(bundle.getString("message_3page_flag_key"))){
                    fragment = new PushCloudConfigFragment_pad();
                    fragment.setArguments(bundle);
                    showPopFragment(fragment,"");
                    return;
                }else if("message_local_push_config_flag".equals(bundle.getString("message_3page_flag_key"))){
                    fragment = new PushConfigFragment_pad();
                    fragment.setArguments(bundle);
                    showPopFragment(fragment,"");
                    return;
                }else if("message_commonspinner_flag".equals(bundle.getString("message_3page_flag_key"))){
                    fragment = new CommonSpinnerFragment();
                    fragment.setArguments(bundle);
                    showPopFragment(fragment,"");
                    return;
                }else if("message_push_select_flag".equals(bundle.getString("message_3page_flag_key"))){
                    fragment = new PushSelectFragment_pad();
                    fragment.setArguments(bundle);
                    showPopFragment(fragment,"");
                    return;
                }else if("message_local_push_detail_fragment_flag".equals(bundle.getString("message_3page_flag_key"))){
                    fragment =new LocalPusDetailFragment_pad();
                }else if("message_local_push_empty_fragment_flag".equals(bundle.getString("message_3page_flag_key"))){
                    fragment =new LocalPushEmptyFragment_pad();
                }else if("message_cloud_push_empty_fragment_flag".equals(bundle.getString("message_3page_flag_key"))){
                    fragment =new CloudPushEmptyFragment_pad();
                }
                fragment.setArguments(bundle);
                showRightChildFragment(fragment, "");
            }
        }else if (baseEvent instanceof HelpUiEvent) {
            if ("display_help_ui".equals(baseEvent.getAction())) {
               // Help, about and the settings pages below are shown without arguments, except
               // country select and the local config spinner, which take the event's bundle.
               showRightChildFragment(new UniHelpListFragment_pad(), "");
            }
        }else if (baseEvent instanceof AboutEvent) {
            if ("diaplay_about_ui".equals(baseEvent.getAction())) {
                showRightChildFragment(new UniAboutFragment_pad(), "");
            }
        }else if (baseEvent instanceof SettingEvent) {
            if ("display_child_setting_ui".equals(baseEvent.getAction())) {
                showRightChildFragment(new UniSettingChildFragment_pad(), "");
            } else if ("display_local_config".equals(baseEvent.getAction())) {
                showRightChildFragment(new UniLocalSettingFragment_pad(), "");
            } else if ("display_pwd_protect".equals(baseEvent.getAction())) {
                showRightChildFragment(new PasswordSettingFragment_pad(), "");
            } else if ("display_psd_reset".equals(baseEvent.getAction())) {
                // password reset has no page here
            } else if ("display_change_country".equals(baseEvent.getAction())) {
                Fragment fragment = new SplashCountrySelectFragment_pad<>();
                fragment.setArguments(((SettingEvent) baseEvent).getBundle());
                showRightChildFragment(fragment, "");
            } else if ("psd_comfirm".equals(baseEvent.getAction())) {
                showRightChildFragment(new PasswordConfirmFragment_pad(), "");
            } else if ("local_config_setting".equals(baseEvent.getAction())) {
                Fragment fragment = new CommonSpinnerFragment();
                fragment.setArguments(((SettingEvent) baseEvent).getBundle());
                showRightChildFragment(fragment, "");
            }else if("android_push_tip".equals(baseEvent.getAction())){
                showRightChildFragment(new MsgNotReceiverTipFragment_pad(), "");
            }else if("android_push_more_help".equals(baseEvent.getAction())){
                showRightChildFragment(new MsgNotReceiverMoreHelpFragment_pad(), "");
            }
        }else if(baseEvent instanceof AccountEvent) {
            if("account_3page_action".equals(baseEvent.getAction())) {
                Bundle bundle = ((AccountEvent)baseEvent).getBundle();
                Fragment fragment = null;
                // Account pages start from null, so an unknown flag shows nothing; the other
                // branches default to a plain Fragment instead.
                if("account_user_change_step1_flag_key".equals(bundle.getString("account_3page_flag_key"))){
                    fragment = new UserChangeStep1Fragment_pad();
                }else if("account_user_change_step2_flag_key".equals(bundle.getString("account_3page_flag_key"))){
                    fragment = new UserChangeStep2Fragment_pad();
                }
                if (fragment != null) {
                    fragment.setArguments(bundle);
                    showRightChildFragment(fragment, "");
                }
            }
        }else if(baseEvent instanceof LoginResultEvent){
            // A sign-in ("0") sets up the account's cloud session and devices as the start does.
            if("0".equals(baseEvent.getAction())){
                openDeviceManager();
            }
        }else if(baseEvent instanceof LoginByOtherEvent){
            // The toast appears for every LoginByOtherEvent. The dialog appears only when no
            // earlier one is still showing, so repeated events do not stack dialogs.
            CloudLogoutHelper.showToast(this, getResources().getString(R.string.user_login_token_invalid), 0);
            if (logoutDialog == null || (!logoutDialog.isShowing())) {
                logoutDialog = new CommonAlertDialog.Builder(this)
                        .setTitle(R.string.login_by_other)
                        .setNegativeButton(R.string.login_by_other_not_deal_now, null)
                        .setPositiveButton(R.string.login_by_other_login_now,
                                new CommonAlertDialog.DialogClickListener() {

                                    @Override
                                    public void onClick(CommonAlertDialog commonAlertDialog, int type) {
                                        ARouter.getInstance().build("/UserModule/activity/UserLoginContainActivity_pad").greenChannel().navigation(CCTVMainActivity.this);
                                    }
                                }).show();
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only the base class handles the new intent; this activity reads nothing from it.
        super.onNewIntent(intent);
    }
}
