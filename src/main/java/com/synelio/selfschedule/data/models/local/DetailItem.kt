/*
 * A name, value and type triple that Realm can store, Gson can fill from JSON and a Parcel can
 * carry. The nested Type names the type strings date, phone and text.
 */
package com.synelio.selfschedule.data.models.local

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import io.realm.RealmObject

/**
 * Declared open with a no-argument constructor, as Realm requires for its model classes.
 */
open class DetailItem() : RealmObject(), Parcelable {

    @Expose
    @SerializedName("name")
    var name: String? = null

    @Expose
    @SerializedName("value")
    var value: String? = null

    @Expose
    @SerializedName("type")
    var type: String? = null

    /**
     * Reads the three strings in the order writeToParcel writes them. Changing one order without
     * the other would swap fields.
     */
    constructor(parcel: Parcel) : this() {
        name = parcel.readString()
        value = parcel.readString()
        type = parcel.readString()
    }

    /**
     * These are known type strings, but the type field is a plain String, so it can still hold any
     * other value.
     */
    sealed class Type(val value: String) {
        object Date : Type("date")
        object Phone : Type("phone")
        object Text : Type("text")
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(value)
        parcel.writeString(type)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<DetailItem> {
        override fun createFromParcel(parcel: Parcel): DetailItem {
            return DetailItem(parcel)
        }

        override fun newArray(size: Int): Array<DetailItem?> {
            return arrayOfNulls(size)
        }
    }
}
