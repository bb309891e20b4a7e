/*
 * Checks whether the app is in the foreground by negating ObserverUtils.isNotOnForeground. When it
 * is not, the callback overloads answer the caller from the device record saved in
 * PushPreferenceUtils. If the app is in the foreground, they return true and leave the callback
 * untouched. Otherwise they read the saved device JSON, build a Device from it and hand it to the
 * callback, or report DEVICE_NOT_REGISTERED when nothing is saved, and then return false.
 */
package com.oblazo.android.push.utils

import android.content.Context
import com.oblazo.android.commons.models.ErrorCode
import com.oblazo.android.commons.models.ErrorMessage
import com.oblazo.android.commons.models.ErrorModel
import com.oblazo.android.commons.utils.ObserverUtils
import com.oblazo.android.push.callbacks.DeviceCallback
import com.oblazo.android.push.callbacks.InitCallBack
import com.oblazo.android.push.models.Device
import com.oblazo.android.push.models.Permission

class PushObserverUtils {
    companion object {
        /**
         * Verify the foreground
         * Return true or false if the app is in the foreground or not
         * @param context Context of the application
         * @param fromTag tag for log of the screen where the SDK uses it
         * @param fromMethod method (screen) where the SDK uses it
         * @return True if the app is in the foreground or false if it's not
         */
        @JvmStatic
        fun isOnForeground(context: Context, fromTag: String, fromMethod: String): Boolean {
            return !ObserverUtils.isNotOnForeground(context, fromTag, fromMethod)
        }

        /**
         * A true result means the callback was never invoked, so the caller handles that case
         * itself.
         */
        @JvmStatic
        fun isOnForeground(
            context: Context,
            fromTag: String,
            fromMethod: String,
            callback: DeviceCallback?
        ): Boolean {
            return if (isOnForeground(context, fromTag, fromMethod)) {
                true
            } else {
                try {
                    val deviceJson = PushPreferenceUtils.getDeviceJson(context)
                    // A null string means no device was saved yet. A null callback skips both
                    // branches, so the call only yields false.
                    if (deviceJson != null) {
                        if (callback != null) {
                            val device = Device(context, deviceJson)
                            callback.onSuccess(device)
                        }
                    } else if (callback != null) {
                        val errorId = ErrorCode.DEVICE_NOT_REGISTERED.errorId!!
                        callback.onError(
                            errorId,
                            ErrorMessage.DEVICE_NOT_REGISTERED.errorMessage,
                            "there no device generated yet"
                        )
                    }
                } catch (e: Exception) {
                    // Any exception in the block, such as from building Device out of the saved
                    // JSON or from the callback itself, is printed and swallowed, and the method
                    // still returns false.
                    e.printStackTrace()
                }
                // False is returned whether the callback got a device, an error, or nothing.
                false
            }
        }

        /**
         * Follows the same flow as the DeviceCallback overload, but success also passes
         * Permission.getPermissions to onOblazoInitialized, and errors arrive as one ErrorModel.
         */
        @JvmStatic
        fun isOnForeground(context: Context, fromTag: String, fromMethod: String, back: InitCallBack?): Boolean {
            return if (isOnForeground(context, fromTag, fromMethod)) {
                true
            } else {
                try {
                    val deviceJson = PushPreferenceUtils.getDeviceJson(context)
                    if (deviceJson != null) {
                        if (back != null) {
                            val lp = Permission.getPermissions(context)
                            val device = Device(context, deviceJson)
                            back.onOblazoInitialized(lp, device)
                        }
                    } else if (back != null) {
                        back.onErrorInitialized(
                            ErrorModel(
                                ErrorCode.DEVICE_NOT_REGISTERED,
                                ErrorMessage.DEVICE_NOT_REGISTERED,
                                "there no device generated yet"
                            )
                        )
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                false
            }
        }

        @JvmStatic
        fun initObserver(context: Context) {
            // Forwards directly, with no push-specific setup.
            ObserverUtils.initObserver(context)
        }
    }
}
