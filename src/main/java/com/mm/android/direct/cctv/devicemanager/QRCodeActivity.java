/*
 * Encodes the card text from the intent into a QR bitmap with ZXing and shows it in the page's
 * image view. The title bar's left icon is the only click handled, and it finishes the activity.
 */
package com.mm.android.direct.cctv.devicemanager;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.mobilecommon.mvp.BaseMvpFragmentActivity;

import java.util.EnumMap;
import java.util.Map;

/**
 * Shows an exported device card ("encodeResult") as a QR code for another tablet to scan. Back
 * closes it without a result, which also closes the card password screen that opened it.
 */
public class QRCodeActivity extends BaseMvpFragmentActivity implements View.OnClickListener {
    /**
     * Both the size asked of the writer and the bitmap's width and height, so each matrix cell
     * maps to exactly one pixel.
     */
    private static final int SIZE = 480;

    @Override
    protected void initLayout() {
        setContentView(R.layout.device_card_qrcode_pad);
    }

    @Override
    protected void initView() {
        findViewById(R.id.title_left_image).setOnClickListener(this);
        ((TextView) findViewById(R.id.title_center)).setText(R.string.dev_device_card_title);
    }

    @Override
    protected void initData() {
        String card = getIntent().getStringExtra("encodeResult");
        // A missing extra leaves the image view empty rather than encoding null.
        if (card != null) {
            ((ImageView) findViewById(R.id.qrcode_image)).setImageBitmap(encode(card));
        }
    }

    /** The QR code of the text, black on white, SIZE pixels square. */
    static Bitmap encode(String text) {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        // With the UTF-8 hint, non-ASCII card text is encoded as UTF-8 bytes; MARGIN 2 keeps a
        // quiet zone two modules wide around the code.
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        hints.put(EncodeHintType.MARGIN, 2);
        try {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, SIZE, SIZE, hints);
            // The pixel array is row-major: pixel (x, y) sits at y * SIZE + x, so (3, 2) lands at
            // 2 * 480 + 3 = 963.
            int[] pixels = new int[SIZE * SIZE];
            for (int y = 0; y < SIZE; y++) {
                for (int x = 0; x < SIZE; x++) {
                    pixels[y * SIZE + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(pixels, SIZE, SIZE, Bitmap.Config.ARGB_8888);
        } catch (WriterException e) {
            // WriterException is wrapped in an unchecked exception, so a text the writer rejects
            // propagates out of initData.
            throw new IllegalArgumentException("card too long for a QR code", e);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_left_image) {
            finish();
        }
    }
}
