/*
 * Resolves a typed address through the Places SDK and fetches available time slots from the remote
 * API. Each Places method builds a fresh MutableLiveData and posts Loading to it at once. The task
 * listeners later post Success or Error to the same LiveData. The time-slot method instead uses a
 * coroutine liveData builder. Callers supply the PlacesClient and session token, so this class
 * holds no Places state.
 */
package com.synelio.selfschedule.ui.referral.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope
import com.synelio.selfschedule.data.models.remote.ResponseTimeSlots
import com.synelio.selfschedule.data.repositories.UserRepository
import com.synelio.selfschedule.data.sources.remote.config.Resource
import com.synelio.selfschedule.data.sources.remote.config.RestClient
import com.google.android.gms.maps.model.LatLng
import com.google.android.libraries.places.api.model.AddressComponents
import com.google.android.libraries.places.api.model.AutocompleteSessionToken
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.api.model.RectangularBounds
import com.google.android.libraries.places.api.model.TypeFilter
import com.google.android.libraries.places.api.net.FetchPlaceRequest
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse
import com.google.android.libraries.places.api.net.PlacesClient
import kotlinx.coroutines.Dispatchers

class PatientAddressViewModel constructor(private val userRepository: UserRepository) :
    ViewModel() {

    private val LIMITED_BOUNDS: RectangularBounds = RectangularBounds.newInstance(
        LatLng(44.0, 20.0),
        LatLng(49.0, 30.0)
    )

    /**
     * Returns address predictions for a partial query, reported through the returned LiveData as
     * the Places task finishes.
     */
    fun findSuggestion(
        placesClient: PlacesClient,
        token: AutocompleteSessionToken,
        query: String
    ): LiveData<Resource<FindAutocompletePredictionsResponse>> {

        val responseData = MutableLiveData<Resource<FindAutocompletePredictionsResponse>>()
        // Both this value and the result are posted, not set, so if the task finishes before the
        // main thread dispatches, observers may only receive the final Success or Error.
        responseData.postValue(Resource.Loading())

        // Predictions are restricted to US addresses, and the caller's session token lets
        // successive queries share one autocomplete session.
        val request = FindAutocompletePredictionsRequest.builder()
            .setCountry("US")
            .setTypeFilter(TypeFilter.ADDRESS)
            .setSessionToken(token)
            .setQuery(query)
            .build()

        placesClient.findAutocompletePredictions(request)
            .addOnSuccessListener {
                responseData.postValue(Resource.Success(it))
            }.addOnFailureListener {
                responseData.postValue(Resource.Error(it))
            }

        return responseData

    }

    fun getAddressComponents(
        placesClient: PlacesClient,
        placeId: String
    ): LiveData<Resource<AddressComponents>> {

        val responseData = MutableLiveData<Resource<AddressComponents>>()
        responseData.postValue(Resource.Loading())

        // Several fields are requested, but only addressComponents is read from the fetched place
        // below.
        val placeFields = listOf(
            Place.Field.ID,
            Place.Field.NAME,
            Place.Field.ADDRESS,
            Place.Field.ADDRESS_COMPONENTS,
            Place.Field.PLUS_CODE,
        )

        val request: FetchPlaceRequest = FetchPlaceRequest.newInstance(placeId, placeFields)

        placesClient.fetchPlace(request).addOnSuccessListener {
            val place = it.place

            // A fetched place can lack address components, so that case is reported as an Error
            // with a fixed message rather than as Success.
            if (place.addressComponents == null) {
                responseData.postValue(Resource.Error("Something went wrong please try again later."))
            } else {
                responseData.postValue(Resource.Success(place.addressComponents!!))
            }

        }.addOnFailureListener { exception: Exception ->
            responseData.postValue(Resource.Error(exception))
        }

        return responseData

    }

    // Load available time slots
    fun loadTimeSlots(
        address: String?,
        zipCode: String?
    ): LiveData<Resource<ResponseTimeSlots>> = liveData(viewModelScope.coroutineContext + Dispatchers.IO) {
        // The block runs on Dispatchers.IO under viewModelScope's job, so clearing the ViewModel
        // cancels it. A null address or zipCode is passed to the API unchanged.
        emit(Resource.Loading())
        val loginToken = userRepository.getLoginToken()
        emit(
            RestClient.API_SERVICE.getTimeSlotsAsync(
                loginToken,
                address,
                zipCode
            ).await()
        )
    }

}
