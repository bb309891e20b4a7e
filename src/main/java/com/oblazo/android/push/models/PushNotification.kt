package com.oblazo.android.push.models

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.oblazo.android.commons.Constants
import com.oblazo.android.commons.utils.AppUtils
import com.oblazo.android.commons.utils.IntentUtils
import com.oblazo.android.push.HiddenPushActivity
import com.oblazo.android.push.services.StatisticService
import org.json.JSONArray

/**
 * The notification of a received push: title and body, one action per button, shown under the
 * push id on the custom channel or the SDK's default one. A tap on it or on a button opens
 * [HiddenPushActivity] with the push's statistics extras and the intent of the push's (or the
 * button's) action, which is the default activity when there is none. A silent push shows nothing.
 */
class PushNotification(private val push: Push) {

    companion object {
        const val DEFAULT_CHANNEL_ID = "oblazo_push"
    }

    fun showNotification(context: Context) {
        if (push.silent) return
        val channel = CustomNotificationChannel.getCurrentNotificationChannel(context)
            ?: CustomNotificationChannel(DEFAULT_CHANNEL_ID, context.applicationInfo.loadLabel(context.packageManager).toString())
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(
                NotificationChannel(channel.channelID, channel.channelName, NotificationManager.IMPORTANCE_DEFAULT))
        }
        val metaData = AppUtils.getAppMetada(context)
        val icon = metaData?.getInt(Constants.PROPERTY_ICON)?.takeIf { it != 0 } ?: context.applicationInfo.icon
        val builder = NotificationCompat.Builder(context, channel.channelID)
            .setSmallIcon(icon)
            .setContentTitle(push.title)
            .setContentText(push.body)
            .setStyle(NotificationCompat.BigTextStyle().bigText(push.body))
            .setAutoCancel(push.isDisposable)
            .setContentIntent(statisticIntent(context, 0, null, push.action))
        metaData?.getInt(Constants.PROPERTY_COLOR)?.takeIf { it != 0 }?.let { builder.setColor(ContextCompat.getColor(context, it)) }
        push.buttons?.forEachIndexed { i, button ->
            builder.addAction(0, button.label, statisticIntent(context, i + 1, button.topics, button.action))
        }
        NotificationManagerCompat.from(context).notify(push.pushId, builder.build())
    }

    private fun statisticIntent(context: Context, clickedButton: Int, topics: Array<String>?, action: PushAction?): PendingIntent {
        val intent = Intent(context, HiddenPushActivity::class.java)
            .putExtra(StatisticService.EXTRA_INTENT_ACTION, (action ?: PushAction(null)).getIntent(context))
            .putExtra(StatisticService.EXTRA_APP_KEY, push.appKey)
            .putExtra(StatisticService.EXTRA_PUSH_ID, push.pushId)
            .putExtra(StatisticService.EXTRA_CLICKED_BUTTON, clickedButton)
            .putExtra(StatisticService.EXTRA_SENDING_ID, push.sendingId)
            .putExtra(StatisticService.EXTRA_CAMPAIGN_ID, push.campaignId)
            .putExtra(StatisticService.EXTRA_JOURNEY_STATE_ID, push.journeyStateId)
            .putExtra(StatisticService.EXTRA_CJ_CURRENT_STATE_ID, push.cjCurrentStateId)
            .putExtra(StatisticService.EXTRA_JOURNEY_EXECUTION, push.journeyExecution)
            .putExtra(StatisticService.EXTRA_JSON_PUSH, push.jsonPush.toString())
        topics?.let { intent.putExtra(StatisticService.EXTRA_ACTION_TOPICS, JSONArray(it.toList()).toString()) }
        return PendingIntent.getActivity(context, push.pushId * 10 + clickedButton, intent,
            IntentUtils.getPendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT))
    }
}
