// Stand-in for com.google.firebase.messaging.RemoteMessage (firebase-messaging): Google's cloud service
// needs Google Play services and Google's servers. A test builds one and delivers it to the service.
package com.google.firebase.messaging

class RemoteMessage @JvmOverloads constructor(
    val data: Map<String, String>,
    val notification: Notification? = null
) {
    class Notification @JvmOverloads constructor(
        val title: String?,
        val body: String?,
        val channelId: String? = null
    )
}
