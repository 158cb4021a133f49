/*
 * Drives the device main screen's tab menu and page navigation. At construction it turns the item
 * maps from CommonUtility.loadItemList into MenuItem channels, reorders them by the order stored
 * in MenuOrderManager and hands them to the view. moveChannel rearranges them in memory and
 * saveChannels persists the new order. Channel ids map to DeviceAction pages in pageForChannel and
 * back in toPageCode. handleIntent reads launch intent extras to choose a page. Push messages go
 * through handlePushMessage, which records the message in SharedPreferences. Alarm-box and storage
 * alerts go straight to the message page; other messages reach it through checkStorageAndSend and
 * sendPushBundle.
 */
package com.mm.android.base.devicemain.presenter;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;

import com.cloud.nosaas.oem.OEMMoudle;
import com.mm.android.base.devicemain.DeviceMainNavigator.DeviceAction;
import com.mm.android.base.devicemain.contract.MainContract;
import com.mm.android.direct.commonmodule.utility.CommonUtility;
import com.mm.android.direct.commonmodule.utility.RegionHelper;
import com.mm.android.direct.gdmssphone.model.MenuItem;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.direct.menu.order.MenuOrderManager;
import com.mm.android.mobilecommon.mvp.BasePresenter;
import com.mm.android.service.AppSession;
import com.mm.data.DeviceInfo;
import com.mm.data.DeviceManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class MainPresenter<T extends MainContract.View> extends BasePresenter<T>
        implements MainContract.Presenter {
    /**
     * Positions in this list are the indexes used by selectTab, pageForChannel, getChannelId and
     * moveChannel.
     */
    private List<MenuItem> channels;

    private Context context;
    private int tabIndex;
    private DeviceAction currentPage;

    public MainPresenter(T view) {
        super(view);
        // loadChannels calls the view's updateMenuList, so the view must already be attached when
        // the presenter is constructed.
        context = AppSession.getAppProvider().getAppContext();
        loadChannels();
    }

    /**
     * The bundle carries only isPushEvent before the message page is opened.
     */
    private void sendPushEvent(int pushType, String destination) {
        Bundle b = new Bundle();
        b.putBoolean("isPushEvent", true);
        mViewRef.get().goToPage(DeviceAction.message, b);
    }

    /**
     * msgFrom is a "::"-separated record. Any exception, such as a null message, fewer than eight
     * segments or a non-numeric segs[1], is printed and control falls through to
     * checkStorageAndSend.
     */
    private void handlePushMessage(String msgFrom, int defaultTab) {
        try {
            String messageKey;
            String message;
            SharedPreferences sp = mViewRef.get().getContextInfo().getSharedPreferences(
                    "pushMessage", Context.MODE_PRIVATE);

            String[] segs = msgFrom.split("::");
            messageKey = segs[7]; //消息标记
            int last = segs.length-2; //倒数第二位
            segs[last]="1"; //置为1
            // Rejoins the segments; ["a","b","1"] becomes "a::b::1::" and the trailing two
            // characters are then cut to leave "a::b::1".
            StringBuilder sb = new StringBuilder();
            for(int i = 0; i < segs.length; i++) {
                sb.append(segs[i]);
                sb.append("::");
            }
            sb.delete(sb.length()-2, sb.length()); //去掉最后的::
            message = sb.toString();
            SharedPreferences.Editor editor = sp.edit();
            // On the first stored message, the text goes under key "0" rather than messageKey and
            // the first/last counters start at 0 and 1. After that, each message is stored under
            // its own key, replacing any earlier entry with that key.
            if (sp.getInt("first", -1) == -1) {
                editor.putString(String.valueOf(0), message); //消息标记从0开始
                editor.putInt("first", 0);
                editor.putInt("last", 1);
            } else {
                if (sp.getString(messageKey, null) == null)
                {
                    editor.putString(messageKey, message);
                } else
                {
                    editor.putString(messageKey, message);
                }
            }
            // The edits are committed only when segs[1] is below 1000000; otherwise they are
            // dropped. A parse failure here skips the mode check through the catch.
            if (Integer.parseInt(segs[1]) < 1000000) {
                editor.commit();
            }
            String mode = segs[3];
            boolean abIo = mode.equals("AlarmBoxAlarm");
            boolean sdErr = mode.equals("StorageNotExist") || mode.equals("StorageLowSpace") || mode.equals("StorageFailure");
            // Alarm-box and storage-error modes return here and skip checkStorageAndSend, so no
            // usca flag or storage check applies to them.
            if (abIo || sdErr) { //报警推送
                sendPushEvent(Integer.parseInt(segs[1]), segs[0]);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached for every other mode and after any exception; defaultTab is passed on as the
        // push type.
        checkStorageAndSend(msgFrom, defaultTab);
    }

    private void sendPushBundle(boolean isGoToPushTab, String msg, int pushType) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("isPushEvent", true);
        bundle.putBoolean("isGoToPushTab", isGoToPushTab);
        bundle.putString("msg", msg);
        bundle.putInt("pushType", pushType);
        String region = RegionHelper.getCountryCode(mViewRef.get().getContextInfo());
        // usca is set only for US or CA regions, pad-lite builds, or OEM setups that need no cloud
        // account; otherwise the key is absent.
        if ("US".equals(region) || "CA".equals(region) || CommonUtility.isPadLite() || !OEMMoudle.instance()
                .isNeedCloudAccount()) {
            bundle.putBoolean("usca", true);
        }
        mViewRef.get().goToPage(DeviceAction.message, bundle);
    }

    /**
     * Inverse of pageForChannel for the mapped pages. Any other page gives -1, which indexOfPage
     * then looks up as a channel id.
     */
    private int toPageCode(DeviceAction page) {

        switch (page) {
            case preivew:
                return 1;
            case playback:
                return 2;
            case cloud:
                return 9;
            case devicemanager:
                return 3;
            case localfile:
                return 4;
            case favorite:
                return 6;
            case message:
                return 7;
            case door:
                return 101;
            case alarmbox:
                return 102;
            default:
                return -1;
        }
    }

    /**
     * Every path ends in sendPushBundle. Type 0 opens the push tab only when storage is mounted
     * with enough space; when storage is mounted but full it shows a toast and does not open the
     * tab. When storage is not mounted it still opens the tab after a not-present toast. Type 1
     * does not open the tab only when storage is unmounted; all other types open it.
     */
    private void checkStorageAndSend(String msg, int pushType) {
        boolean isGoToPushTab = true;
        switch (pushType) {
            case 0:// 存储
            {//sdcard空间满提醒
                if (Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {
                    if (CommonUtility.hasEnoughStorage()) {
                        isGoToPushTab = true;
                    } else {
                        isGoToPushTab = false;
                        mViewRef.get().showToastInfo(R.string.common_msg_sdcard_full, 0);
                    }
                } else {
                    isGoToPushTab = true;
                    mViewRef.get().showToastInfo(R.string.pb_sdcard_not_exist, 0);
                }
            }
            break;
            case 1: {//sdcard不存在提醒
                if (Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {
                    isGoToPushTab = true;
                } else {
                    isGoToPushTab = false;
                    mViewRef.get().showToastInfo(R.string.pb_sdcard_not_exist, 0);
                }
            }
            break;
            case 2:
                isGoToPushTab = true;
                break;
            case 3: {//无应答来电
                isGoToPushTab = true;
                break;
            }
            default:
                isGoToPushTab = true;
                break;
        }
        sendPushBundle(isGoToPushTab, msg, pushType);// 设备推送消息处理
    }

    /**
     * Returns the first position whose id matches, or -1 when none does.
     */
    public int indexOfChannel(int channelId) {
        for (int i = 0; i < channels.size(); i++) {
            if (channels.get(i).getId() == channelId)
                return i;
        }
        return -1;
    }

    /**
     * Any ordinal outside the enum's range, such as a negative value, falls back to preivew.
     */
    private DeviceAction pageFromOrdinal(int i) {
        DeviceAction[] pages = DeviceAction.values();
        for (DeviceAction page : pages) {
            if (page.ordinal() == i)
                return page;
        }
        return DeviceAction.preivew;
    }

    public void loadChannels() {
        List<Map<String, Object>> items = CommonUtility
                .loadItemList(context);
        channels = new ArrayList<MenuItem>();
        // Each map must hold Integer "id" and "image" values and a non-null "title"; "selectedimg"
        // is optional.
        for (int i = 0; i < items.size(); i++) {
            MenuItem item = new MenuItem();
            item.id = (Integer) items.get(i).get("id");
            item.imageRes = (Integer) items.get(i).get("image");
            item.title = (items.get(i).get("title")).toString();

            Object obj = items.get(i).get("selectedimg");
            if (obj != null) {
                item.selectedImageRes = (Integer) obj;
            }
            channels.add(item);
        }
        List<MenuItem> save = MenuOrderManager.getInstance(context).sortByStoredOrder(channels);
        // The list object is kept and its contents are replaced with the stored order.
        channels.clear();
        channels.addAll(save);
        mViewRef.get().updateMenuList(channels);
    }

    /**
     * index is a position in channels and must be in range, or pageForChannel throws.
     */
    public void selectTab(int index) {
        tabIndex = index;
        DeviceAction page = pageForChannel(index);
        currentPage = page;
        mViewRef.get().goToPage(page, null);
    }

    /**
     * Moves by adjacent swaps, so the items in between shift by one. Moving from 0 to 2 turns
     * [A,B,C,D] into [B,C,A,D]. The change stays in memory until saveChannels.
     */
    public void moveChannel(int from, int to) {
        if (from < to) {
            for (; from < to; from++) {
                Collections.swap(channels, from, from + 1);
            }
        } else {
            for (; from > to; from--) {
                Collections.swap(channels, from, from - 1);
            }
        }
    }

    @Override
    public void handleIntent(Intent intent) {
        super.handleIntent(intent);
        // Checks in priority order: a mainPageData bundle, then the VIP flag, then source codes 9,
        // 8, 11 and 10, and finally the type flag.
        if (intent != null) {
            Bundle extra = intent.getBundleExtra("mainPageData");
            if (extra != null) {
                // Position holds a DeviceAction ordinal. A missing or unparsable value leaves
                // ordinal 0.
                final String posChanne = extra.getString("Position", "0");
                int position = 0;
                if (!TextUtils.isEmpty(posChanne)) {
                    try {
                        position = Integer.parseInt(posChanne);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                mViewRef.get().goToPage(pageFromOrdinal(position), extra);
            } else if (intent.getBooleanExtra("VIP", false)) {
                int channelId = intent.getIntExtra("channelId", -1);
                int channelNum = intent.getIntExtra("channelNum", 0);
                String deviceName = intent.getStringExtra("deviceName");
                String channelName = intent.getStringExtra("channelName");
                // String concatenation turns a missing device or channel name into the text "null"
                // in the label.
                String textName = deviceName + " - " + channelName;
                Bundle data = new Bundle();
                data.putInt("channelId", channelId);
                data.putInt("channelNum", channelNum);
                data.putString("textName", textName);
                data.putBoolean("VIP", true);
                mViewRef.get().goToPage(DeviceAction.preivew, data);
            } else {
                int source = intent.getIntExtra("source", 0);
                if (source == 9) {
                    boolean NoAnswerCall = intent.getBooleanExtra("NoAnswerCall", true);
                    Bundle message = intent.getExtras();
                    // Clears the flag on the intent after reading it, so handling the same intent
                    // again reads false.
                    if (NoAnswerCall) {
                        intent.putExtra("NoAnswerCall", false);
                    }
                    mViewRef.get().goToPage(DeviceAction.door, message);
                } else if (source == 8) {
                    // True, which is also the default, opens the door page; false opens the
                    // message page.
                    boolean voice = intent.getBooleanExtra("NoAnswerCall", true);
                    Bundle message = intent.getExtras();
                    if (voice) {
                        mViewRef.get().goToPage(DeviceAction.door, message);
                    } else {
                        mViewRef.get().goToPage(DeviceAction.message, message);
                    }
                } else if (source == 11) {
                    int boxId = intent.getIntExtra("box_id", -1);
                    DeviceInfo info = DeviceManager.getInstance().getDeviceById(boxId);
                    Bundle extras = new Bundle();
                    extras.putSerializable("alarmBoxInfo", info);
                    extras.putInt("box_id", boxId);
                    mViewRef.get().goToPage(DeviceAction.alarmbox, extras);
                } else if (source == 10) {
                    Bundle message = intent.getExtras();
                    mViewRef.get().goToPage(DeviceAction.message, message);
                } else {
                    // Cancels the notification whose id is the edition-name resource id. pushType
                    // defaults to 2 and is forced to 3 for an unanswered call.
                    if (intent.getBooleanExtra("type", false)) {
                        NotificationManager notgf = (NotificationManager) mViewRef.get().
                                getContextInfo().getSystemService(Context.NOTIFICATION_SERVICE);
                        notgf.cancel(CommonUtility.getEditionNameResId(mViewRef.get().getContextInfo()));
                        String msg = intent.getStringExtra("msg");
                        int pushType = intent.getIntExtra("pushType", 2);
                        boolean voice = intent.getBooleanExtra("NoAnswerCall", false);
                        if (voice) {
                            pushType = 3;
                        }
                        handlePushMessage(msg, pushType);
                    } else {
                        mViewRef.get().goToPage(DeviceAction.preivew, null);
                    }
                    // Removing type makes a later pass over the same intent fall through to the
                    // preview page.
                    intent.removeExtra("type");
                }
            }
        }
    }

    /**
     * Ids without a case, such as 5 or 8, fall back to preivew.
     */
    public DeviceAction pageForChannel(int index) {
        int channelId = channels.get(index).getId();
        DeviceAction action = null;
        switch (channelId) {
            case 1:
                action = DeviceAction.preivew;
                break;
            case 2:
                action = DeviceAction.playback;
                break;
            case 3:
                action = DeviceAction.devicemanager;
                break;
            case 4:
                action = DeviceAction.localfile;
                break;
            case 6:
                action = DeviceAction.favorite;
                break;
            case 7:
                action = DeviceAction.message;
                break;
            case 9:
                action = DeviceAction.cloud;
                break;
            case 101:
                action = DeviceAction.door;
                break;
            case 102:
                action = DeviceAction.alarmbox;
                break;
            default:
                action = DeviceAction.preivew;
                break;
        }
        return action;
    }

    public void saveChannels() {
        // Persists the current in-memory order produced by moveChannel.
        MenuOrderManager.getInstance(mViewRef.get().getContextInfo()).saveOrder(this.channels);
    }

    public int indexOfPage(DeviceAction page) {
        // Gives the menu position of the page's channel, or -1 if no channel has that id.
        return indexOfChannel(toPageCode(page));
    }

    public int getChannelId(int index) {
        return channels.get(index).getId();
    }
}
