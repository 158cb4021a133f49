/*
 * Lists the hard disks of one device, one row per disk, showing its number, status, free space and
 * total space, taken from a SDK_HARDDISK_STATE passed in the arguments. onCreateView keeps the
 * inflater, initView keeps the root view, and initData reads the arguments and then calls
 * showDiskInfo. showDiskInfo needs both the inflater and the root view, so that call order is
 * required. The title shows the device name, or empty text when no device matches the id.
 */
package com.mm.android.pad.devicemanager.function.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.company.NetSDK.SDK_HARDDISK_STATE;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.mobilecommon.mvp.BaseMvpFragment;
import com.mm.data.DeviceInfo;
import com.mm.data.DeviceManager;

import java.util.Locale;

public class LocalDeviceDiskStateFragment_pad extends BaseMvpFragment {
    
    private View rootView;
    
    /**
     * Disk summary from the arguments. dwDiskNum gives how many entries of stDisks are shown.
     */
    private SDK_HARDDISK_STATE diskInfo;
    
    private DeviceInfo deviceInfo;
    
    private LinearLayout diskLayout;
    
    /**
     * Saved in onCreateView and reused to inflate each disk row.
     */
    private LayoutInflater inflater;
    
    @Override
    protected void initPresenter() {
    }
    
    @Override
    protected void initData() {
        int deviceId = getArguments().getInt("deviceId", -1);
        deviceInfo = DeviceManager.getInstance().getDeviceById(deviceId);
        diskInfo = (SDK_HARDDISK_STATE) getArguments().getSerializable("disk_info");
        showDiskInfo();
    }
    
    @Override
    protected void initView(View t) {
        rootView = t;
    }
    
    private void showDiskInfo() {
        TextView titleView = (TextView) rootView.findViewById(R.id.title_center);
        titleView.setText(deviceInfo == null ? "" : deviceInfo.getDeviceName());
        ImageView leftImageView = (ImageView) rootView.findViewById(R.id.title_left_image);
        leftImageView.setBackgroundResource(R.drawable.title_btn_back);
        leftImageView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                LocalDeviceDiskStateFragment_pad.this.getFragmentManager().popBackStack();
            }
        });
        diskLayout = (LinearLayout) rootView.findViewById(R.id.disk_layout_parent);
        String diskStatusStrings[] = new String[3];
        diskStatusStrings[0] = getString(R.string.hdd_report_disk_status_offline);
        diskStatusStrings[1] = getString(R.string.hdd_report_disk_status_running);
        diskStatusStrings[2] = getString(R.string.hdd_report_disk_status_other);
        
        // Rows are appended to the layout each time this runs; nothing is removed first.
        for (int i = 0; i < diskInfo.dwDiskNum; i++) {
            View view = inflater.inflate(R.layout.disk_state_item_pad, null);
            TextView textNameId = (TextView) view.findViewById(R.id.disk_item_name_value);
            // Disk numbers are shown counting from one and padded to two digits, so bDiskNum 0
            // appears as the disk label followed by 01.
            textNameId.setText(String.format(Locale.US, getString(R.string.hdd_report_disk) + " %02d", diskInfo.stDisks[i].bDiskNum + 1));
            TextView textDiskStatus = (TextView) view.findViewById(R.id.disk_item_status_value);
            // Only the low four bits of dwStatus pick the text from the three-entry array: 0
            // offline, 1 running, 2 other. For example, 0x21 gives 1, which shows as running.
            int index = (int) (diskInfo.stDisks[i].dwStatus & 0x0f);
            textDiskStatus.setText(diskStatusStrings[index]);
            TextView free_capability = (TextView) view.findViewById(R.id.disk_item_free_value);
            // A size is shown in G with two decimals once dividing it by 1024 gives more than
            // zero; otherwise the raw number is shown with M. For example, 2048 gives "2.00 G".
            // Locale.US keeps a dot as the decimal mark.
            String free_Capability_String = diskInfo.stDisks[i].dwFreeSpace / 1024 > 0 ? (String.format(Locale.US, "%.2f", diskInfo.stDisks[i].dwFreeSpace / 1024f) + " G")
                : (diskInfo.stDisks[i].dwFreeSpace + " M");
            free_capability.setText(free_Capability_String);
            
            TextView all_capability = (TextView) view.findViewById(R.id.disk_item_total_value);
            // Total volume uses the same G/M rule as free space.
            String all_Capability_String = diskInfo.stDisks[i].dwVolume / 1024 > 0 ? (String.format(Locale.US, "%.2f", diskInfo.stDisks[i].dwVolume / 1024f) + " G")
                : (diskInfo.stDisks[i].dwVolume + " M");
            all_capability.setText(all_Capability_String);
            diskLayout.addView(view);
        }
    }
    
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.disk_state_pad, container, false);
        this.inflater = inflater;
        return view;
    }
}
