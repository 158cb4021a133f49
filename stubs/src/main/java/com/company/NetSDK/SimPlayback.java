// Part of the device SDK stand-in: playback by time, download by time, the users' rights and the
// door lock of a simulated device. Record spans come from the device's records (settings file).
package com.company.NetSDK;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class SimPlayback {
    /** The record type of pictures; the other types are videos (0 general, 1 alarm, 2 motion, 3 smart). */
    static final int PICTURE = 9;

    /** The video records of the channel that overlap [begin, end). */
    static List<NET_RECORDFILE_INFO> videos(SimDevice d, int channel, long begin, long end) {
        List<NET_RECORDFILE_INFO> list = new ArrayList<>();
        for (NET_RECORDFILE_INFO r : d.records) {
            if (r.ch == channel && r.nRecordFileType != PICTURE && key(r.starttime) < end && key(r.endtime) > begin) {
                list.add(r);
            }
        }
        return list;
    }

    /**
     * Writes what the records of the channel hold in [begin, end) as a record file: "REC1", the
     * colour of the channel, the length in ms and a frame of three colour bytes per 40 ms; the
     * frames where no record runs are black. Returns false when no record overlaps.
     */
    static boolean writeRange(SimDevice d, int channel, long begin, long end, String path) throws IOException {
        List<NET_RECORDFILE_INFO> records = videos(d, channel, begin, end);
        if (records.isEmpty() || end <= begin) {
            return false;
        }
        int color = java.awt.Color.HSBtoRGB(Math.abs((d.serial + "#" + channel).hashCode() % 360) / 360f, 0.5f, 0.8f);
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.writeBytes("REC1");
            out.writeInt(color);
            out.writeLong((end - begin) * 1000);
            for (long ms = 0; ms < (end - begin) * 1000; ms += 40) {
                long t = begin + ms / 1000;
                boolean recorded = false;
                for (NET_RECORDFILE_INFO r : records) {
                    recorded |= key(r.starttime) <= t && t < key(r.endtime);
                }
                int c = recorded ? color : 0;
                out.writeByte(c >> 16 & 0xff);
                out.writeByte(c >> 8 & 0xff);
                out.writeByte(c & 0xff);
            }
        }
        return true;
    }

    /**
     * The rights of the device's user: Monitor_NN and Replay_NN for each channel (NN from 01),
     * but those the settings file lists under "deny".
     */
    static List<String> rights(SimDevice d) {
        List<String> list = new ArrayList<>();
        for (int i = 1; i <= d.channels; i++) {
            for (String kind : new String[]{"Monitor_", "Replay_"}) {
                String right = kind + String.format(java.util.Locale.US, "%02d", i);
                if (!d.deniedRights.contains(right)) {
                    list.add(right);
                }
            }
        }
        return list;
    }

    /** A time as seconds of a calendar without zones, as the device counts it. */
    static long key(NET_TIME t) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(t.dwYear, t.dwMonth - 1, t.dwDay, t.dwHour, t.dwMinute, t.dwSecond);
        return c.getTimeInMillis() / 1000;
    }
}
