/*
 * Drives the login screen: it exposes stored login data, runs password and partner-email (SSO)
 * logins, and saves the results through UserRepository. Each login returns LiveData that emits
 * Loading and then the network Resource. On success it first awaits clearUserData, then builds a
 * fresh LoginData that keeps only the previous PIN, and writes it on viewModelScope without
 * waiting. The mediator in init shows an empty LoginData in place of the stored one while
 * isTemporaryDeleted is set.
 */
package com.synelio.selfschedule.ui.login.basic

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope
import com.synelio.selfschedule.data.models.local.LoginData
import com.synelio.selfschedule.data.models.local.User
import com.synelio.selfschedule.data.models.remote.ResponseDeviceToken
import com.synelio.selfschedule.data.models.remote.ResponseLogin
import com.synelio.selfschedule.data.repositories.NotificationRepository
import com.synelio.selfschedule.data.repositories.PatientRepository
import com.synelio.selfschedule.data.repositories.UserRepository
import com.synelio.selfschedule.data.sources.remote.config.Resource
import com.synelio.selfschedule.data.sources.remote.config.RestClient
import com.synelio.selfschedule.services.model.ResponsePartnerEmail
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

class LoginViewModel(
    private val userRepository: UserRepository,
    private val notificationRepository: NotificationRepository,
    private val patientRepository: PatientRepository
) : ViewModel() {
    /**
     * Read only when the repository source emits; changing it does not make loginData re-emit by
     * itself.
     */
    var isTemporaryDeleted: Boolean = false
    private val _loginData = MediatorLiveData<LoginData?>()
    val loginData: LiveData<LoginData?> = _loginData
    private val _isInProgressSSOLogin = MutableLiveData<Boolean>()
    val isInProgressSSOLogin: LiveData<Boolean> = _isInProgressSSOLogin

    var goToLoginByPin: Boolean = true

    init {
        // Each emission from the repository is forwarded with postValue, so observers get it later
        // on the main thread; while isTemporaryDeleted is true, an empty LoginData replaces the
        // stored one.
        _loginData.addSource(userRepository.loadLoginData()) { data ->
            if (isTemporaryDeleted) {
                _loginData.postValue(LoginData())
            } else {
                _loginData.postValue(data)
            }
        }

        // Starts the flag at false so observers always see a defined value.
        _isInProgressSSOLogin.postValue(false)
    }

    // Login data save
    private fun saveLoginData(loginData: LoginData) {
        // Fire-and-forget: callers such as login go on and emit their response without waiting for
        // this save to finish.
        viewModelScope.launch {
            userRepository.saveLoginData(loginData)
        }
    }

    /**
     * Each deletion is awaited in order (user, notifications, patients), so a failing step stops
     * the ones after it.
     */
    suspend fun clearUserData() {
        userRepository.deleteUserDataAsync().await()
        notificationRepository.deleteNotificationsAsync().await()
        patientRepository.deletePatientsAsync().await()
    }

    suspend fun fetchLoginData(): LoginData? {
        return userRepository.getLoginDataAsync().await()
    }

    // Login Token Save
    fun saveLoginToken(token: String) {
        // Blocks the calling thread until the token is saved, so a read made right after this call
        // returns sees it.
        runBlocking {
            userRepository.saveLoginToken(token)
        }
    }

    // Save Logout Url
    fun saveLogoutUrl(url: String?) {
        viewModelScope.launch {
            userRepository.saveLogoutUrl(url)
        }
    }

    // User Save
    fun insertUserData(profile: User) {
        viewModelScope.launch {
            userRepository.insertUserToDb(profile)
        }
    }

    // Api Login
    fun loadPartnerLogin(email: String): LiveData<Resource<ResponsePartnerEmail>> {
        return liveData {
            emit(Resource.Loading())

            // A non-Success result skips all saving and reaches observers unchanged through the
            // final emit.
            val response = RestClient.API_SERVICE.postPartnerEmailAsync(email).await()

            if (response is Resource.Success) {
                // clear User Data
                clearUserData()

                val idp = response.data.identityProvider
                if (idp == null) {
                    emit(response)
                    // Returning here keeps the response from being emitted a second time by the
                    // final emit.
                    return@liveData
                } else {
                    // Save Login Data for Login by Pin
                    val curLoginData = fetchLoginData()
                    val loginData = LoginData()
                    loginData.apply {
                        this.authByBiometrics = false
                        this.isSSO = true
                        this.email = email
                        this.friendlyName = idp.friendlyName
                        this.ssoIDP = idp.idpLink
                        this.loginPin = curLoginData?.loginPin
                    }
                    saveLoginData(loginData)
                }
            }

            emit(response)
        }
    }

    fun login(
        email: String,
        password: String,
        rememberMe: Boolean
    ): LiveData<Resource<ResponseLogin>> {
        // Runs on the IO dispatcher within viewModelScope, so the work is cancelled when the
        // ViewModel is cleared.
        return liveData(viewModelScope.coroutineContext + Dispatchers.IO) {
            emit(Resource.Loading())

            val response = RestClient.API_SERVICE.postLoginAsync(email, password).await()

            if (response is Resource.Success) {
                // clear User Data
                clearUserData()

                val userData = response.data.user
                if (userData == null) {
                    emit(response)
                    return@liveData
                } else {
                    // Save User Data for General Account
                    insertUserData(userData)

                    // Save Login Data for Login by Pin
                    val curLoginData = fetchLoginData()
                    val loginData = LoginData()
                    loginData.apply {
                        this.email = email
                        this.password = password
                        this.isSSO = false
                        // The rememberMe choice is stored as the biometrics flag for the next
                        // sign-in.
                        this.authByBiometrics = rememberMe
                        this.loginToken = response.data.token
                        this.loginPin = curLoginData?.loginPin
                    }
                    saveLoginData(loginData)
                }
            }

            emit(response)
        }
    }

    fun switchLoginType() {
        // A missing value counts as non-SSO, so the first call saves isSSO = true; every other
        // field of the saved LoginData keeps its default, which drops the email, token and PIN.
        val isSSO = _loginData.value?.isSSO ?: false
        val loginData = LoginData().apply { this.isSSO = !isSSO }
        userRepository.saveLoginData(loginData)
    }

    // Send device token
    fun sendDeviceToken(
        firebaseToken: String,
        loginToken: String
    ): LiveData<Resource<ResponseDeviceToken>> = liveData {
        // Only reports the request; no local state is changed whatever the result.
        emit(Resource.Loading())
        emit(RestClient.API_SERVICE.postDeviceTokenAsync(loginToken, firebaseToken).await())
    }

    fun setInProgressSSOLogin(inProgressSSOLogin: Boolean) {
        // postValue lets any thread call this; several posts made before the main thread runs may
        // collapse into the last one.
        _isInProgressSSOLogin.postValue(inProgressSSOLogin)

    }

}
