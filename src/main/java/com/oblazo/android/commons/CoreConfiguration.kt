/*
 * Holds SDK-wide settings as mutable properties with defaults, and leaves subclasses to implement
 * updateConfiguration(context), which needs an Android Context to refresh them.
 */
package com.oblazo.android.commons

import android.content.Context

import com.oblazo.android.commons.models.LogLevel

abstract class CoreConfiguration {

    var appKey: String? = null

    var enabled: Int = 0

    var disabledPushService: Boolean = false

    var autoRequestPermissionLocation: Boolean = false

    var locationEnabled: Boolean = false

    var locationAccuracy: Int = 0

    var locationDistance: Int = 0

    var locationUpdateMinutes: Int = 0

    var autoRequestPermissionTelephony: Boolean = false

    var defaultActivity: String? = null

    var serviceSyncTime = 1

    var avoidCypher: Boolean = false

    /**
     * Maintenance window bounds are kept as plain strings like these defaults, and nothing here
     * parses or checks them.
     */
    var maintenanceStart: String = "01:00"

    var maintenanceEnd: String = "05:00"

    var logLevel: LogLevel = LogLevel.DEBUG

    var urlDeviceApi: String = "https://localhost:8443/v1"

    var productName: String? = null

    var productVersion: String? = null

    /**
     * This is nullable even though it has a default, so readers must still handle a null assigned
     * later.
     */
    var backgroundRequestsDisabled: Boolean? = false

    var timeoutRequestsInMilliseconds: Int? = 0

    abstract fun updateConfiguration(context: Context)
}
