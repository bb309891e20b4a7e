package com.oblazo.android.push.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.wifi.WifiManager

/**
 * WifiReceiver.
 *
 * BroadcastReceiver class to handle wifi broadcasts.
 *
 */
class WifiReceiver : BroadcastReceiver() {
    private var wifiManager: WifiManager? = null

    /**
     * Method to manage the event when Wifi scan fails.
     *
     */
    private fun scanFailure() {
        wifiManager?.scanResults
    }

    /**
     * Method to manage the event when Wifi scan success.
     *
     */
    private fun scanSuccess() {
        wifiManager?.scanResults
    }

    /**
     * Method to manage the receive events.
     *
     * @param context Context object.
     * @param intent Intent sent
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        wifiManager = context?.applicationContext?.getSystemService(Context.WIFI_SERVICE) as WifiManager
        // The extra defaults to false, so a missing intent or a missing extra counts as a failed
        // scan.
        val success = intent?.getBooleanExtra(WifiManager.EXTRA_RESULTS_UPDATED, false)
        if (intent != null && success != null && success) {
            scanSuccess()
        } else {
            // scan failure handling
            scanFailure()
        }
    }
}
