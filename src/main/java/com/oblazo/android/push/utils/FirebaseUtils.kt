/*
 * Static helpers for handling Firebase Cloud Messaging messages and push tokens. An incoming
 * RemoteMessage's data map is wrapped in a JSONObject and parsed into a Push. Only messages whose
 * app key equals the one stored in CorePreferenceUtils are claimed and shown through
 * PushNotification, with a reflective hand-off to a NotificationUtils class when one is on the
 * classpath. Token helpers either read a cached token from a Google Play services preference file
 * or request a fresh one through ServiceUtils, registering it when it changed.
 */
package com.oblazo.android.push.utils

import android.app.ActivityManager
import android.content.Context

import com.google.firebase.messaging.RemoteMessage
import com.oblazo.android.commons.models.CorePush
import com.oblazo.android.commons.models.ErrorCode
import com.oblazo.android.commons.utils.CorePreferenceUtils
import com.oblazo.android.commons.utils.CoreValidations
import com.oblazo.android.commons.utils.ErrorUtils
import com.oblazo.android.commons.utils.Log
import com.oblazo.android.commons.utils.Utils
import com.oblazo.android.push.models.Push
import com.oblazo.android.push.models.PushErrorModel
import com.oblazo.android.push.models.PushNotification
import com.oblazo.android.push.callbacks.PushTokenCallback

import java.lang.reflect.InvocationTargetException

import org.json.JSONException
import org.json.JSONObject

class FirebaseUtils {

    companion object {
        private const val TAG: String = "[IND]" + "FirebaseUtils"

        /**
         * Returns true only for a non-null app key that passes CoreValidations and equals the
         * stored key. Any exception while building the Push is printed, and the method answers
         * false.
         */
        @JvmStatic
        fun isOblazoPush(context: Context?, remoteMessage: RemoteMessage): Boolean {
            val data: Map<String, String> = remoteMessage.data
            val jsnData = JSONObject(data)
            try {
                val push: CorePush = Push(context, jsnData)
                if ((push.appKey != null) && CoreValidations.isValidated(push.appKey)) {
                    val appKey = CorePreferenceUtils.getAppKey(context)
                    if (push.appKey == appKey) {
                        return true;
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return false
        }

        /**
         * The preference key is built from the configured sender id. A missing or empty entry,
         * JSON without a "token" field, or malformed JSON (caught below) all yield null.
         */
        @JvmStatic
        fun getFirebaseSharedPreferencesToken(context: Context): String? {
            var token: String? = null
            try {
                val sharedPref = context.getSharedPreferences(
                    "com.google.android.gms.appid",
                    Context.MODE_PRIVATE
                )
                val pushJson = sharedPref.getString(
                    "|T|" + PushPreferenceUtils.getSenderId(context) + "|*",
                    ""
                )
                if (pushJson != null && pushJson != "") {
                    val jsonPush = JSONObject(pushJson)
                    if (jsonPush.has("token")) {
                        token = jsonPush.getString("token")
                    }
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            return token
        }

        /**
         * Compares fully qualified class names against the component of each service that
         * ActivityManager reports as running.
         */
        @JvmStatic
        fun isMyServiceRunning(context: Context, serviceClass: Class<*>): Boolean {
            val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            for (service in manager.getRunningServices(Int.MAX_VALUE)) {
                if (serviceClass.name == service.service.className) {
                    return true
                }
            }
            return false
        }

        @JvmStatic
        @Throws(IllegalAccessException::class, NoSuchMethodException::class, InvocationTargetException::class)
        fun pushNotificationOblazo(context: Context, remoteMessage: RemoteMessage): Boolean? {
            val logger = Log(TAG, context)
            logger.d("""
            From: ${remoteMessage.from}
            To: ${remoteMessage.to}
            """.trimIndent()).writeLog()
            remoteMessage.data?.let { data ->
                return showNotification(context, JSONObject(data))
            }
            return null
        }

        /**
         * Refresh Push token
         */
        @JvmStatic
        fun setPushToken(context: Context?) {
            val logger = Log(TAG, context)
            // The result arrives asynchronously through the callback, so this method returns
            // before any token is stored.
            ServiceUtils.getPushToken(context, object : PushTokenCallback() {
                override fun onSuccess(token: String?) {
                    logger.d("Refreshed token: " + token).writeLog()
                    // Registers when nothing is stored yet, or when a non-null token differs from
                    // the stored one. For example, stored "a" and new "b" registers, while stored
                    // "a" and new "a" does not.
                    if (PushPreferenceUtils.getPushToken(context) == null ||
                            token != null && token != PushPreferenceUtils.getPushToken(context)) {
                        ServiceUtils.registerPushToken(context, token, -1)
                    }
                    // Stored after every success, including when no registration happened or the
                    // token is null.
                    PushPreferenceUtils.setPushToken(context, token)
                }
                override fun onError(errorModel: PushErrorModel) {
                    logger.e(errorModel.errorMessage?.errorMessage).writeLog()
                }

            })
        }

        /**
         * It process the Push Notification content data and displays it to the user
         */
        @JvmStatic
        @Throws(IllegalAccessException::class, NoSuchMethodException::class, InvocationTargetException::class)
        fun showNotification(context: Context, data: JSONObject): Boolean {
            val logger = Log(TAG, context)
            var isOblazo = false
            try {
                logger.i("Data: " + data.toString(4)).writeLog()
                val push = Push(context, data)
                logger.d("appKey: " + push.appKey).writeLog()
                if (push.appKey != null) {
                    val appKey = CorePreferenceUtils.getAppKey(context)
                    if (push.appKey == appKey) {
                        val notification = PushNotification(push)
                        notification.showNotification(context)
                        // Looks up an optional class by name. When it is absent, only the standard
                        // notification is shown.
                        val notificationUtilsClass = Utils.isImplementedClass("com.oblazo.android.auto.utils.NotificationUtils")
                        if (notificationUtilsClass != null) {
                            val showNotification = notificationUtilsClass.getDeclaredMethod(
                                    "showNotificationSDL",
                                    Context::class.java,
                                    String::class.java
                            )
                            // Passes the class object as receiver and the Push's string form as
                            // the payload.
                            showNotification.invoke(notificationUtilsClass, context, push.toString())
                        }
                        isOblazo = true
                    }
                }
            } catch (e: JSONException) {
                logger.e(ErrorUtils.showErrorMessage(ErrorCode.GENERAL_ERROR.errorId, "showNotification: ${e.localizedMessage}")).writeLog()
            }
            return isOblazo
        }
    }
}
