/*
 * Creates the preview file with its one table keyed by url, so the DAO's replace-on-conflict
 * insert keeps a single row per link.
 */
package com.norrerex.uisdk.richlinkdatabase;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The SQLite file of the previews: one table, rich_links(url, meta_data).
 */
public class RichLinkOpenHelper extends SQLiteOpenHelper {
    static final String NAME = "pm_rich_links.db";

    public RichLinkOpenHelper(Context context) {
        // Version 1; SQLiteOpenHelper calls onUpgrade only when a higher number is passed here.
        super(context, NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE rich_links (url TEXT PRIMARY KEY, meta_data TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only version 1 exists.
    }

    public RichLinkDao getDao() {
        return new RichLinkDao(this);
    }
}
