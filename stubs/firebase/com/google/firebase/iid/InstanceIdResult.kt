// Stand-in for com.google.firebase.iid.InstanceIdResult (firebase-iid): Google's cloud service needs
// Google Play services and Google's servers. Carries the device token.
package com.google.firebase.iid

interface InstanceIdResult {
    val token: String
}
