/*
 * Keeps two lists. The local list is read from DeviceManager for types 0 to 2; the cloud list is
 * read from the account's device database, and only while the session has a token. selectedId ties
 * the highlight in both adapters to the page on the right: select sets it and posts
 * "device_manager_3page_action", and every reload looks the id up again and clears it when the
 * device is gone. Edit mode, deletion and incoming events all end in loadDevices, which rebuilds
 * both lists from storage instead of editing them in place. Deletion runs on a worker thread and
 * reports back through an event.
 */
package com.mm.android.pad.devicemanager.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cloud.db.dao.DeviceDao;
import com.cloud.db.entity.DeviceEntity;
import com.mm.android.direct.commonmodule.event.ActionEvent;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.mobilecommon.dialog.CommonAlertDialog;
import com.mm.android.mobilecommon.eventbus.event.BaseEvent;
import com.mm.android.mobilecommon.mvp.BaseMvpFragment;
import com.mm.android.pad.devicemanager.adddeivce.importdevicecard.view.DeviceManagerDeviceCardPwdActivity_pad;
import com.mm.android.pad.devicemanager.adddeivce.view.AddDeviceActivity_pad;
import com.mm.android.pad.devicemanager.list.CheckableDeviceAdapter;
import com.mm.android.pad.devicemanager.list.DeviceAdapter;
import com.mm.android.service.AppSession;
import com.mm.buss.commonmodule.login.DeviceLoginManager;
import com.mm.data.AlarmDataManager;
import com.mm.data.ChannelManager;
import com.mm.data.DeviceInfo;
import com.mm.data.DeviceManager;
import com.mm.data.MessageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The device manager of the left menu: the local devices (cameras and recorders, door stations,
 * alarm boxes) and, while signed in to the cloud, the account's devices. Tapping a device selects
 * it and opens its function page on the right; with nothing selected the right shows the empty
 * page. The title's edit button checks local devices for deletion; its add button opens the
 * add-device screens. The export row opens the device card of the local devices.
 */
public class DeviceManagerFragment_pad extends BaseMvpFragment implements View.OnClickListener {
    private ListView localList, cloudList;
    private View cloudTitle, editBar;
    private TextView deleteButton, selectAllButton;
    private ImageView editButton;
    private CheckableDeviceAdapter localAdapter;
    private DeviceAdapter cloudAdapter;
    /**
     * While true, taps on local rows toggle them instead of selecting, and taps on cloud rows are
     * ignored.
     */
    private boolean editMode;
    /** The id of the device whose function page is open, -1 for none. */
    private int selectedId = -1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.device_manager_pad, container, false);
    }

    @Override
    protected void initView(View view) {
        ((TextView) view.findViewById(R.id.title_center)).setText(R.string.device_manager_title);
        ImageView addButton = (ImageView) view.findViewById(R.id.title_left_image);
        addButton.setBackgroundResource(R.drawable.title_add_btn);
        addButton.setVisibility(View.VISIBLE);
        addButton.setOnClickListener(this);
        editButton = (ImageView) view.findViewById(R.id.title_right_image);
        editButton.setBackgroundResource(R.drawable.title_edit_btn);
        editButton.setVisibility(View.VISIBLE);
        editButton.setOnClickListener(this);

        localList = (ListView) view.findViewById(R.id.device_manager_local_list);
        cloudList = (ListView) view.findViewById(R.id.device_manager_cloud_list);
        cloudTitle = view.findViewById(R.id.device_manager_cloud_title);
        editBar = view.findViewById(R.id.device_manager_edit_bar);
        selectAllButton = (TextView) view.findViewById(R.id.device_manager_select_all);
        selectAllButton.setOnClickListener(this);
        deleteButton = (TextView) view.findViewById(R.id.device_manager_delete);
        deleteButton.setOnClickListener(this);
        view.findViewById(R.id.device_manager_export).setOnClickListener(this);

        localAdapter = new CheckableDeviceAdapter(getActivity(), R.layout.device_manager_item_pad);
        localList.setAdapter(localAdapter);
        cloudAdapter = new DeviceAdapter(getActivity(), R.layout.device_manager_item_pad);
        cloudList.setAdapter(cloudAdapter);
        localList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DeviceInfo device = localAdapter.getItem(position);
                if (editMode) {
                    // In edit mode a tap flips the row's online flag and redraws the list; rows
                    // for which isCloudLocal is true are left unchanged.
                    if (!device.isCloudLocal()) {
                        device.setOnline(!device.isOnline());
                        localAdapter.notifyDataSetChanged();
                    }
                } else {
                    select(device);
                }
            }
        });
        cloudList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Cloud devices take no part in edit mode, so their taps do nothing until it ends.
                if (!editMode) {
                    select(cloudAdapter.getItem(position));
                }
            }
        });
    }

    @Override
    protected void initData() {
        loadDevices();
        // The empty page is posted at start because selectedId begins at -1 and nothing is
        // highlighted.
        showEmptyPage();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Devices added in the add-device screens appear when the page comes back.
        if (localAdapter != null) {
            loadDevices();
        }
    }

    /** Reads the local devices (by type) and the cloud account's devices, keeping the selection. */
    private void loadDevices() {
        List<DeviceInfo> local = new ArrayList<DeviceInfo>();
        // Types 0, 1 and 2 are appended in that order, so the local list runs type by type.
        for (int type = 0; type <= 2; type++) {
            local.addAll(DeviceManager.getInstance().getDevicesByType(type));
        }
        List<DeviceInfo> cloud = new ArrayList<DeviceInfo>();
        // Without a token the cloud list stays empty, which also hides the cloud title below.
        if (!TextUtils.isEmpty(AppSession.getAccountService().getToken())) {
            for (DeviceEntity entity : DeviceDao.getInstance(getActivity(),
                    AppSession.getAccountService().getUsername(3)).getDeviceList()) {
                cloud.add(entity.toDevice());
            }
        }
        localAdapter.setData(local);
        cloudAdapter.setData(cloud);
        cloudTitle.setVisibility(cloud.isEmpty() ? View.GONE : View.VISIBLE);
        // The id is looked up in both lists, and each adapter gets its match or null, so a device
        // that has disappeared loses its highlight.
        DeviceInfo selected = find(local, selectedId);
        localAdapter.setSelectedDevice(selected);
        DeviceInfo selectedCloud = find(cloud, selectedId);
        cloudAdapter.setSelectedDevice(selectedCloud);
        // If neither list still holds the device, selectedId goes back to -1. This method does not
        // change the right-hand page, so the delete events post the empty page themselves.
        if (selected == null && selectedCloud == null) {
            selectedId = -1;
        }
    }

    /**
     * Returns the first device with the given id, or null when none matches or the list is empty.
     */
    private static DeviceInfo find(List<DeviceInfo> devices, int id) {
        for (DeviceInfo device : devices) {
            if (device.getDeviceId() == id) {
                return device;
            }
        }
        return null;
    }

    /** Highlights the device and opens its function page. */
    private void select(DeviceInfo device) {
        selectedId = device.getDeviceId();
        // Ids of 1000000 and up are taken as cloud devices. Id 1000003 is highlighted in the cloud
        // list and clears the local highlight; id 12 does the reverse.
        boolean cloud = device.getDeviceId() >= 1000000;
        localAdapter.setSelectedDevice(cloud ? null : device);
        cloudAdapter.setSelectedDevice(cloud ? device : null);
        Bundle bundle = new Bundle();
        bundle.putInt("id", device.getDeviceId());
        bundle.putString("device_manager_3page_flag_key", "device_manager_function_fragment_flag");
        // Only the id and the page flag travel in the event, not the device object.
        new ActionEvent("device_manager_3page_action", bundle).post();
    }

    private void showEmptyPage() {
        Bundle bundle = new Bundle();
        bundle.putString("device_manager_3page_flag_key", "device_manager_3page_empty_flag");
        new ActionEvent("device_manager_3page_action", bundle).post();
    }

    private void setEditMode(boolean edit) {
        editMode = edit;
        editButton.setSelected(edit);
        editBar.setVisibility(edit ? View.VISIBLE : View.GONE);
        // Every switch into or out of edit mode unchecks all rows, so checks never carry over
        // between edit sessions.
        localAdapter.setAllSelected(false);
        localAdapter.setEditMode(edit);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_image:
                // Edit mode ends before the add screens open; devices added there appear through
                // the reload in onResume.
                setEditMode(false);
                startActivity(new Intent(getActivity(), AddDeviceActivity_pad.class));
                break;
            case R.id.title_right_image:
                setEditMode(!editMode);
                break;
            case R.id.device_manager_select_all:
                // Checks all rows unless every row is already checked, in which case it clears
                // them. With 2 of 5 checked, all 5 become checked; with 5 of 5, none remain.
                boolean all = localAdapter.getCheckedDevices().size() < localAdapter.getCount();
                localAdapter.setAllSelected(all);
                break;
            case R.id.device_manager_delete:
                confirmDelete();
                break;
            case R.id.device_manager_export:
                startActivity(new Intent(getActivity(), DeviceManagerDeviceCardPwdActivity_pad.class)
                        .putExtra("allDevice", new ArrayList<DeviceInfo>(localAdapter.getData())));
                break;
            default:
                break;
        }
    }

    private void confirmDelete() {
        final List<DeviceInfo> checked = localAdapter.getCheckedDevices();
        // If nothing is checked, a toast is shown and no dialog appears.
        if (checked.isEmpty()) {
            showToast(R.string.device_manager_select_none, 0);
            return;
        }
        new CommonAlertDialog.Builder(getActivity())
                .setMessage(R.string.device_manager_delete_confirm)
                .setNegativeButton(R.string.common_cancel, new CommonAlertDialog.DialogClickListener() {
                    @Override
                    public void onClick(CommonAlertDialog dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.common_title_del, new CommonAlertDialog.DialogClickListener() {
                    @Override
                    public void onClick(CommonAlertDialog dialog, int which) {
                        dialog.dismiss();
                        deleteDevices(checked);
                    }
                }).show();
    }

    /** Removes the devices with their channels, messages, alarm-box parts and kept logins. */
    private void deleteDevices(final List<DeviceInfo> devices) {
        // Edit mode ends on the calling thread before the worker starts, because setEditMode
        // changes views.
        setEditMode(false);
        // The removals run off the UI thread and do not touch the lists; the lists reload when the
        // event posted at the end arrives.
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (DeviceInfo device : devices) {
                    // Each device goes through the same steps by id: its kept login, its device
                    // record, its channels and its messages.
                    DeviceLoginManager.getInstance().deleteDevice(device.getDeviceId());
                    DeviceManager.getInstance().removeDevice(device.getDeviceId());
                    ChannelManager.getInstance().removeChannels(device.getDeviceId());
                    MessageManager.getInstance().clear(device.getDeviceId());
                    // Only devices whose strategy is 2 also drop alarm data, looked up by the
                    // value from getIp.
                    if (device.getStrategy() == 2) {
                        AlarmDataManager.getInstance().removeBySn(device.getIp());
                    }
                }
                // One event is posted after all devices are removed, not one per device.
                new ActionEvent("delete_local_device_action").post();
            }
        }).start();
    }

    @Override
    public void onMessageEvent(BaseEvent event) {
        super.onMessageEvent(event);
        // Events other than ActionEvent, and any event that arrives before initView has built the
        // adapters, go only to the superclass.
        if (!(event instanceof ActionEvent) || localAdapter == null) {
            return;
        }
        String action = event.getAction();
        // Deletions also clear the selection and show the empty page, since the open function page
        // may belong to a removed device.
        if ("delete_local_device_action".equals(action) || "delete_cloud_device_action".equals(action)) {
            selectedId = -1;
            loadDevices();
            showEmptyPage();
        } else if ("import_cloud_device_action".equals(action) || "import_device_card_action".equals(action)
                || "modify_local_device_info_action".equals(action) || "modify_cloud_device_info_action".equals(action)) {
            // Imports and edits only reload, so the selection stays while its device is still
            // present.
            loadDevices();
        } else if ("devicemanager_3page_edit_action".equals(action)) {
            // A tap on the function page ends the selection for deletion.
            if (editMode) {
                setEditMode(false);
            }
        }
    }
}
