/*
 * Holds static helpers that start the in-app module's background work. One helper copies statistic
 * extras into an intent for StatisticInAppService. Location registration picks one of two paths.
 * When Google Play services are unavailable and Harmony is enabled, it calls an HMS helper class
 * found by reflection. Otherwise it asks the fused location provider to deliver updates through a
 * broadcast PendingIntent to InAppLocationReceiver. registerServices is the entry point: it
 * registers location only when fine location is already granted, and otherwise asks an Activity
 * for the configured permissions.
 */
package com.oblazo.android.inapp.Utils

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.oblazo.android.commons.Constants
import com.oblazo.android.commons.utils.CorePreferenceUtils
import com.oblazo.android.commons.utils.Log
import com.oblazo.android.commons.utils.Utils
import com.oblazo.android.inapp.InAppConfiguration
import com.oblazo.android.inapp.receivers.InAppLocationReceiver
import com.oblazo.android.inapp.services.StatisticInAppService

import java.lang.reflect.InvocationTargetException

public class ServiceUtils {

    companion object {
        /**
         * Method to check if google services are enables in the device
         * @param context Application context
         * @return if the google services are enables (true) or not (false)
         */
        @JvmStatic
        fun isGoogleServicesEnabled(context: Context?): Boolean {
            // A null context, any thrown exception or any status other than SUCCESS all give
            // false.
            context?.let {context->
                try {
                    val status: Int =
                        GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context)
                    if (status == ConnectionResult.SUCCESS)
                        return true
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            return false
        }

        /**
         * Method to send statistics to the API
         * @param context Application context
         * @param intent Intent with all data
         */
        @JvmStatic
        fun registerInAppStatistics(context:Context, intent:Intent) {
            // Only these four extras are forwarded. Missing int extras become 0, and the action is
            // copied only when present, so the service can tell an absent action from a given one.
            val serviceIntent = Intent(context, StatisticInAppService::class.java)
            serviceIntent.putExtra(
                "StatisticInAppService.EXTRA_INAPP_ID",
                intent.getIntExtra(
                    "StatisticInAppService.EXTRA_INAPP_ID",
                    0
                )
            )
            if (intent.hasExtra("StatisticInAppService.EXTRA_ACTION"))
                serviceIntent.putExtra(
                    "StatisticInAppService.EXTRA_ACTION",
                    intent.getStringExtra("StatisticInAppService.EXTRA_ACTION")
                )
            serviceIntent.putExtra(
                "StatisticInAppService.EXTRA_INTENT_VERSION",
                intent.getIntExtra("StatisticInAppService.EXTRA_INTENT_VERSION", 0)
            )
            serviceIntent.putExtra(
                "com.oblazo.android.EXTRA_INAPP",
                intent.getStringExtra("com.oblazo.android.EXTRA_INAPP")
            )
            context.startService(serviceIntent)
        }

        /**
         * Method to register the location services to send this location to the API
         * @param context Application context
         */
        @JvmStatic
        @SuppressLint("MissingPermission")
        fun registerLocationService(context: Context?) {
            //Intent to location receiver (InAppLocationReceiver)
            // -> Creates a PendingIntent to allow send the intent to the InAppLocationReceiver
            val log = Log("[IND]InAppServiceUtils", context)
            // The stored minutes become milliseconds, and the L suffix makes the product a Long;
            // for example, 15 minutes gives 15 * 60000 = 900000 ms.
            var updateTime =
                CorePreferenceUtils.getLocationUpdateMinutes(
                    context
                ) * 60000L //in milliseconds
            // If Play services are missing but Harmony is disabled, the fused provider branch is
            // still taken.
            if (!isGoogleServicesEnabled(
                    context
                ) && CorePreferenceUtils.getHarmonyEnabled(context)
            ) {
                try {
                    // Loading the HMS helper by name means this module needs no compile-time link
                    // to it; a null result is logged, not thrown.
                    val hmsServiceUtils = Utils.isImplementedClass("com.oblazo.android.hms.utils.HMSServiceUtils")
                    if(hmsServiceUtils!=null){
                        val registerLocationHarmonyServiceMethod = hmsServiceUtils.getDeclaredMethod("registerLocationHarmonyService", Context::class.java)
                        registerLocationHarmonyServiceMethod.invoke(hmsServiceUtils, context)
                    }else{
                        log.e(
                            "HMS is not implemented correctly: hmsServiceUtils is not found"
                        ).writeLog()
                    }
                } catch (e: NoSuchMethodException) {
                    e.printStackTrace()
                } catch (e: InvocationTargetException) {
                    e.printStackTrace()
                } catch (e: IllegalAccessException) {
                    // These reflection failures are only printed, so no location service is
                    // registered and the success log below is still written.
                    e.printStackTrace()
                }
            } else {
                // Register the location service
                val mFusedLocationClient = context?.let { LocationServices.getFusedLocationProviderClient(it) } //LocationServices mandatory
                // Interval, fastest interval and max wait all share one value, so updates are
                // neither batched nor throttled below the configured period.
                val locationRequest = LocationRequest()
                locationRequest.interval = updateTime //interval time between updates
                locationRequest.fastestInterval = updateTime //fastest interval time between updates
                locationRequest.maxWaitTime = updateTime //wait time to get an update
                locationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY //maximum precision refresh

                val locationIntent = Intent(context, InAppLocationReceiver::class.java)
                locationIntent.action = "InAppLocationReceiver.Action.LOCATION_UPDATE"
                // A fixed request code with FLAG_UPDATE_CURRENT reuses one PendingIntent across
                // calls, and the fused client replaces earlier requests made on it rather than
                // adding more. From Android S a mutability flag is required, and FLAG_MUTABLE lets
                // the system add location data to the intent.
                val locationPendingIntent = PendingIntent.getBroadcast(
                    context, Constants.SERVICE_LOCATION_CODE, locationIntent,
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE else PendingIntent.FLAG_UPDATE_CURRENT)
                // With a null context the client is null and no request is made.
                mFusedLocationClient?.requestLocationUpdates(locationRequest, locationPendingIntent)
            }
            // LOG -> Location service registered
            log.d(
                "LocationService registered to " + updateTime / 60000 + " minutes"
            ).writeLog()
        }

        @JvmStatic
        fun registerServices(context: Context, configuration: InAppConfiguration) {
            // When location is disabled in the configuration, nothing is registered or requested.
            if (configuration.locationEnabled){
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                ) {
                    registerLocationService(context)
                    // Once registration has run, the early return skips the permission request.
                    return
                }
                // Permissions can only be requested from an Activity; for other contexts the call
                // ends here with nothing registered. This call does not itself register location
                // updates after the user answers.
                if (context is Activity){
                    val permissionToRequest = ArrayList<String>()
                    if (configuration.autoRequestPermissionLocation)
                        permissionToRequest.add(Manifest.permission.ACCESS_FINE_LOCATION)
                    if (configuration.autoRequestPermissionTelephony)
                        // CALL_PHONE is requested only on this path, that is, when location is
                        // enabled and fine location is not yet granted.
                        permissionToRequest.add(Manifest.permission.CALL_PHONE)
                    if (permissionToRequest.size>0){
                        ActivityCompat.requestPermissions(
                            context,
                            permissionToRequest.toTypedArray(),
                            Constants.REQUEST_PERMISSION_CODE)
                    }
                }
            }
        }
    }
}
