/*
 * Sends a new password with a token to the API and reports progress as LiveData of Resource
 * states. On success it requires a non-blank login token in the response, stores that token and
 * the new password through the repository, and then emits the token. A missing or blank token
 * becomes an error instead.
 */
package com.synelio.selfschedule.ui.reset_password

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import com.synelio.selfschedule.data.repositories.UserRepository
import com.synelio.selfschedule.data.sources.remote.config.Resource
import com.synelio.selfschedule.data.sources.remote.config.RestClient

class ResetPasswordViewModel(private val userRepository: UserRepository) : ViewModel() {

    private suspend fun updateLoginToken(token: String) {
        userRepository.saveLoginToken(token)
    }

    private suspend fun updatePassword(password: String) {
        userRepository.updateUserPassword(password)
    }

    fun setNewPassword(token: String, password: String): LiveData<Resource<String>> {
        return liveData {
            emit(Resource.Loading<String>())
            when (val response = RestClient.API_SERVICE.postNewPasswordAsync(token, password).await()) {
                is Resource.Loading -> emit(Resource.Loading<String>())
                // Failure getting data from the API.
                is Resource.Error -> emit(Resource.Error<String>(error = response.error))
                // We have some data back from API and may proceed accordingly.
                is Resource.Success -> {
                    val loginToken = response.data.token
                    // Null and blank tokens both count as failure, so nothing is stored in that
                    // case.
                    if (loginToken.isNullOrBlank()) {
                        emit(Resource.Error<String>(error = "Login token is null"))
                    } else {
                        // The token is saved before the password, and both calls finish before
                        // Success is emitted, so an observer that reacts to Success can rely on
                        // the stored credentials.
                        updateLoginToken(loginToken)
                        updatePassword(password)
                        emit(Resource.Success<String>(data = loginToken))
                    }
                }

            }
        }
    }
}
