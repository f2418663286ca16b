/*
 * Supplies SplashActivity with the stored login token and a server check for password-reset
 * tokens. getLoginToken blocks the calling thread until the repository returns the current login
 * data. verifyToken returns LiveData that emits Loading and then the API's Resource.
 */
package com.synelio.selfschedule.ui.splash

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import com.synelio.selfschedule.data.repositories.UserRepository
import com.synelio.selfschedule.data.sources.remote.config.Resource
import com.synelio.selfschedule.data.sources.remote.config.RestClient
import com.synelio.selfschedule.services.model.ResponseForgotPasswordToken
import kotlinx.coroutines.runBlocking

class SplashViewModel(
    private val userRepository: UserRepository,
) : ViewModel() {
    fun getLoginToken(): String? = runBlocking {
        userRepository.getCurrentLoginData().loginToken
    }

    fun verifyToken(token: String): LiveData<Resource<ResponseForgotPasswordToken>> = liveData {
        emit(Resource.Loading())
        // The response is already a Resource, so it is emitted unchanged.
        val response = RestClient.API_SERVICE.verifyForgotPasswordTokenAsync(token).await()
        emit(response)
    }
}
