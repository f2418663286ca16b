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
        lastName: String?,
        firstName: String?,
        middleName: String?,
        address: String?,
        city: String?,
        state: String?,
        zip: String?,
        email: String?,
        patientPhoneNumber: String?,
        dateOfBirth: String?,
        userMedicationName: String?,
        agentPhoneNumber: String?
    ): LiveData<Resource<ResponsePatientReferral>> = liveData {
        emit(Resource.Loading())
        val token = userRepository.getLoginToken()
        val responsePostPatient = RestClient.API_SERVICE.postPatientDataAsync(
            token,
            lastName,
            firstName,
            middleName,
            address,
            city,
            state,
            zip,
            email,
            patientPhoneNumber,
            dateOfBirth,
            userMedicationName,
            agentPhoneNumber
        ).await()
        if (responsePostPatient is Resource.Success){
            trackEndReferral(context)
        }
        emit(responsePostPatient)

    }


    fun savePatientDataForCall(
        context: Context?,
        lastName: String?,
        firstName: String?,
        middleName: String?,
        address: String?,
        city: String?,
        state: String?,
        zip: String?,
        email: String?,
        patientPhoneNumber: String?,
        dateOfBirth: String?,
        dateForServer: String,
        userMedicationName: String?,
        agentPhoneNumber: String?,
        facilityName: String?
    ): LiveData<Resource<ResponsePatientReferral>> = liveData {
        emit(Resource.Loading())
        val token = userRepository.getLoginToken()
        val responsePostPatient = RestClient.API_SERVICE.postPatientDataForCallAsync(
            token, lastName, firstName, middleName, address,
            city, state, zip, email, patientPhoneNumber, dateOfBirth, dateForServer,
            userMedicationName, agentPhoneNumber, facilityName
        ).await()
        if (responsePostPatient is Resource.Success){
            trackEndReferral(context)
        }

        emit(responsePostPatient)

    }




}
