/*
 * Ties a row type T to DbManager's methods and fetches the writable database through DbManager on
 * every call; it keeps only the application context, never the activity it was given.
 */
package com.drabetro.cloud.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * A handle on the app database for rows of type T; DbManager does the reading and writing.
 */
public class DbDao<T> {

    private final Context context;

    public DbDao(Context context) {
        this.context = context.getApplicationContext();
    }

    SQLiteDatabase getDatabase() {
        return DbManager.getInstance(context).getDatabase();
    }
}
