/*
 * Keeps chat messages in one SQLite table through a single shared SQLiteOpenHelper. getInstance
 * builds it on first use, and onCreate makes the table from DBMessage's schema. Insert, status
 * update and chat query all use DBMessage to convert between Message objects and rows.
 */
package com.rallato.app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The local message store (SQLite); one instance per process.
 */
public class DBManager extends SQLiteOpenHelper {

    private static final String DB_NAME = "yixin.db";
    private static final int DB_VERSION = 1;
    private static DBManager instance;

    private DBManager(Context context) {
        // Using the application context keeps this long-lived instance from holding on to the
        // caller's context.
        super(context.getApplicationContext(), DB_NAME, null, DB_VERSION);
    }

    /**
     * Synchronized so that two threads calling at the same time cannot create two instances.
     */
    public static synchronized DBManager getInstance(Context context) {
        if (instance == null) {
            instance = new DBManager(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(DBMessage.CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Stores the message and gives it its row id. */
    public long insertMessage(Message message) {
        long id = getWritableDatabase().insert(DBMessage.TABLE, null, DBMessage.toValues(message));
        // The row id is written back into the object so a later updateMessageStatus can find the
        // row by _id.
        message.setId(id);
        return id;
    }

    public void updateMessageStatus(Message message) {
        ContentValues v = new ContentValues();
        v.put("extStatus", message.getExtStatus());
        // Writes only extStatus. The message needs the id set by insertMessage or readEntity, or
        // no row matches.
        getWritableDatabase().update(DBMessage.TABLE, v, "_id = ?", new String[]{String.valueOf(message.getId())});
    }

    /** The conversation of the two users, oldest first; marks it read. */
    public List<Message> getChat(String localUserName, String remoteUserName) {
        String[] args = {localUserName, remoteUserName};
        List<Message> list = new ArrayList<Message>();
        Cursor c = getReadableDatabase().query(DBMessage.TABLE, null, "extLocalUserName = ? AND extRemoteUserName = ?",
                args, null, null, "createTime, _id");
        try {
            while (c.moveToNext()) {
                list.add(DBMessage.readEntity(c));
            }
        } finally {
            // The cursor is closed even when reading a row throws.
            c.close();
        }
        ContentValues v = new ContentValues();
        v.put("extRead", 1);
        // Rows are marked read after they are loaded, so the returned messages still carry their
        // old extRead values.
        getWritableDatabase().update(DBMessage.TABLE, v, "extLocalUserName = ? AND extRemoteUserName = ?", args);
        return list;
    }
}
