// Stand-in for the Google Places client (com.google.android.libraries.places:places): it needs Google's
// server and an API key, and only versions far newer than this toolchain are served.
package com.google.android.libraries.places.api.net

import com.google.android.gms.tasks.Task

interface PlacesClient {
    fun findAutocompletePredictions(request: FindAutocompletePredictionsRequest): Task<FindAutocompletePredictionsResponse>

    fun fetchPlace(request: FetchPlaceRequest): Task<FetchPlaceResponse>
}
