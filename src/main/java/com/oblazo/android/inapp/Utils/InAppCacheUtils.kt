/*
 * Maintains a JSON array of InApp entries in InAppPreferenceUtils storage, matched by schema code
 * and the stored profile. addNewInAppToCache appends an entry with creation and expiry timestamps
 * unless a match exists, deleteInAppFromCache rewrites the array without matching entries, and
 * inAppWasCached returns the first match. Each call re-reads the stored array and profile.
 */
package com.oblazo.android.inapp.Utils

import android.content.Context

import com.oblazo.android.inapp.models.InApp

import java.text.Format
import java.text.SimpleDateFormat
import java.util.Locale

import org.json.JSONArray
import org.json.JSONException

/**
 * InApp cache utilities.
 */
class InAppCacheUtils {

    companion object {

        const val TAG = "[IND]InAppCacheUtils"
        /**
         * Default expiry in milliseconds, one hour, used when an InApp has no cacheTtl.
         */
        const val TIME_CACHE = 3600000

        /**
         * Add new InApp to cache
         * @param context App or Activity context
         * @param inApp Inapp to add cache
         */
        @JvmStatic
        @Throws(JSONException::class)
        fun addNewInAppToCache(context: Context, inApp: InApp) {
            val array = InAppPreferenceUtils.getInAppCache(context)
            var isInAppCache = false
            // When both the stored profile and the entry's profile are non-null, profile and
            // schema code must both match; otherwise only entries with a null or empty profile
            // match, on schema code alone.
            for (i in 0 until array.length()){
                try {
                    val cacheInApp = InApp(context, array.getString(i))
                    val profile = InAppPreferenceUtils.getInAppProfile(context)
                    if(profile != null && cacheInApp.profile != null){
                        if(cacheInApp.profile == profile && cacheInApp.schema.code == inApp.schema.code){
                            isInAppCache = true
                        }
                    }else if((cacheInApp.profile == null || cacheInApp.profile == "") && cacheInApp.schema.code == inApp.schema.code){
                        isInAppCache = true
                    }
                }catch (ex: JSONException){
                    ex.printStackTrace()
                }
            }
            if(!isInAppCache){
                // Timestamps use the device's default time zone with no zone suffix.
                val dateFormat: Format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss",
                    Locale.US)
                inApp.creationDate = dateFormat.format(System.currentTimeMillis())
                // cacheTtl is in seconds, e.g. 120 sets expiredDate two minutes after
                // creationDate.
                if(inApp.cacheTtl != null){
                    inApp.expiredDate = dateFormat.format(System.currentTimeMillis() + inApp.cacheTtl!!.toLong()*1000)
                }else{
                    inApp.expiredDate = dateFormat.format(System.currentTimeMillis() + TIME_CACHE)
                }
                array.put(inApp)
            }
            // The array is written back even when nothing was added.
            InAppPreferenceUtils.setInAppCache(context, array)

        }

        /**
         * Delete InApp from cache
         * @param context App or Activity context
         * @param inApp InApp to delete from cache
         * @return True if InApp is deleted
         */
        @JvmStatic
        @Throws(JSONException::class)
        fun deleteInAppFromCache(context: Context, inApp: InApp): Boolean {
            val cache = InAppPreferenceUtils.getInAppCache(context)
            val newCache = JSONArray()
            var isInAppDelete = false
            // Uses the same match rule as addNewInAppToCache; every match is dropped, not only the
            // first, and all other entries are copied into newCache.
            for (i in 0 until cache.length()) {
                try {
                    val cacheInApp = InApp(context, cache.getString(i))
                    val profile = InAppPreferenceUtils.getInAppProfile(context)
                    if(profile != null && cacheInApp.profile != null){
                        if(cacheInApp.profile == profile && cacheInApp.schema.code == inApp.schema.code){
                            isInAppDelete = true
                        }else{
                            newCache.put(cacheInApp)
                        }
                    }else if((cacheInApp.profile == null || cacheInApp.profile == "") && cacheInApp.schema.code == inApp.schema.code){
                        isInAppDelete = true
                    }else{
                        newCache.put(cacheInApp)
                    }
                } catch (ex: JSONException) {
                    ex.printStackTrace()
                }
            }
            InAppPreferenceUtils.setInAppCache(context, newCache)
            return isInAppDelete
        }

        /**
         * Response if contains schema code in cache
         * @param context App or Activity context
         * @param schemaCode Schema code to search
         * @return InApp if inApp is in cache null in otherwise
         */
        @JvmStatic
        fun inAppWasCached(context: Context, schemaCode: String): InApp? {
            val array = InAppPreferenceUtils.getInAppCache(context)
            for (i in 0 until array.length()) {
                // A parse failure is not caught here and reaches the caller.
                val inApp = InApp(context, array.getString(i))
                // Here a null entry profile matches only when the stored profile is also null, and
                // an empty-string entry profile needs an equal stored profile.
                val isSomeLocatorCode = if (inApp.profile == null && InAppPreferenceUtils.getInAppProfile(
                        context) == null
                ) {
                    inApp.schema.code == schemaCode
                } else {
                    inApp.profile == InAppPreferenceUtils.getInAppProfile(context) && inApp.schema.code == schemaCode
                }
                if (isSomeLocatorCode) return inApp
            }
            return null
        }
    }
}
