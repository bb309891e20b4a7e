package com.talrenix

import android.app.Application
import android.content.res.Configuration

open class MainApplication : Application() {


    override fun onCreate() {
        super.onCreate()
        // Set once in onCreate. Reading it before the application has been created throws, because
        // it is lateinit.
        instance = this
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    override fun onLowMemory() {
        super.onLowMemory()
    }

    companion object {
        lateinit var instance: MainApplication
            private set
    }
}
