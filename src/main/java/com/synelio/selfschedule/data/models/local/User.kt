/*
 * Holds the signed-in user's profile as a Realm object that Gson also reads from and writes to the
 * server under the @SerializedName keys. Only the @Expose fields cross the wire, because the rest
 * client's Gson skips every other field, so actionId stays on the device. loadActionId stores the
 * user through the default Realm, and isModified compares form input with the stored profile.
 */
package com.synelio.selfschedule.data.models.local

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import io.realm.Realm
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.util.UUID

open class User : RealmObject() {

    @PrimaryKey
    @SerializedName("id")
    @Expose
    var id: Int = 0

    @SerializedName("email")
    @Expose
    var email: String? = null

    @SerializedName("emailPending")
    @Expose
    var emailPending: String? = null

    @SerializedName("isSSO")
    @Expose
    var isSSO: Boolean = false

    @SerializedName("firstName")
    @Expose
    var firstName: String? = null

    @SerializedName("lastName")
    @Expose
    var lastName: String? = null

    @SerializedName("phone")
    @Expose
    var phone: String? = null

    @SerializedName("phoneExtension")
    @Expose
    var phoneExtension: String? = null

    @SerializedName("company")
    @Expose
    var company: String? = null

    @SerializedName("title")
    @Expose
    var title: String? = null

    // Id of the referral flow in progress, reported with the analytics events
    var actionId: String? = null

    // Starts a new referral flow: a fresh action id, stored with the user so the end event reports the same one
    fun loadActionId(): String? {
        actionId = UUID.randomUUID().toString()
        val realm = Realm.getDefaultInstance()
        // The instance is closed in finally, so it is released even when the transaction throws.
        try {
            realm.executeTransaction { it.insertOrUpdate(this) }
        } finally {
            realm.close()
        }
        return actionId
    }

    fun isModified(
        firstName: String, lastName: String, phone: String?,
        phoneExtension: String, company: String, title: String
    ): Boolean {
        // A stored null counts as empty, as does a null phone argument, so a stored null title
        // against an entered "" is no change. A difference in any one field is enough to return
        // true.
        return firstName != (this.firstName ?: "") ||
                lastName != (this.lastName ?: "") ||
                (phone ?: "") != (this.phone ?: "") ||
                phoneExtension != (this.phoneExtension ?: "") ||
                company != (this.company ?: "") ||
                title != (this.title ?: "")
    }
}
