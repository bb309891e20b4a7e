/*
 * Holds SDK settings that are filled by Builder and written to preference storage by
 * updateConfiguration. Some values, such as product name and version, are written only when
 * nothing is stored yet. Most others overwrite the stored value on every call. Product name can
 * switch to "harmony" through a reflective call into an HMS helper, but only when Google services
 * are unavailable.
 */
package com.oblazo.android.inapp

import android.content.Context

import com.oblazo.android.commons.CoreConfiguration
import com.oblazo.android.commons.models.LogLevel
import com.oblazo.android.commons.utils.CorePreferenceUtils
import com.oblazo.android.commons.utils.Utils
import com.oblazo.android.inapp.Utils.InAppPreferenceUtils
import com.oblazo.android.inapp.Utils.ServiceUtils

import java.lang.reflect.InvocationTargetException

class InAppConfiguration : CoreConfiguration() {
    var closePopupWhenClicked: Boolean = false
    var intentActionDisabled: Boolean = false
    var timeSlideForCarousel: Int = 0
    var profile: String? = null
    /**
     * Private, so it can be changed only through Builder.setUrlInAppApi. It is written to
     * preferences on every updateConfiguration call.
     */
    private var urlInAppApi = "https://localhost:8443/v2"

    init {
        productName = "android"
        // An empty string rather than null, so the stored-version check in updateConfiguration
        // still writes a value on first run.
        productVersion = ""
    }

    /**
     * Copies this configuration into CorePreferenceUtils and InAppPreferenceUtils. Each call
     * rewrites the unconditional settings, so calling it again after changing fields updates them.
     */
    override fun updateConfiguration(context: Context) {
        //Default Activity
        defaultActivity?.let {
            // Writes the default activity only when the stored value is missing or different.
            if (CorePreferenceUtils.getDefaultActivity(context) == null || CorePreferenceUtils.getDefaultActivity(
                    context
                ) != defaultActivity
            ) {
                CorePreferenceUtils.setDefaultActivity(context, defaultActivity)
            }
        }
        //AppKey
        appKey?.let { CorePreferenceUtils.setAppKey(context, appKey) }
        //Product
        if (CorePreferenceUtils.getProductName(context) == null && productName != null) {
            // Product resolution runs only while no product name is stored. The Harmony flag is
            // set to false when Google services are present. Otherwise the HMSUtils class is
            // looked up by name.
            if (!ServiceUtils.isGoogleServicesEnabled(context)) {
                // A null result means the HMS class is not available. In that case the Harmony
                // flag is left unwritten and productName keeps its configured value.
                val clazz = Utils.isImplementedClass("com.oblazo.android.hms.utils.HMSUtils")
                clazz?.let {
                    try {
                        val isEnabled = it.getDeclaredMethod(
                            "isHarmonyEnabled",
                            Context::class.java
                        ).invoke(clazz, context) as Boolean
                        // Only a true result from isHarmonyEnabled changes productName, so
                        // "harmony" is what gets stored below.
                        if (isEnabled) {
                            CorePreferenceUtils.setHarmonyEnabled(context, true)
                            productName = "harmony"
                        } else {
                            CorePreferenceUtils.setHarmonyEnabled(context, false)
                        }
                    } catch (e: NoSuchMethodException) {
                        // Each of the three reflection failures is handled the same way: Harmony
                        // stays disabled and productName is left unchanged.
                        e.printStackTrace()
                        CorePreferenceUtils.setHarmonyEnabled(context, false)

                    } catch (e: InvocationTargetException) {
                        e.printStackTrace()
                        CorePreferenceUtils.setHarmonyEnabled(context, false)

                    } catch (e: IllegalAccessException) {
                        e.printStackTrace()
                        CorePreferenceUtils.setHarmonyEnabled(context, false)

                    }
                }

            } else {
                CorePreferenceUtils.setHarmonyEnabled(context, false)
            }
            CorePreferenceUtils.setProductName(context, productName)
        }
        if (CorePreferenceUtils.getProductVersion(context) == null && productVersion != null) {
            CorePreferenceUtils.setProductVersion(context, productVersion)
        }
        //ServiceSyncTime - New Time to 6 hours
        if (InAppPreferenceUtils.getConfigInAppV2ServiceSyncTime(context) == 0) {
            InAppPreferenceUtils.setConfigInAppV2ServiceSyncTime(context, serviceSyncTime)
        } else {
            InAppPreferenceUtils.setConfigInAppV2ServiceSyncTime(context, 21600000)
        }
        //Maintenance
        if (CorePreferenceUtils.getMaintenanceStart(context) != null) {
            CorePreferenceUtils.setMaintenanceStart(context, maintenanceStart)
        }
        if (CorePreferenceUtils.getMaintenanceEnd(context) != null) {
            CorePreferenceUtils.setMaintenanceEnd(context, maintenanceEnd)
        }
        //LogLevel
        CorePreferenceUtils.setLogLevel(context, logLevel)
        //InApp
        InAppPreferenceUtils.setInAppApiURL(context, urlInAppApi)
        //Location
        CorePreferenceUtils.setLocationEnabled(context, locationEnabled)
        // Accuracy, distance and minutes are written even when location is disabled.
        // Builder.setLocationEnabled(true) is what fills them with 50, 100 and 10.
        CorePreferenceUtils.setLocationAccuracy(context, locationAccuracy)
        CorePreferenceUtils.setLocationDistance(context, locationDistance)
        CorePreferenceUtils.setLocationUpdateMinutes(context, locationUpdateMinutes)
        //Cypher
        CorePreferenceUtils.setAvoidCypher(context, avoidCypher)
        //InApp
        InAppPreferenceUtils.setClosePopupWhenClicked(context, closePopupWhenClicked)
        InAppPreferenceUtils.setIntentActionDisabled(context, intentActionDisabled)
        // A null profile is passed through as is.
        InAppPreferenceUtils.setInAppProfile(context, profile)
        //Carousel
        InAppPreferenceUtils.setInAppCarouselTimeSlide(context, timeSlideForCarousel)
        //Network
        if (timeoutRequestsInMilliseconds == null || timeoutRequestsInMilliseconds == 0){
            // Null and 0 both store 0. The else branch is reached only with a non-null, non-zero
            // value, which is what the !! relies on.
            CorePreferenceUtils.setTimeoutRequests(context, 0);
        }else{
            CorePreferenceUtils.setTimeoutRequests(context, timeoutRequestsInMilliseconds!!);
        }

    }

    /**
     * Requires an app key and starts every configuration at LogLevel.DEBUG. Each setter mutates
     * the same instance and returns this for chaining.
     */
    class Builder constructor(
        appKey: String
    ) {
        var configuration = InAppConfiguration()

        init {
            configuration.appKey = appKey
            configuration.logLevel = LogLevel.DEBUG
        }

        /**
         * Returns the builder's own instance rather than a copy, so setter calls made after build
         * still change the returned configuration.
         */
        fun build(): InAppConfiguration {
            return configuration
        }

        /**
         * Replaces the DEBUG default with the given level, which can be any LogLevel.
         */
        fun setLogDebug(logLevel: LogLevel): Builder {
            configuration.logLevel = logLevel
            return this
        }

        fun setDefaultActivity(defaultActivity: String): Builder {
            configuration.defaultActivity = defaultActivity
            return this
        }

        fun setUrlDeviceApi(urlDeviceApi: String): Builder {
            configuration.urlDeviceApi = urlDeviceApi
            return this
        }

        fun setUrlInAppApi(urlInAppApi: String): Builder {
            configuration.urlInAppApi = urlInAppApi
            return this
        }

        fun setIntentActionDisabled(intentActionDisabled: Boolean): Builder {
            configuration.intentActionDisabled =intentActionDisabled
            return this
        }

        fun setClosePopupWhenClicked(closePopupWhenClicked:Boolean): Builder {
            configuration.closePopupWhenClicked = closePopupWhenClicked
            return this
        }

        fun setAutoRequestPermissionTelephony(autoRequestPermissionTelephony: Boolean): Builder {
            configuration.autoRequestPermissionTelephony = autoRequestPermissionTelephony
            return this
        }

        fun setAutoRequestPermissionLocation(autoRequestPermissionLocation: Boolean): Builder {
            configuration.autoRequestPermissionLocation = autoRequestPermissionLocation
            return this
        }

        fun setProductName(productName: String): Builder {
            configuration.productName = productName
            return this
        }

        fun setProductVersion(productVersion: String): Builder {
            configuration.productVersion = productVersion
            return this
        }

        /**
         * Enabling sets accuracy 50, distance 100 and 10 update minutes. Disabling leaves any
         * earlier values, which updateConfiguration still writes.
         */
        fun setLocationEnabled(enableLocation: Boolean): Builder {
            configuration.locationEnabled = enableLocation
            if (enableLocation) {
                configuration.locationAccuracy = 50
                configuration.locationDistance = 100
                configuration.locationUpdateMinutes = 10
            }
            return this
        }

        fun setAvoidCypher(avoidCypher: Boolean): Builder {
            configuration.avoidCypher = avoidCypher
            return this
        }

        /**
         * The value is stored unchanged on updateConfiguration, and 0 remains the default when
         * this is never called.
         */
        fun setCustomTimeSlideForCarousel(customTime: Int): Builder {
            configuration.timeSlideForCarousel = customTime
            return this
        }

        /**
         * The value is taken as milliseconds, and passing 0 stores 0, the same as never calling
         * this.
         */
        fun setTimeoutRequestsInMilliseconds(timeoutRequestsInMilliseconds: Int): Builder {
            configuration.timeoutRequestsInMilliseconds = timeoutRequestsInMilliseconds
            return this
        }

        /**
         * Passing null clears any profile set earlier on this builder.
         */
        fun setProfile(profile: String?): Builder {
            configuration.profile = profile
            return this
        }
    }
}
