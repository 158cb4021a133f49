// Stand-in for the vendor QR scanner library (com.mm.android.dhqrscanner): the base of its scanner
// views and the listener that hears what a camera frame decodes to.
package com.mm.android.dhqrscanner;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public abstract class BaseScannerView extends FrameLayout {

    /** Told the text of the first code found in a frame, or that the camera could not scan. */
    public interface HandleDecodeResultListener {
        void handleDecodeResult(String result, byte[] data, int width, int height);

        void handleDecodeFailed();
    }

    protected HandleDecodeResultListener listener;

    public BaseScannerView(Context context) {
        super(context);
    }

    public BaseScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** null stops delivering results. */
    public void setHandleDecodeResuleListener(HandleDecodeResultListener listener) {
        this.listener = listener;
    }

    public abstract void startScan();

    public abstract void stopScan();

    public abstract void release();

    public abstract void setFlashLight(boolean on);
}
