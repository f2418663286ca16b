// Stand-in for the Google Places client (com.google.android.libraries.places:places): it needs Google's
// server and an API key, and only versions far newer than this toolchain are served.
package com.google.android.libraries.places.api.net

import com.google.android.libraries.places.api.model.AutocompleteSessionToken
import com.google.android.libraries.places.api.model.TypeFilter

class FindAutocompletePredictionsRequest private constructor(
    val query: String?,
    val country: String?,
    val typeFilter: TypeFilter?,
    val sessionToken: AutocompleteSessionToken?
) {
    class Builder internal constructor() {
        private var query: String? = null
        private var country: String? = null
        private var typeFilter: TypeFilter? = null
        private var sessionToken: AutocompleteSessionToken? = null

        fun setQuery(query: String?) = apply { this.query = query }

        fun setCountry(country: String?) = apply { this.country = country }

        fun setTypeFilter(typeFilter: TypeFilter?) = apply { this.typeFilter = typeFilter }

        fun setSessionToken(sessionToken: AutocompleteSessionToken?) = apply { this.sessionToken = sessionToken }

        fun build() = FindAutocompletePredictionsRequest(query, country, typeFilter, sessionToken)
    }

    companion object {
        @JvmStatic
        fun builder() = Builder()
    }
}
