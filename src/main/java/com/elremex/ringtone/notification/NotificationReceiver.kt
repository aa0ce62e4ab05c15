/*
 * Posts a fixed promotional notification each time any broadcast reaches this receiver, whatever
 * the intent holds. showNotification first creates a high-importance channel on Android O and
 * later. It then builds a notification with a custom layout that opens StartActivity when tapped.
 */
package com.elremex.ringtone.notification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import com.elremex.ringtone.R
import com.elremex.ringtone.start.StartActivity

class NotificationReceiver : BroadcastReceiver() {

    /**
     * The incoming intent is not read; only the app name and a fixed message are shown.
     */
    override fun onReceive(context: Context, intent: Intent) {
        val appName = context.getString(R.string.app_name)
        val message = "Free ringtones of various genres waiting for you to set."
        showNotification(context, appName, message)
    }

    private fun showNotification(context: Context, title: String, body: String) {
        val manager: NotificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Channels exist only from API 26. Creating a channel again with an existing id does not
        // change its importance, so settings the user has changed are kept.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channelId = "channel_msg"
            val channel = NotificationChannel(
                channelId,
                "channel_msg_name",
                NotificationManager.IMPORTANCE_HIGH
            )
            channel.description = "Free Ringtone notification channel."
            channel.enableLights(true)
            channel.lightColor = Color.RED
            channel.enableVibration(true)
            // Timings are in milliseconds and alternate between waiting and vibrating: wait 1 s,
            // vibrate 2 s, wait 1 s, vibrate 3 s.
            channel.vibrationPattern = longArrayOf(1000, 2000, 1000, 3000)
            manager.createNotificationChannel(channel)
        }

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every notification
        // instead of making a new one each time.
        val contentIntent = PendingIntent.getActivity(
            context,
            0,
            Intent(context, StartActivity::class.java),
            PendingIntent.FLAG_UPDATE_CURRENT
        )

        val customView = RemoteViews(context.packageName, R.layout.view_notification_layout)
        customView.setImageViewResource(R.id.icon, R.mipmap.ic_launcher)
        customView.setTextViewText(R.id.name_text, title)
        customView.setTextViewText(R.id.desc_text, body)

        // This channel id must equal the one created above; on O and later, a notification posted
        // to an unknown channel is not shown.
        val builder = NotificationCompat.Builder(context, "channel_msg")
        builder.setContentIntent(contentIntent)
        builder.setCustomBigContentView(customView)
        // One RemoteViews serves both the collapsed and the expanded form; the title and text are
        // still set for surfaces that do not draw custom views.
        builder.setCustomContentView(customView)
        builder.setSmallIcon(R.mipmap.ic_launcher)
        builder.setContentTitle(title)
        builder.setContentText(body)
        val tickerText = String.format("%s %s", title, body)
        builder.setTicker(tickerText)
        builder.setAutoCancel(true)
        builder.setDefaults(NotificationCompat.DEFAULT_SOUND or NotificationCompat.DEFAULT_LIGHTS)

        // The id is always 1, so each new notification replaces the previous one instead of
        // stacking.
        manager.notify(1, builder.build())
    }
}
