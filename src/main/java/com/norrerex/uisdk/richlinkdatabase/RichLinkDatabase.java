package com.norrerex.uisdk.richlinkdatabase;

import android.content.Context;

/**
 * The link preview cache of the process, so a link's page is fetched once.
 */
public class RichLinkDatabase {
    public static RichLinkDatabase instance;

    public final RichLinkOpenHelper database;

    RichLinkDatabase(Context context) {
        database = new RichLinkOpenHelper(context.getApplicationContext());
    }

    /** Called from background tasks, hence synchronized. */
    public static synchronized RichLinkDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new RichLinkDatabase(context);
        }
        return instance;
    }

    public RichLinkOpenHelper getDatabase() {
        return database;
    }
}
