/*
 * Handles location-update broadcasts for in-app messaging once an app key and a device id are
 * configured. With Harmony enabled, it hands the intent to HMSServiceUtils.locationHarmony through
 * reflection, so that module is needed only at run time. Otherwise it reads the fused
 * LocationResult, compares the last fix with the coordinates kept in CorePreferenceUtils, and logs
 * whether the move passes the distance threshold. Stored coordinates are read first and written
 * back at the end, so each broadcast is compared against the previous broadcast's fix.
 */
package com.oblazo.android.inapp.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.location.Location
import com.google.android.gms.location.LocationResult
import com.oblazo.android.commons.utils.CorePreferenceUtils
import com.oblazo.android.commons.utils.CoreValidations
import com.oblazo.android.commons.utils.Log
import com.oblazo.android.commons.utils.Utils
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method

class InAppLocationReceiver : BroadcastReceiver() {

    companion object {
        const val ACTION_LOCATION_UPDATE = "InAppLocationReceiver.Action.LOCATION_UPDATE"
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        val log = Log("InAppLocationReceiver", context)
        if (intent != null &&
            CoreValidations.isValidated(CorePreferenceUtils.getAppKey(context)) && CorePreferenceUtils.getDeviceId(
                context
            ) != null
        ) {
            if (ACTION_LOCATION_UPDATE == intent.action) {
                if (CorePreferenceUtils.getHarmonyEnabled(context)) {
                    try {
                        val hmsServiceUtilClass =
                            Utils.isImplementedClass("com.oblazo.android.hms.utils.HMSServiceUtils")
                        if (hmsServiceUtilClass != null) {
                            // The lookup needs a declared method locationHarmony(Context, Intent,
                            // Boolean); if it is renamed or its parameters change, the
                            // NoSuchMethodException is caught and only printed.
                            val method: Method = hmsServiceUtilClass.getDeclaredMethod(
                                "locationHarmony",
                                Context::class.java,
                                Intent::class.java,
                                Boolean::class.java
                            )
                            method.invoke(hmsServiceUtilClass, context, intent, true)
                        } else {
                            log.e("HMS is not implemented correctly: hmsServiceUtils is not found")
                                .writeLog()
                        }
                    } catch (e: NoSuchMethodException) {
                        e.printStackTrace()
                    } catch (e: InvocationTargetException) {
                        e.printStackTrace()
                    } catch (e: IllegalAccessException) {
                        e.printStackTrace()
                    }
                } else {
                    val result = LocationResult.extractResult(intent)
                    if (result != null) {
                        // A stored distance of 0 falls back to 100 metres. For example, a stored
                        // 250 gives a 250 m threshold, so a 180 m move is logged as not
                        // significant.
                        val minDistance: Int = if (CorePreferenceUtils.getLocationDistance(context)
                                .takeIf { it != 0 } != null
                        ) {
                            CorePreferenceUtils.getLocationDistance(context)
                        } else {
                            100
                        }
                        val prevLocation = Location("")
                        prevLocation.latitude = CorePreferenceUtils.getLocationLatitude(context).toDouble()
                        prevLocation.longitude = CorePreferenceUtils.getLocationLongitude(context).toDouble()
                        val location: Location? = result.lastLocation
                        if (location != null) {
                            val distance: Float = location.distanceTo(prevLocation)
                            if (distance >= minDistance) {
                                log.d(
                                    "Latitude: " + location.latitude + " Longitude: " + location.longitude
                                )
                                    .writeLog()
                            } else {
                                log.d("Location change is not significant").writeLog()
                            }
                            // Coordinates are saved whether or not the move was significant, so
                            // several small moves never add up to the threshold. They are stored
                            // as Float, which drops some of the Double precision.
                            CorePreferenceUtils.setLocationLatitude(
                                context,
                                location.latitude.toFloat()
                            )
                            CorePreferenceUtils.setLocationLongitude(
                                context,
                                location.longitude.toFloat()
                            )
                        }
                    }
                }
            }
        }
    }
}
