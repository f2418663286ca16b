/*
 * Changes the account password on the server using the stored login token, and returns LiveData
 * that emits Loading and then the result. On success it stores the new password locally and saves
 * the token the response carries. On failure nothing local changes.
 */
package com.synelio.selfschedule.ui.settings.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import com.synelio.selfschedule.data.models.remote.ResponseChangePassword
import com.synelio.selfschedule.data.repositories.UserRepository
import com.synelio.selfschedule.data.sources.remote.config.Resource
import com.synelio.selfschedule.data.sources.remote.config.RestClient

class ChangePasswordViewModel(private val userRepository: UserRepository) : ViewModel() {

    fun changePassword(
        currentPassword: String,
        newPassword: String
    ): LiveData<Resource<ResponseChangePassword>> = liveData {
        emit(Resource.Loading())
        val response = RestClient.API_SERVICE.postChangePasswordAsync(
            userRepository.getLoginToken(),
            currentPassword,
            newPassword
        ).await()
        if (response is Resource.Success) {
            // The stored password serves the next login; the server gives a new token
            userRepository.updateUserPassword(newPassword)
            userRepository.saveLoginToken(response.data.token)
        }
        emit(response)
    }
}
