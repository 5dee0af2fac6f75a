/*
 * Stores notifications in a local SQLite table. getInstance keeps one helper per process, built on
 * the application context. onCreate makes the table on first open, and save inserts one row per
 * XGNotification.
 */
package com.velrotor.tpns.receiver;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 将收到的通知保存到应用自己的 SQLite 数据库
 */
public class NotificationService extends SQLiteOpenHelper {

    public static final String DATABASE = "tpns_notification.db";
    public static final String TABLE = "notification";

    private static NotificationService instance;

    private NotificationService(Context context) {
        // Uses the application context so the shared instance doesn't keep an Activity alive; the
        // schema version is 1.
        super(context.getApplicationContext(), DATABASE, null, 1);
    }

    public static synchronized NotificationService getInstance(Context context) {
        if (instance == null) {
            instance = new NotificationService(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, msg_id INTEGER, title TEXT,"
                + " content TEXT, activity TEXT, notificationActionType INTEGER, update_time TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void save(XGNotification notification) {
        ContentValues values = new ContentValues();
        values.put("msg_id", notification.getMsg_id());
        values.put("title", notification.getTitle());
        values.put("content", notification.getContent());
        values.put("activity", notification.getActivity());
        values.put("notificationActionType", notification.getNotificationActionType());
        values.put("update_time", notification.getUpdate_time());
        // Each call adds a new row, even for a repeated msg_id; the id column numbers rows by
        // itself.
        getWritableDatabase().insert(TABLE, null, values);
    }
}
