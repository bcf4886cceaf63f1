/*
 * Keeps a queue of events in SQLite, one JSON text row per event, with an integer id that gives
 * insertion order. addEvent appends a row, getAllEvents returns all rows in id order, and
 * clearEvents(count) removes that many of the oldest. Every method is synchronized and opens and
 * closes the database itself, so calls from different threads run one at a time. A schema version
 * change drops the table and loses queued events.
 */
package com.tordenor.appreciate.sdk;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Database extends SQLiteOpenHelper
    {
    private static final String KEY_ID = "id";
    private static final String KEY_JSON = "json";

    private static final String TABLE_EVENTS = "events";

    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "com.tordenor.appreciate.sdk.DB";

    Database(Context context)
        {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

    @Override
    public void onCreate(SQLiteDatabase db)
        {
        // INTEGER PRIMARY KEY makes id the rowid, so SQLite assigns rising ids; the ordering in
        // getAllEvents and clearEvents depends on this.
        String CREATE_TABLE = "CREATE TABLE " + TABLE_EVENTS + "("
                + KEY_ID + " INTEGER PRIMARY KEY," + KEY_JSON + " TEXT" + ")";

        db.execSQL(CREATE_TABLE);
        }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_EVENTS);

        onCreate(db);
        }

    // Deletes the count oldest events: those that getAllEvents returned for a sync.
    public synchronized void clearEvents(int count)
        {
        SQLiteDatabase db = this.getWritableDatabase();

        try
            {
            // Deletes the lowest ids: with count 3 and ids 4 to 9, rows 4, 5 and 6 go. Rows added
            // after a getAllEvents call have higher ids and survive. A count of 0 deletes nothing;
            // a negative LIMIT in SQLite means no limit, so every row goes.
            db.delete(TABLE_EVENTS, KEY_ID + " IN (SELECT " + KEY_ID + " FROM " + TABLE_EVENTS
                    + " ORDER BY " + KEY_ID + " ASC LIMIT ?)", new String[]{Integer.toString(count)});
            }
        finally
            {
            db.close();
            }
        }

    public synchronized void addEvent(JSONObject event)
        {
        SQLiteDatabase db = this.getWritableDatabase();

        try
            {
            ContentValues values = new ContentValues();
            // id is left out so SQLite assigns the next one.
            values.put(KEY_JSON, event.toString());

            // insert row
            db.insert(TABLE_EVENTS, null, values);
            }
        finally
            {
            db.close();
            }
        }

    public synchronized JSONArray getAllEvents()
        {
        JSONArray array = new JSONArray();

        String orderBy = KEY_ID + " ASC";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;

        try
            {
            cursor = db.query(TABLE_EVENTS, new String[]{KEY_JSON}, null, null, null, null, orderBy);

            if (cursor == null)
                return (array);

            // An empty table yields an empty array, and finally still closes the database.
            if (!cursor.moveToFirst())
                return (array);

            do
                {
                try
                    {
                    JSONObject object = new JSONObject(cursor.getString(0));
                    array.put(object);
                    }
                catch (JSONException e)
                    {
                    // The unreadable row is left out of the result but stays in the table.
                    Appreciate.whine(Log.WARN, "Can't read event JSON from database?");
                    }
                } while (cursor.moveToNext());
            }
        finally
            {
            if (cursor != null)
                cursor.close();
            db.close();
            }


        return (array);
        }
    }

/* eof */
