/*
 * Reads url and favicon pairs from the bookmarks table of browser.db, sorted by visits in
 * descending order with ties broken by row id. The sorted list is split at TOP_COUNT into the top
 * bookmarks and the rest. Each read opens and closes its own connection.
 */
package com.miteno.browser;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.miteno.browser.hs.hometab.FavoriteEntry;

import java.util.ArrayList;

/**
 * Reads the browser's bookmarks from the app's database, most visited first.
 */
public class BookmarkUtils {
    /** How many of the most visited bookmarks count as top bookmarks. */
    static final int TOP_COUNT = 10;

    public static ArrayList<FavoriteEntry> getTopBookmarks(Context context) {
        return read(context, 0, TOP_COUNT);
    }

    /** The bookmarks that are not top bookmarks. */
    public static ArrayList<FavoriteEntry> getBookmarks(Context context) {
        return read(context, TOP_COUNT, Integer.MAX_VALUE);
    }

    /**
     * Walks the cursor from the first row, skips rows whose index is below from and stops at index
     * to. So from 10 to MAX_VALUE keeps the eleventh row onward, and a table with ten or fewer
     * rows gives an empty list.
     */
    private static ArrayList<FavoriteEntry> read(Context context, int from, int to) {
        ArrayList<FavoriteEntry> entries = new ArrayList<FavoriteEntry>();
        SQLiteDatabase db = new Database(context).getReadableDatabase();
        Cursor cursor = db.query("bookmarks", new String[]{"url", "favicon"},
                null, null, null, null, "visits DESC, _id");
        try {
            for (int i = 0; i < to && cursor.moveToNext(); i++) {
                if (i >= from) {
                    FavoriteEntry entry = new FavoriteEntry();
                    entry.url = cursor.getString(0);
                    entry.favicon = cursor.getBlob(1);
                    entries.add(entry);
                }
            }
        } finally {
            cursor.close();
            // Closing in finally releases the cursor and the connection even when reading a row
            // throws.
            db.close();
        }
        return entries;
    }

    /** The app's database and its schema. */
    public static class Database extends SQLiteOpenHelper {
        public Database(Context context) {
            // Schema version 1. onCreate builds the table only when the database file is first
            // created.
            super(context, "browser.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE bookmarks (_id INTEGER PRIMARY KEY, url TEXT NOT NULL,"
                    + " favicon BLOB, visits INTEGER NOT NULL DEFAULT 0)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
