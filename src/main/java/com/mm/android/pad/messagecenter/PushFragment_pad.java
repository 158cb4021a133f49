/*
 * Shows one category of messages in a list on a tablet layout, narrowed by an alarm-type filter,
 * and lets the user open, mark as read or delete entries. onCreateView inflates the layout once,
 * and initViews wires the title bar, list and popups, registers for push callbacks and acts on
 * launch arguments. refreshList is the central path: PushMessageLoader loads for the current
 * category and filter, and its Handler callback refills messageList, the list shared with
 * MessageAdapter, and then updates the empty views. Rows are MessageItem, DoorEvent or AlarmEvent,
 * and each handler branches on those types. Details and other panes are driven by posting
 * MessageEvent objects.
 */
package com.mm.android.pad.messagecenter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cloud.db.dao.ChannelDao;
import com.cloud.db.dao.DeviceDao;
import com.cloud.db.entity.DeviceEntity;
import com.mm.android.base.selection.SelectionHolder;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.alarm.eventmanager.AlarmEvent;
import com.mm.android.direct.alarm.facecomparision.FaceDetectDetail;
import com.mm.android.direct.alarm.facecomparision.FaceDetectStrangerDetail;
import com.mm.android.direct.cctv.push.AlarmTypeItem;
import com.mm.android.direct.cctv.push.AlarmTypePopup;
import com.mm.android.direct.cctv.push.FaceImageTask;
import com.mm.android.direct.cctv.push.PerimeterDetailActivity;
import com.mm.android.direct.cctv.push.PushMessageManager;
import com.mm.android.direct.commonmodule.c2dm.PushListener;
import com.mm.android.direct.commonmodule.c2dm.PushRegistry;
import com.mm.android.direct.commonmodule.event.MessageEvent;
import com.mm.android.direct.commonmodule.utility.ActivityUtils;
import com.mm.android.direct.commonmodule.utility.ChannelMaskUtils;
import com.mm.android.direct.commonmodule.utility.CommonUtility;
import com.mm.android.direct.door.eventmassage.DoorEvent;
import com.mm.android.direct.door.eventmassage.DoorEventManager;
import com.mm.android.direct.door.eventmassage.DoorPushEventsTabActivity;
import com.mm.android.direct.gdmssphone.CCTVMainActivity;
import com.mm.android.direct.gdmssphone.baseclass.BaseFragment;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.mobilecommon.dialog.CommonAlertDialog;
import com.mm.android.mobilecommon.eventbus.event.BaseEvent;
import com.mm.android.pad.messagecenter.loader.PushMessageLoader;
import com.mm.android.service.AppSession;
import com.mm.buss.task.DeviceSubscribeTask;
import com.mm.data.AlarmBoxSource;
import com.mm.data.AlarmDataManager;
import com.mm.data.AlarmItem;
import com.mm.data.AlarmMessage;
import com.mm.data.CameraDevice;
import com.mm.data.ChannelInfo;
import com.mm.data.ChannelManager;
import com.mm.data.DeviceInfo;
import com.mm.data.DeviceManager;
import com.mm.data.MessageManager;
import com.mm.logic.utility.DateUtils;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PushFragment_pad extends BaseFragment implements View.OnClickListener, PushListener, DeviceSubscribeTask.Callback {
    /**
     * Selects which set is shown and which delete-all routine runs: 0 all, 1 camera, 2 door, 3
     * alarm box (refreshList picks the title from this value). It is restored from SelectionHolder
     * in loadCategory and changed in setCategory.
     */
    private int categoryIndex;
    /**
     * The same list object is handed to MessageAdapter, so refreshList clears and refills it in
     * place. Assigning a new list would leave the adapter showing the old one.
     */
    private List<Object> messageList = new ArrayList<Object>();
    /**
     * Alarm-type filter passed to the loader and to clearByType. The type popup sets it to "all",
     * "FaceDetection", "VideoMotion" or "other", and it starts as "all".
     */
    private String messageTypeFilter;
    private TextView titleText;
    private ProgressDialog progressDialog;
    private Activity activity;
    private ListView listView;
    private int[] linkChannelNums;
    private View deleteButton;
    private View emptyMessageView;
    private View emptySubscribeView;
    private MessageAdapter messageAdapter;
    private BitmapFactory.Options decodeOptions;
    /**
     * Base directory for downloaded face images, with the push id appended per message. It is set
     * only when the host activity's static instance exists.
     */
    private String imagePath;
    private View rootView;
    /**
     * Holds the most recently decoded face thumbnail. Each face row overwrites it, and onDestroy
     * recycles whichever bitmap is left.
     */
    private Bitmap thumbnail;
    private View contentView;
    private PopupWindow cancelPopup;
    private AlarmTypePopup typePopup;
    private View alarmCancelButton;
    /**
     * Row last clicked in the list, together with its view below. The "message_link_camera_action"
     * event reopens this pair through openMessage.
     */
    private Object selectedMessage;
    private View selectedView;

    /**
     * EventBus delivers this on the main thread. Events that are not MessageEvent, or that arrive
     * while the fragment is hidden, are dropped, so a hidden instance never opens dialogs.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BaseEvent event) {
        if (!(event instanceof MessageEvent) || !isVisible()) {
            return;
        }

        //删除
        if ("delete_message_action".equals(event.getAction())) {
            //如果列表没有数据，忽略命令
            if (messageList == null || messageList.size() == 0) {
                showToast(R.string.push_no_data, 0);
                return;
            }

            // Same category-to-routine mapping as the delete button in initListView. An index
            // outside 0..3 does nothing.
            switch (this.categoryIndex) {
                case 0:
                    confirmDeleteAllPush();
                    break;
                case 1:
                    confirmDeleteAllCamera();
                    break;
                case 2:
                    confirmDeleteDoorEvents();
                    break;
                case 3:
                    confirmDeleteAlarms();
                    break;
                default:
                    break;
            }
        } else if ("message_link_camera_action".equals(event.getAction())) {
            // If no row has been clicked yet, selectedMessage is null and no instanceof branch in
            // openMessage matches, so nothing happens.
            openMessage(selectedMessage, selectedView);
        } else if ("subscribe_success_action".equals(event.getAction())) {
            // Re-evaluates the empty views, since a new subscription can switch the empty
            // placeholder from "subscribe" to "no messages".
            updateEmptyState();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
    }

    /**
     * The root view is kept across view recreation. On reuse it is first detached from its old
     * parent, because Android rejects adding a view that already has a parent. initViews therefore
     * runs only once per fragment instance.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            rootView = inflater.inflate(R.layout.push_fragment_layout_pad, container, false);
            initViews(rootView);
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    }

    /**
     * Order matters here. initListView (through initTitleBar) creates the views and typePopup
     * before updateEmptyState touches them, and the cancel popup is built before its button can be
     * tapped.
     */
    private void initViews(View view) {
        messageTypeFilter = "all";

        decodeOptions = new BitmapFactory.Options();
        // A sample size of 1 means no downscaling during decode.
        decodeOptions.inSampleSize = 1;

        // The menu highlight and the image directory are both skipped when there is no static host
        // instance, which leaves imagePath null.
        if (CCTVMainActivity.instance != null) {
            int index = CCTVMainActivity.instance.indexOfMenuItem(7);
            CCTVMainActivity.instance.selectMenuItem(index);
            imagePath = ActivityUtils.getPushImageDir(getActivity());
        }

        titleText = (TextView) view.findViewById(R.id.mode_name);

        loadCategory();

        initListView(view);

        updateEmptyState();

        // Registers for onReceive so arriving pushes trigger a reload while the fragment is
        // visible.
        PushRegistry.getInstance().register(this);

        // Each of these three checks the "source" argument: openPirDetail acts only for 8,
        // openLinkedMessage only for 10, and openPushFromArguments returns early for both. At most
        // one of them opens anything.
        openPushFromArguments();
        openPirDetail();
        openLinkedMessage();

        initCancelAlarmPopup();
    }

    @Override
    public void onDestroy() {
        // Dismissing the progress dialog here keeps it from outliving the fragment's window. The
        // shared thumbnail is recycled to release its pixel memory.
        dismissProgress();
        if (thumbnail != null) {
            thumbnail.recycle();
            thumbnail = null;
        }
        super.onDestroy();
    }

    @Override
    public void handleMessage(Message msg) {
    }

    /**
     * Builds the title bar. It is hidden when the "hidden_title" argument is true. The left button
     * refreshes the host, the centre opens the alarm-type popup, and the right button clears
     * messages for the current filter.
     */
    private void initTitleBar(View rootView) {
        final RelativeLayout titleBar = (RelativeLayout) rootView.findViewById(R.id.title);
        if (getArguments() != null && getArguments().getBoolean("hidden_title")) {
            titleBar.setVisibility(View.GONE);
        } else {
            titleBar.setVisibility(View.VISIBLE);
        }
        ImageView leftButton = (ImageView) titleBar.findViewById(R.id.title_left_image);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                CommonUtility.refreshHostActivity(PushFragment_pad.this);
            }
        });

        final TextView title = (TextView) titleBar.findViewById(R.id.title_center);
        title.setText(R.string.fun_event_list);
        final ImageView titleTag = (ImageView) rootView.findViewById(R.id.title_center_image);
        titleTag.setVisibility(View.GONE);
        rootView.findViewById(R.id.title_center_parent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                titleTag.setSelected(true);
                // The popup drops down under the bar while the host dims its background. The
                // popup's onDismiss below clears the dim and the selected state.
                typePopup.showAsDropDown(titleBar, 0, 0);

                CCTVMainActivity.instance.showPopBg();
            }
        });
        ImageView titleRightImage = (ImageView) rootView.findViewById(R.id.title_right_image);
        titleRightImage.setBackgroundResource(R.drawable.title_btn_clearall);
        titleRightImage.setVisibility(View.VISIBLE);
        titleRightImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // With nothing listed, only a toast is shown and no confirmation dialog opens.
                if (messageList == null
                        || messageList.size() == 0) {
                    showToast(R.string.push_no_data, 0);
                    return;
                } else {
                    new CommonAlertDialog.Builder(getActivity())
                            .setMessage(R.string.common_msg_del_allpush_confirm)
                            .setCancelable(false)
                            .setPositiveButton(R.string.common_confirm, new CommonAlertDialog.DialogClickListener() {
                                public void onClick(CommonAlertDialog dialog, int which) {
                                    progressDialog = ProgressDialog.show(getActivity(), getString(R.string.common_msg_wait), getString(R.string.common_msg_wait));
                                    progressDialog.setCancelable(false);
                                    // File and store deletion runs on a worker thread. The list
                                    // refresh is posted back to the UI thread because it touches
                                    // views.
                                    new Thread() {
                                        public void run() {
                                            PushMessageManager
                                                    .getInstance(getActivity())
                                                    .clearByType(
                                                            messageTypeFilter);
                                            //删除推送图片
                                            String packagename = getActivity().getPackageName();
                                            // The substring keeps the leading dot of the last
                                            // package segment, so a package "a.b.c" gives the path
                                            // "sdcard/.c/pushImage/".
                                            CommonUtility.deleteFileOrDirectory("sdcard/" + packagename.substring(packagename.lastIndexOf(".")) + "/pushImage/");
                                            //删除人脸抓拍图片
                                            if (messageTypeFilter
                                                    .equals("FaceDetection")
                                                    || messageTypeFilter
                                                    .equals("all")) {
                                                CommonUtility.deleteFileOrDirectory(imagePath);
                                            }
                                            // The face-comparison snapshot folder is deleted
                                            // whatever the filter is.
                                            CommonUtility.deleteFileOrDirectory(Environment.getExternalStorageDirectory().getPath() + "/snapshot/faceComparision");
                                            dismissProgress();
                                            getActivity().setResult(Activity.RESULT_CANCELED,
                                                    null);
                                            getActivity().runOnUiThread(
                                                    new Runnable() {
                                                        public void run() {
                                                            refreshList();
                                                        }
                                                    });
                                        }

                                    }.start();
                                }
                            }).setNegativeButton(R.string.common_cancel, new CommonAlertDialog.DialogClickListener() {
                        public void onClick(CommonAlertDialog dialog, int which) {
                            dialog.cancel();
                        }
                    }).show();
                }
            }
        });

        // Four filter entries. Each title is shown to the user, and each value becomes
        // messageTypeFilter, which is passed on to the loader.
        ArrayList<AlarmTypeItem> alarms = new ArrayList<AlarmTypeItem>();
        AlarmTypeItem item;
        //所有报警
        item = new AlarmTypeItem();
        item.setTitle(getString(R.string.push_all_alarm));
        item.setValue("all");
        alarms.add(item);
        //人脸检测
        item = new AlarmTypeItem();
        item.setTitle(ChannelMaskUtils.getAlarmTypeName(getActivity(), "FaceDetection"));
        item.setValue("FaceDetection");
        alarms.add(item);
        //移动检测
        item = new AlarmTypeItem();
        item.setTitle(ChannelMaskUtils.getAlarmTypeName(getActivity(), "VideoMotion"));
        item.setValue("VideoMotion");
        alarms.add(item);

        //其它报警
        item = new AlarmTypeItem();
        item.setTitle(getString(R.string.push_other_alarm));
        item.setValue("other");
        alarms.add(item);

        typePopup = new AlarmTypePopup(getActivity(), alarms, -1,
                getResources().getDimensionPixelOffset(R.dimen.alarmtype_list_height));

        typePopup.setOnTypeSelectListener(new AlarmTypePopup.OnTypeSelectListener() {
            @Override
            public void onDismiss() {
                titleTag.setSelected(false);
                CCTVMainActivity.instance.hidePopBg();
            }

            @Override
            public void onClick(AlarmTypeItem item) {
                title.setText(item.getTitle());
                // Picking a type retitles the bar, stores the filter and reloads without
                // auto-opening the first row.
                messageTypeFilter = item.getValue();
                refreshList();
            }
        });
    }

    private void initListView(View rootView) {
        // initTitleBar runs first because it creates typePopup, which the title click handler
        // uses.
        initTitleBar(rootView);
        deleteButton = rootView.findViewById(R.id.message_delete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (messageList == null
                        || messageList.size() == 0) {
                    showToast(R.string.push_no_data, 0);
                    return;
                }
                // Same dispatch as the "delete_message_action" event handler. There is no default,
                // so other indices do nothing.
                switch (PushFragment_pad.this.categoryIndex) {
                    case 0:
                        confirmDeleteAllPush();
                        break;
                    case 1:
                        confirmDeleteAllCamera();
                        break;
                    case 2:
                        confirmDeleteDoorEvents();
                        break;
                    case 3:
                        confirmDeleteAlarms();
                        break;
                }
            }
        });

        // The adapter reads messageList directly, so every reload shows up after
        // notifyDataSetChanged.
        messageAdapter = new MessageAdapter(getActivity(), R.layout.push_message_item_pad, messageList);
        emptyMessageView = rootView.findViewById(R.id.empty_message_lv);
        emptySubscribeView = rootView.findViewById(R.id.empty_subscribe_lv);
        rootView.findViewById(R.id.empty_subscribe_btn).setOnClickListener(this);
        alarmCancelButton = rootView.findViewById(R.id.alarm_cancle);
        alarmCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is shifted right by the left menu width so it lines up with the
                // content area. refreshList shows this button only while the loader reports alarm
                // items.
                int padding = getResources().getDimensionPixelSize(R.dimen.left_menu_width);

                cancelPopup.showAtLocation(contentView, Gravity.BOTTOM, padding, 0);
            }
        });

        contentView = rootView.findViewById(R.id.content);
        listView = (ListView) rootView.findViewById(R.id.device_listview);
        listView.setAdapter(messageAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The steps run in order: remember the row, highlight it, persist the read flag
                // (which reloads the list), then post the detail event for the side pane.
                selectedMessage = messageList.get(position);
                selectedView = view;
                messageAdapter.setSelectedItem(selectedMessage);
                messageAdapter.notifyDataSetChanged();
                markAsRead(selectedMessage, selectedView);
                showMessageDetail(selectedMessage);
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // ArrayAdapter returns the position as the item id, so this indexes the same entry
                // as position.
                final Object item = messageList.get((int) id);
                if (item instanceof MessageItem) {
                    final String key = ((MessageItem) item).key.toString();
                    new CommonAlertDialog.Builder(getActivity())
                            .setMessage(R.string.common_msg_del_confirm)
                            .setCancelable(false)
                            .setPositiveButton(R.string.common_confirm, new CommonAlertDialog.DialogClickListener() {
                                @Override
                                public void onClick(CommonAlertDialog dialog, int which) {
                                    // Push messages live in the "pushMessage" preferences as
                                    // "::"-separated strings under the item's key. Here field 3 is
                                    // the type, 4 the time, 5 the push id and 7 a number used in
                                    // face-comparison file names.
                                    SharedPreferences sharedPref = getActivity().getSharedPreferences("pushMessage", Context.MODE_PRIVATE);
                                    String values = sharedPref.getString(key, null);
                                    if (values != null) {
                                        String[] msg = values.split("::");
                                        String time = msg[4];
                                        String pushId = msg[5];
                                        String fullPackageName = getActivity().getPackageName();
                                        String packageName = fullPackageName.substring(fullPackageName.lastIndexOf("."));
                                        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("demoDevice", Context.MODE_PRIVATE);
                                        String savedPushId = sharedPreferences.getString("pushId", null);
                                        String fileName = DateUtils.formatDate(time, "yyyy-MM-dd HH:mm:ss");
                                        // Folder layout: sdcard/<.last package
                                        // segment>/pushImage/<stored pushId>/<message
                                        // pushId>/<time formatted by DateUtils>/. The whole folder
                                        // is deleted.
                                        String path = "sdcard/" + packageName + "/pushImage/" + savedPushId + "/" + pushId + "/" + fileName + "/";

                                        //删除原图、大图、缩略图
                                        CommonUtility.deleteFileOrDirectory(path);
                                        // Removes the three files the face-image download writes
                                        // per message: the original, the "bp" variant and the
                                        // thumbnail.
                                        String path1 = imagePath + pushId + "/";
                                        CommonUtility.deleteFile(path1 + fileName + ".jpg");
                                        CommonUtility.deleteFile(path1 + fileName + "bp.jpg");
                                        CommonUtility.deleteFile(path1 + fileName + "thumb.jpg");

                                        //如果是人脸比对报警，则删除推送的图片
                                        if (msg[3].equals("FaceComparision")) {
                                            int longTime = Integer.parseInt(msg[7]);
                                            // Stripping spaces, colons and hyphens turns
                                            // "yyyy-MM-dd HH:mm:ss" into 14 digits. Field 7 is
                                            // then appended as an int before each file suffix.
                                            String dateTime = time.replace(" ", "");
                                            dateTime = dateTime.replace(":", "");
                                            dateTime = dateTime.replace("-", "");
                                            String path2 = Environment.getExternalStorageDirectory().getPath()
                                                    + "/snapshot/faceComparision";
                                            CommonUtility.deleteFile(path2 + "/"
                                                    + dateTime + longTime + "capture.jpg");
                                            CommonUtility.deleteFile(path2 + "/"
                                                    + dateTime + longTime + "dataBase.jpg");
                                            CommonUtility.deleteFile(path2 + "/"
                                                    + dateTime + longTime + "oriCap.jpg");
                                        }

                                    }

                                    // The preference entry is removed even when no stored value
                                    // was found, and the list reloads with the first row reopened.
                                    SharedPreferences.Editor sharedPrefEditor = sharedPref.edit();
                                    sharedPrefEditor.remove(key);
                                    sharedPrefEditor.commit();
                                    refreshList(true);
                                }
                            }).setNegativeButton(R.string.common_cancel, new CommonAlertDialog.DialogClickListener() {
                        @Override
                        public void onClick(CommonAlertDialog dialog, int which) {
                            dialog.cancel();
                        }
                    }).show();

                } else if (item instanceof DoorEvent) {
                    new CommonAlertDialog.Builder(getActivity())
                            .setMessage(R.string.common_msg_del_confirm)
                            .setCancelable(false)
                            .setPositiveButton(R.string.common_confirm, new CommonAlertDialog.DialogClickListener() {
                                @Override
                                public void onClick(CommonAlertDialog dialog, int which) {
                                    DoorEvent event = (DoorEvent) item;
                                    // Door and alarm rows are deleted through their own managers,
                                    // which have no image files to clean up here.
                                    DoorEventManager.getInstance().deleteEvent(getActivity(), event.id);
                                    refreshList();
                                }
                            }).setNegativeButton(R.string.common_cancel, new CommonAlertDialog.DialogClickListener() {
                        @Override
                        public void onClick(CommonAlertDialog dialog, int which) {
                            dialog.cancel();
                        }
                    }).show();

                } else if (item instanceof AlarmEvent) {
                    new CommonAlertDialog.Builder(getActivity())
                            .setMessage(R.string.common_msg_del_confirm)
                            .setCancelable(false)
                            .setPositiveButton(R.string.common_confirm, new CommonAlertDialog.DialogClickListener() {
                                @Override
                                public void onClick(CommonAlertDialog dialog, int which) {
                                    AlarmEvent event = (AlarmEvent) item;
                                    MessageManager.getInstance().deleteMessage(event.getMessage().getId());
                                    refreshList();
                                }
                            }).setNegativeButton(R.string.common_cancel, new CommonAlertDialog.DialogClickListener() {
                        @Override
                        public void onClick(CommonAlertDialog dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();

                }

                // Returning true consumes the long press, so the normal item click does not also
                // fire.
                return true;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Asks the third pane to show the subscription page.
            case R.id.empty_subscribe_btn:
                Bundle bundle = new Bundle();
                bundle.putString("message_3page_flag_key", "message_subscribe_flag");
                new MessageEvent("message_3page_action", bundle).post();
                break;
            default:
                break;
        }
    }

    /**
     * Builds the popup that lists devices for alarm cancelling. A tap starts DeviceSubscribeTask,
     * and onCancelAlarmResult closes the progress dialog.
     */
    private void initCancelAlarmPopup() {
        View contentView = View.inflate(activity, R.layout.menu_alarm_cancle_pad, null);
        int padding = CommonUtility.dipToPx(activity, 48);
        // The list is fixed at three rows of 48dp each.
        int listHeight = padding * 3;

        ListView favoriteList = (ListView) contentView.findViewById(R.id.favorite_list);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, listHeight);
        favoriteList.setLayoutParams(params);
        favoriteList.setHeaderDividersEnabled(false);
        View header = new View(getActivity());
        // The empty header takes list position 0, which is why item clicks subtract one.
        favoriteList.addHeaderView(header);
        // The device list is read once, when the popup is built, and is not reloaded later.
        final List<DeviceInfo> devices = DeviceManager.getInstance().getDevicesByType(2);

        final DeviceAdapter adapter = new DeviceAdapter(activity, devices);
        favoriteList.setAdapter(adapter);
        favoriteList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(getActivity());
                    progressDialog.setMessage(getString(R.string.common_msg_wait));
                    progressDialog.setCancelable(false);
                } else {
                    // While a dialog is showing, further taps are ignored, so only one task starts
                    // at a time.
                    if (progressDialog.isShowing()) {
                        return;
                    }
                    progressDialog.setMessage(getString(R.string.common_msg_wait));
                    progressDialog.setCancelable(false);
                }
                progressDialog.show();
                // 列表第一项为头部视图，位置需减一
                DeviceInfo deviceInfo = (DeviceInfo) adapter.getItem(position - 1);
                if (deviceInfo != null) {
                    DeviceSubscribeTask task = new DeviceSubscribeTask(deviceInfo, PushFragment_pad.this);
                    task.execute();
                }
            }
        });

        Display defaultDisplay = activity.getWindowManager().getDefaultDisplay();
        int width = defaultDisplay.getWidth();

        int leftWidth = activity.getResources().getDimensionPixelSize(R.dimen.left_menu_width);
        // The popup spans the display width minus the left menu, covering just the content side.
        width = width - leftWidth;

        int height = ViewGroup.LayoutParams.WRAP_CONTENT;

        cancelPopup = new PopupWindow(contentView, width, height);
        // A background drawable together with outside-touchable and focusable lets a tap outside
        // or the back key dismiss the popup.
        cancelPopup.setBackgroundDrawable(new BitmapDrawable());
        cancelPopup.setOutsideTouchable(true);
        cancelPopup.setFocusable(true);
    }


    /**
     * Renders the three row kinds, highlights the selected message and, for face alarms, shows a
     * local thumbnail or starts a download task. Its own onFaceImageResult only logs.
     */
    private class MessageAdapter extends ArrayAdapter<Object> implements FaceImageTask.Callback {
        private LayoutInflater inflater;
        private int layoutRes;

        private Object selectedItem;

        public MessageAdapter(Context context, int resource, List<Object> objects) {
            super(context, resource, objects);

            inflater = LayoutInflater.from(context);
            layoutRes = resource;
        }

        public void setSelectedItem(Object item) {
            selectedItem = item;
        }

        /**
         * Matches rows by identifying fields rather than by reference, so the highlight can follow
         * an equal entry that is a different object. A null first argument, or two different
         * kinds, never match.
         */
        private boolean isSameMessage(Object item1, Object item2) {
            boolean result = false;

            if (item1 == null) {
                return false;
            }

            if (item2 instanceof AlarmEvent
                    && item1 instanceof AlarmEvent) {
                AlarmEvent alarm1 = (AlarmEvent) item1;
                AlarmEvent alarm2 = (AlarmEvent) item2;
                result = alarm1.getMessage().getId() == alarm2.getMessage().getId();
            } else if (item2 instanceof DoorEvent
                    && item1 instanceof DoorEvent) {
                DoorEvent door1 = (DoorEvent) item1;
                DoorEvent door2 = (DoorEvent) item2;
                result = door1.id.equals(door2.id);
            } else if (item2 instanceof MessageItem
                    && item1 instanceof MessageItem) {
                MessageItem push1 = (MessageItem) item1;
                MessageItem push2 = (MessageItem) item2;
                // A push row is identified by device, channel, type name, time and alarm id
                // together.
                result = push1.deviceId.equals(push2.deviceId)
                        && push1.channel.equals(push2.channel)
                        && push1.typeName.equals(push2.typeName)
                        && push1.time.equals(push2.time)
                        && push1.alarmId.equals(push2.alarmId);
            }

            return result;
        }

        @Override
        public int getCount() {
            // The count comes from the fragment's list, not from ArrayAdapter's own storage.
            return messageList.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MessageViewHolder holder;

            View view = convertView;
            if (convertView == null) {
                holder = new MessageViewHolder();
                view = inflater.inflate(layoutRes, null);
                holder.itemRoot = view.findViewById(R.id.push_item_root);
                holder.idText = (TextView) view.findViewById(R.id.push_id);
                holder.deviceText = (TextView) view.findViewById(R.id.push_device);
                holder.timeText = (TextView) view.findViewById(R.id.push_time);
                holder.typeNameText = (TextView) view.findViewById(R.id.push_type_name);
                holder.typeIcon = (ImageView) view.findViewById(R.id.push_type);
                holder.faceImage = (ImageView) view.findViewById(R.id.push_img);
                holder.readTag = (ImageView) view.findViewById(R.id.read_tag);
                holder.lineView = view.findViewById(R.id.line);

                view.setTag(holder);
            } else {
                holder = (MessageViewHolder) convertView.getTag();
            }
            // The divider is hidden on every row, including recycled views.
            holder.lineView.setVisibility(View.GONE);

            Object messageOrAlarm = messageList.get(position);
            if (isSameMessage(selectedItem, messageOrAlarm)) {
                holder.itemRoot.setSelected(true);
            } else {
                holder.itemRoot.setSelected(false);
            }

            if (messageOrAlarm instanceof AlarmEvent) {
                AlarmEvent alarm = (AlarmEvent) messageOrAlarm;
                String msgType = alarm.getMessage().getType();
                String time = alarm.getMessage().getTime();
                // This "strategy" value is the message's channel index and feeds the device label
                // below.
                int strategy = alarm.getMessage().getChannelIndex();
                boolean readed = alarm.getMessage().isRead();
                String channel = alarm.getChannelName();

                if (readed) {
                    holder.readTag.setVisibility(View.GONE);
                    holder.typeIcon.setImageResource(R.drawable.hd_common_list_alrambox_n);
                } else {
                    holder.readTag.setVisibility(View.VISIBLE);
                    holder.readTag.setImageResource(R.drawable.message_list_unread_n);
                    holder.typeIcon.setImageResource(R.drawable.hd_common_list_alrambox_n);
                }
                if ("AlarmLocal".equals(msgType)) {
                    holder.typeNameText.setText(getContext().getResources().getString(R.string.push_type_alarmbox_invade));
                } else {
                    holder.typeNameText.setText(ChannelMaskUtils.getAlarmTypeName(getContext(), msgType));
                }
                String device;

                // Label rules: with a channel name the label is "device_channel", except emergency
                // calls on index 0, which show only the device. Without a name, index 0 shows only
                // the device, and any other index shows the channel string plus index+1. For
                // example, index 2 ends in "3".
                if (channel != null) {
                    if (strategy == 0 && msgType.equals("RCEmergencyCall")) {
                        device = alarm.getMessage().getDeviceName();
                    } else {
                        device = alarm.getMessage().getDeviceName() + "_" + channel;
                    }
                } else {
                    if (strategy == 0) {
                        device = alarm.getMessage().getDeviceName();
                    } else {
                        device = alarm.getMessage().getDeviceName() + "_" + getContext().getResources().getString(R.string.remote_chn_num) + (strategy + 1);
                    }
                }
                holder.deviceText.setText(device);
                holder.timeText.setText(time);

                holder.faceImage.setVisibility(View.GONE);
            } else if (messageOrAlarm instanceof DoorEvent) {
                DoorEvent event = (DoorEvent) messageOrAlarm;
                // For call events the icon reflects whether the call was answered. Other door
                // events show their raw type as the title.
                if ("call".equals(event.type)) {
                   if (event.read) {
                      holder.readTag.setVisibility(View.GONE);
                   } else {
                      holder.readTag.setVisibility(View.VISIBLE);
                      holder.readTag.setImageResource(R.drawable.message_list_unread_n);
                   }
                    if (event.answered) {
                        holder.typeIcon.setImageResource(R.drawable.hd_message_list_no_answering_d);
                    } else {
                        holder.typeIcon.setImageResource(R.drawable.hd_message_list_no_answering_n);
                    }
                    holder.typeNameText.setText(R.string.push_door_call);
                    holder.deviceText.setText(event.deviceName);
                    holder.timeText.setText(event.time);
                    holder.faceImage.setVisibility(View.GONE);
                } else {
                    if (event.read) {
                        holder.readTag.setVisibility(View.GONE);
                        holder.typeIcon.setImageResource(R.drawable.hd_common_list_vto_n);
                    } else {
                        holder.readTag.setVisibility(View.VISIBLE);
                        holder.readTag.setImageResource(R.drawable.message_list_unread_n);
                        holder.typeIcon.setImageResource(R.drawable.hd_common_list_vto_n);
                    }
                    holder.typeNameText.setText(event.type);
                    holder.deviceText.setText(event.deviceName);
                    holder.timeText.setText(event.time);
                    holder.faceImage.setVisibility(View.GONE);
                }
            } else if (messageOrAlarm instanceof MessageItem) {
                MessageItem item = (MessageItem) messageOrAlarm;
                String type = item.deviceId.toString();
                String channel = item.channel.toString();
                String pushId = item.alarmId.toString();
                String deviceName = item.deviceName.toString();
                String time = item.time.toString();
                String msgType = item.typeName.toString();
                String targetType = item.type.toString();
                String readState = item.readState.toString();
                // A read state of "1" hides the unread badge. Any other value shows it.
                if (readState.equals("1")) {
                    holder.readTag.setVisibility(View.GONE);
                    holder.typeIcon.setImageResource(R.drawable.hd_common_list_livepreview_n);
                } else {
                    holder.readTag.setVisibility(View.VISIBLE);
                    holder.readTag.setImageResource(R.drawable.message_list_unread_n);
                    holder.typeIcon.setImageResource(R.drawable.hd_common_list_livepreview_n);
                }
                String extra = item.rawMessage.toString();
                time.substring(time.indexOf("-") + 1);
                String content = item.pushType.toString();
                // The raw stored string goes into the hint and the push type into the text.
                // markAsRead and openMessage read both back from the row view.
                holder.idText.setHint(extra);
                holder.idText.setText(content);
                holder.deviceText.setText(deviceName);
                Log.e("PushList", "报警名称" + deviceName);
                holder.timeText.setText(time);

                // When a channel mask is present, its text is appended to the type name.
                holder.typeNameText.setText(msgType + (item.channelMask != null && !item.channelMask.equals("") ? ChannelMaskUtils.getChannelMaskText(getContext(), item.channelMask) : ""));
                holder.faceImage.setVisibility(View.GONE);
                // 如果是人脸抓拍报警,则显示默认的人脸图片
                if (targetType.equals("FaceDetection") || targetType.equals("FaceOverHeating")) {
                    holder.faceImage.setVisibility(View.VISIBLE);
                    holder.faceImage.setImageResource(R.drawable.eventlist_face);
                    String tag = String.valueOf(position);
                    holder.faceImage.setTag(tag);
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                    Date date = null;
                    try {
                        // If parsing fails, date stays null and the calendar keeps the current
                        // time, so the key then comes from the clock.
                        date = format.parse(time);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    Calendar calendar = Calendar.getInstance();
                    if (date != null) {
                        calendar.setTime(date);
                    }

                    int year = calendar.get(Calendar.YEAR);
                    int month = calendar.get(Calendar.MONTH) + 1;
                    int day = calendar.get(Calendar.DAY_OF_MONTH);
                    int hour = calendar.get(Calendar.HOUR_OF_DAY);
                    int minutes = calendar.get(Calendar.MINUTE);
                    int second = calendar.get(Calendar.SECOND);
                    // Calendar months start at 0, hence the +1. A message time of "yyyy-MM-dd
                    // HH:mm:ss" becomes the same 14 digits with no separators, matching the file
                    // names.
                    String timeKey = String.format("%04d%02d%02d%02d%02d%02d", year, month, day, hour, minutes, second);
                    String localPath = imagePath + pushId + "/";
                    String bigImagePath = localPath + timeKey + ".jpg";
                    String thumbsImagePath = localPath + timeKey + "thumb.jpg";


                    File imageFile = new File(thumbsImagePath);
                    if (imageFile.exists()) {
                        // The thumbnail is scaled to 64x64 without filtering and stored in the
                        // shared field, replacing the previous row's bitmap.
                        thumbnail = BitmapFactory.decodeFile(thumbsImagePath, null);
                        if (thumbnail != null) {
                            LogHelper.d("DownFacePictureTask", "alarmId：" + pushId + ",本地缩略图已存在，直接显示" + thumbnail.getWidth() + "," + thumbnail.getHeight(), null);
                            thumbnail = Bitmap.createScaledBitmap(thumbnail, 64, 64, false);
                            holder.faceImage.setImageBitmap(thumbnail);
                        }
                    } else {
                        // The stored device id and 1-based channel are parsed as integers. The
                        // channel is made 0-based for the task, and each download gets a new
                        // cached thread pool.
                        int deviceId = Integer.parseInt(type);
                        DeviceInfo device = DeviceManager.getInstance().getDeviceById(deviceId);

                        FaceImageTask task = new FaceImageTask(10, holder.faceImage, device, Integer.parseInt(channel) - 1, tag, localPath, bigImagePath, thumbsImagePath, time, this);
                        task.executeOnExecutor(Executors.newCachedThreadPool());
                    }
                }
            }

            return view;
        }

        @Override
        public void onFaceImageResult(int errorCode, String name, String userId) {
            // 0 means downloaded, -1 means the file already existed, and any other code is logged
            // as a failure.
            if (errorCode == 0) {
                LogHelper.d("DownFacePictureTask", "下载图片成功", null);
            } else if (errorCode == -1) {
                LogHelper.d("DownFacePictureTask", "图片已存在，不重复下载", null);
            } else {
                LogHelper.d("DownFacePictureTask", "下载图片失败：" + errorCode, null);
            }
        }

        class MessageViewHolder {
            TextView idText;
            TextView deviceText;
            TextView timeText;
            TextView typeNameText;
            ImageView typeIcon;
            ImageView faceImage;
            ImageView readTag;
            View lineView;
            View itemRoot;
        }
    }

    /**
     * Push callback. It may arrive off the main thread, so the reload is posted to the UI thread,
     * runs only while the fragment is visible, and swallows exceptions.
     */
    @Override
    public void onReceive() {
        LogHelper.i("info", "onReceive", null);
        if (messageAdapter == null) {
            return;
        }
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // 刷新页面
                    if (isVisible()) {
                        refreshList();
                    }
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * Delete-all for category 0. It clears push records and images for the current filter, then
     * also clears door events and alarm messages before reloading with the first row opened.
     */
    public void confirmDeleteAllPush() {
        new CommonAlertDialog.Builder(getActivity())
                .setMessage(R.string.common_msg_del_allpush_confirm)
                .setCancelable(false)
                .setPositiveButton(R.string.common_confirm, new CommonAlertDialog.DialogClickListener() {
                    public void onClick(CommonAlertDialog dialog, int which) {
                        progressDialog = ProgressDialog.show(getActivity(), getString(R.string.common_msg_wait), getString(R.string.common_msg_wait));
                        progressDialog.setCancelable(false);
                        new Thread() {

                            public void run() {
                                PushMessageManager
                                        .getInstance(getActivity())
                                        .clearByType(
                                                messageTypeFilter);
                                //删除推送图片
                                String packagename = getActivity().getPackageName();
                                CommonUtility.deleteFileOrDirectory("sdcard/" + packagename.substring(packagename.lastIndexOf(".")) + "/pushImage/");
                                if (messageTypeFilter
                                        .equals("FaceDetection")
                                        || messageTypeFilter
                                        .equals("all")) {
                                    if (imagePath != null) {
                                        CommonUtility.deleteFileOrDirectory(imagePath);
                                    }
                                }

                                dismissProgress();
                                getActivity().setResult(Activity.RESULT_CANCELED,
                                        null);

                                DoorEventManager.getInstance().clearAll(getActivity());
                                MessageManager.getInstance().clearAll();

                                getActivity().runOnUiThread(
                                        new Runnable() {
                                            public void run() {
                                                refreshList(true);
                                            }
                                        });
                            }

                        }.start();
                    }
                }).setNegativeButton(R.string.common_cancel, new CommonAlertDialog.DialogClickListener() {
            public void onClick(CommonAlertDialog dialog, int which) {
                dialog.cancel();
            }
        }).show();
    }

    /**
     * Delete-all for category 1. It clears push records and image folders only, leaving door and
     * alarm data alone.
     */
    public void confirmDeleteAllCamera() {
        new CommonAlertDialog.Builder(getActivity())
                .setMessage(R.string.common_msg_del_allpush_confirm)
                .setCancelable(false)
                .setPositiveButton(R.string.common_confirm, new CommonAlertDialog.DialogClickListener() {
                    public void onClick(CommonAlertDialog dialog, int which) {
                        progressDialog = ProgressDialog.show(getActivity(), getString(R.string.common_msg_wait), getString(R.string.common_msg_wait));
                        progressDialog.setCancelable(false);
                        new Thread() {

                            public void run() {
                                PushMessageManager
                                        .getInstance(getActivity())
                                        .clearByType(
                                                messageTypeFilter);
                                //删除推送图片
                                String packagename = getActivity().getPackageName();
                                CommonUtility.deleteFileOrDirectory("sdcard/" + packagename.substring(packagename.lastIndexOf(".")) + "/pushImage/");
                                if (messageTypeFilter
                                        .equals("FaceDetection")
                                        || messageTypeFilter
                                        .equals("all")) {
                                    if (imagePath != null) {
                                        CommonUtility.deleteFileOrDirectory(imagePath);
                                    }
                                }

                                dismissProgress();
                                getActivity().setResult(Activity.RESULT_CANCELED,
                                        null);

                                getActivity().runOnUiThread(
                                        new Runnable() {
                                            public void run() {
                                                refreshList(true);
                                            }
                                        });
                            }

                        }.start();
                    }
                }).setNegativeButton(R.string.common_cancel, new CommonAlertDialog.DialogClickListener() {
            public void onClick(CommonAlertDialog dialog, int which) {
                dialog.cancel();
            }
        }).show();
    }

    /**
     * Delete-all for category 2. It clears door events synchronously on the UI thread, with no
     * progress dialog.
     */
    public void confirmDeleteDoorEvents() {
        new CommonAlertDialog.Builder(getActivity())
                .setMessage(R.string.common_msg_del_allpush_confirm)
                .setCancelable(false)
                .setPositiveButton(R.string.common_confirm, new CommonAlertDialog.DialogClickListener() {
                    public void onClick(CommonAlertDialog dialog, int which) {
                        DoorEventManager.getInstance().clearAll(getActivity());
                        refreshList(true);
                    }
                }).setNegativeButton(R.string.common_cancel, new CommonAlertDialog.DialogClickListener() {
            public void onClick(CommonAlertDialog dialog, int which) {
                dialog.cancel();
            }
        }).show();
    }

    /**
     * Delete-all for category 3. It clears alarm messages synchronously and reloads.
     */
    public void confirmDeleteAlarms() {
        new CommonAlertDialog.Builder(getActivity())
                .setMessage(R.string.common_msg_del_allpush_confirm)
                .setCancelable(false)
                .setPositiveButton(R.string.common_confirm, new CommonAlertDialog.DialogClickListener() {
                    public void onClick(CommonAlertDialog dialog, int which) {
                        MessageManager.getInstance().clearAll();
                        refreshList(true);
                    }
                }).setNegativeButton(R.string.common_cancel, new CommonAlertDialog.DialogClickListener() {
            public void onClick(CommonAlertDialog dialog, int which) {
                dialog.cancel();
            }
        }).show();
    }

    /**
     * The index is always written to SelectionHolder, so loadCategory restores it when views are
     * rebuilt. A reload happens only when the index actually changes.
     */
    public void setCategory(int index) {
        SelectionHolder.getInstance().setIndex(index);


        if (categoryIndex != index) {
            categoryIndex = index;
            refreshList();
        }
    }

    @Override
    public void onResume() {
        // Reloads and opens the first row only while visible, so the detail pane follows whatever
        // list is on screen.
        if (isVisible()) {
            refreshList(true);
        }
        super.onResume();
    }

    /**
     * The varargs flag is optional. With no argument, or false, the first row is not opened. A
     * null context means the fragment is detached, and nothing is done.
     */
    private void refreshList(final boolean... openFirst) {
        if (getContext() == null) {
            return;
        }

        //设置标题
        if (categoryIndex == 0) {
            titleText.setText(R.string.push_all_message);
        } else if (categoryIndex == 1) {
            titleText.setText(R.string.push_camera_message);
        } else if (categoryIndex == 2) {
            titleText.setText(R.string.push_vto_message);
        } else {
            // Any index other than 0, 1 or 2 gets the alarm-box title.
            titleText.setText(R.string.push_box_message);
        }

        showLoading(R.string.common_msg_wait, false);
        // 用Handler返回主线程，加载监听到的数据。
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (PushMessageLoader.getInstance().getAlarmItems().size() > 0) {
                    alarmCancelButton.setVisibility(View.VISIBLE);
                } else {
                    alarmCancelButton.setVisibility(View.GONE);
                }

                if (messageList == null) {
                    messageList = new ArrayList<Object>();
                } else {
                    // The list is cleared and refilled in place so the adapter keeps the same
                    // reference.
                    messageList.clear();
                }

                messageList.addAll(PushMessageLoader.getInstance().getMessages());
                messageAdapter.notifyDataSetChanged();
                updateEmptyState();

                if (openFirst != null && openFirst.length > 0
                        && openFirst[0]) {
                    // openFirstItem leads through the click handler to markAsRead, which calls
                    // refreshList with no flag, so the chain stops after one reload.
                    openFirstItem();
                }

                hideLoading();
            }
        };
        PushMessageLoader.getInstance().load(getActivity(), categoryIndex, messageTypeFilter, handler);
    }

    private void openFirstItem() {
        if (messageList != null && messageList.size() > 0) {
            // A throwaway row view is built so performItemClick runs the normal click path.
            // markAsRead reads the push record from this view's hint.
            View firstItem = listView.getAdapter().getView(0, null, null);
            listView.performItemClick(firstItem, 0, listView.getAdapter().getItemId(0));
        } else {
            // 发送三页面Event
            Bundle bundle = new Bundle();
            // With an empty list, the third pane is told to show its empty placeholder instead.
            bundle.putString("message_3page_flag_key", "message_local_push_empty_fragment_flag");
            new MessageEvent("message_3page_action", bundle).post();
        }
    }

    /**
     * Persists the read state for the clicked row. For push rows it rewrites the stored string
     * rebuilt from the row's hint, keyed by field 7. Door rows update both the object and the
     * manager. Alarm rows always write.
     */
    private void markAsRead(Object item, View view) {
        if (item instanceof MessageItem) {
            TextView idText = (TextView) view.findViewById(R.id.push_id);
            String msg = idText.getHint().toString();
            try {
                SharedPreferences sharedPref = getActivity().getSharedPreferences("pushMessage", Context.MODE_PRIVATE);
                String[] msgs = msg.split("::");
                String key = msgs[7];
                // 将已读标记置为1
                if ("0".equals(msgs[msgs.length - 2])) {
                    msgs[msgs.length - 2] = "1";
                }
                if ("0".equals(msgs[msgs.length - 5])) {
                    msgs[msgs.length - 5] = "1";
                }
                StringBuilder stringBuilder = new StringBuilder();
                for (int i = 0; i < msgs.length; i++) {
                    stringBuilder.append(msgs[i]);
                    stringBuilder.append("::");
                }
                // Each field was followed by "::", so the last two characters are cut to restore
                // the original join.
                stringBuilder.delete(stringBuilder.length() - 2, stringBuilder.length());
                String values = stringBuilder.toString();

                SharedPreferences.Editor sharedPrefEditor = sharedPref.edit();
                sharedPrefEditor.putString(key, values);
                sharedPrefEditor.commit();
                refreshList();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (item instanceof DoorEvent) {
            DoorEvent doorEvent = (DoorEvent) item;
            if (!doorEvent.read) {
                doorEvent.read = true;
                DoorEventManager.getInstance().markAsRead(getActivity(), doorEvent.id);
            }
            refreshList();
        } else if (item instanceof AlarmEvent) {
            AlarmEvent alarmEvent = (AlarmEvent) item;
            AlarmMessage message = alarmEvent.getMessage();
            message.setRead(true);
            MessageManager.getInstance().updateMessage(message);
            refreshList();
        }
    }

    /**
     * Collects type, device, channel and time for the clicked row and posts them to the detail
     * pane. Fields stay empty strings for unknown kinds, and alarmLinkDevice can be true only for
     * alarm rows.
     */
    private void showMessageDetail(Object item) {
        String messageType = "";
        String messageTime = "";
        String deviceName = "";
        String channelName = "";
        String deviceType = "";
        boolean hasDevice = false;

        if (item instanceof AlarmEvent) {
            AlarmEvent alarmEvent = (AlarmEvent) item;
            messageType = alarmEvent.getMessage().getType();
            deviceName = alarmEvent.getMessage().getDeviceName();
            channelName = alarmEvent.getChannelName();
            messageTime = alarmEvent.getMessage().getTime();

            AlarmItem alarmItem = AlarmDataManager.getInstance().getAlarmItem(alarmEvent.getMessage().getDeviceIp(), alarmEvent.getMessage().getChannelIndex());

            // True only when an alarm item exists for this IP and channel and its device is still
            // registered.
            hasDevice = alarmItem != null && DeviceManager.getInstance().getDeviceById(alarmItem.getDeviceId()) != null;

            deviceType = "alarm";
        } else if (item instanceof DoorEvent) {
            DoorEvent doorEvent = (DoorEvent) item;
            if ("call".equals(doorEvent.type)) {
                messageType = getString(R.string.push_door_call);
            } else {
                messageType = doorEvent.type;
            }
            deviceName = doorEvent.deviceName;
            channelName = "Channel 1";
            messageTime = doorEvent.time;

            deviceType = "door";
        } else if (item instanceof MessageItem) {
            MessageItem messageItem = (MessageItem) item;
            messageType = messageItem.typeName.toString()
                    + (messageItem.channelMask != null && !messageItem.channelMask.equals("") ? ChannelMaskUtils.getChannelMaskText(getContext(), messageItem.channelMask) : "");
            // A push device name "Cam - Ch2" splits into device "Cam" and channel "Ch2". Without
            // the " - " separator both are left empty.
            String[] names = messageItem.deviceName.toString().split(" - ");
            if (names != null
                    && names.length > 1
                    && names[0] != null
                    && names[1] != null) {
                deviceName = names[0];
                channelName = names[1];
            } else {
                deviceName = "";
                channelName = "";
            }
            messageTime = messageItem.time.toString();
            deviceType = "cctv";
        }
        // 发送三页面Event
        Bundle bundle = new Bundle();
        bundle.putString("messageType", messageType);
        bundle.putString("deviceType", deviceType);
        bundle.putString("deviceName", deviceName);
        bundle.putString("channelName", channelName);
        bundle.putString("messageTime", messageTime);
        bundle.putBoolean("alarmLinkDevice", hasDevice);

        bundle.putString("message_3page_flag_key",
                "message_local_push_detail_fragment_flag");
        new MessageEvent("message_3page_action", bundle).post();
    }

    /**
     * Acts on the remembered row when the link-camera event arrives. Push rows are marked read and
     * opened by push type, door rows are only marked read, and alarm rows are routed to their
     * first channel's device.
     */
    private void openMessage(Object item, View view) {
        if (item instanceof MessageItem) {
            TextView idText = (TextView) view.findViewById(R.id.push_id);
            String msg = idText.getHint().toString();
            try {
                SharedPreferences sharedPref = getActivity().getSharedPreferences("pushMessage", Context.MODE_PRIVATE);
                String[] msgs = msg.split("::");
                String key = msgs[7];
                // 将已读标记置为1
                if ("0".equals(msgs[msgs.length - 2])) {
                    msgs[msgs.length - 2] = "1";
                }
                if ("0".equals(msgs[msgs.length - 5])) {
                    msgs[msgs.length - 5] = "1";
                }
                StringBuilder stringBuilder = new StringBuilder();
                for (int i = 0; i < msgs.length; i++) {
                    stringBuilder.append(msgs[i]);
                    stringBuilder.append("::");
                }
                stringBuilder.delete(stringBuilder.length() - 2, stringBuilder.length());
                String values = stringBuilder.toString();

                SharedPreferences.Editor sharedPrefEditor = sharedPref.edit();
                sharedPrefEditor.putString(key, values);
                sharedPrefEditor.commit();

                // 报警盒与存储类消息只刷新列表，不打开详情
                String msgType = msgs[3];
                // Alarm-box and storage messages have nothing to open, so they only reload. If the
                // record could not be parsed, this check is skipped and the opening code below
                // still runs.
                if (msgType.equals("AlarmBoxAlarm") || msgType.equals("StorageNotExist")
                        || msgType.equals("StorageLowSpace") || msgType.equals("StorageFailure")) {
                    refreshList();
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            int pushType;
            try {
                // The row text holds the push type. A non-numeric value falls back to type 0.
                pushType = Integer.parseInt(idText.getText().toString());
            } catch (Exception e) {
                e.printStackTrace();
                pushType = 0;
            }

            openMessageByType(msg, pushType);
        } else if (item instanceof DoorEvent) {
            DoorEvent event = (DoorEvent) item;
            // Call events keep their unread state here. Only non-call events are marked read.
            if (!"call".equals(event.type) && !event.read) {
                event.read = true;
                DoorEventManager.getInstance().markAsRead(getActivity(), event.id);
            }
        } else if (item instanceof AlarmEvent) {
            AlarmMessage message = ((AlarmEvent) item).getMessage();
            message.setRead(true);
            MessageManager.getInstance().updateMessage(message);

            AlarmItem alarmItem = AlarmDataManager.getInstance().getAlarmItem(message.getDeviceIp(), message.getChannelIndex());
            DeviceInfo device = alarmItem == null ? null : DeviceManager.getInstance().getDeviceById(alarmItem.getDeviceId());
            if (device != null) {
                // A strategy of 0 routes as device type 0 and needs the first channel. Otherwise
                // the device is treated as a CameraDevice and routed as type 1 with its id, and
                // the channel id is optional.
                if (device.getStrategy() == 0) {
                    ChannelInfo channelInfo = ChannelManager.getInstance().getFirstChannel(alarmItem.getDeviceId());
                    if (channelInfo != null) {
                        Bundle data = new Bundle();
                        data.putSerializable("Message", message);
                        data.putInt("ChannelID", channelInfo.getId());
                        data.putInt("DeviceType", 0);
                        data.putBoolean("push_mode", true);
                        AppSession.getRouter().route(data);
                    }
                } else {
                    ChannelInfo channelInfo = ChannelManager.getInstance().getFirstChannel(alarmItem.getDeviceId());
                    Bundle data = new Bundle();
                    if (channelInfo != null) {
                        data.putInt("ChannelID", channelInfo.getId());
                    }
                    CameraDevice cameraDevice = (CameraDevice) device;
                    data.putSerializable("Message", message);
                    data.putInt("DeviceType", 1);
                    data.putInt("DeviceID", cameraDevice.getDeviceId());
                    data.putBoolean("push_mode", true);
                    AppSession.getRouter().route(data);
                }
            }
        }
    }

    /**
     * Types 2 and 3 are opened right away. The mounted-storage check then runs for every type, so
     * types 2 and 3 also get the missing-card toast when storage is absent. Type 0 additionally
     * needs free space, and other types open nothing more.
     */
    private void openMessageByType(String msg, int pushType) {
        if (pushType == 2 || pushType == 3) {
            openPushDetail(msg, pushType);
        }

        // 保存文件前检查本地存储的状态
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            switch (pushType) {
                case 0:
                    if (hasEnoughStorage()) {
                        openPushDetail(msg, pushType);
                    } else {
                        showToast(R.string.common_msg_sdcard_full, 0);
                    }
                    break;
                case 1:
                    openPushDetail(msg, pushType);
                    break;
                default:
                    break;
            }
        } else {
            showToast(R.string.pb_sdcard_not_exist, 0);
        }
    }

    private boolean hasEnoughStorage() {
        String pathName = Environment.getExternalStorageDirectory().getPath();
        // 获取指定路径的统计量
        StatFs stat = new StatFs(pathName);
        // 获取分区可用块数
        long availableBlocks = stat.getAvailableBlocks();
        // 获取文件系统中块的大小，字节为单位
        long blockSize = stat.getBlockSize();
        // 可用空间需大于30M
        long AVAILABLE_SIZE = availableBlocks * blockSize;
        // The threshold is 31,457,280 bytes. With 4096-byte blocks that means more than 7,680 free
        // blocks. Both factors are long, so the product does not overflow int.
        return AVAILABLE_SIZE > 30 * 1024 * 1024;
    }

    private void openPushDetail(String msg, int pushType) {
        String[] msgs = msg.split("::");
        String pushTypeValue = msgs[3];
        // Face-comparison records with more than 17 fields open the stranger detail, and shorter
        // ones open the regular face detail. Cross-line records need more than 10 fields for the
        // perimeter screen, and everything else goes through the router.
        if (pushTypeValue.equals("FaceComparision")) {
            Intent intent = new Intent();
            intent.putExtra("msg", msg);
            intent.putExtra("pushType", pushType);
            intent.putExtra("linkChannelNums", linkChannelNums);
            intent.putExtra("isFromNotification", true);
            if (msgs.length > 17) {
                intent.setClass(getActivity(), FaceDetectStrangerDetail.class);
            } else {
                intent.setClass(getActivity(), FaceDetectDetail.class);
            }
            startActivity(intent);
        } else if (pushTypeValue.equals("CrossLineDetection")
                && msgs.length > 10) {
            Intent intent = new Intent();
            intent.putExtra("msg", msg);
            intent.putExtra("pushType", pushType);
            intent.putExtra("linkChannelNums", linkChannelNums);
            intent.setClass(getActivity(), PerimeterDetailActivity.class);
            startActivity(intent);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("msg", msg);
            bundle.putInt("pushType", pushType);
            bundle.putSerializable("linkChannelNums", linkChannelNums);
            bundle.putBoolean("is_from_notify", true);
            AppSession.getRouter().route(bundle);
        }
    }

    /**
     * Checks the three device groups in order and stops at the first hit: push enabled on a type-0
     * device, camera type 1 among type-1 devices, or alarm enabled among type-2 devices. The casts
     * assume each group holds those classes.
     */
    private boolean hasSubscribedDevice() {
        boolean isSubscribed = false;
        List<DeviceInfo> devices = DeviceManager.getInstance().getDevicesByType(0);
        for (DeviceInfo device : devices) {
            if (MessageManager.getInstance().isPushEnabled(device.getDeviceId())) {
                isSubscribed = true;
                break;
            }
        }

        if (!isSubscribed) {
            devices = DeviceManager.getInstance().getDevicesByType(1);
            for (DeviceInfo device : devices) {
                if (((CameraDevice) device).getCameraType() == 1) {
                    isSubscribed = true;
                    break;
                }
            }
        }

        if (!isSubscribed) {
            devices = DeviceManager.getInstance().getDevicesByType(2);

            for (DeviceInfo device : devices) {
                if (((AlarmBoxSource) device).isAlarmEnabled()) {
                    isSubscribed = true;
                    break;
                }
            }
        }

        return isSubscribed;
    }

    private void updateEmptyState() {
        //如果页面不可见，什么都不做
        if (!isVisible()) {
            return;
        }

        // 第三页按钮管理事件
        Bundle bundle;
        // An empty list shows the "no messages" view when some device is subscribed, otherwise the
        // subscribe prompt. The subscribe action is announced as false only in that second case.
        if (messageList.size() == 0) {
            if (hasSubscribedDevice()) {
                bundle = new Bundle();
                bundle.putBoolean("show_subscribe_action", true);
                new MessageEvent("show_subscribe_action", bundle).post();

                emptySubscribeView.setVisibility(View.GONE);
                emptyMessageView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            } else {
                bundle = new Bundle();
                bundle.putBoolean("show_subscribe_action", false);
                new MessageEvent("show_subscribe_action", bundle).post();

                emptySubscribeView.setVisibility(View.VISIBLE);
                emptyMessageView.setVisibility(View.GONE);
                listView.setVisibility(View.GONE);
            }
        } else {
            bundle = new Bundle();
            bundle.putBoolean("show_subscribe_action", true);
            new MessageEvent("show_subscribe_action", bundle).post();

            emptyMessageView.setVisibility(View.GONE);
            emptySubscribeView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shares the stored index with setCategory, so a rebuilt view shows the last chosen category.
     */
    protected void loadCategory() {
        this.categoryIndex = SelectionHolder.getInstance().getIndex();
    }

    /**
     * The reference is cleared only when the dialog was showing. The next use then creates a fresh
     * dialog.
     */
    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();

            progressDialog = null;
        }
    }

    /**
     * Field 1 of the message is the device id and field 2 the channel number. A missing message
     * gives false, and a non-numeric field throws NumberFormatException from parseInt.
     */
    private boolean hasLinkedChannel(Bundle bundle) {
        boolean result = false;
        String msg = bundle.getString("msg");
        if (msg != null) {
            String[] msgs = msg.split("::");
            String deviceIdText = msgs[1];
            String channelText = msgs[2];
            int deviceId = Integer.parseInt(deviceIdText);
            // 编号不小于1000000的为云端设备
            if (deviceId >= 1000000) {
                DeviceEntity deviceEntity = DeviceDao.getInstance(getActivity(), AppSession.getAccountService().getUsername(3))
                        .getDeviceById(deviceId - 1000000);
                if (deviceEntity != null && ChannelDao.getInstance(getActivity(), AppSession.getAccountService().getUsername(3))
                        .getChannelBySNAndNum(deviceEntity.getSN(), Integer.parseInt(channelText)) != null) {
                    result = true;
                }
            } else if (ChannelManager.getInstance().getChannel(Integer.parseInt(deviceIdText), Integer.parseInt(channelText)) != null) {
                result = true;
            }
        }
        return result;
    }

    private void openPushFromArguments() {
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }

        // Sources 10 and 8 are handled by the other argument handlers. A push whose channel is not
        // found locally or in the cloud is not opened.
        if (bundle.getInt("source") == 10 || bundle.getInt("source") == 8 || !hasLinkedChannel(bundle)) {
            return;
        }

        boolean isPushEvent = bundle.getBoolean("isPushEvent", false);
        boolean isGoToPushTab = bundle.getBoolean("isGoToPushTab", false);
        if (isPushEvent && isGoToPushTab) {
            openPushDetail(bundle.getString("msg"), bundle.getInt("pushType"));
        }
    }

    /**
     * Handles source 8. The message must have exactly 9 fields, with field 1 equal to "alarmPIR"
     * and field 8 equal to "true". Field 3 is a cloud device id, which is shifted back by 1000000
     * for the lookup.
     */
    private void openPirDetail() {
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }

        if (bundle.getInt("source") != 8) {
            return;
        }

        String msg = bundle.getString("msg");
        String[] msgs = msg.split("::");

        if (msgs.length != 9) {
            return;
        }

        if (!msgs[1].equals("alarmPIR")) {
            return;
        }

        if (!msgs[8].equals("true")) {
            return;
        }

        DeviceEntity deviceEntity = DeviceDao.getInstance(getActivity(), AppSession.getAccountService()
                .getUsername(3)).getDeviceById(Integer.parseInt(msgs[3]) - 1000000);

        DeviceInfo deviceInfo = deviceEntity.toDevice();

        Intent intent = new Intent();
        Bundle data = new Bundle();
        // Rebuilds a shorter message for the door events screen: device name, id, "0", the type
        // and field 6.
        data.putString("msg", deviceInfo.getDeviceName() + "::" + msgs[3] + "::0::" + msgs[1] + "::" + msgs[6]);
        intent.putExtras(data);
        intent.setClass(getActivity(), DoorPushEventsTabActivity.class);

        startActivity(intent);
    }

    /**
     * Handles source 10. Field 5 is the stored alarm message id, field 1 the device serial and
     * field 2 the channel index. The message is marked read before any device lookup, so it stays
     * read even when nothing opens.
     */
    private void openLinkedMessage() {
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }

        if (bundle.getInt("source") != 10) {
            return;
        }

        String msg = bundle.getString("msg");
        String[] msgs = msg.split("::");

        MessageManager messageManager = MessageManager.getInstance();

        AlarmMessage message = messageManager.getMessageById(Integer.valueOf(msgs[5]));
        message.setRead(true);
        messageManager.updateMessage(message);

        DeviceInfo device = DeviceManager.getInstance().getDeviceBySerial(msgs[1]);
        if (device == null) {
            return;
        }

        AlarmItem alarmItem = AlarmDataManager.getInstance().getAlarmItem(device.getIp(), Integer.valueOf(msgs[2]));

        device = DeviceManager.getInstance().getDeviceById(alarmItem.getDeviceId());
        if (device == null) {
            return;
        }

        // Routing matches the alarm branch of openMessage: strategy 0 needs a first channel, and
        // anything else is routed as a camera with an optional channel id.
        if (device.getStrategy() == 0) {
            ChannelInfo channelInfo = ChannelManager.getInstance().getFirstChannel(alarmItem.getDeviceId());
            if (channelInfo != null) {
                Bundle data = new Bundle();
                data.putSerializable("Message", message);
                data.putInt("ChannelID", channelInfo.getId());
                data.putInt("DeviceType", 0);
                data.putBoolean("push_mode", true);

                AppSession.getRouter().route(data);
            }
        } else {
            CameraDevice cameraDevice = (CameraDevice) device;
            ChannelInfo channelInfo = ChannelManager.getInstance().getFirstChannel(alarmItem.getDeviceId());

            Bundle data = new Bundle();
            if (channelInfo != null) {
                data.putInt("ChannelID", channelInfo.getId());
            }
            data.putSerializable("Message", message);
            data.putInt("DeviceType", 1);
            data.putInt("DeviceID", cameraDevice.getDeviceId());
            data.putBoolean("push_mode", true);

            AppSession.getRouter().route(data);
        }
    }

    /**
     * Callback from DeviceSubscribeTask started by the cancel-alarm popup. It closes the dialog
     * that blocked repeat taps, and 0 means success.
     */
    @Override
    public void onCancelAlarmResult(int errorCode) {
        dismissProgress();
        if (errorCode == 0) {
            showToast(R.string.alarmbox_message_cancel_alarm_success, 20000);
        } else {
            showToast(R.string.alarmbox_message_cancel_alarm_failed, 0);
        }
    }

    /**
     * Lists device names for the cancel-alarm popup. Item ids are simply positions, and getItem
     * indexes the device list directly, so callers must undo the header offset.
     */
    public class DeviceAdapter extends BaseAdapter {
        private Context context;
        private List<DeviceInfo> devices;
        private LayoutInflater inflater;

        public DeviceAdapter(Context context, List<DeviceInfo> devices) {
            this.context = context;
            this.devices = devices;
            inflater = LayoutInflater.from(this.context);
        }

        @Override
        public int getCount() {
            return devices.size();
        }

        @Override
        public Object getItem(int position) {
            return devices.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.alarm_cancle_item_pad, null);
                holder = new ViewHolder();
                holder.nameText = (TextView) convertView.findViewById(R.id.device_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.nameText.setText(devices.get(position).getDeviceName());
            return convertView;
        }


        class ViewHolder {
            TextView nameText;
        }
    }
}
