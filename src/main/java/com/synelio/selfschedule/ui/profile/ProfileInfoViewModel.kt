/*
 * Exposes the stored user to the profile screen and sends profile edits to the server. The user
 * LiveData comes straight from the repository's database query. updateUserProfile posts the edited
 * fields and emits Loading, then Success or Error. On success it writes a User built from the
 * response back to the database. Database writes run on the IO dispatcher in viewModelScope, so
 * they are cancelled when the ViewModel is cleared.
 */
package com.synelio.selfschedule.ui.profile

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope
import com.synelio.selfschedule.data.models.local.User
import com.synelio.selfschedule.data.models.remote.ResponseUpdateProfile
import com.synelio.selfschedule.data.repositories.UserRepository
import com.synelio.selfschedule.data.sources.remote.config.Resource
import com.synelio.selfschedule.data.sources.remote.config.RestClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

open class ProfileInfoViewModel(private val userRepository: UserRepository) : ViewModel() {

    val user: LiveData<User?> = userRepository.loadUserFromDb()

    /**
     * The write is launched and not awaited, and a null user is silently skipped, so callers get
     * no signal of whether anything was stored.
     */
    private fun updateUser(user: User?) {
        viewModelScope.launch(Dispatchers.IO) {
            if (user != null) {
                userRepository.insertUserToDb(user)
            }
        }
    }

    fun markUserAsSkip() {
        viewModelScope.launch { userRepository.markUserAsSkip(true) }
    }

    fun updateUserProfile(
        firstName: String, lastName: String, phone: String?,
        phoneExtension: String, company: String, title: String
    ): LiveData<Resource<Unit>> =
        liveData(viewModelScope.coroutineContext + Dispatchers.IO) {
            // Loading is emitted before the token lookup and the network call, so observers can
            // show progress while the request is in flight.
            emit(Resource.Loading())
            val loginToken = userRepository.getLoginToken()
            val response = RestClient.API_SERVICE.postProfileAsync(
                loginToken,
                firstName,
                lastName,
                phone,
                phoneExtension,
                company,
                title
            ).await()
            // Any Resource other than Success or Error falls through to the empty branch, so the
            // returned LiveData emits only Loading.
            when (response) {
                is Resource.Success -> {
                    // If user holds no value yet, the server's user is stored as it came back, and
                    // the local id, email, emailPending and isSSO values are not carried over.
                    if (user.value != null) {
                        // Keep the locally stored account fields and take the profile fields from the response
                        val storedUser = user.value!!
                        val updatedUser = User()
                        updatedUser.id = storedUser.id
                        updatedUser.email = storedUser.email
                        updatedUser.emailPending = storedUser.emailPending
                        updatedUser.isSSO = storedUser.isSSO
                        // The profile fields are taken only from the response, so if
                        // response.data.user is null, each field becomes null instead of keeping
                        // its stored value.
                        updatedUser.firstName = response.data.user?.firstName
                        updatedUser.lastName = response.data.user?.lastName
                        updatedUser.phone = response.data.user?.phone
                        updatedUser.phoneExtension = response.data.user?.phoneExtension
                        updatedUser.company = response.data.user?.company
                        updatedUser.title = response.data.user?.title
                        // updateUser starts a separate coroutine, so Success is emitted without
                        // waiting for the database write to finish.
                        updateUser(updatedUser)
                        emit(Resource.Success(Unit))
                    } else {
                        // response.data.user may be null here, in which case nothing is written
                        // but Success is still emitted.
                        updateUser(response.data.user)
                        emit(Resource.Success(Unit))
                    }
                }
                is Resource.Error -> {
                    emit(
                        Resource.Error(response)
                    )
                }
                else -> {}
            }
        }

}
