/*
 * Stores, reads, updates and deletes in-app message records in the "inApp" SQLite table through
 * the base provider's query, insert, update and delete. Rows become InApp objects through
 * cursorToEntity, and InApp objects become rows through setContentValue, which fills the shared
 * initialValues that addNewInApp and updateInAppField then pass on. Most lookups, deletes and
 * updates limit rows by profile: a non-null profile is matched with a bound argument, and a null
 * one with "profile IS NULL". The profile comes either from the InApp itself or from
 * InAppPreferenceUtils. Layout, action, custom data and filters are stored as JSON text and parsed
 * back on read.
 */
package com.oblazo.android.inapp.dao.inApp

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

import com.oblazo.android.inapp.Utils.InAppPreferenceUtils
import com.oblazo.android.inapp.dao.DbContentProvider
import com.oblazo.android.inapp.models.InApp
import com.oblazo.android.inapp.models.InAppAction
import com.oblazo.android.inapp.models.InAppFilters
import com.oblazo.android.inapp.models.InAppLayout

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Locale

import org.json.JSONException
import org.json.JSONObject

/**
 * Data access object for the stored in-app messages.
 */

class InAppDao(val context: Context, mDb: SQLiteDatabase) : DbContentProvider<InApp>(mDb), IInAppDao,
    InAppSchema {

    /**
     * Holds the cursor from the most recent query; every query method overwrites it and closes it
     * before returning.
     */
    private var cursor: Cursor? = null
    /**
     * Replaced with a fresh ContentValues on each setContentValue call, so values from an earlier
     * InApp never leak into the next write.
     */
    var initialValues: ContentValues = ContentValues()
    /**
     * Read by addNewInApp and updateInAppField right after setContentValue, so that call must come
     * first or the previous InApp's values get written.
     */
    val contentValue: ContentValues
        get() = this.initialValues

    /**
     * Fills a new InApp from the cursor's current row, reading a column only when the cursor has
     * it (getColumnIndex gives -1 otherwise), so narrower projections still work. Any failure,
     * such as malformed JSON in layout, action, customData or filters, is printed and yields null,
     * and the list-building callers skip null results.
     */
    override fun cursorToEntity(cursor: Cursor): InApp? {
        val inApp: InApp = InApp.initialization()
        try {
            if (cursor.getColumnIndex("inAppId") != -1) {
                inApp.inAppId = cursor.getInt(cursor.getColumnIndexOrThrow("inAppId"))
            }
            if (cursor.getColumnIndex("createdTime") != -1) {
                inApp.creationDate = cursor.getString(cursor.getColumnIndexOrThrow("createdTime"))
            }
            if (cursor.getColumnIndex("expiredTime") != -1) {
                inApp.expiredDate = cursor.getString(cursor.getColumnIndexOrThrow("expiredTime"))
            }
            if (cursor.getColumnIndex("lastVersionId") != -1) {
                inApp.lastVersionId =
                    cursor.getInt(cursor.getColumnIndexOrThrow("lastVersionId"))
            }
            // Both showOnce and dismissForever write properties.dismissForever; when both columns
            // are present, the later dismissForever read wins.
            if (cursor.getColumnIndex("showOnce") != -1) {
                inApp.properties.dismissForever = (cursor.getInt(cursor.getColumnIndexOrThrow("showOnce")) != 0)
            }

            if (cursor.getColumnIndex("renewalTime") != -1) {
                inApp.cacheTtl = cursor.getString(cursor.getColumnIndexOrThrow("renewalTime"))
            }
            if (cursor.getColumnIndex("timesShowed") != -1) {
                inApp.inAppShow?.timesShowed =
                    cursor.getInt(cursor.getColumnIndexOrThrow("timesShowed"))
            }
            if (cursor.getColumnIndex("timesClicked") != -1) {
                val index = cursor.getColumnIndexOrThrow("timesClicked")
                inApp.inAppShow?.timesClicked = cursor.getInt(index)
            }
            if (cursor.getColumnIndex("contentUrl") != -1) {
                val index = cursor.getColumnIndexOrThrow("contentUrl")
                inApp.properties.contentUrl = cursor.getString(index)
            }
            if (cursor.getColumnIndex("showTime") != -1) {
                val index = cursor.getColumnIndexOrThrow("showTime")
                inApp.properties.showTime = cursor.getInt(index)
            }
            if (cursor.getColumnIndex("numberOfShows") != -1) {
                val index = cursor.getColumnIndexOrThrow("numberOfShows")
                inApp.properties.numberOfShows = cursor.getInt(index)
            }
            if (cursor.getColumnIndex("numberOfClicks") != -1) {
                val index = cursor.getColumnIndexOrThrow("numberOfClicks")
                inApp.properties.numberOfClicks = cursor.getInt(index)
            }
            if (cursor.getColumnIndex("dismissForever") != -1) {
                inApp.properties.dismissForever =
                    (cursor.getInt(cursor.getColumnIndexOrThrow("dismissForever")) != 0)
            }
            if (cursor.getColumnIndex("version") != -1) {
                inApp.version =
                    cursor.getInt(cursor.getColumnIndexOrThrow("version"))
            }
            if (cursor.getColumnIndex("wasDismissed") != -1) {
                inApp.inAppShow.wasDismissed =
                    (cursor.getInt(cursor.getColumnIndexOrThrow("wasDismissed")) != 0)
            }
            if (cursor.getColumnIndex("layout") != -1) {
                val jsonString = cursor.getString(cursor.getColumnIndexOrThrow("layout"))
                if (jsonString != null) inApp.properties.layout = InAppLayout(JSONObject(jsonString))
            }
            if (cursor.getColumnIndex("action") != -1) {
                val jsonString = cursor.getString(cursor.getColumnIndexOrThrow("action"))
                if (jsonString != null) inApp.properties.action = InAppAction(JSONObject(jsonString))
            }
            // Each key of the stored JSON is also copied into the customData map as a string via
            // getString, so nested values end up as their text form.
            if (cursor.getColumnIndex("customData") != -1) {
                val jsonString = cursor.getString(cursor.getColumnIndexOrThrow("customData"))
                if (jsonString != null) {
                    inApp.jsonCustomData = JSONObject(jsonString)
                    val keys = inApp.jsonCustomData.keys()
                    while (keys.hasNext()) {
                        val key: String = keys.next()
                        inApp.customData!![key] =
                            inApp.jsonCustomData.getString(key)
                    }
                }
            }
            if (cursor.getColumnIndex("code") != -1) {
                val index = cursor.getColumnIndexOrThrow("code")
                inApp.schema.code = cursor.getString(index)
            }
            if (cursor.getColumnIndex("width") != -1) {
                val index = cursor.getColumnIndexOrThrow("width")
                inApp.schema.width = cursor.getInt(index)
            }
            if (cursor.getColumnIndex("height") != -1) {
                val index = cursor.getColumnIndexOrThrow("height")
                inApp.schema.height = cursor.getInt(index)
            }
            if (cursor.getColumnIndex("filters") != -1) {
                val jsonString = cursor.getString(cursor.getColumnIndexOrThrow("filters"))
                if (jsonString != null) {
                    inApp.filters = InAppFilters(context, JSONObject(jsonString))
                }
            }
            // A null name is skipped, so the InApp keeps whatever name initialization gave it.
            if (cursor.getColumnIndex("name") != -1) {
                val strength = cursor.getString(cursor.getColumnIndexOrThrow("name"))
                if (strength != null) {
                    inApp.name = strength
                }
            }
            if (cursor.getColumnIndex("profile") != -1) {
                inApp.profile = cursor.getString(cursor.getColumnIndexOrThrow("profile"))
            }
            return inApp
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Returns every row with the given code in the current profile, read from
     * InAppPreferenceUtils. With profile "p" the filter becomes "code=? AND profile = ?" with args
     * (code, "p"); with no profile it becomes "code=? AND profile IS NULL" with args (code).
     * Returns an empty list when nothing matches.
     */
    override fun getAllInAppWithSchema(code: String): ArrayList<InApp> {

        val registers = ArrayList<InApp>()

        var queryWhere: String? = null
        queryWhere = "code=?"

        val inAppProfile: String? = InAppPreferenceUtils.getInAppProfile(context)
        if (inAppProfile != null) {
            queryWhere += " AND profile = ?"
        }

        // Appends the IS NULL clause only when no profile is set, so the placeholder count always
        // matches the argument array built below.
        queryWhere += if (inAppProfile != null) {
            ""
        } else {
            " AND profile IS NULL"

        }
        cursor = super.query(
            "inApp", InAppSchema.Companion.INAPP_COLUMNS, queryWhere,
            if (inAppProfile != null) arrayOf(code, inAppProfile) else arrayOf(code), null,
            null, null
        )

        if (cursor != null) {
            if (cursor!!.moveToFirst()) {
                do {
                    val inApp = cursorToEntity(cursor!!)
                    if (inApp != null) registers.add(inApp)
                } while (cursor!!.moveToNext())
            }
            cursor!!.close();
        }

        return registers
    }

    /**
     * Builds the row for an insert (newRegister true) or an update. Nullable fields are put only
     * when non-null, so an update leaves those stored columns as they are.
     */
    private fun setContentValue(inApp: InApp, newRegister: Boolean) {
        initialValues = ContentValues()
        // The timestamps use the device's default time zone with a fixed US locale, so the digits
        // stay ASCII whatever the user's locale.
        val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
        // created_at is set only for new rows, so an update keeps the original creation time while
        // updated_at is refreshed on every write.
        if (newRegister) initialValues.put("created_at", sdf.format(System.currentTimeMillis()))
        initialValues.put("updated_at", sdf.format(System.currentTimeMillis()))
        initialValues.put("inAppId", inApp.inAppId)
        if (inApp.creationDate != null) {
            initialValues.put("createdTime", inApp.creationDate)
        }
        if (inApp.expiredDate != null) {
            initialValues.put("expiredTime", inApp.expiredDate)
        }
        initialValues.put("lastVersionId", inApp.lastVersionId)
        initialValues.put("showOnce", if (inApp.isShowOnce) 1 else 0)

        if (inApp.cacheTtl != null) {
            initialValues.put("renewalTime", inApp.cacheTtl)
        }

        if (inApp.inAppShow != null) {
            var timesShowed = inApp.inAppShow?.timesShowed
            // A non-positive count is raised by one and written back into the InApp: 0 becomes 1,
            // and -2 becomes -1.
            if (timesShowed!! <= 0) inApp.inAppShow?.timesShowed = timesShowed + 1
            initialValues.put("timesShowed", inApp.inAppShow?.timesShowed)
            inApp.inAppShow?.timesClicked?.let { initialValues.put("timesClicked", it) }
        } else {
            // With no show record, the row is stored as shown once.
            initialValues.put("timesShowed", 1)
        }
        if (inApp.properties.contentUrl != null) {
            initialValues.put("contentUrl", inApp.properties.contentUrl)
        }
        initialValues.put("showTime", inApp.properties.showTime)
        initialValues.put("numberOfShows", inApp.properties.numberOfShows)
        initialValues.put("numberOfClicks", inApp.properties.numberOfClicks)
        initialValues.put("version", inApp.version)
        if (inApp.schema.code != null) initialValues.put("code", inApp.schema.code)
        initialValues.put("width", inApp.schema.width)
        initialValues.put("height", inApp.schema.height)
        initialValues.put("dismissForever", if (inApp.properties.dismissForever) 1 else 0)
        initialValues.put("wasDismissed", if (inApp.inAppShow.wasDismissed) 1 else 0)

        if (inApp.properties.layout != null) {
            initialValues.put("layout", inApp.properties.layout?.toString())
        }
        if (inApp.properties.action != null) {
            initialValues.put("action", inApp.properties.action?.toString())
        }
        if (inApp.jsonCustomData != null) {
            initialValues.put("customData", inApp.jsonCustomData?.toString())
        }
        if (inApp.filters != null) {
            initialValues.put("filters", inApp.filters?.toString())
        }
        if (inApp.name != null) {
            initialValues.put("name", inApp.name)
        }
        if (inApp.profile != null) {
            initialValues.put("profile", inApp.profile)
        }
    }

    /**
     * Returns true when the base insert returns a value above zero.
     */
    override fun addNewInApp(inApp: InApp): Boolean {
        setContentValue(inApp, true)
        return super.insert("inApp", contentValue) > 0
    }

    /**
     * Deletes the row with this inAppId in the InApp's own profile. The id is written into the SQL
     * text, and only the profile is a bound argument, so the argument array is null when there is
     * no profile.
     */
    override fun deleteInApp(inApp: InApp?): Boolean {
        var queryWhere = "inAppId=" + inApp?.inAppId + " AND profile IS NULL"
        val strength = inApp?.profile
        if (inApp != null) {
            if (strength != null) {
                queryWhere = ("inAppId=" + inApp.inAppId
                        + " AND profile=?")
            }
        }
        return super.delete("inApp", queryWhere, if (strength != null) arrayOf(strength) else null) > 0
    }

    /**
     * A null where clause removes every row in every profile; the count of deleted rows is
     * returned.
     */
    override fun deleteInAppDatabase(): Int {
        return super.delete("inApp", null, null)
    }

    /**
     * Deletes only when the stored version is at or below inAppVersion. With stored version 3, an
     * inAppVersion of 4 deletes the row, and 2 keeps it. Profile matching works as in deleteInApp.
     */
    override fun deleteInAppIfOldVersion(inApp: InApp?): Boolean {
        var queryWhere = "inAppId=" + inApp?.inAppId + " AND " +
                "version <= " + inApp?.inAppVersion + " AND profile IS NULL"
        val strength = inApp?.profile
        if (inApp != null) {
            if (strength != null) {
                queryWhere = ("inAppId=" + inApp.inAppId + " AND version <= " + inApp.inAppVersion + "  AND profile=?")
            }
        }
        return super.delete("inApp", queryWhere, if (strength != null) arrayOf(strength) else null) > 0
    }

    /**
     * Returns every row with no code or profile filter, skipping rows that cannot be parsed.
     */
    override fun fetchAllInApp(): MutableList<InApp> {
        val inAppList = ArrayList<InApp>()
        cursor = super.query(
            "inApp", InAppSchema.Companion.INAPP_COLUMNS
        )
        if (cursor != null) {
            if (cursor!!.moveToFirst()) {
                do {
                    val inApp = cursorToEntity(cursor!!)
                    if (inApp != null) inAppList.add(inApp)
                } while (cursor!!.moveToNext())
            }
            cursor!!.close()
        }
        return inAppList
    }

    /**
     * Returns the first row of an unfiltered query, whatever its profile.
     */
    override fun fetchInApp(): InApp? {
        cursor = super.query(
            "inApp",
            InAppSchema.Companion.INAPP_COLUMNS
        )
        if (cursor != null) {
            cursor!!.moveToFirst()
            val inApp = cursorToEntity(cursor!!)
            cursor!!.close()
            return inApp
        }
        return null
    }

    /**
     * Matches on code alone across all profiles and returns the first match, or null when none
     * exists. use closes the cursor even on the early return.
     */
    override fun searchInApp(code: String): InApp? {
        cursor = super.query(
            "inApp", InAppSchema.Companion.INAPP_COLUMNS,
            "code=?", arrayOf(code), null,
            null, null
        )

        // moveToFirst comes before reading, and the count check keeps an empty result from
        // reaching cursorToEntity.
        cursor?.use {
            it.moveToFirst()
            if (it.count > 0) return cursorToEntity(it)
        }

        return null
    }

    /**
     * Finds the row matching this InApp's id, schema code and profile. Returns null without
     * querying when the schema code is null, since the code is a required bound argument.
     */
    override fun searchInAppWithInApp(inApp: InApp): InApp? {

        val inAppId = inApp.inAppId
        val inAppCode = inApp.schema.code ?: return null
        val inAppProfile = inApp.profile
        var queryWhere = ("inAppId = " + inAppId + " AND "
                + "code = ?")
        queryWhere += if (inAppProfile != null) {
            " AND profile = ?"
        } else {
            " AND profile IS NULL"
        }
        cursor = super.query(
            "inApp",
            InAppSchema.Companion.INAPP_COLUMNS,
            queryWhere,
            if (inAppProfile != null) arrayOf(inAppCode, inAppProfile) else arrayOf(inAppCode),
            null,
            null,
            null
        )
        cursor?.use {
            it.moveToFirst()
            if (it.count > 0) return cursorToEntity(it)
        }
        return null
    }

    /**
     * Looks up by id in the profile from InAppPreferenceUtils. The id is in the SQL text, so the
     * argument array holds only the profile, or is null when there is none.
     */
    override fun searchInAppWithInAppId(inAppId: Int): InApp? {
        var queryWhere = "inAppId=" + inAppId
        val inAppProfile: String? = InAppPreferenceUtils.getInAppProfile(context)
        if (inAppProfile != null) {
            queryWhere += " AND profile = ?"
        }

        queryWhere += if (inAppProfile != null) {
            ""
        } else {
            " AND profile IS NULL"
        }
        cursor = super.query(
            "inApp", InAppSchema.Companion.INAPP_COLUMNS, queryWhere,
            if (inAppProfile != null) arrayOf(inAppProfile) else null, null,
            null, null
        )
        cursor?.use {
            it.moveToFirst()
            if (it.count > 0) return cursorToEntity(it)
        }

        return null
    }

    /**
     * Builds a minimal JSON of {"inAppId", "schema": {"code"}} so an InApp can be constructed and
     * passed to searchInAppWithInApp. The profile match then depends on what the InApp built from
     * this JSON carries. A JSONException from building the object reaches the caller.
     */
    @Throws(JSONException::class)
    override fun searchInAppWithInAppIdAndSchema(inAppId: Int, code: String): InApp? {
        val jsonObject = JSONObject()
        val jsonSchema = JSONObject()
        jsonSchema.put("code", code)
        jsonObject.put("inAppId", inAppId)
        jsonObject.put("schema", jsonSchema)
        return searchInAppWithInApp(InApp(context, jsonObject))
    }

    /**
     * Rewrites the row matching code, inAppId and profile with freshly built values, without
     * created_at. Returns the number of rows updated as reported by the base update.
     */
    override fun updateInAppField(inApp: InApp): Int {
        setContentValue(inApp, false)

        val schemaCode = inApp.schema.code.toString()
        var queryWhere = "code=?" +
                " AND inAppId=" + inApp.inAppId + " AND profile IS NULL"
        val strength = inApp.profile
        if (strength != null) {
            queryWhere = "code=?" +
                    " AND inAppId=" + inApp.inAppId + " AND profile=?"
        }
        return super.update(
            "inApp",
            contentValue, queryWhere,
            if (strength != null) arrayOf(schemaCode, strength) else arrayOf(schemaCode)
        )
    }
}
