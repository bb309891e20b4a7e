/*
 * Runs as a scheduled job that reports the current Wi-Fi SSID and supplicant state to
 * WifiUtils.setWifiRequest and then arms a one-shot wake-up alarm aimed at WifiWakeLockReceiver.
 * On Android S and later it registers a ConnectivityManager callback for Wi-Fi transport, held in
 * a companion field so that each run unregisters the previous callback before adding a new one. On
 * earlier versions it reads WifiManager.connectionInfo once per run. Nothing happens unless
 * network events, the Wi-Fi filter and a positive update interval are all enabled in
 * PushPreferenceUtils.
 */
package com.oblazo.android.push.services

import android.app.AlarmManager
import android.app.PendingIntent
import android.app.job.JobParameters
import android.app.job.JobService
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.wifi.SupplicantState
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.os.Build

import androidx.annotation.RequiresApi

import com.oblazo.android.commons.utils.IntentUtils
import com.oblazo.android.commons.utils.Log
import com.oblazo.android.push.receivers.WifiWakeLockReceiver
import com.oblazo.android.push.utils.PushPreferenceUtils
import com.oblazo.android.push.utils.WifiUtils

@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
class WifiStatusService : JobService() {

    /**
     * Being in the companion object, this field is shared by every instance of the service, so a
     * callback registered by one job run is still reachable by the next one.
     */
    private companion object {
        var networkCallback: ConnectivityManager.NetworkCallback? = null
    }

    /**
     * Only assigned on the pre-S path; the S path never touches it.
     */
    private var wifiManager: WifiManager? = null

    /**
     * Uses request code 0 and FLAG_UPDATE_CURRENT, so every call yields the same PendingIntent.
     * Setting an alarm with it replaces any earlier pending alarm instead of stacking a second
     * one. Only a NullPointerException is caught here; it is logged.
     */
    private fun registerWifiAlarmService(context: Context) {
        val logger = Log("WifiStatusService", context)
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val intent = Intent(context, WifiWakeLockReceiver::class.java)
        intent.action = WifiWakeLockReceiver.ACTION_NETWORK_ALARM
        val pendingIntent =
            PendingIntent.getBroadcast(
                context,
                0,
                intent,
                IntentUtils.getPendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT)
            )
        try {
            logger.d("WiFi Status Service->registerWifiAlarmService")
            val minutes = PushPreferenceUtils.getNetworkUpdateMinutes(context)
            // The indexed assignment calls AlarmManager.set with RTC_WAKEUP, which wakes the
            // device at wall-clock time now plus minutes × 60000 ms. For example, 15 minutes gives
            // 900000 ms from now.
            alarmManager[AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + minutes * 60000] =
                pendingIntent
        } catch (e: NullPointerException) {
            logger.e(e.toString())
        }
    }

    override fun onStartJob(params: JobParameters?): Boolean {
        val context = applicationContext
        // If this guard returns, neither a callback nor an alarm is registered. The alarm chain
        // therefore stops until the job is scheduled again by other means.
        if (!PushPreferenceUtils.getNetworkEventsEnabled(context) ||
            !PushPreferenceUtils.getWifiFilterEnabled(context) ||
            PushPreferenceUtils.getNetworkUpdateMinutes(context) <= 0
        ) {
            return false
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            try {
                val networkRequest = NetworkRequest.Builder()
                    .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                    .build()
                val connectivityManager =
                    context.getSystemService(ConnectivityManager::class.java)
                // Removes the callback from an earlier run first, so that only one callback at a
                // time reports Wi-Fi changes.
                networkCallback?.let { connectivityManager?.unregisterNetworkCallback(it); networkCallback = null }
                // FLAG_INCLUDE_LOCATION_INFO asks the system to keep location-sensitive WifiInfo
                // fields such as the SSID in the capabilities passed to the callback.
                connectivityManager?.registerNetworkCallback(
                    networkRequest,
                    object : ConnectivityManager.NetworkCallback(
                        ConnectivityManager.NetworkCallback.FLAG_INCLUDE_LOCATION_INFO
                    ) {
                        @RequiresApi(api = Build.VERSION_CODES.S)
                        override fun onCapabilitiesChanged(
                            network: Network,
                            networkCapabilities: NetworkCapabilities
                        ) {
                            try {
                                super.onCapabilitiesChanged(network, networkCapabilities)
                                // If transportInfo is not a WifiInfo, or is null, this cast
                                // throws, and the catch below swallows it, so that event is
                                // skipped.
                                val transportInfo =
                                    networkCapabilities.transportInfo as WifiInfo
                                if (transportInfo.ssid != null) {
                                    // Quotes are stripped, so "\"Home\"" is reported as Home.
                                    WifiUtils.setWifiRequest(
                                        context,
                                        transportInfo.ssid.replace("\"", ""),
                                        transportInfo.supplicantState
                                    )
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }

                        // A lost Wi-Fi network is posted as a disconnect.
                        override fun onLost(network: Network) {
                            WifiUtils.setWifiRequest(context, "", SupplicantState.DISCONNECTED)
                        }
                    }.also { networkCallback = it })
                // Armed only after the callback has registered; any exception above skips the
                // alarm.
                registerWifiAlarmService(context)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            try {
                wifiManager = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
                if (wifiManager != null) {
                    // connectionInfo is fetched again for the SSID and for the supplicant state,
                    // so the two values come from separate reads.
                    if (wifiManager!!.connectionInfo.ssid != null) {
                        WifiUtils.setWifiRequest(
                            context, wifiManager!!.connectionInfo.ssid.replace(
                                "\"",
                                ""
                            ), wifiManager!!.connectionInfo.supplicantState
                        )
                    }
                    // Runs even when the SSID is null, as long as the manager was obtained.
                    registerWifiAlarmService(context)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // Returning false tells the system that the work is already finished. The registered
        // callback keeps firing on its own after the job ends.
        return false
    }

    /**
     * Returning true asks JobScheduler to reschedule the job if it is stopped early.
     */
    override fun onStopJob(params: JobParameters?): Boolean {
        return true
    }
}
