/*
 * Keeps the audience model and its expiry date in InAppPreferenceUtils storage, and converts
 * audience lists to and from JSON array strings. isAudienceCacheFinish decides whether the stored
 * audience data is stale, saveAudienceCache writes the next expiry date, and loadAudiences and
 * saveAudiences read and write the model string.
 */
package com.oblazo.android.inapp.Utils

import android.content.Context

import com.oblazo.android.commons.utils.DateUtils
import com.oblazo.android.commons.utils.Log
import com.oblazo.android.inapp.models.InAppAudience

import org.json.JSONArray
import org.json.JSONException

/**
 * InApp Audience utilities reference.
 */
class InAppAudienceUtils {
    companion object {
        @JvmStatic
        fun isAudienceCacheFinish(context: Context): Boolean {
            val log: Log = Log("[IND]InAppAudienceUtils.checkAudienceCache", context)
            // With no stored expiry date, a new one is written from the stored audience TTL and
            // the cache counts as finished, so the first check always returns true.
            if (InAppPreferenceUtils.getInAppAudienceDateCacheTtl(context) == null || InAppPreferenceUtils.getInAppAudienceDateCacheTtl(context) == "") {
                saveAudienceCache(context, InAppPreferenceUtils.getAudienceCache(context))
                return true
            } else {
                val cacheData = InAppPreferenceUtils.getInAppAudienceDateCacheTtl(context)!!
                val cacheDate = DateUtils.getDate(cacheData)
                val currentDate = DateUtils.getDateNow()
                // True only once the stored date is strictly before now; a date that DateUtils
                // cannot parse gives null and returns false.
                return if (cacheDate != null && cacheDate.before(currentDate)) {
                    true
                } else {
                    log.d("InApp Audience cache reload on: $cacheData").writeLog()
                    false
                }
            }
        }

        @JvmStatic
        @Throws(JSONException::class)
        fun loadAudiences(context: Context): InAppAudience? {
            val audienceString = InAppPreferenceUtils.getAudienceModel(context)
            // Null, empty or an empty JSON array string all mean no audiences.
            if(audienceString != null && audienceString != "" && audienceString != "[]"){
                return InAppAudience(audienceString)
            }
            else{
                return null
            }
        }

        @JvmStatic
        fun saveAudiences(context: Context, audience: InAppAudience) {
            // A model whose audiences list is null is not saved, leaving any earlier stored model
            // in place.
            if (audience.audiences != null) InAppPreferenceUtils.setAudienceModel(context, audience.toString())
        }

        @JvmStatic
        fun saveAudienceCache(context: Context, segmentCacheTtl: Int?) {
            val log: Log = Log("[IND]InAppAudienceUtils.saveAudienceCache", context)
            // Falls back to six hours when no TTL is given
            val cacheTime = if (segmentCacheTtl != null) {
                // The TTL is in seconds and becomes milliseconds, e.g. 300 becomes 300000.
                segmentCacheTtl * 1000
            } else {
                21600000
            }
            val dateString = DateUtils.getDateStringFormatFromCache(cacheTime)
            // A null date string leaves the previous expiry date unchanged.
            if(dateString != null){
                log.d("InApp Audience cache reload on: $dateString").writeLog()
                InAppPreferenceUtils.setInAppAudienceDateCacheTtl(context, dateString)
            }
        }

        /**
         * Parses a JSON array string, e.g. ["a","b"] into a list of a and b; input that is not a
         * JSON array throws JSONException.
         */
        @JvmStatic
        @Throws(JSONException::class)
        fun audiencesStringToArrayList(audienceString: String): ArrayList<String> {
            val resultAudiences = ArrayList<String>()
            val jArray = JSONArray(audienceString)
            for(i in 0 until jArray.length()){
                resultAudiences.add(jArray.getString(i))
            }
            return resultAudiences
        }

        @JvmStatic
        fun audiencesToString(arrayList: ArrayList<String>): String {
            // Inverse of audiencesStringToArrayList: keeps list order and writes an empty list as
            // [].
            val array = JSONArray()
            for(a in arrayList.indices){
                array.put(arrayList[a])
            }
            return array.toString()
        }
    }
}
