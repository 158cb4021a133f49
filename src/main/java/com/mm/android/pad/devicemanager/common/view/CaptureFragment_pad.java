/*
 * Fragment form of the pad QR capture screen: it scans with the camera or decodes a gallery image,
 * reports the text by posting a CommonEvent, then pops itself off the fragment back stack. Camera
 * text goes through handleDecodeResult to handleScanResult, which isolates an SN value and, in
 * deviceScan mode, validates it with DeviceQrCodeParser; gallery images are decoded with ZXing on
 * a worker thread in onActivityResult. Both paths share the handler, which restarts scanning,
 * posts the result and pops, or starts the password activity. Mode and module type come from the
 * fragment arguments read in initView.
 */
package com.mm.android.pad.devicemanager.common.view;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.mm.android.pad.devicemanager.adddeivce.importdevicecard.view.DeviceManagerDeviceCardDePwdActivity_pad;
import com.mm.android.direct.commonmodule.event.CommonEvent;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.mobilecommon.mvp.BaseMvpFragment;
import com.mm.buss.commonmodule.device.DeviceQrCodeParser;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

public class CaptureFragment_pad extends BaseMvpFragment implements View.OnClickListener,
                                       BaseScannerView.HandleDecodeResultListener {
    /**
     * Flips on each tap of the light button, which this fragment shows; the new value goes to
     * setFlashLight.
     */
    boolean flashOn = false;
    private DHScannerView scannerView;
    /**
     * From the "scanModuleType" argument, -1 when missing; given to every parseSnStatus call.
     */
    private int scanModuleType;

    /**
     * 0x0065 restarts scanning, 0x0066 posts msg.obj as "result" in a CommonEvent and pops the
     * fragment, 0x0067 starts the password activity with msg.obj as "resultString".
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Arrives 2000 ms after a rejected code; onPause removes it so a paused fragment
                // does not restart the camera.
                case 0x0065:
                    if (scannerView != null) {
                        scannerView.startScan();
                    }
                    break;

                case 0x0066:
                    String result = (String) msg.obj;
                    Bundle result_bundle = new Bundle();
                    result_bundle.putString("result", result);
                    new CommonEvent("", result_bundle).post();
                    // Only the gallery path reaches this case, so its event bundle holds "result"
                    // alone, with no isDB flag.
                    getFragmentManager().popBackStack();
                    break;

                case 0x0067:
                    Intent deCodeIntent = new Intent();
                    deCodeIntent.setClass(getActivity(), DeviceManagerDeviceCardDePwdActivity_pad.class);
                    deCodeIntent.putExtra("resultString", (String) msg.obj);
                    // Started from the fragment, so the reply reaches this fragment's
                    // onActivityResult under request code 0x0063.
                    startActivityForResult(deCodeIntent, 0x0063);
                    break;

                default:
                    break;
            }
        }
    };
    /**
     * From the "type" argument: containing deviceScan means device import, resetPwd means password
     * reset, anything else or null means adding devices.
     */
    private String scanType;
    private ImageView titleLeftImage;

    /**
     * Decodes the bitmap as a bare QR code: pixels are copied out as ARGB ints (640 x 480 gives
     * 307,200 of them), turned into luminance, binarized and read. Not-found, checksum and format
     * errors all yield null. Recycles its argument before returning.
     */
    private Result decodeQrCode(Bitmap bitmap) {
        Result result = null;
        Hashtable hashtable = new Hashtable();
        hashtable.put(DecodeHintType.CHARACTER_SET, "utf-8");
        // UTF-8 is the charset hint for the decoded text; PURE_BARCODE makes the reader take the
        // whole image as the code instead of searching for one in it.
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
     * Null when the path is null or empty or the file does not decode as a bitmap; otherwise the
     * result of decodeQrCode.
     */
    private Result decodeQrFromFile(String filePath) {
        Result result = null;
        if (!TextUtils.isEmpty(filePath)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A sample size of 1 decodes every pixel, with no downscaling.
            options.inSampleSize = 1;
            Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
            if (bitmap != null) {
                result = decodeQrCode(bitmap);
                bitmap.recycle();
            }
        }
        return result;
    }

    @Override
    protected void initView(View view) {
        TextView titleCenterText = (TextView) view.findViewById(R.id.title_center);
        TextView qrcodeTipsText = (TextView) view.findViewById(R.id.dev_qrcode_tips);
        scannerView = (DHScannerView) view.findViewById(R.id.dh_scanview);
        scannerView.setHandleDecodeResuleListener(this);
        final ImageView lightImage = (ImageView) view.findViewById(R.id.title_right_image);
        // Unlike the activity version, the flash toggle is shown here.
        lightImage.setVisibility(View.VISIBLE);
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
        ImageView photoIamge = (ImageView) view.findViewById(R.id.title_right_image2);
        photoIamge.setBackgroundResource(R.drawable.common_nav_picture_selector);
        photoIamge.setOnClickListener(this);
        ImageView scanningAreaTipIamge = (ImageView)view.findViewById(R.id.scanningarea_tip_img);
        scanModuleType = getArguments().getInt("scanModuleType", -1);
        scanType = getArguments().getString("type");
        // deviceScan wins over resetPwd when both appear; only deviceScan shows the gallery
        // button, and only the default mode shows the scanning-area hint image.
        if (scanType != null && scanType.contains("deviceScan")) {
            titleCenterText.setText(R.string.dev_import_device_list);
            photoIamge.setVisibility(View.VISIBLE);
        } else if (scanType != null && scanType.contains("resetPwd")) {
            titleCenterText.setText(R.string.more_reset_pwd);
            qrcodeTipsText.setText(R.string.more_reset_pwd_tips2);
            photoIamge.setVisibility(View.GONE);
        } else {
            scanningAreaTipIamge.setVisibility(View.VISIBLE);
            titleCenterText.setText(R.string.dev_scan);
            qrcodeTipsText.setText(R.string.add_devices_capture_tips);
            photoIamge.setVisibility(View.GONE);
        }
        titleLeftImage = (ImageView) view.findViewById(R.id.title_left_image);
        titleLeftImage.setBackgroundResource(R.drawable.title_btn_back);
    }

    /**
     * Empty text shows a toast and pops without posting an event. In deviceScan mode a rejected or
     * password-protected code returns early and leaves the fragment open; every other path posts
     * the result and pops.
     */
    public void handleScanResult(String path) {
        if (path.equals("")) {
            Toast.makeText(getActivity(), "Scan failed!", Toast.LENGTH_SHORT).show();
        } else {
            // Detected on the whole text, before the SN extraction below replaces it.
            boolean isDBType = false;
            if (path.contains("DT:DB")) {
                isDBType = true;
            }
            // Extracts the letters and digits after the first "SN:" up to the first other
            // character. Example: "SN:7F2A9;DT:DB" gives path "7F2A9" and isDBType true; "SN:"
            // followed by nothing alphanumeric gives an empty path.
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

            if (scanType != null && scanType.contains("deviceScan")) {
                // Key -11 shows the module error and reschedules scanning; key -99 hands the code
                // to the password activity after 200 ms; otherwise the lists under keys 0 and -1
                // decide.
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
                    return;
                }

                List<Integer> types = snStatusMap.get(0);
                List<Integer> bindTypes = snStatusMap.get(-1);
                // Accepted when either list has entries; when both are empty the code is rejected
                // and scanning resumes after 2000 ms.
                if (types.isEmpty() && bindTypes.isEmpty()) {
                    LogHelper.i("info", "empty", null);
                    showToast(R.string.dev_qrcode_wrong_list,0);

                    Message message = new Message();
                    message.what = 0x0065;
                    handler.sendMessageDelayed(message, 2000);
                    return;
                } else {
                    if (scannerView != null) {
                        // Stops further camera results from reaching this fragment once a code is
                        // accepted.
                        scannerView.setHandleDecodeResuleListener(null);
                    }
                }
            }
            Bundle result_bundle = new Bundle();
            result_bundle.putString("result", path);
            result_bundle.putBoolean("isDB", isDBType);
            // The receiver gets "result", the SN or the full text, plus "isDB"; the event's first
            // argument is empty.
            new CommonEvent("", result_bundle).post();
        }
        getFragmentManager().popBackStack();
    }

    @Override
    protected void initPresenter() {
    }

    @Override
    protected void initData() {
    }

    @Override
    public void handleDecodeResult(String scanResult, byte[] data, int width, int height) {
        handleScanResult(scanResult);
    }

    @Override
    public void handleDecodeFailed() {
        // Same toast text as the empty-result case in handleScanResult; no restart message is
        // posted here.
        showToast("Scan failed!", Toast.LENGTH_SHORT);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 0x006f is the gallery pick from onClick; decoding runs on a new thread and
        // reaches the UI through the handler.
        if (requestCode == 0x006f && resultCode == Activity.RESULT_OK && data != null) {
            showProgressDialog(R.string.common_msg_wait, false);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Uri uri = data.getData();
                    // "_data" is the MediaStore file path column. Without a cursor, a row or the
                    // column, the path stays empty and the decode_qr_error toast is shown.
                    String[] proj = new String[]{"_data"};
                    Cursor cursor = getActivity().getContentResolver().query(uri, proj, null, null, null);
                    String path = "";
                    if (cursor != null) {
                        int columnIndex = cursor.getColumnIndex(proj[0]);
                        if (cursor.moveToFirst() && columnIndex >= 0) {
                            path = cursor.getString(columnIndex);
                        }
                        cursor.close();
                    }
                    String picScanPath = null;
                    // The text is used as decoded; the SN cut and DT:DB check of handleScanResult
                    // are not applied.
                    if (!(decodeQrFromFile(path) == null)) {
                        picScanPath = decodeQrFromFile(path).getText();
                    }
                    dismissProgressDialog();
                    if (picScanPath != null) {
                        if (scanType != null && scanType.contains("deviceScan")) {
                            HashMap<Integer, List<Integer>> snStatusMap = DeviceQrCodeParser.getInstance().parseSnStatus(picScanPath, scanModuleType);
                            // Here -99 is tested before -11, the reverse of handleScanResult, so a
                            // map with both keys goes to the password activity.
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
                                if (scannerView != null) {
                                    scannerView.setHandleDecodeResuleListener(null);
                                }
                            }
                        }

                        // Sent immediately; the handler posts the event and pops the fragment.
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
            // The password activity's reply carries result code 0x0063; the fragment then pops
            // without posting any event.
            getFragmentManager().popBackStack();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_right_image2:
                // Gallery image picker; the selection returns in onActivityResult under 0x006f.
                startActivityForResult(new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
                                       0x006f);
                break;
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with attachToRoot false, so the container adds the view itself.
        return inflater.inflate(R.layout.camera_pad, container, false);
    }

    @Override
    public void onDestroy() {
        // scannerView comes from initView, so that must have run before the fragment is destroyed.
        scannerView.release();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears pending restarts before stopping, so a delayed 0x0065 cannot start the camera
        // while paused.
        handler.removeMessages(0x0065);
        scannerView.stopScan();
    }

    @Override
    public void onResume() {
        super.onResume();
        scannerView.startScan();
        // The listener is set again on every resume; tapping back pops the fragment without
        // posting an event.
        titleLeftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });
    }
}
