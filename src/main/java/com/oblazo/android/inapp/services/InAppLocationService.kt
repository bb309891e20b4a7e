/*
 * Processes fused location results as queued background work, checking whether the latest fix
 * moved at least the configured distance from the coordinates stored in CorePreferenceUtils. The
 * new fix is stored only when the move is significant, so the reference point stays where it is
 * until the device has moved far enough from it.
 */
package com.oblazo.android.inapp.services

import android.content.Context
import android.content.Intent
import android.location.Location
import androidx.core.app.JobIntentService
import com.google.android.gms.location.LocationResult
import com.oblazo.android.commons.utils.CorePreferenceUtils
import com.oblazo.android.commons.utils.Log

class InAppLocationService : JobIntentService() {
    companion object {
        const val ACTION_LOCATION_UPDATE = "LocationService.Action.LOCATION_UPDATE"
    }

    override fun onHandleWork(intent: Intent) {
        try {
            val context: Context = applicationContext
            val log = Log("LocationService", context)
            if (ACTION_LOCATION_UPDATE == intent.action) {
                val result = LocationResult.extractResult(intent)
                if (result != null) {
                    // A stored value of 0 falls back to 100 metres. With that default, a fix 60 m
                    // from the stored point is not saved, and one 120 m away becomes the new
                    // reference.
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
                            log.d("Latitude: " + location.latitude + " Longitude: " + location.longitude)
                                .writeLog()
                            CorePreferenceUtils.setLocationLatitude(
                                context,
                                location.latitude.toFloat()
                            )
                            CorePreferenceUtils.setLocationLongitude(
                                context,
                                location.longitude.toFloat()
                            )
                        } else {
                            log.d("Location change is not significant").writeLog()
                        }
                    }
                }
            }
            CorePreferenceUtils.getLocationEnabled(context)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
