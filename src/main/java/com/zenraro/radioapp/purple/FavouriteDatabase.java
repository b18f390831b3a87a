/*
 * Holds one shared SQLite helper over a single table of stream URLs, each with a 0 or 1 favourite
 * flag. open must be called before any other method, since they all use the writable database it
 * stores. addFavourite inserts a URL with flag 0, updateFavourite sets its flag, and getFavourites
 * returns only the URLs whose flag is 1.
 */
package com.zenraro.radioapp.purple;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * The favourite stations, one row a stream URL with its favourite flag.
 */
public class FavouriteDatabase extends SQLiteOpenHelper {

    private static final String TABLE = "favourites";
    private static FavouriteDatabase instance;
    private SQLiteDatabase database;

    private FavouriteDatabase(Context context) {
        super(context, "favourites.db", null, 1);
    }

    public static synchronized FavouriteDatabase getInstance(Context context) {
        // The application context keeps the shared instance from holding on to an activity.
        if (instance == null)
            instance = new FavouriteDatabase(context.getApplicationContext());
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (url TEXT PRIMARY KEY, favourite INTEGER NOT NULL DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public synchronized void open() {
        database = getWritableDatabase();
    }

    public void addFavourite(String url) {
        ContentValues values = new ContentValues();
        values.put("url", url);
        // A URL already present is left as it is, so its favourite flag survives a second add.
        database.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    public void removeFavourite(String url) {
        database.delete(TABLE, "url = ?", new String[]{url});
    }

    public void updateFavourite(String url, int favourite) {
        ContentValues values = new ContentValues();
        values.put("favourite", favourite);
        // An unknown URL matches no row, and nothing changes.
        database.update(TABLE, values, "url = ?", new String[]{url});
    }

    public ArrayList<String> getFavourites() {
        ArrayList<String> urls = new ArrayList<>();
        Cursor cursor = database.query(TABLE, new String[]{"url"}, "favourite = ?", new String[]{"1"},
                null, null, null);
        while (cursor.moveToNext())
            urls.add(cursor.getString(0));
        cursor.close();
        return urls;
    }
}
