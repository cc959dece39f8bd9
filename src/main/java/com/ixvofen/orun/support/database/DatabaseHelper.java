/*
 * Owns the SQLite file "orun.db" at schema version 4 and creates the account, planet, achievement
 * and friend-list tables. getInstance() hands one shared helper, built on the application context,
 * to the DB task classes.
 */
package com.ixvofen.orun.support.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixvofen.orun.ORunApplication;
import com.ixvofen.orun.support.database.table.FriendListTable;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static DatabaseHelper instance = null;

    public DatabaseHelper(Context context) {
        // Raising this version number makes existing installs run onUpgrade.
        super(context, "orun.db", null, 4);
    }

    /**
     * Synchronized so that concurrent first calls cannot build two helpers.
     */
    public static synchronized DatabaseHelper getInstance() {
        if (instance == null) {
            instance = new DatabaseHelper(ORunApplication.getInstance());
        }
        return instance;
    }

    /**
     * Deletes rows but keeps the table definitions; planet_table is not cleared here.
     */
    public void clearAllTables() {
        getWritableDatabase().execSQL("delete from account_table");
        getWritableDatabase().execSQL("delete from achievement_list");
        getWritableDatabase().execSQL("delete from "+ FriendListTable.tableName);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table account_table(id integer, nickname text, avatar integer, gender integer, intro text, " +
                "city text, level integer, birthday long, coin integer, total_time integer, total_distance double," +
                "token text );");
        db.execSQL("create table planet_table(json text);");
        db.execSQL("create table achievement_list(json text)");
        db.execSQL(FriendListTable.createTableSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each branch creates only the tables missing from that starting version: starting from 2
        // adds achievement_list and the friend table, and starting from 3 adds only the friend
        // table.
        if (oldVersion <= 1) {
            db.execSQL("create table planet_table(json text);");
            db.execSQL("create table achievement_list(json text)");
            db.execSQL(FriendListTable.createTableSql);
        }else if(oldVersion <= 2){
            db.execSQL("create table achievement_list(json text)");
            db.execSQL(FriendListTable.createTableSql);
        }else if(oldVersion <= 3) {
            db.execSQL(FriendListTable.createTableSql);
        }
    }

}
