/*
 * Receives push messages and token refreshes for the app. onMessageReceived passes every message
 * to the superclass first. It then turns a message that carries a notification payload into a
 * local notification through showNotification. showNotification packs the data map into an Intent
 * for MainActivity, works out an image URL and, if downloadImage returns a bitmap, shows it in an
 * expanded big-picture layout. onNewToken stores the new token and announces it on the default
 * EventBus as a TokenEvent.
 */
package com.talrenix

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Log
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.RemoteMessage
import com.talrenix.events.TokenEvent
import java.net.HttpURLConnection
import java.net.URL
import org.greenrobot.eventbus.EventBus

class ReskytFirebaseMessagingService : com.oblazo.android.push.services.FirebaseMessagingService() {
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // The Oblazo SDK shows its own (data) pushes
        super.onMessageReceived(remoteMessage)
        // show notification
        Log.d(TAG, "From: " + remoteMessage.from)

        Log.d(TAG, "Message data payload: " + remoteMessage.data)

        // Check if message contains a notification payload.
        if (remoteMessage.notification != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.notification?.body)
            // Only messages with a notification payload are shown here.
            showNotification(
                remoteMessage.notification?.title ?: "",
                remoteMessage.notification?.body ?: "",
                remoteMessage.notification?.imageUrl,
                remoteMessage.data
            )
        }
    }

    fun showNotification(
        title: String,
        messageBody: String,
        imageUrl: Uri?,
        data: MutableMap<String, String>
    ) {
        val intent = Intent(this, MainActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // Include notification data
        for (key in data.keys) {
            // Each data entry becomes a String extra under the same key, so MainActivity gets the
            // push payload when the notification is tapped.
            intent.putExtra(key, data[key])
        }
        // Keeps only the low 32 bits of the current millisecond time, so the result may be
        // negative. Two notifications posted in the same millisecond share an id, and the second
        // replaces the first.
        val notificationId = System.currentTimeMillis().toInt()
        // Using the id as the request code gives each notification its own PendingIntent, so the
        // extras of one tap target are not reused for another.
        val pendingIntent: PendingIntent = PendingIntent.getActivity(
            this,
            notificationId,
            intent,
            PendingIntent.FLAG_IMMUTABLE
        )
        val channelId: String = getString(R.string.default_channel_id)
        val notificationBuilder = NotificationCompat.Builder(this, channelId)
            .setSmallIcon(R.drawable.small_icon)
            .setContentTitle(title)
            .setContentText(messageBody)
            .setAutoCancel(true)
            .setContentIntent(pendingIntent)
        var url = imageUrl?.toString() ?:data["imageUrl"] ?: ""

        // load image
        if (url.isNotEmpty()) {
            // The download blocks this call, and the notification is posted only after it finishes
            // or fails.
            val bitmap = downloadImage(url)
            // A null bitmap (failed request or undecodable data) leaves a plain text notification.
            if (bitmap != null) {
                val style = NotificationCompat.BigPictureStyle()
                    .bigPicture(bitmap)
                    .setBigContentTitle(title)
                    .setSummaryText(messageBody)
                notificationBuilder.setStyle(style)
            }
        }

        val notificationManager =
            getSystemService(NOTIFICATION_SERVICE) as NotificationManager

        notificationManager.notify(notificationId, notificationBuilder.build())
    }

    fun downloadImage(imageUrl: String): Bitmap? {
        // Any exception, such as a malformed URL or a network error, is logged and turned into
        // null, so callers only ever see a bitmap or null.
        return try {
            val url = URL(imageUrl)
            val connection = url.openConnection() as HttpURLConnection
            connection.doInput = true
            connection.connect()
            // decodeStream returns null when the response body is not a decodable image.
            BitmapFactory.decodeStream(connection.inputStream)
        } catch (e: Exception) {
            Log.e(TAG, "Error fetching image: " + e.message)
            null
        }
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        Log.d(Constants.LOG, "Refreshed token: $token")
        // Kept for the next start, as MainActivity reads it
        PrefsUtils.saveVariableIntoPrefs(this, "token", token)
        // The token is saved first and then posted, so current subscribers hear of it now and
        // later readers find it in preferences.
        EventBus.getDefault().post(TokenEvent(token))
    }

    companion object {
        /**
         * Log tag used by the message and image paths; onNewToken logs under Constants.LOG
         * instead.
         */
        private const val TAG: String = "ReskytFirebaseMessagingService"
    }
}
