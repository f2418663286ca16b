/*
 * Holds a title and message parsed by Gson, and each stays null when its JSON key is absent.
 */
package com.synelio.selfschedule.data.models.local

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Alert {
    @Expose
    @SerializedName("title")
    var title: String? = null

    @Expose
    @SerializedName("message")
    var message: String? = null
}
