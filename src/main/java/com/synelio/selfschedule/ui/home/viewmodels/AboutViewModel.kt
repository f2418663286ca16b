/*
 * Sends a subject and message to the server with the stored login token, and exposes the outcome
 * as LiveData.
 */
package com.synelio.selfschedule.ui.home.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData

import com.synelio.selfschedule.data.models.remote.ResponseSendMessage
import com.synelio.selfschedule.data.repositories.UserRepository
import com.synelio.selfschedule.data.sources.remote.config.Resource
import com.synelio.selfschedule.data.sources.remote.config.RestClient

class AboutViewModel(
    private val userRepository: UserRepository
) : ViewModel() {

    fun sendMessage(subject: String, message: String): LiveData<Resource<ResponseSendMessage>> {
        // The block runs once the returned LiveData is observed. It emits Loading first and then
        // the awaited server response. Each call builds a fresh LiveData, so each call makes its
        // own request.
        return liveData {
            emit(Resource.Loading())
            emit(
                RestClient.API_SERVICE.postMessageAsync(
                    userRepository.getLoginToken(),
                    subject,
                    message
                )
                    .await()
            )
        }
    }
}
