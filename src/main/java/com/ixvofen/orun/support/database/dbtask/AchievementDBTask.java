/*
 * Stores the whole achievement list as one JSON string row in achievement_list and parses it back
 * into AchievementModel objects with fastjson.
 */
package com.ixvofen.orun.support.database.dbtask;

import android.content.ContentValues;
import android.database.Cursor;

import com.alibaba.fastjson.JSON;
import com.ixvofen.orun.model.AchievementModel;

import java.util.List;

public class AchievementDBTask extends BaseDBTask {

    /**
     * Returns null when no row is stored, or else the list parsed from the first row.
     */
    public static List<AchievementModel> loadAchievements() {
        List<AchievementModel> achievementModels = null;
        Cursor cursor = getReadableDb().rawQuery("select * from achievement_list", null);
        if (cursor.moveToNext()) {
            String json = cursor.getString(cursor.getColumnIndex("json"));
            achievementModels = JSON.parseArray(json, AchievementModel.class);
            cursor.close();
        } else {
            cursor.close();
        }
        return achievementModels;
    }

    /**
     * A null json keeps the stored list; otherwise delete-then-insert leaves exactly one row.
     */
    public static void saveAchievements(String json) {
        if (json != null) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("json", json);
            getWritableDb().execSQL("DELETE FROM achievement_list");
            getWritableDb().insert("achievement_list", "json", contentValues);
        }
    }
}
