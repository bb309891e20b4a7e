/*
 * Opens the in-app database and hands it to an InAppDao. mInAppDao stays null until open has run,
 * and close releases the helper that open created.
 */
package com.oblazo.android.inapp.dao

import android.content.Context
import com.oblazo.android.inapp.dao.inApp.InAppDao

class InAppDatabase(val context: Context){

    companion object {
        const val TAG: String = "InAppDatabase"
        const val DATABASE_NAME: String = "inAppDatabase.db"
        /**
         * Raising this number makes SQLiteOpenHelper run DatabaseHelper.onUpgrade on existing
         * installs.
         */
        const val DATABASE_VERSION: Int = 4
    }

    private var mDbHelper: DatabaseHelper? = null
    var mInAppDao: InAppDao? = null

    fun close(){
        mDbHelper?.close()
    }

    fun open(): InAppDatabase{
        val db = DatabaseHelper(context).apply {
            mDbHelper= this
        }.writableDatabase
        db?.let {
            mInAppDao = InAppDao(context,it)
        }
        return this
    }

}
