/*
 * Keeps the planet list as a single JSON row in planet_table, parsed into PlanetModel objects with
 * fastjson.
 */
package com.ixvofen.orun.support.database.dbtask;

import android.content.ContentValues;
import android.database.Cursor;

import com.alibaba.fastjson.JSON;
import com.ixvofen.orun.model.PlanetModel;

import java.util.List;

public class PlanetDBTask extends BaseDBTask {

    /**
     * Returns null when no row is stored, or else the list parsed from the first row.
     */
    public static List<PlanetModel> getPlanets() {
        List<PlanetModel> planetModels = null;
        Cursor cursor = getReadableDb().rawQuery("select * from planet_table", null);
        if (cursor.moveToNext()) {
            String json = cursor.getString(cursor.getColumnIndex("json"));
            planetModels = JSON.parseArray(json, PlanetModel.class);
            cursor.close();
        }
        return planetModels;
    }

    /**
     * Replaces any stored planet JSON with the given string; a null json leaves the stored list as
     * it is.
     */
    public static void savePlanets(String json) {
        if (json != null) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("json", json);
            getWritableDb().execSQL("DELETE FROM planet_table");
            getWritableDb().insert("planet_table", "json", contentValues);
        }
    }
}
