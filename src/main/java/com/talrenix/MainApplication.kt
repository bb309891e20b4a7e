/*
 * Keeps a process-wide reference to the running application in the companion's instance, set at
 * the start of onCreate. On Android 8.0 (API 26) and later it also registers the default
 * notification channel, whose id and name come from string resources.
 */
package com.talrenix

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.res.Configuration
import android.os.Build

open class MainApplication : Application() {


    override fun onCreate() {
        super.onCreate()
        instance = this
        // The channel that ReskytFirebaseMessagingService posts its notifications on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                getString(R.string.default_channel_id),
                getString(R.string.default_channel_name),
                NotificationManager.IMPORTANCE_DEFAULT
            )
            getSystemService(NotificationManager::class.java).createNotificationChannel(channel)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    override fun onLowMemory() {
        super.onLowMemory()
    }

    companion object {
        /**
         * Set only in onCreate, so reading it before the application is created throws
         * UninitializedPropertyAccessException; the private setter stops other code from replacing
         * it.
         */
        lateinit var instance: MainApplication
            private set
    }
}
