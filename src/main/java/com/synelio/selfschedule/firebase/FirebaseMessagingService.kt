/*
 * Handles Firebase Cloud Messaging callbacks. onMessageReceived reads a topic from the data
 * payload, and the patient-update topic starts a background reload of patients into the local
 * database. A notification payload is posted as a system notification that opens MainActivity,
 * then signalled in-app through FirebaseEventReceiver.sendEvent. onNewToken posts the new device
 * token to the server along with the stored login token. Both network tasks run in GlobalScope
 * coroutines, so they are not tied to the service's lifetime.
 */
package com.synelio.selfschedule.firebase

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build

import androidx.core.app.NotificationCompat
import androidx.core.graphics.drawable.toBitmap

import com.synelio.selfschedule.R
import com.synelio.selfschedule.data.repositories.PatientRepository
import com.synelio.selfschedule.data.repositories.UserRepository
import com.synelio.selfschedule.data.sources.local.AppConstants
import com.synelio.selfschedule.data.sources.local.DataBase
import com.synelio.selfschedule.data.sources.remote.config.RestClient
import com.synelio.selfschedule.ui.MainActivity
import com.google.firebase.messaging.RemoteMessage

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class FirebaseMessagingService : com.google.firebase.messaging.FirebaseMessagingService() {
    private fun handleTopic(topic: String?) {
        // A null topic, or any topic other than the patient-update constant, matches no branch and
        // does nothing.
        when(topic) {
            AppConstants.NOTIFICATION_TOPIC_PATIENT_UPDATE -> updatePatients()
        }
    }

    private fun sendNotification(messageData: RemoteMessage.Notification) {
        // SINGLE_TOP lets an existing MainActivity at the top of the task receive this intent
        // instead of a new instance being created.
        val intent = Intent(this, MainActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            data = Uri.parse(AppConstants.ACTION_VIEW_NOTIFICATIONS)
        }

        // With request code 0 and the same intent, every notification shares one PendingIntent.
        // FLAG_ONE_SHOT makes it usable once, and FLAG_IMMUTABLE keeps receivers from altering it.
        val pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE)

        // The sender's channel id is used when present, otherwise the default channel id string
        // resource.
        val channelId = messageData.channelId ?: getString(R.string.default_notification_channel_id)
        // The app icon drawable is converted to a bitmap because setLargeIcon takes a Bitmap here.
        val logo = applicationInfo.loadIcon(packageManager).toBitmap()

        val notificationBuilder = NotificationCompat.Builder(this, channelId)
                .setSmallIcon(applicationInfo.icon)
                .setLargeIcon(logo)
                .setContentTitle(messageData.title)
                .setContentText(messageData.body)
                .setAutoCancel(true)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setContentIntent(pendingIntent)

        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists does not reset its importance, so
            // repeating this on every notification is harmless.
            val channel = NotificationChannel(channelId,
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_DEFAULT)
            notificationManager.createNotificationChannel(channel)
        }

        // The fixed id 0 makes each new notification replace the previous one rather than stack.
        notificationManager.notify(0, notificationBuilder.build())
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)

        // Check if message contains a data payload.
        if (remoteMessage.data.containsKey(AppConstants.NOTIFICATION_TOPIC_KEY)) {
            handleTopic(remoteMessage.data[AppConstants.NOTIFICATION_TOPIC_KEY])
        }

        // Check if message contains a notification payload.
        remoteMessage.notification?.let {
            sendNotification(it)

            // Notify app of new event
            FirebaseEventReceiver.sendEvent(applicationContext)
        }
    }

    /**
     * Called when a new registration token is generated; sends it to the server.
     */
    override fun onNewToken(token: String) {
        sendRegistrationToServer(token)
    }

    private fun sendRegistrationToServer(token: String) {
        val context = applicationContext

        val database = DataBase.getInstance(context)
        val userRepository = UserRepository(database.userDao(), database.loginDataDao())

        GlobalScope.launch {
            val loginToken = userRepository.getLoginToken()
            RestClient.API_SERVICE.postDeviceTokenAsync(loginToken, token, AppConstants.OS_ANDROID).await()
        }
    }

    private fun updatePatients() {
        val context = applicationContext

        val database = DataBase.getInstance(context)
        val patientRepository = PatientRepository(database.patientDao())
        val userRepository = UserRepository(database.userDao(), database.loginDataDao())

        GlobalScope.launch {
            // Metadata is fetched before the login token and gives the last-update time passed to
            // the load.
            val patientsMetadata = patientRepository.getPatientsMetadataAsync().await()

            val loginToken = userRepository.getLoginToken()
            patientRepository.loadPatientsToDb(
                    loginToken,
                    patientsMetadata?.lastPatientsUpdate ?: 0L )
        }
    }
}
