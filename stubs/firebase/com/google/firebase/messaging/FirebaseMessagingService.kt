// Stand-in for com.google.firebase.messaging.FirebaseMessagingService (firebase-messaging): Google's cloud
// service needs Google Play services and Google's servers. A plain Service; messages and new tokens are
// handed to it by calling onMessageReceived / onNewToken (a test does, in place of Google's servers).
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder

open class FirebaseMessagingService : Service() {

    override fun onBind(intent: Intent?): IBinder? = null

    open fun onMessageReceived(remoteMessage: RemoteMessage) {}

    open fun onNewToken(token: String) {}
}
