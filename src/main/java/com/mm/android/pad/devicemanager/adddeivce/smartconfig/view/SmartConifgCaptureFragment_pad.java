/*
 * Scans a QR code with DHScannerView, pulls a serial number out of the decoded text and opens the
 * serial edit screen with it. The scanner starts in onResume, stops in onPause and is released in
 * onDestroy. Each decode result goes through handleScanResult, which cuts out the serial, passes
 * it to AlarmBoxManager.parseSerial and calls openEditWithResult. The manual input button calls
 * that same method with an empty string.
 */
package com.mm.android.pad.devicemanager.adddeivce.smartconfig.view;

import android.os.Build;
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

public class SmartConifgCaptureFragment_pad extends BaseMvpFragment implements BaseScannerView.HandleDecodeResultListener{

    private DHScannerView scannerView;
    boolean isDecoding = false;

    /**
     * The "from" value is kept in the arguments, and openEditWithResult copies it into the bundle
     * it sends on so later steps can read it.
     */
    public static Fragment newInstance(String from) {
        Bundle extra = new Bundle();
        extra.putString("from", from);
        Fragment smartConfigCaptureFragment = new SmartConifgCaptureFragment_pad();
        smartConfigCaptureFragment.setArguments(extra);
        return smartConfigCaptureFragment;
    }

    private void openEditWithResult(String result) {
        // The flashlight is switched off before leaving this screen; the serial goes under
        // "result", which the edit fragment shows locked when it is 1 to 30 characters long and
        // leaves editable when empty.
        scannerView.setFlashLight(false);
        isDecoding = false;
        Bundle extra = new Bundle();
        extra.putString("result",result);
        extra.putString("from",getArguments().getString("from"));
        SmartConfigEditFragment_pad editFragment = new SmartConfigEditFragment_pad();
        editFragment.setArguments(extra);
        FragmentNavigator.showSmartConfigEdit(this,extra);
    }

    @Override
    protected void initView(View fragmentRootView) {

        Bundle extra = new Bundle();
        extra.putInt("add_device_title_right_img_intent",R.drawable.common_nav_flashlight_close_selector);
        extra.putString("add_device_title_intent",getString(R.string.dev_scan));
        new ActionEvent("show_smart_config_capture_fragment_action",extra).post();

        scannerView = (DHScannerView) fragmentRootView.findViewById(R.id.dh_scanview);

        scannerView.setHandleDecodeResuleListener(this);
        TextView inputButton = (TextView) fragmentRootView.findViewById(R.id.input_sn_btn);
        inputButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openEditWithResult("");
            }
        });

        String manufacturer = android.os.Build.MANUFACTURER;
        // Only the exact spellings "huawei" and "HUAWEI" hide the scanning area tip image; any
        // other casing keeps it visible.
        if ((manufacturer != null)&&(("huawei".equals(manufacturer)||("HUAWEI".equals(manufacturer))))) {
            View scanningareaTipImg = fragmentRootView.findViewById(R.id.scanningarea_tip_img);
            scanningareaTipImg.setVisibility(View.GONE);
        }
    }

    @Override
    public void handleDecodeResult(String result, byte[] bytes, int width, int height) {
        String final_result = result;
        handleScanResult(final_result);
    }

    @Override
    protected void initListener() {

    }
    @Override
    public void handleDecodeFailed() {
        showToast("Scan failed!", Toast.LENGTH_SHORT);
    }

    public void handleScanResult(String result){
        // An empty decode shows the same failure toast as handleDecodeFailed and stays on the
        // scanner.
        if(result.equals("")) {
            showToast("Scan failed!", Toast.LENGTH_SHORT);
        } else {

            String SN = "";
            // keep only the letters and digits that follow "SN:"
            if(result.indexOf("SN:") != -1){
                // Starts with everything after the first "SN:", then the loop cuts at the first
                // character that is neither letter nor digit: "SN:4K01 X" gives "4K01", while
                // "SN:4K01" keeps the whole tail.
                SN = result.substring(result.indexOf("SN:") + "SN:".length(),result.length());
                for (int i = result.indexOf("SN:") + "SN:".length(); i < result.length(); i++) {
                    char c = result.charAt(i);
                    if (Character.isDigit(c) || Character.isLetter(c)) {
                        continue;
                    } else {
                        SN = result.substring(result.indexOf("SN:") + "SN:".length(), i);
                        break;
                    }
                }
            } else {
                // Text without "SN:" is used whole, with no character filtering before
                // parseSerial.
                SN = result;
            }

            SN = AlarmBoxManager.parseSerial(SN);

            openEditWithResult(SN);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.smart_capture_pad, container, false);
        return rootView;
    }

    @Override
    public void onDestroy() {
        scannerView.release();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Decoding stops while the fragment is paused and restarts in onResume.
        scannerView.stopScan();
    }

    @Override
    public void onResume() {
        super.onResume();
        scannerView.startScan();
    }

    @Override
    protected void initExtra() {

    }
}
