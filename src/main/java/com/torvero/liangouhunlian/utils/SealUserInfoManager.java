package com.torvero.liangouhunlian.utils;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.torvero.liangouhunlian.common.MyApplication;

/**
 * Keeps the chat user database of the logged-in chat user: one database per user, holding the
 * friend table (db.Friend rows).
 */
public class SealUserInfoManager {

    private static SealUserInfoManager instance;

    private SQLiteOpenHelper helper;
    private SQLiteDatabase db;

    public static synchronized SealUserInfoManager getInstance() {
        if (instance == null) {
            instance = new SealUserInfoManager();
        }
        return instance;
    }

    /**
     * Opens the database of the chat user stored under "loginid", closing the previous user's.
     * Call it after the chat connection succeeds.
     */
    public synchronized void openDB() {
        String userId = MyApplication.myShare.getString("loginid");
        if (helper != null) {
            helper.close();
        }
        helper = new SQLiteOpenHelper(MyApplication.getApp(), "sealuser_" + userId + ".db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase database) {
                database.execSQL("CREATE TABLE IF NOT EXISTS friend (user_id TEXT PRIMARY KEY, name TEXT, portrait_uri TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
            }
        };
        db = helper.getWritableDatabase();
    }
}
