/*
 * Gson maps a token verification reply into four nullable fields: a success flag, the user, the
 * token and a message.
 */
package com.synelio.selfschedule.data.models.remote

import com.synelio.selfschedule.data.models.local.User
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ResponseVerifyToken {

    @SerializedName("success")
    @Expose
    var success: Boolean? = null

    @SerializedName("user")
    @Expose
    var user: User? = null

    @SerializedName("token")
    @Expose
    var token: String? = null

    @SerializedName("message")
    @Expose
    var message: String? = null
}
