/*
 * Covers three ways a device card reaches the scanner: a QR picture taken from a gallery provider,
 * an NV21 camera frame, and a card exported by the device manager under a password. The gallery
 * path and the export path both go through scanPicture, which calls openScanner. openScanner keeps
 * the module page's request intent in scan, so a result can later be fed back to that page. Each
 * test checks the stored devices by their addresses after import. A card encoded with an empty
 * password imports at once. A passworded card first opens the password activity, and the import
 * happens only when the right password is confirmed.
 */
package com.mm.android.pad.devicemanager.adddeivce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.mm.android.dhqrscanner.DHScannerView;
import com.mm.android.direct.cctv.devicemanager.QRCodeActivity;
import com.mm.android.direct.indonesiaacepadLite.R;
import com.mm.android.pad.devicemanager.adddeivce.importdevicecard.view.DeviceManagerDeviceCardDePwdActivity_pad;
import com.mm.android.pad.devicemanager.adddeivce.importdevicecard.view.DeviceManagerDeviceCardPwdActivity_pad;
import com.mm.android.pad.devicemanager.common.view.CaptureActivity_pad;
import com.mm.android.pad.jobs.MainScreen;
import com.mm.android.pad.p_main.CCTVMainActivity;
import com.mm.buss.commonmodule.devicecard.DeviceCardManager;
import com.mm.data.DeviceInfo;
import com.mm.data.DeviceManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/** Device cards read from a picture or the camera, an encrypted card with its password, and an export from the device manager. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class QrCardJobTest {
    /**
     * Set by openScanner or by the export test's own flow, and closed in tearDown.
     */
    private Wizard wizard;
    /**
     * The request the module page started the scanner with, kept so its result can be delivered
     * back to that page.
     */
    private Intent scan;

    /** The gallery: one picture, the file of which it answers as its data column. */
    public static class Pictures extends ContentProvider {
        /**
         * Static, because Robolectric creates the provider instance itself; scanPicture sets it
         * before registering the provider.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Every query answers one row, whatever the URI, with the picture's file path in the
            // _data column.
            MatrixCursor c = new MatrixCursor(new String[]{"_data"});
            c.addRow(new Object[]{path});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @After
    public void tearDown() {
        wizard.finish();
    }

    /**
     * Encodes the text as a 400 by 400 module matrix; the picture loop and the camera frame both
     * read it cell by cell.
     */
    static BitMatrix qr(String text) throws Exception {
        return new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400);
    }

    /** The scanner from the module page's title image, as the page starts it. */
    private ActivityController<CaptureActivity_pad> openScanner() {
        wizard = Wizard.start(null);
        wizard.activity.findViewById(R.id.title_right_image).performClick();
        // Consumes the next started-for-result intent, so later peeks see only what the scanner
        // starts.
        scan = shadowOf(wizard.activity).getNextStartedActivityForResult().intent;
        assertEquals("deviceScan", scan.getStringExtra("type"));
        return Robolectric.buildActivity(CaptureActivity_pad.class, scan).setup();
    }

    /** The scanner of the module page reading the picture from the gallery. */
    private CaptureActivity_pad scanPicture(Bitmap picture) throws Exception {
        File file = File.createTempFile("devicecard", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Pictures.path = file.getPath();
        // The authority must match the content URI returned at the picking step below, or the
        // scanner's query would not reach this provider.
        Robolectric.setupContentProvider(Pictures.class, "com.mm.test.pictures");

        CaptureActivity_pad capture = openScanner().get();
        // Opens the scanner's gallery picker; the started intent is answered directly with the
        // provider's URI.
        capture.findViewById(R.id.title_right_image2).performClick();
        Intent pick = shadowOf(capture).getNextStartedActivityForResult().intent;
        shadowOf(capture).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.mm.test.pictures/1")));
        return capture;
    }

    @Test
    public void cardInAPictureAddsItsDevices() throws Exception {
        // An empty card password, so the scan finishes without a password step.
        String card = DeviceCardManager.getInstance().encodeCard(Arrays.asList(
                AddDeviceRulesTest.device("Lobby NVR", "192.0.2.60", "admin123", 0),
                AddDeviceRulesTest.device("Gate door", "192.0.2.61", "vto12345", 1)), "");
        BitMatrix m = qr(card);
        Bitmap picture = Bitmap.createBitmap(m.getWidth(), m.getHeight(), Bitmap.Config.ARGB_8888);
        for (int y = 0; y < m.getHeight(); y++) {
            for (int x = 0; x < m.getWidth(); x++) {
                // One pixel per matrix cell: black where the bit is set, white elsewhere.
                picture.setPixel(x, y, m.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        CaptureActivity_pad capture = scanPicture(picture);
        Wizard.until(capture::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        assertEquals(card, shadowOf(capture).getResultIntent().getStringExtra("result"));
        // The first device was encoded with this password, and the second with strategy 1.
        assertEquals("admin123", DeviceManager.getInstance().getDeviceByIp("192.0.2.60").getPassword());
        assertEquals(1, DeviceManager.getInstance().getDeviceByIp("192.0.2.61").getStrategy());

        // back on the module page, the import is announced and the wizard closes
        shadowOf(wizard.activity).receiveResult(scan, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
        assertTrue(wizard.activity.isFinishing());
    }

    @Test
    public void encryptedCardFromTheCameraAsksForItsPassword() throws Exception {
        // Encoded with a password, so reading it starts the password activity instead of
        // importing.
        String card = DeviceCardManager.getInstance().encodeCard(Arrays.asList(
                AddDeviceRulesTest.device("Warehouse box", "192.0.2.62", "box12345", 2)), "card2024");
        ActivityController<CaptureActivity_pad> scanner = openScanner();
        // the camera shows the card: an NV21 frame whose brightness plane is the code
        BitMatrix m = qr(card);
        Camera camera = Camera.open();
        Camera.Size size = camera.getParameters().getPreviewSize();
        // NV21 is a full-size luminance plane followed by half as many chroma bytes; a 640 by 480
        // preview gives 307200 plus 153600, which is 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // Pixels outside the 400 by 400 matrix stay light; the chroma half is left at
                // zero.
                boolean dark = x < m.getWidth() && y < m.getHeight() && m.get(x, y);
                frame[y * size.width + x] = (byte) (dark ? 0 : 255);
            }
        }
        ((DHScannerView) scanner.get().findViewById(R.id.dh_scanview)).onPreviewFrame(frame, camera);
        // Lets the scanner's decode and any delayed follow-up run on the main looper.
        Wizard.idleFor(1);

        Intent ask = shadowOf(scanner.get()).getNextStartedActivityForResult().intent;
        assertEquals(DeviceManagerDeviceCardDePwdActivity_pad.class.getName(), ask.getComponent().getClassName());
        DeviceManagerDeviceCardDePwdActivity_pad password = Robolectric.buildActivity(
                DeviceManagerDeviceCardDePwdActivity_pad.class, ask).setup().get();
        ((android.widget.EditText) password.findViewById(R.id.password_new_text)).setText("card2024");
        password.findViewById(R.id.depwd_confirm).performClick();
        assertTrue(password.isFinishing());
        // The password activity ends with result code 99, and that same code is handed to the
        // scanner below.
        assertEquals(99, shadowOf(password).getResultCode());
        assertEquals("box12345", DeviceManager.getInstance().getDeviceByIp("192.0.2.62").getPassword());

        shadowOf(scanner.get()).receiveResult(ask, 99, null);
        assertTrue(scanner.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scanner.get()).getResultCode());
    }

    /**
     * The device manager exports the local devices as a card under a password; scanned back from a
     * picture of it, the card asks for that password, and a wrong one imports nothing.
     */
    @Test
    public void localDevicesAreExportedAsACardThatImportsBackWithItsPassword() throws Exception {
        // Stores the two devices the export will encode; the last two arguments give the type and
        // the value later read back as strategy.
        DeviceInfo nvr = MainScreen.saveDevice(new DeviceInfo(), "Export NVR", "192.0.2.63", "admin123", 0, 4);
        DeviceInfo door = MainScreen.saveDevice(new DeviceInfo(), "Export door", "192.0.2.64", "vto12345", 1, 1);
        ActivityController<CCTVMainActivity> main = MainScreen.startMain();
        MainScreen.idle();
        MainScreen.touchMenuRow(main.get(), main.get().getString(R.string.menu_title_device_manager));
        MainScreen.idle();
        MainScreen.view(MainScreen.left(main.get()), R.id.device_manager_export).performClick();
        Intent intent = shadowOf(main.get()).getNextStartedActivityForResult().intent;
        // The main activity is torn down before the export activity is built from its intent.
        main.pause().stop().destroy();
        DeviceManagerDeviceCardPwdActivity_pad export = Robolectric.buildActivity(
                DeviceManagerDeviceCardPwdActivity_pad.class, intent).setup().get();
        ((android.widget.EditText) export.findViewById(R.id.password_old_text)).setText("export2024");
        export.findViewById(R.id.pwd_confirm).performClick();
        Intent show = shadowOf(export).getNextStartedActivityForResult().intent;
        QRCodeActivity qr = Robolectric.buildActivity(QRCodeActivity.class, show).setup().get();
        // The code bitmap is taken from the image view the QR activity shows; it is what gets
        // scanned back.
        Bitmap code = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.qrcode_image)).getDrawable()).getBitmap();

        // the devices are gone when the card is read back
        DeviceManager.getInstance().removeDevice(nvr.getDeviceId());
        DeviceManager.getInstance().removeDevice(door.getDeviceId());
        CaptureActivity_pad capture = scanPicture(code);
        // the picture is read on a worker, which asks for the password 200 ms later
        Wizard.until(() -> {
            // Each poll advances the looper one second; polling ends once a started activity is
            // waiting, or after 1000 tries.
            Wizard.idleFor(1);
            return shadowOf(capture).peekNextStartedActivityForResult() != null;
        });
        Intent ask = shadowOf(capture).getNextStartedActivityForResult().intent;
        DeviceManagerDeviceCardDePwdActivity_pad password = Robolectric.buildActivity(
                DeviceManagerDeviceCardDePwdActivity_pad.class, ask).setup().get();
        ((android.widget.EditText) password.findViewById(R.id.password_new_text)).setText("wrong");
        password.findViewById(R.id.depwd_confirm).performClick();
        // A wrong password leaves the password page open and stores nothing.
        assertFalse(password.isFinishing());
        assertNull(DeviceManager.getInstance().getDeviceByIp("192.0.2.63"));

        ((android.widget.EditText) password.findViewById(R.id.password_new_text)).setText("export2024");
        password.findViewById(R.id.depwd_confirm).performClick();
        assertEquals(99, shadowOf(password).getResultCode());
        assertEquals("admin123", DeviceManager.getInstance().getDeviceByIp("192.0.2.63").getPassword());
        assertEquals(1, DeviceManager.getInstance().getDeviceByIp("192.0.2.64").getStrategy());
    }
}
