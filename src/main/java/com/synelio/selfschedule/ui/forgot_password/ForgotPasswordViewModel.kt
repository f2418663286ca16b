/*
 * Turns one password-reset request into a stream of Resource states for the activity to observe.
 */
package com.synelio.selfschedule.ui.forgot_password

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope
import com.synelio.selfschedule.data.models.remote.ResponseForgotPassword
import com.synelio.selfschedule.data.sources.remote.config.Resource
import com.synelio.selfschedule.data.sources.remote.config.RestClient
import kotlinx.coroutines.Dispatchers

class ForgotPasswordViewModel : ViewModel() {

    fun forgotPassword(email: String): LiveData<Resource<ResponseForgotPassword>> =
        liveData(viewModelScope.coroutineContext + Dispatchers.IO) {
            emit(Resource.Loading())
            val sendForgotPasswordResponse =
                RestClient.API_SERVICE.postForgotPasswordAsync(email = email)
            emit(sendForgotPasswordResponse.await())
        }
}
