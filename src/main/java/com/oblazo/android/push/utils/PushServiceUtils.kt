package com.oblazo.android.push.utils

import android.content.Context

import androidx.core.app.NotificationManagerCompat

import com.google.firebase.messaging.RemoteMessage
import com.oblazo.android.commons.models.ErrorCode
import com.oblazo.android.commons.utils.CorePreferenceUtils
import com.oblazo.android.commons.utils.ErrorUtils
import com.oblazo.android.commons.utils.Log
import com.oblazo.android.push.api.Client
import com.oblazo.android.push.api.requests.EventRequest
import com.oblazo.android.push.models.Push
import com.oblazo.android.push.models.PushEventReceived
import com.oblazo.android.push.models.PushNotification

import java.util.Date

import org.json.JSONException
import org.json.JSONObject

class PushServiceUtils {

    companion object {
        private const val TAG = "[IND]PushServiceUtils"

        /**
         * isPushSecure
         * Method to check if current push is a secure push.
         * @param context: Context
         * @param remoteMessage RemoteMessage: push remote message
         * @return Boolean: true or false
         */

        @JvmStatic
        @Throws(JSONException::class)
        fun isPushSecure(context: Context, remoteMessage: RemoteMessage): Boolean {
            // Builds the Push from the FCM data map; any JSONException raised while parsing
            // reaches the caller, as declared.
            return isPushSecure(context, Push(context, JSONObject(remoteMessage.data)))
        }

        /**
         * isPushSecure
         * Method to check if current push is a secure push.
         * @param context: Context
         * @param push Push: push notification
         *
         * @return Boolean: true or false
         */
        @JvmStatic
        fun isPushSecure(context: Context, push: Push): Boolean {
            // Secure only when the push asks for an ack and secured data is enabled locally.
            // Either one false gives false.
            return push.sendEventAck && CorePreferenceUtils.getSecuredDataEnabled(context)
        }

        /**
         * Push notification states are set as follows:
         *
         * When the status is -1, the stored OS status is compared with the current
         * notification permission, the stored OS status is updated and the resulting
         * status is returned. Otherwise a status of 1 becomes 0 if notifications are disabled.
         *
         * @param context
         * @param enabled
         * @param status
         */
        @JvmStatic
        fun getPushDeviceStatus(
            context: Context,
            enabled: Boolean,
            status: Int
        ): Int {
            // -1 means the status must be worked out again from the stored OS status and the
            // current notification permission.
            var actualStatus = status
            if (actualStatus == -1) {
                val previousStatus = PushPreferenceUtils.getDeviceOSStatus(context)
                // With no stored enabled action, the current permission decides. Denied permission
                // stores -1 but returns 0.
                if (!PushPreferenceUtils.getDeviceEnabledAction(context)) {
                    actualStatus =
                        if (NotificationManagerCompat.from(context).areNotificationsEnabled()) {
                            PushPreferenceUtils.setDeviceOSStatus(
                                context,
                                1
                            )
                            1
                        } else {
                            PushPreferenceUtils.setDeviceOSStatus(
                                context,
                                -1
                            )
                            0
                        }
                } else {
                    // Only an OS change since the last run updates the stored status. A 0 to
                    // enabled change stores 1 and does not change the returned value.
                    if ((previousStatus == 0) && NotificationManagerCompat.from(
                            context
                        ).areNotificationsEnabled()
                    ) {
                        PushPreferenceUtils.setDeviceOSStatus(
                            context,
                            1
                        )
                    } else if ((previousStatus == 1) && !NotificationManagerCompat.from(
                            context
                        ).areNotificationsEnabled()
                    ) {
                        actualStatus = 0
                        PushPreferenceUtils.setDeviceOSStatus(
                            context,
                            0
                        )
                    } else {
                        // With no change in OS permission, the caller's enabled flag decides.
                        actualStatus = if (enabled) 1 else 0
                    }
                }
            } else {
                // A status other than -1 is trusted, except that 1 drops to 0 once the user has
                // turned notifications off. 0 and other values pass through unchanged.
                if (actualStatus == 1 && !NotificationManagerCompat.from(context)
                        .areNotificationsEnabled()
                ) {
                    actualStatus = 0
                }
            }
            return actualStatus
        }

        /**
         * isPushOblazo
         * Method to check if current push is an Oblazo push, and if so then show it and send the received event to server.
         * @param context Context
         * @param remoteMessage Map: push data
         * @return Boolean: true or false if push type is Oblazo or not.
         */
        @JvmStatic
        fun isPushOblazo(context: Context, remoteMessage: Map<String, String>): Boolean {
            val log = Log(TAG, context)
            val data = JSONObject(remoteMessage)
            try {
                log.i("Data: ${data.toString(4)}").writeLog()
                val push = Push(context, data)
                log.d("appKey: ${push.appKey}").writeLog()
                // Only a push whose appKey equals the stored app key is shown and acknowledged. A
                // missing or different key returns false.
                if (push.appKey != null) {
                    val pushAppKey: String? = push.appKey
                    if (pushAppKey == CorePreferenceUtils.getAppKey(context)) {
                        PushNotification(push).showNotification(context)
                        sendPushEventReceived(context, push)
                        return true
                    }
                }
            } catch (ex: JSONException) {
                log.e(
                    ErrorUtils.showErrorMessage(
                        ErrorCode.GENERAL_ERROR.errorId,
                        "isPushOblazo: ${ex.localizedMessage}"
                    )
                ).writeLog()
            }
            return false
        }

        /**
         * sendPushEventReceived
         * Method to send push received event to the server.
         * @param context: Context
         * @param push Push: New push notification received
         */
        @JvmStatic
        fun sendPushEventReceived(context: Context, push: Push) {
            // The local broadcast always happens, even when no ack is sent.
            ServiceUtils.sendPushToBroadcast(context, push)
            // The server ack needs both the push's request and current notification permission.
            // Without permission, nothing is queued or posted.
            if (push.sendEventAck && NotificationManagerCompat.from(context).areNotificationsEnabled()
            ) {
                ServiceUtils.sendPushAckToBroadcast(context, push)

                EventRequest(context).apply {
                    push.applicationId?.let {
                        // applicationId must be numeric text; toInt throws on anything else, for
                        // example "abc".
                        applicationId = it.toInt()
                    }
                    if (CorePreferenceUtils.getSecuredDataEnabled(context)) {
                        isPushSecure = true
                    }
                    // The received event is queued locally before the request is posted.
                    PushEventReceived(push, Date()).addToEventQueue(context)
                    pushNotification = push
                }.let {
                    Client.postPushReceivedEvent(it)
                }
            }
        }

    }

}
