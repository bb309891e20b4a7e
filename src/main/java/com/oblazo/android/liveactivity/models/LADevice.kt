/*
 * Fills the inherited device fields once, at construction, from stored preferences, build
 * constants, the telephony and package managers, and the default locale and time zone. Lookups
 * that can throw are caught and logged, which leaves that field at its earlier value.
 */
package com.oblazo.android.liveactivity.models

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.telephony.TelephonyManager
import com.oblazo.android.commons.models.CoreDevice
import com.oblazo.android.commons.utils.CorePreferenceUtils
import com.oblazo.android.commons.utils.Log
import com.oblazo.android.commons.utils.Utils
import java.util.Locale
import java.util.TimeZone

/**
 * Class LADevice: Model that wraps the data about the device.
 */
class LADevice(context: Context): CoreDevice() {
    private val TAG = "[IND]LADevice"
    private val JSON_DEVICE_ID = "deviceId"

    /**
     * Created first in init so the catch blocks below can log through it.
     */
    private var log: Log? = null

    init {
        log = Log(TAG, context)
        this.platform = if (CorePreferenceUtils.getHarmonyEnabled(context)) "harmony" else "android"
        this.productName = CorePreferenceUtils.getProductName(context)
        this.productVersion = CorePreferenceUtils.getProductVersion(context)
        this.osName = "Android"
        this.osVersion = Build.VERSION.RELEASE
        // Appends the API level, e.g. release 12 with SDK 31 gives "12 (SDK:31)".
        this.osVersion += " (SDK:" + Build.VERSION.SDK_INT + ")"
        // Brand and model are upper-cased with Locale.ROOT so the result does not vary with device
        // language.
        this.deviceBrand = Build.BRAND.uppercase(Locale.ROOT)
        this.deviceModel = Build.MODEL.uppercase(Locale.ROOT)
        // Default kept when the operator name is null, empty or the lookup throws.
        this.operator = "unknown"
        try {
            val manager: TelephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            if (manager.networkOperatorName != null && manager.networkOperatorName != "") {
                this.operator = manager.networkOperatorName
            }
        } catch (e: Exception) {
            log?.w(e.localizedMessage)?.writeLog()
            e.printStackTrace()
        }
        this.deviceType = if (Utils.isTablet(context)) "tablet" else "mobile"
        try {
            // A failure here leaves appVersion unset; both catches only log.
            appVersion = context.packageManager.getPackageInfo(context.packageName, 0).versionName
        } catch (e: PackageManager.NameNotFoundException) {
            log?.w(e.localizedMessage)?.writeLog()
            e.printStackTrace()
        } catch (e: Exception) {
            log?.w(e.localizedMessage)?.writeLog()
            e.printStackTrace()
        }
        externalCode = CorePreferenceUtils.getExternalId(context)
        if (Locale.getDefault() != null)
            locale = Locale.getDefault().toString()
        val zone: TimeZone? = TimeZone.getDefault()
        if (zone != null) {
            this.timeZone = zone.id
            // getOffset gives milliseconds, including any daylight shift at this moment; dividing
            // by 60000 gives minutes, e.g. 3600000 becomes 60.
            this.timeOffset = zone.getOffset(System.currentTimeMillis()) / 60000 //To minutes
        }
    }

}
