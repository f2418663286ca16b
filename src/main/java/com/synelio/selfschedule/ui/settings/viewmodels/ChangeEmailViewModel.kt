/*
 * Exposes the stored user from the database and starts email change or resend requests against the
 * API. Both request methods read the saved login token from the repository, emit Loading first,
 * and then pass the API's Resource result through unchanged.
 */
package com.synelio.selfschedule.ui.settings.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import com.synelio.selfschedule.data.models.local.User
import com.synelio.selfschedule.data.models.remote.ResponseChangeEmail
import com.synelio.selfschedule.data.repositories.UserRepository
import com.synelio.selfschedule.data.sources.remote.config.Resource
import com.synelio.selfschedule.data.sources.remote.config.RestClient

class ChangeEmailViewModel(private val userRepository: UserRepository) : ViewModel() {

    /**
     * This is set once, when the view model is built, and its value may be null when no user is
     * stored.
     */
    val user: LiveData<User?> = userRepository.loadUserFromDb()

    fun changeEmail(email: String): LiveData<Resource<ResponseChangeEmail>> {
        return liveData {
            emit(Resource.Loading())
            // Whatever Resource the API call returns, success or error, is emitted as it is, with
            // no local checks.
            emit(
                RestClient.API_SERVICE.postChangeEmailAsync(
                    token = userRepository.getLoginToken(),
                    email = email
                ).await()
            )
        }
    }

    fun resendEmail(email: String): LiveData<Resource<ResponseChangeEmail>> {
        return liveData {
            emit(Resource.Loading())
            emit(
                RestClient.API_SERVICE.postResendEmailAsync(
                    token = userRepository.getLoginToken(),
                    email = email
                ).await()
            )
        }
    }
}
