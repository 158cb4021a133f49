/*
 * Live-preview presenter that turns launch arguments into channel assignments for the play windows
 * and keeps the window layout persisted. onArgumentsChanged passes the Bundle through the push,
 * alarm-box and cloud handlers in turn. Each handler that applies selects a play mode and posts
 * the channel change on the inherited handler after delayMillis. Every channel or page change ends
 * in saveChannelList, which rewrites the stored layout. It keeps ids of 1000000 and above as
 * serial-number and channel-number memory entries and the rest as a PreviewSetting, and
 * loadPreviewList reads both back when the windows are empty.
 */
package com.mm.android.playmodule.preview.presenter;

import android.os.Bundle;
import android.text.TextUtils;

import com.cloud.db.entity.ChannelEntity;
import com.cloud.db.entity.DeviceEntity;
import com.cloud.db.entity.MemoryPreviewEntity;
import com.mm.android.playmodule.R;
import com.mm.android.playmodule.base.BaseCustomView;
import com.mm.android.playmodule.event.ActionCodes;
import com.mm.android.playmodule.helper.ActionDispatcher;
import com.mm.android.playmodule.helper.PlayChannelInfo;
import com.mm.android.playmodule.contract.PlaybackControlContract;
import com.mm.android.playmodule.model.PlayWindowDataSource;
import com.mm.android.playmodule.model.PreviewModelImpl;
import com.mm.android.service.AppSession;
import com.mm.data.ChannelInfo;
import com.mm.data.DeviceInfo;
import com.mm.data.DeviceManager;
import com.mm.data.FavoriteGroup;
import com.mm.data.FavoriteManager;
import com.mm.data.PreviewSetting;

import java.util.ArrayList;
import java.util.List;

/**
 * Title：PreviewPresenter【实时预览】.
 */
public class PreviewPresenter<T extends PlaybackControlContract.View2, M extends PlayWindowDataSource> extends BasePreviewPresenter<T, M>
        implements PlaybackControlContract.Presenter {

    public PreviewPresenter(T view) {
        super(view);
        // The model is always a PreviewModelImpl, cast to M; the other methods use it through the
        // PlayWindowDataSource interface.
        this.model = (M) new PreviewModelImpl();
    }


    /**
     * pushInfo must hold at least four "::"-separated fields: index 1 is read as snOrDeviceId,
     * index 2 as the channel number and index 3 as a remark.
     */
    private void showPushChannels(String pushInfo, int[] pushChanNo) {
        ChannelInfo channelInfo = null;
        String arr[] = pushInfo.split("::");
        String snOrDeviceId = arr[1];
        String channel = arr[2];
        String remark = arr[3];
        if (remark.equals("AlarmLocal")) {
            DeviceInfo deviceInfo = DeviceManager.getInstance().getDeviceById(Integer.parseInt(snOrDeviceId));
            // For AlarmLocal pushes the channel is clamped to getDeviceType() - 1; for example, a
            // type of 4 and channel 6 give channel 3.
            if (deviceInfo.getDeviceType() - 1 < Integer.valueOf(channel)) {
                channel = "" + (deviceInfo.getDeviceType() - 1);
            }
        }

        if (Integer.parseInt(snOrDeviceId) >= 1000000) {//由于推送中正常设备的id没有eneity设备的id大，所以可以用是否大于100万来判断是否是设备
            // An id of 1000005, for example, looks up cloud device 5 and then its channel by
            // serial number.
            DeviceEntity deviceEntity = ((PlayWindowDataSource) model).getCloudDeviceById(Integer.parseInt(snOrDeviceId) - 1000000);
            ChannelEntity channelEntitychannel = ((PlayWindowDataSource) model).getChannelBySNAndNum(deviceEntity.getSN(), Integer.parseInt(channel));
            if (null != channelEntitychannel) {
                channelInfo = channelEntitychannel.toChannel();
            }
        } else {
            channelInfo = ((PlayWindowDataSource) model).getChannelInfo(Integer.parseInt(snOrDeviceId), Integer.parseInt(channel));
        }

        // The single pushed channel is also the existence check. When it is missing, the message
        // is shown and any linked channels are ignored.
        if (null == channelInfo) {//通道不存在
            String noPush = viewRef.get().getContext().getString(R.string.push_chn_not_exist);
            viewRef.get().showMessage(windowManager.getSelectedWindowIndex(), 1001, noPush);
        } else {
            // With linked channel numbers, each is resolved on the same device, unresolved ones
            // are skipped, and all found ids fill the windows. Otherwise only the pushed channel
            // goes to the selected window.
            if (null != pushChanNo && pushChanNo.length > 0) {
                final List<Integer> channelIds = new ArrayList<>();
                for (int i = 0; i < pushChanNo.length; i++) {
                    ChannelInfo info = null;
                    if (Integer.parseInt(snOrDeviceId) >= 1000000) {
                        DeviceEntity deviceEntity = ((PlayWindowDataSource) model).getCloudDeviceById(Integer.parseInt(snOrDeviceId) - 1000000);
                        ChannelEntity entity = ((PlayWindowDataSource) model).getChannelBySNAndNum(deviceEntity.getSN(), pushChanNo[i]);
                        if (null != entity) {
                            info = entity.toChannel();
                        }
                    } else {
                        info = ((PlayWindowDataSource) model).getChannelInfo(Integer.parseInt(snOrDeviceId), pushChanNo[i]);
                    }
                    if (null != info) {
                        channelIds.add(info.getId());
                    }
                }
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        PreviewPresenter.this.onChannelsChanged(channelIds);
                    }
                }, delayMillis);
            } else {
                final int chnid = channelInfo.getId();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        PreviewPresenter.this.onChannelChanged(windowManager.getSelectedWindowIndex(), chnid);
                    }
                }, delayMillis);
            }
        }
    }


    private void handlePushEvent(Bundle arguments) {
        boolean isPush = arguments.getBoolean("isPushEvent", false);
        if (isPush) {
            // pushType defaults to 2. Only 3 replaces common_push with door_push, which is not one
            // of the two modes saveChannelList skips.
            onPageSelected(ActionDispatcher.PlayModeConst.common_push);
            int[] pushChannels = arguments.getIntArray("linkChannelNums");
            String pWindow = arguments.getString("msg");
            int pushType = arguments.getInt("pushType", 2);
            if (pushType == 3) {
                onPageSelected(ActionDispatcher.PlayModeConst.door_push);
            }
            showPushChannels(pWindow, pushChannels);
        }
    }

    private void handleAlarmBoxPush(Bundle arguments) {
        boolean isPushAlarmBoxEvt = arguments.getBoolean("isAlarmBoxPushEvent", false);
        boolean isPushAlarmBox = arguments.getBoolean("isPushAlarmBox", false);
        if (isPushAlarmBoxEvt || isPushAlarmBox) {
            final int chnid;
            // The alarm-box push flag wins when both flags are set, and the two cases read the
            // channel id under different keys.
            if (isPushAlarmBoxEvt) {
                onPageSelected(ActionDispatcher.PlayModeConst.alarmbox_push);
                chnid = arguments.getInt("ChannelID");

            } else {
                onPageSelected(ActionDispatcher.PlayModeConst.alarmbox);
                chnid = arguments.getInt("channel_id");
            }

            // Posted with delayMillis like the other launch paths, so the channel is applied after
            // this argument pass completes.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onChannelChanged(windowManager.getSelectedWindowIndex(), chnid);
                }
            }, delayMillis);
        }
    }


    private void handleCloudPreview(Bundle arguments) {
        String previewType = arguments.getString("previewType");
        // Cloud previews look the device up by serial number. If it is unknown, nothing is posted,
        // yet the page still switches to common_cloud.
        if (previewType != null && previewType.equals("cloud")) {
            String sn = arguments.getString("deviceSN");
            DeviceEntity deviceEntity = ((PlayWindowDataSource) model).getDeviceBySN(sn);
            if (deviceEntity != null) {
                List<ChannelEntity> channelEntitys = ((PlayWindowDataSource) model).getChannelListBySN(sn);
                final List<Integer> channelIds = new ArrayList<>();
                if (channelEntitys != null){
                    for (ChannelEntity channelEntity : channelEntitys){
                        channelIds.add(channelEntity.toChannel().getId());
                    }
                }
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        PreviewPresenter.this.onChannelsChanged(channelIds);
                        // The window layout is only refreshed when more than one channel was
                        // added.
                        if (channelIds.size() > 1)
                            viewRef.get().refreshWindowsLayout();
                    }
                }, delayMillis);
            }
            onPageSelected(ActionDispatcher.PlayModeConst.common_cloud);
        } else {
            final ArrayList<Integer> gIds = arguments.getIntegerArrayList("gIds");
            // Outside cloud mode, a non-empty gIds list fills the windows and selects the common
            // page. An absent or empty list leaves everything unchanged.
            if (gIds != null && !gIds.isEmpty()) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        PreviewPresenter.this.onChannelsChanged(gIds);
                        if (gIds.size() > 1)
                            viewRef.get().refreshWindowsLayout();
                    }
                }, delayMillis);
                onPageSelected(ActionDispatcher.PlayModeConst.common);
            }
        }
    }


    public void finishPreview() {
        if (currentPlayMode == ActionDispatcher.PlayModeConst.alarmbox) {// 报警盒子预览页面;
            viewRef.get().finishAlarmBox();
        } else {
            viewRef.get().finishPage();
        }
    }

    public List<FavoriteGroup> getMemoryChannels() {
        return ((PlayWindowDataSource) model).getFavoriteGroups();
    }

    public void updateChannelNum() {
        int index = windowManager.getSelectedWindowIndex();
        // The selected window's channel number comes back as a string and is parsed here.
        int num = Integer.parseInt(ActionDispatcher.getWindowInfo(windowManager.getWindowCamera(index)).getChannelNum());
        viewRef.get().setChannelNum(num);
    }

    public void onFavoriteClick() {
        int windowIndex = windowManager.getSelectedWindowIndex();
        boolean canAdd = isFavoritable(windowIndex);
        if (!canAdd) {
            viewRef.get().showToast(R.string.no_camera_fav_tip, 0);
        } else {
            ActionDispatcher.dispatch(ActionCodes.ADD_FAVORITE);
        }
    }

    public void loadPreviewList() {
        List<PlayChannelInfo> temp = ActionDispatcher.getWindowChannels(windowManager.getAllCameras());
        // When the windows already hold channels, refreshPreview re-saves them and the preview
        // flag is cleared afterwards. The saved state is only restored when every window is empty.
        if (temp != null && temp.size() > 0) {
            refreshPreview();
            viewRef.get().setPreviewVisible(false);
        } else {
            List<Integer> ids = new ArrayList<>();
            int split = 1;
            // Cloud memory entries are read only with a non-empty account token. Each one whose
            // channel still resolves is re-offset by 1000000, and the first entry supplies the
            // split.
            if (!TextUtils.isEmpty(AppSession.getAccountService().getToken())) {
                List<MemoryPreviewEntity> memoryPreviewEntities = ((PlayWindowDataSource) model).getMemoryPreviewList2();
                if (memoryPreviewEntities != null && memoryPreviewEntities.size() > 0) {
                    split = memoryPreviewEntities.get(0).getSplit();
                    for (int i = 0; i < memoryPreviewEntities.size(); i++) {
                        ChannelEntity channelEntity = ((PlayWindowDataSource) model).getChannelBySNAndNum(memoryPreviewEntities.get(i).getSn(), memoryPreviewEntities.get(i).getChannelNum());
                        if (null != channelEntity) {
                            ids.add(channelEntity.getId() + 1000000);
                        }
                    }
                }
            }

            // A local PreviewSetting, when present, overrides that split and appends its ids after
            // the cloud ones.
            PreviewSetting previewSetting = ((PlayWindowDataSource) model).getPreviewSetting();
            if (previewSetting != null) {
                split = previewSetting.getSplit();
                for (int i = 0; i < previewSetting.getChannelIds().size(); i++) {
                    ids.add(previewSetting.getChannelIds().get(i));
                }
            }
            // The ids are gathered before these calls because each onChannelsChanged ends in
            // saveChannelList, which clears and rewrites the stored setting.
            if (ids.size() != 0) {
                onChannelsChanged(ActionDispatcher.getChannels(split));//恢复到上次关闭前的画面分割数
                onChannelsChanged(ids);
                viewRef.get().setPreviewVisible(true);
                viewRef.get().refreshWindowsLayout();
            }
        }
    }

    public void refreshPreview() {
        // Passing true makes saveChannelList keep the stored setting when no window has a channel.
        saveChannelList(true);
        resetPreview();
        viewRef.get().notifyPreviewChanged();
    }

    public boolean hasPreviewChannels() {
        // True as soon as one cloud memory entry still resolves to a channel (only with a token).
        // Otherwise true when the local setting lists at least one id.
        boolean ret = false;
        if (!TextUtils.isEmpty(AppSession.getAccountService().getToken())) {
            List<MemoryPreviewEntity> memoryPreviewEntities = ((PlayWindowDataSource) model).getMemoryPreviewList2();
            if (memoryPreviewEntities != null && memoryPreviewEntities.size() > 0) {
                for (int i = 0; i < memoryPreviewEntities.size(); i++) {
                    ChannelEntity channelEntity = ((PlayWindowDataSource) model).getChannelBySNAndNum(memoryPreviewEntities.get(i).getSn(), memoryPreviewEntities.get(i).getChannelNum());
                    if (null != channelEntity) {
                        return true;
                    }
                }
            }
        }
        PreviewSetting previewSetting = ((PlayWindowDataSource) model).getPreviewSetting();
        if (previewSetting != null && previewSetting.getChannelIds().size() > 0) {
            ret = true;
        }
        return ret;
    }

    @Override
    public void onPageSelected(int playMode) {
        super.onPageSelected(playMode);
        // Every page switch persists the current layout, subject to saveChannelList's own early
        // returns.
        saveChannelList(false);
    }

    @Override
    public void onArgumentsChanged(Bundle arguments) {
        super.onArgumentsChanged(arguments);
        // All three handlers run in this order. Each acts only when its own keys are present, and
        // a later one can select a different page.
        if (arguments != null) {
            handlePushEvent(arguments);
            handleAlarmBoxPush(arguments);
            handleCloudPreview(arguments);
        }
    }

    @Override
    public void onChannelsChanged(List<Integer> channelIds) {
        super.onChannelsChanged(channelIds);
        saveChannelList(false);

    }

    @Override
    public void onChannelChanged(int windowIndex, int id) {
        super.onChannelChanged(windowIndex, id);
        saveChannelList(false);
    }


    public void saveChannelList(boolean isSplit) {
        List<PlayChannelInfo> list = ActionDispatcher.getWindowChannels(windowManager.getAllCameras());
        // With isSplit, an empty window list returns before anything is cleared. Without it, an
        // empty list still clears the setting and saves one with no ids.
        if (isSplit && list.size() == 0)
            return;
        // These push-driven modes leave the saved layout untouched.
        if (getPlayMode() == ActionDispatcher.PlayModeConst.alarmbox_push || getPlayMode() == ActionDispatcher.PlayModeConst.common_push)
            return;
        PreviewSetting previewSetting = new PreviewSetting();
        ((PlayWindowDataSource) model).clearPreviewSetting();

        // The selected split is stored both in the PreviewSetting and in every memory entry.
        int selectedSplit = windowManager.getSelectedSplit();
        int split = selectedSplit;
        previewSetting.setSplit(split);
        //处理localchannelinfo
        List<Integer> channels = new ArrayList<>();
        List<MemoryPreviewEntity> memoryPreviewEntities = new ArrayList<>();
        for (PlayChannelInfo ch : list) {
            // Ids of 1000000 and above are saved as memory entries by serial number and channel
            // number. Smaller ids are mapped to device channels and dropped when that mapping
            // yields null.
            if (Integer.parseInt(ch.getId()) >= 1000000) {
                MemoryPreviewEntity previewEntity = new MemoryPreviewEntity();
                previewEntity.setSplit(split);
                previewEntity.setSn(ch.getSn());
                previewEntity.setChannelNum(ch.getChannelNum());
                memoryPreviewEntities.add(previewEntity);
                ((PlayWindowDataSource) model).addMemoryPreview(previewEntity);
            } else {
                ChannelInfo channelInfo = ActionDispatcher.toDeviceChannel(ch);
                if (null != channelInfo) {
                    channels.add(channelInfo.getId());
                }

            }
        }
        previewSetting.setChannelIds(channels);
        ((PlayWindowDataSource) model).savePreviewSetting(previewSetting);

        // The preview flag is set even when no channel was saved.
        viewRef.get().setPreviewVisible(true);

    }


    @Override
    protected void releasePage(int windowIndex) {
        // Playback is stopped when anything is playing in some window, not necessarily the one
        // being released. The window is cleared only if it has a custom view.
        if (playManager.isPlaying() && playManager.getPlayingWindow() != -1) {
            playManager.stopPlay();
        }
        BaseCustomView customView = getWindowView(windowIndex);
        if (customView != null) {
            customView.release();
            windowManager.clearWindow(windowIndex);
        }
    }

    public void addFavorite(int groupIndex) {
        int currentIndex = windowManager.getSelectedWindowIndex();
        List<Integer> channelNums = new ArrayList<Integer>();
        // Only the selected window's channel number is favorited.
        channelNums.add(Integer.parseInt(ActionDispatcher.getWindowInfo(windowManager.getWindowCamera(currentIndex)).getChannelNum()));

        FavoriteGroup group = ((PlayWindowDataSource) model).getFavoriteGroup(groupIndex);
        // An unknown group index adds nothing and shows no toast.
        if (null != group) {
            FavoriteManager.getInstance().addFavorite(group, channelNums, viewRef.get().getContext(), AppSession.getAccountService().getUsername(3));
            viewRef.get().showToast(R.string.fav_success, 20000);
        }


    }
}
