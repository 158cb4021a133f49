/*
 * Lets a user pick camera or door channels from a collapsible device tree and returns the chosen
 * channel ids to the calling screen as an activity result. initLayout reads the intent extras,
 * initView wires the widgets, and initData builds nodes from cloud DAOs, local managers and
 * favorite groups into shared lists: allList holds every node, parentList the expandable ones,
 * sourceList the top rows, and showList what the adapter draws. Row taps expand or collapse
 * parents or pick a single channel, while checkbox taps run tri-state selection capped at 256
 * channels. Search text swaps showList for a flat name search, and dialog results arrive through
 * onMessageEvent.
 */
package com.mm.android.pad.devicelist;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cloud.db.dao.ChannelDao;
import com.cloud.db.dao.DeviceDao;
import com.cloud.db.entity.ChannelEntity;
import com.cloud.db.entity.DeviceEntity;
import com.cloud.nosaas.oem.OEMMoudle;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mm.data.ChannelInfo;
import com.mm.data.ChannelManager;
import com.mm.data.DeviceInfo;
import com.mm.data.DeviceManager;
import com.mm.data.FavoriteGroup;
import com.mm.data.FavoriteManager;
import com.mm.android.direct.commonmodule.event.ActionEvent;
import com.mm.android.direct.commonmodule.utility.CommonUtility;
import com.mm.android.direct.commonmodule.utility.RegionHelper;
import com.mm.android.direct.gdmssphone.DeviceNode;
import com.mm.android.mobilecommon.dialog.CommonAlertDialog;
import com.mm.android.mobilecommon.eventbus.event.BaseEvent;
import com.mm.android.mobilecommon.mvp.BaseMvpFragmentActivity;
import com.mm.android.mobilecommon.utils.LogUtils;
import com.mm.android.pad.devicemanager.adddeivce.view.AddDeviceActivity_pad;
import com.mm.android.service.AppSession;
import com.mm.logic.utility.DateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Hosts the selection screen. Callers read its result from setResult in one of two shapes: code 1
 * with a "gIds" integer list for multi-channel preview or playback, or RESULT_OK with one
 * channel's id and details for a single pick. Playback single picks also carry the picture flag,
 * record type and both dates.
 */
public class DeviceListActivity_pad extends BaseMvpFragmentActivity implements View.OnClickListener {
    private DeviceListAdapter adapter;
    /**
     * Overwritten by every getView call. Each row's arrow keeps its own listener instance, so this
     * field only ever holds the listener built for the last row drawn.
     */
    private View.OnClickListener rowClickListener;
    /**
     * Intent extra "type". The code tests for "multiopen", "singleopen" and "emap". In multiopen,
     * row arrows act as checkboxes and channel taps toggle selection instead of returning at once.
     */
    private String openType;
    /**
     * Intent extra "source". The code tests for "live", "playback", "playpitcure", "door" and
     * "emap", and these values pick the buttons, lists and result extras. Linked channels are kept
     * only when the value is "live".
     */
    private String source;
    /**
     * Intent extra, later replaced by the device-type dialog result. "sourcemoduledoor" switches
     * initData to door devices. updateDeviceTypeUi rewrites any other value, null included, to
     * "sourcemodulecctv".
     */
    private String sourceModule;

    /**
     * Each dialog is created on its first button click and then reused. onClick hands it fresh
     * arguments before every show.
     */
    private DeviceTypeDialogFragment deviceTypeDialog;
    private RecordTypeDialogFragment recordTypeDialog;
    private PlaybackDateDialogFragment playbackDateDialog;

    /**
     * Playback window. initView sets both dates with seconds zeroed, and the date dialog replaces
     * them through onMessageEvent. isTimeRangeValid checks them before a multi-channel playback
     * result is sent.
     */
    private Date endTime;
    private Date startTime;
    /**
     * Channel ids already open on the caller, from the "openChannels" extra. Cloud ids in it carry
     * the 1000000 offset, just as node ids do. Matching nodes start ALL_SELECTED, and a
     * single-open tap on one of them shows an already-open dialog.
     */
    private ArrayList<Integer> openChannels;
    /**
     * Set to the close mode in initLayout and applied by setTitleLeftMode during initView.
     */
    private String leftTitleMode;

    private ImageView titleLeftImage;
    private ImageView titleLeftImage2;
    private ImageView titleRightImage;
    private TextView titleRightText;
    private TextView titleCenter;

    private RelativeLayout searchContainer;
    private ImageView searchImg;
    private TextView searchTip;
    private EditText searchEdit;
    private TextView cancelText;

    private TextView localTitle;
    private TextView cloudTitle;
    private TextView favoriteTitle;

    private View localView;
    private View cloudView;
    private View favoriteView;

    private LinearLayout deviceListContainer;
    private LinearLayout favoriteContainer;
    private ListView deviceListView;

    private Button addDeviceBtn;
    private Button startPreviewBtn;
    private Button okBtn;
    private LinearLayout multiBtnContainer;
    private LinearLayout singleBtnContainer;

    private RelativeLayout playbackContainer;
    private Button playbackDateBtn;
    private Button playbackDeviceTypeBtn;
    private Button recordTypeBtn;

    private DeviceTab currentTab;
    /**
     * Rows the adapter draws, in order. Expanding splices children in after their parent, and
     * collapsing removes the following deeper-level rows, so order and levels must stay consistent
     * with each other.
     */
    private ArrayList<DeviceNode> showList;
    /**
     * Every header, device and favorite-group node. findParentNode searches it, and the row click
     * listener scans it for the parent that is currently expanded.
     */
    private ArrayList<DeviceNode> parentList;
    /**
     * Every node built, parents and channels alike. Child lookups, tri-state counts and the
     * returned ids all come from this list, so a channel left out of it can never be selected or
     * returned.
     */
    private ArrayList<DeviceNode> allList;
    /**
     * Top-level rows (headers, devices, groups) built by initData. setCurrentTab filters it by tab
     * type into showList. Search never touches it, which lets initData restore the tabs after a
     * search.
     */
    private ArrayList<DeviceNode> sourceList;
    /**
     * Row last tapped in the list, read throughout the item click listener.
     */
    private DeviceNode selectedNode;
    /**
     * Set by the first start-preview tap so a second tap cannot send a second result while the
     * activity finishes.
     */
    private boolean previewClicked;
    /**
     * True while the search box has focus. onKeyDown uses it to turn Back into "leave search".
     */
    private boolean searchMode;
    /**
     * Record type code from -1 to 3, labeled by setRecordTypeText. It starts at -1, is sent to the
     * record type dialog, and is returned with playback results.
     */
    private int playbackType;

    /**
     * Starts on the local tab with empty lists and no selection. Views and data are filled in
     * later by initLayout, initView and initData.
     */
    public DeviceListActivity_pad() {
        currentTab = DeviceTab.LocalDevice;
        showList = new ArrayList();
        parentList = new ArrayList();
        allList = new ArrayList();
        sourceList = new ArrayList();
        previewClicked = false;
        searchMode = false;
        playbackType = -1;
    }

    /**
     * Returns the cloud channels of a favorite group. Only map keys at or above the 1000000 offset
     * are considered; local entries are read separately through FavoriteManager.getGroupChannels
     * in initData.
     */
    private List<ChannelEntity> getFavoriteChannels(FavoriteGroup group) {
        ArrayList channels = new ArrayList();
        Iterator iterator = group.getChannelMap().entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            int channelKey = ((Integer) entry.getKey()).intValue();
            // 云端通道的ID以1000000为偏移
            if (channelKey >= 1000000) {
                // Example: key 1000042 looks up cloud channel 42 in the current account's
                // database. An entity that no longer exists is dropped, so the result can be
                // shorter than the group map.
                ChannelEntity channelEntity = ChannelDao.getInstance(
                        this, AppSession.getAccountService().getUsername(3)).getChannelEntityById(
                        channelKey - 1000000);
                if (channelEntity != null)
                    channels.add(channelEntity);
            }
        }
        return channels;
    }

    /**
     * Maps the record type code to the button label. Values outside -1 to 3 leave the label as it
     * was. The same code goes into the record type dialog arguments and into playback results.
     */
    private void setRecordTypeText(int recordType) {
        if (recordType == -1) {
            recordTypeBtn
                    .setText(getResources().getString(
                            com.mm.android.direct.indonesiaacepadLite.R.string.pb_record_all));
        }
        if (recordType == 0) {
            recordTypeBtn
                    .setText(getResources().getString(
                            com.mm.android.direct.indonesiaacepadLite.R.string.pb_record_normal));
        }
        if (recordType == 1) {
            recordTypeBtn
                    .setText(getResources().getString(
                            com.mm.android.direct.indonesiaacepadLite.R.string.pb_record_alarm));
        }
        if (recordType == 2) {
            recordTypeBtn
                    .setText(getResources().getString(
                            com.mm.android.direct.indonesiaacepadLite.R.string.pb_record_motion));
        }
        if (recordType == 3) {
            recordTypeBtn
                    .setText(getResources().getString(
                            com.mm.android.direct.indonesiaacepadLite.R.string.pb_record_smart));
        }
    }

    /**
     * Changes margins only when the view's layout params support margins; otherwise the call does
     * nothing. The updated params are set back so the view lays out again.
     */
    private void setMargins(View view, int left, int top, int right,
                            int bottom) {
        if ((view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) view
                    .getLayoutParams();
            marginLayoutParams.setMargins(left, top, right, bottom);
            view.setLayoutParams(marginLayoutParams);
        }
    }

    /**
     * Handles a checkbox tap in multi-open mode. A parent toggles all of its unlinked children at
     * once, while a channel toggles itself. Both paths respect the 256-channel cap counted by
     * getSelectedChannelIds, then refresh the start button count and redraw the list.
     */
    private void toggleNodeSelection(DeviceNode node) {
        if (!node.isChannel()) {
            // A parent counts as selected only when it is fully selected. Tapping a HALF_SELECTED
            // parent therefore selects everything rather than clearing it.
            if (isAllSelected(node)) {
                // 取消全选
                node.setSelectState(DeviceNode.SelectState.NO_SELECTED);

                updateChildSelection(node);
            } else {
                // 全选
                int childCount = countUnboundChildren(node);
                int selectedCount = getSelectedChannelIds().size();

                if (childCount + selectedCount <= 256) {
                    // 在最大限制内，执行全选操作
                    node.setSelectState(DeviceNode.SelectState.ALL_SELECTED);

                    updateChildSelection(node);
                } else {
                    // 超过最大限制，显示错误信息
                    showToast(com.mm.android.direct.indonesiaacepadLite.R.string.preview_atmost_open_max_camera);
                }
            }
        } else {
            if (isAllSelected(node)) {
                node.setSelectState(DeviceNode.SelectState.NO_SELECTED);
            } else {
                // Selecting a linked channel first clears every channel of the device that owns
                // this channel id. The linked channel is then selected on its own, never together
                // with its sibling channels.
                if (node.linkId != -1) {
                    deselectDeviceChannels(node.getId());
                }

                // 加上当前通道
                int currentSelectedCount = getSelectedChannelIds().size();
                // Counts the channel about to be selected. Example: 255 already selected makes
                // 256, which is allowed. 256 already selected makes 257, so the toast shows and
                // the state stays as it was.
                int reservedChannels = 1;

                if (currentSelectedCount + reservedChannels <= 256) {
                    // 在最大限制内，执行全选操作
                    node.setSelectState(DeviceNode.SelectState.ALL_SELECTED);
                } else {
                    showToast(com.mm.android.direct.indonesiaacepadLite.R.string.preview_atmost_open_max_camera);
                }
            }

            // Both calls run whichever branch was taken. The parent's tri-state icon and every
            // other copy of this channel, for example one in a favorite group, then follow the
            // channel's current state.
            updateParentSelection(node);
            syncSameChannelSelection(node);
        }

        updateStartButtons();
        adapter.notifyDataSetChanged();
    }

    /**
     * Highlights and focuses the chosen tab, then rebuilds showList from sourceList. LocalDevice
     * keeps tab type 3, Favorite tab type 1 and CloudDevice tab type 2.
     */
    private void setCurrentTab(DeviceTab tab) {
        currentTab = tab;
        localTitle.setSelected(currentTab == DeviceTab.LocalDevice);
        cloudTitle.setSelected(currentTab == DeviceTab.CloudDevice);
        favoriteTitle.setSelected(currentTab == DeviceTab.Favorite);
        localView.setVisibility(currentTab == DeviceTab.LocalDevice ? View.VISIBLE : View.GONE);
        cloudView.setVisibility(currentTab == DeviceTab.CloudDevice ? View.VISIBLE : View.GONE);
        favoriteView.setVisibility(currentTab == DeviceTab.Favorite ? View.VISIBLE : View.GONE);
        if (currentTab == DeviceTab.LocalDevice) {
            localTitle.requestFocus();
        } else if (currentTab == DeviceTab.CloudDevice) {
            cloudTitle.requestFocus();
        } else if (currentTab == DeviceTab.Favorite) {
            favoriteTitle.requestFocus();
        }
        showList.clear();

        for (int i = 0; i < sourceList.size(); i++) {
            DeviceNode node = sourceList.get(i);
            // Previously expanded children are not carried into the new showList, so each top row
            // is marked collapsed to keep its arrow and the next expand tap consistent.
            node.setExpanded(false);

            // 根据当前Tab过滤设备
            if (currentTab == DeviceTab.LocalDevice) {
                if (node.getTabType() == 3) {
                    showList.add(node);
                }
            } else if (currentTab == DeviceTab.Favorite) {
                if (node.getTabType() == 1) {
                    showList.add(node);
                }
            } else if (currentTab == DeviceTab.CloudDevice) {
                if (node.getTabType() == 2) {
                    showList.add(node);
                }
            }
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Returns a parent's direct children: same parent id and group type, with linked channels
     * excluded. The group-type test keeps a favorite group's channels apart from a device's
     * channels even when the two parent ids are equal. getSelectStateOf uses this list as its
     * denominator.
     */
    private ArrayList<DeviceNode> findChildNodes(int nodeId, int nodeType) {
        ArrayList<DeviceNode> childNodes = new ArrayList<>();

        for (DeviceNode candidate : allList) {
            if (nodeId == candidate.getParentId() && nodeType == candidate.getGroupType()
                    && candidate.linkId == -1) {
                childNodes.add(candidate);
            }
        }

        return childNodes;
    }

    /**
     * Pushes a parent's state down to its children, then to every other copy of each child.
     * Unlinked children always follow the parent. Linked children change only when the parent is
     * not fully selected, so selecting a whole device never turns on its linked channels, but
     * clearing it does turn them off.
     */
    private void updateChildSelection(DeviceNode node) {
        List<DeviceNode> syncList = new ArrayList<>();
        for (DeviceNode candidate : allList) {
            int type = node.getGroupType();
            if (node.getId() == candidate.getParentId() && candidate.getGroupType() == type) {
                if (candidate.linkId == -1 || !isAllSelected(node)) {
                    // inheritSelectState keeps ALL_SELECTED and turns anything else into
                    // NO_SELECTED, so a child never ends up half selected.
                    candidate.setSelectState(inheritSelectState(node));
                    syncList.add(candidate);
                }
            }
        }

        // Copies are synced after the loop, once every child of this parent already holds its new
        // state.
        for (DeviceNode child : syncList) {
            syncSameChannelSelection(child);
        }
    }

    /**
     * Linear scan of the caller's open ids. Cloud channels must be checked with their 1000000
     * offset added, as every caller here does.
     */
    private boolean isChannelOpened(int channelId) {
        Iterator iterator = this.openChannels.iterator();
        while (iterator.hasNext()) {
            Integer openedId = (Integer) iterator.next();
            if (openedId.intValue() == channelId)
                return true;
        }
        return false;
    }

    /**
     * Derives a parent's tri-state from its unlinked, non-parent children that are fully selected.
     * Example: 4 channels with 2 selected gives HALF_SELECTED, all 4 gives ALL_SELECTED, and 0
     * selected, or no children at all, gives NO_SELECTED.
     */
    private DeviceNode.SelectState getSelectStateOf(int nodeId, int nodeType) {
        ArrayList<DeviceNode> childNodes = findChildNodes(nodeId, nodeType);
        int selectedCount = 0;
        for (DeviceNode child : childNodes) {
            if (child.getParentId() == nodeId && child.getGroupType() == nodeType) {
                // 排除父节点
                if (!child.isParent()) {
                    // 只计算非链接节点的选中状态
                    if (child.linkId == -1 && isAllSelected(child)) {
                        selectedCount++;
                    }
                }
            }
        }

        // 确定选择状态
        DeviceNode.SelectState result;

        if (selectedCount == 0) {
            // 没有选中的子节点
            result = DeviceNode.SelectState.NO_SELECTED;
        } else if (selectedCount > 0 && selectedCount < childNodes.size()) {
            // 部分子节点被选中
            result = DeviceNode.SelectState.HALF_SELECTED;
        } else {
            // 所有子节点都被选中
            result = DeviceNode.SelectState.ALL_SELECTED;
        }

        return result;
    }

    /**
     * The same channel can appear as several nodes with one id, for example under its device and
     * under a favorite group. This copies the node's state to every other non-parent node with
     * that id and recomputes each copy's parent, keeping both trees in step.
     */
    private void syncSameChannelSelection(DeviceNode node) {
        for (DeviceNode candidate : allList) {
            if (node != candidate && node.getId() == candidate.getId()
                    && !candidate.isParent()) {
                candidate.setSelectState(node.getSelectState());
                updateParentSelection(candidate);
            }
        }
    }

    /**
     * For the door module, labels the device-type button as door, disables record type and hides
     * the favorite tab. Any other value, null included, becomes "sourcemodulecctv" with the camera
     * label and the favorite tab shown. For the picture source the record type button is left
     * untouched and the device type button is disabled instead.
     */
    private void updateDeviceTypeUi(String module) {
        if (module != null && "sourcemoduledoor".equals(module)) {
            playbackDeviceTypeBtn.setText(getResources().getString(
                    com.mm.android.direct.indonesiaacepadLite.R.string.mian_menu_door));
            recordTypeBtn.setEnabled(false);
            recordTypeBtn.setAlpha(0.5F);
            favoriteContainer.setVisibility(View.GONE);
        } else {
            sourceModule = "sourcemodulecctv";
            playbackDeviceTypeBtn.setText(getResources().getString(
                    com.mm.android.direct.indonesiaacepadLite.R.string.mian_menu_camera));
            if (!"playpitcure".equals(source)) {
                // 非图片模式，启用录像类型按钮
                recordTypeBtn.setEnabled(true);
                recordTypeBtn.setAlpha(1.0F);
            } else {
                // 图片模式，禁用设备类型按钮
                playbackDeviceTypeBtn.setEnabled(false);
                playbackDeviceTypeBtn.setAlpha(0.5F);
            }
            favoriteContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Recomputes the parent's state from all of its children. Nothing happens when no matching
     * parent is in parentList, for example after initData drops a favorite group that ended up
     * with no channels.
     */
    private void updateParentSelection(DeviceNode node) {
        int nodeId = node.getParentId();

        DeviceNode parentNode = findParentNode(node);
        if (parentNode != null) {
            DeviceNode.SelectState parentState = getSelectStateOf(nodeId, node.getGroupType());
            parentNode.setSelectState(parentState);
        }
    }

    /**
     * Search handler, called on every text change. A non-empty keyword rebuilds showList, allList
     * and parentList as one flat list, ignoring the current tab. With a token, cloud matches come
     * first under a header, then local matches, and each device is followed in allList by its
     * channels. sourceList is not touched.
     */
    private void loadDevices(String keyword) {
        if ("".equals(keyword)) {
            // 如果搜索关键字为空，清空列表
            clearLists();
        } else {
            // 否则，执行搜索并更新列表
            showList.clear();
            allList.clear();
            parentList.clear();

            // 获取当前会话令牌
            String token = AppSession.getAccountService().getToken();

            // 搜索云设备
            if (!TextUtils.isEmpty(token)) {
                List<DeviceEntity> cloudDevices;
                // The door source searches door devices only; any other source searches the
                // general device list by name.
                if ("door".equals(source)) {
                    cloudDevices = DeviceDao.getInstance(this,
                            AppSession.getAccountService().getUsername(3)).getDoorDeviceListLikeName(keyword);
                } else {
                    cloudDevices = DeviceDao.getInstance(this,
                            AppSession.getAccountService().getUsername(3)).getDeviceListLikeName(keyword);
                }

                if (cloudDevices != null && cloudDevices.size() > 0) {
                    DeviceNode header = new DeviceNode(-4, -1,
                            getString(com.mm.android.direct.indonesiaacepadLite.R.string.cloud_device),
                            false, true, -2, null, 0, false, 1, 0, -1);
                    showList.add(header);
                    allList.add(header);
                    parentList.add(header);
                }

                // Cloud devices get the same 1000000 offset as their channels so they cannot
                // collide with local ids in the shared lists. Each channel node is given the
                // offset device id, and getSelectStateOf(device id + 1000000, 0) below uses that
                // same value to find them.
                for (DeviceEntity device : cloudDevices) {
                    DeviceNode deviceNode = new DeviceNode(device.getId() + 1000000, -1,
                            device.getDeviceName(), false, true, -5,
                            null, 0, false, 1, 0, -1);
                    showList.add(deviceNode);
                    allList.add(deviceNode);
                    parentList.add(deviceNode);

                    // 获取并添加云设备的通道
                    List<ChannelEntity> channels = ChannelDao.getInstance(this,
                            AppSession.getAccountService().getUsername(3)).getChannelListBySN(device.getSN());
                    List<DeviceNode> tempChannelNodes = new ArrayList<>();

                    for (ChannelEntity channel : channels) {
                        DeviceNode channelNode = new DeviceNode(channel.getId() + 1000000,
                                channel.getNum(), channel.getName(), true, false,
                                device.getId() + 1000000, device.getDeviceName(),
                                1, false, 1, 0, -1);

                        // 检查通道是否已打开
                        if (isChannelOpened(channel.getId() + 1000000)) {
                            channelNode.setSelectState(DeviceNode.SelectState.ALL_SELECTED);
                        } else {
                            channelNode.setSelectState(DeviceNode.SelectState.NO_SELECTED);
                        }

                        tempChannelNodes.add(channelNode);
                    }

                    allList.addAll(tempChannelNodes);
                    // The device's state is computed only after its channels are in allList.
                    // Computing it earlier would always give NO_SELECTED.
                    deviceNode.setSelectState(getSelectStateOf(device.getId() + 1000000, 0));
                }
            }

            // 搜索本地设备
            List<DeviceInfo> devices;
            if ("door".equals(source)) {
                // DeviceManager is queried with type 1 for the door source and type 0 otherwise,
                // the same split initData uses.
                devices = DeviceManager.getInstance().getDevicesByNameAndType(keyword, 1);
            } else {
                devices = DeviceManager.getInstance().getDevicesByNameAndType(keyword, 0);
            }

            if (devices != null && devices.size() > 0) {
                // 根据是否需要云账户添加头部节点
                if (OEMMoudle.instance().isNeedCloudAccount()) {
                    DeviceNode header = new DeviceNode(-4, -1,
                            getString(com.mm.android.direct.indonesiaacepadLite.R.string.local_device),
                            false, true, -2, null, 0, false, 1, 0, -1);
                    showList.add(header);
                    allList.add(header);
                    parentList.add(header);
                } else {
                    DeviceNode header = new DeviceNode(-4, -1,
                            getString(com.mm.android.direct.indonesiaacepadLite.R.string.local_device),
                            false, true, -2, null, 0, false, 1, 0, -1);
                    showList.add(header);
                    allList.add(header);
                    parentList.add(header);
                }
            }

            // Local devices keep their plain ids, and their channel nodes refer to that id, so
            // local and cloud trees stay separate in allList.
            for (DeviceInfo device : devices) {
                DeviceNode deviceNode = new DeviceNode(device.getDeviceId(), -1,
                        device.getDeviceName(), false, true, -2,
                        null, 0, false, 1, 0, -1);
                showList.add(deviceNode);
                allList.add(deviceNode);
                parentList.add(deviceNode);

                // 获取并添加本地设备的通道
                List<ChannelInfo> channels = ChannelManager.getInstance().getChannels(device.getDeviceId());
                List<DeviceNode> tempChannelNodes = new ArrayList<>();

                for (ChannelInfo channel : channels) {
                    DeviceNode channelNode = new DeviceNode(channel.getId(), channel.getNum(),
                            channel.getName(), true, false, device.getDeviceId(),
                            device.getDeviceName(), 1, false, 1, 0, -1);

                    // 检查通道是否已打开
                    if (isChannelOpened(channel.getId())) {
                        channelNode.setSelectState(DeviceNode.SelectState.ALL_SELECTED);
                    } else {
                        channelNode.setSelectState(DeviceNode.SelectState.NO_SELECTED);
                    }

                    // 处理联动通道
                    int linkChannelId = channel.getLinkId();
                    // A linked channel is kept only for the live source. It goes straight into
                    // allList, ahead of the unlinked channels added after the loop. For any other
                    // source it is left out, so it cannot be selected or returned.
                    if (linkChannelId != -1) {
                        if ("live".equals(source)) {
                            channelNode.setLinkId(linkChannelId);
                            allList.add(channelNode);
                        }
                    } else {
                        tempChannelNodes.add(channelNode);
                    }
                }

                allList.addAll(tempChannelNodes);
                deviceNode.setSelectState(getSelectStateOf(device.getDeviceId(), 0));
            }
        }
    }

    /**
     * Counts the same children findChildNodes returns, without building a list. The 256 cap check
     * in toggleNodeSelection relies on it.
     */
    private int countUnboundChildren(DeviceNode node) {
        int count = 0;

        for (DeviceNode candidate : allList) {
            if (node.getId() == candidate.getParentId()
                    && node.getGroupType() == candidate.getGroupType()
                    && candidate.linkId == -1) {
                count++;
            }
        }

        return count;
    }

    /**
     * Finds the device that owns the given channel id, then clears every non-parent node in
     * allList whose id matches one of that device's channels, syncing each cleared copy. The ids
     * come from ChannelManager without the cloud offset, so cloud nodes are not matched. An
     * unknown id changes nothing.
     */
    private void deselectDeviceChannels(int channelId) {
        // 获取设备信息
        DeviceInfo device = DeviceManager.getInstance().getDeviceByChannelId(channelId);
        if (device != null) {
            // 获取设备的所有通道
            List<ChannelInfo> channels = ChannelManager.getInstance().getChannels(device.getDeviceId());

            for (DeviceNode candidate : allList) {
                // 检查候选节点是否为该设备的通道
                for (ChannelInfo channel : channels) {
                    if (channel.getId() == candidate.getId() && !candidate.isParent()) {
                        candidate.setSelectState(DeviceNode.SelectState.NO_SELECTED);

                        // 同步相同通道的选中状态
                        syncSameChannelSelection(candidate);
                    }
                }
            }
        }
    }

    /**
     * Empties the three working lists and redraws. sourceList is kept so the tab view can be
     * rebuilt later.
     */
    private void clearLists() {
        showList.clear();
        allList.clear();
        parentList.clear();

        adapter.notifyDataSetChanged();
    }

    /**
     * Returns the first node in parentList with the node's parent id and the same group type, or
     * null when there is none. Matching on group type keeps a favorite group and a device with
     * equal ids apart.
     */
    private DeviceNode findParentNode(DeviceNode node) {
        DeviceNode parentNode = null;

        // 遍历父节点列表
        for (DeviceNode candidate : parentList) {
            // 检查候选节点是否是当前节点的父节点
            if (candidate.getId() == node.getParentId()) {
                if (candidate.getGroupType() == node.getGroupType()) {
                    parentNode = candidate;
                    break;
                }
            }
        }

        return parentNode;
    }

    /**
     * A HALF_SELECTED parent passes NO_SELECTED to its children, as does an unselected one.
     */
    private DeviceNode.SelectState inheritSelectState(DeviceNode node) {
        DeviceNode.SelectState state;
        if (node.getSelectState() == DeviceNode.SelectState.ALL_SELECTED) {
            state = DeviceNode.SelectState.ALL_SELECTED;
        } else {
            state = DeviceNode.SelectState.NO_SELECTED;
        }
        return state;
    }

    private boolean isAllSelected(DeviceNode node) {
        return node.getSelectState() == DeviceNode.SelectState.ALL_SELECTED;
    }

    /**
     * Enters or leaves search mode as the search box gains or loses focus. Entering hides the
     * tabs, empties the list until the user types, and shows the multi-button bar without okBtn,
     * or no bar for door. Leaving clears the text, rebuilds the tab lists and restores the buttons
     * and spacing.
     */
    private void onSearchFocusChanged() {
        if (this.searchEdit.hasFocus()) {
            this.searchMode = true;
            deviceListContainer.setVisibility(View.GONE);

            this.searchImg.setVisibility(View.GONE);
            this.searchTip.setVisibility(View.GONE);
            this.cancelText.setVisibility(View.VISIBLE);
            this.showList.clear();
            // Search results take the place of the tab bar, so the list moves up to a 0dp top
            // margin. Leaving search puts back the 32dp offset.
            setMargins(this.deviceListView, 0, CommonUtility.dipToPx(getApplicationContext(), 0.0F),
                    0, 0);
            this.adapter.notifyDataSetChanged();
            if (this.source != null && this.source.equals("door")) {
                multiBtnContainer.setVisibility(View.GONE);
            } else {
                this.okBtn.setVisibility(View.GONE);
                multiBtnContainer.setVisibility(View.VISIBLE);
            }
        }else {
            this.searchMode = false;
            // Clearing the text fires the text watcher, and loadDevices("") then empties the
            // lists. initData below refills them, so this order must be kept.
            this.searchEdit.setText("");
            this.searchEdit.clearFocus();
            hideSoftKeyboard();
            initData();
            this.adapter.notifyDataSetChanged();
            updateStartButtons();
            this.searchImg.setVisibility(View.VISIBLE);
            this.searchTip.setVisibility(View.VISIBLE);
            this.deviceListContainer.setVisibility(View.VISIBLE);
            this.cancelText.setVisibility(View.GONE);
            setMargins(this.deviceListView, 0,
                    CommonUtility.dipToPx(getApplicationContext(), 32.0F), 0, 0);
            // Entering search changed the button bars, so they are set again from source and
            // openType.
            updateHeaderVisibility();
        }
    }

    /**
     * Runs just before finish, once a result has been set. It empties the lists and drops
     * showList, allList and parentList, so nothing that reads them may run afterwards. The adapter
     * reports 0 rows for a null showList.
     */
    private void releaseResources() {
        if(showList != null) {
            showList.clear();
            showList = null;
            if(adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        if(allList != null) {
            allList.clear();
            allList = null;
        }

        if(parentList != null) {
            parentList.clear();
            parentList = null;
        }

        if(sourceList != null) {
            sourceList.clear();
        }

        if(selectedNode != null) {
            selectedNode = null;
        }

        System.gc();
    }

    /**
     * Labels the active start button with the selection count and disables it at zero. Playback
     * uses okBtn, and every other source uses startPreviewBtn. Example: with 3 channels selected
     * under playback, the pb_start_play text is followed by "(3)".
     */
    private void updateStartButtons() {
        ArrayList<Integer> selectedChannels = getSelectedChannelIds();
        int selectedCount = selectedChannels.size();
        if ("playback".equals(source)) {
            String text = getString(com.mm.android.direct.indonesiaacepadLite.R.string.pb_start_play);
            text = text + "(" + selectedCount + ")";
            okBtn.setText(text);

            // 如果没有选中通道，禁用按钮
            if (selectedCount == 0) {
                okBtn.setEnabled(false);
                okBtn.setAlpha(0.5F);
            } else {
                okBtn.setEnabled(true);
                okBtn.setAlpha(1.0F);
            }
        } else {
            String text = getString(com.mm.android.direct.indonesiaacepadLite.R.string.dev_start_preview);
            text = text + "(" + selectedCount + ")";
            startPreviewBtn.setText(text);

            // 如果没有选中通道，禁用按钮
            if (selectedCount == 0) {
                startPreviewBtn.setEnabled(false);
                startPreviewBtn.setAlpha(0.5F);
            } else {
                startPreviewBtn.setEnabled(true);
                startPreviewBtn.setAlpha(1.0F);
            }
        }
    }

    /**
     * Chooses the bottom buttons from source and openType. Live multi-open shows the preview/add
     * pair, live single-open a single add-device button, and playback or picture multi-open a
     * single start-play button. Playback single-open shows none, and door shows the single bar
     * with the favorite tab hidden. Any other combination leaves visibility unchanged.
     */
    private void updateHeaderVisibility() {
        if (source != null && source.equals("live")) {
            if (openType != null && openType.equals("multiopen")) {
                multiBtnContainer.setVisibility(View.VISIBLE);
                singleBtnContainer.setVisibility(View.GONE);
            } else if (openType != null && openType.equals("singleopen")) {
                multiBtnContainer.setVisibility(View.GONE);
                singleBtnContainer.setVisibility(View.VISIBLE);
                // 设置单个打开按钮的文本
                okBtn.setText(getResources().getString(
                        com.mm.android.direct.indonesiaacepadLite.R.string.dev_add_device));
            }
        } else if (source != null && (source.equals("playback") || source.equals("playpitcure"))) {
            if (openType != null && openType.equals("multiopen")) {
                multiBtnContainer.setVisibility(View.GONE);
                singleBtnContainer.setVisibility(View.VISIBLE);
                okBtn.setText(getResources().getString(
                        com.mm.android.direct.indonesiaacepadLite.R.string.pb_start_play));
            } else if (openType != null && openType.equals("singleopen")) {
                // 单选模式，隐藏所有按钮
                multiBtnContainer.setVisibility(View.GONE);
                singleBtnContainer.setVisibility(View.GONE);
            }
        } else if (source != null && source.equals("door")) {
            // 门禁视频源
            multiBtnContainer.setVisibility(View.GONE);
            singleBtnContainer.setVisibility(View.VISIBLE);
            favoriteContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Playback and picture sources swap the search box for the date, device type and record type
     * panel, and the picture source also disables record type. All other sources get the search
     * box.
     */
    private void updatePlaybackUi() {
        if ("playback".equals(source) || "playpitcure".equals(source)) {
            playbackContainer.setVisibility(View.VISIBLE);
            searchContainer.setVisibility(View.GONE);

            if ("playpitcure".equals(source)) {
                recordTypeBtn.setEnabled(false);
                recordTypeBtn.setAlpha(0.5F);
            }
        } else {
            // 非回放模式，配置搜索界面
            playbackContainer.setVisibility(View.GONE);
            searchContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Collects the ids of fully selected channels across allList, in list order. Favorite-group
     * copies and repeats are skipped. Example: channel 7 selected under its device and under a
     * favorite group is returned once. The count drives the 256 cap, the button label and the
     * 4-channel playback limit.
     */
    private ArrayList<Integer> getSelectedChannelIds() {
        ArrayList<Integer> openedChannelIds = new ArrayList<>();

        for (DeviceNode node : allList) {
            // 排除父节点
            if (!node.isParent()) {
                // 检查节点是否被全选
                if (isAllSelected(node)) {
                    // 排除收藏分组中的节点
                    int nodeType = node.getGroupType();
                    if (nodeType != 1) {
                        int channelId = node.getId();
                        // 检查是否已经添加过该通道ID
                        if (!openedChannelIds.contains(channelId)) {
                            openedChannelIds.add(channelId);
                        }
                    }
                }
            }
        }

        return openedChannelIds;
    }

    /**
     * Each of the two mode strings maps to the close or the back drawable. Any other value leaves
     * the close image that initView set.
     */
    protected void setTitleLeftMode(String mode) {
        if ("add_device_title_left_mode_close".equals(mode)) {
            this.titleLeftImage
                    .setBackgroundResource(com.mm.android.direct.indonesiaacepadLite.R
                            .drawable.common_title_close);
        }
        else if ("add_device_title_left_mode_back".equals(mode)) {
            this.titleLeftImage
                    .setBackgroundResource(com.mm.android.direct.indonesiaacepadLite.R.drawable.title_btn_back);
        }
    }

    /**
     * Checks the playback window and shows a toast with the reason when it fails. Start at or
     * after end fails. A later range check replaces that message, which only matters for a
     * positive span. Pictures allow at most 600 seconds (10 minutes); others allow at most 259200
     * seconds (3 days).
     */
    public boolean isTimeRangeValid(String sourceType, Date start, Date end) {
        boolean isPicture = "playpitcure".equals(sourceType);
        int i = isPicture ? 1 : 0;
        int errorResId = 0;
        if (start.compareTo(end) >= 0) {
            errorResId = com.mm.android.direct.indonesiaacepadLite.R.string.playback_time_invalid;
        }
        if (i != 0) {
            // Example: a picture window from 10:00 to 10:15 is 900 seconds and fails. A video
            // window of 3 days and 1 minute is 259260 seconds and fails too.
            long diff = end.getTime() - start.getTime();
            // Integer division truncates, so a span of 600.9 seconds counts as 600 and passes.
            long seconds = diff / 1000;
            if (seconds > 600L) {
                errorResId = com.mm.android.direct.indonesiaacepadLite.R.string.pb_picture_time_invalid;
            }
        } else if ((i == 0) && (end.getTime() - start.getTime()) / 1000L > 259200L) {
            errorResId = com.mm.android.direct.indonesiaacepadLite.R.string.playback_time_too_long;
        }
        if (errorResId != 0) {
            showToast(errorResId);
            return false;
        }
        return true;
    }

    /**
     * Looks up every widget, wires the click, focus and text listeners, sets the default playback
     * window and runs the UI setters. It reads source and leftTitleMode, which initLayout fills
     * from the intent. It also creates the adapter that every redraw needs, so it must run after
     * initLayout and before anything notifies the adapter.
     */
    @Override
    protected void initView() {
        this.titleLeftImage = ((ImageView) findViewById(com.mm.android.direct.indonesiaacepadLite.R.id.title_left_image));
        this.titleLeftImage.setOnClickListener(this);
        this.titleLeftImage2 = ((ImageView) findViewById(com.mm.android.direct.indonesiaacepadLite.R.id.title_left_image2));
        this.titleLeftImage2.setOnClickListener(this);
        this.titleLeftImage.setBackgroundResource(com.mm.android.direct.indonesiaacepadLite.R
                .drawable.common_title_close);

        this.titleRightImage = ((ImageView) findViewById(com.mm.android.direct.indonesiaacepadLite.R.id.title_right_image));
        this.titleRightImage.setOnClickListener(this);

        this.titleCenter = ((TextView) findViewById(com.mm.android.direct.indonesiaacepadLite.R.id.title_center));
        this.titleRightText = ((TextView) findViewById(com.mm.android.direct.indonesiaacepadLite.R.id.title_right_text));
        this.titleRightText.setOnClickListener(this);

        setTitleLeftMode(this.leftTitleMode);

        this.searchContainer = ((RelativeLayout) findViewById(com.mm.android.direct.indonesiaacepadLite.R.id.device_list_search_container));
        this.searchImg = ((ImageView) findViewById(com.mm.android.direct.indonesiaacepadLite.R.id.device_list_search_img));
        this.searchTip = ((TextView) findViewById(com.mm.android.direct.indonesiaacepadLite.R.id.device_list_search_tip));
        this.searchEdit = ((EditText) findViewById(com.mm.android.direct.indonesiaacepadLite.R.id.device_list_search_edittext));
        // All enter and leave logic lives in onSearchFocusChanged, so focus changes made in code,
        // such as clearFocus, go through the same path.
        this.searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View view, boolean hasFocus) {
                DeviceListActivity_pad.this.onSearchFocusChanged();
            }
        });
        this.cancelText = ((TextView) findViewById(com.mm.android.direct.indonesiaacepadLite.R.id.cancel_txt));
        // Cancel only drops focus. The focus listener then leaves search mode and restores the tab
        // lists.
        this.cancelText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                DeviceListActivity_pad.this.searchEdit.clearFocus();
            }
        });
        this.searchEdit.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable editable) {
            }

            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
            }

            // Every keystroke reruns the whole search with the full text. Emptying the box clears
            // the list instead of showing everything.
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
                DeviceListActivity_pad.this.loadDevices(sequence.toString());
                DeviceListActivity_pad.this.adapter.notifyDataSetChanged();
                DeviceListActivity_pad.this.updateStartButtons();
            }
        });
        this.deviceListContainer = ((LinearLayout) findViewById(com.mm.android.direct.indonesiaacepadLite.R.id.device_list_container));

        this.localTitle = ((TextView) findViewById(com.mm.android.direct.indonesiaacepadLite.R.id.device_list_local_title));
        this.localTitle.setOnClickListener(this);
        this.localView = findViewById(com.mm.android.direct.indonesiaacepadLite.R.id.device_list_local_view);
        this.cloudTitle = ((TextView) findViewById(com.mm.android.direct.indonesiaacepadLite.R.id.device_list_cloud_title));
        this.cloudTitle.setOnClickListener(this);
        this.cloudView = findViewById(com.mm.android.direct.indonesiaacepadLite.R.id.device_list_cloud_view);
        this.favoriteTitle = ((TextView) findViewById(com.mm.android.direct.indonesiaacepadLite.R.id.device_list_favorite_title));
        this.favoriteTitle.setOnClickListener(this);
        this.favoriteView = findViewById(com.mm.android.direct.indonesiaacepadLite.R.id.device_list_favorite_view);
        favoriteContainer = (LinearLayout) findViewById(com.mm.android.direct.indonesiaacepadLite.R.id.device_list_favorite_container);
        this.deviceListView = ((ListView) findViewById(com.mm.android.direct.indonesiaacepadLite.R.id.device_list_listview));
        // The adapter reads showList directly, so the lists must be filled and
        // notifyDataSetChanged called for rows to appear.
        this.adapter = new DeviceListAdapter(this);
        this.deviceListView.setAdapter(this.adapter);
        this.deviceListView.setOnItemClickListener(new DeviceItemClickListener());

        this.multiBtnContainer = ((LinearLayout) findViewById(com.mm.android.direct.indonesiaacepadLite.R.id.device_list_btn_mult_container));
        this.addDeviceBtn = ((Button) findViewById(com.mm.android.direct.indonesiaacepadLite.R.id.device_list_add_device));
        this.addDeviceBtn.setOnClickListener(this);
        this.startPreviewBtn = ((Button) findViewById(com.mm.android.direct.indonesiaacepadLite.R.id.device_list_start_preview));
        this.startPreviewBtn.setOnClickListener(this);
        this.okBtn = ((Button) findViewById(com.mm.android.direct.indonesiaacepadLite.R.id.device_list_ok));
        this.okBtn.setOnClickListener(this);
        this.singleBtnContainer = ((LinearLayout) findViewById(com.mm.android.direct.indonesiaacepadLite.R.id.device_list_btn_single_container));

        this.playbackContainer = ((RelativeLayout) findViewById(com.mm.android.direct.indonesiaacepadLite.R.id.device_list_playback_container));

        this.playbackDateBtn = ((Button) findViewById(com.mm.android.direct.indonesiaacepadLite.R.id.device_list_playback_date));
        this.playbackDeviceTypeBtn = ((Button) findViewById(com.mm.android.direct.indonesiaacepadLite.R.id.device_list_playback_device_type));
        this.recordTypeBtn = ((Button) findViewById(com.mm.android.direct.indonesiaacepadLite.R.id.device_list_playback_record_type));
        this.playbackDateBtn.setOnClickListener(this);
        this.playbackDeviceTypeBtn.setOnClickListener(this);
        this.recordTypeBtn.setOnClickListener(this);

        // The window ends now, trimmed to whole minutes. The start comes from DateUtils.addToDate
        // with one field for the picture source and another otherwise, and is trimmed the same way
        // so the label matches the dates that are sent.
        this.endTime = new Date();
        this.endTime.setSeconds(0);
        this.startTime = new Date();
        if ("playpitcure".equals(this.source)) {
            this.startTime = DateUtils.addToDate(this.endTime, 12, -1);
        } else {
            this.startTime = DateUtils.addToDate(this.endTime, 11, -1);
        }

        this.startTime.setSeconds(0);
        this.playbackDateBtn.setText(getResources().getString(
                com.mm.android.direct.indonesiaacepadLite.R.string.playback_time, new Object[] {
                DateUtils.formatDate(this.startTime, "MM-dd HH:mm"),
                DateUtils.formatDate(this.endTime, "MM-dd HH:mm")
        }));
        // Runs after the buttons exist. It may rewrite sourceModule to the cctv value before
        // initData reads it.
        updateDeviceTypeUi(this.sourceModule);
        setRecordTypeText(this.playbackType);
        // Sets the tab highlight. initData filters showList by currentTab on its own, so the rows
        // come out right whichever of the two runs first.
        setCurrentTab(DeviceTab.LocalDevice);

        updateHeaderVisibility();
        updatePlaybackUi();

        String regionCode = RegionHelper.getCountryCode(this);
        // The cloud tab container is hidden for the US and CA region codes or on pad-lite builds,
        // and shown everywhere else.
        if ("US".equals(regionCode) || "CA".equals(regionCode) || CommonUtility.isPadLite()) {
            findViewById(com.mm.android.direct.indonesiaacepadLite.R.id.device_list_cloud_container)
                    .setVisibility(View.GONE);
            return;
        }
        findViewById(com.mm.android.direct.indonesiaacepadLite.R.id.device_list_cloud_container)
                .setVisibility(View.VISIBLE);
    }

    @Override
    protected void initListener() {
    }

    /**
     * Rebuilds all four lists in one of three layouts: door module (cloud door devices, then local
     * door devices), door source (cloud devices, then local door devices), or the default
     * (favorite groups, cloud devices, local camera devices). Each device is followed in allList
     * by its channels and takes its state from them. Opened channels start selected.
     */
    @Override
    protected void initData() {
        // With an empty token no cloud devices are read, and only the headers of the cloud section
        // can appear.
        String token = AppSession.getAccountService().getToken();

        this.showList.clear();
        this.allList.clear();
        this.parentList.clear();
        this.sourceList.clear();
        if ((this.sourceModule != null) && ("sourcemoduledoor".equals(this.sourceModule))) {
            if (OEMMoudle.instance().isNeedCloudAccount()) {
                DeviceNode cloudHeader = new DeviceNode(-4, -1, getString(com.mm.android.direct.indonesiaacepadLite.R.string.cloud_device),
                        false, true, -2, null, 0, false, 1, 0, -1);
                this.sourceList.add(cloudHeader);
                this.allList.add(cloudHeader);
                this.parentList.add(cloudHeader);
            }
            if (!TextUtils.isEmpty(token)) {
                Iterator it = DeviceDao.getInstance(this, AppSession.getAccountService().getUsername(3)).getDoorDeviceList().iterator();
                while (it.hasNext()) {
                    DeviceEntity deviceEntity = (DeviceEntity) it.next();
                    if (deviceEntity.getDeviceType() != 6) {
                        // The last constructor argument here matches the tab type that
                        // setCurrentTab filters on: 2 for cloud rows, 3 for local rows, 1 for
                        // favorite rows. Headers use the shorter constructor.
                        DeviceNode deviceNode = new DeviceNode(deviceEntity.getId() + 1000000, -1, deviceEntity.getDeviceName(), false, true, -5, null, 0, false, 1, 0, -1, 2);
                        this.sourceList.add(deviceNode);
                        this.allList.add(deviceNode);
                        this.parentList.add(deviceNode);
                        List<ChannelEntity> channelListBySN = ChannelDao.getInstance(this, AppSession.getAccountService().getUsername(3)).getChannelListBySN(deviceEntity.getSN());
                        ArrayList<DeviceNode> channelNodes = new ArrayList<>();
                        for (ChannelEntity channelEntity : channelListBySN) {
                            DeviceNode channelNode = new DeviceNode(channelEntity.getId() + 1000000, channelEntity.getNum(), channelEntity.getName(), true, false, deviceEntity.getId() + 1000000, deviceEntity.getDeviceName(), 1, false, 1, 0, -1, 2);
                            if (isChannelOpened(channelEntity.getId() + 1000000)) {
                                channelNode.setSelectState(DeviceNode.SelectState.ALL_SELECTED);
                            } else {
                                channelNode.setSelectState(DeviceNode.SelectState.NO_SELECTED);
                            }
                            channelNodes.add(channelNode);
                        }
                        this.allList.addAll(channelNodes);
                        deviceNode.setSelectState(getSelectStateOf(deviceEntity.getId() + 1000000, 0));
                    }
                }
            }
            if (OEMMoudle.instance().isNeedCloudAccount()) {
                DeviceNode localHeader = new DeviceNode(-4, -1, getString(com.mm.android.direct.indonesiaacepadLite.R.string.local_device),
                        false, true, -2, null, 0, false, 1, 0, -1);
                this.sourceList.add(localHeader);
                this.allList.add(localHeader);
                this.parentList.add(localHeader);
            } else {
                DeviceNode localHeader = new DeviceNode(-4, -1, getString(com.mm.android.direct.indonesiaacepadLite.R.string.fun_device),
                        false, true, -2, null, 0, false, 1, 0, -1);
                this.sourceList.add(localHeader);
                this.allList.add(localHeader);
                this.parentList.add(localHeader);
            }
            for (DeviceInfo deviceInfo : DeviceManager.getInstance().getDevicesByType(1)) {
                DeviceNode deviceNode = new DeviceNode(deviceInfo.getDeviceId(), -1, deviceInfo.getDeviceName(), false, true, -2, null, 0, false, 1, 0, -1, 3);

                this.sourceList.add(deviceNode);
                this.allList.add(deviceNode);
                this.parentList.add(deviceNode);
                List<ChannelInfo> channels = ChannelManager.getInstance().getChannels(deviceInfo.getDeviceId());
                // A door device with no channels gets a default "Channel 01" written through
                // ChannelManager and read back, so it always has a row to pick. This changes the
                // stored channels, not just the list.
                if (channels.size() <= 0) {
                    ChannelManager.getInstance().addChannels(deviceInfo.getDeviceId(), new String[]{"Channel 01"});
                    channels = ChannelManager.getInstance().getChannels(deviceInfo.getDeviceId());
                }
                ArrayList<DeviceNode> channelNodes = new ArrayList<>();
                for (ChannelInfo channelInfo : channels) {
                    DeviceNode channelNode = new DeviceNode(channelInfo.getId(), channelInfo.getNum(), channelInfo.getName(), true, false, deviceInfo.getDeviceId(), deviceInfo.getDeviceName(), 1, false, 1, 0, -1, 3);
                    if (isChannelOpened(channelInfo.getId())) {
                        channelNode.setSelectState(DeviceNode.SelectState.ALL_SELECTED);
                    } else {
                        channelNode.setSelectState(DeviceNode.SelectState.NO_SELECTED);
                    }
                    // Linked channels follow the same rule as in loadDevices: kept, and added
                    // ahead of the unlinked ones, only for the live source.
                    int linkId = channelInfo.getLinkId();
                    if (linkId != -1) {
                        if ("live".equals(this.source)) {
                            channelNode.setLinkId(linkId);
                            this.allList.add(channelNode);
                        }
                    } else {
                        channelNodes.add(channelNode);
                    }
                }
                this.allList.addAll(channelNodes);
                deviceNode.setSelectState(getSelectStateOf(deviceInfo.getDeviceId(), 0));
            }
        } else if ("door".equals(this.source)) {
            if (OEMMoudle.instance().isNeedCloudAccount()) {
                DeviceNode cloudHeader = new DeviceNode(-4, -1, getString(com.mm.android.direct.indonesiaacepadLite.R.string.cloud_device),
                        false, true, -2, null, 0, false, 1, 0, -1);
                this.sourceList.add(cloudHeader);
                this.allList.add(cloudHeader);
                this.parentList.add(cloudHeader);
            }

            // Cloud devices are also skipped when the intent carries mDeviceListIsRequest set to
            // true, not only when there is no token.
            if (!TextUtils.isEmpty(token) && !getIntent().getBooleanExtra("mDeviceListIsRequest", false)) {
                DeviceDao deviceDao = DeviceDao.getInstance(this, AppSession.getAccountService().getUsername(3));
                List<DeviceEntity> deviceEntities = deviceDao.getAllDeviceListWithNeed(5);

                for (DeviceEntity deviceEntity : deviceEntities) {
                    DeviceNode deviceNode = new DeviceNode(deviceEntity.getId() + 1000000, -1, deviceEntity.getDeviceName(),
                            false, true, -5, null, 0, false, 1, 0, -1, 2);
                    this.sourceList.add(deviceNode);
                    this.allList.add(deviceNode);
                    this.parentList.add(deviceNode);
                    List<ChannelEntity> channelEntities = ChannelDao.getInstance(this, AppSession.getAccountService().getUsername(3)).getChannelListBySN(deviceEntity.getSN());
                    ArrayList<DeviceNode> channelNodes = new ArrayList<>();

                    for (ChannelEntity channelEntity : channelEntities) {
                        DeviceNode channelNode = new DeviceNode(channelEntity.getId() + 1000000, channelEntity.getNum(),
                                channelEntity.getName(), true, false, deviceEntity.getId() + 1000000, deviceEntity.getDeviceName(), 1, false, 1,
                                0, -1, 2);
                        if (isChannelOpened(channelEntity.getId() + 1000000)) {
                            channelNode.setSelectState(DeviceNode.SelectState.ALL_SELECTED);
                        } else {
                            channelNode.setSelectState(DeviceNode.SelectState.NO_SELECTED);
                        }
                        channelNodes.add(channelNode);
                    }
                    this.allList.addAll(channelNodes);
                    deviceNode.setSelectState(getSelectStateOf(deviceEntity.getId() + 1000000, 0));
                }
            }
            if (OEMMoudle.instance().isNeedCloudAccount()) {
                DeviceNode localHeader = new DeviceNode(-4, -1, getString(com.mm.android.direct.indonesiaacepadLite.R.string.local_device),
                        false, true, -2, null, 0, false, 1, 0, -1);
                this.sourceList.add(localHeader);
                this.allList.add(localHeader);
                this.parentList.add(localHeader);
            } else {
                DeviceNode localHeader = new DeviceNode(-4, -1, getString(com.mm.android.direct.indonesiaacepadLite.R.string.fun_device),
                        false, true, -2, null, 0, false, 1, 0, -1);
                this.sourceList.add(localHeader);
                this.allList.add(localHeader);
                this.parentList.add(localHeader);
            }
            for (DeviceInfo deviceInfo : "door".equals(this.source) ? DeviceManager.getInstance().getDevicesByType(1) : DeviceManager.getInstance().getDevicesByType(0)) {
                DeviceNode deviceNode = new DeviceNode(deviceInfo.getDeviceId(), -1, deviceInfo.getDeviceName(), false, true, -2, null, 0, false, 1, 0, -1, 3);
                this.sourceList.add(deviceNode);
                this.allList.add(deviceNode);
                this.parentList.add(deviceNode);
                List<ChannelInfo> channelList = ChannelManager.getInstance().getChannels(deviceInfo.getDeviceId());
                if ("door".equals(this.source)) {
                    if (channelList.size() <= 0) {
                        ChannelManager.getInstance().addChannels(deviceInfo.getDeviceId(), new String[]{"Channel 01"});
                        channelList = ChannelManager.getInstance().getChannels(deviceInfo.getDeviceId());
                    }
                }

                ArrayList<DeviceNode> channelNodes = new ArrayList<>();
                for (ChannelInfo channelInfo : channelList) {
                    DeviceNode channelNode = new DeviceNode(channelInfo.getId(), channelInfo.getNum(), channelInfo.getName(), true, false, deviceInfo.getDeviceId(), deviceInfo.getDeviceName(), 1, false, 1, 0, -1, 3);
                    if (isChannelOpened(channelInfo.getId())) {
                        channelNode.setSelectState(DeviceNode.SelectState.ALL_SELECTED);
                    } else {
                        channelNode.setSelectState(DeviceNode.SelectState.NO_SELECTED);
                    }
                    int linkId = channelInfo.getLinkId();
                    if (linkId != -1) {
                        if ("door".equals(this.source)) {
                        } else if ("live".equals(this.source)) {
                            channelNode.setLinkId(linkId);
                            this.allList.add(channelNode);
                        }
                    } else {
                        channelNodes.add(channelNode);
                    }
                }

                this.allList.addAll(channelNodes);
                deviceNode.setSelectState(getSelectStateOf(deviceInfo.getDeviceId(), 0));
            }
        } else {
            // In the default layout the favorites section comes first, under its own header.
            DeviceNode favoriteHeader = new DeviceNode(-4, -1, getString(com.mm.android.direct.indonesiaacepadLite.R.string.fun_favorite),
                    false, true, -2, null, 0, false, 1, 0, -1);
            this.sourceList.add(favoriteHeader);
            this.allList.add(favoriteHeader);
            this.parentList.add(favoriteHeader);
            List<FavoriteGroup> favoriteGroups = FavoriteManager.getInstance().getFavoriteGroups(this, AppSession.getAccountService().getUsername(3));
            for (FavoriteGroup favoriteGroup : favoriteGroups) {
                List<ChannelEntity> favoriteChannels = getFavoriteChannels(favoriteGroup);
                List<ChannelInfo> favoriteCameraList = FavoriteManager.getInstance().getGroupChannels(favoriteGroup);
                // A group node is created only when the group has local or cloud entries. Its id
                // with group type 1 is what getSelectStateOf(group id, 1) later matches against
                // its channels.
                if (favoriteCameraList.size() > 0 || favoriteChannels.size() > 0) {

                    DeviceNode node = new DeviceNode(favoriteGroup.getId(), -1, favoriteGroup.getName(),
                            false, true, -3, null, 0, false, 1, 1, favoriteGroup.getId(), 1);
                    this.sourceList.add(node);
                    this.allList.add(node);
                    this.parentList.add(node);
                    boolean existedChannel = false;

                    // Cloud favorites need a token. Their node ids carry the 1000000 offset, so
                    // they match the cloud device copies for syncSameChannelSelection.
                    if (!TextUtils.isEmpty(token)) {
                        for (ChannelEntity channelEntity : favoriteChannels) {
                            DeviceNode deviceNode = new DeviceNode(channelEntity.getId() + 1000000, channelEntity.getNum(), channelEntity.getName(), true, false, favoriteGroup.getId(), favoriteGroup.getName(), 1, false, 1, 1, favoriteGroup.getId(), 1);
                            if (isChannelOpened(deviceNode.getId())) {
                                deviceNode.setSelectState(DeviceNode.SelectState.ALL_SELECTED);
                            } else {
                                deviceNode.setSelectState(DeviceNode.SelectState.NO_SELECTED);
                            }
                            this.allList.add(deviceNode);
                            existedChannel = true;
                        }
                    }
                    for (ChannelInfo channelInfo : favoriteCameraList) {
                        DeviceNode channelNode = new DeviceNode(channelInfo.getId(), channelInfo.getNum(), channelInfo.getName(), true, false, favoriteGroup.getId(), favoriteGroup.getName(), 1, false, 1, 1, favoriteGroup.getId(), 1);
                        if (isChannelOpened(channelInfo.getId())) {
                            channelNode.setSelectState(DeviceNode.SelectState.ALL_SELECTED);
                        } else {
                            channelNode.setSelectState(DeviceNode.SelectState.NO_SELECTED);
                        }
                        int link = channelInfo.getLinkId();
                        // Linked favorite entries are kept only for the live source, just as under
                        // devices.
                        if (link != -1) {
                            if ("live".equals(this.source)) {
                                channelNode.setLinkId(link);
                                this.allList.add(channelNode);
                                existedChannel = true;
                            }
                        } else {
                            this.allList.add(channelNode);
                            existedChannel = true;
                        }
                    }

                    // A group whose entries were all skipped (cloud entries without a token, or
                    // linked entries outside live) is removed from the three lists again. Its
                    // state is still computed, but it no longer appears.
                    if (!existedChannel) {
                        this.sourceList.remove(node);
                        this.allList.remove(node);
                        this.parentList.remove(node);
                    }
                    node.setSelectState(getSelectStateOf(favoriteGroup.getId(), 1));
                }
            }
            if (OEMMoudle.instance().isNeedCloudAccount()) {
                DeviceNode cloudHeader = new DeviceNode(-4, -1, getString(com.mm.android.direct.indonesiaacepadLite.R.string.cloud_device),
                        false, true, -2, null, 0, false, 1, 0, -1);
                this.sourceList.add(cloudHeader);
                this.allList.add(cloudHeader);
                this.parentList.add(cloudHeader);
            }
            // Same cloud device section as in the door-source layout, except it reads the full
            // device list.
            if (!TextUtils.isEmpty(token) && !getIntent().getBooleanExtra("mDeviceListIsRequest", false)) {
                DeviceDao deviceDao = DeviceDao.getInstance(this, AppSession.getAccountService().getUsername(3));
                List<DeviceEntity> deviceEntities = deviceDao.getDeviceList();

                for (DeviceEntity deviceEntity : deviceEntities) {
                    DeviceNode deviceNode = new DeviceNode(deviceEntity.getId() + 1000000, -1, deviceEntity.getDeviceName(),
                            false, true, -5, null, 0, false, 1, 0, -1, 2);
                    this.sourceList.add(deviceNode);
                    this.allList.add(deviceNode);
                    this.parentList.add(deviceNode);
                    List<ChannelEntity> channelEntities = ChannelDao.getInstance(this, AppSession.getAccountService().getUsername(3)).getChannelListBySN(deviceEntity.getSN());
                    ArrayList<DeviceNode> channelNodes = new ArrayList<>();

                    for (ChannelEntity channelEntity : channelEntities) {
                        DeviceNode channelNode = new DeviceNode(channelEntity.getId() + 1000000, channelEntity.getNum(),
                                channelEntity.getName(), true, false, deviceEntity.getId() + 1000000, deviceEntity.getDeviceName(),
                                1, false, 1, 0, -1, 2);
                        if (isChannelOpened(channelEntity.getId() + 1000000)) {
                            channelNode.setSelectState(DeviceNode.SelectState.ALL_SELECTED);
                        } else {
                            channelNode.setSelectState(DeviceNode.SelectState.NO_SELECTED);
                        }
                        channelNodes.add(channelNode);
                    }
                    this.allList.addAll(channelNodes);
                    deviceNode.setSelectState(getSelectStateOf(deviceEntity.getId() + 1000000, 0));
                }
            }

            if (OEMMoudle.instance().isNeedCloudAccount()) {
                DeviceNode localHeader = new DeviceNode(-4, -1, getString(com.mm.android.direct.indonesiaacepadLite.R.string.local_device),
                        false, true, -2, null, 0, false, 1, 0, -1);
                this.sourceList.add(localHeader);
                this.allList.add(localHeader);
                this.parentList.add(localHeader);
            } else {
                DeviceNode localHeader = new DeviceNode(-4, -1, getString(com.mm.android.direct.indonesiaacepadLite.R.string.fun_device),
                        false, true, -2, null, 0, false, 1, 0, -1);
                this.sourceList.add(localHeader);
                this.allList.add(localHeader);
                this.parentList.add(localHeader);
            }
            // Local devices are queried with type 0 here. Their channels are built as in the
            // door-source branch, with linked channels kept only for live.
            for (DeviceInfo deviceInfo : DeviceManager.getInstance().getDevicesByType(0)) {
                DeviceNode deviceNode = new DeviceNode(deviceInfo.getDeviceId(), -1, deviceInfo.getDeviceName(), false, true, -2, null, 0, false, 1, 0, -1, 3);
                this.sourceList.add(deviceNode);
                this.allList.add(deviceNode);
                this.parentList.add(deviceNode);
                List<ChannelInfo> channelList = ChannelManager.getInstance().getChannels(deviceInfo.getDeviceId());
                if ("door".equals(this.source)) {
                    if (channelList.size() <= 0) {
                        ChannelManager.getInstance().addChannels(deviceInfo.getDeviceId(), new String[]{"Channel 01"});
                        channelList = ChannelManager.getInstance().getChannels(deviceInfo.getDeviceId());
                    }
                }

                ArrayList<DeviceNode> channelNodes = new ArrayList<>();
                for (ChannelInfo channelInfo : channelList) {
                    DeviceNode channelNode = new DeviceNode(channelInfo.getId(), channelInfo.getNum(), channelInfo.getName(), true, false, deviceInfo.getDeviceId(), deviceInfo.getDeviceName(), 1, false, 1, 0, -1, 3);
                    if (isChannelOpened(channelInfo.getId())) {
                        channelNode.setSelectState(DeviceNode.SelectState.ALL_SELECTED);
                    } else {
                        channelNode.setSelectState(DeviceNode.SelectState.NO_SELECTED);
                    }
                    int link = channelInfo.getLinkId();
                    if (link != -1) {
                        if ("door".equals(this.source)) {
                        } else if ("live".equals(this.source)) {
                            channelNode.setLinkId(link);
                            this.allList.add(channelNode);
                        }
                    } else {
                        channelNodes.add(channelNode);
                    }
                }

                this.allList.addAll(channelNodes);
                deviceNode.setSelectState(getSelectStateOf(deviceInfo.getDeviceId(), 0));
            }
        }

        // Dumps the lists as JSON to the debug log, with serializeNulls so empty fields still
        // show. showList is always empty at this point; it is filled only by the loop below.
        Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
        LogUtils.debug("DeviceListActivity_pad", "AllList:" + gson.toJson(this.allList));
        LogUtils.debug("DeviceListActivity_pad", "ParentList:" + gson.toJson(this.parentList));
        LogUtils.debug("DeviceListActivity_pad", "ShowList:" + gson.toJson(this.showList));
        // Same tab filter as setCurrentTab. Without it, showList would stay empty after a rebuild
        // until the next tab change.
        for (int i = 0; i < this.sourceList.size(); i++) {
            // 根据当前Tab类型过滤设备
            if (this.currentTab == DeviceTab.LocalDevice) {
                // 本地设备：只显示本地设备
                if (sourceList.get(i).getTabType() == 3) {
                    showList.add(sourceList.get(i));
                }
            } else if (this.currentTab == DeviceTab.Favorite) {
                // 收藏：只显示收藏
                if (sourceList.get(i).getTabType() == 1) {
                    showList.add(sourceList.get(i));
                }
            } else if (this.currentTab == DeviceTab.CloudDevice) {
                // 云设备：只显示云设备
                if (sourceList.get(i).getTabType() == 2) {
                    showList.add(sourceList.get(i));
                }
            }
        }

        // 更新按钮状态
        updateStartButtons();
    }

    /**
     * Drops the title bar, sets the layout, sizes the window to the whole display and reads the
     * intent extras that every later step depends on.
     */
    @Override
    protected void initLayout() {
        // Android requires requestWindowFeature to come before setContentView. Feature 1 is the
        // no-title feature.
        requestWindowFeature(1);
        setContentView(com.mm.android.direct.indonesiaacepadLite.R.layout.activity_device_list_pad);

        // Places the window at the origin and sizes it to the display's pixel width and height.
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.x = 0;
        layoutParams.y = 0;
        Display display = getWindowManager().getDefaultDisplay();
        int screenWidth = display.getWidth();
        int screenHeight = display.getHeight();
        layoutParams.width = screenWidth;
        layoutParams.height = screenHeight;
        getWindow().setAttributes(layoutParams);

        Intent intent = getIntent();
        this.openChannels = intent.getIntegerArrayListExtra("openChannels");
        this.openType = intent.getStringExtra("type");
        this.source = intent.getStringExtra("source");
        this.sourceModule = intent.getStringExtra("sourceModule");
        Log.d("DeviceListActivity_pad",
                "mOpendList:" + this.openChannels + "--mType:" + this.openType + "--mSource:" + this.source + "--mSourceModule:" + this.sourceModule);

        this.leftTitleMode = "add_device_title_left_mode_close";
    }

    /**
     * Central click handler. The three playback buttons open their dialogs and return; each dialog
     * gets its arguments again on every show and replies through onMessageEvent. The remaining ids
     * switch tabs, open AddDeviceActivity_pad, send the multi-channel preview result, run the OK
     * action for the source, or close the screen.
     */
    public void onClick(View view) {
        int i = view.getId();
        if (i == com.mm.android.direct.indonesiaacepadLite.R.id.device_list_playback_date) {
            if (this.playbackDateDialog == null) {
                this.playbackDateDialog = new PlaybackDateDialogFragment();
            }
            Bundle bundle = new Bundle();
            bundle.putSerializable("start_time", this.startTime);
            bundle.putSerializable("end_time", this.endTime);
            bundle.putString("source", this.source);
            this.playbackDateDialog.setArguments(bundle);
            this.playbackDateDialog.show(getSupportFragmentManager(), "");
            return;
        }
        if (i == com.mm.android.direct.indonesiaacepadLite.R.id.device_list_playback_device_type) {
            if (this.deviceTypeDialog == null) {
                this.deviceTypeDialog = new DeviceTypeDialogFragment();
            }
            Bundle bundle = new Bundle();
            bundle.putString("sourceModule", this.sourceModule);
            bundle.putString("source", this.source);
            this.deviceTypeDialog.setArguments(bundle);
            this.deviceTypeDialog.show(getSupportFragmentManager(), "");
            return;
        }

        if (i == com.mm.android.direct.indonesiaacepadLite.R.id.device_list_playback_record_type) {
            if (this.recordTypeDialog == null) {
                this.recordTypeDialog = new RecordTypeDialogFragment();
            }
            Bundle bundle = new Bundle();
            // The dialog opens on the current code, which starts at -1.
            bundle.putInt("playbackType", this.playbackType);
            this.recordTypeDialog.setArguments(bundle);
            this.recordTypeDialog.show(getSupportFragmentManager(), "");
            return;
        }

        Intent intent;
        int j = view.getId();
        if (j == com.mm.android.direct.indonesiaacepadLite.R.id.device_list_local_title) {
            setCurrentTab(DeviceTab.LocalDevice);
        }else if (i == com.mm.android.direct.indonesiaacepadLite.R.id.device_list_cloud_title) {
            setCurrentTab(DeviceTab.CloudDevice);
        } else if (i == com.mm.android.direct.indonesiaacepadLite.R.id.device_list_favorite_title) {
            setCurrentTab(DeviceTab.Favorite);
        } else if (i == com.mm.android.direct.indonesiaacepadLite.R.id.device_list_add_device) {
            intent = new Intent(this, AddDeviceActivity_pad.class);
            intent.putExtra("module", "cctv");
            startActivity(intent);
        } else if (i == com.mm.android.direct.indonesiaacepadLite.R.id.device_list_start_preview) {
            // A second tap while the first is still finishing is ignored.
            if (this.previewClicked) {
                return;
            }
            this.previewClicked = true;
            ArrayList<Integer> selectedIds = getSelectedChannelIds();
            if (selectedIds.size() == 0) {
                this.previewClicked = true;
                return;
            }
            intent = new Intent();
            // Result code 1 with the "gIds" list. releaseResources runs after the ids were copied
            // into their own list, so clearing allList does not empty it.
            intent.putIntegerArrayListExtra("gIds", selectedIds);
            setResult(1, intent);
            releaseResources();
            finish();
        } else if (i == com.mm.android.direct.indonesiaacepadLite.R.id.device_list_ok) {
            // The playback OK action validates the time window first, then allows at most 4
            // channels. Example: 5 selected shows playback_channel_maxnum and the screen stays
            // open. The result carries the ids, record type, both dates and the module.
            if ((this.source != null) && ("playback".equals(this.source))) {
                if (!isTimeRangeValid(this.source, this.startTime, this.endTime)) {
                    return;
                }
                ArrayList<Integer> selectedIds = getSelectedChannelIds();
                if (selectedIds.size() > 4) {
                    showToast(com.mm.android.direct.indonesiaacepadLite.R.string.playback_channel_maxnum);
                    return;
                }
                intent = new Intent();
                intent.putIntegerArrayListExtra("gIds", selectedIds);
                intent.putExtra("playbackType", this.playbackType);
                intent.putExtra("startTime", this.startTime);
                intent.putExtra("endTime", this.endTime);
                intent.putExtra("sourceModule", this.sourceModule);
                setResult(1, intent);
                releaseResources();
                finish();
            } else if ((this.source != null) && ("live".equals(this.source))) {
                // For live and door the OK button opens the add-device screen with module "cctv"
                // or "door"; no result is set and the screen stays open.
                intent = new Intent(this, AddDeviceActivity_pad.class);
                intent.putExtra("module", "cctv");
                startActivity(intent);

            } else if ((this.source != null) && ("door".equals(this.source))) {
                intent = new Intent(this, AddDeviceActivity_pad.class);
                intent.putExtra("module", "door");
                startActivity(intent);
            }

        } else if (i == com.mm.android.direct.indonesiaacepadLite.R.id.title_left_image)
            finish();
    }

    /**
     * Back while searching leaves search mode and rebuilds the tab lists instead of closing, and
     * returning true consumes the key. Outside search mode, Back gets the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (this.searchMode)) {
            this.searchEdit.setText("");
            this.searchEdit.clearFocus();
            hideSoftKeyboard();
            initData();
            this.adapter.notifyDataSetChanged();
            updateStartButtons();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Receives dialog results and close requests over the event bus. A time choice replaces both
     * dates and relabels the date button. A device type choice changes sourceModule, updates the
     * panel and rebuilds the lists. A record type choice stores the code and relabels. Each clears
     * its button's selected look, and a null bundle is ignored.
     */
    @Override
    public void onMessageEvent(BaseEvent event) {
        super.onMessageEvent(event);
        if ((event instanceof BundleEvent)) {
            String action = event.getAction();
            if ("close_start_end_time_select".equals(action)) {
                Log.d("DeviceListActivity_pad", "onMessageEvent CLOSE_START_END_TIME_SELECT is enter");
                Bundle bundle = ((BundleEvent) event).getBundle();
                if (bundle != null) {
                    this.startTime = ((Date) bundle.getSerializable("start_time"));
                    this.endTime = ((Date) bundle.getSerializable("end_time"));
                    this.playbackDateBtn.setText(getResources().getString(com.mm.android.direct.indonesiaacepadLite.R.string.playback_time,
                            new Object[]{DateUtils.formatDate(this.startTime, "MM-dd HH:mm"),
                                    DateUtils.formatDate(this.endTime, "MM-dd HH:mm")}));
                    this.playbackDateBtn.setSelected(false);
                }
            } else if ("close_device_type_select".equals(action)) {
                Bundle bundle = ((BundleEvent) event).getBundle();
                if (bundle != null) {
                    this.sourceModule = bundle.getString("sourceModule");
                    updateDeviceTypeUi(this.sourceModule);
                    this.playbackDeviceTypeBtn.setSelected(false);
                    // The module decides which devices initData loads, so the lists are rebuilt
                    // and redrawn right away.
                    initData();
                    this.adapter.notifyDataSetChanged();
                }
            } else if ("close_record_type_select".equals(action)) {
                Bundle bundle = ((BundleEvent) event).getBundle();
                if (bundle != null) {
                    this.playbackType = bundle.getInt("playbackType");
                    setRecordTypeText(this.playbackType);
                    this.recordTypeBtn.setSelected(false);
                }
            } else if ("close_device_list_activity".equals(action)) {
                finish();
            }
        }
        else if (((event instanceof ActionEvent)) && (((ActionEvent) event).getBundle() != null)) {
            Bundle bundle = ((ActionEvent) event).getBundle();
            // Any of the three detail-popup flags in an ActionEvent closes this screen without
            // setting a result.
            if (("device_manager_cctvmainactivity_cctv_detail_popup_fragment_flag".equals(bundle.getString("device_manager_3page_flag_key"))) || ("device_manager_cctvmainactivity_door_detail_popup_fragment_flag".equals(bundle.getString("device_manager_3page_flag_key"))) || ("device_manager_cctvmainactivity_alarm_detail_popup_fragment_flag".equals(bundle.getString("device_manager_3page_flag_key")))) {
                finish();
            }
        }
    }

    /**
     * Redraws when coming back, for example from the add-device screen. The lists are not rebuilt
     * here.
     */
    protected void onResume() {
        super.onResume();
        this.adapter.notifyDataSetChanged();
    }

    /**
     * Handles taps on whole rows. Header rows (id -4) do nothing, parent rows expand or collapse,
     * and channel rows either toggle selection in multi-open or return that single channel to the
     * caller according to source.
     */
    private class DeviceItemClickListener implements AdapterView.OnItemClickListener {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Drops rapid repeat taps so a single pick cannot set a result twice.
            if (CommonUtility.isFastClick()) {
                return;
            }
            selectedNode = showList.get(position);
            if (selectedNode.getId() == -4) {
                return;
            }

            // 当前已展开的节点
            DeviceNode parentNode = null;
            // Found before this tap changes anything, so it is the parent that was open
            // beforehand. The code below keeps at most one parent expanded.
            for (DeviceNode node : parentList) {
                if (node.isExpanded()) {
                    parentNode = node;
                    break;
                }
            }

            if (selectedNode.isParent()) {
                if (selectedNode.isExpanded()) {
                    // 收起：移除其下层级更深的节点
                    selectedNode.setExpanded(false);
                    ArrayList<DeviceNode> collapsedNodes = new ArrayList<>();
                    // Rows after the parent with a deeper level are its visible children. Example:
                    // a level-1 parent at position 3 with level-2 rows at 4 and 5 and a level-1
                    // row at 6 removes rows 4 and 5.
                    for (int i = position + 1; i < showList.size()
                            && selectedNode.getLevel() < showList.get(i).getLevel(); i++) {
                        collapsedNodes.add(showList.get(i));
                    }
                    showList.removeAll(collapsedNodes);
                    adapter.notifyDataSetChanged();
                } else {
                    // 展开：插入子节点
                    selectedNode.setExpanded(true);
                    int childLevel = selectedNode.getLevel() + 1;
                    // Walks allList backwards and inserts each match at position + 1, so the
                    // children end up below the parent in allList order. The loop stops before
                    // index 0, which in every list built here is a header or a parent node. Linked
                    // channels match too and show under their device.
                    for (int i = allList.size() - 1; i > 0; i--) {
                        int groupType = selectedNode.getGroupType();
                        if (selectedNode.getId() == allList.get(i).getParentId()
                                && allList.get(i).getGroupType() == groupType) {
                            allList.get(i).setLevel(childLevel);
                            allList.get(i).setExpanded(false);
                            showList.add(position + 1, allList.get(i));
                        }
                    }
                }
                // 收起之前展开的其他节点
                if (parentNode != null && parentNode.isExpanded() && !parentNode.isChannel()
                        && !selectedNode.isChannel() && parentNode != selectedNode) {
                    parentNode.setExpanded(false);
                    int indexOf = showList.indexOf(parentNode);
                    ArrayList<DeviceNode> collapsedNodes = new ArrayList<>();
                    for (int i = indexOf + 1; i < showList.size()
                            && parentNode.getLevel() < showList.get(i).getLevel(); i++) {
                        collapsedNodes.add(showList.get(i));
                    }
                    showList.removeAll(collapsedNodes);
                }
                // Scrolls the list so the tapped parent is at the top, with its new children below
                // it.
                for (DeviceNode node : showList) {
                    if (selectedNode == node) {
                        deviceListView.setSelection(showList.indexOf(node));
                        break;
                    }
                }
                adapter.notifyDataSetInvalidated();
                return;
            }
            // In multi-open a channel tap toggles its checkbox and returns nothing yet; the start
            // buttons send the result.
            if (openType != null && openType.equals("multiopen")) {
                toggleNodeSelection(selectedNode);
                return;
            }

            // For a single pick, an already-open channel shows a dialog instead of returning, with
            // the emap message when openType is emap. Cloud ids in openChannels carry the offset
            // just as node ids do, so they compare directly.
            for (Integer channelId : openChannels) {
                if (channelId == selectedNode.getId()) {
                    int messageResId = (openType != null && openType.equals("emap"))
                            ? com.mm.android.direct.indonesiaacepadLite.R.string.emap_chn_already_bind
                            : com.mm.android.direct.indonesiaacepadLite.R.string.preview_chn_already_open;

                    new CommonAlertDialog.Builder(DeviceListActivity_pad.this)
                            .setMessage(messageResId)
                            .setCancelable(false)
                            .setPositiveButton(com.mm.android.direct.indonesiaacepadLite.R
                                            .string.common_confirm,
                                    null)
                            .show();
                    return;
                }
            }

            // For a linked channel, the tap returns nothing when any channel that ChannelManager
            // lists for the node's id is already open.
            if (selectedNode.linkId != -1) {
                int deviceId = selectedNode.getId();
                Iterator iterator = ChannelManager.getInstance().getChannels(deviceId).iterator();
                while (iterator.hasNext()) {
                    ChannelInfo channelInfo = (ChannelInfo) iterator.next();
                    if (openChannels.contains(channelInfo.getId()))
                        return;
                }
            }
            // Live and emap return RESULT_OK with the channel id, number, name and owning device
            // name, then release the lists and close.
            if (("live".equals(source)) || ("emap".equals(source))) {
                hideSoftKeyboard();
                Intent intent = new Intent();
                intent.putExtra("channelId", selectedNode.getId());
                intent.putExtra("channelNum", selectedNode.getNum());
                intent.putExtra("channelName", selectedNode.getName());
                intent.putExtra("deviceName", selectedNode.getParentName());
                setResult(RESULT_OK, intent);
                releaseResources();
                finish();
                return;
            }
            // Playback and picture return the channel id with the picture flag, record type and
            // time window. The window is not checked here, unlike the multi-channel OK path.
            if (("playback".equals(source)) || ("playpitcure".equals(source))) {
                boolean isPicture = "playpitcure".equals(source);
                Intent intent = new Intent();
                intent.putExtra("picture", isPicture);
                intent.putExtra("channelId", selectedNode.getId());
                intent.putExtra("playbackType", playbackType);
                intent.putExtra("startTime", startTime);
                intent.putExtra("endTime", endTime);
                setResult(RESULT_OK, intent);
                releaseResources();
                finish();
                return;
            }
            // Door returns the same extras as live.
            if ("door".equals(source)) {
                hideSoftKeyboard();
                Intent intent = new Intent();
                intent.putExtra("channelId", selectedNode.getId());
                intent.putExtra("channelNum", selectedNode.getNum());
                intent.putExtra("channelName", selectedNode.getName());
                intent.putExtra("deviceName", selectedNode.getParentName());
                setResult(RESULT_OK, intent);
                releaseResources();
                finish();
            }
        }
    }

    /**
     * Caches a row's child views so recycled rows skip the findViewById lookups.
     */
    class DeviceItemHolder {
        ImageView marginImg;
        ImageView iconImg;
        TextView descText;
        TextView descExText;
        ImageView arrowImg;
        View lineView;
        View rootView;

        DeviceItemHolder() {
        }
    }

    /**
     * Draws showList rows by position. getItem and getItemId are unused, since the click listener
     * reads showList itself. Rows are recycled through DeviceItemHolder, so each branch of getView
     * must reset whatever another row type may have changed.
     */
    private class DeviceListAdapter extends BaseAdapter {
        private int arrowDownRes;
        private int arrowRightRes;
        private int channelIconRes;
        private int checkedRes;
        private int halfCheckedRes;
        private LayoutInflater inflater;
        private int uncheckedRes;

        /**
         * Drawables for the expand indicator (right or down), the channel icon and the three
         * checkbox states.
         */
        public DeviceListAdapter(Context context) {
            arrowRightRes = com.mm.android.direct.indonesiaacepadLite.R.drawable.hd_common_body_next_n;
            arrowDownRes = com.mm.android.direct.indonesiaacepadLite.R.drawable.hd_common_body_down_n;
            channelIconRes = com.mm.android.direct.indonesiaacepadLite.R.drawable.hd_common_list_channel_n;
            checkedRes = com.mm.android.direct.indonesiaacepadLite.R.drawable.common_body_check_h;
            halfCheckedRes = com.mm.android.direct.indonesiaacepadLite.R.drawable.cameralist_body_checkhalf_n;
            uncheckedRes = com.mm.android.direct.indonesiaacepadLite.R.drawable.common_body_check_n;
            this.inflater = LayoutInflater.from(context);
        }

        /**
         * Reports 0 after releaseResources has set showList to null, so a late redraw finds no
         * rows.
         */
        public int getCount() {
            return DeviceListActivity_pad.this.showList == null ? 0 : DeviceListActivity_pad.this.showList
                    .size();
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0L;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            DeviceItemHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(com.mm.android.direct.indonesiaacepadLite.R.layout.device_item_pad, null);
                holder = new DeviceItemHolder();
                holder.marginImg = (ImageView) convertView.findViewById(com.mm.android.direct.indonesiaacepadLite.R.id.device_magin);
                holder.iconImg = (ImageView) convertView.findViewById(com.mm.android.direct.indonesiaacepadLite.R.id.device_icon);
                holder.descText = (TextView) convertView.findViewById(com.mm.android.direct.indonesiaacepadLite.R.id.device_item_desc);
                holder.arrowImg = (ImageView) convertView.findViewById(com.mm.android.direct.indonesiaacepadLite.R.id.device_arrow);
                holder.descExText = (TextView) convertView.findViewById(com.mm.android.direct.indonesiaacepadLite.R.id.device_item_desc_ex);
                holder.lineView = convertView.findViewById(com.mm.android.direct.indonesiaacepadLite.R.id.line);
                holder.rootView = convertView.findViewById(com.mm.android.direct.indonesiaacepadLite.R.id.root);
                convertView.setTag(holder);
            }else {

                holder = (DeviceItemHolder) convertView.getTag();
            }
            final DeviceNode currentNode = (DeviceNode) DeviceListActivity_pad.this.showList
                    .get(position);

            holder.lineView.setVisibility(View.VISIBLE);
            holder.descText.setText(currentNode.getName());

            // A new listener bound to this row's node is attached to the arrow each time the row
            // is drawn, so a recycled view toggles the node it currently shows.
            DeviceListActivity_pad.this.rowClickListener =
                    new DeviceListActivity_pad.DeviceRowClickListener(currentNode);

            holder.arrowImg.setOnClickListener(DeviceListActivity_pad.this.rowClickListener);

            holder.marginImg.setVisibility(View.GONE);
            holder.iconImg.setVisibility(View.VISIBLE);

            Log.d("DeviceListActivity_pad",
                    "getPaddingTop:" + holder.iconImg.getPaddingTop() + "--getPaddingBottom:" +
                            holder.iconImg.getPaddingBottom());
            holder.iconImg.setPadding(0, holder.iconImg.getPaddingTop(), 0, holder.iconImg
                    .getPaddingBottom());

            holder.arrowImg.setVisibility(View.VISIBLE);
            holder.descExText.setVisibility(View.GONE);
            DeviceListActivity_pad.this.getResources().getDimensionPixelOffset(com.mm.android.direct.indonesiaacepadLite.R
                    .dimen.device_item_top_padding);
            int paddingLeft = DeviceListActivity_pad.this.getResources().getDimensionPixelOffset(com.mm.android.direct.indonesiaacepadLite.R
                    .dimen.device_item_left_padding);
            // Header rows get smaller text, no icons, no arrow and no divider, with 15dp side
            // margins on the row.
            if (currentNode.getId() == -4) {
                Log.d("DeviceListActivity_pad", "00000 position:" + position + currentNode.getName());
                holder.iconImg.setVisibility(View.GONE);
                holder.marginImg.setVisibility(View.GONE);
                holder.descText.setText(currentNode.getName());
                holder.descText.setTextSize(14.0F);
                holder.descText.setPadding(paddingLeft / 2, 0, 0, 0);
                holder.arrowImg.setVisibility(View.GONE);
                convertView.setPadding(0, 0, 0, 0);
                holder.lineView.setVisibility(View.GONE);

                DeviceListActivity_pad.this.setMargins(holder.rootView,
                        CommonUtility.dipToPx(DeviceListActivity_pad.this.getApplicationContext(),
                                15.0F), 0,
                        CommonUtility.dipToPx(DeviceListActivity_pad.this.getApplicationContext(),
                                15.0F), 0);
                DeviceListActivity_pad.this.setMargins(holder.descText, 0, 0, 0, 0);
            }else {
                // Clears the margins a header may have left on this recycled view.
                DeviceListActivity_pad.this.setMargins(holder.rootView, 0, 0, 0, 0);
                Log.d("DeviceListActivity_pad", "00011 position:" + position + currentNode.getName());
                holder.descText.setPadding(0, 0, 0, 0);
                holder.descText.setTextSize(18.0F);
                holder.rootView.setBackgroundResource(com.mm.android.direct.indonesiaacepadLite.R.drawable.cameralist_list_bg_selector);
                // Parent rows show the expand indicator. Rows with parent id -5, which initData
                // and loadDevices give to cloud devices, also show the account icon.
                if (!currentNode.isChannel()) {
                    Log.d("DeviceListActivity_pad", "11111 position:" + position + currentNode.getName());
                    // The arrow acts as a checkbox only in multi-open mode, where
                    // DeviceRowClickListener toggles the node.
                    if ((DeviceListActivity_pad.this.openType != null) && (DeviceListActivity_pad.this.openType.equals("multiopen")))
                        holder.arrowImg.setVisibility(View.VISIBLE);
                    else {
                        holder.arrowImg.setVisibility(View.GONE);
                    }
                    holder.marginImg.setVisibility(View.VISIBLE);
                    if (currentNode.isExpanded())
                        holder.marginImg.setBackgroundResource(this.arrowDownRes);
                    else {
                        holder.marginImg.setBackgroundResource(this.arrowRightRes);
                    }
                    if (currentNode.getParentId() == -5) {
                        holder.iconImg.setVisibility(View.VISIBLE);
                        holder.iconImg.setBackgroundResource(com.mm.android.direct.indonesiaacepadLite.R.drawable.common_body_list_account_n);

                        DeviceListActivity_pad.this.setMargins(holder.iconImg,
                                CommonUtility.dipToPx(DeviceListActivity_pad.this.getApplicationContext(),
                                        12.0F), 0,
                                CommonUtility.dipToPx(DeviceListActivity_pad.this.getApplicationContext(),
                                        10.0F), 0);
                    } else {
                        holder.iconImg.setVisibility(View.GONE);
                    }
                    DeviceListActivity_pad.this.setMargins(holder.lineView,
                            CommonUtility.dipToPx(DeviceListActivity_pad.this.getApplicationContext(),
                                    15.0F), 0,
                            CommonUtility.dipToPx(DeviceListActivity_pad.this.getApplicationContext(),
                                    15.0F), 0);

                    DeviceListActivity_pad.this.setMargins(holder.descText, 0, 0, 0, 0);
                    DeviceListActivity_pad.this.setMargins(holder.marginImg, 0, 0, 0, 0);
                    DeviceListActivity_pad.this.setMargins(holder.arrowImg, 0, 0, 0, 0);
                }else {
                    Log.d("DeviceListActivity_pad", "22222 position:" + position + currentNode.getName());
                    if ((DeviceListActivity_pad.this.openType != null) && (DeviceListActivity_pad.this.openType.equals("multiopen")))
                        holder.arrowImg.setVisibility(View.VISIBLE);
                    else {
                        holder.arrowImg.setVisibility(View.GONE);
                    }
                    holder.marginImg.setVisibility(View.GONE);
                    holder.iconImg.setBackgroundResource(this.channelIconRes);

                    DeviceListActivity_pad.this.setMargins(holder.lineView,
                            CommonUtility.dipToPx(DeviceListActivity_pad.this.getApplicationContext(),
                                    62.0F), 0,
                            CommonUtility.dipToPx(DeviceListActivity_pad.this.getApplicationContext(),
                                    15.0F), 0);
                    DeviceListActivity_pad.this.setMargins(holder.iconImg,
                            CommonUtility.dipToPx(DeviceListActivity_pad.this.getApplicationContext(),
                                    62.0F), 0,
                            CommonUtility.dipToPx(DeviceListActivity_pad.this.getApplicationContext(),
                                    10.0F), 0);

                    // Favorite-group channels show their owning device's name underneath, because
                    // the group row above them does not name the device.
                    if (currentNode.getGroupType() == 1) {
                        ChannelEntity channelEntity;
                        // Ids at or above 1000000 are cloud channels. Subtracting the offset gives
                        // the database id, and the device is then found by serial number. This
                        // runs a database lookup on every draw.
                        if (currentNode.getId() >= 1000000) {
                            channelEntity = ChannelDao.getInstance(DeviceListActivity_pad.this,
                                    AppSession.getAccountService().getUsername(3)).getChannelEntityById(
                                    currentNode.getId() - 1000000);
                            if (channelEntity != null) {
                                DeviceEntity deviceEntity = DeviceDao.getInstance(
                                        DeviceListActivity_pad.this,
                                        AppSession.getAccountService().getUsername(3))
                                        .getDeviceBySN(channelEntity.getDeviceSN());
                                if (deviceEntity != null) {
                                    holder.descExText.setVisibility(View.VISIBLE);
                                    holder.descExText.setText(deviceEntity.getDeviceName());
                                }
                            }
                            Log.d("DeviceListActivity_pad", "33333 position:" + position + currentNode.getName());
                            holder.iconImg.setVisibility(View.VISIBLE);
                            holder.iconImg.setBackgroundResource(com.mm.android.direct.indonesiaacepadLite.R.drawable.common_body_list_account_n);
                        }else {
                            // For local channels the device is found through DeviceManager from
                            // the channel id, and both text lines are indented to 62dp.
                            DeviceInfo deviceInfo = DeviceManager.getInstance().getDeviceByChannelId(currentNode.getId());
                            if (deviceInfo != null) {
                                holder.descExText.setVisibility(View.VISIBLE);
                                holder.descExText.setText(deviceInfo.getDeviceName());
                                DeviceListActivity_pad.this.setMargins(holder.descExText,
                                        CommonUtility.dipToPx(DeviceListActivity_pad.this.getApplicationContext(),
                                                62.0F), 0,
                                        CommonUtility.dipToPx(DeviceListActivity_pad.this.getApplicationContext(),
                                                10.0F), 0);
                                DeviceListActivity_pad.this.setMargins(holder.descText,
                                        CommonUtility.dipToPx(DeviceListActivity_pad.this.getApplicationContext(),
                                                62.0F), 0,
                                        CommonUtility.dipToPx(DeviceListActivity_pad.this.getApplicationContext(),
                                                10.0F), 0);
                            }
                            holder.iconImg.setVisibility(View.GONE);
                        }

                    }

                }

                // The arrow background shows the node's tri-state. Any unexpected value falls back
                // to the unchecked image.
                switch (currentNode.getSelectState()) {
                    case ALL_SELECTED:
                        holder.arrowImg.setBackgroundResource(this.checkedRes);
                        break;
                    case HALF_SELECTED:
                        holder.arrowImg.setBackgroundResource(this.halfCheckedRes);
                        break;
                    case NO_SELECTED:
                        holder.arrowImg.setBackgroundResource(this.uncheckedRes);
                        break;
                    default:
                        holder.arrowImg.setBackgroundResource(this.uncheckedRes);
                        break;
                }
            }
            return convertView;
        }

    }

    /**
     * Binds a checkbox tap to one node so it calls toggleNodeSelection for that node, whatever row
     * the view is later reused for.
     */
    class DeviceRowClickListener implements View.OnClickListener {
        private DeviceNode node;

        public DeviceRowClickListener(DeviceNode node) {
            this.node = node;
        }

        public void onClick(View v) {
            DeviceListActivity_pad.this.toggleNodeSelection(node);
        }
    }

    /**
     * The three list tabs. setCurrentTab and initData map LocalDevice, CloudDevice and Favorite to
     * tab types 3, 2 and 1.
     */
    private enum DeviceTab {
        LocalDevice, CloudDevice, Favorite
    }
}
