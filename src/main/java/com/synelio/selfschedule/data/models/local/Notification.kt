/*
 * Maps a notification from JSON through Gson and stores it in Realm, keyed by id. Realm ignores
 * the payload map, so loadPayloadData copies it into payloadData entries. patientGuid then
 * searches those entries.
 */
package com.synelio.selfschedule.data.models.local

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.Ignore
import io.realm.annotations.PrimaryKey

@Suppress("PropertyName")
open class Notification : RealmObject() {

    @Expose
    @SerializedName("id")
    @PrimaryKey
    var id: Long = 0L

    @Expose
    @SerializedName("title")
    var title: String? = ""

    @Expose
    @SerializedName("body")
    var message: String? = ""

    @Expose
    @SerializedName("type")
    var type: String? = null

    @Expose
    @SerializedName("timestamp")
    var timestamp: String? = null

    @Expose
    @SerializedName("payload")
    @Ignore
    var _payload: Map<String, String>? = null

    var payloadData: RealmList<MapEntry> = RealmList()

    var seen: Boolean = false

    /**
     * Returns the value of the first entry whose key is guid, or null when there is no such entry.
     */
    val patientGuid: String? get() = payloadData.firstOrNull { payload -> payload.key == "guid" }?.value

    /**
     * Appends to payloadData without clearing it, so each call adds the map's entries again. It
     * does nothing when _payload is null.
     */
    fun loadPayloadData() {
        _payload?.let { payloadMap ->
            for (kv in payloadMap) {
                payloadData.add(MapEntry().apply {
                    this.key = kv.key
                    this.value = kv.value
                })
            }
        }
    }

    sealed class Type(val name: String) {
        object Patient : Type("patient")
    }

    companion object {
        const val SEEN = "seen"
        const val TIMESTAMP = "timestamp"
    }
}
