/*
 * Records events as JSON objects in a Database-backed queue. make(type) starts an EventBuilder
 * already holding the type and a timestamp; callers chain put calls and call queue() to store the
 * object. getArray reads the stored queue in order and clear removes its oldest entries.
 */
package com.tordenor.appreciate.sdk;

import android.content.Context;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Events
    {
    private final Database mDb;

    /**
     * Set up events object
     *
     * @param context context
     */

    public Events(Context context)
        {
        mDb = new Database(context);
        }

    /**
     * E.g. type "launch" at Unix time 978307260 gives {"type":"launch","date":60}.
     */
    public EventBuilder make(String type)
        {
        return (new EventBuilder().put("type", type).put("date", getTimestamp()));
        }

    public void clear(int count)
        {
        mDb.clearEvents(count);
        }

    public void addEvent(JSONObject event)
        {
        mDb.addEvent(event);
        }

    public JSONArray getArray()
        {
        return (mDb.getAllEvents());
        }

    /*****************************************************************************************************************/

    // Unix epoch starts on 01/01/1970, and we want seconds from 01/01/2001

    private static final long SECONDS_FROM_1970_TO_2001 = 978307200L;

    // Returns the seconds that have passed since 01/01/2001

    private long getTimestamp()
        {
        // Integer division drops the milliseconds; a clock set before 2001 gives a negative value.
        return (System.currentTimeMillis() / 1000L - SECONDS_FROM_1970_TO_2001);
        }


    /**
     * Inner, not static, so queue can reach the enclosing Events.addEvent.
     */
    class EventBuilder
        {
        private final JSONObject mObject;
        /**
         * Set false by the first failed put; later puts are skipped and queue stores nothing, so a
         * partial event is never saved.
         */
        private boolean mGood;

        public EventBuilder()
            {
            mObject = new JSONObject();
            mGood = true;
            }

        public <T> EventBuilder put(String key, T value)
            {
            if (mGood)
                {
                try
                    {
                    // Fails for values JSONObject rejects, e.g. a NaN Double, which clears mGood.
                    mObject.put(key, value);
                    }
                catch (JSONException e)
                    {
                    mGood = false;

                    e.printStackTrace();
                    }
                }

            return (this);
            }

        /**
         * Leaves the key absent for null instead of passing null to put.
         */
        public <T> EventBuilder putIfNotNull(String key, T value)
            {
            if (value != null)
                return (put(key, value));

            return (this);
            }

        public <T> EventBuilder putArray(String key, List<T> value)
            {
            JSONArray array = new JSONArray();
            // Elements are stored as-is; a null list throws NullPointerException here.
            for (T obj : value)
                array.put(obj);
            return (put(key, array));
            }

        public void queue()
            {
            // Each call stores the object again, so queuing twice stores two copies.
            if (mGood)
                addEvent(mObject);
            }
        }
    }

/* eof */
