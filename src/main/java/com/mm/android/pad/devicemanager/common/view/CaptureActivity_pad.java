/*
 * Runs a camera QR scan screen for the pad and returns the scanned text to the activity that
 * started it. Camera decodes arrive through handleDecodeResult into handleScanResult, which cuts
 * an SN value out of the text and, when the launch intent's type contains deviceScan, checks it
 * with DeviceQrCodeParser before returning. Picking a gallery image takes a second path:
 * onActivityResult decodes the file with ZXing on a worker thread and hands the text to the
 * handler. The handler is the back channel shared by both paths: it restarts scanning, returns a
 * result, or opens the password activity, whose reply comes back in onActivityResult.
 */
package com.mm.android.pad.devicemanager.common.view;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.dhqrscanner.BaseScannerView;
import com.mm.android.dhqrscanner.DHScannerView;
import com.mm.android.mobilecommon.mvp.BaseMvpFragmentActivity;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.pad.devicemanager.adddeivce.importdevicecard.view.DeviceManagerDeviceCardDePwdActivity_pad;
import com.mm.buss.commonmodule.device.DeviceQrCodeParser;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

public class CaptureActivity_pad extends BaseMvpFragmentActivity implements View.OnClickListener,
                                       BaseScannerView.HandleDecodeResultListener {
    /**
     * Starts false; each tap of the light button flips it and passes the new value to the scanner.
     */
    boolean flashOn = false;
    private DHScannerView scannerView;
    /**
     * Read from the launch intent in initViews, -1 when absent, and passed to every parseSnStatus
     * call.
     */
    private int scanModuleType;

    /**
     * Message codes: 0x0065 restarts the camera scan, 0x0066 returns msg.obj as the result and
     * closes, 0x0067 opens the password screen with msg.obj; the worker thread in onActivityResult
     * reaches the UI through these.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Posted with a 2000 ms delay after a rejected code so the toast can be read
                // before scanning resumes; onPause removes pending copies.
                case 0x0065:
                    if (scannerView != null) {
                        scannerView.startScan();
                    }
                    break;

                // Only the gallery path sends this; the returned extras hold "result" alone,
                // without the isDB flag.
                case 0x0066:
                    String result = (String) msg.obj;
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("result", result);
                    intent.putExtras(bundle);
                    CaptureActivity_pad.this.setResult(RESULT_OK, intent);
                    showToast(R.string.import_device_card_success, 20000);
                    CaptureActivity_pad.this.finish();
                    break;

                case 0x0067:
                    Intent deCodeIntent = new Intent();
                    deCodeIntent.setClass(CaptureActivity_pad.this, DeviceManagerDeviceCardDePwdActivity_pad.class);
                    deCodeIntent.putExtra("resultString", (String) msg.obj);
                    // The password activity's reply comes back under request code 0x0063 in
                    // onActivityResult.
                    startActivityForResult(deCodeIntent, 0x0063);
                    break;

                default:
                    break;
            }
        }
    };
    /**
     * Launch intent "type" extra; null or any value without deviceScan or resetPwd selects the
     * plain add-device mode.
     */
    private String scanType;
    private ImageView titleLeftImage;

    /**
     * Copies the pixels out as ARGB ints, binarizes them with HybridBinarizer and runs
     * QRCodeReader; not-found, checksum and format errors all give null. A 1000 x 800 image needs
     * an int array of 800,000 entries. The bitmap is recycled before returning, so callers must
     * not draw it afterwards.
     */
    private Result decodeQrCode(Bitmap bitmap) {
        Result result = null;
        Hashtable hashtable = new Hashtable();
        hashtable.put(DecodeHintType.CHARACTER_SET, "utf-8");
        // With PURE_BARCODE the reader treats the whole image as the code instead of locating one
        // within a wider scene, so photos with much around the code may not decode.
        hashtable.put(DecodeHintType.PURE_BARCODE, "true");
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[(width * height)];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        RGBLuminanceSource rgbLuminanceSource = new RGBLuminanceSource(width, height, pixels);
        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(rgbLuminanceSource));
        QRCodeReader qrCodeReader = new QRCodeReader();
        try {
            result = qrCodeReader.decode(binaryBitmap, hashtable);
        } catch (NotFoundException e) {
            e.printStackTrace();
        } catch (ChecksumException e) {
            e.printStackTrace();
        } catch (FormatException e) {
            e.printStackTrace();
        }
        bitmap.recycle();
        return result;
    }

    /**
     * Returns null for a null or empty path or a file BitmapFactory cannot decode; otherwise
     * whatever decodeQrCode returns.
     */
    private Result decodeQrFromFile(String filePath) {
        Result result = null;
        if (!TextUtils.isEmpty(filePath)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A sample size of 1 loads the image at full resolution.
            options.inSampleSize = 1;
            Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
            if (bitmap != null) {
                result = decodeQrCode(bitmap);
                bitmap.recycle();
            }
        }
        return result;
    }

    /**
     * An empty string only shows a toast and finishes without setResult, so the caller receives
     * RESULT_CANCELED. Every branch ends in finish() except the early returns in deviceScan mode,
     * which keep the screen open.
     */
    public void handleScanResult(String path) {
        if (path.equals("")) {
            Toast.makeText(this, "Scan failed!", Toast.LENGTH_SHORT).show();
        } else {
            // Tested on the full text before the SN cut below, which would drop the DT:DB marker.
            boolean isDBType = false;
            if (path.contains("DT:DB")) {
                isDBType = true;
            }
            // Keeps only the run of letters and digits after the first "SN:". Example:
            // "DT:DB,SN:ABC123,PW:x" gives isDBType true and path "ABC123", the comma ending the
            // run; if nothing alphanumeric follows "SN:", path becomes empty.
            if (path.indexOf("SN:") != -1) {
                int endIndex = path.length();
                for (int i = path.indexOf("SN:") + 3; i < path.length(); i++) {
                    char snChar = path.charAt(i);
                    if (!Character.isDigit(snChar) && !Character.isLetter(snChar)) {
                        endIndex = i;
                        break;
                    }
                }
                path = path.substring(path.indexOf("SN:") + 3, endIndex);
            }

            if (scanType != null && scanType.contains("deviceScan")) {  //从“导入已存在设备”跳转过来的扫码
                // Keys -11 and -99 are tested for presence first; only when neither is present are
                // the lists under keys 0 and -1 read.
                HashMap<Integer, List<Integer>> snStatusMap = DeviceQrCodeParser.getInstance().parseSnStatus(path, scanModuleType);
                if (snStatusMap.containsKey(Integer.valueOf(-11))) {
                    showToast(R.string.capture_module_error, 0);

                    Message message = new Message();
                    message.what = 0x0065;
                    handler.sendMessageDelayed(message, 2000);
                    return;
                } else if (snStatusMap.containsKey(-99)) {
                    Message message = new Message();
                    message.what = 0x0067;
                    message.obj = path;
                    handler.sendMessageDelayed(message, 200);
                    return;//解密跳转
                }

                List<Integer> types = snStatusMap.get(0);
                List<Integer> bindTypes = snStatusMap.get(-1);
                // The code is accepted when either list has entries.
                if (types.isEmpty() && bindTypes.isEmpty()) {
                    LogHelper.i("info", "empty", null);
                    showToast(R.string.dev_qrcode_wrong_list,0);

                    Message message = new Message();
                    message.what = 0x0065;
                    handler.sendMessageDelayed(message, 2000);
                    return;//sn不支持，重新扫码
                } else {
                    showToast(R.string.import_device_card_success, 20000);
                    if (scannerView != null) {
                        // Detaching the listener keeps later camera decodes from re-entering this
                        // method while the activity finishes.
                        scannerView.setHandleDecodeResuleListener(null);
                    }
                }
            }
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("result", path);
            bundle.putBoolean("isDB", isDBType);
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    @Override
    public void handleDecodeResult(String scanResult, byte[] data, int width, int height) {
        handleScanResult(scanResult);
    }

    /**
     * Must run before onResume, onPause and onDestroy, which use scannerView and titleLeftImage
     * without null checks.
     */
    protected void initViews() {
        TextView titleCenterText = (TextView) findViewById(R.id.title_center);
        TextView qrcodeTipsText = (TextView) findViewById(R.id.dev_qrcode_tips);
        scannerView = (DHScannerView) findViewById(R.id.dh_scanview);
        scannerView.setHandleDecodeResuleListener(this);
        final ImageView lightImage = (ImageView) findViewById(R.id.title_right_image);
        // The flash button is hidden in every mode here; its click handler still flips flashOn and
        // swaps the icon.
        lightImage.setVisibility(View.GONE);
        lightImage.setBackgroundResource(R.drawable.common_nav_flashlight_close_selector);
        lightImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flashOn = !flashOn;
                scannerView.setFlashLight(flashOn);
                lightImage.setBackgroundResource(flashOn ? R.drawable.common_nav_lighting_h
                                                         : R.drawable.common_nav_flashlight_close_selector);
            }
        });
        ImageView photoIamge = (ImageView) findViewById(R.id.title_right_image2);
        photoIamge.setBackgroundResource(R.drawable.common_nav_picture_selector);
        photoIamge.setOnClickListener(this);
        ImageView scanningAreaTipIamge = (ImageView)findViewById(R.id.scanningarea_tip_img);
        scanModuleType = getIntent().getIntExtra("scanModuleType", -1);
        scanType = getIntent().getStringExtra("type");
        // deviceScan is tested before resetPwd, so a type containing both gets the import layout;
        // only this mode shows the gallery button.
        if (scanType != null && scanType.contains("deviceScan")) {   //扫描已存在设备
            titleCenterText.setText(R.string.dev_import_device_list);//导入设备列表
            photoIamge.setVisibility(View.VISIBLE);
        } else if (scanType != null && scanType.contains("resetPwd")) {//初始化密码
            titleCenterText.setText(R.string.more_reset_pwd);
            qrcodeTipsText.setText(R.string.more_reset_pwd_tips2);
            photoIamge.setVisibility(View.GONE);
        } else {
            scanningAreaTipIamge.setVisibility(View.VISIBLE);
            titleCenterText.setText(R.string.dev_scan);   //扫描添加
            qrcodeTipsText.setText(R.string.add_devices_capture_tips);
            photoIamge.setVisibility(View.GONE);
        }
        titleLeftImage = (ImageView) findViewById(R.id.title_left_image);
        titleLeftImage.setBackgroundResource(R.drawable.title_btn_back);
    }

    @Override
    public void handleDecodeFailed() {
        Toast.makeText(this, "Scan failed!", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 0x006f is the gallery pick started in onClick; the media query and the decode run on a
        // new thread, and results go back through handler messages.
        if (requestCode == 0x006f && resultCode == RESULT_OK && data != null) {
            showProgressDialog(R.string.common_msg_wait, false);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Uri uri = data.getData();
                    // The "_data" column gives the file path; with no cursor, no row or no such
                    // column the path stays "" and decodeQrFromFile returns null, leading to the
                    // decode_qr_error toast.
                    String[] proj = new String[]{"_data"};
                    Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
                    String path = "";
                    if (cursor != null) {
                        int columnIndex = cursor.getColumnIndex(proj[0]);
                        if (cursor.moveToFirst() && columnIndex >= 0) {
                            path = cursor.getString(columnIndex);
                        }
                        cursor.close();
                    }
                    String picScanPath = null;
                    // The decoded text is passed on as is, without the SN cut or DT:DB check that
                    // handleScanResult applies.
                    if (!(decodeQrFromFile(path) == null)) {
                        picScanPath = decodeQrFromFile(path).getText();
                    }
                    dismissProgressDialog();
                    if (picScanPath != null) {
                        if (scanType != null && scanType.contains("deviceScan")) {
                            HashMap<Integer, List<Integer>> snStatusMap = DeviceQrCodeParser.getInstance().parseSnStatus(picScanPath, scanModuleType);
                            // Unlike handleScanResult, -99 is tested before -11 here, so a map
                            // with both keys opens the password screen instead of showing the
                            // module error.
                            if (snStatusMap.containsKey(Integer.valueOf(-99))){
                                Message message = new Message();
                                message.what = 0x0067;
                                message.obj = picScanPath;
                                handler.sendMessageDelayed(message, 200);
                                return;
                            }

                            if (snStatusMap.containsKey(Integer.valueOf(-11))) {
                                showToast(R.string.capture_module_error, 0);

                                Message message = new Message();
                                message.what = 0x0065;
                                handler.sendMessageDelayed(message, 2000);
                                return;
                            }

                            List<Integer> types = snStatusMap.get(0);
                            List<Integer> bindTypes = snStatusMap.get(-1);

                            if (types.isEmpty() && bindTypes.isEmpty()) {
                                LogHelper.i("info", "empty", null);
                                showToast(R.string.dev_qrcode_wrong_list, 0);

                                Message message = new Message();
                                message.what = 0x0065;
                                handler.sendMessageDelayed(message, 2000);
                                return;
                            } else {
                                // As on the camera path, camera decodes stop reaching this
                                // activity once a picked image is accepted.
                                if (scannerView != null) {
                                    scannerView.setHandleDecodeResuleListener(null);
                                }
                            }
                        }

                        // Sent without delay; the handler sets the result and finishes on the UI
                        // thread.
                        Message msg = new Message();
                        msg.what = 0x0066;
                        msg.obj = picScanPath;
                        handler.sendMessage(msg);
                    } else {
                        showToast(R.string.decode_qr_error, 0);
                    }
                }
            }).start();
        }else if (requestCode == 0x0063 && resultCode == 0x0063) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_right_image2:
                // Opens the image gallery; the choice returns to onActivityResult under 0x006f.
                startActivityForResult(new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
                                       0x006f);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_pad);

        initViews();
    }

    @Override
    protected void onDestroy() {
        // scannerView is assigned in initViews, which onCreate calls, so it is set by the time the
        // activity is destroyed.
        scannerView.release();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Drops delayed restarts so scanning is not started again while paused; onResume starts it
        // directly.
        handler.removeMessages(0x0065);
        this.scannerView.stopScan();
    }

    @Override
    protected void onResume() {
        super.onResume();

        this.scannerView.startScan();
        // Set on every resume; back just finishes, so the caller gets RESULT_CANCELED unless
        // setResult already ran.
        titleLeftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
