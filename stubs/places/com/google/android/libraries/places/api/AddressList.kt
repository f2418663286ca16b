// Stand-in for the Google Places client (com.google.android.libraries.places:places): it needs Google's
// server and an API key, and only versions far newer than this toolchain are served.
// The small address list the stand-in answers from (all US street addresses). ZIP 10001 is served
// in-home by the backend stand-in; the others are not.
package com.google.android.libraries.places.api

import com.google.android.libraries.places.api.model.AddressComponent
import com.google.android.libraries.places.api.model.AddressComponents

internal class ListedAddress(
    val placeId: String,
    private val streetNumber: String,
    private val route: String,
    private val routeShort: String,
    private val city: String,
    private val state: String,
    private val stateCode: String,
    private val zip: String
) {
    val countryCode = "US"
    val primary = "$streetNumber $route"
    val secondary = "$city, $stateCode $zip"
    val full = "$primary$SEPARATOR$secondary"

    fun components() = AddressComponents(listOf(
        AddressComponent(streetNumber, streetNumber, listOf("street_number")),
        AddressComponent(route, routeShort, listOf("route")),
        AddressComponent(city, city, listOf("locality", "political")),
        AddressComponent(state, stateCode, listOf("administrative_area_level_1", "political")),
        AddressComponent(zip, zip, listOf("postal_code")),
        AddressComponent("United States", countryCode, listOf("country", "political"))
    ))

    companion object {
        const val SEPARATOR = ", "
    }
}

internal object AddressList {
    val entries = listOf(
        ListedAddress("listed-1", "350", "5th Avenue", "5th Ave", "New York", "New York", "NY", "10001"),
        ListedAddress("listed-2", "20", "W 34th Street", "W 34th St", "New York", "New York", "NY", "10001"),
        ListedAddress("listed-3", "1", "Infinite Loop", "Infinite Loop", "Cupertino", "California", "CA", "95014"),
        ListedAddress("listed-4", "100", "Main Street", "Main St", "Springfield", "Illinois", "IL", "62701"),
        ListedAddress("listed-5", "233", "S Wacker Drive", "S Wacker Dr", "Chicago", "Illinois", "IL", "60606"),
        ListedAddress("listed-6", "600", "Montgomery Street", "Montgomery St", "San Francisco", "California", "CA", "94111")
    )
}
