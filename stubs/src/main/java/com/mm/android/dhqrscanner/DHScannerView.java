// Stand-in for the vendor QR scanner view (com.mm.android.dhqrscanner.DHScannerView): the host's
// camera (android.hardware.Camera) shows its preview, and each preview frame is decoded with zxing.
// The first QR code found is reported once; scanning then rests until startScan is called again.
package com.mm.android.dhqrscanner;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

public class DHScannerView extends BaseScannerView implements Camera.PreviewCallback, SurfaceHolder.Callback {
    private final SurfaceView surfaceView;
    private Camera camera;
    private boolean scanning;
    private boolean surfaceReady;

    public DHScannerView(Context context) {
        this(context, null);
    }

    public DHScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(this);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Opens the camera when needed and decodes its preview frames; a camera that cannot open is reported as a failure. */
    @Override
    public void startScan() {
        if (camera == null) {
            try {
                camera = Camera.open();
            } catch (RuntimeException e) {
                camera = null;
            }
            if (camera == null) {
                if (listener != null) {
                    listener.handleDecodeFailed();
                }
                return;
            }
            if (surfaceReady) {
                showPreview();
            }
        }
        scanning = true;
        camera.setPreviewCallback(this);
        camera.startPreview();
    }

    @Override
    public void stopScan() {
        scanning = false;
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
        }
    }

    @Override
    public void release() {
        stopScan();
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    @Override
    public void setFlashLight(boolean on) {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
        camera.setParameters(parameters);
    }

    /** A frame in the camera's preview format (NV21: the luminance plane first). */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (!scanning || data == null || listener == null) {
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        if (size == null || data.length < size.width * size.height) {
            return;
        }
        Result result = decode(data, size.width, size.height);
        if (result != null) {
            scanning = false;
            listener.handleDecodeResult(result.getText(), data, size.width, size.height);
        }
    }

    private static Result decode(byte[] data, int width, int height) {
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        try {
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
        } catch (ReaderException e) {
            return null;
        }
    }

    private void showPreview() {
        try {
            camera.setPreviewDisplay(surfaceView.getHolder());
        } catch (IOException e) {
            // the frames are still delivered without a display
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        if (camera != null) {
            showPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
    }
}
