package com.oblazo.android.push.models

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.telephony.TelephonyManager
import com.oblazo.android.commons.models.CoreDevice
import com.oblazo.android.commons.utils.CorePreferenceUtils
import com.oblazo.android.commons.utils.DeviceUtils
import com.oblazo.android.commons.utils.Utils
import com.oblazo.android.push.utils.PushPreferenceUtils
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.util.Locale
import java.util.TimeZone

/**
 * The device as the push channel registers it: this device's data and stored ids, overlaid by a
 * device JSON (a server answer or the cached one) where one is given.
 */
class Device(private val context: Context) : CoreDevice() {

    var pushToken: String? = null
    private var externalApps: Array<ExternalApp>? = null

    init {
        deviceId = CorePreferenceUtils.getDeviceId(context)
        platform = if (CorePreferenceUtils.getHarmonyEnabled(context)) "harmony" else "android"
        productName = CorePreferenceUtils.getProductName(context)
        productVersion = CorePreferenceUtils.getProductVersion(context)
        version = productVersion
        osName = "Android"
        osVersion = Build.VERSION.RELEASE + " (SDK:" + Build.VERSION.SDK_INT + ")"
        deviceBrand = Build.BRAND.uppercase(Locale.ROOT)
        deviceModel = Build.MODEL.uppercase(Locale.ROOT)
        operator = "unknown"
        try {
            val manager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            if (!manager.networkOperatorName.isNullOrEmpty()) operator = manager.networkOperatorName
        } catch (e: Exception) {
            e.printStackTrace()
        }
        deviceType = if (Utils.isTablet(context)) "tablet" else "mobile"
        try {
            appVersion = context.packageManager.getPackageInfo(context.packageName, 0).versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        externalCode = CorePreferenceUtils.getExternalId(context)?.takeIf { it != "null" }
        locale = Locale.getDefault().toString()
        val tz = TimeZone.getDefault()
        timeZone = tz.id
        timeOffset = tz.getOffset(System.currentTimeMillis()) / 60000
        pushToken = PushPreferenceUtils.getPushToken(context)
    }

    /**
     * The device with the fields that [json] holds: a device JSON, or the application data, whose
     * "externalApps" (the ones installed here) are kept in storage for the PUT requests.
     */
    constructor(context: Context, json: JSONObject?) : this(context) {
        json?.let {
            if (it.has(JSON_DEVICE_ID)) deviceId = it.getString(JSON_DEVICE_ID)
            if (it.has(JSON_EXTERNAL_CODE)) externalCode = it.getString(JSON_EXTERNAL_CODE)
            if (it.has(JSON_ENABLED)) enabled = it.getBoolean(JSON_ENABLED)
            if (it.has(JSON_PUSH_TOKEN)) pushToken = it.getString(JSON_PUSH_TOKEN)
            if (it.has(JSON_EXTERNAL_APPS)) {
                val apps = it.getJSONArray(JSON_EXTERNAL_APPS)
                if (apps.length() > 0 && apps.opt(0) is JSONObject) {
                    PushPreferenceUtils.setExternalApps(context, apps.toString())
                    externalApps = ExternalApp.createArray(context, apps)
                }
            }
        }
    }

    /** The device from the text of a device JSON (the cached one). */
    constructor(context: Context, deviceJson: String) : this(context, JSONObject(deviceJson))

    fun setExternalApps(apps: Array<ExternalApp>?) {
        externalApps = apps
    }

    /** The external code (user id) as the API takes it: HMAC-SHA256 with the app key; null clears it. */
    fun setExternalCode(appKey: String?, code: String?) {
        externalCode = code?.let { DeviceUtils.hMac(context, "HmacSHA256", appKey, it) }
    }

    @Throws(JSONException::class)
    fun toJson(): JSONObject {
        val json = JSONObject()
        json.put(JSON_DEVICE_ID, deviceId)
        json.put(JSON_VERSION, version)
        json.put(JSON_PLATFORM, platform)
        json.put(JSON_DEVICE_TYPE, deviceType)
        json.put(JSON_DEVICE_BRAND, deviceBrand)
        json.put(JSON_DEVICE_MODEL, deviceModel)
        json.put(JSON_OS_NAME, osName)
        json.put(JSON_OS_VERSION, osVersion)
        json.put(JSON_EXTERNAL_CODE, externalCode)
        json.put(JSON_TIME_OFFSET, timeOffset)
        json.put(JSON_TIME_ZONE, timeZone)
        json.put(JSON_APP_VERSION, appVersion)
        json.put(JSON_LOCALE, locale)
        json.put(JSON_OPERATOR, operator)
        json.put(JSON_PRODUCT_NAME, productName)
        json.put(JSON_PRODUCT_VERSION, productVersion)
        json.put(JSON_PUSH_TOKEN, pushToken)
        externalApps?.let { apps -> json.put(JSON_EXTERNAL_APPS, JSONArray(apps.map { it.id })) }
        return json
    }

    override fun toString(): String {
        return toJson().toString()
    }

    companion object {
        const val JSON_PUSH_TOKEN = "pushToken"
        const val JSON_EXTERNAL_APPS = "externalApps"

        /** The cached device JSON, which answers a PUT that has nothing new to send. */
        @JvmStatic
        @Throws(JSONException::class)
        fun deviceCallback(context: Context): JSONObject {
            return JSONObject(PushPreferenceUtils.getDeviceJson(context) ?: "{}")
        }

        @JvmStatic
        @Throws(JSONException::class)
        fun getDeviceIdFromJson(json: JSONObject): String? {
            return if (json.has(JSON_DEVICE_ID)) json.getString(JSON_DEVICE_ID) else null
        }

        /**
         * Before a PUT: the stored push token, and the enabled status when one is given (1
         * enabled, else disabled; -1 none), which is stored too.
         */
        @JvmStatic
        fun updatePreferencesDevice(context: Context, device: Device, status: Int) {
            PushPreferenceUtils.getPushToken(context)?.let { device.pushToken = it }
            if (status != -1) {
                device.enabled = status == 1
                PushPreferenceUtils.setDeviceEnabled(context, device.enabled)
            }
        }
    }
}
