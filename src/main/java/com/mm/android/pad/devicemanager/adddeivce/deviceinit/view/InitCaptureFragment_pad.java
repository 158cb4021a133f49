/*
 * Scans a device code with the scanner view, pulls a serial number out of the decoded text, and
 * hands it to the serial-number edit screen along with the flags given to newInstance. Scanning
 * runs only between onResume and onPause, and the scanner is released in onDestroy. A manual-entry
 * button skips the scan and moves on with an empty result, which the edit screen leaves as an
 * editable field.
 */
package com.mm.android.pad.devicemanager.adddeivce.deviceinit.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.mm.android.dhqrscanner.BaseScannerView;
import com.mm.android.dhqrscanner.DHScannerView;
import com.mm.android.direct.alarm.boxmanager.AlarmBoxManager;
import com.mm.android.direct.commonmodule.event.ActionEvent;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.mobilecommon.mvp.BaseMvpFragment;
import com.mm.android.pad.devicemanager.common.navigation.FragmentNavigator;

public class InitCaptureFragment_pad extends BaseMvpFragment implements
        BaseScannerView.HandleDecodeResultListener {

    private DHScannerView scannerView;

    boolean scanning = false;

    /**
     * The four flags are stored in the arguments bundle so that finishWithResult can pass them on
     * to the next screen.
     */
    public static Fragment newInstance(boolean isAP,boolean fromAlarmBox, boolean fromDoor, boolean isWifi) {
        Bundle args = new Bundle();
        args.putBoolean("isAP",isAP);
        args.putBoolean("fromAlarmBox", fromAlarmBox);
        args.putBoolean("fromDoor", fromDoor);
        args.putBoolean("isWifi", isWifi);
        Fragment fragment = new InitCaptureFragment_pad();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Writes the result into this fragment's own arguments bundle and passes that same bundle to
     * the edit screen. The flashlight is switched off first so it does not stay lit after the
     * scanner is left.
     */
    private void finishWithResult(String result) {
        scannerView.setFlashLight(false);

        scanning = false;

        Bundle args = getArguments();
        args.putString("result", result);
        args.putBoolean("fromAlarmBox", getArguments().getBoolean(
                "fromAlarmBox", false));
        args.putBoolean("fromDoor",
                getArguments().getBoolean("fromDoor", false));
        args.putBoolean("isWifi", getArguments().getBoolean("isWifi", false));
        args.putBoolean("isAP", getArguments().getBoolean("isAP", false));
        FragmentNavigator.showInitEditFragment(this, args);
    }

    @Override
    protected void initPresenter() {
    }

    @Override
    protected void initView(View contentView) {
        Bundle bundle = new Bundle();
        // This bundle asks for a scan title with a flashlight icon on its right, and it is sent as
        // an event for whatever draws the title bar.
        bundle.putInt("add_device_title_right_img_intent",R.drawable.common_nav_flashlight_close_selector);
        bundle.putString("add_device_title_intent",getString(R.string.dev_scan));
        new ActionEvent("show_smart_config_capture_fragment_action",bundle).post();

        scannerView = contentView.findViewById(R.id.dh_scanview);
        scannerView.setHandleDecodeResuleListener(this);

        TextView texyView = contentView.findViewById(R.id.input_sn_btn);
        texyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult("");
            }
        });

        //华为机型下隐藏扫码区域提示图
        String mobileBrand = android.os.Build.MANUFACTURER;
        // Only these two exact spellings match, so any other casing of the manufacturer string
        // keeps the tip image visible.
        if ("huawei".equals(mobileBrand) || "HUAWEI".equals(mobileBrand)){
            contentView.findViewById(R.id.scanningarea_tip_img).setVisibility(View.GONE);
        }

    }

    @Override
    protected void initData() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.device_init_capture_pad,
                container, false);
        return rootView;
    }

    /**
     * An empty result only shows a toast and stays on the scanner. If the text contains "SN:", the
     * serial is the run of letters and digits right after the first "SN:". For "SN:AB12CD;X" the
     * loop stops at ';' (index 9), which gives substring(3, 9) = "AB12CD". If every character to
     * the end is a letter or digit, leng stays at the full length. isLetter also accepts non-Latin
     * letters. Text without "SN:" is used whole. Either way, the text goes through
     * AlarmBoxManager.parseSerial before navigation.
     */
    public void handleScanResult(String scanResult) {
        if (scanResult.equals("")) {
            showToast("Scan failed!",
                    Toast.LENGTH_SHORT);
            return;
        } else {
            if (scanResult.indexOf("SN:") != -1) {
                int leng = scanResult.length();
                for (int i = scanResult.indexOf("SN:") + 3; i < scanResult
                        .length(); i++) {
                    if (Character.isDigit(scanResult.charAt(i))
                            || Character.isLetter(scanResult.charAt(i))) {
                        continue;
                    } else {
                        leng = i;
                        break;
                    }
                }
                scanResult = scanResult.substring(
                        scanResult.indexOf("SN:") + 3, leng);
            }

            scanResult = AlarmBoxManager.parseSerial(scanResult);
            finishWithResult(scanResult);
        }
    }


    @Override
    public void handleDecodeResult(String rawResult, byte[] rawBytes, int scaleFactor,
                              int barcodeWidth) {
        // Only the decoded text is used; the raw bytes, scale and width are ignored.
        handleScanResult(rawResult);
    }

    @Override
    public void handleDecodeFailed() {
        // A failed decode only shows a toast; this method neither navigates nor stops the scanner.
        showToast("Scan failed!",
                Toast.LENGTH_SHORT);
    }

    @Override
    public void onDestroy() {
        scannerView.release();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();

        scannerView.stopScan();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The scan is started on every resume and stopped on every pause, so it runs only while
        // the screen is in the foreground.
        scannerView.startScan();
    }
}
