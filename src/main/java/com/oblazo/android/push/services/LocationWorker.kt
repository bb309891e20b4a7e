/*
 * Fetches one device location in the background and hands it to
 * LocationUtils.actionWorkerLocationUpdate. doWork first checks that fine or coarse location
 * permission is granted and fails the work otherwise, then asks the fused provider for a current
 * high-accuracy fix. When that yields null it falls back to getLocationWithUpdates, which suspends
 * until a single update arrives. A found location reports success, while no location asks
 * WorkManager to retry.
 */
package com.oblazo.android.push.services

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.os.Looper
import androidx.core.content.ContextCompat
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.oblazo.android.commons.utils.Log
import com.oblazo.android.push.utils.LocationUtils
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.tasks.await

class LocationWorker(
    private val context: Context,
    params: WorkerParameters,
) : CoroutineWorker(context, params) {
    private val log: Log = Log("[IND]LocationWorker")

    /**
     * Suspends until the first location update arrives and returns that result's last location,
     * which may be null; if no update ever arrives it waits until the worker's coroutine is
     * cancelled.
     */
    @SuppressLint("MissingPermission")
    private suspend fun getLocationWithUpdates(client: FusedLocationProviderClient): Location? {
        return suspendCancellableCoroutine { cont ->
            log.e("getCurrentLocation failed, using requestLocationUpdates").writeLog()
            val locationCallback = object : LocationCallback() {
                override fun onLocationResult(locationResult: LocationResult) {
                    // The check keeps a later callback from resuming the continuation a second
                    // time, which would throw; the callback then unregisters itself.
                    if (!cont.isCompleted) {
                        cont.resume(locationResult.lastLocation, null)
                        client.removeLocationUpdates(this)
                    }
                }
            }

            // High accuracy with a 5000 ms interval, capped at one update.
            val locationRequest = LocationRequest.Builder(
                LocationRequest.PRIORITY_HIGH_ACCURACY,
                5000L
            )
                .setMaxUpdates(1)
                .build()

            client.requestLocationUpdates(
                locationRequest,
                locationCallback,
                Looper.getMainLooper()
            )

            // Unregisters the callback if the work is cancelled before any update, so the provider
            // stops delivering to it.
            cont.invokeOnCancellation {
                client.removeLocationUpdates(locationCallback)
            }
        }
    }

    private fun hasLocationPermission(): Boolean {
        val hasFine = ContextCompat.checkSelfPermission(
            applicationContext,
            Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED

        val hasCoarse = ContextCompat.checkSelfPermission(
            applicationContext,
            Manifest.permission.ACCESS_COARSE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED

        return hasFine || hasCoarse
    }

    @SuppressLint("MissingPermission")
    override suspend fun doWork(): Result {
        val client = LocationServices.getFusedLocationProviderClient(context)
        if (!hasLocationPermission()) {
            log.e("No location permissions granted").writeLog()
            return Result.failure()
        }

        // A null cancellation token means this request cannot be cancelled on its own; the task
        // can complete with null when no fix is available.
        var location: Location? = client
            .getCurrentLocation(LocationRequest.PRIORITY_HIGH_ACCURACY, null)
            .await()

        if (location == null) {
            location = getLocationWithUpdates(client)
        }

        return if (location != null) {
            log.d("Location: ${location.latitude}, ${location.longitude}").writeLog()
            LocationUtils.actionWorkerLocationUpdate(context, location)
            Result.success()
        } else {
            log.w("Can not get any location").writeLog()
            Result.retry()
        }
    }
}
