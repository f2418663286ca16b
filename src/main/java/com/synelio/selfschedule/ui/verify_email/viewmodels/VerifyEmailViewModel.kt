/*
 * Verifies an emailed token with the server and, on success, replaces the locally stored account
 * with the returned user and saves login data for it. verifyEmail emits Loading, posts the token,
 * and checks that the reply has both a user and a login token. It then clears local data, inserts
 * the user, and reads the stored login data to match the user's email against its pending
 * accounts. The private helpers run in that fixed order inside the one liveData block.
 */
package com.synelio.selfschedule.ui.verify_email.viewmodels

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope
import com.synelio.selfschedule.R
import com.synelio.selfschedule.data.models.local.LoginData
import com.synelio.selfschedule.data.models.local.User
import com.synelio.selfschedule.data.repositories.NotificationRepository
import com.synelio.selfschedule.data.repositories.PatientRepository
import com.synelio.selfschedule.data.repositories.UserRepository
import com.synelio.selfschedule.data.sources.remote.config.Resource
import com.synelio.selfschedule.data.sources.remote.config.RestClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

class VerifyEmailViewModel(
    private val userRepository: UserRepository,
    private val notificationRepository: NotificationRepository,
    private val patientRepository: PatientRepository
) : ViewModel() {

    // Wipes the locally stored user, notifications and patients, waiting for each deletion to finish.
    private fun clearUserData() {
        // The calling thread is blocked until all three deletions have awaited, so updateProfile
        // cannot start before the old data is gone.
        runBlocking(Dispatchers.IO) {
            userRepository.deleteUserDataAsync().await()
            notificationRepository.deleteNotificationsAsync().await()
            patientRepository.deletePatientsAsync().await()
        }
    }

    private fun saveLoginData(currentLoginData: LoginData, token: String, user: User) {

        // A fresh LoginData is built, so any field not set below keeps the class's default rather
        // than the stored value.
        val loginData = LoginData()

        loginData.email = user.email

        // The password comes from the pending account whose email equals the user's email; with no
        // such entry it is null.
        loginData.password = currentLoginData.pendingAccounts.firstOrNull {
            it.email == user.email
        }?.password

        loginData.loginToken = token
        loginData.friendlyName = user.firstName

        userRepository.saveLoginData(loginData)
    }

    private fun updateProfile(newUser: User) {
        userRepository.insertUserToDb(newUser)
    }

    fun verifyEmail(token: String, context: Context): LiveData<Resource<String>> =
        liveData(viewModelScope.coroutineContext + Dispatchers.IO) {

            emit(Resource.Loading())
            val responseVerifyToken =
                RestClient.API_SERVICE.postVerifyTokenAsync(token).await()

            // Any other Resource subtype emits nothing further, leaving Loading as the last value.
            when (responseVerifyToken) {
                is Resource.Error -> {
                    emit(Resource.Error(responseVerifyToken))
                }
                is Resource.Success -> {

                    val response = responseVerifyToken.data
                    val user = response.user
                    val loginToken = response.token
                    if (user == null) {
                        emit(Resource.Error(response.message))
                        return@liveData
                    }
                    if (loginToken == null) {
                        emit(Resource.Error(response.message))
                        return@liveData
                    }
                    // Local data is wiped here, before the pending-account check below, so a later
                    // error still leaves the old data deleted.
                    clearUserData()
                    updateProfile(user)

                    val currentLoginData = userRepository.getLoginDataAsync().await()
                    if (currentLoginData != null) {
                        if (!currentLoginData.existPendingAccount(user.email)) {
                            emit(Resource.Error(context.getString(R.string.info_something_went_wrong)))
                            return@liveData
                        }

                        saveLoginData(currentLoginData, loginToken, user)

                        emit(Resource.Success(response.token ?: ""))
                        return@liveData

                    }
                    // Reached only when no login data is stored.
                    emit(Resource.Error(context.getString(R.string.info_something_went_wrong)))
                    return@liveData

                }
                else -> {}
            }
        }
}
