package com.oblazo.android.push.utils

import android.content.Context
import java.io.File

object FileUtils {

    /**
     * Rotates the SDK's log file in the app's files directory: oblazo.log becomes oblazo.log.1,
     * replacing the previous one.
     */
    @JvmStatic
    fun logRotation(context: Context) {
        val log = File(context.filesDir, "oblazo.log")
        if (log.exists()) {
            val old = File(context.filesDir, "oblazo.log.1")
            old.delete()
            log.renameTo(old)
        }
    }
}
