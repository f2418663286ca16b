/*
 * Submits a patient referral to the remote API in one of two forms and returns each result as
 * LiveData that emits a loading state and then the server's response. Both submit paths read the
 * login token from the user repository and await the API call. On success they start an
 * end-of-referral analytics event before emitting the result.
 */
package com.synelio.selfschedule.ui.referral.viewmodels

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope
import com.synelio.selfschedule.data.repositories.UserRepository
import com.synelio.selfschedule.data.sources.remote.config.Resource
import com.synelio.selfschedule.data.sources.remote.config.RestClient
import com.synelio.selfschedule.managers.AnalyticsManager
import com.synelio.selfschedule.services.model.ResponsePatientReferral
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SummaryViewModel(private val userRepository: UserRepository) : ViewModel() {

    /**
     * The caller does not wait on this, since it only launches a coroutine in viewModelScope on
     * the IO dispatcher. A null context or a missing user means nothing is tracked.
     */
    private fun trackEndReferral(context: Context?) {
        if (context != null){
            viewModelScope.launch(Dispatchers.IO) {
                val user = userRepository.getUserDataAsync().await()
                if (user != null){
                    AnalyticsManager.getInstance(context)
                        .trackEndReferral(user)
                }
            }

        }
    }

    fun savePatientData(
        context: Context?,
        firstName: String?,
        lastName: String?,
        phone: String?,
        address: String?,
        additionalAddressInfo: String?,
        zipCode: String?,
        street: String?,
        city: String?,
        state: String?,
        stateCode: String?,
        timeStart: String?,
        timeEnd: String?
    ): LiveData<Resource<ResponsePatientReferral>> = liveData {
        emit(Resource.Loading())
        val token = userRepository.getLoginToken()
        val responsePostPatient = RestClient.API_SERVICE.postPatientDataAsync(
            token,
            firstName,
            lastName,
            phone,
            address,
            additionalAddressInfo,
            zipCode,
            street,
            city,
            state,
            stateCode,
            timeStart,
            timeEnd
        ).await()
        // Tracking is only launched here and the emit does not wait for it. A result that is not a
        // success is emitted without tracking.
        if (responsePostPatient is Resource.Success){
            trackEndReferral(context)
        }
        emit(responsePostPatient)

    }


    /**
     * Same flow as savePatientData, but it sends date of birth, SSN, medications and notes instead
     * of a time window. dateOfBirth is the only parameter that cannot be null.
     */
    fun savePatientDataForCall(
        context: Context?,
        firstName: String?,
        lastName: String?,
        phone: String?,
        address: String?,
        additionalAddressInfo: String?,
        zipCode: String?,
        street: String?,
        city: String?,
        state: String?,
        stateCode: String?,
        dateOfBirth: String,
        ssn: String?,
        medications: String?,
        notes: String?
    ): LiveData<Resource<ResponsePatientReferral>> = liveData {
        emit(Resource.Loading())
        val token = userRepository.getLoginToken()
        val responsePostPatient = RestClient.API_SERVICE.postPatientDataForCallAsync(
            token, firstName, lastName, phone, address,
            additionalAddressInfo, zipCode, street, city, state, stateCode, dateOfBirth,
            ssn, medications, notes
        ).await()
        if (responsePostPatient is Resource.Success){
            trackEndReferral(context)
        }

        emit(responsePostPatient)

    }




}
