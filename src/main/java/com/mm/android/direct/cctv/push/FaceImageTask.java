package com.mm.android.direct.cctv.push;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.company.NetSDK.CB_fDownLoadPosCallBack;
import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_RECORDFILE_INFO;
import com.company.NetSDK.NET_TIME;
import com.mm.Component.Login.LoginHandle;
import com.mm.Component.Login.LoginManager;
import com.mm.android.direct.commonmodule.utility.CommonUtility;
import com.mm.buss.commonmodule.login.DeviceLoginManager;
import com.mm.data.DeviceInfo;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Fetches the picture of a face alarm from the device: the record of the channel at the alarm
 * time (within a few seconds) is saved as the big picture and a 64x64 thumbnail, and the
 * thumbnail is shown in the row's image if the row (its tag) still shows that alarm. The result
 * is 0 when fetched, -1 when the picture was there already, the device's error code, or -2 when
 * the device, its record or the picture was missing.
 */
public class FaceImageTask extends AsyncTask<Void, Void, Integer> implements CB_fDownLoadPosCallBack {
    public interface Callback {
        void onFaceImageResult(int errorCode, String name, String userId);
    }

    /** How far from the alarm time a record still counts as its picture, in seconds. */
    private static final int SPAN = 5;

    private final int timeoutSeconds;
    private final ImageView imageView;
    private final DeviceInfo device;
    private final int channel;
    private final String tag;
    private final String dir;
    private final String bigPath;
    private final String thumbPath;
    private final String time;
    private final Callback callback;
    private Bitmap thumbnail;
    /** Set when the device reports the download done (position -1). */
    private volatile boolean downloaded;

    public FaceImageTask(int timeoutSeconds, ImageView imageView, DeviceInfo device, int channel, String tag, String dir,
                         String bigPath, String thumbPath, String time, Callback callback) {
        this.timeoutSeconds = timeoutSeconds;
        this.imageView = imageView;
        this.device = device;
        this.channel = channel;
        this.tag = tag;
        this.dir = dir;
        this.bigPath = bigPath;
        this.thumbPath = thumbPath;
        this.time = time;
        this.callback = callback;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        if (new File(thumbPath).exists()) {
            return -1;
        }
        if (device == null) {
            return -2;
        }
        LoginHandle login = DeviceLoginManager.getInstance().login(device);
        if (login.handle == 0) {
            return login.errorCode;
        }
        long download = 0;
        try {
            Date at = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(time);
            NET_RECORDFILE_INFO[] records = new NET_RECORDFILE_INFO[1];
            records[0] = new NET_RECORDFILE_INFO();
            Integer count = new Integer(0);
            if (!INetSDK.QueryRecordFile(login.handle, channel, 0, netTime(at, -SPAN), netTime(at, SPAN), null, records, count, timeoutSeconds * 1000, false)
                    || count == 0) {
                return INetSDK.GetLastError() == 0 ? -2 : INetSDK.GetLastError();
            }
            new File(dir).mkdirs();
            download = INetSDK.DownloadByRecordFile(login.handle, records[0], bigPath, this);
            if (download == 0) {
                return INetSDK.GetLastError();
            }
            long end = System.currentTimeMillis() + timeoutSeconds * 1000L;
            while (!downloaded && System.currentTimeMillis() < end) {
                Thread.sleep(50);
            }
            Bitmap picture = BitmapFactory.decodeFile(bigPath);
            if (picture == null) {
                return -2;
            }
            thumbnail = Bitmap.createScaledBitmap(picture, 64, 64, false);
            CommonUtility.saveBitmap(thumbnail, thumbPath);
            return 0;
        } catch (Exception e) {
            return -2;
        } finally {
            if (download != 0) {
                INetSDK.StopDownload(download);
            }
            LoginManager.instance().release(String.valueOf(device.getDeviceId()));
        }
    }

    @Override
    public void invoke(long downloadHandle, int totalSize, int downloadedSize) {
        if (downloadedSize == -1) {
            downloaded = true;
        }
    }

    private static NET_TIME netTime(Date at, int offsetSeconds) {
        Calendar c = Calendar.getInstance();
        c.setTime(at);
        c.add(Calendar.SECOND, offsetSeconds);
        NET_TIME t = new NET_TIME();
        t.dwYear = c.get(Calendar.YEAR);
        t.dwMonth = c.get(Calendar.MONTH) + 1;
        t.dwDay = c.get(Calendar.DAY_OF_MONTH);
        t.dwHour = c.get(Calendar.HOUR_OF_DAY);
        t.dwMinute = c.get(Calendar.MINUTE);
        t.dwSecond = c.get(Calendar.SECOND);
        return t;
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (thumbnail != null && imageView != null && tag.equals(imageView.getTag())) {
            imageView.setImageBitmap(thumbnail);
        }
        if (callback != null) {
            callback.onFaceImageResult(result, null, null);
        }
    }
}
