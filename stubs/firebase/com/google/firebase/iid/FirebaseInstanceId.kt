// Stand-in for com.google.firebase.iid.FirebaseInstanceId (firebase-iid): Google's cloud service needs
// Google Play services and Google's servers. Gives the device a token through a gms Task; the token is a
// random value made once per install (this process) and kept.
package com.google.firebase.iid

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.security.SecureRandom
import java.util.Base64

class FirebaseInstanceId private constructor() {

    private val token: String by lazy {
        val bytes = ByteArray(96).also { SecureRandom().nextBytes(it) }
        Base64.getUrlEncoder().withoutPadding().encodeToString(bytes)
    }

    val instanceId: Task<InstanceIdResult>
        get() {
            val result = object : InstanceIdResult {
                override val token: String = this@FirebaseInstanceId.token
            }
            return Tasks.forResult(result)
        }

    companion object {
        private val instance = FirebaseInstanceId()

        @JvmStatic
        fun getInstance(): FirebaseInstanceId = instance
    }
}
