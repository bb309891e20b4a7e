package com.oblazo.android.inapp.models

import android.content.Context
import com.oblazo.android.commons.models.CoreApplication
import com.oblazo.android.inapp.Utils.InAppCacheUtils
import com.oblazo.android.inapp.Utils.InAppPreferenceUtils
import com.oblazo.android.inapp.dao.InAppDatabase
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Application information of InAppMessages
 * @constructor
 *
 * @param context Android context
 * @param json JSONObject with the inApp application information
 *
 * @property enabled Indicates if the library is enabled or not
 * @property clearCacheAll Indicates if the cache has to be cleaned
 * @property clearCacheList Indicates a list of InApps to delete from cache
 * @property clearDatabaseList Indicates a list of InApps to delete from database
 * @property clearDatabaseAll Indicates if the database has to be cleaned
 * @property audienceDeviceTtl Indicates the time of the device audience cache
 */
class InAppApplication(context: Context, json: JSONObject?, isFromPush: Boolean) :
    CoreApplication(context, json, isFromPush) {
    private val context: Context
    /**
     * Stays 50 unless the config overrides it. It is persisted whenever an "inapp" object is
     * present.
     */
    var inAppLimitToIgnore = 50 //default value
    var enabled = false
    var clearCacheAll = false
    var clearCacheList: JSONArray? = null
    var clearDatabaseList: JSONArray? = null
    var clearDatabaseAll = false
    var audienceDeviceTtl: Int? = null
    var inAppServiceSyncTime = 0

    /**
     * Method that updates the InApp cache and db
     * @return number of deleted InApps
     */
    fun updateCache(): Int {
        // Stays 0 unless a clear-all flag is set. Entries removed through the two lists are never
        // counted.
        var deleted = 0
        val appDb = InAppDatabase(context).open()
        // Clear audience and InApp cache
        if (clearCacheAll) {
            // Clearing the cache resets the audience model to an empty array, both timestamps to
            // "", and the audience TTL to 0.
            val jsonArray = JSONArray()
            InAppPreferenceUtils.setAudienceModel(context, jsonArray.toString())
            InAppPreferenceUtils.setAudienceLastUpdate(context, "")
            InAppPreferenceUtils.setAudienceCache(context, 0)
            InAppPreferenceUtils.setInAppAudienceDateCacheTtl(context, "")
            // The count is read before the cache is overwritten below. Reading it afterwards would
            // always give 0.
            deleted = InAppPreferenceUtils.getInAppCache(context).length()
            val inApps = JSONArray()
            InAppPreferenceUtils.setInAppCache(context, inApps)
        }
        if (clearDatabaseAll) {
            // If both flags are set, the database count replaces the cache count rather than
            // adding to it. It keeps the cache count when the DAO is null.
            deleted = appDb.mInAppDao?.deleteInAppDatabase() ?: deleted
        }
        // If we have apps to remove in the array, remove them from the database or from cache
        clearCacheList?.let {
            if (it.length() > 0) {
                for (i in 0 until it.length()) {
                    // Entries that are not objects are skipped silently.
                    if (it[i] is JSONObject) {
                        val inApp = InApp(it[i].toString())
                        // Entries whose inAppId is 0 are skipped.
                        if (inApp.inAppId != 0) {
                            InAppCacheUtils.deleteInAppFromCache(context, inApp)
                        }
                    }
                }
            }
        }
        clearDatabaseList?.let {
            if (it.length() > 0) {
                for (i in 0 until it.length()) {
                    if (it[i] is JSONObject) {
                        val inApp = InApp(it[i].toString())
                        if (inApp.inAppId != 0) {
                            // A non-zero version selects the version-conditional delete. Version 0
                            // deletes the InApp unconditionally.
                            if (inApp.inAppVersion != 0) {
                                appDb.mInAppDao?.deleteInAppIfOldVersion(inApp)
                            } else {
                                appDb.mInAppDao?.deleteInApp(inApp)
                            }
                        }
                    }
                }
            }
        }
        appDb.close()
        return deleted
    }

    /**
     * Constructor
     */
    init {
        // The property initializers above run before this block. So the defaults are set first and
        // then overwritten by parsed values, and moving this block above them would reset the
        // parsed values.
        this.context = context
        try {
            if (json != null) {
                // InApp object
                if (json.has(JSON_INAPP)) {
                    val jsonInApp = json.getJSONObject(JSON_INAPP)
                    if (jsonInApp.has(JSON_ENABLED)) {
                        enabled = jsonInApp.getBoolean(JSON_ENABLED)
                    }
                    if (jsonInApp.has(JSON_CLEAR_CACHE_ALL)) {
                        clearCacheAll = jsonInApp.getBoolean(JSON_CLEAR_CACHE_ALL)
                    }
                    if (jsonInApp.has(JSON_CLEAR_CACHE_LIST)) {
                        clearCacheList = jsonInApp.getJSONArray(JSON_CLEAR_CACHE_LIST)
                    }
                    if (jsonInApp.has(JSON_DDBB_LIST)) {
                        clearDatabaseList = jsonInApp.getJSONArray(JSON_DDBB_LIST)
                    }
                    if (jsonInApp.has(JSON_CLEAR_DDBB_ALL)) {
                        clearDatabaseAll = jsonInApp.getBoolean(JSON_CLEAR_DDBB_ALL)
                    }
                    if (jsonInApp.has(JSON_AUDIENCES_CACHE)) {
                        // Audiences Cache object
                        val jsonAudienceCache = jsonInApp.getJSONObject(JSON_AUDIENCES_CACHE)
                        // If audienceCache is present but lacks deviceTtl, nothing is stored and
                        // audienceDeviceTtl stays null.
                        if (jsonAudienceCache.has(JSON_AUDIENCES_CACHE_DEVICE_TTL)) {
                            audienceDeviceTtl = jsonAudienceCache.getInt(JSON_AUDIENCES_CACHE_DEVICE_TTL)
                            InAppPreferenceUtils.setAudienceCache(this.context, audienceDeviceTtl!!)
                        }
                    } else {
                        // When there is no audienceCache object, 21600000 is used and persisted.
                        audienceDeviceTtl = 21600000
                        InAppPreferenceUtils.setAudienceCache(this.context, audienceDeviceTtl!!)
                    }
                    if (jsonInApp.has(JSON_INAPP_LIMIT_TO_IGNORE)) {
                        inAppLimitToIgnore = jsonInApp.getInt(JSON_INAPP_LIMIT_TO_IGNORE)
                    }
                    // Written even when the key is absent, so the default of 50 is persisted.
                    InAppPreferenceUtils.setInAppLimitToIgnore(this.context, inAppLimitToIgnore)
                }
                // Read from the top-level object, not from "inapp", so it applies even without an
                // "inapp" block.
                if (json.has(JSON_SERVICE_SYNC_TIME)) {
                    inAppServiceSyncTime = json.getInt(JSON_SERVICE_SYNC_TIME)
                    InAppPreferenceUtils.setConfigInAppV2ServiceSyncTime(
                        this.context, inAppServiceSyncTime
                    )
                }
            }
        } catch (e: JSONException) {
            // A wrong-typed value stops parsing here. Fields read earlier keep their values, later
            // ones keep their defaults, and preferences already written stay written.
            e.printStackTrace()
        }
    }

    companion object {
        const val JSON_INAPP = "inapp"
        const val JSON_SERVICE_SYNC_TIME = "serviceSyncTime"
        const val JSON_ENABLED = "enabled"
        const val JSON_CLEAR_CACHE_ALL = "clearCacheAll"
        const val JSON_CLEAR_CACHE_LIST = "clearCacheList"
        const val JSON_DDBB_LIST = "clearDatabaseList"
        const val JSON_CLEAR_DDBB_ALL = "clearDatabaseAll"
        const val JSON_AUDIENCES_CACHE = "audienceCache"
        const val JSON_AUDIENCES_CACHE_DEVICE_TTL = "deviceTtl"
        const val JSON_INAPP_LIMIT_TO_IGNORE = "inAppLimitToIgnore"
    }
}
