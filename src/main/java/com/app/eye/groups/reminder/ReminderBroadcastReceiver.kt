/*
 * Schedules a daily repeating alarm from the stored reminder settings and posts a reminder
 * notification each time it fires. The companion's init block observes SettingsManager's state
 * LiveData forever. On every emission it cancels the alarm tied to its broadcast PendingIntent
 * and, if reminders are enabled, arms it again at the stored hour and minute. onApplicationCreate
 * has an empty body, and calling it only loads the class so the observer is registered early.
 * onReceive checks the current state again before it builds the channel and notification, so an
 * alarm that fires while reminders are off shows nothing.
 */
package com.app.eye.groups.reminder

import android.app.AlarmManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import com.app.eye.R
import com.app.eye.base.App
import com.app.eye.groups.main.MainActivity
import com.app.eye.logic.SettingsManager
import java.util.Calendar
import java.util.concurrent.TimeUnit

/**
 * Компонент, отсылающий пользователю уведомление по заданному расписанию
 */
class ReminderBroadcastReceiver : BroadcastReceiver() {
    companion object {
        private const val REQUEST_CODE = 0
        private const val NOTIFICATION_REQUEST_CODE = 1
        private const val CHANNEL_ID = "REMINDER_CHANNEL"
        private const val NOTIFICATION_ID = 1
        const val REMINDER_EXTRA_NAME = "reminder"

        /**
         * Runs once per process, when the class is first initialized. The observer is never
         * removed, so it lives as long as the process.
         */
        init {
            SettingsManager.getStateLD().observeForever {
                val intent = Intent(App.INSTANCE, ReminderBroadcastReceiver::class.java)

                // The same intent and REQUEST_CODE give a PendingIntent that matches the one the
                // alarm was set with, which is what lets the cancel below remove it.
                val pendingIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                    PendingIntent.getBroadcast(
                        App.INSTANCE,
                        REQUEST_CODE,
                        intent,
                        PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                    )
                else
                    PendingIntent.getBroadcast(
                        App.INSTANCE,
                        REQUEST_CODE,
                        intent,
                        PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_CANCEL_CURRENT
                    )

                val alarmManager =
                    App.INSTANCE.getSystemService(Context.ALARM_SERVICE) as AlarmManager

                // Cancelling first means a changed time replaces the old alarm, and turning
                // reminders off leaves no alarm.
                alarmManager.cancel(pendingIntent)

                if (it.reminderEnabled) {
                    // The calendar starts at the current moment, and only the hour, minute and
                    // second are overwritten.
                    val calendar = Calendar.getInstance().apply {
                        set(Calendar.HOUR_OF_DAY, it.hours)
                        set(Calendar.MINUTE, it.minutes)
                        set(Calendar.SECOND, 0)
                    }

                    // Если это время сегодня уже прошло, будильник сработает сразу
                    // Чтобы этого избежать, нужно изменить дату на завтрашнюю
                    if (calendar.timeInMillis < System.currentTimeMillis())
                        // Example: with the time set to 08:30 and the current time 10:00, today's
                        // 08:30:00 is already past, so the first trigger becomes tomorrow at
                        // 08:30.
                        calendar.add(Calendar.DAY_OF_YEAR, 1)

                    // After the first trigger the alarm repeats every 24 hours, and RTC_WAKEUP
                    // wakes the device to deliver it.
                    alarmManager.setRepeating(
                        AlarmManager.RTC_WAKEUP,
                        calendar.timeInMillis,
                        TimeUnit.DAYS.toMillis(1),
                        pendingIntent
                    )
                }
            }
        }

        /**
         * Функция для вызова за приделами компонента
         * Нужно чтобы запустить блоки init раньше, чем они запустятся системой
         */
        fun onApplicationCreate() {
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        // If the state has not loaded yet, the broadcast is ignored.
        val state = SettingsManager.getStateLD().value ?: return
        if (!state.reminderEnabled) return

        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager


        // Notification channels exist only from API 26, so on older versions no channel is
        // created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            manager.createNotificationChannel(
                NotificationChannel(
                    CHANNEL_ID,
                    context.getString(R.string.reminders),
                    NotificationManager.IMPORTANCE_HIGH
                )
            )

        // The extra tells MainActivity it was opened from a reminder. CLEAR_TOP brings an existing
        // instance to the top instead of stacking a new one.
        val notificationIntent = Intent(context, MainActivity::class.java).apply {
            putExtra(REMINDER_EXTRA_NAME, true)
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        }

        val pendingIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            PendingIntent.getActivity(
                context,
                NOTIFICATION_REQUEST_CODE,
                notificationIntent,
                PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )
        else
            PendingIntent.getActivity(
                context,
                NOTIFICATION_REQUEST_CODE,
                notificationIntent,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )

        val notification = NotificationCompat.Builder(context, CHANNEL_ID).apply {
            setSmallIcon(R.drawable.ic_notification)
            setContentText(context.getString(R.string.reminder_text))
            setContentTitle(context.getString(R.string.reminders))
            setContentIntent(pendingIntent)
            setContentText(context.getString(R.string.reminder_text))
            // Tapping the notification opens MainActivity and dismisses the notification.
            setAutoCancel(true)
        }

        // The reminder always uses the same ID, so a new reminder replaces the previous one
        // instead of adding another.
        manager.cancel(NOTIFICATION_ID)
        manager.notify(NOTIFICATION_ID, notification.build())
    }
}
