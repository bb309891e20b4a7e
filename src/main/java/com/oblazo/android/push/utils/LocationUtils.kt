/*
 * Decides whether a new location fix has moved far enough from the last stored coordinates to be
 * posted as a location event, and can show an ongoing notification with a fix's coordinates.
 * actionLocationUpdate takes an Intent, either delegating to an HMS helper via reflection when
 * Harmony is enabled or extracting a fused LocationResult. actionWorkerLocationUpdate takes a
 * Location directly. Both share one rule: the threshold is the stored distance, with 0 meaning 100
 * m, and a fix at or beyond it is posted through Client.postEventLocation. The stored coordinates
 * are then overwritten whether or not anything was posted.
 */
package com.oblazo.android.push.utils

import android.annotation.TargetApi
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.location.Location
import android.os.Build

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import com.google.android.gms.location.LocationResult
import com.oblazo.android.R
import com.oblazo.android.commons.utils.CorePreferenceUtils
import com.oblazo.android.commons.utils.Log
import com.oblazo.android.commons.utils.Utils
import com.oblazo.android.push.api.Client
import com.oblazo.android.push.api.requests.EventRequest

import java.lang.reflect.InvocationTargetException
import java.util.Calendar

class LocationUtils {

    companion object {
        /**
         * Serves as the channel's id, name and description, and as the channel id of the
         * notification built in showNotification.
         */
        const val DEFAULT_CHANNEL_ID = "location"
        const val TAG: String = "[IND]" + "LocationUtils"

        @TargetApi(Build.VERSION_CODES.O)
        @JvmStatic
        fun createChannel(): NotificationChannel {
            val defaultChannel = NotificationChannel(
                    DEFAULT_CHANNEL_ID,
                    DEFAULT_CHANNEL_ID,
                    NotificationManager.IMPORTANCE_HIGH
            )
            defaultChannel.description = DEFAULT_CHANNEL_ID
            defaultChannel.enableLights(true)
            defaultChannel.lightColor = Color.WHITE
            defaultChannel.enableVibration(false)
            defaultChannel.setShowBadge(false)
            defaultChannel.vibrationPattern = longArrayOf()
            return defaultChannel
        }

        @JvmStatic
        fun actionLocationUpdate(context: Context, intent: Intent) {
            val logger = Log("$TAG.LocationUpdate", context)
            // When Harmony is enabled, the whole update is handed to the HMS helper and the
            // distance logic below is not run.
            if (CorePreferenceUtils.getHarmonyEnabled(context))
            {
                try {
                    val hmsServiceUtilsKlass = Utils.isImplementedClass("com.oblazo.android.hms.utils.HMSServiceUtils")
                    if (hmsServiceUtilsKlass != null)
                    {
                        // Boolean::class.java is the primitive boolean class, so the target must
                        // declare a primitive boolean third parameter.
                        val hmsServiceUtilsMethod = hmsServiceUtilsKlass.getDeclaredMethod(
                            "locationHarmony",
                            Context::class.java,
                            Intent::class.java,
                            Boolean::class.java
                        )
                        // Passes false as the third argument.
                        hmsServiceUtilsMethod.invoke(hmsServiceUtilsKlass, context, intent, false)
                    }
                    else
                    {
                        logger.e("HMS is not implemented correctly: hmsServiceUtils is not found").writeLog()
                        // Without the HMS class the update is dropped after logging.
                        return
                    }
                } catch (e: NoSuchMethodException) {
                    e.printStackTrace()
                } catch (e: IllegalAccessException) {
                    e.printStackTrace()
                } catch (e: InvocationTargetException) {
                    e.printStackTrace()
                }
            }
            else {
                // Returns null when the intent carries no location result, in which case nothing
                // is posted or stored.
                val locationResult = LocationResult.extractResult(intent)
                val distance =
                    when (CorePreferenceUtils.getLocationDistance(context)) {
                        0 -> 100
                        else -> CorePreferenceUtils.getLocationDistance(context)
                    }
                val oldLocation = Location("");
                // The stored coordinates are Floats and are widened to Double here, so comparisons
                // use float-precision positions.
                oldLocation.latitude = CorePreferenceUtils.getLocationLatitude(context).toDouble()
                oldLocation.longitude = CorePreferenceUtils.getLocationLongitude(context).toDouble()
                if (locationResult != null) {
                    locationResult.lastLocation?.let {
                        // With a 100 m threshold, a fix 150 m from the stored point is posted,
                        // while one 40 m away is only logged.
                        if (it.distanceTo(oldLocation) >= distance) {
                            logger.d("Latitude: " + it.latitude + " Longitude: " + it.longitude).writeLog()
                            val request = EventRequest(context)
                            request.setLocation(it.latitude, it.longitude)
                            Client.postEventLocation(request)
                        } else {
                            logger.d("Location change is not significant").writeLog()
                        }
                        // Because the stored point moves with every fix, the next check measures
                        // from this fix. Three 60 m steps under a 100 m threshold are therefore
                        // never posted.
                        CorePreferenceUtils.setLocationLatitude(context, it.latitude.toFloat())
                        CorePreferenceUtils.setLocationLongitude(context, it.longitude.toFloat())
                    }
                }
            }
        }

        @JvmStatic
        fun actionWorkerLocationUpdate(context: Context, location: Location?) {
            val logger = Log("$TAG.WorkerLocationUpdate", context)
            val distance =
                when (CorePreferenceUtils.getLocationDistance(context)) {
                    0 -> 100
                    else -> CorePreferenceUtils.getLocationDistance(context)
                }
            val oldLocation = Location("");
            oldLocation.latitude = CorePreferenceUtils.getLocationLatitude(context).toDouble()
            oldLocation.longitude = CorePreferenceUtils.getLocationLongitude(context).toDouble()
            if (location!= null) {
                // A move equal to the threshold counts as significant, because the test is greater
                // than or equal.
                if (location.distanceTo(oldLocation) >= distance) {
                    logger.d("Latitude: " + location.latitude + " Longitude: " + location.longitude).writeLog()
                    val request = EventRequest(context)
                    request.setLocation(location.latitude, location.longitude)
                    Client.postEventLocation(request)
                } else {
                    logger.d("Location change is not significant").writeLog()
                }
                // Overwritten even when no event was posted.
                CorePreferenceUtils.setLocationLatitude(context, location.latitude.toFloat())
                CorePreferenceUtils.setLocationLongitude(context, location.longitude.toFloat())
            }
        }

        /**
         * Does nothing for a null location.
         */
        fun showNotification(context: Context, location: Location?) {
            if (location != null) {
                val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // The channel is registered on every call. Creating a channel whose id already
                    // exists does not add a second channel.
                    val channel = createChannel()
                    // Register channel with system...
                    notificationManager.createNotificationChannel(channel)
                }
                val b = NotificationCompat.Builder(context, DEFAULT_CHANNEL_ID)
                b.setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
                b.setColor(
                    ContextCompat.getColor(
                        context,
                        R.color.colorPrimary
                    )
                )
                b.setSmallIcon(R.mipmap.ic_launcher_foreground)
                // The title shows the time the notification is built, not the time of the fix.
                b.setContentTitle("Date: " + Calendar.getInstance().time)
                b.setContentText("Latitude: " + location.latitude + " Longitude: " + location.longitude)
                b.setAutoCancel(false)
                b.setOngoing(true)
                // A fixed id of 0 makes each call replace the previous notification. Being ongoing
                // and not auto-cancelled, it stays until it is cancelled in code.
                notificationManager.notify(0, b.build())
            }
        }
    }
}
