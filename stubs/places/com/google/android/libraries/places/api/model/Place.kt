// Stand-in for the Google Places client (com.google.android.libraries.places:places): it needs Google's
// server and an API key, and only versions far newer than this toolchain are served.
package com.google.android.libraries.places.api.model

/** A place's details; only the fields asked for in the FetchPlaceRequest are filled. */
class Place internal constructor(val addressComponents: AddressComponents?) {

    /**
     * A subset of the Places fields.
     */
    enum class Field { ID, NAME, ADDRESS, ADDRESS_COMPONENTS, PLUS_CODE }
}
