/*
 * Keeps the friend list as a single JSON row, with table and column names from FriendListTable and
 * AccountModel as the element type.
 */
package com.ixvofen.orun.support.database.dbtask;

import android.content.ContentValues;
import android.database.Cursor;

import com.alibaba.fastjson.JSON;
import com.ixvofen.orun.model.AccountModel;
import com.ixvofen.orun.support.database.table.FriendListTable;

import java.util.ArrayList;
import java.util.List;

public class FriendListDBTask extends BaseDBTask {

    /**
     * Starts from an empty list, so an empty table yields an empty list rather than null, unlike
     * the achievement and planet loaders.
     */
    public static List<AccountModel> loadFriends() {
        List<AccountModel> friendModels = new ArrayList<AccountModel>();
        String sqlString = "select * from " + FriendListTable.tableName;
        Cursor cursor = getReadableDb().rawQuery(sqlString, null);
        if (cursor.moveToNext()) {
            String json = cursor.getString(cursor.getColumnIndex(FriendListTable.jsonColumn));
            friendModels = JSON.parseArray(json, AccountModel.class);
            cursor.close();
        } else {
            cursor.close();
        }
        return friendModels;
    }

    /**
     * A null json keeps the stored list; otherwise the table is emptied and one row is inserted.
     */
    public static void saveFriends(String json) {
        if (json != null) {
            ContentValues contentValues = new ContentValues();
            contentValues.put(FriendListTable.jsonColumn, json);
            getWritableDb().execSQL("delete from " + FriendListTable.tableName);
            getWritableDb().insert(FriendListTable.tableName, FriendListTable.jsonColumn, contentValues);
        }
    }
}
