/*
 * Plain mutable holder for the device attributes sent when registering, with no logic of its own.
 * The companion constants give the JSON key for every property except persistentCode.
 */
package com.oblazo.android.commons.models

/**
 * CoreDevice Class.
 * It define the current device with necessary fields to use for register
 */
open class CoreDevice {
    var deviceId: String? = null
    var version: String? = null
    var platform: String? = null
    var deviceType: String? = null
    var deviceBrand: String? = null
    var deviceModel: String? = null
    var osName: String? = null
    var osVersion: String? = null
    var externalCode: String? = null
    /**
     * The offset is nullable, so an unset offset stays distinguishable from zero.
     */
    var timeOffset: Int? = null
    var timeZone: String? = null
    /**
     * Unlike the nullable fields, enabled always has a value and starts as false.
     */
    var enabled: Boolean = false
    var appVersion: String? = null
    var locale: String? = null
    /**
     * Its setter is private, so code outside CoreDevice, subclasses included, can read it but not
     * assign it, and no key constant exists for it.
     */
    var persistentCode: String? = null
        private set
    var operator: String? = null

    var productName: String? = null
    var productVersion: String? = null

    companion object {
        const val JSON_DEVICE_ID = "deviceId"
        const val JSON_VERSION = "version"
        const val JSON_PLATFORM = "platform"
        const val JSON_DEVICE_TYPE = "deviceType"
        const val JSON_DEVICE_BRAND = "deviceBrand"
        const val JSON_DEVICE_MODEL = "deviceModel"
        const val JSON_OS_NAME = "osName"
        const val JSON_OS_VERSION = "osVersion"
        const val JSON_EXTERNAL_CODE = "externalCode"
        const val JSON_TIME_OFFSET = "timeOffset"
        const val JSON_TIME_ZONE = "timeZone"
        const val JSON_ENABLED = "enabled"
        const val JSON_APP_VERSION = "appVersion"
        const val JSON_LOCALE = "locale"
        const val JSON_OPERATOR = "operator"

        const val JSON_PRODUCT_NAME = "productName"
        const val JSON_PRODUCT_VERSION = "productVersion"
    }
}
