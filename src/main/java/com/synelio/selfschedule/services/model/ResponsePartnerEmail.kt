/*
 * Gson model for the partner-email reply: an optional identity provider with a friendly name and a
 * link, each null when missing.
 */
package com.synelio.selfschedule.services.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ResponsePartnerEmail {

    @SerializedName("identityProvider")
    @Expose
    var identityProvider: IdentityProvider? = null

    class IdentityProvider {

        @SerializedName("friendlyName")
        @Expose
        var friendlyName: String? = null

        @SerializedName("idpLink")
        @Expose
        var idpLink: String? = null

    }

}
