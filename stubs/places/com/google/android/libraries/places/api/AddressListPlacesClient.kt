// Stand-in for the Google Places client (com.google.android.libraries.places:places): it needs Google's
// server and an API key, and only versions far newer than this toolchain are served.
// The client: predictions are the listed addresses whose full text holds the query (ignoring case);
// place details carry the chosen entry's address components.
package com.google.android.libraries.places.api

import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.android.libraries.places.api.model.AutocompletePrediction
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.api.net.FetchPlaceRequest
import com.google.android.libraries.places.api.net.FetchPlaceResponse
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse
import com.google.android.libraries.places.api.net.PlacesClient

internal class AddressListPlacesClient : PlacesClient {

    // Every listed entry is a street address, so TypeFilter.ADDRESS keeps them all
    override fun findAutocompletePredictions(
        request: FindAutocompletePredictionsRequest
    ): Task<FindAutocompletePredictionsResponse> {
        val query = request.query?.trim().orEmpty()
        val predictions = if (query.isEmpty()) emptyList() else AddressList.entries
            .filter { request.country == null || it.countryCode.equals(request.country, ignoreCase = true) }
            .mapNotNull { entry ->
                val at = entry.full.indexOf(query, ignoreCase = true)
                if (at < 0) null else AutocompletePrediction(
                    entry.placeId, entry.primary, entry.secondary,
                    entry.primary.length + ListedAddress.SEPARATOR.length, at, at + query.length
                )
            }
            .take(MAX_PREDICTIONS)
        return Tasks.forResult(FindAutocompletePredictionsResponse(predictions))
    }

    override fun fetchPlace(request: FetchPlaceRequest): Task<FetchPlaceResponse> {
        val entry = AddressList.entries.find { it.placeId == request.placeId }
            ?: return Tasks.forException(
                ApiException(Status(CommonStatusCodes.ERROR, "NOT_FOUND: no place with id ${request.placeId}"))
            )
        val components = if (Place.Field.ADDRESS_COMPONENTS in request.placeFields) entry.components() else null
        return Tasks.forResult(FetchPlaceResponse(Place(components)))
    }

    companion object {
        private const val MAX_PREDICTIONS = 5
    }
}
