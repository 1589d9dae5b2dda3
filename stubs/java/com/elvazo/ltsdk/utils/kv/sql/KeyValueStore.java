// Stand-in for the ad SDK (com.elvazo.ltsdk, not on Maven Central): the SDK's key-value store, one SQLite table of text values.
package com.elvazo.ltsdk.utils.kv.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elvazo.ltsdk.utils.AppContextHolder;

/**
 * Table kv(k TEXT PRIMARY KEY, v TEXT) in the database "ltsdk_kv.db" of the context that
 * LTAdSdk.init was given (AppContextHolder.context); getInstance throws IllegalStateException
 * before that. Values are text; getInt reads a stored number (0 when missing or not a number).
 */
public final class KeyValueStore {

    private static final String TABLE = "kv";
    private static KeyValueStore instance;

    private final Context context;
    private final SQLiteOpenHelper helper;

    private KeyValueStore(Context context) {
        this.context = context;
        this.helper = new SQLiteOpenHelper(context, "ltsdk_kv.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (k TEXT PRIMARY KEY, v TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static synchronized KeyValueStore getInstance() {
        Context context = AppContextHolder.context;
        if (context == null) {
            throw new IllegalStateException("LTAdSdk.init has not run: no context for the key-value store");
        }
        // A new application context (a new process, or a new test) gets its own store.
        if (instance == null || instance.context != context) {
            instance = new KeyValueStore(context);
        }
        return instance;
    }

    /** The stored value, or null. */
    public String get(String key) {
        return get(key, null);
    }

    public String get(String key, String defaultValue) {
        if (key == null) {
            return defaultValue;
        }
        Cursor cursor = helper.getReadableDatabase().query(TABLE, new String[]{"v"}, "k = ?",
                new String[]{key}, null, null, null);
        try {
            if (cursor.moveToFirst() && !cursor.isNull(0)) {
                return cursor.getString(0);
            }
            return defaultValue;
        } finally {
            cursor.close();
        }
    }

    public String getString(String key, String defaultValue) {
        return get(key, defaultValue);
    }

    public int getInt(String key) {
        String value = get(key);
        if (value == null) {
            return 0;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A null value removes the key. */
    public void putString(String key, String value) {
        if (key == null) {
            return;
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        if (value == null) {
            db.delete(TABLE, "k = ?", new String[]{key});
            return;
        }
        ContentValues values = new ContentValues();
        values.put("k", key);
        values.put("v", value);
        db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
