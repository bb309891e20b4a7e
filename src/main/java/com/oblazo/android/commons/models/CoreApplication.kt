/*
 * Parses a configuration JSON object into properties and persists it through CorePreferenceUtils,
 * all during construction. The whole object is stored first with setConfigV2, then each known key
 * is read only if present, so missing keys leave the defaults. Content availability, the
 * maintenance window and the network settings are also saved one by one, while the location values
 * are kept only on the instance. A null json leaves every property at its default and writes
 * nothing.
 */
package com.oblazo.android.commons.models

import android.content.Context
import android.util.Log

import com.oblazo.android.commons.utils.CorePreferenceUtils
import com.oblazo.android.commons.utils.DateUtils

import java.util.Date

import org.json.JSONObject

/**
 * Application Class
 * The class used to get data from [JSONObject]
 */
open class CoreApplication(
    private val context: Context,
    json: JSONObject?,
    silent: Boolean
) {
    var locationEnabled = false
    var contentAvailable = false
    var locationAccuracy: Int = 0
    var locationDistance: Int = 0
    var locationUpdateMinutes: Int = 0
    var serviceSyncTime: Int = 0
    var maintenanceWindowStart = ""
    var maintenanceWindowEnd = ""
    var networkEventsEnabled = false
    var networkUpdateMinutes = 0

    init {
        if (json != null) {

            // The raw JSON is saved before any key is parsed, so it is stored even if a later
            // getter throws.
            CorePreferenceUtils.setConfigV2(context, json.toString())

            if (json.has(JSON_CONTENT_AVAILABLE)) {
                contentAvailable = json.getBoolean(JSON_CONTENT_AVAILABLE)
                CorePreferenceUtils.setConfigV2ContentAvailable(context, json.getBoolean(JSON_CONTENT_AVAILABLE))
            }
            if (json.has(JSON_LOCATION_ACCURACY)) {
                locationAccuracy = json.getInt(JSON_LOCATION_ACCURACY)
            }

            if (json.has(JSON_LOCATION_DISTANCE)) {
                locationDistance = json.getInt(JSON_LOCATION_DISTANCE)
            }

            if (json.has(JSON_LOCATION_ENABLED)) {
                locationEnabled = json.getBoolean(JSON_LOCATION_ENABLED)
            }

            if (json.has(JSON_LOCATION_UPDATE_MINUTES)) {
                locationUpdateMinutes = json.getInt(JSON_LOCATION_UPDATE_MINUTES)
            }

            // The next sync moment is now plus serviceSyncTime hours; for example, a value of 2
            // gives 2 × 3600000 = 7200000 ms ahead. Without the key, it is one hour after
            // DateUtils.getDateNow().
            val date: Date
            if (json.has(JSON_SERVICE_SYNC_TIME)) {
                serviceSyncTime = json.getInt(JSON_SERVICE_SYNC_TIME)
                date = Date(System.currentTimeMillis()+serviceSyncTime* 3600000)
            } else {
                date = Date(DateUtils.getDateNow().time + 3600000)
            }

            // In silent mode the date is still computed but is neither logged nor persisted, so
            // the stored sync time stays as it was.
            if (!silent) {
                val dateStringbuilder = DateUtils.getDateString(date)
                Log.d("[IND]", "ServiceSyncTime defined on " + dateStringbuilder)
                CorePreferenceUtils.setConfigV2ServiceSyncTime(context, dateStringbuilder)
            }


            // Once maintenanceWindow is present, both start and end are required. A missing one
            // makes getString throw out of the constructor, and by then the start has already been
            // saved.
            if (json.has(JSON_MAINTENANCE_WINDOW)) {
                val jsonWindow = json.getJSONObject(JSON_MAINTENANCE_WINDOW)
                maintenanceWindowStart = jsonWindow.getString(JSON_MAINTENANCE_WINDOW_START)
                CorePreferenceUtils.setMaintenanceStart(context, maintenanceWindowStart)
                maintenanceWindowEnd = jsonWindow.getString(JSON_MAINTENANCE_WINDOW_END)
                CorePreferenceUtils.setMaintenanceEnd(context, maintenanceWindowEnd)
            }

            if (json.has(JSON_NETWORK_EVENTS_ENABLED)) {
                networkEventsEnabled = json.getBoolean(JSON_NETWORK_EVENTS_ENABLED)
                CorePreferenceUtils.setNetworkEventsEnabledV2(context, networkEventsEnabled)
            }
            if (json.has(JSON_NETWORK_UPDATE_MINUTES)) {
                networkUpdateMinutes = json.getInt(JSON_NETWORK_UPDATE_MINUTES)
                CorePreferenceUtils.setNetworkUpdateMinutesV2(context, networkUpdateMinutes)
            }
        }
    }

    companion object {
        const val JSON_LOCATION_ACCURACY = "locationAccuracy"
        const val JSON_LOCATION_DISTANCE = "locationDistance"
        const val JSON_LOCATION_UPDATE_MINUTES = "locationUpdateMinutes"
        const val JSON_LOCATION_ENABLED = "locationEnabled"
        const val JSON_SERVICE_SYNC_TIME = "serviceSyncTime"
        const val JSON_MAINTENANCE_WINDOW = "maintenanceWindow"
        const val JSON_MAINTENANCE_WINDOW_START = "start"
        const val JSON_MAINTENANCE_WINDOW_END = "end"
        const val JSON_NETWORK_EVENTS_ENABLED = "networkEventsEnabled"
        const val JSON_NETWORK_UPDATE_MINUTES = "networkUpdateMinutes"
        const val JSON_CONTENT_AVAILABLE = "contentAvailable"
    }
}
