/*
 * Stores LdwEvent objects as rows of ldw_event, through DaoManager's database. Each save inserts a
 * new row with an auto-incremented _id, so saving the same event twice stores it twice.
 */
package com.waqu.android.framework.store.dao;

import android.content.ContentValues;

import com.waqu.android.framework.store.model.LdwEvent;

/** Keeps the video impression events in the ldw_event table. */
public class LdwEventDao {

    public static final String TABLE = "ldw_event";

    /**
     * Run by DaoManager's helper when the database file is first created; the columns follow
     * LdwEvent's fields.
     */
    static final String CREATE_TABLE = "CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + " wid TEXT, cid TEXT, ctag TEXT, hash INTEGER, refer TEXT, position INTEGER,"
            + " refer_cid TEXT, query TEXT, refer_wid TEXT, rseq INTEGER)";

    public void save(LdwEvent event) {
        ContentValues values = new ContentValues();
        values.put("wid", event.wid);
        values.put("cid", event.cid);
        values.put("ctag", event.ctag);
        values.put("hash", event.hash);
        values.put("refer", event.refer);
        values.put("position", event.position);
        values.put("refer_cid", event.referCid);
        values.put("query", event.query);
        values.put("refer_wid", event.referWid);
        values.put("rseq", event.rseq);
        // Null string fields are stored as SQL NULL.
        DaoManager.getDatabase().insert(TABLE, null, values);
    }
}
