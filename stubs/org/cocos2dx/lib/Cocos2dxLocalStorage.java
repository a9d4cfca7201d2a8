package org.cocos2dx.lib;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Stand-in for the Cocos2d-x engine's local storage (the engine is not rebuilt): a key/value table
 * in an SQLite database of the app, shared by the JS game and the Java code.
 */
public class Cocos2dxLocalStorage {
    private static Context context = null;
    private static SQLiteDatabase database = null;
    private static String table = "data";

    public static void setContext(Context c) {
        context = c;
    }

    /**
     * Opens the database, creating the table on first use. A later call opens it again, so the
     * store follows the context last set.
     */
    public static boolean init(String dbName, String tableName) {
        if (context == null)
            return false;
        if (database != null)
            database.close();
        table = tableName;
        database = context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
        database.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (key TEXT PRIMARY KEY, value TEXT)");
        return true;
    }

    /**
     * Returns null when the key is not stored.
     */
    public static String getItem(String key) {
        Cursor cursor = database.rawQuery("SELECT value FROM " + table + " WHERE key = ?", new String[]{key});
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    public static void setItem(String key, String value) {
        database.execSQL("REPLACE INTO " + table + " (key, value) VALUES (?, ?)", new Object[]{key, value});
    }
}
