/*
 * Runs a device search through INetSDK for about ten seconds and reports what it found once. The
 * constructor posts this Runnable on its own Handler, and run ticks once a second, restarting the
 * SDK search every fifth tick. At tick 10 it sends message 2. INetSDK calls invoke for each
 * answer, which fills a map; message 2 stops the search and hands the map, as CctvDeviceInfo
 * objects, to the SearchListener with result 0, or -1 when the map is empty.
 */
package com.mm.android.base.devicelist.search;

import android.os.Handler;
import android.os.Message;

import com.company.NetSDK.CB_fSearchDevicesCB;
import com.company.NetSDK.DEVICE_NET_INFO_EX;
import com.company.NetSDK.INetSDK;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.direct.cctv.devicemanager.CctvDeviceInfo;
import com.mm.logic.utility.DeviceTypeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DeviceSearcher implements CB_fSearchDevicesCB, Runnable {
    private Handler handler;
    private SearchListener listener;
    private ArrayList<CctvDeviceInfo> results;
    /**
     * Keyed by serial number when the answer has one, else by an IP with four dot-separated parts;
     * the key becomes the CctvDeviceInfo name.
     */
    private HashMap<String, DEVICE_NET_INFO_EX> devices;
    private long searchHandle;
    private int elapsedSeconds;

    public DeviceSearcher() {
        devices = new HashMap<>();
        searchHandle = 0;
        elapsedSeconds = 0;
        results = new ArrayList<>();
        // This Handler binds to the constructing thread's Looper, so the searcher must be built on
        // a thread that has one; run and handleMessage both execute there.
        handler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what)
                {
                case 2:
                    stopSearch();
                    if (devices.size() == 0) {
                        if (listener != null)
                            listener.onSearchResult(-1, results);
                    } else {
                        Iterator<Map.Entry<String, DEVICE_NET_INFO_EX>> it = devices.entrySet().iterator();
                        while (it.hasNext()) {
                            Map.Entry entry = it.next();
                            CctvDeviceInfo info = new CctvDeviceInfo();
                            DEVICE_NET_INFO_EX em = (DEVICE_NET_INFO_EX) entry.getValue();
                            String no = DeviceTypeUtils.bytesToString(em.szSerialNo);
                            String ip = DeviceTypeUtils.bytesToString(em.szIP);
                            info.setName((String) entry.getKey());
                            info.setSerialNumber(no);
                            if (org.apache.commons.lang3.StringUtils.isNotEmpty(ip) && (ip.split("\\.").length == 4))
                            {
                                info.setIpAddress(ip);
                            }
                            results.add(info);
                        }
                        if (listener != null)
                            listener.onSearchResult(0, results);
                    }
                    break;
                }
            }
        };
        // The search begins on the Handler's next pass after construction, so setListener must be
        // called within the ten-second window or the result is dropped.
        handler.post(this);
    }

    private void stopSearch() {
        elapsedSeconds = 0;
        handler.removeCallbacks(this);
        if (searchHandle != 0) {
            INetSDK.StopSearchDevices(searchHandle);
            searchHandle = 0;
        }
    }

    public void setListener(SearchListener listener) {
        this.listener = listener;
    }

    @Override
    public void invoke(DEVICE_NET_INFO_EX info) {
        String no = DeviceTypeUtils.bytesToString(info.szSerialNo);
        String ip = DeviceTypeUtils.bytesToString(info.szIP);
        LogHelper.i("info", no + "," + ip, null);
        // Answers without a serial are kept only under a four-part IP. A repeated serial replaces
        // the stored answer only when the new one has a four-part IP, e.g. an entry stored with an
        // empty IP is later replaced by one reporting 192.168.1.20.
        if (org.apache.commons.lang3.StringUtils.isNotEmpty(no))
        {
            if (devices.containsKey(no)) {
                if (org.apache.commons.lang3.StringUtils.isNotEmpty(ip) && (ip.split("\\.").length == 4))
                {
                    devices.put(no, info);
                }
            }
            else {
                devices.put(no, info);
            }
        }
        else {
            if (org.apache.commons.lang3.StringUtils.isNotEmpty(ip) && (ip.split("\\.").length == 4))
                devices.put(ip, info);
        }
    }

    @Override
    public void run() {
        // Trace: ticks 0, 5 and 10 each stop any running SDK search and start a new one; ticks 0
        // to 9 reschedule after 1000 ms; tick 10 sends message 2 instead, and its handler stops
        // that last search.
        if (elapsedSeconds % 5 == 0) {
            if (searchHandle != 0) {
                INetSDK.StopSearchDevices(searchHandle);
                searchHandle = 0;
            }
            searchHandle = INetSDK.StartSearchDevices(this);
        }

        if (elapsedSeconds == 10) {
            handler.obtainMessage(2).sendToTarget();
        } else {
            elapsedSeconds += 1;
            handler.postDelayed(this, 1000);
        }
    }

    public interface SearchListener {
        public void onSearchResult(int result, ArrayList<CctvDeviceInfo> devices);
    }
}
