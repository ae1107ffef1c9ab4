/*
 * Keeps integer counts in a single SQLite table keyed by a unique name, and works as a small
 * key-value store. createDb sets the static helper, so it must run before getCount or setCount.
 */
package com.hf.step.step.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The store of steps: one table of named counts (a row per day, plus the running figures). */
public class DbUtils {
    private static final String TABLE = "step";
    private static SQLiteOpenHelper helper;

    public static void createDb(Context context, String name) {
        helper = new SQLiteOpenHelper(context.getApplicationContext(), name, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (name TEXT PRIMARY KEY, count INTEGER NOT NULL)");
            }

            // The schema is at version 1, and there is nothing to migrate yet.
            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static int getCount(String name, int defaultCount) {
        try (Cursor cursor = helper.getReadableDatabase().query(TABLE, new String[]{"count"}, "name=?",
                new String[]{name}, null, null, null)) {
            // A missing row gives the caller's default, for example -1 for the sensor's last
            // reading.
            return cursor.moveToFirst() ? cursor.getInt(0) : defaultCount;
        }
    }

    public static void setCount(String name, int count) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("count", count);
        // Because name is the primary key, REPLACE turns this insert into an upsert, and each name
        // keeps a single row.
        helper.getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
