/*
 * Sends a patient's updated details to the remote API and exposes the outcome as LiveData. The
 * coroutine builder emits a Loading state first. It then emits the Resource that the API call
 * resolves to once it completes.
 */
package com.synelio.selfschedule.ui.referral.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import com.synelio.selfschedule.data.repositories.UserRepository
import com.synelio.selfschedule.data.sources.remote.config.Resource
import com.synelio.selfschedule.data.sources.remote.config.RestClient
import com.synelio.selfschedule.services.model.ResponseUpdatePatient

class AssessmentCompletedViewModel constructor(private val userRepository: UserRepository) :
    ViewModel() {
    fun updatePatientData(
        userSfid: String,
        dateForServer: String,
        lastDigitsSSN: String,
        medications: String,
        notes: String
    ): LiveData<Resource<ResponseUpdatePatient>> =
        liveData {
            emit(Resource.Loading())
            // The token is read from the repository when the builder block runs, so each update
            // uses whatever token is stored at that moment.
            val loginToken = userRepository.getLoginToken()
            emit(
                RestClient.API_SERVICE.postPatientDataUpdateAsync(
                    loginToken,
                    userSfid,
                    dateForServer,
                    lastDigitsSSN,
                    medications,
                    notes
                ).await()
            )
        }
}
