/*
 * Robolectric tests that opening the database through ChannelIdManager.init brings an older schema
 * up to ChannelIdManager.DB_VERSION without losing data. Each test starts with the database file
 * deleted and builds an old state: either tables made by createTables holding plain-text rows, or
 * a current database set back to version 107 holding a password in the legacy cipher. It then
 * calls init again and checks the schema, the derived alarm channel rows, the favorite group's
 * channel map and that passwords decrypt with KEY.
 */
package com.mm.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;

import com.mm.easy4IpApi.Easy4IpComponentApi;
import com.mm.logic.utility.CryptoUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class DatabaseUpgraderTest {
    /**
     * Key passed to both decryptors; the second test also hashes it with MD5 to build the legacy
     * AES key.
     */
    private static final String KEY = "<ENCRYPTION_KEY>";
    private Context context;

    @Before
    public void closeDatabase() {
        // The ChannelIdManager singleton can still hold a connection from an earlier test, so it
        // is closed before its file is deleted and the next init works on a new file.
        if (ChannelIdManager.getInstance().getDatabase() != null) {
            ChannelIdManager.getInstance().getDatabase().close();
        }
        context = RuntimeEnvironment.getApplication();
        context.deleteDatabase(ChannelIdManager.DB_NAME);
    }

    /**
     * Returns the first column of the first row; the query must yield a row, which a COUNT(*)
     * query always does.
     */
    private static int count(SQLiteDatabase db, String sql) {
        Cursor c = db.rawQuery(sql, null);
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }

    @Test
    public void databaseFromBeforeVersion100IsUpgradedWithItsRows() throws Exception {
        // Opened directly rather than through init, so SQLite's user_version stays at its default
        // 0 and the later init has to upgrade from there.
        SQLiteDatabase old = context.openOrCreateDatabase(ChannelIdManager.DB_NAME, Context.MODE_PRIVATE, null);
        ChannelIdManager.createTables(old);
        // The password is stored in plain text; after the upgrade it must decrypt back to 'secret'
        // with KEY.
        old.execSQL("INSERT INTO devices(name, ip, port, username, password) VALUES('Hall', '192.0.2.5', '37777', 'admin', 'secret')");
        // The expected keys [5, 7] show that the part before each '&' becomes the map key.
        old.execSQL("INSERT INTO groups(name, channelMap) VALUES('Front', '5&1,7&2')");
        // Closed so that init opens the file itself and reads its version-0 schema.
        old.close();

        ChannelIdManager.init(context);
        SQLiteDatabase db = ChannelIdManager.getInstance().getDatabase();

        assertEquals(ChannelIdManager.DB_VERSION, db.getVersion());
        assertTrue(DatabaseUpgrader.getInstance().hasColumn("devices", "isCloudLocal"));
        assertTrue(DatabaseUpgrader.getInstance().hasColumn("messages", "zoneno"));
        // The device inserted above is the first row, with did 1, and the upgrade is expected to
        // give it 20 alarm channel rows.
        assertEquals(20, count(db, "SELECT COUNT(*) FROM alarmchannel WHERE did = 1"));
        assertEquals("[5, 7]", FavoriteManager.getInstance().getFavoriteGroups(context, "u").get(0).getChannelMap().keySet().toString());
        String stored = DeviceManager.getInstance().getDeviceById(1).getPassword();
        // The re-encrypted password has to be readable by both CryptoUtils and the Easy4Ip
        // component.
        assertEquals("secret", CryptoUtils.decrypt(KEY, stored));
        assertEquals("secret", Easy4IpComponentApi.instance().AesDecrypt256(KEY, stored));
    }

    @Test
    public void legacyPasswordsOfVersion107AreConverted() throws Exception {
        ChannelIdManager.init(context);
        DeviceInfo device = new DeviceInfo();
        device.setDeviceName("Hall");
        DeviceManager.getInstance().addDevice(device);
        // As in LocalStoreTest, allocateId("devices") called right after addDevice is taken as the
        // new device's id.
        int id = ChannelIdManager.getInstance().allocateId("devices");
        // Legacy format: AES in ECB mode with PKCS5 padding, keyed by the 16-byte MD5 digest of
        // KEY (so AES-128), stored as Base64 without line breaks.
        Cipher legacy = Cipher.getInstance("AES/ECB/PKCS5Padding");
        legacy.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(
                MessageDigest.getInstance("MD5").digest(KEY.getBytes(StandardCharsets.UTF_8)), "AES"));
        DeviceManager.getInstance().updatePassword(Base64.encodeToString(
                legacy.doFinal("pass1".getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP), id);
        // Marking the database as version 107 and closing it makes the next init run the upgrade
        // from 107, which must turn the legacy value into the form CryptoUtils.decrypt reads.
        ChannelIdManager.getInstance().getDatabase().setVersion(107);
        ChannelIdManager.getInstance().getDatabase().close();

        ChannelIdManager.init(context);

        assertEquals(ChannelIdManager.DB_VERSION, ChannelIdManager.getInstance().getDatabase().getVersion());
        assertEquals("pass1", CryptoUtils.decrypt(KEY, DeviceManager.getInstance().getDeviceById(id).getPassword()));
    }
}
