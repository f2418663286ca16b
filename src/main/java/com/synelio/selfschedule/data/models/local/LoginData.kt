/*
 * Login state kept in Realm: the token, credentials, SSO details and a list of pending accounts
 * kept unique by email.
 */
package com.synelio.selfschedule.data.models.local

import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class LoginData : RealmObject() {
    // A single row: a fresh LoginData() replaces the stored one
    @PrimaryKey
    var id: Int = 1
    var loginToken: String? = null
    var authByBiometrics: Boolean = false
    var wasSkip: Boolean = false
    var urlLogout: String? = null
    var loginPin: String? = null
    var email: String? = null
    var password: String? = null
    var isSSO: Boolean = false
    var friendlyName: String? = null
    var ssoIDP: String? = null
    var pendingAccounts: RealmList<PendingAccount> = RealmList()

    /**
     * Removes any entry with the same email before adding. Each email therefore appears at most
     * once, and the newest entry sits at the end. On a managed object this must run inside a Realm
     * write transaction.
     */
    fun savePendingAccount(pendingAccount: PendingAccount) {
        pendingAccounts.removeAll { it.email == pendingAccount.email }
        pendingAccounts.add(pendingAccount)
    }

    /**
     * A null email matches entries whose email is null.
     */
    fun existPendingAccount(email: String?): Boolean = pendingAccounts.any { it.email == email }
}
