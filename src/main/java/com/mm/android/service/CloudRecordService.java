package com.mm.android.service;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cloud.server.CloudServer;
import com.mm.android.mobilecommon.entity.RecordEntity;
import com.mm.android.mobilecommon.entity.RecordQuery;
import com.mm.android.mobilecommon.exception.CloudStatusException;
import com.mm.android.usermodule.callback.LoadCallback;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The records of a channel kept in the public cloud, the private cloud or on the device, and the
 * days of a month that have any. Answers on the main thread: what 1 with the result, or what 2
 * with the server's code in arg1 and a CloudStatusException in obj.
 */
public class CloudRecordService {
    /** Public cloud records come in pages of this size, newest first. */
    public static final int PAGE_SIZE = 30;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    CloudRecordService() {
    }

    interface Call {
        Object run() throws CloudStatusException;
    }

    public void queryPublicRecords(RecordQuery query, LoadCallback callback) {
        query(CloudServer.PUBLIC_CLOUD, query, query.getRecordType(), PAGE_SIZE, callback);
    }

    public void queryPrivateRecords(RecordQuery query, LoadCallback callback) {
        query(CloudServer.PRIVATE_CLOUD, query, query.getRecordType(), Integer.MAX_VALUE, callback);
    }

    /** The device's own records of the day: every type. */
    public void queryLocalRecords(RecordQuery query, LoadCallback callback) {
        query(CloudServer.DEVICE_LOCAL, query, RecordEntity.RecordType.DeviceAll.getDescription(), Integer.MAX_VALUE, callback);
    }

    /** Deletes the given public cloud records; obj is true when any was deleted. */
    public void deleteRecords(List<RecordEntity> records, String sn, String channel, RecordEntity.RecordType type, LoadCallback callback) {
        List<Long> ids = new ArrayList<>();
        for (RecordEntity r : records) ids.add(r.getRecordId());
        delete(AccountService.json(base(CloudServer.PUBLIC_CLOUD, sn, channel, type.getDescription()), "ids", new JSONArray(ids)), callback);
    }

    /** Deletes every public cloud record of the channel that starts between start and end (ms). */
    public void deleteDayRecords(String sn, String channel, RecordEntity.RecordType type, long start, long end, LoadCallback callback) {
        delete(AccountService.json(base(CloudServer.PUBLIC_CLOUD, sn, channel, type.getDescription()), "begin", start, "end", end), callback);
    }

    /** The days of the month with public cloud records of the type: obj is boolean[days of month]. */
    public void queryRecordDays(String sn, String channel, int year, int month, RecordEntity.RecordType type, Handler handler) {
        days(base(CloudServer.PUBLIC_CLOUD, sn, channel, type.getDescription()), year, month, handler);
    }

    /** The days with private cloud records of any channel of the device. */
    public void getRecordPrivateCloudMask(String sn, int year, int month, Handler handler) {
        days(base(CloudServer.PRIVATE_CLOUD, sn, "-1", RecordEntity.RecordType.DeviceAll.getDescription()), year, month, handler);
    }

    public void getRecordLocalMask(String sn, String channel, int year, int month, Handler handler) {
        days(base(CloudServer.DEVICE_LOCAL, sn, channel, RecordEntity.RecordType.DeviceAll.getDescription()), year, month, handler);
    }

    private static JSONObject base(int source, String sn, String channel, String type) {
        return AccountService.json("sn", sn, "channel", Integer.parseInt(channel), "source", source, "type", type);
    }

    private void query(int source, RecordQuery q, String type, int count, LoadCallback callback) {
        final JSONObject p = AccountService.json(base(source, q.getDeviceSnCode(), String.valueOf(q.getChannelId()), type),
                "begin", q.getBeginTime(), "end", q.getEndTime(), "count", count);
        run(() -> {
            JSONArray rows = (JSONArray) MessageService.request("queryRecords", p);
            List<RecordEntity> list = new ArrayList<>();
            for (int i = 0; i < rows.length(); i++) {
                JSONObject r = rows.optJSONObject(i);
                list.add(new RecordEntity(r.optLong("id"), r.optLong("start"), r.optLong("end")));
            }
            return list;
        }, callback, null);
    }

    private void delete(final JSONObject p, LoadCallback callback) {
        run(() -> ((JSONObject) MessageService.request("deleteRecords", p)).optInt("deleted") > 0, callback, null);
    }

    private void days(final JSONObject p, final int year, final int month, Handler handler) {
        AccountService.json(p, "year", year, "month", month);
        run(() -> {
            String mask = (String) MessageService.request("recordDays", p);
            Calendar c = Calendar.getInstance();
            c.set(year, month - 1, 1);
            boolean[] days = new boolean[c.getActualMaximum(Calendar.DAY_OF_MONTH)];
            for (int i = 0; i < days.length; i++) days[i] = mask.charAt(i) == '1';
            return days;
        }, null, handler);
    }

    private void run(final Call call, final LoadCallback callback, final Handler handler) {
        worker.execute(() -> {
            Message msg = Message.obtain();
            try {
                msg.what = 1;
                msg.obj = call.run();
            } catch (CloudStatusException e) {
                msg.what = 2;
                msg.arg1 = e.errorCode;
                msg.obj = e;
            }
            if (handler != null) {
                handler.sendMessage(msg);
            } else if (callback != null) {
                main.post(() -> {
                    if (!callback.isCanceled()) callback.onResult(msg);
                });
            }
        });
    }
}
