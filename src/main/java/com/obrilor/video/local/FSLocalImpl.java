package com.obrilor.video.local;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obrilor.video.db.HashMapEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Persistent taskID <-> infoHash store (SQLite), so tasks the engine still reports after a
 * restart can be matched to their task ids.
 */
public class FSLocalImpl {
    private static final String TABLE = "hashmap";
    /**
     * Created eagerly, but mHelper stays null until init runs, so insert and selectAllID need init
     * first.
     */
    private static final FSLocalImpl mInstance = new FSLocalImpl();
    private SQLiteOpenHelper mHelper;

    public static FSLocalImpl getInstance() {
        return mInstance;
    }

    public synchronized void init(Context context) {
        // A second init closes the earlier helper so its open database is not left behind.
        if (mHelper != null) mHelper.close();
        // The application context keeps the helper from holding on to an Activity; onCreate runs
        // only when fs_local.db does not exist yet.
        mHelper = new SQLiteOpenHelper(context.getApplicationContext(), "fs_local.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // Making task_id the primary key is what lets insert's CONFLICT_REPLACE swap the
                // row rather than add a second one.
                db.execSQL("CREATE TABLE " + TABLE + " (task_id TEXT PRIMARY KEY, info_hash TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /**
     * A task id already stored gets the new infohash.
     */
    public synchronized void insert(HashMapEntity entity) {
        ContentValues values = new ContentValues();
        values.put("task_id", entity.taskID);
        values.put("info_hash", entity.infoHash);
        mHelper.getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public synchronized List<HashMapEntity> selectAllID() {
        List<HashMapEntity> list = new ArrayList<>();
        // The cursor is closed even if reading throws; an empty table gives an empty list, never
        // null.
        try (Cursor c = mHelper.getReadableDatabase().query(TABLE, new String[]{"task_id", "info_hash"},
                null, null, null, null, null)) {
            while (c.moveToNext()) {
                // Column indexes follow the projection: 0 is task_id, 1 is info_hash.
                list.add(new HashMapEntity(c.getString(0), c.getString(1)));
            }
        }
        return list;
    }
}
