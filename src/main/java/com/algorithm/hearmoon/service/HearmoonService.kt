/*
 * Runs a foreground service whose notification stands for either a profile or the recorder. Start
 * commands set the flags: command 1 marks a profile as present and stores it, and command 2 marks
 * the recorder as active. A broadcast receiver clears them again: command 3 clears the profile and
 * command 4 clears the recorder. After each change the notification is rebuilt, or the service
 * stops once neither user is left. Both the start path and the broadcast path end in
 * showNotification, which moves the service to the foreground with one fixed notification id.
 */
package com.algorithm.hearmoon.service

import android.app.Notification
import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import androidx.core.app.ServiceCompat
import androidx.core.content.ContextCompat
import app.hearing.AppUtils
import com.algorithm.hearmoon.presentation.MainActivity
import com.media.hearmoon.R
import app.model.Profile

class HearmoonService : Service() {
    /**
     * The receiver is registered in onCreate and unregistered in onDestroy, so it only listens
     * while the service exists.
     */
    private val stopReceiver = StopReceiver()
    private var hasProfile = false
    private var recorderActive = false
    private var profile: Profile? = null

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()
        val filter = IntentFilter("action_stop_app_service")
        // On API 33 and later, registration goes through ContextCompat with RECEIVER_NOT_EXPORTED,
        // so broadcasts from other apps are not delivered to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ContextCompat.registerReceiver(
                this,
                stopReceiver,
                filter,
                ContextCompat.RECEIVER_NOT_EXPORTED
            )
        } else {
            registerReceiver(stopReceiver, filter)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(stopReceiver)
    }


    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        // The command is -1 when the extra is absent; then neither flag changes and the
        // notification is rebuilt from the current state.
        val command = intent.getIntExtra("service_key_command", -1)

        if (command == 1) {
            hasProfile = true
            // The stored profile is replaced on every command 1 and may become null if the extra
            // is missing; the title and icon then keep their recorder defaults.
            profile = intent.getParcelableExtra<Profile>("key_intent_profile")
        }
        if (command == 2) recorderActive = true
        var imageResId = R.drawable.app_logo
        var profileTitle = getString(R.string.service_title_recorder)
        if (hasProfile && profile != null) {
            profile.let {
                // An icon index past the end of the list falls back to the first icon: with 5
                // icons, index 7 shows icon 0.
                imageResId = if (it!!.iconIndex < AppUtils.profileIcons.size)
                    AppUtils.profileIcons[it.iconIndex]
                else AppUtils.profileIcons[0]
                profileTitle = it.name
            }
        }
        // Every command other than 1 uses the dictaphone key.
        val extraName = if (command == 1) "key_intent_profile" else "key_intent_dictaphone"
        showNotification(imageResId, profileTitle, extraName)
        // With START_NOT_STICKY, the system does not recreate the service after killing it.
        return START_NOT_STICKY
    }

    fun showNotification(imageResId: Int, title: String, extraName: String) {
        val contentView = RemoteViews(packageName, R.layout.layout_notification)
        contentView.setImageViewResource(R.id.iv_notification_large, imageResId)
        contentView.setTextViewText(R.id.tv_notification_profile_title, getText(R.string.app_name))
        contentView.setTextViewText(R.id.tv_notification_description_title, title)

        val intent = Intent(this@HearmoonService, MainActivity::class.java).apply {
            // The value is true only while the recorder is active and no profile is set. After
            // command 2 alone it is true, and once command 1 has arrived it is false.
            val flag = recorderActive && !hasProfile
            putExtra(extraName, flag)
            putExtra("from_service", extraName)
        }
        val activityIntent =
            PendingIntent.getActivity(
                this,
                0,
                intent,
                PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )

        val builder =
            NotificationCompat.Builder(this, "hearmoon_notification_id").setSmallIcon(R.drawable.small_notification_icon)
                .setContentIntent(activityIntent).setAutoCancel(true).setCustomContentView(contentView)
        val notification: Notification = builder.build()
        // The id is fixed, so each call updates the one foreground notification instead of adding
        // another.
        val foregroundId = 1730

        // On API 30 and later, the foreground start declares the microphone service type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            ServiceCompat.startForeground(
                this,
                foregroundId,
                notification,
                ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE
            )
        } else {
            startForeground(foregroundId, notification)
        }

    }

    inner class StopReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            val command = intent.getIntExtra("service_key_command", -1)

            // Only stop broadcasts that carry a command act. If the recorder is still active, the
            // notification reverts to the recorder title. Otherwise the service stops only when no
            // profile remains, so clearing the recorder while a profile is set leaves the
            // notification unchanged.
            if (action != null && action == "action_stop_app_service") {
                if (command != -1) {
                    if (command == 3) hasProfile = false
                    if (command == 4) recorderActive = false
                    if (recorderActive) {
                        val titleStr = getString(R.string.service_title_recorder)
                        showNotification(R.drawable.app_logo, titleStr, "key_intent_dictaphone")
                    } else if (!hasProfile) stopSelf()
                }
            }
        }
    }
}
