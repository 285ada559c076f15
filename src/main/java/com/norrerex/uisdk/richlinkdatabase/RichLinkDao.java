package com.norrerex.uisdk.richlinkdatabase;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Reads and writes the previews; values go in as parameters. Runs off the main thread.
 */
public class RichLinkDao {
    public final RichLinkOpenHelper helper;

    public RichLinkDao(RichLinkOpenHelper helper) {
        this.helper = helper;
    }

    /** The preview of url, or null when none is cached. */
    public RichLinkEntity getByUrl(String url) {
        try (Cursor cursor = helper.getReadableDatabase().rawQuery(
                "SELECT meta_data FROM rich_links WHERE url = ?", new String[]{url})) {
            return cursor.moveToFirst() ? new RichLinkEntity(url, cursor.getString(0)) : null;
        }
    }

    /** A newer preview of the same link replaces the older one. */
    public void insert(RichLinkEntity entity) {
        ContentValues values = new ContentValues();
        values.put("url", entity.url);
        values.put("meta_data", entity.metaData);
        helper.getWritableDatabase().insertWithOnConflict("rich_links", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
