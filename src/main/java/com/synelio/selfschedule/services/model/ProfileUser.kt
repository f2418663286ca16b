/*
 * Holds a user profile read from JSON by Gson and lets it be passed between Android components as
 * a Parcelable. A Parcel is read positionally, so writeToParcel and the Parcel constructor must
 * handle the seven fields in the same order. CREATOR rebuilds instances from that stream.
 */
package com.synelio.selfschedule.services.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ProfileUser() : Parcelable {

    @SerializedName("id")
    @Expose
    var id: Int? = null

    @SerializedName("email")
    @Expose
    var email: String? = null

    @SerializedName("firstName")
    @Expose
    var firstName: String? = null

    @SerializedName("lastName")
    @Expose
    var lastName: String? = null

    @SerializedName("phone")
    @Expose
    var phone: String? = null

    @SerializedName("company")
    @Expose
    var company: String? = null

    @SerializedName("title")
    @Expose
    var title: String? = null

    constructor(parcel: Parcel) : this() {
        // readValue pairs with writeValue so that a null id survives the round trip. The as? cast
        // yields null if the value read is not an Int.
        id = parcel.readValue(Int::class.java.classLoader) as? Int
        email = parcel.readString()
        firstName = parcel.readString()
        lastName = parcel.readString()
        phone = parcel.readString()
        company = parcel.readString()
        title = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(id)
        parcel.writeString(email)
        parcel.writeString(firstName)
        parcel.writeString(lastName)
        parcel.writeString(phone)
        parcel.writeString(company)
        parcel.writeString(title)
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so that Android finds it as the static CREATOR field when unparceling.
     */
    companion object CREATOR : Parcelable.Creator<ProfileUser> {
        override fun createFromParcel(parcel: Parcel): ProfileUser {
            return ProfileUser(parcel)
        }

        override fun newArray(size: Int): Array<ProfileUser?> {
            return arrayOfNulls(size)
        }
    }

}
