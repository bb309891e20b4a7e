/*
 * Combines a local preference with a remote configuration state to decide whether background
 * request checking applies. When it does, initObserver registers an OblazoLifeObserver on the
 * process lifecycle, and isNotOnForeground reports, from the observer state stored in preferences,
 * whether a call should be held back.
 */
package com.oblazo.android.commons.utils

import android.content.Context

import androidx.lifecycle.ProcessLifecycleOwner

import com.oblazo.android.commons.models.BackgroundRequestsState
import com.oblazo.android.commons.models.ObserverState
import com.oblazo.android.commons.observers.OblazoLifeObserver

class ObserverUtils {
    companion object
    {
        @JvmStatic
        private fun checkIsBackground(context: Context) : Boolean {
           // Remote ENABLED always turns it on and remote DISABLED always turns it off; any other
           // remote state follows the local flag, so it is on only when that flag is set.
           return (CorePreferenceUtils.isBackgroundRequestsDisabled(context) && CorePreferenceUtils.isConfigRemoteBackgroundRequestsDisabled(context) != BackgroundRequestsState.DISABLED)
                    || (!CorePreferenceUtils.isBackgroundRequestsDisabled(context) && CorePreferenceUtils.isConfigRemoteBackgroundRequestsDisabled(context) == BackgroundRequestsState.ENABLED)
        }


        @JvmStatic
        fun initObserver(context: Context){
            // Each call that passes the check adds a new observer instance, so calling this twice
            // registers two observers.
            if (checkIsBackground(context)){
                val observer = OblazoLifeObserver(context)
                ProcessLifecycleOwner.get().lifecycle.addObserver(observer)
            }
        }


        @JvmStatic
        fun isNotOnForeground(context: Context, fromTag: String, fromMethod: String) : Boolean {
            val log = Log(fromTag, context)
            if (checkIsBackground(context))
            {
                // Any stored state other than FOREGROUND counts as not on the foreground; when the
                // check is off, the method returns false and the caller proceeds.
                return if (CorePreferenceUtils.getObserverState(context) != ObserverState.FOREGROUND) {
                    log.d("app is not on foreground and call $fromMethod can overload our server").writeLog()
                    true
                } else {
                    log.d("app is on foreground and can run correctly").writeLog()
                    false
                }
            }
            return false
        }
    }
}
