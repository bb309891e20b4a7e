/*
 * A generic base class for data access objects, built around one SQLiteDatabase that its
 * subclasses share. Its query, insert, update and delete calls pass straight through to that
 * database. Each subclass supplies cursorToEntity to turn a cursor row into its own entity type T.
 */
package com.oblazo.android.inapp.dao

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

abstract class DbContentProvider<T>(var mDb : SQLiteDatabase){
    fun query(tableName: String,columns: Array<String>,
               selection: String,selectionArgs: Array<String>?,groupBy: String?,
               having: String?,orderBy: String?): Cursor {
        return mDb.query(tableName,columns,selection,selectionArgs,groupBy,having,orderBy)
    }

    /**
     * Reads every row of the given columns, with no filter, grouping or order.
     */
    fun query(tableName: String,columns: Array<String>): Cursor {
        return mDb.query(tableName,columns,null,null,null,null,null)
    }

    fun rawQuery(sql: String,selectionArgs: Array<String>): Cursor {
        return mDb.rawQuery(sql,selectionArgs)
    }


    /**
     * SQLiteDatabase.insert returns the new row id, or -1 on failure.
     */
    fun insert(tableName: String,values: ContentValues): Long {
        return mDb.insert(tableName,null,values)
    }

    /**
     * Returns the number of rows changed, and whereArgs may be null when the clause has no
     * placeholders.
     */
    fun update(tableName: String,values: ContentValues,whereClause: String,whereArgs: Array<String>?): Int {
        return mDb.update(tableName,values,whereClause,whereArgs)
    }

    /**
     * A null whereClause deletes every row in the table.
     */
    fun delete(tableName: String,whereClause: String?,whereArgs: Array<String>?): Int {
        return mDb.delete(tableName,whereClause,whereArgs)
    }

    /**
     * Implementations map the row the cursor currently points at.
     */
    abstract fun cursorToEntity(cursor: Cursor): T?

}
