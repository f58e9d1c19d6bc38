/*
 * Hands out one DAO per class, made by reflection and kept in a map. It also builds a
 * SQLiteOpenHelper for waqu.db on first use, which creates the ldw_event table when the file is
 * first created. DAOs call getDatabase for each operation.
 */
package com.waqu.android.framework.store.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.waqu.android.framework.session.Session;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands out one DAO of each kind, all over the app's SQLite database on the device.
 */
public class DaoManager {

    public static final String DB_NAME = "waqu.db";

    private static final int DB_VERSION = 1;

    private static final Map<Class<?>, Object> sDaos = new HashMap<>();

    private static SQLiteOpenHelper sHelper;

    private static Context sContext;

    /**
     * Each DAO class needs a public no-argument constructor; otherwise the failure is rethrown as
     * IllegalArgumentException naming the class.
     */
    public static synchronized <T> T getDao(Class<T> clazz) {
        Object dao = sDaos.get(clazz);
        if (dao == null) {
            try {
                dao = clazz.newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException(clazz.getName(), e);
            }
            sDaos.put(clazz, dao);
        }
        return clazz.cast(dao);
    }

    /** The database of the session's context, opened again when the session has a new one. */
    static synchronized SQLiteDatabase getDatabase() {
        Context context = Session.getInstance().getContext();
        // Contexts are compared by identity, so after Session.init gives a different context, a
        // new helper is built.
        if (sHelper == null || sContext != context) {
            sContext = context;
            sHelper = new SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    db.execSQL(LdwEventDao.CREATE_TABLE);
                }

                // DB_VERSION stays 1, so no upgrade happens; raising it needs real steps here, or
                // existing tables stay unchanged.
                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        // SQLiteOpenHelper keeps the opened database, so calling this on every operation reuses
        // it.
        return sHelper.getWritableDatabase();
    }
}
