package com.oblazo.android.inapp.models

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.telephony.TelephonyManager
import com.oblazo.android.commons.models.CoreDevice
import com.oblazo.android.commons.utils.CorePreferenceUtils
import com.oblazo.android.commons.utils.Log
import com.oblazo.android.commons.utils.Utils
import org.json.JSONException
import org.json.JSONObject
import java.util.Locale
import java.util.TimeZone

/**
 * Class that manages device information
 * @constructor
 *
 * @param context Android context
 *
 * @property deviceId Own device identifier
 * @property platform Platform to which the device belongs
 * @property appVersion App Version
 * @property version Version of the platform to which the device belongs
 * @property productName Application name
 * @property productVersion Application version
 * @property osName Operating system name of the device
 * @property osVersion Operating system version of the device
 * @property deviceBrand Device brand
 * @property deviceModel Device model
 * @property operator Network operator
 * @property deviceType Device type
 * @property locale User language
 * @property timeZone User timeZone
 * @property timeOffset User timeOffset
 * @property externalCode External user identifier
 */
class InAppDevice

/**
 * Constructor
 */(context: Context) : CoreDevice() {
    private val TAG = "[IND]InAppDevice"
    private val log: Log
    private val JSON_DEVICE_ID = "deviceId"

    init {
        log = Log(TAG, context)
        // The platform is "harmony" only when the Harmony flag is set in preferences.
        platform = if (CorePreferenceUtils.getHarmonyEnabled(context)) "harmony" else "android"
        productName = CorePreferenceUtils.getProductName(context)
        productVersion = CorePreferenceUtils.getProductVersion(context)
        osName = "Android"
        osVersion = Build.VERSION.RELEASE
        // For example "13 (SDK:33)".
        osVersion += " (SDK:" + Build.VERSION.SDK_INT + ")"
        // Locale.ROOT keeps the uppercasing independent of the device language. For example, the
        // Turkish dotless i rule does not apply.
        deviceBrand = Build.BRAND.uppercase(Locale.ROOT)
        deviceModel = Build.MODEL.uppercase(Locale.ROOT)
        operator = "unknown"
        try {
            val manager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            // The operator stays "unknown" when the service lookup throws or the name is empty.
            if (null != manager.networkOperatorName && "" != manager.networkOperatorName) {
                operator = manager.networkOperatorName
            }
        } catch (e: Exception) {
            log.w(e.localizedMessage).writeLog()
            e.printStackTrace()
        }
        deviceType = if (Utils.isTablet(context)) "tablet" else "mobile"
        try {
            val pInfo =
                context.packageManager.getPackageInfo(context.packageName, 0)
            // If the lookup fails, appVersion keeps its previous value and toJson omits it when
            // null.
            appVersion = pInfo.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            log.w(e.localizedMessage).writeLog()
            e.printStackTrace()
        } catch (e: Exception) {
            log.w(e.localizedMessage).writeLog()
            e.printStackTrace()
        }
        deviceId = CorePreferenceUtils.getInAppDeviceId(context)
        externalCode = CorePreferenceUtils.getExternalId(context)
        if (Locale.getDefault() != null) {
            locale = Locale.getDefault().toString()
        }
        val tz = TimeZone.getDefault()
        if (null != tz) {
            timeZone = tz.id
            // getOffset gives milliseconds including daylight saving at the current instant. For
            // example, UTC+2 gives 7200000 / 60000 = 120 minutes. Integer division drops any
            // remainder.
            timeOffset = tz.getOffset(System.currentTimeMillis()) / 60000
        }
    }

    /**
     * Get the device id from a json
     * @param json JsonModel
     * @return String
     */
    @Throws(JSONException::class)
    fun getDeviceIdFromJson(json: JSONObject): String? {
        // Returns null when the key is absent. A non-string value is returned as its text form.
        return if (json.has(JSON_DEVICE_ID)) {
            json.getString(JSON_DEVICE_ID)
        } else null
    }

    /**
     * Converts to JSONObject
     * @return JSONObject
     */
    @Throws(JSONException::class)
    fun toJson(): JSONObject {
        val json = JSONObject()
        json.put("platform", platform)
        json.put("version", version)
        json.put("productName", productName)
        json.put("productVersion", productVersion)
        json.put("osName", osName)
        json.put("osVersion", osVersion)
        json.put("deviceBrand", deviceBrand)
        json.put("deviceModel", deviceModel)
        // operator, appVersion and externalCode are written only when non-null.
        operator?.also { json.put("operator", operator) }
        json.put("deviceType", deviceType)
        appVersion?.also { json.put("appVersion", appVersion) }
        json.put("locale", locale)
        json.put("timeZone", timeZone)
        json.put("timeOffset", timeOffset)
        externalCode?.also { json.put("externalCode", externalCode) }
        return json
    }
}
