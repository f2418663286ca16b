package com.synelio.selfschedule.ui.login.pin

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.liveData

import com.synelio.selfschedule.data.models.local.LoginData
import com.synelio.selfschedule.data.models.local.User
import com.synelio.selfschedule.data.models.remote.ResponseDeviceToken
import com.synelio.selfschedule.data.models.remote.ResponseLogin
import com.synelio.selfschedule.data.repositories.UserRepository
import com.synelio.selfschedule.data.sources.local.AppConstants
import com.synelio.selfschedule.data.sources.remote.config.Resource
import com.synelio.selfschedule.data.sources.remote.config.RestClient

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Mirrors cached login data for observers and wraps the login and device-token network calls as
 * LiveData streams that emit Loading first and then the call's result.
 */
class LoginByPinViewModel(
    private val userRepository: UserRepository
) : ViewModel() {
    /**
     * Fed only by the repository source added in init; callers read it through loginData, which
     * cannot be written to from outside.
     */
    private val _loginData = MediatorLiveData<LoginData>()
    val loginData: LiveData<LoginData> get() = _loginData

    init {
        _loginData.addSource(
            userRepository.loadLoginData()
        ) {
            // Forwards each value from the repository's LiveData unchanged.
            _loginData.postValue(it)
        }
    }

    /**
     * Inserts the user data into the local cache
     * @param user the [User] data to be cached
     */
    private fun insertUserData(user: User) {
        viewModelScope.launch {
            userRepository.insertUserToDb(user)
        }
    }


    fun login(email: String, password: String, pin: String): LiveData<Resource<ResponseLogin>> {
        // Runs in viewModelScope on the IO dispatcher, so the block stops when the ViewModel is
        // cleared.
        return liveData(viewModelScope.coroutineContext + Dispatchers.IO) {
            emit(Resource.Loading())
            val result = RestClient.API_SERVICE.postLoginAsync(email, password).await()
            when (result) {
                is Resource.Success -> {
                    val user = result.data.user
                    // The token, user and PIN are saved only when the call succeeds and returns a
                    // user. The user and PIN writes start their own coroutines, so they may finish
                    // after the result is emitted.
                    if (user != null) {
                        result.data.token?.let { userRepository.saveLoginToken(it) }
                        insertUserData(user)
                        saveLoginPin(pin)
                    } else {
                        emit(result)
                        // Returning here stops the shared emit below from sending this result a
                        // second time.
                        return@liveData
                    }
                }
                else -> {}
            }
            // Non-success results reach here unchanged, and nothing is cached for them.
            emit(result)
        }
    }

    fun saveLoginPin(pin: String?) {
        viewModelScope.launch(Dispatchers.IO) {
            userRepository.saveLoginPin(pin)
        }
    }

    fun sendDeviceToken(loginToken: String, token: String): LiveData<Resource<ResponseDeviceToken>> {
        // No context is given, so this uses liveData's default context instead of IO.
        return liveData {
            emit(Resource.Loading())
            val result = RestClient.API_SERVICE.postDeviceTokenAsync(loginToken, token, AppConstants.OS_ANDROID).await()
            emit(result)
        }
    }
}
