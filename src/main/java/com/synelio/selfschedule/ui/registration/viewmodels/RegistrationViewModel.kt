/*
 * Registers a user: registerAccount returns LiveData that first emits Loading, then stores the
 * email and password as a pending account through the repository, and finally emits the result of
 * the remote register call.
 */
package com.synelio.selfschedule.ui.registration.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope

import com.synelio.selfschedule.data.models.local.PendingAccount
import com.synelio.selfschedule.data.models.remote.ResponseRegister
import com.synelio.selfschedule.data.repositories.UserRepository
import com.synelio.selfschedule.data.sources.remote.config.Resource
import com.synelio.selfschedule.data.sources.remote.config.RestClient

import kotlinx.coroutines.Dispatchers

class RegistrationViewModel(private val userRepository: UserRepository) : ViewModel() {

    suspend fun savePendingAccount(email: String, password: String) {
        val newPendingAcc = PendingAccount()
        newPendingAcc.email = email
        newPendingAcc.password = password
        userRepository.addPendingAccount(newPendingAcc)
    }

    fun registerAccount(email: String, password: String): LiveData<Resource<ResponseRegister>> =
        liveData(viewModelScope.coroutineContext + Dispatchers.IO) {
            this.emit(Resource.Loading())
            // The pending account is stored before the request is sent, so it exists even if the
            // remote call fails.
            savePendingAccount(email, password)
            this.emit(
                RestClient.API_SERVICE.postRegisterAsync(email, password).await()
            )
        }
}
