package com.mm.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Owner of the app's SQLite database and its lock: every manager and upgrade step synchronizes on
 * this instance. A new database gets the version-0 tables and is then brought up by
 * DatabaseUpgrader, like any older database that is opened.
 */
public class ChannelIdManager {
    public static final String DB_NAME = "devices.db";
    public static final int DB_VERSION = 114;
    private static ChannelIdManager instance;
    private SQLiteDatabase database;

    public static synchronized ChannelIdManager getInstance() {
        if (instance == null) {
            instance = new ChannelIdManager();
        }
        return instance;
    }

    /** Opens (creating or upgrading) the database; the Application calls this once at start. */
    public static void init(Context context) {
        ChannelIdManager manager = getInstance();
        synchronized (manager) {
            String path = context.getDatabasePath(DB_NAME).getPath();
            if (manager.database != null && manager.database.isOpen()) {
                if (path.equals(manager.database.getPath())) {
                    return;
                }
                manager.database.close();
            }
            SQLiteDatabase db = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
            manager.database = db;
            if (db.getVersion() == 0) {
                createTables(db);
            }
            if (db.getVersion() < DB_VERSION) {
                DatabaseUpgrader.getInstance().upgrade(db, context);
            }
        }
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    /** The id that AUTOINCREMENT gave the last row added to table, or -1 when it has none. */
    public synchronized int allocateId(String table) {
        Cursor cursor = database.rawQuery("SELECT seq FROM sqlite_sequence WHERE name = ?", new String[]{table});
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : -1;
        } finally {
            cursor.close();
        }
    }

    /** The tables as they were before version 100; DatabaseUpgrader adds the later columns. */
    static void createTables(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS devices(id INTEGER PRIMARY KEY AUTOINCREMENT, name VARCHAR,"
                + " ip VARCHAR, port VARCHAR, username VARCHAR, password VARCHAR, channelcount INTEGER default 0,"
                + " sn VARCHAR, uuid VARCHAR, pushstate INTEGER default 0, cameratype INTEGER default 0,"
                + " multiplay INTEGER default 0)");
        db.execSQL("CREATE TABLE IF NOT EXISTS channels(id INTEGER PRIMARY KEY AUTOINCREMENT, did INTEGER,"
                + " num INTEGER, name VARCHAR, linkid INTEGER default -1)");
        db.execSQL("CREATE TABLE IF NOT EXISTS groups(id INTEGER PRIMARY KEY AUTOINCREMENT, name VARCHAR,"
                + " channelMap VARCHAR)");
        db.execSQL("CREATE TABLE IF NOT EXISTS pushs(id INTEGER PRIMARY KEY AUTOINCREMENT, cid INTEGER,"
                + " did INTEGER, uuid VARCHAR, type VARCHAR, time VARCHAR)");
        db.execSQL("CREATE TABLE IF NOT EXISTS alarmchannel(id INTEGER PRIMARY KEY AUTOINCREMENT, did INTEGER,"
                + " num INTEGER, name VARCHAR, state INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS messages(id INTEGER PRIMARY KEY AUTOINCREMENT, did INTEGER,"
                + " sn VARCHAR, ip VARCHAR, channel INTEGER, type VARCHAR, time INTEGER, isread INTEGER default 0)");
        db.execSQL("CREATE TABLE IF NOT EXISTS doordetail(id INTEGER PRIMARY KEY AUTOINCREMENT, did INTEGER)");
    }
}
