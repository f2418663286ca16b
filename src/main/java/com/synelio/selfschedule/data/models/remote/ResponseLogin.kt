/*
 * Mutable Gson model for the login reply; fields absent from the JSON keep their initial values.
 */
package com.synelio.selfschedule.data.models.remote

import com.synelio.selfschedule.data.models.local.User
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ResponseLogin {
    @Expose
    @SerializedName("user")
    var user: User? = null

    /**
     * Starts as an empty string, so callers see "" rather than null when the reply has no token
     * key.
     */
    @Expose
    @SerializedName("token")
    var token: String = ""

    @Expose
    @SerializedName("urlLogout")
    var urlLogout: String? = null

    @Expose
    @SerializedName("friendlyName")
    var friendlyName: String? = null

}
