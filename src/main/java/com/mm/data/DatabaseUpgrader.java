/*
 * Raises the version of an app SQLite database in numbered steps, up to 114. Each private step
 * checks db.getVersion() (the SQLite user_version) against its target before doing any work.
 * upgrade() runs the steps through 105 in order and records the version reached. It then picks one
 * of two chains, based on AppSession compat mode and that recorded version. Steps that change
 * tables run inside a transaction on the passed database, while password steps re-encrypt stored
 * device passwords through DeviceManager outside any transaction. Every step and hasColumn lock
 * the ChannelIdManager singleton, and Java monitors are reentrant, so nested calls made inside the
 * lock do not block.
 */
package com.mm.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Build;
import android.util.Log;

import com.mm.android.dahua.utility.LogHelper;
import com.mm.android.service.AppSession;
import com.mm.logic.utility.CryptoUtils;
import com.mm.logic.utility.StringCodec;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DatabaseUpgrader {
	private static DatabaseUpgrader instance;

	/**
	 * Lazily creates the single upgrader; it is synchronized so that concurrent first calls share
	 * one object.
	 */
	public static synchronized DatabaseUpgrader getInstance() {
		if (instance == null) {
			instance = new DatabaseUpgrader();
		}

		return instance;
	}

	/**
	 * Adds previewType (default 1) and playbackType (default 2) to devices. If either ALTER fails,
	 * setTransactionSuccessful and setVersion are skipped, so endTransaction rolls back both
	 * columns and the next upgrade tries this step again.
	 */
	private void migrateTo101(SQLiteDatabase db) {
		// Steps and hasColumn all lock this same object, so across threads that lock it they run
		// one at a time.
		synchronized (ChannelIdManager.getInstance()) {
			if (db.getVersion() < 101) {
				db.beginTransaction();

				try {
					db.execSQL("ALTER TABLE devices ADD previewType INTEGER default 1");
					db.execSQL("ALTER TABLE devices ADD playbackType INTEGER default 2");

					db.setTransactionSuccessful();

					db.setVersion(101);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					db.endTransaction();
				}
			}
		}

	}

	/**
	 * Adds device and channel flag columns, then rewrites each group's channelMap in the same
	 * transaction, so the new columns and the rewritten maps commit or roll back together.
	 */
	private void migrateTo102(SQLiteDatabase db) {
		synchronized (ChannelIdManager.getInstance()) {
			if (db.getVersion() < 102) {
				db.beginTransaction();

				try {
					db.execSQL("ALTER TABLE devices ADD devicetype INTEGER default 3");
					db.execSQL("ALTER TABLE devices ADD isSupportPreview INTEGER default 0");
					db.execSQL("ALTER TABLE devices ADD hasVTO INTEGER default 0");

					db.execSQL("ALTER TABLE channels ADD previewno INTEGER default -1");
					db.execSQL("ALTER TABLE channels ADD isVTO INTEGER default 0");

					// Example: a channelMap of "4&1,9&0" becomes "4,9", and an entry with no '&'
					// is kept whole. A null channelMap throws, which rolls back the whole step.
					Cursor cursor = db.rawQuery("select * from groups", null);

					while (cursor.moveToNext()) {
						StringBuffer sb = new StringBuffer();

						// keep only the channel id part of each "id&..." entry
						String[] items = cursor.getString(cursor.getColumnIndex("channelMap")).split(",");
						int count = items.length;
						for (int k = 0; k < count; k++) {
							String[] channels = items[k].split("&");
							String channelId = channels[0];
							if (0 == k) {
								sb.append(channelId);
							} else {
								sb.append("," + channelId);
							}
						}

						// The UPDATE binds cursor column 0 as the group id, so the first column of
						// groups must be id; the statement is compiled again for every row.
						SQLiteStatement stmtNote = db.compileStatement("UPDATE groups SET channelMap = ? WHERE id = ?");
						stmtNote.bindString(1, sb.toString());
						stmtNote.bindLong(2, cursor.getInt(0));
						stmtNote.execute();
					}

					cursor.close();

					db.setTransactionSuccessful();

					db.setVersion(102);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					db.endTransaction();
				}
			}
		}
	}

	/**
	 * Adds pushtype and seeds alarm-out channels. A database already at 100 or above goes straight
	 * to migrateTo101 instead; upgrade() calls migrateTo101 next as well, and its version guard
	 * makes that second call a no-op.
	 */
	private void migrateTo100(SQLiteDatabase db, Context context) {
		synchronized (ChannelIdManager.getInstance()) {
			if (db.getVersion() >= 100) {
				migrateTo101(db);
			} else {
				db.beginTransaction();
				try {
					db.execSQL("ALTER TABLE pushs ADD pushtype INTEGER");

					// The new column starts as NULL, so the loop below sets pushtype to 0 on every
					// existing push row.
					SQLiteStatement stmtNote = db.compileStatement("UPDATE pushs SET pushtype = ? WHERE id = ?");

					Cursor cursor = db.rawQuery("SELECT id FROM pushs", null);

					while (cursor.moveToNext()) {
						stmtNote.bindLong(1, 0);
						stmtNote.bindLong(2, cursor.getInt(0));
						stmtNote.execute();
					}

					cursor.close();

					SQLiteStatement stmtAlr = db.compileStatement("INSERT INTO alarmchannel(did,num,name,state) VALUES(?,?,?,?)");

					cursor = db.rawQuery("SELECT id FROM devices", null);

					while (cursor.moveToNext()) {
						int did = cursor.getInt(0);
						// Inserts 20 rows per device: num 0 to 19, named "Alarm out channel 1" to
						// "Alarm out channel 20", with state 0. Three devices give 60 rows.
						for (int k = 0; k < 20; ++k) {
							String name = "Alarm out channel " + String.format(Locale.US, "%d", k + 1);

							stmtAlr.bindLong(1, did);
							stmtAlr.bindLong(2, k);
							stmtAlr.bindString(3, name);
							stmtAlr.bindLong(4, 0);

							stmtAlr.execute();
						}
					}

					cursor.close();

					db.setTransactionSuccessful();

					db.setVersion(100);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					db.endTransaction();
				}
			}
		}
	}

	/**
	 * Adds devices.type with default 0 and sets version 103.
	 */
	private void migrateTo103(SQLiteDatabase db) {
		synchronized (ChannelIdManager.getInstance()) {
			if (db.getVersion() < 103) {
				db.beginTransaction();

				try {
					db.execSQL("ALTER TABLE devices ADD type INTEGER default 0");

					db.setTransactionSuccessful();

					db.setVersion(103);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					db.endTransaction();
				}
			}
		}
	}

	/**
	 * Changes the device with id 1 through DeviceManager, not through db. Only when its ip and
	 * port both equal the values tested below does it get a new ip, username and password.
	 */
	private void migrateTo104(SQLiteDatabase db) {
		synchronized (ChannelIdManager.getInstance()) {
			if (db.getVersion() < 104) {
				db.beginTransaction();

				try {
					DeviceInfo info = DeviceManager.getInstance().getDeviceById(1);
					// With no device 1, the method returns before setTransactionSuccessful and
					// setVersion. The finally block still ends the transaction, and the version
					// stays below 104, so this check runs again on each upgrade until device 1
					// exists.
					if (null == info)
						return;
					if (info.getIp().equals("203.0.113.10") && info.getPort().equals("37777")) {
						info.setIp("203.0.113.20");
						info.setPort("37777");
						info.setUsername("guest");
						info.setPassword("<DEVICE_PASSWORD>");

						DeviceManager.getInstance().updateDevice(info);
					}

					db.setTransactionSuccessful();

					db.setVersion(104);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					db.endTransaction();
				}
			}
		}
	}

	/**
	 * Adds devices.isAlarm with default 0 and sets version 105.
	 */
	private void migrateTo105(SQLiteDatabase db) {
		synchronized (ChannelIdManager.getInstance()) {
			if (db.getVersion() < 105) {
				db.beginTransaction();

				try {
					db.execSQL("ALTER TABLE devices ADD isAlarm INTEGER DEFAULT 0");

					db.setTransactionSuccessful();

					db.setVersion(105);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					db.endTransaction();
				}
			}
		}
	}

	/**
	 * Adds doordetail.roomno. In compat mode, upgrade() calls this only when hasColumn finds no
	 * roomno; the other path always calls it and relies on the version guard.
	 */
	private void migrateTo106(SQLiteDatabase db) {
		synchronized (ChannelIdManager.getInstance()) {
			if (db.getVersion() < 106) {
				db.beginTransaction();

				try {
					db.execSQL("ALTER TABLE doordetail ADD roomno VARCHAR");

					db.setTransactionSuccessful();

					db.setVersion(106);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					db.endTransaction();
				}
			}
		}
	}

	/**
	 * Encrypts the password of every device of types 0, 1 and 2 and writes it back through
	 * DeviceManager, with no transaction on db. The first failed encryption returns before
	 * setVersion(107), so the version stays below 107.
	 */
	private void migrateTo107(SQLiteDatabase db) {
		synchronized (ChannelIdManager.getInstance()) {
			if (db.getVersion() < 107) {
				List<DeviceInfo> devices = new ArrayList<DeviceInfo>();
				devices.addAll(DeviceManager.getInstance().getDevicesByType(0));
				devices.addAll(DeviceManager.getInstance().getDevicesByType(1));
				devices.addAll(DeviceManager.getInstance().getDevicesByType(2));

				for (DeviceInfo device : devices) {
					String pwd = device.getPassword();
					try {
						pwd = CryptoUtils.encrypt("<ENCRYPTION_KEY>", pwd);
					} catch (Exception e) {
						e.printStackTrace();
						return;
					}

					DeviceManager.getInstance().updatePassword(pwd, device.getDeviceId());
				}

				db.setVersion(107);
			}
		}
	}

	/**
	 * Decrypts and re-encrypts every device password of types 0 to 2 with the same key. A device
	 * whose password cannot be handled gets the encryption of an empty string instead. Version 109
	 * is set even when some devices fell back this way.
	 */
	private void migrateTo109Passwords(SQLiteDatabase db) {
		synchronized (ChannelIdManager.getInstance()) {
			if (db.getVersion() < 109) {
				List<DeviceInfo> devices = new ArrayList<DeviceInfo>();
				devices.addAll(DeviceManager.getInstance().getDevicesByType(0));
				devices.addAll(DeviceManager.getInstance().getDevicesByType(1));
				devices.addAll(DeviceManager.getInstance().getDevicesByType(2));

				for (DeviceInfo device : devices) {
					try {
						String pwd = device.getPassword();
						LogHelper.d("blue", "devicename" + device.getDeviceName(), null);
						String realPwd = "";
						// Below Android KitKat (API 19) nothing is decrypted, so realPwd stays
						// empty and the device is stored with an encrypted empty password.
						if ( Build.VERSION.SDK_INT  >= Build.VERSION_CODES.KITKAT){
							realPwd = CryptoUtils.decrypt("<ENCRYPTION_KEY>", pwd);
						}
						LogHelper.d("blue", "devicename" + device.getDeviceName(), null);
						realPwd = CryptoUtils.encrypt("<ENCRYPTION_KEY>", realPwd);
						DeviceManager.getInstance().updatePassword(realPwd, device.getDeviceId());
					} catch (Exception e) {
						e.printStackTrace();

						// The fallback write is itself guarded, so a failure here is printed and
						// the loop moves on to the next device.
						try {
							String cipher = CryptoUtils.encrypt("<ENCRYPTION_KEY>", "");
							DeviceManager.getInstance().updatePassword(cipher, device.getDeviceId());
						} catch (Exception e2) {
							e2.printStackTrace();
						}
					}
				}

				db.setVersion(109);
			}
		}
	}

	/**
	 * Converts every device password of types 0 to 2 from the StringCodec form to CryptoUtils
	 * encryption. Any failure returns at once without setting version 108.
	 */
	private void migrateTo108Passwords(SQLiteDatabase db) {
		synchronized (ChannelIdManager.getInstance()) {
			if (db.getVersion() < 108) {
				List<DeviceInfo> devices = new ArrayList<DeviceInfo>();
				devices.addAll(DeviceManager.getInstance().getDevicesByType(0));
				devices.addAll(DeviceManager.getInstance().getDevicesByType(1));
				devices.addAll(DeviceManager.getInstance().getDevicesByType(2));

				for (DeviceInfo device : devices) {
					try {
						String pwd = device.getPassword();
						pwd = StringCodec.decode("<ENCRYPTION_KEY>", pwd);
						pwd = CryptoUtils.encrypt("<ENCRYPTION_KEY>", pwd);
						DeviceManager.getInstance().updatePassword(pwd, device.getDeviceId());
					} catch (Exception e) {
						e.printStackTrace();
						return;
					}
				}

				db.setVersion(108);
			}
		}
	}

	/**
	 * Performs the same conversion as migrateTo108Passwords, but decodes with
	 * CryptoUtils.decryptLegacy. A failing device gets an encrypted empty password instead of
	 * stopping the loop. Only the recorded-version-107 path of upgrade() calls it.
	 */
	private void migrateTo108Fallback(SQLiteDatabase db) {
		synchronized (ChannelIdManager.getInstance()) {
			if (db.getVersion() < 108) {
				List<DeviceInfo> devices = new ArrayList<DeviceInfo>();
				devices.addAll(DeviceManager.getInstance().getDevicesByType(0));
				devices.addAll(DeviceManager.getInstance().getDevicesByType(1));
				devices.addAll(DeviceManager.getInstance().getDevicesByType(2));

				for (DeviceInfo device : devices) {
					try {
						String pwd = device.getPassword();
						pwd = CryptoUtils.decryptLegacy("<ENCRYPTION_KEY>", pwd);
						pwd = CryptoUtils.encrypt("<ENCRYPTION_KEY>", pwd);

						DeviceManager.getInstance().updatePassword(pwd, device.getDeviceId());
					} catch (Exception e) {
						e.printStackTrace();

						try {
							String cipher = CryptoUtils.encrypt("<ENCRYPTION_KEY>", "");
							DeviceManager.getInstance().updatePassword(cipher, device.getDeviceId());
						} catch (Exception e2) {
							e2.printStackTrace();
						}
					}
				}

				db.setVersion(108);
			}
		}
	}

	/**
	 * Adds doordetail.showroomno and sets version 109.
	 */
	private void migrateTo109(SQLiteDatabase db) {
		synchronized (ChannelIdManager.getInstance()) {
			if (db.getVersion() < 109) {
				db.beginTransaction();
				try {
					db.execSQL("ALTER TABLE doordetail ADD showroomno VARCHAR");

					db.setTransactionSuccessful();

					db.setVersion(109);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					db.endTransaction();
				}
			}
		}
	}

	/**
	 * Adds the same showroomno column as migrateTo109 but moves the version to 110. upgrade()
	 * calls it only after hasColumn finds no showroomno.
	 */
	private void migrateTo110(SQLiteDatabase db) {
		synchronized (ChannelIdManager.getInstance()) {
			if (db.getVersion() < 110) {
				db.beginTransaction();
				try {
					db.execSQL("ALTER TABLE doordetail ADD showroomno VARCHAR");

					db.setTransactionSuccessful();

					db.setVersion(110);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					db.endTransaction();
				}
			}
		}
	}

	/**
	 * Creates devicestrategy, keyed by sn, with strategy defaulting to 2, and sets version 110. IF
	 * NOT EXISTS lets migrateTo111, which runs the same statement, succeed when the table is
	 * already there.
	 */
	private void migrateTo110Strategy(SQLiteDatabase db) {
		synchronized (ChannelIdManager.getInstance()) {
			if (db.getVersion() < 110) {
				db.beginTransaction();
				try {
					db.execSQL("CREATE TABLE IF NOT EXISTS devicestrategy"
							   + "(sn VARCHAR PRIMARY KEY," + "strategy INTEGER default " + 2
							   + ")");

					db.setTransactionSuccessful();

					db.setVersion(110);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					db.endTransaction();
				}
			}
		}
	}

	/**
	 * Creates the same table as migrateTo110Strategy but raises the version to 111; the compat
	 * chains use this one.
	 */
	private void migrateTo111(SQLiteDatabase db) {
		synchronized (ChannelIdManager.getInstance()) {
			if (db.getVersion() < 111) {
				db.beginTransaction();
				try {
					db.execSQL("CREATE TABLE IF NOT EXISTS devicestrategy"
							+ "(sn VARCHAR PRIMARY KEY," + "strategy INTEGER default " + 2
							+ ")");

					db.setTransactionSuccessful();

					db.setVersion(111);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					db.endTransaction();
				}
			}
		}
	}

	/**
	 * Runs the same decrypt-and-re-encrypt pass as migrateTo109Passwords, guarded and versioned at
	 * 111. Only the non-compat path for recorded versions of 108 and above reaches it.
	 */
	private void migrateTo111Passwords(SQLiteDatabase db) {
		synchronized (ChannelIdManager.getInstance()) {
			if (db.getVersion() < 111) {
				List<DeviceInfo> devices = new ArrayList<DeviceInfo>();
				devices.addAll(DeviceManager.getInstance().getDevicesByType(0));
				devices.addAll(DeviceManager.getInstance().getDevicesByType(1));
				devices.addAll(DeviceManager.getInstance().getDevicesByType(2));

				for (DeviceInfo device : devices) {
					try {
						String pwd = device.getPassword();
						LogHelper.d("blue", "devicename" + device.getDeviceName(), null);
						String realPwd = "";
						if ( Build.VERSION.SDK_INT  >= Build.VERSION_CODES.KITKAT){
							realPwd = CryptoUtils.decrypt("<ENCRYPTION_KEY>", pwd);
						}
						LogHelper.d("blue", "devicename" + device.getDeviceName(), null);
						realPwd = CryptoUtils.encrypt("<ENCRYPTION_KEY>", realPwd);
						DeviceManager.getInstance().updatePassword(realPwd, device.getDeviceId());
					} catch (Exception e) {
						e.printStackTrace();

						try {
							String cipher = CryptoUtils.encrypt("<ENCRYPTION_KEY>", "");
							DeviceManager.getInstance().updatePassword(cipher, device.getDeviceId());
						} catch (Exception e2) {
							e2.printStackTrace();
						}
					}
				}

				db.setVersion(111);
			}
		}
	}

	/**
	 * Adds devices.isCloudLocal with default 0 at version 112; migrateTo107CloudLocal adds the
	 * same column on the compat path.
	 */
	private void migrateTo112(SQLiteDatabase db) {
		synchronized (ChannelIdManager.getInstance()) {
			if (db.getVersion() < 112) {
				db.beginTransaction();

				try {
					db.execSQL("ALTER TABLE devices ADD isCloudLocal INTEGER DEFAULT 0");

					db.setTransactionSuccessful();

					db.setVersion(112);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					db.endTransaction();
				}
			}
		}
	}

	/**
	 * Adds devices.isCloudLocal and sets version 107 for the compat chains.
	 */
	private void migrateTo107CloudLocal(SQLiteDatabase db) {
		synchronized (ChannelIdManager.getInstance()) {
			if (db.getVersion() < 107) {
				db.beginTransaction();

				db.execSQL("ALTER TABLE devices ADD isCloudLocal INTEGER DEFAULT 0");

				db.setTransactionSuccessful();

				db.setVersion(107);

				db.endTransaction();
			}
		}
	}

	/**
	 * Outside compat mode, this only raises the version to 114. In compat mode it seeds 20
	 * alarm-out channels per device, as migrateTo100 does, and adds isAlarm and showroomno when
	 * hasColumn does not find them. It then reloads AlarmOutConfigManager before the transaction
	 * commits.
	 */
	private void migrateTo114(SQLiteDatabase db) {
		synchronized (ChannelIdManager.getInstance()) {
			if (db.getVersion() < 114) {
				db.beginTransaction();

				try {
					if (AppSession.getInstance().isCompatMode()) {
						SQLiteStatement stmtAlr = db.compileStatement("INSERT INTO alarmchannel(did,num,name,state) VALUES(?,?,?,?)");

						Cursor cursor = db.rawQuery("SELECT id FROM devices", null);

						while (cursor.moveToNext()) {
							int did = cursor.getInt(0);
							for (int k = 0; k < 20; ++k) {
								String name = "Alarm out channel " + String.format(Locale.US, "%d", k + 1);

								stmtAlr.bindLong(1, did);
								stmtAlr.bindLong(2, k);
								stmtAlr.bindString(3, name);
								stmtAlr.bindLong(4, 0);

								stmtAlr.execute();
							}
						}

						cursor.close();

                        // These checks matter because an earlier step may already have added the
                        // columns. A second ALTER with the same column name throws, which would
                        // roll back the whole step, including the inserted rows.
                        if (!hasColumn("devices", "isAlarm"))
						db.execSQL("ALTER TABLE devices ADD isAlarm INTEGER DEFAULT 0");
                        if (!hasColumn("doordetail", "showroomno"))
						db.execSQL("ALTER TABLE doordetail ADD showroomno VARCHAR");

						AlarmOutConfigManager.getInstance().refresh();
					}

					db.setTransactionSuccessful();

					db.setVersion(114);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					db.endTransaction();
				}
			}
		}
	}

	/**
	 * Adds means, areano and zoneno to messages and sets version 113.
	 */
	private void migrateTo113(SQLiteDatabase db) {
		synchronized (ChannelIdManager.getInstance()) {
			if (db.getVersion() < 113) {
				db.beginTransaction();

				try {
					db.execSQL("ALTER TABLE messages ADD means VARCHAR");
					db.execSQL("ALTER TABLE messages ADD areano INTEGER default 0");
					db.execSQL("ALTER TABLE messages ADD zoneno INTEGER default 0");

					db.setTransactionSuccessful();

					db.setVersion(113);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					db.endTransaction();
				}
			}
		}
	}

	/**
	 * Adds devices.isAlarm and sets version 108 for the compat chains.
	 */
	private void migrateTo108Alarm(SQLiteDatabase db) {
		synchronized (ChannelIdManager.getInstance()) {
			if (db.getVersion() < 108) {
				db.beginTransaction();

				try {
					db.execSQL("ALTER TABLE devices ADD isAlarm INTEGER DEFAULT 0");

					db.setTransactionSuccessful();

					db.setVersion(108);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					db.endTransaction();
				}
			}
		}
	}

	/**
	 * This is the only public entry to the steps. It runs them in a fixed order that depends on
	 * compat mode and on the version reached after step 105.
	 */
	public void upgrade(SQLiteDatabase db, Context context) {
		migrateTo100(db, context);
		migrateTo101(db);
		migrateTo102(db);
		migrateTo103(db);
		migrateTo104(db);
		migrateTo105(db);

		// Recorded after step 105, so it is at least 105 unless a step failed. Example: a database
		// at 99 reaches 105 here and takes the version <= 105 branch in compat mode, or the
		// version <= 106 branch otherwise.
		int version = db.getVersion();

		Log.d("dbVersion = ", db.getVersion() + "");

		// In compat mode, a recorded version of 107 or above runs nothing past step 106.
		if (AppSession.getInstance().isCompatMode())
		{
			// Because of this check, a database that already has roomno keeps its current version
			// instead of being set to 106 here.
			if (!hasColumn("doordetail", "roomno"))
            migrateTo106(db);

			Log.d("dbVersion = ", db.getVersion() + "");

			// Example: a recorded 105 runs 107CloudLocal, 108Alarm, 108Passwords, 109Passwords,
			// 110 if showroomno is missing, then 111 and 114. Each is still skipped if the live
			// version has already passed its target.
			if (version <= 105)
			{
				migrateTo107CloudLocal(db);
				migrateTo108Alarm(db);
				migrateTo108Passwords(db);
				migrateTo109Passwords(db);
				if (!hasColumn("doordetail", "showroomno"))
					migrateTo110(db);
				migrateTo111(db);
				migrateTo114(db);
			}
			else if (version == 106)
			{
				// The 106 chain is the 105 chain without migrateTo108Passwords.
				Log.d("dbVersion = ", db.getVersion() + "");
				migrateTo107CloudLocal(db);
				Log.d("dbVersion = ", db.getVersion() + "");
				migrateTo108Alarm(db);
				Log.d("dbVersion = ", db.getVersion() + "");
				migrateTo109Passwords(db);
				Log.d("dbVersion = ", db.getVersion() + "");

				if (!hasColumn("doordetail", "showroomno"))
					migrateTo110(db);
				Log.d("dbVersion = ", db.getVersion() + "");
				migrateTo111(db);
				migrateTo114(db);
			}
		}
		else
		{
			// Always called, but its own guard skips it at 106 or above. The recorded version was
			// read before this call, so a database moved from 105 to 106 here still takes the
			// first branch.
			migrateTo106(db);

			// Example: a recorded 105 runs 107 (encrypt passwords), 109 (showroomno) and
			// 110Strategy. The version is then forced to 111, so migrateTo111Passwords never runs
			// on this path.
			if (version <= 106)
			{
				migrateTo107(db);
				migrateTo109(db);
				migrateTo110Strategy(db);
				db.setVersion(111);
			}
			else if (version == 107)
			{
				// At 107, passwords are converted by migrateTo108Fallback, then the same schema
				// steps run and the version is forced to 111.
				migrateTo108Fallback(db);
				migrateTo109(db);
				migrateTo110Strategy(db);
				db.setVersion(111);
			}
			else
			{
				// At 108 or above, each call here is skipped once the live version reaches its
				// target.
				migrateTo109(db);
				migrateTo110Strategy(db);
				migrateTo111Passwords(db);
			}

			// Both branches continue with 112 to 114; in non-compat mode, migrateTo114 only bumps
			// the version.
			migrateTo112(db);
			migrateTo113(db);
			migrateTo114(db);
		}
	}

	/**
	 * Reports whether the CREATE statement stored in sqlite_master for tableName contains
	 * columnName anywhere as text. It queries ChannelIdManager's database, not a database passed
	 * in, and returns false when no row matches or the query throws. Example: asking for roomno
	 * also matches a table whose SQL holds only showroomno.
	 */
	public boolean hasColumn(String tableName, String columnName) {
		synchronized (ChannelIdManager.getInstance()) {
			Cursor cursor = null;
			try {
				cursor = ChannelIdManager.getInstance().getDatabase().rawQuery(
						"SELECT * FROM sqlite_master WHERE name = ? and sql like ?",
						new String[] { tableName, '%' + columnName + '%' });

				if (cursor != null && cursor.moveToFirst()) {
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}

			return false;
		}
	}
}
