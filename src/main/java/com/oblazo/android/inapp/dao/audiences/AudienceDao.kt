/*
 * Reads and writes one audience record in the Audience table. setContentValue turns an
 * InAppAudience into ContentValues kept in initialValues. saveAudiences then uses fetchAudience to
 * decide between updating row id=1 and inserting a new row. Reads go through cursorToEntity, which
 * turns the stored audiences string back into a list with InAppAudienceUtils.
 */
package com.oblazo.android.inapp.dao.audiences

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import com.oblazo.android.inapp.Utils.InAppAudienceUtils
import com.oblazo.android.inapp.dao.DbContentProvider
import com.oblazo.android.inapp.models.InAppAudience
import org.json.JSONObject

class AudienceDao (val context: Context, mDb: SQLiteDatabase)
    : DbContentProvider<InAppAudience>(mDb) , IAudienceDao, AudienceSchema{

    /**
     * setContentValue replaces this on each call, and contentValue exposes it to saveAudiences.
     */
    var initialValues: ContentValues = ContentValues()
    private var cursor: Cursor? = null

    val contentValue: ContentValues
        get() = initialValues

    /**
     * A null field is left out of the values, so an update keeps that column's stored value.
     */
    private fun setContentValue(inAppAudience: InAppAudience) {
        initialValues = ContentValues()
        inAppAudience.lastUpdate?.let {
            initialValues.put("lastSync", it)
        }
        inAppAudience.audiences?.let {
            initialValues.put("audiences", InAppAudienceUtils.audiencesToString(it))
        }
    }

    override fun cursorToEntity(cursor: Cursor): InAppAudience? {
        // A column missing from the cursor leaves its field as the constructor set it.
        val inAppAudience = InAppAudience(null as JSONObject?)
        try {
            if (cursor.getColumnIndex("audiences") != -1) {
                val audiences = cursor.getString(cursor.getColumnIndexOrThrow("audiences"))
                audiences?.let { inAppAudience.audiences = InAppAudienceUtils.audiencesStringToArrayList(it) }
            }
            if (cursor.getColumnIndex("lastSync") != -1) {
                val lastUpdate = cursor.getString(cursor.getColumnIndexOrThrow("lastSync"))
                lastUpdate?.let { inAppAudience.lastUpdate = it }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
        return inAppAudience
    }

    override fun fetchAudience(): InAppAudience? {
        // On an empty table, moveToFirst fails and reading a requested column throws.
        // cursorToEntity catches this and returns null, which is how saveAudiences finds there is
        // no row.
        cursor = super.query("Audience", AudienceSchema.Companion.AUDIENCE_COLUMNS)
        cursor?.let {
            it.moveToFirst()
            val inAppAudience: InAppAudience? = cursorToEntity(it)
            it.close()
            return inAppAudience
        }
        return null
    }

    override fun getAudiences(): InAppAudience? {
        cursor = super.query("Audience", AudienceSchema.Companion.AUDIENCE_COLUMNS)
        cursor?.use {
            it.moveToFirst()
            // Checking count sends an empty table straight to null, and use closes the cursor even
            // on the early return.
            if (it.count > 0) {
                return cursorToEntity(it)
            }
        }
        return null
    }

    override fun saveAudiences(inAppAudience: InAppAudience): Boolean {
        setContentValue(inAppAudience)
        if (fetchAudience() != null) {
            // Only the row with id 1 is updated, so if the existing row has another id this
            // returns 0 and the save reports false.
            if (super.update("Audience", contentValue, "id=1", null) > 0) {
                return true
            }
        } else {
            // Insert returns -1 on failure, so only a positive row id counts as success.
            if (super.insert("Audience", contentValue) > 0) {
                return true
            }
        }
        return false
    }


}
