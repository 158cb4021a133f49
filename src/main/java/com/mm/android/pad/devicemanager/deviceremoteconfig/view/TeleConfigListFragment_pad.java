/*
 * Shows one device's remote configuration entries as a two-level expandable list and routes each
 * entry to a channel picker, a config request or a detail page. On first view creation the items
 * are parsed from a raw XML resource, then a GetConfigTask asks the device for its alarm and
 * channel counts, and onGetConfig drops entries the device cannot use. A tap on an entry either
 * posts a BundleEvent that opens a channel chooser or sends a request at once. The chooser's
 * answer returns through onMessageEvent, which stores the picked channel in chooseChannel,
 * channelIndex or alarmBoxChannel before calling a config manager. The matching onGet callback
 * then reads that field, resets it to 0 and opens the detail page through a BundleEvent or an
 * Activity, so each stored channel must be set before its request starts.
 */
package com.mm.android.pad.devicemanager.deviceremoteconfig.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.support.annotation.Nullable;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.company.NetSDK.CFG_ALARMIN_INFO;
import com.company.NetSDK.CFG_ENCODE_INFO;
import com.company.NetSDK.CFG_EXALARMINPUT_INFO;
import com.company.NetSDK.CFG_FLASH_LIGHT;
import com.company.NetSDK.CFG_LOCAL_EXT_ALARME_INFO;
import com.company.NetSDK.CFG_MOTION_INFO;
import com.company.NetSDK.CFG_NETALARMIN_INFO;
import com.company.NetSDK.CFG_NET_MONITOR_ABORT_INFO;
import com.company.NetSDK.CFG_RECORD_INFO;
import com.company.NetSDK.CFG_SHELTER_INFO;
import com.company.NetSDK.NET_CFG_COAXIAL_LIGHT_INFO;
import com.company.NetSDK.NET_OUT_GET_COAXIAL_CONTROL_IO_CAPS;
import com.company.NetSDK.NET_OUT_GET_PIR_ALARM_PARAM;
import com.mm.Component.Login.LoginHandle;
import com.mm.data.ChannelManager;
import com.mm.data.DeviceInfo;
import com.mm.data.DeviceManager;
import com.mm.android.direct.cctv.remoteconfig.GetConfigTask;
import com.mm.android.direct.cctv.remoteconfig.alarmboxin.AlarmboxInActivity;
import com.mm.android.direct.cctv.remoteconfig.blinddetect.BlindDetectConfigManager;
import com.mm.android.direct.cctv.remoteconfig.motiondetect.MotionDetectConfigManager;
import com.mm.android.direct.cctv.remoteconfig.encode.ChannelConfigActivity;
import com.mm.android.direct.cctv.remoteconfig.encode.EncodeConfigManager;
import com.mm.android.direct.cctv.remoteconfig.recordplan.RecordPlanConfigManager;
import com.mm.android.pad.devicelist.BundleEvent;
import com.mm.android.direct.commonmodule.utility.CommonUtility;
import com.mm.android.direct.commonmodule.utility.ErrorMessages;
import com.mm.android.direct.gdmssphone.TreeNode;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.mobilecommon.dialog.CommonAlertDialog;
import com.mm.android.mobilecommon.eventbus.event.BaseEvent;
import com.mm.android.mobilecommon.mvp.BaseMvpFragment;
import com.mm.buss.commonmodule.config.ConfigService;
import com.mm.buss.config.alarmbox.AlarmBoxConfigManager;
import com.mm.buss.config.alarmin.AlarmInConfigManager;
import com.mm.buss.config.alarmnet.AlarmNetConfigManager;
import com.mm.buss.config.blinddetect.BlindDetectService;
import com.mm.buss.config.exalarm.ExAlarmConfigManager;
import com.mm.buss.config.light.LightConfigManager;
import com.mm.buss.config.monitorabort.MonitorAbortConfigManager;
import com.mm.buss.config.motiondetect.MotionDetectService;
import com.mm.buss.config.recordinfo.RecordInfoService;
import com.mm.encode.EncodeCapability;
import com.mm.encode.EncodeFormat;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class TeleConfigListFragment_pad extends BaseMvpFragment implements AdapterView.OnItemClickListener, GetConfigTask.GetConfigCallback, EncodeConfigManager.EncodeConfigCallback, AlarmBoxConfigManager.AlarmBoxConfigCallback, MonitorAbortConfigManager.MonitorAbortConfigCallback, ExAlarmConfigManager.ExAlarmConfigCallback, AlarmInConfigManager.AlarmInConfigCallback, AlarmNetConfigManager.AlarmNetConfigCallback, LightConfigManager.LightConfigCallback, BlindDetectService.BlindDetectCallback, MotionDetectService.MotionDetectCallback, RecordInfoService.RecordInfoCallback, ConfigService.FlashLightCallback {
    /**
     * Read from the "id" argument in onCreate, defaulting to -1 when the key is absent; used to
     * look up the DeviceInfo and copied into every bundle sent to a detail page.
     */
    private int deviceId;
    /**
     * Kept across view recreation so onCreateView can hand back the same view, and so initView and
     * initData run only on the first inflation.
     */
    private View rootView;
    private DeviceInfo deviceInfo;
    /**
     * Rows the adapter shows, in display order; parseConfigItems fills it with root items, and
     * onItemClick inserts or removes children on expand and collapse.
     */
    private List<TreeNode> visibleItems = new ArrayList();
    /**
     * Every parsed item, roots and children alike; expanding a group copies its children from
     * here, so an item removed here no longer appears on a later expand.
     */
    private List<TreeNode> allItems = new ArrayList();
    private ConfigListAdapter adapter = null;
    /**
     * Picked channel for the motion, blind, extra-alarm, monitor-abort, encode and record-plan
     * flows; set in onMessageEvent before the request, read and reset to 0 by the matching
     * callback.
     */
    private int chooseChannel;
    /**
     * Last tapped row, taken from visibleItems by position in onItemClick.
     */
    private TreeNode clickedItem;
    /**
     * Labels for the alarm-in chooser, built by buildAlarmInNames once onGetConfig reports at
     * least one alarm input.
     */
    private String alarmInNames[];
    /**
     * Labels for the alarm-box chooser, built by buildAlarmBoxInNames when onGetConfig gets a
     * non-empty alarm-box input list.
     */
    private String alarmBoxInNames[];
    /**
     * Channel names filled by openMotionChannelChooser; onGetCoaxialControlCaps also indexes it
     * with channelIndex to name the channel in its message.
     */
    private String channelNames[];
    /**
     * Picked channel for the alarm-in, net-alarm and light flows; the light callbacks
     * onControlResult and onGetCoaxialControlCaps reuse it, while the alarm callbacks reset it to
     * 0 after use.
     */
    private int channelIndex;
    /**
     * Picked alarm-box channel for entry 61, sent to AlarmboxInActivity and reset to 0 once that
     * activity is started.
     */
    private int alarmBoxChannel;
    /**
     * Set in onGetConfig from whether the alarm-in count is above zero; false removes the alarm-in
     * group from the list.
     */
    private boolean hasAlarmIn = true;
    /**
     * Set in onGetConfig from the channelAlive flag; false drops the blind item, and the value is
     * passed on to several detail pages as "flashLightInfo".
     */
    private boolean flashLightEnabled = true;
    private boolean hasAlarmInItems = false;
    /**
     * True when the alarm-box input list from onGetConfig is non-empty; false removes the
     * alarm-net item.
     */
    private boolean hasMotionChannels = false;
    /**
     * Handles to the items with ids 21, 22, 2 and 6, found after each parse so onGetConfig can
     * remove them; they stay null when the XML has no such id.
     */
    private TreeNode motionItem = null;
    private TreeNode blindItem = null;
    private TreeNode alarmInItem = null;
    private TreeNode alarmNetItem = null;
    /**
     * Alarm-box input and output counts from onGetConfig, passed unchanged to AlarmboxInActivity.
     */
    private int alarmInCount = 0;
    private int alarmOutCount = 0;
    /**
     * Copies of the alarm-box input and output lists from onGetConfig; the input list also limits
     * which entries the alarm-box chooser shows.
     */
    private ArrayList<Integer> alarmBoxInList = new ArrayList();
    private ArrayList<Integer> alarmBoxOutList = new ArrayList();

    public TeleConfigListFragment_pad() {
    }

    /**
     * Switches to the UI thread with runOnUiThread so the config callbacks can call it. It does
     * nothing at all if the fragment is not visible; otherwise it closes the progress dialog
     * first, then shows the message. When needFinish is true, pressing confirm pops this fragment.
     */
    private void showErrorDialog(final String errMsg, final boolean needFinish) {
        this.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(TeleConfigListFragment_pad.this.isVisible()) {
                    try {
                        TeleConfigListFragment_pad.this.dismissProgressDialog();
                        (new CommonAlertDialog.Builder(TeleConfigListFragment_pad.this.getActivity())).setMessage(errMsg).setCancelable(false).setPositiveButton(R.string.common_confirm, new CommonAlertDialog.DialogClickListener() {
                            @Override
                            public void onClick(CommonAlertDialog dialog, int which) {
                                if(needFinish) {
                                    TeleConfigListFragment_pad.this.goBack();
                                }
                            }
                        }).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        });
    }

    /**
     * Shows the connecting dialog, re-reads the device, rebuilds both item lists from the XML and
     * starts the count query. When no device matches deviceId, the lists keep their contents and
     * no request is sent.
     */
    private void requestDeviceConfig() {
        this.showProgressDialog(R.string.common_msg_connecting, false);
        this.deviceInfo = DeviceManager.getInstance().getDeviceById(this.deviceId);
        if(this.deviceInfo != null) {
            // Both lists are cleared before parsing because parseConfigItems adds root items
            // straight into visibleItems while it runs.
            this.visibleItems.clear();
            this.allItems.clear();
            this.allItems.addAll(this.parseConfigItems());
            // The four handles are reset so nodes from an earlier parse, no longer in the lists,
            // are not the ones onGetConfig later tries to remove.
            this.motionItem = null;
            this.blindItem = null;
            this.alarmInItem = null;
            this.alarmNetItem = null;
            Iterator iterator = this.allItems.iterator();

            // The outer loop makes one pass: the inner loop scans all items for the ids that
            // onGetConfig may remove, then the GetConfigTask starts with this fragment as callback
            // and break leaves; its answer arrives in onGetConfig.
            while(true) {
                while(iterator.hasNext()) {
                    TreeNode node = (TreeNode) iterator.next();
                    if(node.getId() == 21) {
                        this.motionItem = node;
                    }

                    if(node.getId() == 22) {
                        this.blindItem = node;
                    }

                    if(node.getId() == 21) {
                        this.motionItem = node;
                    }

                    if(node.getId() == 2) {
                        this.alarmInItem = node;
                    }

                    if(node.getId() == 6) {
                        this.alarmNetItem = node;
                    }
                }

                (new GetConfigTask(this.deviceInfo, this)).execute(new String[0]);
                break;
            }
        }

    }

    /**
     * Only closes the progress dialog; kept as one named step for goBack and onDestroy.
     */
    private void closeWaitDialog() {
        this.dismissProgressDialog();
    }

    /**
     * Closes the progress dialog before popping this fragment off the fragment manager's back
     * stack.
     */
    private void goBack() {
        this.closeWaitDialog();
        this.getFragmentManager().popBackStack();
    }

    /**
     * Parses the raw resource with android.sax listeners into TreeNodes. A single scratch node is
     * filled field by field as each child element of an item ends; when the item element ends, a
     * new TreeNode copies it, goes into the returned list and, if it is a root, into visibleItems.
     * Fields an item leaves out keep the previous item's values, because the scratch node is never
     * reset.
     */
    private List<TreeNode> parseConfigItems() {
        final ArrayList items = new ArrayList();
        RootElement itemsElem = new RootElement("items");
        Element itemElem = itemsElem.getChild("item");
        // Scratch values before the first item: id 0, root and has-parent true, level 0, empty
        // title and description.
        final TreeNode node = new TreeNode(0, 0, "", true, true, 0, "", 0, false, 0, 0, 0);
        itemElem.setEndElementListener(new EndElementListener() {
            @Override
            public void end() {
                // A copy is needed because the scratch node is overwritten by the next item;
                // adding node itself would leave every entry pointing at the last item's data.
                TreeNode realItem = new TreeNode(node.getId(), node.getNum(), node.getTitle(), node.hasParent(), node.isRoot(), node.getParentId(), node.getDescription(), node.getLevel(), node.isExpanded(), node.getStatus(), node.getChannelId(), node.getDeviceId());
                // Only roots are shown at first, so the screen opens with every group collapsed.
                if(realItem.isRoot()) {
                    TeleConfigListFragment_pad.this.visibleItems.add(realItem);
                }

                items.add(realItem);
            }
        });
        Element id = itemElem.getChild("id");
        id.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                // Integer.parseInt throws on text that is not a number; that exception leaves
                // Xml.parse and is wrapped in the catch below.
                node.setId(Integer.parseInt(body));
            }
        });
        id = itemElem.getChild("num");
        id.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                node.setNum(Integer.parseInt(body));
            }
        });
        id = itemElem.getChild("parent");
        id.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                // A parent of -1 makes a level-0 root without parent; any other value makes a
                // level-1 child. For example, parent "3" gives hasParent true, root false, level 1
                // and parentId 3.
                int p = Integer.parseInt(body);
                // a parent of -1 marks a top-level group
                if(p == -1) {
                    node.setHasParent(false);
                    node.setRoot(true);
                    node.setLevel(0);
                } else {
                    node.setHasParent(true);
                    node.setRoot(false);
                    node.setLevel(1);
                }

                // The raw value is stored for roots too, so a root keeps parentId -1 and never
                // matches a group id when children are looked up.
                node.setParentId(Integer.parseInt(body));
            }
        });
        id = itemElem.getChild("title");
        id.setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                // The element text is a resource name looked up in the app's package; with a null
                // type the name has to carry its type, such as "string/...". An unknown name gives
                // id 0, and getString then throws Resources.NotFoundException.
                int id = TeleConfigListFragment_pad.this.getResources().getIdentifier(body, null, TeleConfigListFragment_pad.this.getActivity().getPackageName());
                node.setTitle(TeleConfigListFragment_pad.this.getActivity().getString(id));
            }
        });

        // try-with-resources closes the stream on success or failure, and any parse error is
        // rethrown unchecked to requestDeviceConfig.
        try (InputStream stream = this.getResources().openRawResource(R.raw.tele_config)) {
            Xml.parse(stream, Xml.Encoding.UTF_8, itemsElem.getContentHandler());
            // Returning from inside the try still closes the stream before the list goes back.
            return items;
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Loads this device's channel names from ChannelManager, keeps them in channelNames and posts
     * a BundleEvent that opens the channel chooser page. actionFlag is the tapped item id; the
     * chooser sends it back as "action_flag_type" so onMessageEvent knows which request to start.
     * The type, usefulChannel and key values are passed as given.
     */
    private void openMotionChannelChooser(int actionFlag) {
        int[] useFulCH = new int[]{0};
        List tmpNames = ChannelManager.getInstance().getChannelNames(this.deviceId);
        this.channelNames = (String[]) tmpNames.toArray(new String[0]);
        Bundle bundle = new Bundle();
        bundle.putInt("type", 100);
        bundle.putIntArray("usefulChannel", useFulCH);
        bundle.putStringArray("channelNames", this.channelNames);
        bundle.putInt("key", 1);
        bundle.putInt("action_flag_type", actionFlag);
        bundle.putString("device_manager_3page_flag_key", "device_manager_teleconfig_channelchoose_fragment_flag");
        (new BundleEvent("device_manager_3page_action", bundle)).post();
    }

    /**
     * Same chooser request, but it labels entries with alarmBoxInNames and passes alarmBoxInList
     * as "showlist"; both come from onGetConfig, so the device's alarm-box answer must have
     * arrived first.
     */
    private void openMotionChannelChooserAlt(int actionFlag) {
        int[] useFulCH = new int[]{0};
        Bundle bundle = new Bundle();
        bundle.putInt("type", 100);
        bundle.putIntArray("usefulChannel", useFulCH);
        bundle.putStringArray("channelNames", this.alarmBoxInNames);
        bundle.putIntegerArrayList("showlist", this.alarmBoxInList);
        bundle.putInt("key", 1);
        bundle.putInt("action_flag_type", actionFlag);
        bundle.putString("device_manager_3page_flag_key", "device_manager_teleconfig_channelchoose_fragment_flag");
        (new BundleEvent("device_manager_3page_action", bundle)).post();
    }

    /**
     * Same chooser request labelled with alarmInNames, which buildAlarmInNames fills once
     * onGetConfig reports alarm inputs.
     */
    private void openAlarmInChannelChooser(int actionFlag) {
        int[] useFulCH = new int[]{0};
        Bundle bundle = new Bundle();
        bundle.putInt("type", 100);
        bundle.putIntArray("usefulChannel", useFulCH);
        bundle.putStringArray("channelNames", this.alarmInNames);
        bundle.putInt("key", 1);
        bundle.putInt("action_flag_type", actionFlag);
        bundle.putString("device_manager_3page_flag_key", "device_manager_teleconfig_channelchoose_fragment_flag");
        (new BundleEvent("device_manager_3page_action", bundle)).post();
    }

    /**
     * Builds one label per alarm input as the prefix string plus a two-digit number from 1. For
     * nAlarmIn 3 that is prefix + " 01", " 02" and " 03"; Locale.US keeps the digits ASCII
     * whatever the device locale is. Zero gives an empty array.
     */
    private void buildAlarmInNames(int nAlarmIn) {
        String alarmInPre = this.getString(R.string.remote_alarm_in);
        this.alarmInNames = new String[nAlarmIn];

        for(int i = 0; i < nAlarmIn; ++i) {
            String nameStr = alarmInPre + String.format(Locale.US, " %02d", new Object[]{Integer.valueOf(i + 1)});
            this.alarmInNames[i] = nameStr;
        }

    }

    /**
     * Same numbering with the alarm-box prefix; labels count from 01 while chooser positions start
     * at 0.
     */
    private void buildAlarmBoxInNames(int nAlarmIn) {
        String alarmInPre = this.getString(R.string.remote_type_alarmbox_alarm_in);
        this.alarmBoxInNames = new String[nAlarmIn];

        for(int i = 0; i < nAlarmIn; ++i) {
            String nameStr = alarmInPre + String.format(Locale.US, " %02d", new Object[]{Integer.valueOf(i + 1)});
            this.alarmBoxInNames[i] = nameStr;
        }

    }

    /**
     * The save callbacks are required by the implemented interfaces and do nothing on this screen.
     */
    @Override
    public void onEncodeConfigSaved(int iErrorCode) {
    }

    @Override
    public void onAlarmBoxConfigSaved(int iErrorCode) {
    }

    @Override
    public void onExAlarmConfigSaved(int iErrorCode) {
    }

    @Override
    public void onMonitorAbortConfigSaved(int iErrorCode) {
    }

    @Override
    public void onAlarmInConfigSaved(int iErrorCode) {
    }

    @Override
    public void onAlarmNetConfigSaved(int iErrorCode) {
    }

    @Override
    public void onLightConfigSaved(int iErrorCode) {
    }

    @Override
    public void onRecordConfigSaved(int iErrorCode) {
    }

    @Override
    public void onFlashLightConfigSaved(int iErrorCode) {
    }

    @Override
    public void onDetectConfigSaved(int iErrorCode) {
    }

    /**
     * On success, saveResult 1 asks LightConfigManager to save and 2 to restore the light config
     * of channelIndex, and other values do neither; the progress dialog is closed on both paths. A
     * failure shows the device error's text and keeps this screen open.
     */
    @Override
    public void onControlResult(int errorID, int saveResult) {
        if(errorID == 0) {
            if(saveResult == 1) {
                LightConfigManager.getInstance().saveConfig(this.deviceInfo, this.channelIndex);
            } else if(saveResult == 2) {
                LightConfigManager.getInstance().restoreConfig(this.deviceInfo, this.channelIndex);
            }

            this.dismissProgressDialog();
        } else {
            this.dismissProgressDialog();
            String errMsg = ErrorMessages.getErrorMessage(errorID, this.getActivity());
            this.showErrorDialog(errMsg, false);
        }

    }

    /**
     * Answer to the FlashLight request sent for entry 22. The progress dialog is closed before the
     * visibility check so it never stays open. A failure shows the message for the fixed code
     * 20003 rather than errorID, and a result that is not a CFG_FLASH_LIGHT is ignored.
     */
    @Override
    public void onGetFlashLightConfig(int errorID, int channelID, Object para) {
        this.dismissProgressDialog();
        if(this.isVisible()) {
            if(errorID != 0) {
                String errMsg = ErrorMessages.getErrorMessage(20003, this.getActivity());
                this.showErrorDialog(errMsg, false);
            } else if(para instanceof CFG_FLASH_LIGHT) {
                Bundle intent = new Bundle();
                intent.putInt("deviceId", this.deviceId);
                intent.putSerializable("flashLightInfo", (CFG_FLASH_LIGHT) para);
                intent.putString("device_manager_3page_flag_key", "device_manager_teleconfig_flashlight_fragment_flag");
                (new BundleEvent("device_manager_3page_action", intent)).post();
            }
        }

    }

    /**
     * Answer to the GetConfigTask started in requestDeviceConfig. A failure shows the error with
     * needFinish set, so confirming leaves the screen. Otherwise the counts decide which entries
     * stay: for example alarmInNum 0, an empty alarm-box list and channelAlive true remove the
     * alarm-net and alarm-in items from both lists and the motion item from allItems, while the
     * blind item stays.
     */
    @Override
    public void onGetConfig(int errorID, int alarmInNum, boolean channelAlive, int alarmBoxInNum, int alarmBoxOutNum, ArrayList<Integer> alarmboxin_list, ArrayList<Integer> alarmboxout_list) {
        this.dismissProgressDialog();
        if(errorID != 0) {
            String errMsg = ErrorMessages.getErrorMessage(errorID, this.getActivity());
            this.showErrorDialog(errMsg, true);
        } else {
            this.hasAlarmIn = alarmInNum > 0;
            this.hasAlarmInItems = this.hasAlarmIn;
            // alarmboxin_list must not be null here; an empty list counts as no alarm-box inputs.
            this.hasMotionChannels = alarmboxin_list.size() > 0;
            this.flashLightEnabled = channelAlive;
            if(!this.hasMotionChannels) {
                // Both lists are changed because the item may already be on screen; when the XML
                // had no such id the handle is null and remove just returns false.
                this.allItems.remove(this.alarmNetItem);
                this.visibleItems.remove(this.alarmNetItem);
            } else {
                // The lists are cleared before addAll so a repeated answer replaces the stored
                // values instead of adding to them.
                this.buildAlarmBoxInNames(alarmBoxInNum);
                this.alarmInCount = alarmBoxInNum;
                this.alarmOutCount = alarmBoxOutNum;
                this.alarmBoxInList.clear();
                this.alarmBoxOutList.clear();
                this.alarmBoxInList.addAll(alarmboxin_list);
                this.alarmBoxOutList.addAll(alarmboxout_list);
            }

            if(!this.hasAlarmInItems) {
                // Only allItems changes for these two, so they are left out of the children that a
                // later expand inserts.
                this.allItems.remove(this.motionItem);
            }

            if(!this.flashLightEnabled) {
                this.allItems.remove(this.blindItem);
            }

            if(!this.hasAlarmIn) {
                this.allItems.remove(this.alarmInItem);
                this.visibleItems.remove(this.alarmInItem);
            } else {
                this.buildAlarmInNames(alarmInNum);
            }

            // The adapter exists by now because onCreateView runs initView before initData, which
            // starts this request.
            this.adapter.notifyDataSetChanged();
        }

    }

    /**
     * Opens ChannelConfigActivity for the device on success. The error code checked first is shown
     * as the no-permission text; that branch leaves the progress dialog to showErrorDialog, which
     * closes it when the fragment is visible. Other errors use the message for code 20003.
     */
    @Override
    public void onGetEncodeConfig(int errorID, CFG_ENCODE_INFO encodeInfo, EncodeCapability capability, EncodeFormat format) {
        if(!this.isVisible()) {
            this.dismissProgressDialog();
        } else {
            if(errorID != 0) {
                if(errorID == -2147483623) {
                    String intent1 = this.getString(R.string.common_msg_no_permission);
                    this.showErrorDialog(intent1, false);
                } else {
                    this.dismissProgressDialog();
                    String intent = ErrorMessages.getErrorMessage(20003, this.getActivity());
                    this.showErrorDialog(intent, false);
                }
                return;
            }

            Intent intent2 = new Intent();
            intent2.putExtra("deviceId", this.deviceId);
            intent2.setClass(this.getActivity(), ChannelConfigActivity.class);
            this.startActivity(intent2);
            this.dismissProgressDialog();
        }

    }

    /**
     * Answer to requestEncode for entry 31. The encode page gets the device's channel names and
     * the picked chooseChannel, which is then reset to 0 so the next flow does not inherit it;
     * errors use the no-permission text or the code-20003 message.
     */
    @Override
    public void onGetEncodeConfigWithChannelNames(int errorID, CFG_ENCODE_INFO encodeInfo, EncodeCapability capability, EncodeFormat format, ArrayList<String> channelNames) {
        this.dismissProgressDialog();
        if(this.isVisible()) {
            String errMsg;
            if(errorID == -2147483623) {
                errMsg = this.getString(R.string.common_msg_no_permission);
                this.showErrorDialog(errMsg, false);
            } else if(errorID != 0) {
                errMsg = ErrorMessages.getErrorMessage(20003, this.getActivity());
                this.showErrorDialog(errMsg, false);
            } else {
                Bundle bundle = new Bundle();
                bundle.putInt("deviceId", this.deviceId);
                bundle.putStringArrayList("channelNames", channelNames);
                bundle.putInt("chooseChannel", this.chooseChannel);
                bundle.putString("device_manager_3page_flag_key", "device_manager_teleconfig_channelconfig_fragment_flag");
                (new BundleEvent("device_manager_3page_action", bundle)).post();
                this.chooseChannel = 0;
            }
        }

    }

    /**
     * Answer to the record-plan request for entry 41; the result, the device id and the picked
     * chooseChannel go to the record-plan page, after which chooseChannel is reset to 0. The
     * no-permission code only shows its message.
     */
    @Override
    public void onGetRecordConfig(int errorID, CFG_RECORD_INFO recordInfo) {
        this.dismissProgressDialog();
        if(this.isVisible()) {
            CFG_RECORD_INFO record = recordInfo;
            if(errorID == -2147483623) {
                String errMsg = this.getString(R.string.common_msg_no_permission);
                this.showErrorDialog(errMsg, false);
            } else {
                if(errorID != 0) {
                    record = null;
                    String errMsg = ErrorMessages.getErrorMessage(20003, this.getActivity());
                    this.showErrorDialog(errMsg, false);
                }

                Bundle bundle = new Bundle();
                bundle.putInt("deviceId", this.deviceId);
                bundle.putInt("deviceId", this.deviceId);
                bundle.putSerializable("recordPlan", record);
                bundle.putInt("chooseChannel", this.chooseChannel);
                bundle.putString("device_manager_3page_flag_key", "device_manager_teleconfig_recordplan_fragment_flag");
                (new BundleEvent("device_manager_3page_action", bundle)).post();
                this.chooseChannel = 0;
            }
        }

    }

    /**
     * On success the light page gets the coaxial light info as "LightPara" with isCVI true, so
     * that page can tell it apart from the PIR parameters sent under the same key; deviceInfo must
     * be set here.
     */
    @Override
    public void onGetCoaxialLightInfo(int errorID, NET_CFG_COAXIAL_LIGHT_INFO lightInfo) {
        this.dismissProgressDialog();
        if(errorID == 0) {
            Bundle intent = new Bundle();
            intent.putInt("deviceId", this.deviceInfo.getDeviceId());
            intent.putInt("channelID", this.channelIndex);
            intent.putBoolean("isCVI", true);
            intent.putSerializable("LightPara", lightInfo);
            intent.putString("device_manager_3page_flag_key", "device_manager_teleconfig_lightconfig_fragment_flag");
            (new BundleEvent("device_manager_3page_action", intent)).post();
        } else {
            String errMsg = ErrorMessages.getErrorMessage(errorID, this.getActivity());
            this.showErrorDialog(errMsg, false);
        }

    }

    /**
     * When the channel supports light control, the coaxial info is requested and the progress
     * dialog stays open until onGetCoaxialLightInfo closes it. Otherwise the message names the
     * channel from channelNames[channelIndex], which openMotionChannelChooser filled when entry 27
     * was tapped.
     */
    @Override
    public void onGetCoaxialControlCaps(int errorID, NET_OUT_GET_COAXIAL_CONTROL_IO_CAPS caps) {
        if(errorID == 0) {
            if(caps.bSupportControlLight) {
                LightConfigManager.getInstance().getCoaxialInfo(this.deviceInfo, this.channelIndex);
            } else {
                this.dismissProgressDialog();
                String intent = this.channelNames[this.channelIndex] + " " + this.getString(R.string.pir_light_not_support);
                this.showErrorDialog(intent, false);
            }
        } else {
            this.dismissProgressDialog();
            String errMsg = ErrorMessages.getErrorMessage(errorID, this.getActivity());
            this.showErrorDialog(errMsg, false);
        }

    }

    /**
     * PIR alarm parameters go to the same light page under "LightPara" with isCVI false.
     */
    @Override
    public void onGetPirAlarmParam(int errorID, NET_OUT_GET_PIR_ALARM_PARAM alarmPara) {
        this.dismissProgressDialog();
        if(errorID == 0) {
            Bundle intent = new Bundle();
            intent.putInt("deviceId", this.deviceInfo.getDeviceId());
            intent.putInt("channelID", this.channelIndex);
            intent.putBoolean("isCVI", false);
            intent.putSerializable("LightPara", alarmPara);
            intent.putString("device_manager_3page_flag_key", "device_manager_teleconfig_lightconfig_fragment_flag");
            (new BundleEvent("device_manager_3page_action", intent)).post();
        } else {
            String errMsg = ErrorMessages.getErrorMessage(errorID, this.getActivity());
            this.showErrorDialog(errMsg, false);
        }

    }

    /**
     * Writes the picked channel into the returned motion structure before passing it on, so the
     * detail page edits the channel the user chose; chooseChannel is reset right after. The device
     * type comes from the login handle.
     */
    @Override
    public void onGetMotionConfig(int errorID, LoginHandle handle, int alarmout_channel, CFG_MOTION_INFO motionMartix) {
        this.dismissProgressDialog();
        if(this.isVisible()) {
            String errMsg;
            if(errorID == -2147483623) {
                errMsg = this.getString(R.string.common_msg_no_permission);
                this.showErrorDialog(errMsg, false);
            } else if(errorID != 0) {
                errMsg = ErrorMessages.getErrorMessage(20003, this.getActivity());
                this.showErrorDialog(errMsg, false);
            } else {
                motionMartix.nChannelID = this.chooseChannel;
                this.chooseChannel = 0;
                Bundle bundle = new Bundle();
                bundle.putInt("deviceId", this.deviceId);
                bundle.putInt("dvrType", handle.dvrType);
                bundle.putBoolean("flashLightInfo", this.flashLightEnabled);
                bundle.putSerializable("motionDetect", motionMartix);
                bundle.putInt("alarmout_channel", alarmout_channel);
                bundle.putString("device_manager_3page_flag_key", "device_manager_teleconfig_motiondetect_fragment_flag");
                (new BundleEvent("device_manager_3page_action", bundle)).post();
            }
        }

    }

    /**
     * Same shape as the motion answer for the blind-detect page: the shelter structure gets the
     * picked channel and travels under the "motionDetect" key.
     */
    @Override
    public void onGetShelterConfig(int errorID, LoginHandle handle, int alarmout_channel, CFG_SHELTER_INFO shelterMartix) {
        this.dismissProgressDialog();
        if(this.isVisible()) {
            String errMsg;
            if(errorID == -2147483623) {
                errMsg = this.getString(R.string.common_msg_no_permission);
                this.showErrorDialog(errMsg, false);
            } else if(errorID != 0) {
                errMsg = ErrorMessages.getErrorMessage(20003, this.getActivity());
                this.showErrorDialog(errMsg, false);
            } else {
                shelterMartix.nChannelID = this.chooseChannel;
                this.chooseChannel = 0;
                Bundle bundle = new Bundle();
                bundle.putInt("deviceId", this.deviceId);
                bundle.putInt("dvrType", handle.dvrType);
                bundle.putSerializable("motionDetect", shelterMartix);
                bundle.putInt("alarmout_channel", alarmout_channel);
                bundle.putString("device_manager_3page_flag_key", "device_manager_teleconfig_blinddetect_fragment_flag");
                (new BundleEvent("device_manager_3page_action", bundle)).post();
            }
        }

    }

    /**
     * Answer to the alarm-box request for entry 61. Here the no-permission code goes through
     * ErrorMessages with errorID itself, while other errors use code 20003. On success
     * AlarmboxInActivity gets the counts and lists stored by onGetConfig plus the picked alarm-box
     * channel; the ArrayLists go in through the Serializable putExtra overload.
     */
    @Override
    public void onGetAlarmBoxConfig(int errorID, LoginHandle handle, CFG_LOCAL_EXT_ALARME_INFO alarmBoxInfo) {
        if(!this.isVisible()) {
            this.dismissProgressDialog();
        } else {
            this.dismissProgressDialog();
            String errMsg;
            if(errorID != 0) {
                if(errorID == -2147483623) {
                    errMsg = ErrorMessages.getErrorMessage(errorID, this.getActivity());
                    this.showErrorDialog(errMsg, false);
                } else {
                    errMsg = ErrorMessages.getErrorMessage(20003, this.getActivity());
                    this.showErrorDialog(errMsg, false);
                }
            } else {
                Intent intent = new Intent();
                intent.putExtra("deviceId", this.deviceId);
                intent.putExtra("dvrType", handle.dvrType);
                intent.putExtra("alarmInCount", this.alarmInCount);
                intent.putExtra("alarmOutCount", this.alarmOutCount);
                intent.putExtra("alarmboxin", this.alarmBoxInList);
                intent.putExtra("alarmboxout", this.alarmBoxOutList);
                intent.putExtra("alamrNetInfo", alarmBoxInfo);
                intent.putExtra("chooseChannel", this.alarmBoxChannel);
                intent.putExtra("flashLightInfo", this.flashLightEnabled);
                intent.setClass(this.getActivity(), AlarmboxInActivity.class);
                this.startActivity(intent);
                this.alarmBoxChannel = 0;
            }
        }

    }

    /**
     * Answer for entry 23: the picked channelIndex is written into the structure and reset, and
     * the in and out counts come from this answer rather than from the fields set by onGetConfig.
     */
    @Override
    public void onGetAlarmInConfig(int errorID, LoginHandle handle, Integer AlarmInNum, Integer AlarmOutNum, CFG_ALARMIN_INFO alarmMartix) {
        if(!this.isVisible()) {
            this.dismissProgressDialog();
        } else {
            this.dismissProgressDialog();
            String errMsg;
            if(errorID != 0) {
                if(errorID == -2147483623) {
                    errMsg = ErrorMessages.getErrorMessage(errorID, this.getActivity());
                    this.showErrorDialog(errMsg, false);
                } else {
                    errMsg = ErrorMessages.getErrorMessage(20003, this.getActivity());
                    this.showErrorDialog(errMsg, false);
                }
            } else {
                alarmMartix.nChannelID = this.channelIndex;
                this.channelIndex = 0;
                Bundle bundle = new Bundle();
                bundle.putInt("deviceId", this.deviceId);
                bundle.putInt("dvrType", handle.dvrType);
                bundle.putInt("alarmInCount", AlarmInNum.intValue());
                bundle.putInt("alarmOutCount", AlarmOutNum.intValue());
                bundle.putSerializable("alarmMotionInfo", alarmMartix);
                bundle.putBoolean("flashLightInfo", this.flashLightEnabled);
                bundle.putString("device_manager_3page_flag_key", "device_manager_teleconfig_alarmmotion_fragment_flag");
                (new BundleEvent("device_manager_3page_action", bundle)).post();
            }
        }

    }

    /**
     * Answer for entry 25: the picked chooseChannel goes into the nested alarm-in structure's
     * channel id before the page opens, then chooseChannel is reset to 0.
     */
    @Override
    public void onGetExAlarmInputConfig(int errorID, LoginHandle handle, Integer AlarmInNum, Integer AlarmOutNum, CFG_EXALARMINPUT_INFO alarmMartix) {
        if(!this.isVisible()) {
            this.dismissProgressDialog();
        } else {
            this.dismissProgressDialog();
            String errMsg1;
            if(errorID != 0) {
                if(errorID == -2147483623) {
                    errMsg1 = ErrorMessages.getErrorMessage(errorID, this.getActivity());
                    this.showErrorDialog(errMsg1, false);
                } else {
                    errMsg1 = ErrorMessages.getErrorMessage(20003, this.getActivity());
                    this.showErrorDialog(errMsg1, false);
                }
            } else {
                alarmMartix.stuAlarmIn.nChannelID = this.chooseChannel;
                this.chooseChannel = 0;
                Bundle bundle = new Bundle();
                bundle.putInt("deviceId", this.deviceId);
                bundle.putInt("dvrType", handle.dvrType);
                bundle.putInt("alarmInCount", AlarmInNum.intValue());
                bundle.putInt("alarmOutCount", AlarmOutNum.intValue());
                bundle.putSerializable("alamrNetInfo", alarmMartix);
                bundle.putBoolean("flashLightInfo", this.flashLightEnabled);
                bundle.putString("device_manager_3page_flag_key", "device_manager_teleconfig_alarmipc_outside_fragment_flag");
                (new BundleEvent("device_manager_3page_action", bundle)).post();
            }
        }

    }

    /**
     * Answer for entry 24, built like the alarm-in answer: channelIndex goes into the structure
     * and is reset, and the page flag selects the net-alarm page.
     */
    @Override
    public void onGetNetAlarmInConfig(int errorID, LoginHandle handle, Integer AlarmInNum, Integer AlarmOutNum, CFG_NETALARMIN_INFO alarmMartix) {
        if(!this.isVisible()) {
            this.dismissProgressDialog();
        } else {
            this.dismissProgressDialog();
            String errMsg;
            if(errorID != 0) {
                if(errorID == -2147483623) {
                    errMsg = ErrorMessages.getErrorMessage(errorID, this.getActivity());
                    this.showErrorDialog(errMsg, false);
                } else {
                    errMsg = ErrorMessages.getErrorMessage(20003, this.getActivity());
                    this.showErrorDialog(errMsg, false);
                }
            } else {
                alarmMartix.nChannelID = this.channelIndex;
                this.channelIndex = 0;
                Bundle bundle = new Bundle();
                bundle.putInt("deviceId", this.deviceId);
                bundle.putInt("dvrType", handle.dvrType);
                bundle.putInt("alarmInCount", AlarmInNum.intValue());
                bundle.putInt("alarmOutCount", AlarmOutNum.intValue());
                bundle.putSerializable("alamrNetInfo", alarmMartix);
                bundle.putBoolean("flashLightInfo", this.flashLightEnabled);
                bundle.putString("device_manager_3page_flag_key", "device_manager_teleconfig_alarmnet_fragment_flag");
                (new BundleEvent("device_manager_3page_action", bundle)).post();
            }
        }

    }

    /**
     * Answer for entry 26: unlike the other alarm answers, the picked channel travels as
     * "chooseChannel" in the bundle rather than inside the structure, and is reset after posting.
     */
    @Override
    public void onGetNetMonitorAbortConfig(int errorID, LoginHandle handle, Integer AlarmInNum, Integer AlarmOutNum, CFG_NET_MONITOR_ABORT_INFO alarmMartix) {
        if(!this.isVisible()) {
            this.dismissProgressDialog();
        } else {
            this.dismissProgressDialog();
            String errMsg;
            if(errorID != 0) {
                if(errorID == -2147483623) {
                    errMsg = ErrorMessages.getErrorMessage(errorID, this.getActivity());
                    this.showErrorDialog(errMsg, false);
                } else {
                    errMsg = ErrorMessages.getErrorMessage(20003, this.getActivity());
                    this.showErrorDialog(errMsg, false);
                }
            } else {
                Bundle bundle = new Bundle();
                bundle.putInt("deviceId", this.deviceId);
                bundle.putInt("dvrType", handle.dvrType);
                bundle.putInt("alarmInCount", AlarmInNum.intValue());
                bundle.putInt("alarmOutCount", AlarmOutNum.intValue());
                bundle.putSerializable("alamrNetInfo", alarmMartix);
                bundle.putInt("chooseChannel", this.chooseChannel);
                bundle.putBoolean("flashLightInfo", this.flashLightEnabled);
                bundle.putString("device_manager_3page_flag_key", "device_manager_teleconfig_alarmipc_outline_fragment_flag");
                (new BundleEvent("device_manager_3page_action", bundle)).post();
                this.chooseChannel = 0;
            }
        }

    }

    /**
     * Wires the back button, shows the device name as the title and attaches the adapter.
     * getDeviceById must find the device here, since its name is read without a null check before
     * requestDeviceConfig runs.
     */
    @Override
    protected void initView(View rootView) {
        ImageView leftBtn = (ImageView) rootView.findViewById(R.id.title_left_image);
        leftBtn.setBackgroundResource(R.drawable.title_btn_back);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TeleConfigListFragment_pad.this.goBack();
            }
        });
        TextView title = (TextView) rootView.findViewById(R.id.title_center);
        title.setText(DeviceManager.getInstance().getDeviceById(this.deviceId).getDeviceName());
        ListView list = (ListView) rootView.findViewById(R.id.list);
        list.setOnItemClickListener(this);
        this.adapter = new ConfigListAdapter(this.getActivity());
        list.setAdapter(this.adapter);
    }

    @Override
    protected void initPresenter() {
    }

    /**
     * Called once, from onCreateView on first inflation, so the device is queried only when the
     * view is first built.
     */
    @Override
    protected void initData() {
        this.requestDeviceConfig();
    }

    /**
     * getArguments must not be null; a missing "id" leaves deviceId at -1.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.deviceId = this.getArguments().getInt("id", -1);
    }

    /**
     * On later calls the cached rootView is detached from its old parent first, because a view can
     * have only one parent; initView and initData run only when the view is first inflated, so
     * returning to this fragment does not query the device again.
     */
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.viewDestroyed = false;
        if(this.rootView != null) {
            ViewGroup parent = (ViewGroup) this.rootView.getParent();
            if(parent != null) {
                parent.removeView(this.rootView);
            }
        } else {
            this.rootView = inflater.inflate(R.layout.listtree_pad, container, false);
            this.initView(this.rootView);
            this.initData();
        }

        return this.rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    }

    /**
     * Closes any open progress dialog before the base class tears down the fragment.
     */
    @Override
    public void onDestroy() {
        this.closeWaitDialog();
        super.onDestroy();
    }

    /**
     * Ignores rapid repeat taps. A root row toggles its group open or closed, and a child row is
     * routed by its item id.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if(!CommonUtility.isRapidTap()) {
            this.clickedItem = (TreeNode) this.visibleItems.get(position);
            if(this.clickedItem.isRoot()) {
                if(this.clickedItem.isExpanded()) {
                    // collapse: drop the following items that sit deeper than the clicked group
                    this.clickedItem.setExpanded(false);
                    ArrayList children = new ArrayList();

                    // Collects the rows after the group until one is not deeper. For example
                    // [A(0), a1(1), a2(1), B(0)] with A tapped at 0 collects a1 and a2 and stops
                    // at B; collecting first and removing afterwards keeps the loop's indexes
                    // valid.
                    for(int iter = position + 1; iter < this.visibleItems.size() && this.clickedItem.getLevel() < ((TreeNode) this.visibleItems.get(iter)).getLevel(); ++iter) {
                        children.add(this.visibleItems.get(iter));
                    }

                    this.visibleItems.removeAll(children);
                    this.adapter.notifyDataSetChanged();
                } else {
                    this.clickedItem.setExpanded(true);
                    if(!this.clickedItem.hasParent()) {
                        // Walks allItems backwards and inserts each child right after the group.
                        // Each insert pushes earlier ones down, so the final order matches
                        // allItems: children c1 and c2 are found as c2, then c1, and end up shown
                        // as c1, c2.
                        for(int iter1 = this.allItems.size() - 1; iter1 > 0; --iter1) {
                            // Inserted children start collapsed.
                            if(this.clickedItem.getId() == ((TreeNode) this.allItems.get(iter1)).getParentId()) {
                                ((TreeNode) this.allItems.get(iter1)).setExpanded(false);
                                this.visibleItems.add(position + 1, this.allItems.get(iter1));
                            }
                        }
                    }

                    this.adapter.notifyDataSetChanged();
                }
            } else {
                int type = this.clickedItem.getId();
                CFG_FLASH_LIGHT flashLightInfo;
                // Item ids pick the action: 11, 12, 25, 26, 27, 31 and 41 open the chooser with
                // device channel names; 23 and 24 use alarm-in labels; 61 uses alarm-box labels;
                // 22 requests the FlashLight config directly; 51 opens the password page. Any
                // other id does nothing.
                switch(type) {
                    case 11:
                    case 12:
                    case 25:
                    case 26:
                    case 27:
                    case 41:
                        this.openMotionChannelChooser(type);
                        break;
                    case 22:
                        this.showProgressDialog(R.string.common_msg_wait, false);
                        flashLightInfo = new CFG_FLASH_LIGHT();
                        // The FlashLight request always uses channel 0; its answer comes to
                        // onGetFlashLightConfig through the ConfigService callback registered in
                        // onResume.
                        ConfigService.getInstance().requestConfig(this.deviceInfo, 0, "FlashLight", flashLightInfo);
                        break;
                    case 23:
                    case 24:
                        this.openAlarmInChannelChooser(type);
                        break;
                    case 31:
                        this.openMotionChannelChooser(31);
                        break;
                    case 51:
                        Bundle bundle = new Bundle();
                        bundle.putInt("deviceId", this.deviceId);
                        bundle.putString("device_manager_3page_flag_key", "device_manager_teleconfig_modifypwd_fragment_flag");
                        (new BundleEvent("device_manager_3page_action", bundle)).post();
                        break;
                    case 61:
                        this.openMotionChannelChooserAlt(type);
                }
            }
        }

    }

    /**
     * Handles the chooser's answer. "action_flag_type" echoes the tapped item id, and "channelNum"
     * defaults to 0 when absent. Each case stores the channel in the field its callback reads,
     * shows the wait dialog and starts the matching request, so the store must come before the
     * request.
     */
    @Override
    public void onMessageEvent(BaseEvent event) {
        super.onMessageEvent(event);
        String action = event.getAction();
        BundleEvent messageEvent;
        if(event instanceof BundleEvent && "channel_choose_aciton".equals(action)) {
            messageEvent = (BundleEvent) event;
            Bundle bundle = messageEvent.getBundle();
            if(null != bundle) {
                int type = bundle.getInt("action_flag_type");
                int channelNum = bundle.getInt("channelNum", 0);
                switch(type) {
                    case 11:
                        this.chooseChannel = channelNum;
                        this.showProgressDialog(R.string.common_msg_wait, false);
                        // The motion, blind-detect and record-plan managers take this fragment as
                        // a per-request callback rather than through addCallback.
                        MotionDetectConfigManager.getInstance().requestConfig(this.deviceInfo, this.chooseChannel, this);
                        break;
                    case 12:
                        this.chooseChannel = channelNum;
                        this.showProgressDialog(R.string.common_msg_wait, false);
                        BlindDetectConfigManager.getInstance().requestConfig(this.deviceInfo, this.chooseChannel, this);
                        break;
                    case 23:
                        this.channelIndex = channelNum;
                        this.showProgressDialog(R.string.common_msg_wait, false);
                        AlarmInConfigManager.getInstance().addCallback(this);
                        AlarmInConfigManager.getInstance().requestConfig(this.deviceInfo, this.channelIndex);
                        break;
                    case 24:
                        this.channelIndex = channelNum;
                        this.showProgressDialog(R.string.common_msg_wait, false);
                        AlarmNetConfigManager.getInstance().addCallback(this);
                        AlarmNetConfigManager.getInstance().requestConfig(this.deviceInfo, this.channelIndex);
                        break;
                    case 25:
                        this.chooseChannel = channelNum;
                        this.showProgressDialog(R.string.common_msg_wait, false);
                        ExAlarmConfigManager.getInstance().addCallback(this);
                        ExAlarmConfigManager.getInstance().requestConfig(this.deviceInfo, this.chooseChannel);
                        break;
                    case 26:
                        this.chooseChannel = channelNum;
                        this.showProgressDialog(R.string.common_msg_wait, false);
                        MonitorAbortConfigManager.getInstance().addCallback(this);
                        MonitorAbortConfigManager.getInstance().requestConfig(this.deviceInfo, this.chooseChannel);
                        break;
                    case 27:
                        this.channelIndex = channelNum;
                        this.showProgressDialog(R.string.common_msg_wait, false);
                        // The light and alarm-box requests are sent only when deviceInfo is set;
                        // otherwise the wait dialog opened above stays up with no request behind
                        // it.
                        if(this.deviceInfo != null) {
                            LightConfigManager.getInstance().addCallback(this);
                            LightConfigManager.getInstance().requestConfig(this.deviceInfo, this.channelIndex);
                        }
                        break;
                    case 31:
                        this.chooseChannel = channelNum;
                        this.showProgressDialog(R.string.common_msg_wait, false);
                        EncodeConfigManager.getInstance().addCallback(this);
                        EncodeConfigManager.getInstance().requestEncode(this.deviceInfo, this.chooseChannel);
                        break;
                    case 41:
                        this.chooseChannel = channelNum;
                        this.showProgressDialog(R.string.common_msg_wait, false);
                        RecordPlanConfigManager.getInstance().requestConfig(this.deviceInfo, this.chooseChannel, this);
                        break;
                    case 61:
                        this.alarmBoxChannel = channelNum;
                        this.showProgressDialog(R.string.common_msg_wait, false);
                        if(this.deviceInfo != null) {
                            AlarmBoxConfigManager.getInstance().requestConfig(this.deviceInfo, this.alarmBoxChannel);
                        }
                }
            }
        }

    }

    /**
     * Registers this fragment with the config managers before the base resume, so answers to
     * requests started from this screen reach it; several onMessageEvent cases register again just
     * before their request.
     */
    @Override
    public void onResume() {
        EncodeConfigManager.getInstance().addCallback(this);
        AlarmInConfigManager.getInstance().addCallback(this);
        ConfigService.getInstance().addCallback(this);
        AlarmNetConfigManager.getInstance().addCallback(this);
        LightConfigManager.getInstance().addCallback(this);
        ExAlarmConfigManager.getInstance().addCallback(this);
        MonitorAbortConfigManager.getInstance().addCallback(this);
        AlarmBoxConfigManager.getInstance().addCallback(this);
        super.onResume();
    }

    /**
     * Builds rows from the outer visibleItems list, so any change to that list must be followed by
     * notifyDataSetChanged.
     */
    private class ConfigListAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private int rightOpenIcon;
        private int downOpenIcon;

        public ConfigListAdapter(Context context) {
            this.rightOpenIcon = R.drawable.cameralist_rightopen_select;
            this.downOpenIcon = R.drawable.cameralist_downopen_select;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows.
            return TeleConfigListFragment_pad.this.visibleItems == null?0:TeleConfigListFragment_pad.this.visibleItems.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the node; row data is read directly from visibleItems.
            return Integer.valueOf(position);
        }

        @Override
        public long getItemId(int position) {
            return (long) position;
        }

        /**
         * Reuses recycled rows through a ViewHolder and resets size, typeface and icon visibility
         * every time, because a recycled row may last have shown the other kind of item. Roots
         * show a bold 18sp title with a down or right arrow for their expanded state; children
         * show their title in the other text view, indented one level less.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if(convertView == null) {
                convertView = this.inflater.inflate(R.layout.changel_item_pad, null);
                holder = new ViewHolder();
                holder.idView = (ImageView) convertView.findViewById(R.id.changel_id);
                holder.iconView = (ImageView) convertView.findViewById(R.id.changel_icon);
                holder.deviceNameView = (TextView) convertView.findViewById(R.id.changel_item_dname);
                holder.channelNameView = (TextView) convertView.findViewById(R.id.changel_item_cname);
                holder.arrowView = (ImageView) convertView.findViewById(R.id.change_item_icon);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            convertView.setVisibility(View.VISIBLE);
            int level = ((TreeNode) TeleConfigListFragment_pad.this.visibleItems.get(position)).getLevel();
            // Indentation is 35 pixels per level, applied as left padding on the arrow image.
            holder.idView.setPadding(level * 35, holder.idView.getPaddingTop(), 0, holder.idView.getPaddingBottom());
            TreeNode item = (TreeNode) TeleConfigListFragment_pad.this.visibleItems.get(position);
            holder.arrowView.setVisibility(View.GONE);
            holder.channelNameView.setTextSize(13.0F);
            // Style 0 is Typeface.NORMAL and 1 below is Typeface.BOLD.
            holder.channelNameView.setTypeface(null, 0);
            holder.iconView.setVisibility(View.GONE);
            if(!item.hasParent()) {
                holder.channelNameView.setVisibility(View.VISIBLE);
                holder.channelNameView.setText(item.getTitle());
                holder.channelNameView.setTextSize(18.0F);
                holder.channelNameView.setTypeface(null, 1);
                holder.deviceNameView.setVisibility(View.GONE);
                holder.idView.setVisibility(View.VISIBLE);
                holder.idView.setImageResource(item.isExpanded()?this.downOpenIcon:this.rightOpenIcon);
            } else if(!item.isRoot()) {
                // A level-1 child drops to level 0, so its padding becomes 0.
                --level;
                holder.idView.setPadding(level * 35, holder.idView.getPaddingTop(), 0, holder.idView.getPaddingBottom());
                // INVISIBLE keeps the arrow's space, so child titles still sit after the arrow
                // slot.
                holder.idView.setVisibility(View.INVISIBLE);
                holder.iconView.setVisibility(View.GONE);
                holder.iconView.setImageResource(R.drawable.dss_channel);
                holder.deviceNameView.setVisibility(View.VISIBLE);
                holder.deviceNameView.setText(item.getTitle());
                holder.channelNameView.setVisibility(View.GONE);
            }

            return convertView;
        }

        /**
         * Caches the row's views so findViewById runs only when a row is first inflated.
         */
        class ViewHolder {
            ImageView idView;
            ImageView iconView;
            TextView deviceNameView;
            TextView channelNameView;
            ImageView arrowView;

            ViewHolder() {
            }
        }
    }
}
