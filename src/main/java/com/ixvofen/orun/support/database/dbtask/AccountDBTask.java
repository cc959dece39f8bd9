/*
 * Reads and writes the account stored in account_table, mapping each column to and from
 * AccountModel through BaseDBTask's shared database handles. loadAccount reads only the first row.
 * saveAccount updates the row with the same id, or else empties the table and inserts one new row.
 * clearAccount empties the table.
 */
package com.ixvofen.orun.support.database.dbtask;

import android.content.ContentValues;
import android.database.Cursor;

import com.ixvofen.orun.model.AccountModel;

public class AccountDBTask extends BaseDBTask {

    /**
     * Returns null when the table is empty; the cursor is closed on both paths.
     */
    public static AccountModel loadAccount() {
        Cursor cursor = getReadableDb().rawQuery("select * from account_table", null);
        AccountModel accountModel = null;
        if (cursor.moveToNext()) {
            accountModel = new AccountModel();
            accountModel.setId(cursor.getInt(cursor.getColumnIndex("id")));
            accountModel.setNickname(cursor.getString(cursor.getColumnIndex("nickname")));
            accountModel.setAvatar(cursor.getInt(cursor.getColumnIndex("avatar")));
            accountModel.setGender(cursor.getInt(cursor.getColumnIndex("gender")));
            accountModel.setLevel(cursor.getInt(cursor.getColumnIndex("level")));
            accountModel.setBirthday(cursor.getLong(cursor.getColumnIndex("birthday")));
            accountModel.setCity(cursor.getString(cursor.getColumnIndex("city")));
            accountModel.setIntro(cursor.getString(cursor.getColumnIndex("intro")));
            accountModel.setCoin(cursor.getInt(cursor.getColumnIndex("coin")));
            accountModel.setTotal_time(cursor.getLong(cursor.getColumnIndex("total_time")));
            // getFloat narrows the value stored in the double column.
            accountModel.setTotal_distance(cursor.getFloat(cursor.getColumnIndex("total_distance")));
            accountModel.setToken(cursor.getString(cursor.getColumnIndex("token")));
            cursor.close();
        } else {
            cursor.close();
        }
        return accountModel;
    }

    public static void saveAccount(AccountModel accountModel) {
        if (accountModel != null) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("id", accountModel.getId());
            contentValues.put("nickname", accountModel.getNickname());
            contentValues.put("avatar", accountModel.getAvatar());
            contentValues.put("gender", accountModel.getGender());
            contentValues.put("birthday", accountModel.getBirthday());
            contentValues.put("intro", accountModel.getIntro());
            contentValues.put("coin", accountModel.getCoin());
            contentValues.put("city", accountModel.getCity());
            contentValues.put("level", accountModel.getLevel());
            contentValues.put("total_time", accountModel.getTotal_time());
            contentValues.put("total_distance", accountModel.getTotal_distance());
            contentValues.put("token", accountModel.getToken());

            // This lookup by id decides between updating in place and replacing the table
            // contents.
            Cursor cursor = getWritableDb().query("account_table", null, "id = ? ", new String[]{accountModel.getId() + ""}, null, null, null);
            if(cursor!=null && cursor.getCount()>0){
                // Updates only the matching row and leaves any other rows as they are.
                getWritableDb().update("account_table", contentValues, "id = ? ", new String[]{accountModel.getId() + ""});
                cursor.close();
            }else{
                // Clearing before insert leaves one row: if id 5 is stored and id 7 is saved,
                // there is no match, so row 5 is deleted and row 7 is inserted.
                getWritableDb().execSQL("DELETE FROM account_table");
                // "id" is the null-column hack, used by SQLite only if the values are empty.
                getWritableDb().insert("account_table", "id", contentValues);
                if (cursor != null) {
                    cursor.close();
                }
            }

        }
    }

    public static void clearAccount() {
        getWritableDb().execSQL("DELETE FROM account_table");
    }
}
