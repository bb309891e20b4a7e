/*
 * Creates and migrates the SQLite schema for the inApp table. SQLiteOpenHelper calls onCreate when
 * no database file exists yet, and onUpgrade when the stored version is below
 * InAppDatabase.DATABASE_VERSION. onCreate declares every column at once, while onUpgrade adds the
 * newer columns to an older database, chosen by the version it comes from.
 */
package com.oblazo.android.inapp.dao

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.util.Log

class DatabaseHelper(context: Context)
    :SQLiteOpenHelper(context, InAppDatabase.DATABASE_NAME,null,InAppDatabase.DATABASE_VERSION){

    override fun onCreate(database: SQLiteDatabase?) {

        // INAPPS
        val CREATE_IN_APP_TABLE = ("""
           CREATE TABLE IF NOT EXISTS
            inApp (
                inAppId NUMBER,
                created_at TEXT,
                updated_at TEXT,
                lastVersionId NUMBER,
                showOnce NUMBER,
                renewalTime TEXT,
                createdTime TEXT,
                expiredTime TEXT,
                timesShowed NUMBER,
                timesClicked NUMBER,
                contentUrl TEXT,
                showTime NUMBER,
                numberOfShows NUMBER,
                numberOfClicks NUMBER,
                dismissForever NUMBER,
                version NUMBER,
                code TEXT,
                width NUMBER,
                height NUMBER,
                wasDismissed NUMBER,
                layout TEXT,
                action TEXT,
                customData TEXT,
                filters TEXT,
                name TEXT,
                profile TEXT
            )
            """)
        // The statement only runs when a database is passed in, and IF NOT EXISTS keeps a second
        // run from failing on a table that is already there.
        database?.execSQL(CREATE_IN_APP_TABLE)

    }

    override fun onUpgrade(database: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        Log.w(InAppDatabase.TAG, "Upgrading database from version $oldVersion to $newVersion which destroys all old data")
        if (database != null) {
            if (newVersion > oldVersion) {
                // Every step between oldVersion and newVersion runs, and each ALTER adds a column that
                // onCreate already declares.
                if (oldVersion < 2) {
                    // Only databases coming from version 1 get filters and name.
                    database.execSQL("ALTER TABLE inApp ADD COLUMN filters TEXT;")
                    database.execSQL("ALTER TABLE inApp ADD COLUMN name TEXT;")
                }
                // A database from version 1, 2 or 3 gets profile, so an upgrade from 1 to 4 runs
                // both blocks, while 3 to 4 runs only this one.
                if (oldVersion < 4 && newVersion >= 4) {
                    database.execSQL("ALTER TABLE inApp ADD COLUMN profile TEXT;")
                }
            }
        }
    }
}
