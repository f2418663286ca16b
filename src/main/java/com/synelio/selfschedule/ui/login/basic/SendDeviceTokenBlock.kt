/*
 * Wraps device-token registration as a suspend block for a LiveData builder: the stored tokens and
 * the Android OS constant go to the REST API, with progress and result passed through the scope.
 */
package com.synelio.selfschedule.ui.login.basic

import androidx.lifecycle.LiveDataScope

import com.synelio.selfschedule.data.models.remote.ResponseDeviceToken
import com.synelio.selfschedule.data.sources.local.AppConstants
import com.synelio.selfschedule.data.sources.remote.config.Resource
import com.synelio.selfschedule.data.sources.remote.config.RestClient

/**
 * Emits a loading state, then the server's response to registering the device token.
 */
class SendDeviceTokenBlock(
    val loginToken: String,
    val deviceToken: String
) : suspend (LiveDataScope<Resource<ResponseDeviceToken>>) -> Unit {

    override suspend fun invoke(scope: LiveDataScope<Resource<ResponseDeviceToken>>) {
        // Observers see Loading before the network call suspends.
        scope.emit(Resource.Loading())
        // await() suspends until the deferred call finishes, then its Resource is emitted
        // unmapped.
        RestClient.API_SERVICE.postDeviceTokenAsync(
            loginToken,
            deviceToken,
            AppConstants.OS_ANDROID
        ).await().let { result ->
            scope.emit(result)
        }
    }
}
