/*
 * Gives the DB task subclasses static access to the shared DatabaseHelper's writable and readable
 * databases, fetched again on each call.
 */
package com.ixvofen.orun.support.database.dbtask;

import android.database.sqlite.SQLiteDatabase;

import com.ixvofen.orun.support.database.DatabaseHelper;

public class BaseDBTask {
    protected static SQLiteDatabase getWritableDb() {
        return DatabaseHelper.getInstance().getWritableDatabase();
    }

    protected static SQLiteDatabase getReadableDb() {
        return DatabaseHelper.getInstance().getReadableDatabase();
    }
}
